package com.renvelin.lbswm.ui;

import android.widget.TextView;

/**
 * The tag of a HistoryAdapter row.
 */
public class HistoryViewHolder {
	public TextView textView;
}
