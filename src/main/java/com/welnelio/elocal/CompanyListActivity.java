/*
 * Shows a paged list of businesses near the current location and overrides the superclass hooks.
 * updateSearchParams builds the request from the current filters, getDataSet performs the request,
 * and getAdapter wraps the rows. The filters are distance radius, category code, keyword and sort
 * order. Three tabs open a shared overlay panel holding a distance list, a category picker or a
 * sort list. Picking an entry updates the matching field, then calls hideFilterGray, which
 * refreshes the tab labels and animates the panel away, and then restarts the search at page 1.
 * mDistance and mDistanceType must stay in step, as must mTypeCode and mTypeName, because labels
 * and request parameters are read from them separately.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.CompanyListAdapter;
import com.welnelio.elocal.adapter.DistanceListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.TitleControl;
import com.welnelio.elocal.view.TypeControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家列表
 * 
 * 
 */
public class CompanyListActivity extends ScrollPageListActivity<LbsItem> implements View.OnClickListener {

	/**
	 * Radius used for keyword searches and for the last distance choice, index 6 of
	 * distance_items.
	 */
	private static final String DISTANCE_ALL_CITY = "6000";

	private CompanyListAdapter mCompanyListAdapter;
	private TitleControl mTitleControl;
	private String mTypeName;
	private String mTypeCode;
	private String mStrKeyword;
	private String mDistance;
	/**
	 * Index into sort_items; updateSearchParams turns it into one ordering flag. The default 4
	 * adds orderByIsFree.
	 */
	private int mSortType = 4;

	// 过滤条件
	private View mViewDistance, mViewType, mViewSort;
	private ListView mLvDistance, mLvSort;
	private View mViewFilterGray, mViewFilterWhite;
	private TypeControl mTypeControl;
	private TextView mTvDistance, mTvType, mTvSort;

	private DataSet<LbsItem> mDataSet;

	private Animation mAnimationIn, mAnimationOut;

	/**
	 * Index into distance_items matching mDistance: 0↔"0.5", 1↔"1" … 5↔"5", 6↔DISTANCE_ALL_CITY.
	 */
	private int mDistanceType;

	private View mViewNull;
	
	/**
	 * Footer inflated once in onCreate and attached by updateUI.
	 */
	private View mFvAddCompany;
	
	/**
	 * 
	 * @param context
	 * @param typeName
	 *            类型名称
	 * @param typeCode
	 *            类型编码
	 * @param distance
	 */
	public static void start(Context context, String typeName, String typeCode, String distance) {
		// Category entry point; the typeCode length decides how the category label is built in
		// onCreate.
		Intent intent = new Intent();
		intent.setClass(context, CompanyListActivity.class);
		intent.putExtra("TypeName", typeName);
		intent.putExtra("TypeCode", typeCode);
		intent.putExtra("Distance", distance);
		context.startActivity(intent);
	}

	/**
	 * Keyword entry point: no category, and the radius is fixed to DISTANCE_ALL_CITY.
	 */
	public static void start(Context context, String keyword) {
		Intent intent = new Intent();
		intent.setClass(context, CompanyListActivity.class);
		intent.putExtra("Keyword", keyword);
		intent.putExtra("Distance", DISTANCE_ALL_CITY);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_list);
		mTypeName = getIntent().getStringExtra("TypeName");
		mTypeCode = getIntent().getStringExtra("TypeCode");
		mStrKeyword = getIntent().getStringExtra("Keyword");
		mDistance = getIntent().getStringExtra("Distance");

		mTitleControl = (TitleControl) findViewById(R.id.tc);
		mViewDistance = findViewById(R.id.layoutDistance);
		mViewType = findViewById(R.id.layoutType);
		mViewSort = findViewById(R.id.layoutSort);
		mViewNull = findViewById(R.id.ViewNull);
		mLvDistance = (ListView) findViewById(R.id.lvDistance);
		mLvSort = (ListView) findViewById(R.id.lvSort);
		mViewFilterGray = findViewById(R.id.layoutFilterGray);
		mTypeControl = (TypeControl) findViewById(R.id.typeFilter);
		mViewFilterWhite = findViewById(R.id.layoutFilterWhite);
		mTvDistance = (TextView) findViewById(R.id.tvDistance);
		mTvType = (TextView) findViewById(R.id.tvType);
		mTvSort = (TextView) findViewById(R.id.tvSort);

		// Maps the distance string to its list index. A missing or empty value becomes "0.5"/0.
		// Any other unlisted string keeps its text in mDistance while the index stays at the field
		// default 0.
		if (mDistance == null || mDistance.equals("")) {
			mDistance = "0.5";
			mDistanceType = 0;
		} else {
			if (mDistance.equals("0.5")) {
				mDistanceType = 0;
			} else if (mDistance.equals("1")) {
				mDistanceType = 1;
			} else if (mDistance.equals("2")) {
				mDistanceType = 2;
			} else if (mDistance.equals("3")) {
				mDistanceType = 3;
			} else if (mDistance.equals("4")) {
				mDistanceType = 4;
			} else if (mDistance.equals("5")) {
				mDistanceType = 5;
			} else if (mDistance.equals(DISTANCE_ALL_CITY)) {
				mDistanceType = 6;
			}
		}

		mTvDistance.setText(getResources().getStringArray(R.array.distance_items)[mDistanceType]);

		if (mTypeCode == null || mTypeName == null) {
			mTvType.setText("全部分类");
		} else {
			// A 4-character code shows its name as is. A 2-character code gets a "全部" prefix, e.g.
			// code "12" with name "X" gives "全部X". Other lengths leave the label unchanged.
			if (mTypeCode.length() == 4) {
				mTvType.setText(mTypeName);
			} else if (mTypeCode.length() == 2) {
				mTypeName = "全部" + mTypeName;
				mTvType.setText(mTypeName);
			}
		}
		mTvSort.setText(getResources().getStringArray(R.array.sort_items)[mSortType]);
		// 设置顶部标题
		if (mStrKeyword != null) {
			mTitleControl.setTitle(mStrKeyword);
		} else {
			mTitleControl.setTitle("附近");
		}

		mTitleControl.setOnRightClickListener(new TitleControl.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				// Opens the map view with the same radius the list is using.
				MapPoisActivity.start(mContext, mDistance);
			}
		});

		mViewDistance.setOnClickListener(this);
		mViewType.setOnClickListener(this);
		mViewSort.setOnClickListener(this);
		mViewFilterGray.setOnClickListener(this);
		mLvDistance.setOnItemClickListener(this);
		mLvSort.setOnItemClickListener(this);
		// Category picker callback. mTypeCode is stored even when null, so the next request omits
		// featCode and the label falls back to "全部分类".
		mTypeControl.setOnSecondItemClickListener(new TypeControl.OnSecondItemClickListener() {
			@Override
			public void onSecondItemClick(View v, String typeCode, String typeName) {
				mTypeCode = typeCode;
				if (typeCode == null || typeName == null) {
					mTypeName = "全部分类";
				} else {
					if (typeCode.length() == 4) {
						mTypeName = typeName;
					} else if (typeCode.length() == 2) {
						mTypeName = "全部" + typeName;
					}
				}
				hideFilterGray();
				startSearch(1);
			}
		});

		// Inflated without a parent so it can be added to the list as a footer later.
		mFvAddCompany = LayoutInflater.from(mContext).inflate(R.layout.lbs_list_footer, null);
		
		mAnimationIn = AnimationUtils.loadAnimation(mContext, R.anim.list_filter_animation_in);
		mAnimationOut = AnimationUtils.loadAnimation(mContext, R.anim.list_filter_animation_out);

		// First page is requested as soon as the views are wired.
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		// Location is read on every request, so each page uses the position at that moment.
		LocationInfo loc = CommTools.getCurrentLocation(mContext);

		// Common parameters go in first, so the specific keys below replace any entry with the
		// same name.
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "prodBizInfoApiService");
		hashParams.put("method", "getBizListBySolr");
		hashParams.put("longitude", "" + loc.getLongitude());
		hashParams.put("latitude", "" + loc.getLatitude());
		hashParams.put("radius", mDistance);
		hashParams.put("cityCode", CommTools.getCityCode(mContext, loc.getCityName()));
		if (mStrKeyword != null) {
			hashParams.put("keyWord", mStrKeyword);
		}
		if (mTypeCode != null) {
			hashParams.put("featCode", mTypeCode);
		}

		// Indexes 1–4 each add one ordering flag; index 0 or any other value adds none.
		switch (mSortType) {
		case 1:
			hashParams.put("orderByBizCouponFlag", "1");
			break;
		case 2:
			hashParams.put("orderByBizActiveFlag", "1");
			break;
		case 3:
			hashParams.put("orderByDcFlag", "1");
			break;
		case 4:
			hashParams.put("orderByIsFree", "1");
			break;
		}
	}

	@Override
	protected BaseAdapter<LbsItem> getAdapter(List<LbsItem> dataList) {
		// Kept so onActivityResult can forward results to it.
		mCompanyListAdapter = new CompanyListAdapter(mContext, dataList, true);
		return mCompanyListAdapter;
	}

	@Override
	protected DataSet<LbsItem> getDataSet(HashMap<String, String> hashParams) throws Exception {
		// Result is also kept in mDataSet; exceptions from the request propagate to the superclass
		// caller.
		mDataSet = Accessor.requestNear(mContext, hashParams);
		return mDataSet;
	}

	@Override
	protected void onListItemClick(LbsItem data) {
		// Opens the detail screen by the item's id.
		CommTools.startDetail(mContext, data.id);
	}

	@Override
	protected void updateUI(int totalSize) {
		super.updateUI(totalSize);
		// Adds the footer when the list has none. If more than one footer is present, one instance
		// of this footer is removed.
		if (mLv.getFooterViewsCount() == 0) {
			mLv.addFooterView(mFvAddCompany);
		} else if (mLv.getFooterViewsCount() > 1){
			mLv.removeFooterView(mFvAddCompany);
		}
	}

	@Override
	protected void updateNoDataUI() {
		// Empty-state view; startSearch hides it again before each new search.
		mViewNull.setVisibility(View.VISIBLE);
	}

	@Override
	protected void startSearch(int pageIndex) {
		mViewNull.setVisibility(View.GONE);
		super.startSearch(pageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvDistance:
			// The list position doubles as mDistanceType, and the switch mirrors the string
			// mapping in onCreate.
			mDistanceType = position;
			switch (position) {
			case 0:
				mDistance = "0.5";
				break;
			case 1:
				mDistance = "1";
				break;
			case 2:
				mDistance = "2";
				break;
			case 3:
				mDistance = "3";
				break;
			case 4:
				mDistance = "4";
				break;
			case 5:
				mDistance = "5";
				break;
			case 6:
				mDistance = DISTANCE_ALL_CITY;
				break;
			}
			hideFilterGray();
			startSearch(1);
			break;
		case R.id.lvSort:
			// The sort position is stored as is and read by updateSearchParams.
			mSortType = position;
			hideFilterGray();
			startSearch(1);
			break;
		default:
			// Clicks from any other list, such as the result list, go to the superclass.
			super.onItemClick(parent, view, position, id);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDistance:
			// Only the opened tab gets the pressed background.
			mViewDistance.setBackgroundResource(R.drawable.scope_bg_press);
			mViewType.setBackgroundResource(R.drawable.scope_bg);
			mViewSort.setBackgroundResource(R.drawable.scope_bg);
			// A new adapter is built each time the panel opens, so it receives the current
			// mDistanceType.
			String[] dArray = getResources().getStringArray(R.array.distance_items);
			List<String> dList = new ArrayList<String>();
			for (String item : dArray) {
				dList.add(item);
			}
			DistanceListAdapter dAdapter = new DistanceListAdapter(mContext, dList, mDistanceType);
			mLvDistance.setAdapter(dAdapter);
			showFilterGray();
			mLvDistance.setVisibility(View.VISIBLE);
			mTypeControl.setVisibility(View.GONE);
			mLvSort.setVisibility(View.GONE);
			break;
		case R.id.layoutType:
			mViewDistance.setBackgroundResource(R.drawable.scope_bg);
			mViewType.setBackgroundResource(R.drawable.scope_bg_press);
			mViewSort.setBackgroundResource(R.drawable.scope_bg);
			// Preselects the current category code in the picker.
			mTypeControl.setDefaultType(mTypeCode);
			showFilterGray();
			mLvDistance.setVisibility(View.GONE);
			mTypeControl.setVisibility(View.VISIBLE);
			mLvSort.setVisibility(View.GONE);
			break;
		case R.id.layoutSort:
			mViewDistance.setBackgroundResource(R.drawable.scope_bg);
			mViewType.setBackgroundResource(R.drawable.scope_bg);
			mViewSort.setBackgroundResource(R.drawable.scope_bg_press);
			String[] sArray = getResources().getStringArray(R.array.sort_items);
			List<String> sList = new ArrayList<String>();
			for (String item : sArray) {
				sList.add(item);
			}
			// The sort list reuses DistanceListAdapter, passing mSortType as the current index.
			DistanceListAdapter sAdapter = new DistanceListAdapter(mContext, sList, mSortType);
			mLvSort.setAdapter(sAdapter);
			showFilterGray();
			mLvDistance.setVisibility(View.GONE);
			mTypeControl.setVisibility(View.GONE);
			mLvSort.setVisibility(View.VISIBLE);
			break;
		case R.id.layoutFilterGray:
			hideFilterGray();
			break;
		default:
			break;
		}
	}

	private void showFilterGray() {
		// The gray overlay appears at once while the white panel animates in.
		mViewFilterWhite.startAnimation(mAnimationIn);
		mViewFilterGray.setVisibility(View.VISIBLE);
	}

	private void hideFilterGray() {
		// Labels are refreshed from the current fields before hiding, so a new choice shows on its
		// tab.
		mTvDistance.setText(getResources().getStringArray(R.array.distance_items)[mDistanceType]);
		if (mTypeCode == null || mTypeName == null) {
			mTvType.setText("全部分类");
		} else {
			mTvType.setText(mTypeName);
		}
		mTvSort.setText(getResources().getStringArray(R.array.sort_items)[mSortType]);
		mViewFilterWhite.startAnimation(mAnimationOut);
		// The listener is replaced on each call. The panels and overlay are hidden and the tabs
		// reset only when the out animation ends.
		mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mViewDistance.setBackgroundResource(R.drawable.scope_bg);
				mViewType.setBackgroundResource(R.drawable.scope_bg);
				mViewSort.setBackgroundResource(R.drawable.scope_bg);
				mViewFilterGray.setVisibility(View.GONE);
				mLvDistance.setVisibility(View.GONE);
				mLvSort.setVisibility(View.GONE);
				mTypeControl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open filter overlay and consumes the key instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mViewFilterGray.getVisibility() == View.VISIBLE) {
			hideFilterGray();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the list adapter after the base handling.
		mCompanyListAdapter.onActivityResult(requestCode, resultCode, data);
	}
}
