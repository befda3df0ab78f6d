/*
 * A title bar inflated from loong_app_title_layout with a title and left and right image buttons.
 * Each button's click listener reads the view's leftFlag and titleBtnClick when clicked, so the
 * setters below can be called in any order after construction. The left button goes through
 * onLeftClick, which MerchantTitleView also uses for its own left button.
 */
package com.welnelio.elocal.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.elocal.R;

public class TitleView extends LinearLayout {
	private TextView titleText = null;// 标题栏中的文字
	private ImageButton leftButton = null;
	/**
	 * -1 means no custom left action.
	 */
	int leftFlag = -1;
	private ImageButton rightButton = null;
	TitleBtnClick titleBtnClick = null;
	
	public TitleView(Context context) {
		super(context);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		initViews(context);
	}
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		initViews(context);
		
	}
	
	//初始化视图空间
	private View initViews(Context context){
		// Inflating with this view as the root attaches the layout's children here, so the
		// returned view is this view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.loong_app_title_layout, this);
		titleText = (TextView) view.findViewById(R.id.title_tv);
		leftButton = (ImageButton) view.findViewById(R.id.title_btn_left);
		leftButton.setOnClickListener(new TitleLeftClickListener(this, context));
		rightButton = (ImageButton) view.findViewById(R.id.title_btn_rihgt);
		rightButton.setOnClickListener(new TitleRightClickListener(this));
		return view;
	}
	
	
	/**
	 * A resource of -1 keeps the current image. Hiding uses GONE, so the button also gives up its
	 * space.
	 */
	public void setLeftButton(int res,boolean isVisiable){
		if(res!=-1){
			leftButton.setImageResource(res);
		}
		if(isVisiable)
			leftButton.setVisibility(View.VISIBLE);
		else
			leftButton.setVisibility(View.GONE);
		
	}
	
	public void setRightButton(int res,boolean isVisiable){
		if(res!=-1){
			rightButton.setImageResource(res);
		}
		if(isVisiable)
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.GONE);
	}
	
	
	/**
	 * This replaces the listener set in initViews, so the TitleBtnClick's right action no longer
	 * runs for this button.
	 */
	public void setRightBtnListener(OnClickListener clickListener){
		rightButton.setOnClickListener(clickListener);
	}

	public void setTitleBtnClick(TitleBtnClick titleBtnClick){
		this.titleBtnClick=titleBtnClick;
	}
	public void setTitleBtnLeftFlag(int flag){
		this.leftFlag=flag;
	}
	
	
	public void setTitleText(String title){
		this.titleText.setText(title);
	}

	/** Receives the title bar's button clicks; the left one only while a left flag other than -1 is set. */
	public interface TitleBtnClick {
		void onTitleBtnLeft();

		void onTitleBtnRight();
	}

	/** Left button: with a left flag set, the TitleBtnClick's left action; otherwise it closes the activity. */
	static void onLeftClick(int leftFlag, TitleBtnClick titleBtnClick, Context context) {
		// A flag that is set but has no TitleBtnClick still falls through to finishing. The
		// context must then be an Activity, or the cast fails.
		if (leftFlag != -1 && titleBtnClick != null) {
			titleBtnClick.onTitleBtnLeft();
		} else {
			((Activity) context).finish();
		}
	}

	static class TitleLeftClickListener implements OnClickListener {
		private final TitleView titleView;
		private final Context context;

		TitleLeftClickListener(TitleView titleView, Context context) {
			this.titleView = titleView;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			onLeftClick(titleView.leftFlag, titleView.titleBtnClick, context);
		}
	}

	static class TitleRightClickListener implements OnClickListener {
		private final TitleView titleView;

		TitleRightClickListener(TitleView titleView) {
			this.titleView = titleView;
		}

		@Override
		public void onClick(View v) {
			if (titleView.titleBtnClick != null) {
				titleView.titleBtnClick.onTitleBtnRight();
			}
		}
	}
}
