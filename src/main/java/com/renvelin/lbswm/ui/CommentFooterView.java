/*
 * A footer view that inflates its own layout and keeps four parts: a container, a progress view, a
 * text view and a button. show sets the visibility of the progress, text and button together, so
 * loading, "more" and message states replace one another. setFooterVisible hides or shows the
 * whole container without touching which state is set. setButtonVisible changes only the button,
 * and the next show call overrides it.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.elocal.R;

/**
 * The foot of a paged list: a "more" button, a loading progress or a message, one at a time.
 */
public class CommentFooterView extends LinearLayout {
	private final View content;
	private final View progress;
	private final TextView text;
	private final Button button;

	public CommentFooterView(Context context) {
		super(context);
		// This view is passed as the root, so the inflated children become its own and the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.loong_comment_footer, this);
		content = findViewById(R.id.comment_footer_content);
		progress = findViewById(R.id.comment_footer_progress);
		text = (TextView) findViewById(R.id.comment_footer_text);
		button = (Button) findViewById(R.id.comment_footer_btn);
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setButtonVisible(boolean visible) {
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setFooterVisible(boolean visible) {
		content.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showLoading() {
		show(true, R.string.comment_footer_loading, false);
	}

	public void showLoadMore() {
		// A zero resource id means no text, so only the button shows.
		show(false, 0, true);
	}

	public void showMessage(int resId) {
		show(false, resId, false);
	}

	private void show(boolean loading, int resId, boolean more) {
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// A zero id hides the text without setting it, so the old text stays in the view but is
		// hidden.
		text.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
		if (resId != 0) {
			text.setText(resId);
		}
		button.setVisibility(more ? View.VISIBLE : View.GONE);
	}
}
