/*
 * Gives the Share base class what it needs to share the app: the share view and the gray filter
 * view are looked up in the given activity, and the text passed to the constructor is the default
 * content. Every channel-specific getter returns null.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.view.View;

import com.welnelio.elocal.R;

/**
 * 分享App，不视具体的分享内容的去变化
 */
public class AppShare extends Share {
	/**
	 * Text passed in as marketTitle; getDefaultContent returns it unchanged.
	 */
	private String mData;

	public AppShare(Activity context, String marketTitle) {
		super(context);
		this.mData = marketTitle;
	}

	@Override
	protected View getShareView(Activity context) {
		return context.findViewById(R.id.setting_share);
	}

	@Override
	protected View getFilterView(Activity context) {
		return context.findViewById(R.id.imgGrayFilter);
	}

	@Override
	public String getDefaultContent() {
		return mData;
	}

	@Override
	public String getMsgContent() {
		return null;
	}

	@Override
	public String getYixinContent() {
		return null;
	}

	@Override
	public String getWeixinContent() {
		return null;
	}

	@Override
	public String getWeiboContent() {
		return null;
	}

}
