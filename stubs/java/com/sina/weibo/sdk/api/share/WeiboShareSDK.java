// Stand-in for the Sina Weibo share SDK's WeiboShareSDK, written for this project: createWeiboAPI
// returns an API object that keeps what it is given and reports the Weibo app as not installed, so
// nothing is ever sent and no response comes back.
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

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			return false;
		}
	}
}
