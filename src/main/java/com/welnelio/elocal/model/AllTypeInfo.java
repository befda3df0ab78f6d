/*
 * Serializable wrapper around one map from a TypeInfo key to a list of TypeInfo.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class AllTypeInfo implements Serializable{

	private static final long serialVersionUID = 1947442914029321813L;
	
	/**
	 * LinkedHashMap keeps keys in insertion order when iterated, so entries come back in the order
	 * they were put.
	 */
	public LinkedHashMap<TypeInfo, List<TypeInfo>> typeMap;

}
