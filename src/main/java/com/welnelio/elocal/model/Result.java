/*
 * Serializable base response holding a result code string and a description. UserCommentResult and
 * UserIntegralInfo extend it.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class Result implements Serializable{
	private static final long serialVersionUID = -8035086970474093472L;
	public String result;// 0-成功，1-失败
	public String description;

}
