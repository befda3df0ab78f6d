/*
 * Fetches the page after currentPage and hands it, or null, to the station screen's handler.
 */
package com.veltebex.lthandmap.poisearch;

/** The next page of the search (TYPE_SECOND). */
class LoadMoreTask implements Runnable {

	private final MyStationSearchActivity activity;

	LoadMoreTask(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Object page = null;
		try {
			page = activity.pagedResult.getPage(activity.currentPage + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when the fetch failed, so the handler still dismisses the progress dialog;
		// currentPage is advanced there, not here.
		activity.handler.obtainMessage(MyStationSearchActivity.TYPE_SECOND, page).sendToTarget();
	}
}
