// Stand-in for the Sina Weibo share SDK's IWeiboDownloadListener, written for this project: told when
// the user declines to install the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	void onCancel();
}
