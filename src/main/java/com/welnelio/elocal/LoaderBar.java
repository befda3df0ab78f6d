/*
 * A LinearLayout that inflates the app_title_bar layout into itself from either constructor, so
 * the title views become its own children. Because a parent is passed to inflate, titleBar refers
 * to this view itself.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 自定义标题
 * */
public class LoaderBar extends LinearLayout {
	
	//标题栏父容器
	LinearLayout titleBar;
	
	Context context = null;
	
	public LoaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LoaderBar(Context context) {
		super(context);
		initView(context);
	}
	
	void initView(Context context) {
		this.context = context;

		// 解析标题栏
		titleBar = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.app_title_bar, this);
	}
}
