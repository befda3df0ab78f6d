// Stand-in for the Sina Weibo share SDK's IWeiboHandler, written for this project: holds the
// Response callback an activity implements to hear how a share ended.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
