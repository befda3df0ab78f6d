/*
 * Lets the user choose a city and returns it as a CityInfo under "CityInfo" with RESULT_OK, then
 * finishes. A city can come from the located city in CTApplication, a hot-city list, the full
 * list, or the autocomplete box. The hot list is fetched from the server and cached in
 * CommTools.sHotCityList. The full list is read from the local city database and indexed by first
 * letter. Full-list cities already carry coordinates; the others get them from getCityPoi, which
 * looks them up in the same database by city code before selectCity returns the result.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.elocal.adapter.AllCityListAdapter;
import com.welnelio.elocal.database.CityDBHelper;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.CityInfo;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.util.CommTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市
 */
public class ChangeCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ViewGroup mViewLetter;
	private ListView mLvHotCity;
	private ListView mLvAllCity;
	private AutoCompleteTextView mAutotvKeyword;
	private ArrayAdapter<String> mAutoAdapter;
	private TextView mTvNotice;
	private TextView mTvGpsCity;
	private List<CityInfo> mHotCityList;
	private List<CityInfo> mAllCityList;
	private GetDataTask mGetDataTask;
	private CityDBHelper mAllDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_city);

		mViewLetter = (ViewGroup) findViewById(R.id.layoutLetter);
		mLvAllCity = (ListView) findViewById(R.id.lvAllCity);
		mLvHotCity = (ListView) findViewById(R.id.lvHotCity);
		mTvNotice = (TextView) findViewById(R.id.tvNotice);
		mTvGpsCity = (TextView) findViewById(R.id.tvGpsCity);
		mAutotvKeyword = (AutoCompleteTextView) findViewById(R.id.autotvKeyword);

		mViewLetter.removeAllViews();
		String[] letterArray = getResources().getStringArray(
				R.array.city_first_letter);
		// One equally weighted label per letter fills the index column. Tapping one scrolls the
		// full list to the first city whose first letter matches, ignoring case, and does nothing
		// if none matches.
		for (int i = 0; i < letterArray.length; i++) {
			TextView tv = new TextView(mContext);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(letterArray[i]);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTextSize(12);
			mViewLetter.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String firstLetter = ((TextView) v).getText().toString();
					for (int j = 0; j < mAllCityList.size(); j++) {
						if (firstLetter.equalsIgnoreCase(mAllCityList.get(j).getFirstLetter())) {
							mLvAllCity.setSelection(j);
							break;
						}
					}
				}
			});
		}

		// 当前定位城市
		final LocationInfo locInfo = ((CTApplication) getApplicationContext())
				.getLocation();
		if (locInfo != null) {
			mTvGpsCity.setTextColor(getResources().getColor(R.color.black));
			mTvGpsCity.setText(locInfo.getCityName());
			mTvGpsCity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CityInfo city = new CityInfo();
					// Only the name is known for the located city, so its code is derived from the
					// name and its coordinates are then read from the database.
					city.setCityCode(CommTools.getCityCode(mContext,
							locInfo.getCityName()));
					city.setCityName(locInfo.getCityName());
					getCityPoi(city);
					selectCity(city);
				}
			});
		} else {
			mTvGpsCity.setTextColor(getResources().getColor(R.color.gray));
			mTvGpsCity.setText("定位失败，请重试");
		}

		// 所有的城市列表
		mAllDB = CityDBHelper.getInstance(mContext);
		// The ORDER BY clause rides at the end of the selection text. Only rows with TYPE "2" and
		// a non-empty pinyin are read, sorted by pinyin so each letter's cities are contiguous for
		// the index.
		String selection = "TYPE=? AND FIRST_PY<>? ORDER BY FIRST_PY";
		String[] selectionArgs = { "2", "" };
		Cursor cursor = mAllDB.select(null, selection, selectionArgs);
		mAllCityList = new ArrayList<CityInfo>();
		if (cursor != null) {
			// On a fresh cursor, moveToNext lands on the first row; with no rows the loop is
			// skipped and the list stays empty.
			if (cursor.moveToNext()) {
				while (!cursor.isAfterLast()) {
					CityInfo city = new CityInfo();
					// Columns are read by position: 0 code, 1 province code, 3 name, 4 pinyin, and
					// 5 and 6 the X and Y coordinates.
					city.setFirstPy(cursor.getString(4));
					if (city.getFirstPy() != null
							&& city.getFirstPy().length() > 0) {
						city.setFirstLetter(cursor.getString(4).substring(0, 1));
					}
					city.setCityName(cursor.getString(3));
					city.setCityCode(cursor.getString(0));
					city.setProvinceCode(cursor.getString(1));
					city.setGpsX(cursor.getDouble(5));
					city.setGpsY(cursor.getDouble(6));
					mAllCityList.add(city);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		AllCityListAdapter adapter = new AllCityListAdapter(mContext,
				mAllCityList);
		mLvAllCity.setAdapter(adapter);
		mLvAllCity.setOnItemClickListener(this);

		// 城市自动填充
		ArrayList<String> autoList = new ArrayList<String>();
		for (CityInfo city : mAllCityList) {
			if (city.getFirstPy() != null && city.getCityName() != null) {
				autoList.add(city.getCityName());
				autoList.add(city.getFirstPy() + "," + city.getCityName());
			}
		}
		mAutoAdapter = new ArrayAdapter<String>(mContext,
				R.layout.all_city_list_item, R.id.tvText, autoList);
		mAutotvKeyword.setAdapter(mAutoAdapter);
		mAutotvKeyword.setThreshold(1);
		mAutotvKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityInfo autoCity = new CityInfo();
				String item = mAutoAdapter.getItem(position);
				// A pinyin entry such as "abc,Name" is reduced to the part after the comma,
				// "Name".
				if (item.contains(",")) {
					autoCity.setCityName(item.split(",")[1]);
				} else {
					autoCity.setCityName(item);
				}
				autoCity.setCityCode(CommTools.getCityCode(mContext,
						autoCity.getCityName()));
				getCityPoi(autoCity);
				selectCity(autoCity);
			}

		});

		// 热门城市
		if (CommTools.sHotCityList != null && CommTools.sHotCityList.size() > 0) {
			mHotCityList = CommTools.sHotCityList;
			initHotCityList();
		} else {
			if (mGetDataTask != null
					&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetDataTask.cancel(true);
			}
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute();
		}
	}

	private void initHotCityList() {
		AllCityListAdapter adapter = new AllCityListAdapter(mContext,
				mHotCityList);
		mLvHotCity.setAdapter(adapter);
		mLvHotCity.setOnItemClickListener(this);
		mTvNotice.setVisibility(View.GONE);
		mLvHotCity.setVisibility(View.VISIBLE);
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, DataSet<CityInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTvNotice.setVisibility(View.VISIBLE);
			mLvHotCity.setVisibility(View.GONE);
		}

		@Override
		protected DataSet<CityInfo> doInBackground(Void... params) {
			return Accessor.getHotCity(mContext);
		}

		@Override
		protected void onPostExecute(DataSet<CityInfo> result) {
			super.onPostExecute(result);
			// On failure the notice stays visible with a retry message, and the hot list remains
			// hidden.
			if (result == null || result.getList() == null
					|| result.getList().size() <= 0) {
				mTvNotice.setText("数据获取失败，请重试");
				return;
			}

			mHotCityList = result.getList();
			CommTools.sHotCityList = mHotCityList;
			initHotCityList();
		}

	}

	/**
	 * Fills in the city's coordinates from database rows with its code. If several rows match, the
	 * last one wins; if none match, the coordinates are left unchanged.
	 */
	private void getCityPoi(CityInfo city) {
		String selection = "REGION_CODE=?";
		String[] selectionArgs = { city.getCityCode() };
		Cursor cursor = mAllDB.select(null, selection, selectionArgs);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					city.setGpsX(cursor.getDouble(5));
					city.setGpsY(cursor.getDouble(6));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}

	private void selectCity(CityInfo city) {
		Intent i = new Intent();
		i.putExtra("CityInfo", city);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		switch (parent.getId()) {
		// Full-list cities already have coordinates from the query, so no lookup is needed here;
		// hot cities are looked up first.
		case R.id.lvAllCity:
			selectCity(mAllCityList.get(pos));
			break;

		case R.id.lvHotCity:
			CityInfo hotCity = mHotCityList.get(pos);
			getCityPoi(hotCity);
			selectCity(hotCity);
			break;
		default:
			break;
		}
	}

}
