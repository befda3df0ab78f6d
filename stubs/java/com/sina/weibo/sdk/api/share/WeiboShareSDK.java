// Stand-in for the Sina Weibo share SDK's WeiboShareSDK, written for this project: createWeiboAPI
// returns an API object that keeps what it is given and reports the Weibo app as not installed, so
// nothing is sent; an answer the Weibo app sends back (action com.sina.weibo.sdk.action.SHARE_ANSWER, extras weibo_error_code and weibo_error_message; names of this stand-in) is read from its extras.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK {

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NotInstalledApi(context, appKey);
	}

	private static class NotInstalledApi implements IWeiboShareAPI {

		private final Context mContext;
		private final String mAppKey;
		private IWeiboDownloadListener mDownloadListener;

		NotInstalledApi(Context context, String appKey) {
			mContext = context;
			mAppKey = appKey;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			mDownloadListener = listener;
		}

		@Override
		public boolean checkEnvironment(boolean throwIfAbsent) throws WeiboShareException {
			if (throwIfAbsent) {
				throw new WeiboShareException("Weibo is not installed");
			}
			return false;
		}

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean sendRequest(SendMessageToWeiboRequest request) {
			return false;
		}

		/** Reads the answer the Weibo app sends back in the intent's extras. */
		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra("weibo_error_code")) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra("weibo_error_code", 2);
			response.errMsg = intent.getStringExtra("weibo_error_message");
			handler.onResponse(response);
			return true;
		}
	}
}
