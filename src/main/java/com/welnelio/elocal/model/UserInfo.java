/*
 * Serializable user profile: custId, phone, real name, birthday, sex and muid, plus result and
 * description strings carried in the same object.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -791451212763389425L;

	public String custId;

	public String phone;

	public String realname;

	public String birthday;

	public String sex;

	public String muid;

	public String result;

	public String description;
}
