/*
 * Request holder of four strings: phone, newPassword, setPwdType and oldPassword.
 */
package com.welnelio.elocal.model;

public class PasswordRequest {

	public String phone;

	public String newPassword;

	public String setPwdType;

	public String oldPassword;
}
