/*
 * Location strip that shows where the user is or plans to go, with a map button and a refresh
 * button. Refresh first checks the network, then shows a progress dialog and a spinner while
 * Locate runs. The locate result and the no-network path both come back as messages to mHandler.
 * The handler restores the refresh icon and either stores the new location or falls back to a
 * saved one. The map button opens AddressSelectActivity for a result that the hosting activity
 * must handle. The listener learns whether a usable location is now available.
 */
package com.welnelio.elocal.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welnelio.elocal.AddressSelectActivity;
import com.welnelio.elocal.CTApplication;
import com.welnelio.elocal.R;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.Locate;
import com.welnelio.elocal.util.LocationUtil;
import com.welnelio.elocal.util.OnLocateResultListener;

public class LocationBar extends LinearLayout implements View.OnClickListener {

	/** 通过地图选择键值 */
	public static final int REQ_CODE_ADDRESS_SELECT = 0;

	private final int LOCATION_SUCCESS = 1000;
	private final int LOCATION_FAILED = 1001;

	private MyProgressDialog mPd;

	private ProgressBar mProgressBarRefresh;
	private ImageView mImgRefresh;
	private ImageView mImgMap;
	private ScrollTextView mTvLocation;
	private Activity mContext;
	private Locate mLocate;

	private OnLocationResultListener mListener;

	public LocationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.location_bar, this, true);

		// The view must be created with an Activity context, because the map button needs
		// startActivityForResult, and any other context fails this cast.
		mContext = (Activity) context;
		mImgMap = (ImageView) findViewById(R.id.ImgMap);
		mImgMap.setOnClickListener(this);
		mTvLocation = (ScrollTextView) findViewById(R.id.TvLocation);
		mProgressBarRefresh = (ProgressBar) findViewById(R.id.ProgressBarRefresh);
		mImgRefresh = (ImageView) findViewById(R.id.ImgRefresh);
		mImgRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImgMap:

			// A chosen address takes priority, with a fallback to the last located one. If neither
			// is set, the extra carries null.
			LocationInfo info = ((CTApplication) mContext
					.getApplicationContext()).getLocationBySelected();
			if (info == null) {
				info = ((CTApplication) mContext.getApplicationContext())
						.getLocation();
			}

			Intent intent = new Intent();
			intent.setClass(mContext, AddressSelectActivity.class);
			intent.putExtra("default_location_key", info);
			// The result goes to the hosting activity's onActivityResult with
			// REQ_CODE_ADDRESS_SELECT, not to this view.
			mContext.startActivityForResult(intent, REQ_CODE_ADDRESS_SELECT);

			break;

		case R.id.ImgRefresh:
			setLocation(true, false);
			break;

		default:
			break;
		}
	}

	/**
	 * info must be non-null, because its address is read. A located position replaces the stored
	 * one, clears any chosen address and is saved to preferences. A chosen destination only
	 * changes the text. The listener hears true in both cases.
	 */
	public void updateLocation(boolean isCurrent, LocationInfo info) {
		if (isCurrent) {

			// 保存当前定位数据
			((CTApplication) mContext.getApplicationContext())
					.setLocation(info);
			// 清空非定位数据
			((CTApplication) mContext.getApplicationContext())
					.setLocationBySelected(null);
			// 保存至sp,以便选择地址时，默认显示当前定位
			LocationUtil.setLocationInfo(mContext, info);

			mTvLocation.setText("我在：" + info.getAddress());
		} else {
			mTvLocation.setText("我要去：" + info.getAddress());
		}

		if (null != mListener) {
			mListener.onLocationResult(true);
		}
	}

	public void cancelLocate() {
		if (null != mLocate) {
			mLocate.cancelLocate();
		}
	}

	public void setLocation(final boolean isReLocate, boolean isGpsFirst) {

		// 先判断网络连接
		if (!CommTools.isNetworkAvailable(mContext)) {

			CustomDialog
					.createDialog(mContext,
							mContext.getString(R.string.unavailablenetwork),
							mContext.getString(R.string.alert_dialog_button_ok),
							null, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									Message msg = new Message();
									msg.what = LOCATION_FAILED;
									mHandler.sendMessage(msg);

								}
							}).show();

		} else {

			// Cancelling this dialog only closes it, so the locate request keeps running and its
			// result is still posted.
			mPd = MyProgressDialog.show(mContext, "定位中...", true, true);

			mTvLocation.setText("正在定位...");
			mImgRefresh.setVisibility(View.GONE);
			mProgressBarRefresh.setVisibility(View.VISIBLE);

			mLocate = Locate.getInstance(mContext);
			// The callback only posts messages, so the view changes happen in mHandler.
			mLocate.startLocate(new OnLocateResultListener() {

				@Override
				public void onLocateResult(boolean result, LocationInfo info,
						int locateState) {
					if (mPd != null && mPd.isShowing()) {
						mPd.dismiss();
					}
					if (result) {
						Message msg = new Message();
						msg.obj = info;
						msg.what = LOCATION_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = LOCATION_FAILED;
						mHandler.sendMessage(msg);
					}
				}

			});

		}
	}

	/**
	 * Created with no Looper, so it is bound to the looper of the thread that constructs this
	 * view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_SUCCESS:

				mImgRefresh.setVisibility(View.VISIBLE);
				mProgressBarRefresh.setVisibility(View.GONE);

				LocationInfo info = (LocationInfo) msg.obj;

				// 定位成功
				updateLocation(true, info);

				break;

			case LOCATION_FAILED:

				mImgRefresh.setVisibility(View.VISIBLE);
				mProgressBarRefresh.setVisibility(View.GONE);

				// 定位失败
				mTvLocation.setText("定位失败");

				// 获取用户上次保存的地址
				LocationInfo infoPre = LocationUtil.getLocationInfo(mContext);
				LocationInfo infoCur = CommTools.getCurrentLocation(mContext);

				// A saved address is used only when there is no current location. For example,
				// with no current location and a saved one, the saved one becomes the application
				// location and the listener hears true. With a current location, the listener
				// hears false even if an address is saved. The text stays at the failure message
				// either way.
				if (null == infoCur && null != infoPre) {
					// 用户上次有保存地址，使用上次的地址
					((CTApplication) mContext.getApplicationContext())
							.setLocation(infoPre);
					if (null != mListener) {
						mListener.onLocationResult(true);
					}
				} else {
					if (null != mListener) {
						mListener.onLocationResult(false);
					}
				}

				break;
			default:
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * @return the onLocationResultListener
	 */
	public OnLocationResultListener getOnLocationResultListener() {
		return mListener;
	}

	/**
	 * @param onLocationResultListener
	 *            the onLocationResultListener to set
	 */
	public void setOnLocationResultListener(
			OnLocationResultListener onLocationResultListener) {
		this.mListener = onLocationResultListener;
	}

	public interface OnLocationResultListener {
		/**
		 * @param result
		 *            true表示已获得可用位置
		 */
		public void onLocationResult(boolean result);
	}
}
