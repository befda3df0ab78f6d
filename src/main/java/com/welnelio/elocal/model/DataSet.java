package com.welnelio.elocal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One server reply that carries a list: the rows of this page, the total row count over all pages
 * and the result code ("00" is success; description explains a failure).
 * 
 * @param <T> 数据类型
 */
public class DataSet<T> {

	private String resultCode;

	private String description;

	/**
	 * Total number of rows on the server, not just the rows of this page.
	 */
	private int rowCount;

	/**
	 * Starts empty and is handed out as is, so callers may add to it.
	 */
	private List<T> list = new ArrayList<T>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list itself; null leaves an empty list, so getList never returns null.
	 */
	public void setList(List<T> list) {
		this.list = list != null ? list : new ArrayList<T>();
	}

}
