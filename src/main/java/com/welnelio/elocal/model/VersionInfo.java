/*
 * Serializable record of five strings: version, desc, isoptional, path and result.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = -5043626425846398459L;

	public String version;

	public String desc;

	public String isoptional;

	public String path;

	public String result;

}
