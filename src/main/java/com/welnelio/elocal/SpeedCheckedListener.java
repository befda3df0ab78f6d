/*
 * Maps the checked radio button to a value for ScModule.changeSimSpeed: high gives 10000, middle
 * 5000 and low 2500, and any other id changes nothing. The group is hidden after every change, so
 * picking a speed also closes the picker that SpeedClickListener opened.
 */
package com.welnelio.elocal;

import android.view.View;
import android.widget.RadioGroup;

/**
 * 选择模拟导航的速度
 */
class SpeedCheckedListener implements RadioGroup.OnCheckedChangeListener {

	private final VeltebexHandmapView view;

	SpeedCheckedListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == view.highSpeedRadio.getId()) {
			view.scModule.changeSimSpeed(10000);
		} else if (checkedId == view.midSpeedRadio.getId()) {
			view.scModule.changeSimSpeed(5000);
		} else if (checkedId == view.lowSpeedRadio.getId()) {
			view.scModule.changeSimSpeed(2500);
		}
		group.setVisibility(View.GONE);
	}
}
