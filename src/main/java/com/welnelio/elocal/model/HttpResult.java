package com.welnelio.elocal.model;

/**
 * resultCode is a String, so any numeric check needs parsing first.
 */
public class HttpResult {
	
	// The resultCode
	public String resultCode; 

	// The description message
	public String description;

}
