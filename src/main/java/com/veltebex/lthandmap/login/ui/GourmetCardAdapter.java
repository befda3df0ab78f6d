/*
 * An ArrayAdapter over a list it keeps its own reference to, so cards added through getCards
 * appear once notifyDataSetChanged is called; each row shows a picture, the restaurant and the
 * number.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;

import java.util.ArrayList;
import java.util.List;

/** The user's gourmet cards, a row each: picture, restaurant and number. */
class GourmetCardAdapter extends ArrayAdapter<GourmetCard> {
	private final Activity activity;
	private final List<GourmetCard> cards;

	GourmetCardAdapter(Activity activity) {
		// The one list object goes both to the superclass and to the cards field, so additions
		// made through getCards change the adapter's count and items.
		this(activity, new ArrayList<GourmetCard>());
	}

	private GourmetCardAdapter(Activity activity, List<GourmetCard> cards) {
		super(activity, 0, cards);
		this.activity = activity;
		this.cards = cards;
	}

	List<GourmetCard> getCards() {
		return cards;
	}

	GourmetCard getCard(int position) {
		return cards.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is filled again rather than inflated anew.
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.lt_gourmet_card_list_item, parent, false);
		// The type id modulo the picture count picks the picture: with three pictures, type 4
		// gives 4 % 3 = 1, the second picture.
		GourmetCard card = cards.get(position);
		((ImageView) view.findViewById(R.id.card_image))
				.setImageResource(GourmetCard.CARD_IMAGES[(int) (card.getTypeId() % GourmetCard.CARD_IMAGES.length)]);
		((TextView) view.findViewById(R.id.card_name)).setText(card.getName());
		((TextView) view.findViewById(R.id.card_id)).setText(activity.getString(R.string.card_number, card.getNumber()));
		return view;
	}
}
