/*
 * Holds an overlay item's point, title and snippet, fixed at construction; only the marker can be
 * set later, by subclasses or same-package code.
 */
package com.veltebex.mapapi;

import android.graphics.drawable.Drawable;

/**
 * 叠加层上的一项：位置、标题和说明；mMarker 为空时用叠加层的默认图标
 */
public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
