/*
 * Response holder of four strings: muid, result, spid and description.
 */
package com.welnelio.elocal.model;

public class PasswordResult {

	public String muid;

	public String result;

	public String spid;

	public String description;

}
