package com.renvelin.lbswm.ui;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welnelio.elocal.R;

/**
 * A store screen whose content waits behind the loading view of its layout (base_loading with
 * base_loading_progress and base_loading_text) until it is shown.
 */
public abstract class BaseActivity extends AppBaseActivity {
	private View loadingView;
	private View loadingProgress;
	private TextView loadingText;

	/** Finds the loading view of the content set; shown: whether it shows now, progress: whether it spins. */
	protected void initLoading(boolean shown, boolean progress) {
		loadingView = findViewById(R.id.base_loading);
		loadingProgress = findViewById(R.id.base_loading_progress);
		loadingText = (TextView) findViewById(R.id.base_loading_text);
		loadingView.setVisibility(shown ? View.VISIBLE : View.GONE);
		loadingProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	/** Shows the content and hides the loading view, or the other way round; animate fades the content in. */
	protected void setContentShown(View content, boolean shown, boolean animate) {
		content.setVisibility(shown ? View.VISIBLE : View.GONE);
		loadingView.setVisibility(shown ? View.GONE : View.VISIBLE);
		if (shown && animate) {
			content.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}
	}

	/** The loading view stops and tells the message, or R.string.base_load_error for null. */
	protected void showLoadError(String message) {
		loadingView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingText.setText(message != null ? message : getString(R.string.base_load_error));
	}
}
