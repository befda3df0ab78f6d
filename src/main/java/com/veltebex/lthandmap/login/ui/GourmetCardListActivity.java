/*
 * Lists the user's gourmet cards and opens a detail screen for a tapped one. onCreate attaches
 * GourmetCardAdapter and runs LoadTask behind a loading dialog that the back key can cancel.
 * onItemClick remembers the tapped card and starts GourmetCardDetailActivity with request code
 * 4096. When that screen returns RESULT_OK, the remembered card is removed from the adapter's list
 * and the list refreshed. onDestroy cancels the load task.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;

public class GourmetCardListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	ProgressDialog loadingDialog;

	GourmetCardAdapter cardAdapter = null;

	/**
	 * The card last opened in the detail screen; removeSelected uses it when the result comes
	 * back.
	 */
	private GourmetCard selectedCard = null;

	private final AsyncTask loadTask = new LoadTask(this);

	public void removeSelected(int result, Intent intent) {
		if (result == Activity.RESULT_OK && selectedCard != null) {
			// Removes that same card object from the adapter's backing list; notifyDataSetChanged
			// is needed for the view to drop the row.
			cardAdapter.getCards().remove(selectedCard);
			cardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 4096 is the request code passed to GourmetCardDetailActivity.start in onItemClick.
		case 4096:
			removeSelected(resultCode, data);
			break;

		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.lt_gourmet_card_list_activity);

		AbsListView listView = (AbsListView) findViewById(R.id.card_list);
		cardAdapter = new GourmetCardAdapter(this);
		listView.setAdapter(cardAdapter);
		listView.setOnItemClickListener(this);

		TitleView mTitleView = (TitleView) findViewById(R.id.title_bar);
		mTitleView.setTitleText(getString(R.string.my_gourmet_card));

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.lt_loadingdialog_loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		// Back can cancel loading, but a touch outside the dialog cannot.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new LoadCancelListener(this));

		// 开始支线程
		loadTask.execute(new String[0]);
	}

	@Override
	public void onDestroy() {
		// cancel Task
		loadTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		GourmetCard card = cardAdapter.getCard(position);

		GourmetCardDetailActivity.start(this,
				4096, card);

		// Set right after launching; the result can only arrive later, so it is in place by then.
		selectedCard = card;
	}
}
