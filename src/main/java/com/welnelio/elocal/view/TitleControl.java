/*
 * A title bar with a left image button, a centred title and a right image button, set from the
 * title_control XML attributes when it is inflated. Each setter stores the value and updates the
 * matching view right away, and each getter returns the stored value. A left click finishes the
 * host Activity unless another listener replaces it; a right click does nothing until a listener
 * is set. When the root layout gains focus, focus moves to the left button.
 */
package com.welnelio.elocal.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.elocal.R;

public class TitleControl extends LinearLayout implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Context mContext;
	private ImageView mImgLeft;
	private ImageView mImgRight;
	private TextView mTvTitle;
	private View mRootView;

	/**
	 * 标题
	 */
	private String titleStr;
	/**
	 * 0 means no resource id was given for the title.
	 */
	private int titleRes;
	/**
	 * 左侧按钮
	 */
	private int leftVisibility;
	private int leftSrcRes;
	/**
	 * 右侧按钮
	 */
	private int rightVisibility;
	private int rightSrcRes;

	private OnLeftClickListener mOnLeftClickListener;
	private OnRightClickListener mOnRightClickListener;

	public interface OnLeftClickListener {
		public void onLeftClick(View v);
	}

	public interface OnRightClickListener {
		public void onRightClick(View v);
	}

	/**
	 * With null attrs, obtainStyledAttributes gives every default: no title, default left image
	 * shown, right button hidden.
	 */
	public TitleControl(Context context) {
		this(context, null);
	}

	public TitleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title_control, this,
				true);
		mContext = context;
		mImgLeft = (ImageView) findViewById(R.id.ImgLeft);
		mImgRight = (ImageView) findViewById(R.id.ImgRight);
		mTvTitle = (TextView) findViewById(R.id.TvTitle);
		mRootView = findViewById(R.id.LayoutRoot);
		mImgLeft.setOnClickListener(this);
		mImgRight.setOnClickListener(this);
		mRootView.setOnFocusChangeListener(this);

		// The TypedArray must be recycled after the last read, which happens below once all
		// attributes are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.title_control);
		/**
		 * 标题
		 */
		titleRes = typedArray.getResourceId(R.styleable.title_control_text, 0);
		titleStr = typedArray.getString(R.styleable.title_control_text);
		if (titleRes != 0) {
			mTvTitle.setText(titleRes);
		} else if (titleStr != null && !titleStr.equals("")) {
			mTvTitle.setText(titleStr);
		}

		/**
		 * 左侧按钮
		 */
		leftSrcRes = typedArray.getResourceId(R.styleable.title_control_left_src, 0);
		if (leftSrcRes != 0) {
			mImgLeft.setImageResource(leftSrcRes);
		}

		// The int goes straight to setVisibility, so the attribute values must be View visibility
		// constants; the left button is shown when the attribute is absent.
		leftVisibility = typedArray.getInt(R.styleable.title_control_left_visibility, View.VISIBLE);
		mImgLeft.setVisibility(leftVisibility);

		/**
		 * 右侧按钮
		 */
		rightSrcRes = typedArray.getResourceId(R.styleable.title_control_right_src, 0);
		if (rightSrcRes != 0) {
			mImgRight.setImageResource(rightSrcRes);
		}

		// Unlike the left button, the right button is hidden unless the attribute says otherwise.
		rightVisibility = typedArray.getInt(R.styleable.title_control_right_visibility, View.GONE);
		mImgRight.setVisibility(rightVisibility);

		typedArray.recycle();

		// 默认返回左键设置
		mOnLeftClickListener = new OnLeftClickListener() {
			@Override
			public void onLeftClick(View view) {
				((Activity) mContext).finish();
			}
		};
	}

	public String getTitle() {
		return titleStr;
	}

	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
		// The string is resolved right away so getTitle returns text, not the id.
		this.titleStr = mContext.getString(titleRes);
		mTvTitle.setText(this.titleStr);
	}

	public void setTitle(String titleStr) {
		this.titleStr = titleStr;
		mTvTitle.setText(this.titleStr);
	}

	public int getLeftSrcRes() {
		return leftSrcRes;
	}

	public void setLeftSrcRes(int leftSrcRes) {
		this.leftSrcRes = leftSrcRes;
		mImgLeft.setImageResource(leftSrcRes);
	}

	public int getLeftVisibility() {
		return leftVisibility;
	}

	public void setLeftVisibility(int leftVisibility) {
		this.leftVisibility = leftVisibility;
		mImgLeft.setVisibility(leftVisibility);
	}

	public int getRightSrcRes() {
		return rightSrcRes;
	}

	public void setRightSrcRes(int rightSrcRes) {
		this.rightSrcRes = rightSrcRes;
		mImgRight.setImageResource(this.rightSrcRes);
	}

	public int getRightVisibility() {
		return rightVisibility;
	}

	public void setRightVisibility(int rightVisibility) {
		this.rightVisibility = rightVisibility;
		mImgRight.setVisibility(this.rightVisibility);
	}

	/**
	 * Each button only forwards to its listener, and a null listener is skipped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImgLeft:
			if (mOnLeftClickListener != null) {
				mOnLeftClickListener.onLeftClick(v);
			}
			break;
		case R.id.ImgRight:
			if(mOnRightClickListener!=null){
				mOnRightClickListener.onRightClick(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters; losing focus changes nothing.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.LayoutRoot:
				// (将焦点转移到向左导航按钮处)
				mImgLeft.requestFocus();
				break;
			default:
				break;
			}
		}
	}

	public OnRightClickListener getOnRightClickListener() {
		return mOnRightClickListener;
	}

	public void setOnRightClickListener(
			OnRightClickListener mOnRightClickListener) {
		this.mOnRightClickListener = mOnRightClickListener;
	}

	public OnLeftClickListener getOnLeftClickListener() {
		return mOnLeftClickListener;
	}

	/**
	 * Replaces the default finish behaviour set in the constructor.
	 */
	public void setOnLeftClickListener(OnLeftClickListener mOnLeftClickListener) {
		this.mOnLeftClickListener = mOnLeftClickListener;
	}
}
