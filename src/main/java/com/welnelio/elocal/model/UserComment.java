/*
 * Serializable comment record: user id, phone, name, average cost, total score, content, creation
 * time and poiId. All are strings, so avgCost and totalScore need parsing before arithmetic.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class UserComment implements Serializable {
	private static final long serialVersionUID = -8035086970474093472L;

	public String userId;
	public String phone;
	public String chiName;
	public String avgCost;
	public String totalScore;
	public String content;
	public String createTime;
	public String poiId;
}
