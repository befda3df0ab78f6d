/*
 * Shows the details of one coupon whose fields arrive as Intent extras under fixed keys. The name
 * and description are set directly, and the large image is requested from AsyncImageLoader while a
 * spinner dialog is showing. The add-to-SNS button's selected state reflects whether
 * SnsDataManager can still add the coupon, and the download button is hidden for coupons of type
 * "WIDGET". Every view of the page is logged with the current app, the coupon id, its location and
 * the map zoom level. Launch it through start(), which only starts the activity when extras are
 * present.
 */
package com.renvelin.ads.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lthandmap.sns.SnsDataManager;
import com.renvelin.ads.csdata.AsyncImageLoader;
import com.renvelin.lbswidget.WidgetManager;
import com.renvelin.log.database.LogRecorder;

public class CouponDetailActivity extends Activity {
	
	LoadingDialog progressDialog;
	
	ImageButton addToSnsButton;
	Context activity;
	EditText searchInput;
	
	
	private TextView nameView;
	ImageView iconView;
	private TextView descriptionView;
	private Button downloadCouponsButton;
	
	private ImageButton showMapButton;

	
	Bundle extras;
	Handler handler=new CouponDetailHandler(this);
	
	
	
	 /**
     * 启动CouponDetailActivity.
     */
    public static void start(Context context, Bundle extras) {

        // onCreate reads every field from the extras, so a null bundle would fail there; with no
        // extras the launch is skipped silently.
        if (extras == null) {
            return;
        }
        Intent intent = new Intent(context, CouponDetailActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * @see Activity#onCreate(Bundle savedInstanceState)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lt_coupondetails);
        activity=this;

        // Assumed non-null here because start() refuses null extras; a launch by any other path
        // without extras fails at the first getString below.
        extras = getIntent().getExtras();
        
        progressDialog = new LoadingDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(true);
    	progressDialog.setMessage(getString(R.string.ads_msg_get_pic));
    	
    	// The dialog goes up before the image request; below it is dismissed only when the loader
    	// returns a drawable at once.
    	progressDialog.show(); // 显示
        
        final String couponName = extras.getString("str_name");
        final String couponId = extras.getString("str_id");
        String couponIconUrl = extras.getString("str_big_img_url");
        String couponDes = extras.getString("str_description");
        String couponUseType = extras.getString("enum_use_type");
        String couponCodeUrl =extras.getString("str_code_url");
        String couponLatLnt = extras.getString("str_latlnt");
        
        nameView = (TextView) findViewById(R.id.couponname);        
        iconView = (ImageView) findViewById(R.id.coupondetails_icon);
        descriptionView = (TextView) findViewById(R.id.coupondetails_text);
        
        nameView.setText(couponName);
		descriptionView.setText(couponDes);

		// 设置详情大图
		BitmapDrawable bd = new AsyncImageLoader(
				this, false, false, 1).loadDrawable(couponIconUrl,
				new CouponImageCallback(this));

		// A non-null return means the drawable was ready without waiting, so the dialog closes and
		// the image is set here; a null return leaves the dialog showing at this point.
		if (bd != null) {
			progressDialog.dismiss();
			iconView.setImageDrawable(bd);
		}
		
		//显示地图按钮，当前隐藏
        showMapButton = (ImageButton) findViewById(R.id.btn_coupondetail_showmap);
        // The listener is attached but the button is hidden, so it cannot fire until something
        // makes the button visible.
        showMapButton.setVisibility(View.GONE);
        showMapButton.setOnClickListener(new ShowMapClickListener(this));
        
		addToSnsButton = (ImageButton) findViewById(R.id.btn_coupondetail_add_to_sns);
        addToSnsButton.setOnClickListener(new AddToSnsClickListener(this, couponId,
				couponName, couponDes, couponUseType,couponLatLnt,couponIconUrl,couponCodeUrl));
        
        SnsDataManager snsDataManager = new SnsDataManager(this);
        // If canAdd is true the coupon is not stored yet, so the button stays unselected; if false
        // it is shown selected to mark it as already added.
        if (snsDataManager.canAdd(couponId)) {
    		addToSnsButton.setSelected(false);
        } else {
        	addToSnsButton.setSelected(true);
        }
        
        downloadCouponsButton = (Button) findViewById(R.id.btn_coupondetail_download_coupons);
        downloadCouponsButton.setOnClickListener(new DownloadCouponClickListener(this, couponId));
        
        // 此条优惠劵是用来在widget上显示的，不能下载
		if ("WIDGET".equals(snsDataManager.getCoupon(couponId).getType())) {
			// Coupons of type "WIDGET" are only for display on the widget and cannot be
			// downloaded.
			downloadCouponsButton.setVisibility(View.GONE);
		} else {
			downloadCouponsButton.setVisibility(View.VISIBLE);
		}
		
		String appName="";
        // No current app is possible, so the name falls back to an empty string and logging still
        // gets a non-null value.
        if(WidgetManager.getCurrentApp()==null)
            appName="";
        else
            appName=WidgetManager.getCurrentApp()
                    .getAppName();
        // The zoom level comes from the map view held by the application object, and the current
        // app id is narrowed to int.
        LogRecorder.logCouponView(
                this,
                (int)WidgetManager.getCurrentAppId(),appName,
                couponId, couponLatLnt,
                ((VeltebexGlobalApplication)this.getApplication()).getMapView()
                        .getZoomLevel());
    }
}
