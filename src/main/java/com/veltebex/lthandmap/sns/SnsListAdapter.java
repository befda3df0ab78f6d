/*
 * Binds a list of row maps to lt_sns_item views, showing the name and the city plus address, and
 * keeps a parallel list of check flags, one per row, that the rows' boxes write into. setData
 * replaces the rows and resets every flag to false, so flags and rows stay the same length.
 * getCheckedStates hands out that live list, and getPoiResult turns one row into input for the
 * map.
 */
package com.veltebex.lthandmap.sns;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PoiItem;
import com.welnelio.elocal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Favourite places or coupons (maps of id, name, city_name, address, lat, lng), a row each; in
 * check mode every row has a box to pick it for deletion.
 */
public class SnsListAdapter extends BaseAdapter {
	/**
	 * getView reads this on each bind, so changing it alone redraws nothing; rows pick up the new
	 * mode when they are next bound.
	 */
	public boolean checkMode = false;
	protected final Activity activity;
	private List items;
	private int tab;
	/**
	 * Index i holds row i's box state; getCheckedStates returns this same list object, so callers
	 * see later changes.
	 */
	private final List<Boolean> checked = new ArrayList<Boolean>();

	public SnsListAdapter(List items, Activity activity) {
		this(items, activity, 0);
	}

	public SnsListAdapter(List items, Activity activity, int tab) {
		this.activity = activity;
		this.tab = tab;
		setData(items);
	}

	public void setData(List items) {
		this.items = items;
		checked.clear();
		for (int i = 0; i < items.size(); i++) {
			checked.add(Boolean.FALSE);
		}
		notifyDataSetChanged();
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public int getTab() {
		return tab;
	}

	public List<Boolean> getCheckedStates() {
		return checked;
	}

	public void clearChecked() {
		// Passing the same list back through setData resets every flag to false and notifies the
		// view.
		setData(items);
	}

	/** The row as a place for the map: one PoiItem, none when the row has no position. */
	public List getPoiResult(int position, List items) {
		List result = new ArrayList();
		Map item = (Map) items.get(position);
		// Both coordinates must be present; they are cast to Number, so any numeric type works,
		// truncated to int for GeoPoint.
		if (item.get("lat") != null && item.get("lng") != null) {
			result.add(new PoiItem((String) item.get("id"), new GeoPoint(((Number) item.get("lat")).intValue(),
					((Number) item.get("lng")).intValue()), (String) item.get("name"), (String) item.get("address")));
		}
		return result;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.lt_sns_item, parent, false);
		Map item = (Map) items.get(position);
		((TextView) view.findViewById(R.id.sns_item_name)).setText((String) item.get("name"));
		Object city = item.get("city_name");
		((TextView) view.findViewById(R.id.sns_item_address)).setText((city == null ? "" : city + " ")
				+ (item.get("address") == null ? "" : item.get("address")));
		CheckBox box = (CheckBox) view.findViewById(R.id.sns_item_cb);
		box.setVisibility(checkMode ? View.VISIBLE : View.GONE);
		// Detached first: a recycled view still carries its old row's listener, and setChecked
		// would otherwise write this row's state into that row's slot.
		box.setOnCheckedChangeListener(null);
		box.setChecked(checked.get(position));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// position is the row this view was bound for; the next bind of this view replaces
				// the listener.
				checked.set(position, isChecked);
			}
		});
		return view;
	}
}
