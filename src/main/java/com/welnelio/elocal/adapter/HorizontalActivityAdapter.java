/*
 * Binds ActiveItem entries to horizontal cards that show a remote picture, the business name, a
 * description and a colored status tag. getView inflates horizontal_activity_item only when no
 * recycled view is passed in. It caches the looked-up child views in a ViewHolder stored as the
 * view's tag, so later calls only rebind. getCount and getView read the caller's list directly
 * rather than a copy.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.ActiveItem;

import java.util.List;

public class HorizontalActivityAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private List<ActiveItem> mDataList;

	public HorizontalActivityAdapter(Context context,
			List<ActiveItem> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {

		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no row to reuse: the layout is inflated and its child
		// lookups are done once here instead of on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontal_activity_item, null);
			holder.viewPic = convertView.findViewById(R.id.ViewPic);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.ImgPic);
			holder.tvText = (TextView) convertView.findViewById(R.id.TvText);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.TvDetail);
			holder.tvTag = (TextView) convertView.findViewById(R.id.TvTag);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveItem item = mDataList.get(position);
		
		// Without an img_id the placeholder pic_null is shown. Otherwise the URL comes from
		// Accessor.getPicUrl with the arguments 130 and 130, and pic_null is passed to
		// UrlImageViewHelper as well.
		if (null == item || null == item.img_id) {
			holder.imgPic.setImageResource(R.drawable.pic_null);
		} else {
			UrlImageViewHelper.setUrlDrawable(holder.imgPic,
					Accessor.getPicUrl(
					item.img_id,
					130,
					130),
					R.drawable.pic_null);
		}
		
		holder.tvText.setText(item.biz_name);
		holder.tvDetail.setText(item.description);
		// Status "1" shows a gray tag reading "activity ended", "2" a blue one reading "about to
		// start" and "3" a red one reading "in progress". Any other value, including null, hides
		// the tag so a recycled card does not keep an old label.
		if ("1".equals(item.active_status)) {
			holder.tvTag.setVisibility(View.VISIBLE);
			holder.tvTag.setBackgroundResource(R.drawable.tip_gray);
			holder.tvTag.setText("活动结束");
		} else if ("2".equals(item.active_status)) {
			holder.tvTag.setVisibility(View.VISIBLE);
			holder.tvTag.setBackgroundResource(R.drawable.tip_blue);
			holder.tvTag.setText("即将开始");
		} else if ("3".equals(item.active_status)) {
			holder.tvTag.setVisibility(View.VISIBLE);
			holder.tvTag.setBackgroundResource(R.drawable.tip_red);
			holder.tvTag.setText("进行中");
		} else {
			holder.tvTag.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public View viewPic;
		public ImageView imgPic;
		public TextView tvText;
		public TextView tvDetail;
		public TextView tvTag;
	}

}
