/*
 * Serializable entry of four strings: featCode, featName, featNums and imgId. featNums must be
 * parsed before any arithmetic.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class NearbyItem implements Serializable {
	private static final long serialVersionUID = -8260452184149371228L;
	public String featCode;
	public String featName;
	public String featNums;
	public String imgId;

}
