/*
 * Runs the error-report flow of a detail screen. A tap on the report area either sends the user to
 * log in or opens a bottom popup of report reasons over a gray overlay. Two reasons open editing
 * screens with the item attached. The other two ask for confirmation, then send a text report
 * through a background task that shows progress and then a success or failure dialog. The host
 * activity must contain the layoutCheckError and imgGrayFilter views, and the popup field is set
 * only once startCheckError has run.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welnelio.elocal.CompanyChangeActivity;
import com.welnelio.elocal.CompanyChangeOtherActivity;
import com.welnelio.elocal.LoginActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.adapter.CheckErrorPopupListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

import java.util.Arrays;

/**
 * 周边详情界面的纠错功能
 */
public class DetailCheckError implements View.OnClickListener {

    /**
     * 请求码，检错功能未登录，跳转到登录界面
     */
    public static final int REQ_CODE_CHECK_ERROR_LOGIN = 400;
    private Activity mContext;
    private LbsItem mData;

    private View mViewCheckError;
    private ImageView mImgGrayFilter;
    private PopupWindow mPopupWindow;


    /**
     * Looks up both views in the host's current layout, so the activity must have set its content
     * view first; the click handler checks login state on every tap.
     */
    public DetailCheckError(Activity context, LbsItem data) {

        mContext = context;
        mData = data;
        mViewCheckError = mContext.findViewById(R.id.layoutCheckError);
        mImgGrayFilter = (ImageView) context.findViewById(R.id.imgGrayFilter);

        mViewCheckError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtil.isLogin(mContext)) {
                    startCheckError();
                } else {
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // The login result returns to the host activity under
                    // REQ_CODE_CHECK_ERROR_LOGIN, which can then call startCheckError.
                    mContext.startActivityForResult(intent, REQ_CODE_CHECK_ERROR_LOGIN);
                }
            }
        });
    }


    /**
     * 开始纠错
     */
    public void startCheckError() {
        // Shows the gray overlay and builds a fresh popup on every call; the dismiss listener
        // below hides the overlay again however the popup closes.
        mImgGrayFilter.setVisibility(View.VISIBLE);
        mPopupWindow = new PopupWindow(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.check_error_popup, null);

        ImageView imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);

        imgBanner.setOnClickListener(this);

        String[] checkErrorArray = mContext.getResources().getStringArray(R.array.check_error_items);
        // Rows follow the order of check_error_items, and checkErrorListener depends on that order
        // when it reads the position.
        CheckErrorPopupListAdapter adapter = new CheckErrorPopupListAdapter(mContext, Arrays.asList(checkErrorArray));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(checkErrorListener);

        btnOK.setOnClickListener(this);

        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.gray));
        // Being focusable and outside-touchable with a background set, the popup closes on an
        // outside touch or the back key.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimationBottomUp);
        //参数为Activity对象
        mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgGrayFilter.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBanner:
                CommTools.bannerClick(mContext);
                break;
            case R.id.btnOK:
                // Only dismisses the popup; the overlay is hidden by the dismiss listener.
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Latest report task, kept so that a new confirmation can cancel one that is still running.
     */
    private CheckErrorTask mCheckErrorTask;

    // 纠错功能 listener
    private AdapterView.OnItemClickListener checkErrorListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 to 3 match the resource rows. "Closed" and "duplicate" ask for
            // confirmation, while "changed" and "other" open an editing screen with the item under
            // "lbsItem".
            switch (position) {
                case 0: // 商户已经关闭
                    CustomDialog.createDialog(mContext, "确认该商户已经关闭？",
                            mContext.getString(R.string.alert_dialog_button_ok), companyClosedListener, mContext
                                    .getString(R.string.alert_dialog_button_cancel), null).show();
                    break;
                case 1:  // 商户信息变更
                    Intent companyChangeIntent = new Intent(mContext, CompanyChangeActivity.class);
                    companyChangeIntent.putExtra("lbsItem", mData);
                    mContext.startActivity(companyChangeIntent);
                    break;
                case 2:  // 商户重复
                    CustomDialog.createDialog(mContext, "确认该商户重复？",
                            mContext.getString(R.string.alert_dialog_button_ok),
                            companyDuplicateListener, mContext.getString(R.string.alert_dialog_button_cancel),
                            null).show();
                    break;
                case 3: // 商户其他错误
                    Intent companyChangeOtherIntent = new Intent(mContext,
                            CompanyChangeOtherActivity.class);
                    companyChangeOtherIntent.putExtra("lbsItem", mData);
                    mContext.startActivity(companyChangeOtherIntent);
                    break;
                default:
                    break;
            }
            // Closes the popup after any tap, leaving a confirmation dialog on screen by itself.
            mPopupWindow.dismiss();
        }
    };

    private DialogInterface.OnClickListener companyDuplicateListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An unfinished earlier task is cancelled before a new one starts, so only the latest
            // report reaches the result dialog.
            if (mCheckErrorTask != null && mCheckErrorTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCheckErrorTask.cancel(true);
            }
            mCheckErrorTask = new CheckErrorTask();
            // The report text joins the item's name, address and phone with the duplicate reason.
            mCheckErrorTask.execute("名称：" + mData.name + "，地址：" + mData.addr
                    + "，电话：" + mData.tel + "，报错内容：商户重复");
        }

    };

    private DialogInterface.OnClickListener companyClosedListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCheckErrorTask != null && mCheckErrorTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCheckErrorTask.cancel(true);
            }
            mCheckErrorTask = new CheckErrorTask();
            // Same flow as the duplicate case, with the shop-closed reason in the text.
            mCheckErrorTask.execute("名称：" + mData.name + "，地址：" + mData.addr
                    + "，电话：" + mData.tel + "，报错内容：商户已关");
        }

    };


    /**
     * Sends one report text off the main thread, with a progress dialog shown meanwhile; a result
     * code of "00" counts as success.
     */
    private class CheckErrorTask extends AsyncTask<String, Void, com.welnelio.elocal.model.Result> {
        private MyProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = MyProgressDialog.show(mContext, "提交中...");
        }

        @Override
        protected com.welnelio.elocal.model.Result doInBackground(String... params) {
            // Sends the item with type "3" and the report text; only params[0] is read.
            return Accessor.addOrCorrectionBiz(mContext, mData, "3", params[0]);
        }

        @Override
        protected void onPostExecute(com.welnelio.elocal.model.Result result) {

            // The progress dialog is closed before either outcome dialog is shown.
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            // A null result, a null code or any code other than "00" all show the failure dialog.
            if (result != null && result.result != null
                    && result.result.equals("00")) {
                CustomDialog.createDialog(mContext, "提交成功",
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
            } else {
                CustomDialog.createDialog(mContext, "提交失败，请稍后再试！",
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
            }
        }
    }

}
