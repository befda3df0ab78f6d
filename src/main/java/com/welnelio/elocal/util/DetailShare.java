/*
 * Gives the Share base class this screen's share button and gray overlay views, and builds the
 * default share text from the LbsItem name and address. Each channel-specific content method
 * returns null.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.view.View;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.LbsItem;

public class DetailShare extends Share {

	private LbsItem mData;

	public DetailShare(Activity context, LbsItem data) {
		super(context);
		this.mData = data;
	}

	@Override
	protected View getShareView(Activity context) {
		return context.findViewById(R.id.layoutShare);
	}

	@Override
	protected View getFilterView(Activity context) {
		return context.findViewById(R.id.imgGrayFilter);
	}

	@Override
	public String getDefaultContent() {
		// A null name or addr is appended as the text "null".
		return "您的好友用翼周边分享了一个地点，名称: " + mData.name + "，地址:" + mData.addr
				+ "，点击 http://lbs.example 查看更多";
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
