/*
 * Binds UserComment entries to comment rows showing the author name, the time, an optional average
 * cost, the score and the comment text. BaseAdapter inflates or recycles rows and caches their
 * five TextViews through getHolder and initHolder. getView then fills them from the item at the
 * given position. The stored time text is parsed and shown again at minute precision.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.UserComment;
import com.welnelio.elocal.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter<UserComment> {

	public CommentListAdapter(Context context, List<UserComment> dataList) {
		super(context, R.layout.comment_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();

		UserComment item = mDataList.get(position);
		holder.name.setText(item.chiName);
		// Stored form "yyyy-MM-dd HH:mm:ss" is parsed and shown as "yyyy-MM-dd HH:mm", which drops
		// the seconds; both formatters are built again on every call.
		SimpleDateFormat fmtDb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat fmtUi = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d;
		try {
			d = fmtDb.parse(item.createTime);
			holder.datetime.setText(fmtUi.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Both branches set visibility because rows are recycled; INVISIBLE hides the cost but
		// keeps its space in the layout.
		if(StringUtil.isEmpty(item.avgCost)){
			holder.money.setVisibility(View.INVISIBLE);
		}else{
			holder.money.setVisibility(View.VISIBLE);
			// For example an avgCost of "50" shows as "人均: ￥50".
			holder.money.setText("人均: ￥" + item.avgCost);
		}
		holder.pinfen.setText("评分: " + item.totalScore);
		holder.content.setText(item.content);

		return view;
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView name;
		public TextView datetime;
		public TextView money;
		public TextView pinfen;
		public TextView content;
	}

	/**
	 * The view ids here must exist in comment_list_item; the holder fields are used without null
	 * checks in getView.
	 */
	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.name = (TextView) view.findViewById(R.id.comment_item_name);
			holder.datetime = (TextView) view.findViewById(R.id.comment_item_datetime);
			holder.money = (TextView) view.findViewById(R.id.comment_item_money);
			holder.pinfen = (TextView) view.findViewById(R.id.comment_item_pinfen);
			holder.content = (TextView) view.findViewById(R.id.comment_item_content);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}
}
