/*
 * Static drawable ids that are looked up by field name, so renaming a field breaks that lookup.
 */
package com.welnelio.elocal;

/**
 * 滚动条中的图标，VeltebexHandmapView 按字段名反射取用
 */
class FaceResources {

	static int lt_scroll_car = R.drawable.lt_scroll_car;
	static int lt_scroll_arrow = R.drawable.lt_scroll_arrow;
}
