/*
 * Keeps the comment bundles of paged replies and shows each one as a list row. addComments either
 * replaces the rows or appends a page, then stores the reply's total so hasMore can tell whether
 * the server holds comments not yet fetched. The loading flag is only stored here: callers set it
 * and read it around their own requests. clear empties the rows and resets the total together, so
 * hasMore is false afterwards.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welnelio.elocal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an app from the comment list replies (array_comments, int_total).
 */
public class CommentAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Bundles in the order replies gave them; a row's position is also its item id.
	 */
	private final List<Bundle> comments = new ArrayList<Bundle>();
	private int total;
	private boolean loading;

	public CommentAdapter(Context context) {
		this.context = context;
	}

	/** append keeps the comments shown and adds the reply's after them. */
	public void addComments(Bundle body, boolean append) {
		if (!append) {
			comments.clear();
		}
		// Entries are keyed "0", "1", ...; the loop stops at the first missing index, so a gap
		// ends the page and a missing array adds nothing.
		Bundle array = body.getBundle("array_comments");
		for (int i = 0; array != null && array.getBundle(String.valueOf(i)) != null; i++) {
			comments.add(array.getBundle(String.valueOf(i)));
		}
		// Without int_total the total becomes the current count, so hasMore turns false; e.g. 20
		// rows, then 20 appended with int_total 55 gives 40 < 55, so there is more.
		total = body.getInt("int_total", comments.size());
		notifyDataSetChanged();
	}

	public boolean hasItems() {
		return !comments.isEmpty();
	}

	public boolean hasMore() {
		return comments.size() < total;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void clear() {
		comments.clear();
		// Zeroed with the list so hasMore cannot report pages of a cleared app.
		total = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled in place; every field is set below, so no value is left from
		// an earlier comment.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.loong_comment_item, parent, false);
		Bundle comment = comments.get(position);
		((TextView) view.findViewById(R.id.comment_item_user)).setText(comment.getString("str_user_name"));
		((TextView) view.findViewById(R.id.comment_item_time)).setText(comment.getString("str_time"));
		((TextView) view.findViewById(R.id.comment_item_text)).setText(comment.getString("str_content"));
		((RatingBar) view.findViewById(R.id.comment_item_rating)).setRating(comment.getFloat("float_rating"));
		return view;
	}
}
