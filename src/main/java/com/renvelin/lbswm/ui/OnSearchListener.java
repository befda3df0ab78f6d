package com.renvelin.lbswm.ui;

/**
 * Gets the keywords SearchBar submits.
 */
public interface OnSearchListener {
	void onSearch(String keywords);
}
