/*
 * Serializable record of one integral entry: id, record type, user and relation ids, an int
 * integral value, a remark and a creation time.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class UserIntegral implements Serializable {
	private static final long serialVersionUID = -8035086970474093472L;

	public String id;
	
	public String recordType;
	
	public String userId;
	
	public String relationId;
	
	public int integral;
	
	public String remark;
	
	public String createTime;
	
	
}
