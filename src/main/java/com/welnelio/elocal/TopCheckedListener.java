/*
 * Turns the checked button into a route plan index, using 3 for any id that matches no button. It
 * recalculates only when that index differs from routePlanIndex. Example: checking the cheap
 * button while on plan 0 stores 2 and starts a new path count.
 */
package com.welnelio.elocal;

import android.widget.RadioGroup;

/**
 * 换一种路线方式（推荐 3、最短 0、高速 1、经济 2）后重新计算路线
 */
class TopCheckedListener implements RadioGroup.OnCheckedChangeListener {

	private final VeltebexHandmapView view;

	TopCheckedListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int plan = checkedId == view.shortestRadio.getId() ? 0 : checkedId == view.fastestRadio.getId() ? 1
				: checkedId == view.cheapRadio.getId() ? 2 : 3;
		if (plan != view.routePlanIndex) {
			view.routePlanIndex = plan;
			view.startPathCount(plan);
		}
	}
}
