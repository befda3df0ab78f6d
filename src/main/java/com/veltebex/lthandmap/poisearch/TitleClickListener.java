package com.veltebex.lthandmap.poisearch;

import android.content.Intent;

import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.ui.TitleView;

/** The title's left button goes back to the map (1028), as the back key does. */
class TitleClickListener implements TitleView.TitleBtnClick {

	private final MyStationSearchActivity activity;

	TitleClickListener(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTitleBtnLeft() {
		activity.setResult(1028, new Intent(activity, VeltebexHandmapActivity.class));
		activity.finish();
	}

	@Override
	public void onTitleBtnRight() {
	}
}
