/*
 * Shows one gourmet card passed in as a Bundle under the "com.welnelio.elocal.GOURMENT_CARD"
 * extra. start launches the screen for a result with card.toBundle(), and onCreate rebuilds the
 * card with GourmetCard.load and hands it to bindCard to fill the image and text views. The title
 * bar gets a delete-style right button wired to RightButtonListener, and the activity holds a
 * DeleteTask and a loading dialog in fields.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;

public class GourmetCardDetailActivity extends Activity {

	ProgressDialog loadingDialog;

	boolean loaded = false;

	GourmetCard card = null;

	/**
	 * An AsyncTask instance can be executed only once, so each activity instance gets a single
	 * delete attempt.
	 */
	final AsyncTask deleteTask = new DeleteTask(this);

	void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public static void start(Activity context, int requestCode, GourmetCard card) {
		context.startActivityForResult(new Intent(context,
				GourmetCardDetailActivity.class).putExtra(
				"com.welnelio.elocal.GOURMENT_CARD", card.toBundle()), requestCode);
	}

	private void bindCard(GourmetCard card) {

		int[] drawables = GourmetCard.CARD_IMAGES;

		// The image is picked by typeId modulo the image count, for example typeId 7 with 4 images
		// selects index 3.
		int imgId = drawables[(int) (card.getTypeId() % drawables.length)];

		String name = card.getName();
		String cardNumber = getString(R.string.card_number, card.getNumber());
		// The stored discount is divided by 10 before formatting, so 85 is shown as 8.5.
		String discount = getString(R.string.card_discount, card.getDiscount() / 10f);

		String remark = card.getRemark();

		((ImageView) findViewById(R.id.card_image)).setImageResource(imgId);
		((TextView) findViewById(R.id.card_name)).setText(name);
		((TextView) findViewById(R.id.card_id)).setText(cardNumber);
		((TextView) findViewById(R.id.card_discount_1)).setText(discount);
		((TextView) findViewById(R.id.card_discount_2)).setText(discount);
		((TextView) findViewById(R.id.card_remark)).setText(remark);
	}

	void showToast(CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.lt_gourmet_card_detail_activity);

		TitleView mTitleView = (TitleView) findViewById(R.id.title_bar);
		mTitleView.setTitleText(getString(R.string.my_gourmet_card));
		mTitleView.setRightButton(R.drawable.btn_delete_selector, true);
		mTitleView.setRightBtnListener(new RightButtonListener(this));

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.lt_loadingdialog_loading));
		loadingDialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays until the code dismisses it.
		loadingDialog.setCancelable(false);

		card = new GourmetCard();
		Bundle bundle = getIntent().getBundleExtra("com.welnelio.elocal.GOURMENT_CARD");
		card.load(bundle);

		bindCard(card);
	}
}
