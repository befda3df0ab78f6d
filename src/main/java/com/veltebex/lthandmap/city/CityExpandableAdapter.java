package com.veltebex.lthandmap.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welnelio.elocal.R;

import java.util.List;
import java.util.Map;

/**
 * Provinces as groups and their cities as children, read from the picker's groupData and
 * childData ("NAME" of each map). The selected child is drawn highlighted.
 */
class CityExpandableAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final ProSelectActivity activity;
	private int selectedGroup = -1;
	private int selectedChild = -1;

	CityExpandableAdapter(Context context, ProSelectActivity activity) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	void setSelected(int group, int child) {
		selectedGroup = group;
		selectedChild = child;
	}

	@Override
	public int getGroupCount() {
		return activity.groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) activity.childData.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return activity.groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) activity.childData.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(R.layout.lt_city_group_item, convertView, parent, (Map) getGroup(groupPosition), false);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(R.layout.lt_city_child_item, convertView, parent, (Map) getChild(groupPosition, childPosition),
				groupPosition == selectedGroup && childPosition == selectedChild);
	}

	private View row(int layout, View convertView, ViewGroup parent, Map item, boolean selected) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		view.setText((String) item.get("NAME"));
		view.setBackgroundResource(selected ? R.drawable.lt_list_pressed_two : R.drawable.lt_list_normal);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
