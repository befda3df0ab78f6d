/*
 * A cursor adapter over a history provider's keyword column. Filtering calls
 * runQueryOnBackgroundThread with the typed text, which queries the uri for rows whose column
 * starts with that text, newest _id first. convertToString supplies both the label of each row and
 * the text taken from a picked row. FLAG_AUTO_REQUERY makes the cursor follow the provider's
 * changes.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.welnelio.elocal.R;

/**
 * Rows of search keywords, one column of a history provider; typed text filters them to the
 * keywords it starts (newest first). It follows the provider's changes.
 */
public class HistoryAdapter extends CursorAdapter {
	private final Uri uri;
	private final String column;

	public HistoryAdapter(Context context, Cursor c, Uri uri, String column) {
		super(context, c, FLAG_AUTO_REQUERY);
		this.uri = uri;
		this.column = column;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.loong_history_item, parent, false);
		HistoryViewHolder holder = new HistoryViewHolder();
		holder.textView = (TextView) view.findViewById(R.id.history_item_text);
		// The holder goes on the tag so bindView reaches the text view without searching the
		// layout again.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((HistoryViewHolder) view.getTag()).textView.setText(convertToString(cursor));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// Null or empty text runs the query without a selection, so no keyword is filtered out.
		boolean all = constraint == null || constraint.length() == 0;
		// The typed text becomes a LIKE prefix: "ma" matches "maps", and a typed % or _ acts as a
		// wildcard.
		return mContext.getContentResolver().query(uri, null, all ? null : column + " LIKE ?",
				all ? null : new String[] { constraint + "%" }, "_id DESC");
	}
}
