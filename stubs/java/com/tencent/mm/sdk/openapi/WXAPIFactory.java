// Stand-in for the WeChat SDK's WXAPIFactory, written for this project: createWXAPI returns an API
// object that keeps the app id and reports WeChat as not installed, so nothing is ever sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NotInstalledApi(context, appId);
	}

	private static class NotInstalledApi implements IWXAPI {

		private final Context mContext;
		private String mAppId;

		NotInstalledApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			return false;
		}
	}
}
