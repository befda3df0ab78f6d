/*
 * Serializable record of seven strings: name, addr, tel, type, tip, time and status. None of them
 * is parsed or checked here.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class UgcItem implements Serializable {

	private static final long serialVersionUID = 3597020114256928615L;

	public String name;

	public String addr;

	public String tel;

	public String type;

	public String tip;

	public String time;

	public String status;

}
