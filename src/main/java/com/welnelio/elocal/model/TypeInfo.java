/*
 * Serializable type node of three strings: code, parentCode and name. It has no equals or
 * hashCode, so lookups keyed on it, such as in AllTypeInfo, match by identity.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class TypeInfo implements Serializable{

	private static final long serialVersionUID = 1947442914029321813L;
	
	public String code;
	
	public String parentCode;
	
	public String name;

}
