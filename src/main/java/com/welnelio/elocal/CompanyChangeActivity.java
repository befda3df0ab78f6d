/*
 * Edits an existing merchant passed in the "lbsItem" extra, prefilling its name, address and
 * phone, and submits the edited item through Accessor with "2". Unlike the add screen, a map
 * position is optional: the item's coordinates and city code are overwritten only when the user
 * picked a place, and otherwise it keeps its own. The same focus-based check on the address field
 * offers to mark the position again. gotoAddrSelect opens the map at the picked location, else at
 * the item's own coordinates, else at the application's location. AddTask closes the screen after
 * a success dialog.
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
import android.widget.Toast;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * 
 * 功能描述:商户纠错 提交页面
 */
public class CompanyChangeActivity extends BaseActivity implements
        OnClickListener, OnFocusChangeListener {

    private EditText mEtName;
    private EditText mEtAddr;
    private EditText mEtPhone;

    private AddTask mAddTask;
    /**
     * Edited in place by doAdd and read by AddTask; it is created empty when no extra was passed.
     */
    private LbsItem mData;
    private String mLastAddr = ""; // 记录上次输入的地址信息

    private static final int REQ_CODE_ADDRESS_SELECT = 0;// 地址选择标示
    /**
     * Null until the address picker returns RESULT_OK; only then are the item's coordinates
     * replaced.
     */
    private LocationInfo mSelectedLocation;// 用来记录通过地图选择的地理位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_change);
        mData = (LbsItem) getIntent().getSerializableExtra("lbsItem");
        mEtName = (EditText) findViewById(R.id.EtName);
        mEtAddr = (EditText) findViewById(R.id.EtAddr);
        mEtPhone = (EditText) findViewById(R.id.EtPhone);
        findViewById(R.id.imgAddr).setOnClickListener(this);
        mEtAddr.setOnFocusChangeListener(this);

        Button submit = (Button) findViewById(R.id.BtnSubmit);
        submit.setOnClickListener(this);

        findViewById(R.id.imgBanner).setOnClickListener(this);

        if (mData != null) {
            mEtName.setText(mData.name);
            mEtAddr.setText(mData.addr);
            mEtPhone.setText(mData.tel);
        }
    }

    private void doAdd() {

        // Only name and address are required here; the phone and the map position may be left out.
        if (mEtName.getText().length() == 0) {
            Toast.makeText(this, "请填写商户名称", Toast.LENGTH_LONG).show();
        } else if (mEtAddr.getText().length() == 0) {
            Toast.makeText(this, "请填写商户地址", Toast.LENGTH_LONG).show();
        } else {
            if (!CommTools.isNetworkAvailable(mContext)) {
                CustomDialog.createDialog(mContext,
                        mContext.getString(R.string.unavailablenetwork),
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
                return;
            }
            // The form values are written into mData before the network call, so the edits stay in
            // the object even if the submission fails.
            if (mData == null) {
                mData = new LbsItem();
            }
            mData.name = mEtName.getText().toString();
            mData.tel = mEtPhone.getText().toString();
            mData.addr = mEtAddr.getText().toString();
            // 如果有地图选择信息
            if (mSelectedLocation != null) {
            	mData.cityCode = CommTools.getCityCode(mContext, mSelectedLocation.getCityName());
            	mData.lng = mSelectedLocation.getLongitude();
                mData.lat = mSelectedLocation.getLatitude();
            }
            

            // An unfinished earlier task is cancelled so that only the newest submission shows a
            // result dialog.
            if (mAddTask != null
                    && mAddTask.getStatus() != AsyncTask.Status.FINISHED) {
                mAddTask.cancel(true);
            }
            mAddTask = new AddTask();
            mAddTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBanner:
            CommTools.bannerClick(mContext);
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
            // 地址选择页面
            if (resultCode == RESULT_OK) {
                // The location is stored whatever the user answers below. When the address field
                // is empty, no dialog appears and the field stays empty.
                mSelectedLocation = (LocationInfo) data.getExtras()
                        .getSerializable("Location");
                if (mEtAddr.getText().toString() != null
                        && !mEtAddr.getText().toString().equals("")) {
                    // 弹框提示是否要更新
                    CustomDialog.createDialog(mContext,
                            "您已在地图上选择了新的坐标位置，是否要更新地址信息？",
                            getString(R.string.alert_dialog_button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mEtAddr.setText(mSelectedLocation
                                            .getAddress());
                                }
                            },
                            getString(R.string.alert_dialog_button_cancel),
                            null).show();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus gain records the address text; on focus loss a changed text with a map pick
        // present prompts to reopen the map, as on the add screen.
        if (hasFocus) {// 获取的焦点
            // 记录获得焦点时的地址
            mLastAddr = mEtAddr.getText().toString();
        } else {
            // 如果选取了地图坐标地址信息，且地址文本有修改过，就提示是否在地图上重新标记位置。
            if (mSelectedLocation != null && mLastAddr != null
                    && !mLastAddr.equals(mEtAddr.getText().toString())) {

                // 弹框提示用户要重新标记地址
                CustomDialog.createDialog(
                        mContext,
                        "您已输入新的地址，是否在地图上重新标记位置？",
                        getString(R.string.alert_dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 点击OK按钮跳到地址选择页面
                                gotoAddrSelect();
                            }
                        },
                        getString(R.string.alert_dialog_button_cancel),
                        null).show();
            }
        }
    }
    
    /**
     * 地址选择页面
     */
    private void gotoAddrSelect() {
    	
        // Priority order: the user's map pick, then the item's own coordinates, then the
        // application's location. Example: an item with lat 31.2 and lng 121.5 and no pick yet
        // opens the map at that point. A null or zero lat or lng falls back to the application's
        // location.
        CTApplication app = ((CTApplication) getApplication());
        
        LocationInfo loc = app.getLocation();
        
        if (mSelectedLocation != null) {
        	loc = mSelectedLocation;
        } else {
        	if (mData != null && mData.lat != null && mData.lng != null) {
        		if (mData.lat != 0 && mData.lng != 0) {
        			// Only latitude and longitude are set on this LocationInfo; its other fields
        			// keep their defaults.
        			LocationInfo locData = new LocationInfo();
        			locData.setLatitude(mData.lat);
        			locData.setLongitude(mData.lng);
        			loc = locData;
        		}
        	}
        }

        Intent addIntent = new Intent(mContext, AddressSelectActivity.class);
        addIntent.putExtra("default_location_key", loc);
        
        startActivityForResult(addIntent, REQ_CODE_ADDRESS_SELECT);
    }

    /**
     * Takes no parameters and submits the shared mData field as doAdd left it.
     */
    private class AddTask extends AsyncTask<Void, Void, Result> {
        private MyProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = MyProgressDialog.show(mContext, "提交中...");
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Sends the edited item with "2", where CompanyAddActivity sends "1" through the same
            // call.
            return Accessor.addOrCorrectionBiz(mContext, mData, "2", "");
        }

        @Override
        protected void onPostExecute(Result result) {
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            // Success closes the screen once the dialog is dismissed, without setting a result
            // code; a failure leaves the form open for another try.
            if (result != null && result.result != null
                    && result.result.equals("00")) {
                CustomDialog.createDialog(mContext, "提交成功",
                        mContext.getString(R.string.alert_dialog_button_ok),
                        null, new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            } else {
                CustomDialog.createDialog(mContext, "提交失败，请稍后再试！",
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
            }
        }
    }
}
