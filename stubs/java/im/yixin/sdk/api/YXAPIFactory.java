// Stand-in for the Yixin SDK's YXAPIFactory, written for this project: createYXAPI returns an API
// object that keeps the app id and, with no Yixin app present, sends nothing.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {

	private YXAPIFactory() {
	}

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new NotInstalledApi(context, appId);
	}

	private static class NotInstalledApi implements IYXAPI {

		private final Context mContext;
		private final String mAppId;

		NotInstalledApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean sendRequest(SendMessageToYX.Req req) {
			return false;
		}
	}
}
