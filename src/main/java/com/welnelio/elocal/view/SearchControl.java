/*
 * A search bar that keeps a history of past keywords and shows it in a list that narrows as the
 * user types. Three inputs lead to startSearch: tapping a history row, pressing Enter in the
 * keyword field, and a voice result. startSearch checks the network, rejects blank input, saves
 * the keyword with a timestamp, reloads the history and then passes the keyword to the listener.
 * refreshData rebuilds the adapter from the database each time, and the text watcher always
 * filters whichever adapter is current.
 */
package com.welnelio.elocal.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.adapter.SearchFilterAdapter;
import com.welnelio.elocal.sql.SearchHistoryDBHelper;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.VoiceRecognizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * onClick handles the voice, back and delete-history buttons; onFocusChange shows the history list
 * only while the keyword field has focus.
 */
public class SearchControl extends LinearLayout implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Context mContext;
	private ListView mLv;
	private SearchFilterAdapter mAdapter;
	private View mViewHeaderContainer;
	private SearchHistoryDBHelper mDB;
	private OnSearchClickListener mOnSearchClickListener;
	private EditText mEtKeyword;
	private FrameLayout mViewFrame;
	/**
	 * Called with the keyword only after it passed the blank check and was saved to history.
	 */
	public interface OnSearchClickListener {
		public void onSearchClick(String keyword);
	}

	public SearchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.search_control, this,
				true);
		mContext = context;
		mDB = SearchHistoryDBHelper.getInstance(mContext);
		mViewFrame = (FrameLayout) findViewById(R.id.ViewFrame);
		mLv = (ListView) findViewById(R.id.lv);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the header row reaches this too, but addHeaderView(view) stores null
				// data for the header, so getItem returns null and the tap is skipped.
				if (parent != null && parent.getAdapter() != null
						&& parent.getAdapter().getItem(position) != null) {
					String value = (String) parent.getAdapter()
							.getItem(position);
					startSearch(value);
				}
			}
		});

		// The wrapper stays in the list as the header, so hiding mViewHeaderContainer collapses
		// its content without removing the header view itself.
		LinearLayout headerWrapper = new LinearLayout(context);

		mViewHeaderContainer = LayoutInflater.from(context).inflate(
				R.layout.search_control_list_header, null);
		headerWrapper.addView(mViewHeaderContainer);
		mViewHeaderContainer.findViewById(R.id.ImgDelete).setOnClickListener(
				this);
		mLv.addHeaderView(headerWrapper);

		// Must run after mViewFrame, mLv and mViewHeaderContainer are set, because it changes all
		// three, and before the text watcher is added, because the watcher reads mAdapter.
		refreshData();
		mEtKeyword = (EditText) findViewById(R.id.EtKeyword);
		mEtKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering finishes later, so visibility is decided in the callback. With no
				// matches the whole frame is hidden. With matches, the header with the delete
				// button shows only while the field is empty; typing one character hides it even
				// if rows remain.
				mAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						if (count ==0) {
							mViewFrame.setVisibility(View.GONE);
						}else {			
							if (mEtKeyword.getText().length() > 0) {
								mViewHeaderContainer.setVisibility(View.GONE);
							}else {
								mViewHeaderContainer.setVisibility(View.VISIBLE);
							}									
							mViewFrame.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 回车键
		mEtKeyword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter starts a search, so one press searches once; the
				// key-down returns false and is passed on.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					// 按了回车键的处理代码
					startSearch(mEtKeyword.getText().toString());
					return true;
				}
				return false;
			}
		});
		ImageView imgBack = (ImageView) findViewById(R.id.ImgBack);
		imgBack.setOnClickListener(this);
		
		ImageView imgVoice = (ImageView) findViewById(R.id.ImgVoice);
		imgVoice.setOnClickListener(this);
	}

	public OnSearchClickListener getOnSearchClickListener() {
		return mOnSearchClickListener;
	}

	public void setOnSearchClickListener(
			OnSearchClickListener mOnSearchClickListener) {
		this.mOnSearchClickListener = mOnSearchClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImgVoice:
			// The recognised text goes straight to startSearch, so the same network and blank
			// checks apply to it.
			new VoiceRecognizer(mContext).start(new VoiceRecognizer.OnEndListener() {
				@Override
				public void onEnd(String result) {
					startSearch(result);
				}
			});
			break;
		case R.id.ImgBack:			
			((Activity) mContext).finish();
			break;
		case R.id.ImgDelete:
			// After the table is cleared, refreshData finds no rows, which hides the header and
			// removes the border.
			mDB.deleteAll();
			refreshData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.EtKeyword:
			if (hasFocus) {
				mLv.setVisibility(View.VISIBLE);
			} else {
				mLv.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Reads the keyword column of every row in the order select() returns them; a null or
		// empty cursor gives an empty list.
		List<String> data = new ArrayList<String>();
		Cursor cursor = mDB.select();
		if (cursor != null && cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				data.add(cursor.getString(SearchHistoryDBHelper.KEYWORD_INDEX));
			}
		}
		// The cursor is closed before the helper that produced it.
		if (cursor != null) {
			cursor.close();
		}
		if (this.mDB != null) {
			mDB.close();
		}
		// An empty history has no header and no border foreground; any rows bring back both.
		if (data.size() == 0) {
			mViewHeaderContainer.setVisibility(View.GONE);
			mViewFrame.setForeground(null);
		} else {
			mViewHeaderContainer.setVisibility(View.VISIBLE);
			mViewFrame.setForeground(getResources().getDrawable(
					R.drawable.fg_border));
		}
		// A new adapter is built on each call, so any earlier filter state is dropped and the list
		// shows the full history again.
		mAdapter = new SearchFilterAdapter(mContext,
				R.layout.search_control_list_item, android.R.id.text1, data);
		mLv.setAdapter(mAdapter);
	}

	private void startSearch(String value) {
		// Offline, the method stops here: nothing is saved and the listener is not called.
		if (!CommTools.isNetworkAvailable(mContext)) {
			CustomDialog.createDialog(
							mContext,
							mContext.getString(R.string.unavailablenetwork),
							mContext.getString(R.string.alert_dialog_button_ok))
					.show();
			return;
		}

		// Only null, "" and a single space are rejected; for example "  " (two spaces) passes and
		// is saved.
		if (value == null || "".equals(value) || " ".equals(value)) {
			Toast.makeText(mContext, "请输入商家、地点...", Toast.LENGTH_SHORT).show();
		} else {
			// Saved before the refresh, so the new keyword shows up in the reloaded list.
			mDB.insert(value, null, Calendar.getInstance().getTimeInMillis());
			refreshData();
			if (mOnSearchClickListener != null) {
				mOnSearchClickListener.onSearchClick(value);
			}
		}
	}

}
