/*
 * Generic page holder: a result list plus page index, page size and total result count, all stored
 * as decimal strings. getTotalPageCount derives the page count from the count and the size.
 * hasNextPage and hasPreviousPage compare pageIndex against that count and against 1, so pageIndex
 * is treated as 1-based. addResult appends to the current list, while setResult replaces it.
 */
package com.welnelio.elocal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页组建
 * 
 * @param <T> 数据类型
 */
public class Page<T> {

	/**
	 * Starts as an empty ArrayList, so addResult and clearResult work before setResult is ever
	 * called.
	 */
	private List<T> result = new ArrayList<T>();

	private String pageIndex;

	private String pageSize;

	private String resultCount;

	public String getResultCount() {
		return this.resultCount;
	}

	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}

	public void clearResult() {
		this.result.clear();
	}

	public List<T> getResult() {
		return result;
	}

	/**
	 * Appends rather than replaces, so pages loaded one after another accumulate in one list. A
	 * null argument makes addAll throw NullPointerException.
	 */
	public void addResult(List<T> result) {
		this.result.addAll(result);
	}

	/**
	 * Keeps the given list itself, so later addResult or clearResult calls change the caller's
	 * list.
	 */
	public void setResult(List<T> result) {
		this.result = result;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获取总页数
	 */
	public String getTotalPageCount() {
		String totalPageCount;
		if (resultCount != null && pageSize != null) {
			int intResultCount = Integer.parseInt(resultCount);
			int intPageSize = Integer.parseInt(pageSize);
			// Ceiling division: resultCount 25 with pageSize 10 gives (25+10-1)/10 = 3 pages, and
			// 20 gives 2. A non-numeric string throws NumberFormatException, and pageSize "0"
			// throws ArithmeticException.
			totalPageCount = String.valueOf((intResultCount + intPageSize - 1)
					/ intPageSize);
		} else {
			// If either value is missing, the result is "0" pages rather than an error.
			totalPageCount = String.valueOf(0);
		}

		return totalPageCount;
	}

	/**
	 * 是否有下一页
	 */
	public boolean hasNextPage() {
		boolean hasNext = false;
		// A missing or empty index means no next page. Otherwise, with 3 total pages, index 2
		// gives true and index 3 gives false.
		if (pageIndex != null && !"".equals(pageIndex)) {
			int intPageIndex = Integer.parseInt(pageIndex);
			int intTotalPageCount = Integer.parseInt(getTotalPageCount());
			if (intPageIndex < intTotalPageCount) {
				hasNext = true;
			}
		}
		return hasNext;
	}

	/**
	 * 是否有上一页
	 */
	public boolean hasPreviousPage() {
		boolean hasPrevious = true;
		if (pageIndex == null || "".equals(pageIndex)) {
			hasPrevious = false;
		} else {
			int intPageNum = Integer.parseInt(pageIndex);
			// Index 1, 0 or any negative value has no previous page; index 2 does.
			if (intPageNum <= 1) {
				hasPrevious = false;
			}
		}

		return hasPrevious;
	}
}
