/*
 * Inflates a layout whose one clickable area leads to the company-add screen. The login state is
 * checked on each click. A logged-in user goes straight to CompanyAddActivity. Anyone else sees a
 * short toast and is sent to LoginActivity, with this app's package name and the
 * CompanyAddActivity class name passed as extras.
 */
package com.welnelio.elocal.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welnelio.elocal.CompanyAddActivity;
import com.welnelio.elocal.LoginActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.util.LoginUtil;

/**
 * 新增公司控件
 */
public class AddCompanyControl extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private View mViewAddCmp;

	public AddCompanyControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passing true attaches the inflated views to this layout, which is why findViewById below
		// can find layoutAddCmp.
		LayoutInflater.from(context).inflate(R.layout.add_company_control,
				this, true);

		mContext = context;
		mViewAddCmp = findViewById(R.id.layoutAddCmp);
		mViewAddCmp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutAddCmp:
			if (LoginUtil.isLogin(mContext)) {
				Intent cmpAddIntent = new Intent(mContext,
						CompanyAddActivity.class);
				mContext.startActivity(cmpAddIntent);
			} else {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("TargerPackageName", mContext.getPackageName());
				intent.putExtra("TargetClassName", CompanyAddActivity.class.getName());
				mContext.startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

}
