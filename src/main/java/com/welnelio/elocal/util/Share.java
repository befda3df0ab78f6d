/*
 * Abstract base for a share feature: the subclass supplies a trigger view and a dimming filter
 * view, and a tap on the trigger opens a bottom popup listing share channels. The chosen row sends
 * text by SMS, Yixin (session or timeline), WeChat (session or timeline) or Weibo. Each channel
 * uses its own content getter and falls back to getDefaultContent when that text is null or blank.
 * The filter view is shown while the popup is open and hidden by the popup's dismiss listener,
 * whichever way the popup closes.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.WeiboResponseActivity;
import com.welnelio.elocal.adapter.CheckErrorPopupListAdapter;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;

import java.util.Arrays;

/**
 * The class is also the click listener for the popup's OK button, through onClick below.
 */
public abstract class Share implements OnClickListener {
	private final String WX_APP_ID = "YOUR_WX_APP_ID";
	private final String YX_APP_ID = "YOUR_YX_APP_ID";
	private final String WB_APP_ID = "YOUR_WB_APP_ID";
	private PopupWindow mPopupWindow;
	private Activity mContext;
	private View mViewShare;
	private View mViewGrayFilter;
	/**
	 * Set on each Weibo share and also copied into a static field of WeiboResponseActivity.
	 */
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Called from the constructor, so it runs before any field initializers of the subclass; an
	 * override must not rely on subclass fields.
	 */
	abstract protected View getShareView(Activity context);

	abstract protected View getFilterView(Activity context);

	abstract public String getMsgContent();

	abstract public String getYixinContent();

	abstract public String getWeixinContent();

	abstract public String getWeiboContent();

	abstract public String getDefaultContent();

	/**
	 * Both view getters must return non-null views, because the share view gets a click listener
	 * here and the filter view's visibility is changed later.
	 */
	public Share(Activity context) {
		this.mContext = context;
		mViewShare = getShareView(mContext);
		mViewGrayFilter = getFilterView(mContext);
		mViewShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startShare();
			}
		});
	}

	/**
	 * Builds a new PopupWindow on every call and stores it in mPopupWindow, which the item handler
	 * and onClick later dismiss; onClick therefore needs this method to have run at least once.
	 */
	public void startShare() {
		mViewGrayFilter.setVisibility(View.VISIBLE);

		mPopupWindow = new PopupWindow(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.share_popup, null);

		ListView lv = (ListView) contentView.findViewById(R.id.lv);
		Button btnOK = (Button) contentView.findViewById(R.id.btnOK);

		String[] shareItems = mContext.getResources().getStringArray(
				R.array.share_items);
		// Rows come from R.array.share_items, so their order must match the position switch below.
		CheckErrorPopupListAdapter adapter = new CheckErrorPopupListAdapter(
				mContext, Arrays.asList(shareItems));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map to channels: 0 SMS, 1 Yixin session, 2 Yixin timeline, 3 WeChat
				// session, 4 WeChat timeline, 5 Weibo; any other position sends nothing but still
				// closes the popup.
				switch (position) {
				case 0:
					shareMsg();
					break;
				case 1:
					shareYx(false);
					break;
				case 2:
					shareYx(true);
					break;
				case 3:
					shareWx(false);
					break;
				case 4:
					shareWx(true);
					break;
				case 5:
					shareWb();
					break;

				default:
					break;
				}
				// Dismissing fires the dismiss listener set below, which hides the gray filter.
				mPopupWindow.dismiss();
			}
		});

		btnOK.setOnClickListener(this);

		mPopupWindow.setContentView(contentView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.gray));
		// Together with focusable, this lets a tap outside the popup close it, which also goes
		// through the dismiss listener.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationBottomUp);
		mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

		// Set after showAtLocation, but it still takes effect because dismissal can only happen
		// later.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mViewGrayFilter.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * An smsto: URI with no recipient opens a composer whose body is prefilled from the sms_body
	 * extra, and the user picks the recipient.
	 */
	private void shareMsg() {
		String content = StringUtil.isEmpty(getMsgContent()) ? getDefaultContent()
				: getMsgContent();
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", content);
		mContext.startActivity(intent);
	}

	private void shareYx(boolean isTimeLine) {
		String content = StringUtil.isEmpty(getYixinContent()) ? getDefaultContent()
				: getYixinContent();
		// A new API object is created and registered on every share.
		IYXAPI api = YXAPIFactory.createYXAPI(mContext, YX_APP_ID);
		api.registerApp();

		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = content;

		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = content;

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		// For example, "text" plus the current millisecond count, such as "text123456", so each
		// request gets a distinct id.
		req.transaction = buildTransaction("text");
		req.message = msg;
		// 1 = timeline, 0 = session
		req.scene = isTimeLine ? 1 : 0;

		api.sendRequest(req);
	}

	private void shareWx(boolean isTimeLine) {
		String content = StringUtil.isEmpty(getWeixinContent()) ? getDefaultContent()
				: getWeixinContent();
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
		api.registerApp(WX_APP_ID);

		// If WeChat is missing or too old to support the API, a short toast is shown and no
		// request is sent.
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			Toast.makeText(mContext, "目前您的微信版本过低或未安装微信，需要安装微信才能使用。",
					Toast.LENGTH_SHORT).show();
			return;
		}

		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	private void shareWb() {
		String content = StringUtil.isEmpty(getWeiboContent()) ? getDefaultContent()
				: getWeiboContent();
		// The new instance replaces any previous one, so WeiboResponseActivity.sWeiboShareAPI
		// always holds the most recently created API.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WB_APP_ID);
		WeiboResponseActivity.sWeiboShareAPI = mWeiboShareAPI;
		
		// When Weibo is not installed, a download listener whose cancel callback does nothing is
		// registered before the environment check.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
				}
			});
		}
		try {
			// A request is built and sent only when checkEnvironment returns true; if it throws,
			// the catch below shows the exception message in a long toast.
			if (mWeiboShareAPI.checkEnvironment(true)) {
				mWeiboShareAPI.registerApp();
				TextObject textObject = new TextObject();
				textObject.text = content;
				WeiboMessage weiboMessage = new WeiboMessage();
				weiboMessage.mediaObject = textObject;
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				request.transaction = buildTransaction("text");
				request.message = weiboMessage;
				mWeiboShareAPI.sendRequest(request);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null type yields only the millisecond count; any other type is used as a prefix.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is handled; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.btnOK:
			mPopupWindow.dismiss();
			break;

		default:
			break;
		}

	}
}
