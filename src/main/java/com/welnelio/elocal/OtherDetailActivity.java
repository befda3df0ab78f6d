/*
 * Detail screen for a non-restaurant POI, built on DetailActivity, which supplies the data id,
 * loading and the shared picture view. getDataSet fetches the item, and updateUI shows its picture
 * and a health or travel panel chosen by its type code. Each panel's icon launches the related app
 * if it is installed and otherwise opens its download page in a browser. The static start helpers
 * build the Intent with the POI_ID extra that the base class reads.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.util.CommTools;

public class OtherDetailActivity extends DetailActivity<LbsItem> {

	private View mViewHealth, mViewTravel;
	private ImageView mImgHealthDownload, mImgTravelDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set and the icons wired before super.onCreate runs, so the views already
		// exist when the base class starts its work.
		setContentView(R.layout.other_detail);
		mViewHealth = findViewById(R.id.layoutHealth);
		mImgHealthDownload = (ImageView) findViewById(R.id.imgHealthDownload);
		mViewTravel = findViewById(R.id.layoutTravel);
		mImgTravelDownload = (ImageView) findViewById(R.id.imgTravelDownload);

		mImgHealthDownload.setOnClickListener(this);
		mImgTravelDownload.setOnClickListener(this);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts the screen without FLAG_ACTIVITY_NEW_TASK, which fits callers that are Activities.
	 */
	public static void start(Context context, String poiId) {
		start(context, poiId, false);
	}

	public static void start(Context context, String poiId,
			boolean newTaskFlags) {
		Intent intent = new Intent(context, OtherDetailActivity.class);
		intent.putExtra("POI_ID", poiId);
		if (newTaskFlags) {
			// Needed when context is not an Activity, for example an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * context must be an Activity, otherwise the cast below throws ClassCastException.
	 */
	public static void startForResult(Context context, String poiId,
			int requestCode) {
		Intent intent = new Intent(context, OtherDetailActivity.class);
		intent.putExtra("POI_ID", poiId);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected DataSet<LbsItem> getDataSet(String dataId) {
		return Accessor.getOtherDetail(mContext, dataId);
	}

	@Override
	protected void updateUI(LbsItem data) {
		// A null or empty imageId skips loading, so mImgPic keeps whatever image it already shows;
		// otherwise a 200x200 picture is requested with photo_poi as placeholder.
		if (data.imageId != null && !data.imageId.equals("")) {
			UrlImageViewHelper.setUrlDrawable(mImgPic, Accessor.getPicUrl(
					data.imageId, 200, 200), R.drawable.photo_poi); // 图片
		}
		// The two checks are independent, so one item could show both panels, either one, or
		// neither.
		if (CommTools.isTypeHealth(mContext, data.typeCode)) {
			mViewHealth.setVisibility(View.VISIBLE);
		} else {
			mViewHealth.setVisibility(View.GONE);
		}

		if (CommTools.isTypeTravel(mContext, data.typeCode)) {
			mViewTravel.setVisibility(View.VISIBLE);
		} else {
			mViewTravel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgHealthDownload: {
			String installURL = "http://download.example/healthy";
			String packageName = "com.health.source";
			PackageInfo packageInfo = null;
			// An app that is not installed throws NameNotFoundException, which leaves packageInfo
			// null and leads to the download branch.
			try {
				packageInfo = getPackageManager().getPackageInfo(packageName,
						0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (packageInfo != null) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						packageName);
				// An installed app that has no launcher entry gets a null launch intent, and then
				// the click does nothing.
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(installURL));
				// Opens the download URL with the browser or any other app that handles
				// ACTION_VIEW for it.
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(viewIntent);
			}
			break;
		}
		case R.id.imgTravelDownload: {
			// Same install-or-launch logic as the health icon, with a different package and
			// download address.
			String installURL = "http://download.example/sl.apk";
			String packageName = "com.welnelio.travelsky";
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(packageName,
						0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (packageInfo != null) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						packageName);
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(installURL));
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(viewIntent);
			}
			break;
		}

		default:
			// Other views are left to DetailActivity's own click handling.
			super.onClick(v);
			break;
		}
	}

}
