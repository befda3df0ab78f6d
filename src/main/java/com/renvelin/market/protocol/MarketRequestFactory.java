package com.renvelin.market.protocol;

import android.content.Context;
import android.os.Bundle;

/**
 * The market's numbered requests: 0x21 one activity's page, 0x20 the activity list page
 * (stubs/server/protocol.md, section 6).
 */
public class MarketRequestFactory {

	public static Bundle buildActivityRequest(Context ctx, int activityId) {
		Bundle b = new Bundle();
		b.putInt("int_activity_id", activityId);
		return b;
	}

	/** A null city is left out of the request. */
	public static Bundle buildActivityListRequest(Context ctx, String sortType, String sortField, String city) {
		Bundle b = new Bundle();
		b.putString("enum_sort_type", sortType);
		b.putString("enum_sort_field", sortField);
		if (city != null) {
			b.putString("str_city", city);
		}
		return b;
	}
}
