package com.renvelin.log.csdata;

import android.content.Context;
import android.os.Bundle;

/** The log upload request (code 35): the pending log, Base64. */
public class UploadParams {

	public static Bundle build(Context ctx, String logs) {
		Bundle b = new Bundle();
		b.putString("str_log", logs);
		return b;
	}
}
