/*
 * Declares no fields or methods, so it adds nothing beyond Object.
 */
package com.welnelio.elocal.model;

public class ResultLbs {

}
