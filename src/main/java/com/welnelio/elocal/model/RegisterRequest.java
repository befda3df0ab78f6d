/*
 * Registration request data: phone, password, real name, sex, region code, certificate code and
 * type, email and checkMobileId, all as strings.
 */
package com.welnelio.elocal.model;

public class RegisterRequest {

	public String phone;

	public String password;

	public String realName;

	public String sex;

	public String regioncode;
	
	public String certificateCode;
	
	public String certificateType;
	
	public String email;

	public String checkMobileId;

}
