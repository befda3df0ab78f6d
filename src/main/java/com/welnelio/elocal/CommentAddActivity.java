/*
 * Lets a logged-in user write a review of a merchant whose id and name arrive as intent extras.
 * onCreate takes the user id from LoginUtil or sends the user to LoginActivity. The submit button
 * checks the text, builds a UserComment and starts an AsyncTask that posts it through Accessor
 * while a progress dialog shows. A result code of "00" shows the server's description and, once
 * that dialog is dismissed, returns RESULT_OK to the caller; any other outcome shows an error
 * dialog and keeps the form open. The comment parameters and the progress dialog are fields shared
 * by the activity and its task.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.model.UserComment;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * 
 * 功能描述:增加 评论意见
 */
public class CommentAddActivity extends BaseActivity implements OnClickListener {

    /**
     * Built fresh on each valid submit and read by CommentAddTask.doInBackground, so it must be
     * assigned before the task is executed.
     */
    private UserComment mCommentParams;

    private TextView mTvName;
    private RatingBar mRatingBar;
    private EditText mEtContent;// 评论内容
    private EditText mEtAvgCost;// 均价
    private ImageView mImgBanner;

    private String userId;
    private String poiId;// 商户ID
    private String poiName;// 商户名称

    private MyProgressDialog mPd;

    private CommentAddTask mCommentAddTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_add);

        UserInfo userInfo = com.welnelio.elocal.util.LoginUtil
                .getUserInfo(this);
        // A user counts as logged in only with a non-empty muid; otherwise the login screen gets
        // this package and class name so it can return here after login.
        if (userInfo != null && !userInfo.muid.equals("")) {
            userId = userInfo.muid;
        } else {
            // 转去登录那里,同时保存下下步所有的跳转行为
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("TargerPackageName",
                    "com.welnelio.elocal");
            loginIntent.putExtra("TargetClassName",
                    "com.welnelio.elocal.CommentAddActivity");
            startActivity(loginIntent);
            // finish() does not leave onCreate, so the view lookups below still run before the
            // activity closes.
            finish();
        }

        poiId = getIntent().getStringExtra("poiId");
        poiName = getIntent().getStringExtra("poiName");
        mTvName = (TextView) findViewById(R.id.tvName);
        mEtContent = (EditText) findViewById(R.id.EtContent);
        mEtAvgCost = (EditText) findViewById(R.id.EtAvgCost);

        mRatingBar = (RatingBar) findViewById(R.id.start_ratingbar);
        mImgBanner = (ImageView) findViewById(R.id.imgBanner);
        Button submit = (Button) findViewById(R.id.BtnSubmit);
        submit.setOnClickListener(this);
        mImgBanner.setOnClickListener(this);

        // The merchant name is shown only when it is non-empty; otherwise the layout's own text
        // stays.
        if (poiName != null && !poiName.equals("")) {
            mTvName.setText(poiName);
        }

    }

    /**
     * 提交
     */
    private void submit() {

        // Only the review text is required; the average cost may be blank and is trimmed like the
        // content.
        if (mEtContent.getText().length() == 0) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_LONG).show();
        } else {
            mCommentParams = new UserComment();
            mCommentParams.userId = userId;
            mCommentParams.poiId = poiId;
            mCommentParams.avgCost = mEtAvgCost.getText().toString().trim();
            mCommentParams.content = mEtContent.getText().toString().trim();
            // getRating returns a float, so four stars are sent as "4.0" and three and a half
            // stars as "3.5".
            mCommentParams.totalScore = "" + mRatingBar.getRating();

            // An earlier task is cancelled with interruption before a new one starts; a cancelled
            // AsyncTask skips onPostExecute, so only the newest submission shows a result dialog.
            if (mCommentAddTask != null) {
                mCommentAddTask.cancel(true);
                mCommentAddTask = null;
            }

            mCommentAddTask = new CommentAddTask();
            mCommentAddTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBanner:
                CommTools.bannerClick(this.mContext);
                break;
            case R.id.BtnSubmit:
                this.submit();
                break;
            default:
                break;
        }
    }

    /**
     * 增加 评论
     */
    private class CommentAddTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = MyProgressDialog.show(CommentAddActivity.this, "提交中...");
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Runs off the main thread and sends the mCommentParams built by submit.
            return Accessor.addProdBizComment(CommentAddActivity.this,
                    mCommentParams);
        }

        @Override
        protected void onPostExecute(Result result) {
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }

            // "00" is the success code; finishing only in onDismiss lets the user read the
            // server's message before the caller receives RESULT_OK.
            if (result != null && result.result != null
                    && result.result.equals("00")) {
                // 提交成功
                CustomDialog.createDialog(mContext, result.description,
                        mContext.getString(R.string.alert_dialog_button_ok),
                        null, new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show();
            } else {
                // Fallback text used when the result is null or carries no description.
                String errorMsg = "新增失败，请稍后重新提交";
                if (result != null && result.description != null
                        && !result.description.equals("")) {
                    errorMsg = result.description;
                }
                CustomDialog.createDialog(mContext, errorMsg,
                        mContext.getString(R.string.alert_dialog_button_ok))
                        .show();
            }
        }
    }
}
