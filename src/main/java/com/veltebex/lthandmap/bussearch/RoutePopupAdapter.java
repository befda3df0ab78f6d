/*
 * Works as a SimpleAdapter over a list of maps, where each map also holds a GeoPoint under
 * pointKey. A tap on any row calls the PopupClickListener with the row's position, and getPoint
 * gives that row's point.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PopupClickListener;

import java.util.List;
import java.util.Map;

/**
 * 路线弹窗的适配器：每项另带一个地图点，点击交给 PopupClickListener
 */
public class RoutePopupAdapter extends SimpleAdapter {

	/**
	 * The same list handed to SimpleAdapter is kept so that getPoint can read the point of a
	 * position.
	 */
	private final List<? extends Map<String, ?>> data;
	private final String pointKey;
	/**
	 * Stays null until it is set, and taps are ignored while it is null.
	 */
	private PopupClickListener popupClickListener = null;

	public RoutePopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, String pointKey) {
		super(context, data, resource, from, to);
		this.data = data;
		this.pointKey = pointKey;
	}

	public void setPopupClickListener(PopupClickListener listener) {
		popupClickListener = listener;
	}

	/** 第 position 项的地图点 */
	public GeoPoint getPoint(int position) {
		// The value under pointKey is cast to GeoPoint.
		return (GeoPoint) data.get(position).get(pointKey);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A new listener is attached on every call, because recycled views would otherwise report
		// the position they were first built for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at tap time, so a listener set after the rows were drawn still
				// receives the taps.
				if (popupClickListener != null) {
					popupClickListener.onPopupClick(position);
				}
			}
		});
		return view;
	}
}
