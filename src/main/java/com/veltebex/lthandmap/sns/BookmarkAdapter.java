package com.veltebex.lthandmap.sns;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/** The favourite places of the place picker (StationActivity); a row's item is its map. */
public class BookmarkAdapter extends SnsListAdapter {

	public BookmarkAdapter(List<Map<String, Object>> items, Activity activity, int infoType) {
		super(items, activity, infoType);
	}
}
