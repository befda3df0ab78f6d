/*
 * Base for screens that load a list in pages of 10 and fetch the next page when the user scrolls
 * to the bottom. A subclass fills the request parameters, fetches a DataSet and builds the
 * adapter. startSearch(1) starts a new search, and higher page numbers append to the list. Each
 * request runs in a GetDataTask, whose onPostExecute merges the rows, updates the loading footer
 * and sets or refreshes the adapter. The footer also triggers paging: the scroll callbacks request
 * a page only when it is visible, so removing it once all rows are loaded, or at page 99, ends
 * paging.
 */
package com.welnelio.elocal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

import java.util.HashMap;
import java.util.List;

public abstract class ScrollPageListActivity<T> extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final int WHAT_NETWORK_INVALITE = 0;// 网络不可用
	private static final int WHAT_UNKNOWNERROR = 1;// 未知错误

	protected ListView mLv;// 显示数据的listview
	private BaseAdapter<T> mDataAdapter;// 数据适配器
	private List<T> mDataList;// 数据集
	private View mFootView;// listview底部信息布局
	private boolean mHasFooterView = false;// 是否添加过底部布局
	/**
	 * 保存搜索参数,GetDataTask使用。 startSearch中调用updateSearchParams来填入参数
	 */
	private HashMap<String, String> mSearchParams;
	/**
	 * Both are 1-based page numbers. A current page of 0 means nothing is loaded yet, which makes
	 * the next task show the progress dialog and hide the list.
	 */
	protected int mCurrentPageIndex = 0;// 当前已经加载成功的页数
	private int mSearchingPageIndex = 0;// 当前正在搜索的页数
	protected ScrollPageListActivity<T>.GetDataTask mGetDataTask;// 异步获取数据的任务
	private int mShowLastItemIndex;// 当前页面底部item的编号
	/**
	 * False from onPreExecute until onPostExecute. A cancelled task never reaches onPostExecute,
	 * so the flag stays false, and scroll paging stays blocked, until a later task finishes.
	 */
	private boolean mGetDataComplete = true;// 当前的数据加载任务是否已经完成
	private MyProgressDialog mPd;// 滚屏列表进入搜索时，显示的进度对话框
	private final int MAX_PAGE_INDEX = 99;// 最多加载的页数


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchParams = new HashMap<String, String>();
	}

	/**
	 * 更新搜索参数，由子类实现。参数必须在此方法中指定，在startSearch进行搜索
	 * 
	 * @param params
	 */
	protected abstract void updateSearchParams(HashMap<String, String> params);

	/**
	 * 根据参数从服务器获取查询结果
	 * 
	 * @param params
	 *            查询参数
	 * @return 查询结果数据
	 */
	protected abstract DataSet<T> getDataSet(HashMap<String, String> params)
			throws Exception;

	/**
	 * 根据指定数据集创建ListView的Adapter
	 * 
	 * @param datalist
	 * @return
	 */
	protected abstract BaseAdapter<T> getAdapter(List<T> datalist);

	/**
	 * 触发搜索事件
	 * 
	 * @param pageIndex
	 */
	protected void startSearch(int pageIndex) {
		mSearchParams = new HashMap<String, String>();

		// Must match the page size of 10 used for the page count in onPostExecute.
		mSearchParams.put("pageSize", "10");

		if (mLv == null) {
			setListView(R.id.lv);
		}

		mSearchParams.put("pageIndex", pageIndex + "");
		// Runs on a fresh map after pageSize and pageIndex are set, so subclasses start from
		// fresh keys and can overwrite either.
		updateSearchParams(mSearchParams);

		mSearchingPageIndex = pageIndex;
		if (pageIndex == 1) {// 如果是新搜索，当前页数为0
			mCurrentPageIndex = 0;
			mLv.setSelection(0);// 滚动回顶部
		}

		// Only one task runs at a time. The older task is cancelled, so its onPostExecute never
		// runs and its rows are never merged.
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != GetDataTask.Status.FINISHED) {
			// 如果正在进行搜索，取消前一次搜索。
			mGetDataTask.cancel(true);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute(mSearchParams);
	}

	
	/**
	 * 设置listview视图
	 * 
	 * @param lvRes
	 *            listview在布局文件中对应的Res
	 */
	protected void setListView(int lvRes) {
		mLv = (ListView) findViewById(lvRes);
		mLv.setOnItemClickListener(this);
		mLv.setOnScrollListener(this);

		mDataAdapter = null;// 每次进入listview都要重新初始化底部旋转symbol
		mHasFooterView = false;
	}

	/**
	 * Drops the adapter and footer, so the next result builds a new adapter and re-adds the footer
	 * before setting it.
	 */
	protected void invalideAdapter() {
		mDataAdapter = null;
		if (mHasFooterView) {
			mLv.removeFooterView(mFootView);
			mHasFooterView = false;
		}

	}

	/**
	 * 无数据时调用此方法更新ui。子类可覆盖
	 */
	protected void updateNoDataUI() {

		CustomDialog.createDialog(this.mContext, "没有查询到相关数据。",
				"确定").show();
	}

	protected void cancelSearchTask() {
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != GetDataTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		if (mPd != null && mPd.isShowing()) {
			mPd.dismiss();
		}
	}

	/**
	 * 获取到数据后更新的ui。
	 * 
	 * @param totalSize
	 *            查询结果值总数
	 */
	protected void updateUI(int totalSize) {

	}

	/**
	 * 从服务器获取到dataset以后做的操作
	 * 
	 * @param dataSet
	 *            从服务器获取到的数据集
	 */
	protected void updateData(DataSet<T> dataSet) {

	}

	/**
	 * listview条目点击后的事件
	 * 
	 * @param item
	 *            选择的条目数据
	 */
	protected abstract void onListItemClick(T item);

	/**
	 * 数据下载任务，从服务器获取数据。
	 */
	private class GetDataTask extends
			AsyncTask<HashMap<String, String>, Void, DataSet<T>> {
		/**
		 * Set when doInBackground has already queued an error dialog, so onPostExecute does not
		 * also show the no-data dialog.
		 */
		private boolean hasShownDialog = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete = false;
			if (mCurrentPageIndex == 0) {
				// 第一次获取数据的时
				mPd = MyProgressDialog.show(mContext, "加载中...", true, true);
				mLv.setVisibility(View.GONE);
			}
		}

		@Override
		protected DataSet<T> doInBackground(HashMap<String, String>... params) {
			DataSet<T> dataSet;
			// 如果网络无效，弹出对话框提示
			if (!CommTools.isNetworkAvailable(mContext)) {
				// doInBackground runs off the main thread, so dialogs are shown by posting to
				// mHandler.
				mHandler.sendEmptyMessage(WHAT_NETWORK_INVALITE);
				hasShownDialog = true;
				return null;
			}
			HashMap<String, String> hashParams = params[0];
			try {
				dataSet = getDataSet(hashParams);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(WHAT_UNKNOWNERROR);
				hasShownDialog = true;
				return null;
			}
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<T> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				updateData(result);
				// Page 1, or no earlier list, replaces the rows and forces a new adapter. Later
				// pages append to the list the adapter already holds, so notifyDataSetChanged is
				// enough.
				if (mSearchingPageIndex == 1 || mDataList == null) {
					mDataAdapter = null;
					mDataList = result.getList();
				} else {
					mDataList.addAll(result.getList());
				}
				mCurrentPageIndex = mSearchingPageIndex;

				int totalRowCount = result.getRowCount();
				// Ceiling of rows over the page size of 10: 25 rows give 24 / 10 + 1 = 3 pages,
				// and 20 rows give 19 / 10 + 1 = 2.
				int totalPageCount = (totalRowCount - 1)
						/ 10 + 1;
				if (mFootView == null) {// 只初始化一次
					LayoutInflater infalter = LayoutInflater.from(mContext);
					mFootView = infalter.inflate(R.layout.list_item_loading,
							null);
				}
				if (totalRowCount > mDataList.size() && !mHasFooterView) {
					mLv.addFooterView(mFootView);// 如果数据总数大于当前显示的数据总数，添加footview。
													// 此操作必须在adapter匹配之前操作
					mHasFooterView = true;
				}
				// 如果数据已经加载完成，隐藏底部旋转图标，如果在底部显示搜索结果总数，此处修改
				if (totalRowCount <= mDataList.size()) {
					mFootView.setVisibility(View.GONE);
					mLv.removeFooterView(mFootView);
					mHasFooterView = false;
				} else {
					mFootView.setVisibility(View.VISIBLE);
				}

				// At page 99 with pages still left, paging stops by removing the footer, and the
				// user is told the limit is reached. For example, 1200 rows make 120 pages, so
				// loading ends after 990 rows.
				if (mCurrentPageIndex == MAX_PAGE_INDEX
						&& mCurrentPageIndex < totalPageCount) {
					mFootView.setVisibility(View.GONE);
					mLv.removeFooterView(mFootView);
					mHasFooterView = false;

					CustomDialog.createDialog(mContext, "目前搜索结果已显示到我们软件系统设定的最大值。",
							"确定").show();
				}

				updateUI(totalRowCount);
				// A null adapter is rebuilt from the list; it is null after a new search,
				// setListView or invalideAdapter. Otherwise the shared list was changed in place,
				// so a refresh is enough.
				if (mDataAdapter == null) {
					mDataAdapter = getAdapter(mDataList);
					mLv.setAdapter(mDataAdapter);
				} else {
					mDataAdapter.notifyDataSetChanged();
				}
				mLv.setVisibility(View.VISIBLE);
			} else {
				// Empty result: the no-data dialog shows only for a first page or an empty list,
				// and not after an error dialog. An empty later page leaves the shown rows as they
				// are.
				if (!hasShownDialog && (mSearchingPageIndex == 1 || mDataList == null || mDataList.size() == 0)) {
					updateNoDataUI();
				}
			}
			// Reached on both paths, so the dialog from onPreExecute is closed once the task
			// finishes.
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			mGetDataComplete = true;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UNKNOWNERROR:
				CustomDialog.createDialog(mContext,
						getString(R.string.unknow_error),
						"确定").show();
				break;
			case WHAT_NETWORK_INVALITE:
				CustomDialog.createDialog(mContext,
						getString(R.string.unavailablenetwork),
						"确定").show();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on the footer and positions past the data are ignored, so only real rows reach
		// onListItemClick.
		if (view != mFootView && mDataList.size() > position) {
			onListItemClick(mDataList.get(position));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Zero-based position of the last visible row.
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;// 记录滚动后最后一条item的index,-1是为了减去底部布局。

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the adapter counting one entry per row, the footer sits at position getCount(). So
		// this equality holds only while the footer is added and visible; without it the last
		// index is at most getCount() - 1. The next page is then also held until scrolling stops
		// and the last task has finished.
		if (mDataAdapter != null
				&& mShowLastItemIndex == mDataAdapter.getCount() // 当前数据适配器条目，计算方式统一。
				&& scrollState == SCROLL_STATE_IDLE
				&& mGetDataComplete != false) {// 条件都满足的时候，获取下一页数据
			startSearch(mCurrentPageIndex + 1);

		}
	}

}
