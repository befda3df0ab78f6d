/*
 * Shows the account and settings screen: a header that switches between a logged-in view (phone
 * number, avatar, change-password and logout buttons) and a logged-out view (login and register
 * buttons), plus rows that open user screens, update checks, feedback and web pages. setLoginView
 * reads the stored login state and must be rerun whenever that state changes, which happens after
 * logout and in onActivityResult. Rows that need an account send a logged-out user to
 * LoginActivity with a row-specific request code, and onActivityResult uses that code to open the
 * intended screen once login returns RESULT_OK. Tapping the avatar picks a gallery or camera
 * image, which changePic scales and hands to ChangeUserPicTask for upload.
 */
package com.welnelio.elocal;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.HttpResult;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.AppShare;
import com.welnelio.elocal.util.CheckUpdate;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;
import com.welnelio.elocal.view.RoundImageView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private RoundImageView mUserImage;
	private TextView mTvTianyi;
	private TextView mUserName;
	private Button mBtn1;
	private Button mBtn2;
	private ViewGroup mScoreVG;
	private ViewGroup mOrderVG;
	private ViewGroup mFollowVG;
	private ViewGroup mCommentVG;
	private ViewGroup mCommercialVG;
	private ViewGroup mVersionVG;
	private ViewGroup mFeedbackVG;
	private ViewGroup mAboutVG;
	private UserInfo mUserInfo;
	private MyProgressDialog mPd;
	/**
	 * Request codes for login-gated starts; in onActivityResult each one refreshes the header and,
	 * except USER, then opens the screen the user originally tapped.
	 */
	private static final int USER = 2000;
	private static final int SCORE = 2001;
	private static final int ORDER = 2002;
	private static final int FAVORITE = 2003;
	private static final int COMMENT = 2004;
	private static final int COMPANY = 2005;
	private static final int UGC = 2006;
	/**
	 * Request codes for the two avatar sources; they lie outside the 2000 range so the switch in
	 * onActivityResult can tell them apart from the login codes.
	 */
	private static final int PHOTO_SUCCESS = 1002;
	private static final int CAMERA_SUCCESS = 1003;
	private ViewGroup mUgcVG;
	private ViewGroup mCooperateVG;
	/**
	 * Width and height in pixels that the picked avatar is scaled to before upload; the aspect
	 * ratio is not kept.
	 */
	private final int USER_PIC_SIZE = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		initView();
		setLoginView();
	}

	private void initView() {
		mScoreVG = (ViewGroup) findViewById(R.id.setting_score);
		mOrderVG = (ViewGroup) findViewById(R.id.setting_order);
		mFollowVG = (ViewGroup) findViewById(R.id.setting_follow);
		mCommentVG = (ViewGroup) findViewById(R.id.setting_comment);
		mCommercialVG = (ViewGroup) findViewById(R.id.setting_commercial);
		mVersionVG = (ViewGroup) findViewById(R.id.setting_version);
		mFeedbackVG = (ViewGroup) findViewById(R.id.setting_feedback);
		mAboutVG = (ViewGroup) findViewById(R.id.setting_about);
		mUgcVG = (ViewGroup) findViewById(R.id.setting_ugc);
		mCooperateVG = (ViewGroup) findViewById(R.id.setting_cooperate);
		
		
		mScoreVG.setOnClickListener(this);
		mOrderVG.setOnClickListener(this);
		mFollowVG.setOnClickListener(this);
		mCommentVG.setOnClickListener(this);
		mCommercialVG.setOnClickListener(this);
		mVersionVG.setOnClickListener(this);
		mFeedbackVG.setOnClickListener(this);
		mAboutVG.setOnClickListener(this);
		mUgcVG.setOnClickListener(this);
		mCooperateVG.setOnClickListener(this);
		
		String appurl = "随翼生活，自在周边！找商家，推商家，吃喝玩乐就用翼周边！点我下载：http://www.shop-portal.example/qr.htm";
		// The created AppShare is not stored in a field.
		new AppShare(mContext, appurl);
		mUserImage = (RoundImageView) findViewById(R.id.setting_image);
		mTvTianyi = (TextView) findViewById(R.id.setting_tianyi);
		mUserName = (TextView) findViewById(R.id.setting_name);
		mBtn1 = (Button) findViewById(R.id.SettingBtn1);
		mBtn2 = (Button) findViewById(R.id.SettingBtn2);

		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds the header from the stored login state. When logged in, the avatar becomes
	 * clickable and loads from the server with a default drawable. When logged out, the avatar
	 * listener is removed so the picture dialog cannot open, and the two buttons are relabelled
	 * for login and register.
	 */
	private void setLoginView() {

		boolean isLogin = LoginUtil.isLogin(this);
		if (isLogin) {
			mUserInfo = LoginUtil.getUserInfo(this);
			mTvTianyi.setVisibility(View.VISIBLE);
			mUserName.setVisibility(View.VISIBLE);

			mUserName.setText(mUserInfo.phone);
			mUserImage.setOnClickListener(this);
			UrlImageViewHelper.setUrlDrawable(mUserImage,
					LoginAccessor.getUserPicUrl(mUserInfo.muid),
					R.drawable.userface_default, 0);
			mBtn1.setText("修改密码");
			mBtn2.setText("退出登录");

		} else {
			// Cleared so that user data from before a logout is not used afterwards.
			mUserInfo = null;
			mTvTianyi.setVisibility(View.INVISIBLE);
			mUserName.setVisibility(View.INVISIBLE);
			mUserImage.setOnClickListener(null);
			mUserImage.setImageDrawable(getResources().getDrawable(
					R.drawable.userface_default));
			mBtn1.setText("登录");
			mBtn2.setText("注册");

		}
	}
	
	/**
	 * The two header buttons mean different things in each login state, so the state is read again
	 * at click time rather than inferred from the labels.
	 */
	private void onClickBtn(int id) {
		boolean isLogin = LoginUtil.isLogin(this);
		if (isLogin) {
			if (id == R.id.SettingBtn1) {
				Intent setPassIntent = new Intent(this,
						PasswordEditActivity.class);
				startActivity(setPassIntent);
			} else if (id == R.id.SettingBtn2) {
				CustomDialog.createDialog(
						mContext,
						"确认要注销吗？",
						mContext.getString(R.string.alert_dialog_button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Logout clears the stored credentials and user info, then redraws
								// the header into the logged-out state.
								LoginUtil.setLoginParams(mContext, null, null);
								LoginUtil.setUserInfo(mContext, null);
								setLoginView();
							}
						},
						mContext.getString(R.string.alert_dialog_button_cancel),
						null).show();
			}

		} else {
			if (id == R.id.SettingBtn1) {
				Intent intent = new Intent(this, LoginActivity.class);
				// Login and registration both use USER, whose result only refreshes the header.
				startActivityForResult(intent, USER);

			} else if (id == R.id.SettingBtn2) {
				Intent intent = new Intent(this, RegisterActivity.class);
				startActivityForResult(intent, USER);

			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_image:
			// Index 0 is the gallery and 1 the camera; the item check below relies on this order.
			final CharSequence[] items = { "手机相册", "相机拍摄" };
			new AlertDialog.Builder(mContext)
					.setTitle("选择图片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 1) {
								// The camera is started without an output URI, so the result
								// carries only a small bitmap in the data extra, which
								// onActivityResult reads.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, CAMERA_SUCCESS);
							} else {
								// Gallery pick of any openable image; its content URI comes back
								// through getData.
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(intent, PHOTO_SUCCESS);
							}
						}
					}).show();
			break;
		case R.id.SettingBtn1:
			onClickBtn(R.id.SettingBtn1);
			break;
		case R.id.SettingBtn2:
			onClickBtn(R.id.SettingBtn2);
			break;
		// Each account row below opens its screen directly when logged in, and otherwise goes to
		// login with its own request code so that screen can open after login succeeds.
		case R.id.setting_score:
			if(LoginUtil.isLogin(mContext)) {
				Intent intent = new Intent(this, UserIntegralActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, SCORE);
			}
			break;
		case R.id.setting_order:
			if(LoginUtil.isLogin(mContext)) {
				Intent intent = new Intent(this, OrderListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, ORDER);
			}
			break;
		case R.id.setting_follow:
			if(LoginUtil.isLogin(mContext)) {
				Intent intent = new Intent(this, UserFavoriteActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, FAVORITE);
			}
			break;
		case R.id.setting_comment:
			if(LoginUtil.isLogin(mContext)) {
				Intent intent = new Intent(this, UserCommentActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, COMMENT);
			}
			break;
		case R.id.setting_ugc: 
			if(LoginUtil.isLogin(mContext)) {
				Intent intent = new Intent(mContext, UgcListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, UGC);
			}
			break;
		case R.id.setting_commercial:
			if(LoginUtil.isLogin(mContext)) {
				Intent intent = new Intent(this, CompanyAddActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, COMPANY);
			}
			break;
		case R.id.setting_version:
			new CheckUpdate(this).startUpdate(CommTools.UPDATE_MANUAL);
			break;
		case R.id.setting_feedback:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.setting_cooperate:
			String coUrl = "http://www.shop-portal.example/app_cooperation.jsp";
			String cooperate = "商户合作";
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", coUrl);
			intent.putExtra("title", cooperate);
			startActivity(intent);
			break;
		case R.id.setting_about:
			// The version name is appended after V; for example, a version name of 2.1 gives
			// ver=V2.1.
			String url = "http://www.shop-portal.example/about_content.jsp?ver=V" + CommTools.getVersionName(mContext);
			String title = "关于我们";
			Intent aboutIntent = new Intent(this, WebViewActivity.class);
			aboutIntent.putExtra("url", url);
			aboutIntent.putExtra("title", title);
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any result other than RESULT_OK is ignored, including a cancelled login, so no gated
		// screen opens.
		if (RESULT_OK == resultCode) {
			Bitmap image = null;
			Bundle extras;
			switch (requestCode) {
			case PHOTO_SUCCESS:
				Uri imageUri = intent.getData();
				if (imageUri != null) {
					ContentResolver resolver = getContentResolver();
					// A decoding failure is only logged; image stays null and changePic shows the
					// failure toast.
					try {
						image = MediaStore.Images.Media.getBitmap(resolver,
								imageUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				changePic(image);
				break;
			case CAMERA_SUCCESS: // 调用相机拍照
				extras = intent.getExtras();
				if (extras != null) {
					image = (Bitmap) extras.getParcelable("data");
				}
				changePic(image);
				break;
			case USER:
				setLoginView();
				break;
			// Login was started from the points row: refresh the header, then continue to the
			// screen that was tapped.
			case SCORE:
				setLoginView();
				startActivity(new Intent(this, UserIntegralActivity.class));
				break;
			case ORDER:
				setLoginView();
				startActivity(new Intent(this, OrderListActivity.class));
				break;
			case FAVORITE:
				setLoginView();
				startActivity(new Intent(this, UserFavoriteActivity.class));
				break;
			case COMMENT:
				setLoginView();
				startActivity(new Intent(this, UserCommentActivity.class));
				break;
			case COMPANY:
				setLoginView();
				startActivity(new Intent(this, CompanyAddActivity.class));
				break;
			case UGC:
				setLoginView();
				startActivity(new Intent(mContext, UgcListActivity.class));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Scales each axis independently to the target size. For example, a 400x300 bitmap scaled to
	 * 200x200 uses factors 0.5 and about 0.667, so the result is 200x200 but stretched. Filtering
	 * is enabled for smoother output.
	 */
	private Bitmap resizeImage(Bitmap originalBitmap, int newWidth,  
	                                int newHeight) {  
	    int width = originalBitmap.getWidth();  
	    int height = originalBitmap.getHeight();  
	    float scaleWidth = newWidth / (float) width;  
	    float scaleHeight = newHeight / (float) height;  
	    Matrix matrix = new Matrix();  
	    matrix.postScale(scaleWidth, scaleHeight);  
	    return Bitmap.createBitmap(originalBitmap, 0, 0,  
	            width, height, matrix, true);
	}
	
	/**
	 * At most one upload task is tracked; a new pick cancels one that has not finished.
	 */
	private ChangeUserPicTask mChangeUserPicTask;
	/**
	 * A null image means the pick or the decode failed, and only a toast is shown. Otherwise the
	 * bitmap is scaled to a USER_PIC_SIZE square on the UI thread before the task starts.
	 */
	private void changePic(final Bitmap image) {
		if (image != null) {
			if (mChangeUserPicTask != null
					&& mChangeUserPicTask.getStatus() != AsyncTask.Status.FINISHED) {
				mChangeUserPicTask.cancel(true);
			}
			mChangeUserPicTask = new ChangeUserPicTask();
			mChangeUserPicTask.execute(resizeImage(image, USER_PIC_SIZE, USER_PIC_SIZE));
		} else {
			Toast.makeText(mContext, "获取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uploads the avatar off the UI thread for the logged-in user, showing a progress dialog held
	 * in mPd while the request runs.
	 */
	private class ChangeUserPicTask extends AsyncTask<Bitmap, Void, HttpResult> {
		/**
		 * Kept so that the success dialog's dismiss listener can show the uploaded bitmap locally.
		 */
		Bitmap image = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog.show(mContext, "修改中...");
		}

		@Override
		protected HttpResult doInBackground(Bitmap... params) {
			image = params[0];
			// mUserInfo is set only while logged in, which is the only state in which the avatar
			// dialog that leads here can be opened.
			return LoginAccessor.setUserPic(mContext, mUserInfo.muid, image);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// A null result gets the generic failure message.
			if (result == null) {
				Toast.makeText(mContext, "照片修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// Result code 00 means success: the avatar reloads from the server URL, and a
				// confirmation dialog is shown.
				if (result.resultCode != null && result.resultCode.equals("00")) {
					UrlImageViewHelper.setUrlDrawable(mUserImage,
							LoginAccessor.getUserPicUrl(mUserInfo.muid),
							R.drawable.userface_default, 0);
					CustomDialog.createDialog(
							mContext,
							"照片修改成功!",
							getResources().getString(
									R.string.alert_dialog_button_ok),
							null,
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// After the dialog closes, the local bitmap is redrawn scaled
									// to the view's current size.
									mUserImage.setImageBitmap(resizeImage(image, mUserImage.getWidth(),  
										    mUserImage.getHeight()));
								}
							}).show();
				} else if (result.description != null
						&& !result.description.equals("")) {
					// Otherwise the server's description is shown when it is non-empty, and a
					// generic message is shown when it is not.
					Toast.makeText(mContext, result.description,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "照片修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
