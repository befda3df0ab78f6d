package com.welnelio.elocal.ui;

/**
 * Gets the clicks of a title bar's buttons (TitleView.setTitleBtnClick): the left one only while a
 * left flag other than -1 is set.
 */
public interface TitleButtonClickListener {
	void onTitleBtnLeft();

	void onTitleBtnRight();
}
