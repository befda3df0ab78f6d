/*
 * Dialog with its own layout holding a title, a message, an optional picture, a content area and
 * two buttons, with its window background made transparent. Each setter stores the value and
 * writes it straight into the views found in init, so setters work only after construction. Each
 * button closes the dialog after calling its listener, and setting a button's text to null hides
 * it. The static createDialog overloads fill in defaults and all end in the private overload,
 * which builds the dialog without showing it.
 */
package com.welnelio.elocal.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;

public class CustomDialog extends Dialog implements DialogInterface {

	private TextView mTvTitle;
	private TextView mTvMsg;
	private ImageView mImgPic;
	private Button mBtnPositive;
	private Button mBtnNegative;
	private ViewGroup mViewContent;

	private DialogInterface.OnClickListener onPositiveClickListener; // 确定按钮事件
	private DialogInterface.OnClickListener onNegativeClickListener; // 取消按钮事件

	private String title;
	private String msg;
	private String positiveButtonText;
	private String negativeButtonText;
	private int picResId;
	private int iconResId;
	private View view;

	public CustomDialog(Context context) {
		super(context);

		init();
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);

		init();
	}

	public CustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		init();
	}

	private void init() {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set. The lookups below depend on custom_dialog providing
		// these ids.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvMsg = (TextView) findViewById(R.id.tvMsg);
		mBtnPositive = (Button) findViewById(R.id.btnOK);
		mBtnNegative = (Button) findViewById(R.id.btnCancel);
		mImgPic = (ImageView) findViewById(R.id.imgPic);
		mViewContent = (ViewGroup) findViewById(R.id.layoutContent);
	}

	public OnClickListener getOnPositiveClickListener() {
		return onPositiveClickListener;
	}

	public OnClickListener getOnNegativeClickListener() {
		return onNegativeClickListener;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		mTvTitle.setText(this.title);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
		mTvMsg.setText(this.msg);
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	public void setPositiveButton(String text,
			OnClickListener onClickListener) {
		this.positiveButtonText = text;
		this.onPositiveClickListener = onClickListener;

		if (text != null) {
			mBtnPositive.setVisibility(View.VISIBLE);
			mBtnPositive.setText(positiveButtonText);
			mBtnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field is read at click time rather than captured, so the listener set
					// most recently is the one called. The which argument is 0 for both buttons,
					// so a listener shared by both cannot tell them apart by it.
					DialogInterface.OnClickListener lis = onPositiveClickListener;
					if (lis != null) {
						lis.onClick(CustomDialog.this, 0);
					}
					// dismiss runs even when no listener is set, so either button always closes
					// the dialog.
					dismiss();
				}
			});
		} else {
			mBtnPositive.setVisibility(View.GONE);
		}
	}

	public void setNegativeButton(String text,
			OnClickListener onClickListener) {
		this.negativeButtonText = text;
		this.onNegativeClickListener = onClickListener;

		if (text != null) {
			mBtnNegative.setVisibility(View.VISIBLE);
			mBtnNegative.setText(negativeButtonText);
			mBtnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogInterface.OnClickListener lis = onNegativeClickListener;
					if (lis != null) {
						lis.onClick(CustomDialog.this, 0);
					}
					dismiss();
				}
			});
		} else {
			mBtnNegative.setVisibility(View.GONE);
		}
	}

	/**
	 * Set an image ID to be displayed on the dialog.
	 * 
	 * @param resId
	 *            Resource ID to be displayed.
	 */
	public void setPicResource(int resId) {
		picResId = resId;
		// A resId of 0 leaves the current image as it is instead of clearing it.
		if (resId != 0) {
			mImgPic.setImageResource(resId);
		}
	}

	/**
	 * Set an image ID to be displayed on the dialog title.
	 * 
	 * @param resId
	 *            Resource ID to be displayed.
	 */
	public void setIconResource(int resId) {
		iconResId = resId;
		if (resId != 0) {
			// The icon goes on the left of the title text, and 0 leaves any existing icon
			// unchanged.
			mTvTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		}
	}

	public int getPicResId() {
		return picResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setView(View view) {
		this.view = view;

		// Only one custom view is kept in the content area, so each call replaces the last one.
		mViewContent.removeAllViews();
		mViewContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public View getView(){
		return view;
	}

	public static CustomDialog createDialog(Context con, String msg,
			String posBtnTxt) {
		return createDialog(con, msg, posBtnTxt, null);
	}

	public static CustomDialog createDialog(Context con, String msg,
			String posBtnTxt, OnClickListener posBtnLis) {
		return createDialog(con, msg, posBtnTxt, posBtnLis, null);
	}

	public static CustomDialog createDialog(Context con, String msg,
			String posBtnTxt, OnClickListener posBtnLis,
			OnDismissListener dismissListener) {
		// Single-button form: the null cancel text hides the negative button, and the dialog can
		// still be cancelled by the back key or an outside touch.
		return createDialog(con, msg, posBtnTxt, posBtnLis, null, true, true,
				dismissListener, null);
	}

	/**
	 * To create a dialog with two buttons, NegativeButton will be canceled.
	 */
	public static CustomDialog createDialog(Context con, String msg,
			String posBtnTxt, OnClickListener okListener, String cancelBtnTxt,
			OnCancelListener cancelListener) {
		return createDialog(con, msg, posBtnTxt, okListener, cancelBtnTxt,
				true, true, null, cancelListener);
	}

	public static CustomDialog createDialog(Context con, String msg,
			String posBtnTxt, OnClickListener okListener, String cancelBtnTxt,
			boolean cancelOutside, boolean cancelable,
			OnDismissListener dismissListener, OnCancelListener cancelListener) {
		// Passes 0 as the picture, so no dialog built through the public overloads shows a
		// picture.
		return createDialog(con, msg, 0, posBtnTxt, okListener, cancelBtnTxt,
				cancelOutside, cancelable, dismissListener, cancelListener);
	}

	private static CustomDialog createDialog(Context con, String msg,
			int picResId, String posBtnTxt, OnClickListener okListener,
			String cancelBtnTxt, boolean cancelOutside, boolean cancelable,
			OnDismissListener dismissListener, OnCancelListener cancelListener) {
		CustomDialog dialog = new CustomDialog(con);
		dialog.setMsg(msg);
		dialog.setPicResource(picResId);
		dialog.setPositiveButton(posBtnTxt, okListener);
		final OnCancelListener cancelLs = cancelListener;
		// The negative button forwards to the cancel listener because a button click only
		// dismisses and never cancels. The same listener is also set below for back-key and
		// outside-touch cancels. For example, with a cancel listener L, tapping the negative
		// button calls L once through this wrapper, and the dismiss that follows then runs the
		// dismiss listener.
		dialog.setNegativeButton(cancelBtnTxt, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cancelLs != null)
					cancelLs.onCancel(dialog);
			}
		});
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.setCancelable(cancelable);
		dialog.setOnDismissListener(dismissListener);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
