package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.CouponItem;

import java.util.List;

/**
 * Horizontal list of coupons, each shown as its picture. A tap opens the coupon's business
 * (MainActivity reads poi_id from getItem).
 */
public class HorizontalCouponAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private List<CouponItem> mDataList;

	public HorizontalCouponAdapter(Context context, List<CouponItem> dataList) {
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
		// Holder pattern: views are looked up once at inflation and stored as the tag. Recycled
		// rows read the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontal_coupon_item, null);
			holder.viewPic = convertView.findViewById(R.id.ViewPic);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.ImgPic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponItem item = mDataList.get(position);

		// Items without an img_id show pic_null. Otherwise the picture is loaded from the URL
		// built for 130 x 130, with pic_null shown until it loads or if it fails. Going through
		// the helper in both cases also drops a load still pending for a recycled row.
		if (null == item || null == item.img_id) {
			UrlImageViewHelper.setUrlDrawable(holder.imgPic, null,
					R.drawable.pic_null);
		} else {
			UrlImageViewHelper.setUrlDrawable(holder.imgPic,
					Accessor.getPicUrl(
					item.img_id,
					130,
					130),
					R.drawable.pic_null);
		}

		return convertView;
	}

	public class ViewHolder {
		public View viewPic;
		public ImageView imgPic;
	}

}
