package com.veltebex.lthandmap.poisearch;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welnelio.elocal.R;

import java.util.List;

/**
 * Results of the map-centre search: a first page (TYPE_FIRST) replaces the list, a further one
 * (TYPE_SECOND) is appended; the load-more row stays while pages remain. 1001: no network.
 */
class SearchHandler extends Handler {

	private final MyStationSearchActivity activity;

	SearchHandler(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		if (msg.what == 1001) {
			Toast.makeText(activity, R.string.res_code_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		List page = (List) msg.obj;
		if (msg.what == MyStationSearchActivity.TYPE_FIRST) {
			activity.results.clear();
			if (page == null || page.isEmpty()) {
				Toast.makeText(activity, R.string.search_no_result, Toast.LENGTH_SHORT).show();
			}
		} else {
			activity.currentPage++;
		}
		if (page != null) {
			activity.results.addAll(page);
		}
		activity.resultList.removeFooterView(activity.loadMoreFooter);
		if (activity.currentPage < activity.pagedResult.getPageCount()) {
			activity.resultList.addFooterView(activity.loadMoreFooter);
		}
		activity.resultAdapter.notifyDataSetChanged();
	}
}
