/*
 * Receives the push SDK's callbacks and acts on a few of them. A bind or unbind with error code 0
 * sets or clears a stored bound flag through PushUtils. A clicked notification's JSON custom
 * content chooses which screen or URI to open by the first recognised key. The tag-list callback
 * removes the listed tags and then sets new ones from the current city, province and app version.
 */
package com.welnelio.elocal.receiver;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.welnelio.elocal.ActiveActivity;
import com.welnelio.elocal.CouponActivity;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.PushUtils;
import com.welnelio.elocal.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	private final String TAG = "Baidu_push";

	/**
	 * 绑定回调
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String log = "onBind errorCode=" + errorCode + " appid=" + appid
				+ " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;

		// 绑定成功，设置已绑定flag
		if (errorCode == 0) {
			// Only error code 0 counts as a successful bind; a failure leaves the stored flag as
			// it was.
			PushUtils.setBind(context, true);
		}
	}

	/**
	 * 接收透传消息的回调
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String log = "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString;

		// 解析customContentString
		if (customContentString != null && !TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				// Malformed JSON is printed and the callback then returns normally.
				e.printStackTrace();
			}
		}

	}

	/**
	 * 接收通知点击的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String log = "通知点击 title=\"" + title + "\" description=\"" + description
				+ "\" customContent=" + customContentString;

		// 解析customContentString
		if (customContentString != null
				&& !TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (customJson != null) {
					// Keys are checked in a fixed order, and the first one present decides the
					// branch: PRD_AD, RES_DTL, RES_COU, RES_ACT, PRD_UP, then PRD_URL. For
					// example, content with both RES_COU and RES_ACT opens only the coupon screen.
					if (customJson.has("PRD_AD")) {
						String PRD_AD = customJson.getString("PRD_AD");
					} else if (customJson.has("RES_DTL")) {
						String RES_DTL = customJson.getString("RES_DTL");
						// The key's string value is passed along as the id, together with true.
						// CouponActivity.start and ActiveActivity.start below receive the same
						// true.
						CommTools.startDetail(context, RES_DTL, true);
					} else if (customJson.has("RES_COU")) {
						String RES_COU = customJson.getString("RES_COU");
						CouponActivity.start(context, RES_COU, true);
					} else if (customJson.has("RES_ACT")) {
						String RES_ACT = customJson.getString("RES_ACT");
						ActiveActivity.start(context, RES_ACT, true);
					} else if (customJson.has("PRD_UP")) {
						String PRD_UP = customJson.getString("PRD_UP");
						// PRD_UP and PRD_URL are opened as URIs with ACTION_VIEW. If no app
						// handles one, startActivity throws ActivityNotFoundException, which is
						// printed and ignored below.
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(PRD_UP));
						// A receiver's context is not an Activity. Starting an activity from it
						// without FLAG_ACTIVITY_NEW_TASK throws, so each launch here adds the
						// flag.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					} else if (customJson.has("PRD_URL")) {
						String PRD_URL = customJson.getString("PRD_URL");
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(PRD_URL));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					} else {
						// 其他情况启动应用
						Intent it = context.getPackageManager()
								.getLaunchIntentForPackage("com.welnelio.elocal");
						if (it != null) {
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}
					}

				}
			} catch (JSONException e) {
				// Malformed custom content is printed, and the click then opens nothing.
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String log = "onListTags errorCode=" + errorCode + " tags=" + tags;

		// The listed tags are removed only if listing succeeded and returned at least one tag. The
		// new set below is then not mixed with the old one.
		if (errorCode == 0 && tags != null && tags.size() > 0) {
			PushManager.delTags(context, tags);
		}

		// 设置当前位置和版本为Tag
		LocationInfo loc = CommTools.getCurrentLocation(context);
		// With no current location, no new tags are set, even if the old ones were just removed.
		if (loc != null) {
			List<String> newTags = new ArrayList<String>();
			// The tags are the city name, the province name only when StringUtil finds it
			// non-empty, and the app version name. A known city and province therefore give three
			// tags.
			newTags.add(loc.getCityName());
			if (!StringUtil.isEmpty(loc.getProvinceName())) {
				newTags.add(loc.getProvinceName());
			}
			newTags.add(CommTools.getVersionName(context));
			PushManager.setTags(context.getApplicationContext(), newTags);
		}
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;

		// 解绑定成功，设置未绑定flag，
		if (errorCode == 0) {
			// A successful unbind clears the flag that onBind sets, so the stored value follows
			// whichever of the two last succeeded.
			PushUtils.setBind(context, false);
		}
	}
}
