package com.veltebex.lthandmap.login.ui;

import android.os.Bundle;

import com.welnelio.elocal.R;

/** One gourmet card of the user: its restaurant, number, discount (in tenths) and remark. */
public class GourmetCard {
	/** One picture a card type; the type id picks one by modulo. */
	static final int[] CARD_IMAGES = { R.drawable.lt_gourmet_card_1, R.drawable.lt_gourmet_card_2,
			R.drawable.lt_gourmet_card_3 };

	String id;
	long typeId;
	String name;
	String number;
	int discount;
	String remark;

	long getTypeId() {
		return typeId;
	}

	String getName() {
		return name;
	}

	String getNumber() {
		return number;
	}

	int getDiscount() {
		return discount;
	}

	String getRemark() {
		return remark;
	}

	Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putLong("typeId", typeId);
		bundle.putString("name", name);
		bundle.putString("number", number);
		bundle.putInt("discount", discount);
		bundle.putString("remark", remark);
		return bundle;
	}

	void load(Bundle bundle) {
		id = bundle.getString("id");
		typeId = bundle.getLong("typeId");
		name = bundle.getString("name");
		number = bundle.getString("number");
		discount = bundle.getInt("discount");
		remark = bundle.getString("remark");
	}
}
