/*
 * Collects a new merchant's name, category, address and phone, and requires a position picked on a
 * map before it submits. The category comes from PoiType1stActivity and the position from
 * AddressSelectActivity; both are started for a result and told apart by request code in
 * onActivityResult. A focus listener on the address field compares its text before and after
 * editing and offers to mark the position on the map again. doAdd validates the form, builds an
 * LbsItem and hands it to AddTask, which calls Accessor with "1", shows a progress dialog and
 * closes the screen after a success dialog.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.model.PoiTypeInfo;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * Title: CompanyAddActivity.java
 * Description: 商户添加页面
 */
public class CompanyAddActivity extends BaseActivity implements
        OnClickListener, OnFocusChangeListener {

    private EditText mEtName;// 名称
    private TextView mTvType;// 类型
    /**
     * Set only from the category picker's result; doAdd checks the label text, not this field,
     * before sending its typeCode.
     */
    private PoiTypeInfo mType;
    private EditText mEtAddr;// 地址
    private EditText mEtPhone;// 电话
    private ImageView mImgBanner;// 标题
    private AddTask mAddTask;
    /**
     * Address text captured when the field gains focus, compared with the text when focus is lost.
     */
    private String mLastAddr = ""; // 记录上次输入的地址信息

    /**
     * Request codes that let onActivityResult tell the address picker's result from the category
     * picker's.
     */
    private static final int REQ_CODE_ADDRESS_SELECT = 0;// 地址选择标示
    private static final int REQ_CODE_POI_TYPE_SELECT = 1;// 商户分类选择标示
    /**
     * Stays null until the address picker returns RESULT_OK; doAdd refuses to submit while it is
     * null, and gotoAddrSelect reopens the map at it.
     */
    private LocationInfo mSelectedLocation;// 用来记录通过地图选择的地理位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_add);

        View viewType = findViewById(R.id.ViewType);
        viewType.setOnClickListener(this);
        mEtName = (EditText) findViewById(R.id.EtName);
        mTvType = (TextView) findViewById(R.id.TvType);
        mEtAddr = (EditText) findViewById(R.id.EtAddr);
        mEtPhone = (EditText) findViewById(R.id.EtPhone);
        mImgBanner = (ImageView) findViewById(R.id.imgBanner);
        
        findViewById(R.id.imgAddr).setOnClickListener(this);

        Button submit = (Button) findViewById(R.id.BtnSubmit);
        submit.setOnClickListener(this);
        mImgBanner.setOnClickListener(this);
        mEtAddr.setOnFocusChangeListener(this);

    }

    private void doAdd() {

        // Checks run in order and only the first failing one shows a toast; the phone is optional,
        // and the network check runs only once the form is complete.
        if (mEtName.getText().length() == 0) {
            Toast.makeText(this, "请填写商户名称", Toast.LENGTH_LONG).show();
        } else if (mTvType.getText().length() == 0) {
            Toast.makeText(this, "请选择商户分类", Toast.LENGTH_LONG).show();
        } else if (mEtAddr.getText().length() == 0) {
            Toast.makeText(this, "请填写商户地址", Toast.LENGTH_LONG).show();
        } else if (mSelectedLocation == null) {
            Toast.makeText(this, "请在地址栏选取地图确认商户所在位置",
                    Toast.LENGTH_LONG).show();
        } else {
            if (!CommTools.isNetworkAvailable(mContext)) {
                CustomDialog.createDialog(mContext,
                        mContext.getString(R.string.unavailablenetwork),
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
                return;
            }
            LbsItem item = new LbsItem();
            item.name = mEtName.getText().toString();
            item.tel = mEtPhone.getText().toString();
            item.addr = mEtAddr.getText().toString();
            // The city code comes from the map location's city name, not from the typed address,
            // and the coordinates come from the map even if the address text was edited
            // afterwards.
            item.cityCode = CommTools.getCityCode(mContext, mSelectedLocation.getCityName());
            item.lng = mSelectedLocation.getLongitude();
            item.lat = mSelectedLocation.getLatitude();
            // Guarded so typeCode stays unset when no category object was returned.
            if (mType != null) {
                item.typeCode = mType.typeCode;
            }
            // An unfinished earlier task is cancelled, so its onPostExecute does not run and only
            // the newest submission shows a result dialog.
            if (mAddTask != null
                    && mAddTask.getStatus() != AsyncTask.Status.FINISHED) {
                mAddTask.cancel(true);
            }
            mAddTask = new AddTask();
            mAddTask.execute(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBanner:
            CommTools.bannerClick(this.mContext);
            break;
        case R.id.ViewType:
            Intent typeIntent = new Intent(this, PoiType1stActivity.class);
            startActivityForResult(typeIntent, REQ_CODE_POI_TYPE_SELECT);
            break;
        case R.id.BtnSubmit:
            doAdd();
            break;
        case R.id.imgAddr:
        	gotoAddrSelect();
        	break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQ_CODE_ADDRESS_SELECT:
            // 选取地址信息
            if (resultCode == RESULT_OK) {
                // The new location is stored before any dialog, so it is used on submit whether or
                // not the user agrees to replace the address text.
                mSelectedLocation = (LocationInfo) data.getExtras()
                        .getSerializable("Location");

                // An empty address field is filled straight from the map; text the user already
                // typed is replaced only if they confirm in the dialog.
                if (mEtAddr.getText().toString() == null || mEtAddr.getText().toString().equals("")) {
                	mEtAddr.setText(mSelectedLocation.getAddress());
                } else {
                	// 弹框提示是否要更新地址信息
                    CustomDialog.createDialog(
                            mContext,
                            "您已在地图上选择了新的坐标位置，是否要更新地址信息？",
                            getString(R.string.alert_dialog_button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                	mEtAddr.setText(mSelectedLocation.getAddress());
                                }
                            }, getString(R.string.alert_dialog_button_cancel),
                            null).show();  
                }
            }
            break;
        case REQ_CODE_POI_TYPE_SELECT:
            // 选取分类信息
            if (resultCode == RESULT_OK) {
                // The category object is kept for its typeCode, and its name fills the label that
                // doAdd checks.
                mType = (PoiTypeInfo) data.getExtras().getSerializable(
                        "poiType");
                mTvType.setText(mType.typeName);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Example: the field gains focus holding "Road 1", is edited to "Road 2" and loses focus;
        // with a map location already chosen the texts differ, so the user is offered the map
        // again. Without a map location there is no prompt, since doAdd will ask for one anyway.
        if (hasFocus) {// 获取的焦点
            mLastAddr = mEtAddr.getText().toString();
        } else {
            // 如果选取了地图坐标地址信息，且地址文本有修改过，就提示是否在地图上重新标记位置。
            if (mSelectedLocation != null && mLastAddr != null && !mLastAddr.equals(mEtAddr.getText().toString())) {
            		
            	// 弹框提示用户要重新标记地址
                CustomDialog.createDialog(
                        mContext,
                        "您已输入新的地址，是否在地图上重新标记位置？",
                        getString(R.string.alert_dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// 点击OK按钮跳到地址选择页面
                            	gotoAddrSelect();
                            }
                        }, getString(R.string.alert_dialog_button_cancel),
                        null).show(); 
            }
        }
    }

    /**
     * 添加或纠错提交接口
     */
    private class AddTask extends AsyncTask<LbsItem, Void, Result> {
        /**
         * Each task holds its own progress dialog, so dismissing it cannot affect the dialog of
         * another task.
         */
        private MyProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = MyProgressDialog.show(CompanyAddActivity.this, "添加中...");
        }

        @Override
        protected Result doInBackground(LbsItem... params) {
            // Sends the item with "1", where CompanyChangeActivity sends "2" through the same
            // call.
            return Accessor.addOrCorrectionBiz(mContext, params[0], "1", "");
        }

        @Override
        protected void onPostExecute(Result result) {
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            // "00" means success; the screen closes only after the success dialog is dismissed,
            // while a failure keeps the form filled for another try.
            if (result != null && result.result != null
                    && result.result.equals("00")) {
                CustomDialog.createDialog(
                        mContext,
                        "添加商户成功",
                        mContext.getString(R.string.alert_dialog_button_ok),
                        null, new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            } else {
                CustomDialog.createDialog(mContext, "对不起，添加商户失败，请稍后再试！",
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
            }
        }
    }
    
    /**
     * 地址选择页面
     */
    private void gotoAddrSelect() {
    	// The map opens at the application's current location unless the user already picked one,
    	// in which case it reopens at that pick.
    	LocationInfo loc = ((CTApplication) getApplication())
                .getLocation();
        if (mSelectedLocation != null) {
        	loc = mSelectedLocation;
        }
        Intent addIntent = new Intent(CompanyAddActivity.this, AddressSelectActivity.class);
        addIntent.putExtra("default_location_key", loc);
        startActivityForResult(addIntent, REQ_CODE_ADDRESS_SELECT);
    }
}
