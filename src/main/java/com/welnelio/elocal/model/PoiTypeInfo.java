/*
 * Serializable type entry of three strings: typeId, typeCode and typeName.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class PoiTypeInfo implements Serializable{
	
	private static final long serialVersionUID = 2398883086516214291L;

	public String typeId;

	public String typeCode;

	public String typeName;

}
