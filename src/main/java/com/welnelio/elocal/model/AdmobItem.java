/*
 * Plain holder of four strings: type, imgId, url and id. Unlike most entries here, it is not
 * Serializable.
 */
package com.welnelio.elocal.model;

public class AdmobItem {
	public String type;
	public String imgId;
	public String url;
	public String id;
}
