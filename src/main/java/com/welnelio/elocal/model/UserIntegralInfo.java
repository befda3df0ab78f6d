/*
 * Extends Result with a user's account fields and three int totals: totleIntegral, canUseIntegral
 * and ugcIntegral. The totals read 0 when unset. Login, version and update details are kept as
 * strings.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class UserIntegralInfo extends Result implements Serializable{
	private static final long serialVersionUID = -8035086970474093472L;
	public String userId;
	public String custId;
	public String phone;
	public int totleIntegral;
	public int canUseIntegral;
	public int ugcIntegral;
	public String lastLoginTime;
	public String clientVersion;
	public String updateOperator;
	public String updateTime;
	public String remark;

}
