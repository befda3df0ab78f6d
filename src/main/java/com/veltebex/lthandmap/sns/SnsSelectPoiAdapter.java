package com.veltebex.lthandmap.sns;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The favourite places to pick from; the pick is handed back as a list holding the row's map. */
public class SnsSelectPoiAdapter extends SnsListAdapter {

	public SnsSelectPoiAdapter(List items, Activity activity, int tab) {
		super(items, activity, tab);
	}

	@Override
	public List getPoiResult(int position, List items) {
		ArrayList<HashMap> result = new ArrayList<HashMap>();
		result.add(new HashMap((Map) items.get(position)));
		return result;
	}
}
