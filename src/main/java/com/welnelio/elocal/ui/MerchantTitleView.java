/*
 * A title bar inflated from merchant_correction_map_top with a title, a merchant name line, and
 * left and right image buttons. The left button goes through TitleView.onLeftClick. The right
 * button calls the TitleBtnClick's right action when one is set. Both button listeners read
 * leftFlag and titleBtnClick when clicked, so setters called after construction take effect
 * without registering listeners again.
 */
package com.welnelio.elocal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.elocal.R;

public class MerchantTitleView extends LinearLayout {
	private TextView titleText = null;// 标题栏中的文字
	private TextView merchantNameText = null;
	private ImageButton leftButton = null;
	/**
	 * -1 means no custom left action, so the left button finishes the activity. Any other value,
	 * together with a TitleBtnClick, runs onTitleBtnLeft instead.
	 */
	int leftFlag = -1;
	private ImageButton rightButton = null;
	TitleView.TitleBtnClick titleBtnClick = null;
	public MerchantTitleView(Context context) {
		super(context);
		// Takes the full width of the parent and only the height it needs.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		initViews(context);
	}
	public MerchantTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		initViews(context);
		
	}
	
	//初始化视图空间
	private View initViews(Context context){
		// Inflating with this view as the root attaches the layout's children to this
		// LinearLayout, so the returned view is this view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.merchant_correction_map_top, this);
		titleText = (TextView) view.findViewById(R.id.title_tv);
		merchantNameText = (TextView) view.findViewById(R.id.merchant_tv);
		leftButton = (ImageButton) view.findViewById(R.id.title_btn_left);
		leftButton.setOnClickListener(new MerchantLeftClickListener(this, context));
		rightButton = (ImageButton) view.findViewById(R.id.title_btn_rihgt);
		rightButton.setOnClickListener(new MerchantRightClickListener(this));
		return view;
	}
	
	public void setMerchantNameText(String name){
		// The name line is found in initViews, so these setters work right after construction.
		merchantNameText.setText(name);
	}
	
	public void setMerchantNameVisibility(int visibility){
		merchantNameText.setVisibility(visibility);
	}
	

	/**
	 * A resource of -1 keeps the current image. Hiding uses GONE, which also frees the button's
	 * space.
	 */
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

	public void setTitleBtnClick(TitleView.TitleBtnClick titleBtnClick){
		this.titleBtnClick=titleBtnClick;
	}
	public void setTitleBtnLeftFlag(int flag){
		this.leftFlag=flag;
	}

	public void setTitleText(String title){
		this.titleText.setText(title);
	}

	static class MerchantLeftClickListener implements OnClickListener {
		private final MerchantTitleView titleView;
		private final Context context;

		MerchantLeftClickListener(MerchantTitleView titleView, Context context) {
			this.titleView = titleView;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// When the left action falls back to finishing, the context given at construction must
			// be an Activity.
			TitleView.onLeftClick(titleView.leftFlag, titleView.titleBtnClick, context);
		}
	}

	static class MerchantRightClickListener implements OnClickListener {
		private final MerchantTitleView titleView;

		MerchantRightClickListener(MerchantTitleView titleView) {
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
