/*
 * Binds LbsItem places to list rows: a numbered name, distance, address, type, flag badges, a
 * call-or-book button and a route button. Flags count as set only when they equal the string "1".
 * Booking goes through a login round trip. A click stores the place id in mCurrentPoiId. If the
 * user is logged in it starts RestaurantBookingActivity at once. Otherwise it starts LoginActivity
 * for a result from mContext cast to Activity, so the host activity must pass its onActivityResult
 * to this adapter for the booking to go on after login.
 */
package com.welnelio.elocal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.LoginActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.RestaurantBookingActivity;
import com.welnelio.elocal.RouteActivity;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.util.StringUtil;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter<LbsItem> {

    /**
     * When true, the first row gets 32dp of top padding.
     */
    private boolean mIsTopPadding;
    /**
     * Id of the place whose booking button was clicked last; kept so booking can go on once login
     * returns.
     */
    private String mCurrentPoiId;
    /**
     * Request code for the login started from a booking click, matched in onActivityResult.
     */
    private static final int REQ_CODE_RESTAURANT_BOOKING_LOGIN = 101;

    public CompanyListAdapter(Context context, List<LbsItem> dataList, boolean isTopPadding) {
        super(context, R.layout.lbs_list_item, dataList);
        mIsTopPadding = isTopPadding;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Padding is set in both branches because a recycled first row can be reused at another
        // position.
        if (mIsTopPadding && position == 0) {
            view.setPadding(0, CommTools.dip2px(mContext, 32), 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        final LbsItem item = mDataList.get(position);
        // Numbering starts at 1: position 0 with name "Cafe" shows "1.Cafe".
        holder.tvName.setText(((position + 1) + "." + item.name));

        // 距离
        if ("".equals(StringUtil.parseString(item.distance))) {
            holder.tvDistance.setVisibility(View.GONE);
        } else {
            holder.tvDistance.setVisibility(View.VISIBLE);
			// The distance text is multiplied by 1000 and truncated before StringUtil.getDistance
			// formats it, so "1.25" passes 1250.
			holder.tvDistance.setText(StringUtil.getDistance((int) (Float.valueOf(item.distance) * 1000)));
        }

        // 地址
        holder.tvAddr.setText(item.addr);

        // 类别
        holder.tvTypeName.setText(item.typeName);

        // 活动
        if (item.activeFlag != null && item.activeFlag.equals("1")) {
            holder.imgActive.setVisibility(View.VISIBLE);
        } else {
            holder.imgActive.setVisibility(View.GONE);
        }

        // 订餐
        if (item.bookingFlag != null && item.bookingFlag.equals("1")) {
            holder.imgBooking.setVisibility(View.VISIBLE);
        } else {
            holder.imgBooking.setVisibility(View.GONE);
        }

        // 优惠券
        if (item.couponFlag != null && item.couponFlag.equals("1")) {
            holder.imgCoupon.setVisibility(View.VISIBLE);
        } else {
            holder.imgCoupon.setVisibility(View.GONE);
        }

        // Click handlers read the place from the view's tag instead of from the loop variable, so
        // the tag must be set before any click.
        holder.btnTel.setTag(item);
        // A booking place turns the phone button into a booking button even when it also has a
        // phone number.
        if (item.bookingFlag != null && item.bookingFlag.equals("1")) {

            holder.imgPhone.setImageResource(R.drawable.icon_orders);
            holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.btnTel.setBackgroundResource(R.drawable.bg_loc_item_selecter);
            holder.tvPhone.setText("订餐");

            holder.btnTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LbsItem item = (LbsItem) v.getTag();
                    // Kept in a field because the login path finishes this click in
                    // onActivityResult, not here.
                    mCurrentPoiId = item.id;
                    if (LoginUtil.isLogin(mContext)) {
                        // The first two characters of the id are cut off before booking, e.g.
                        // "ab123" books "123".
                        startRestaurantBooking(mCurrentPoiId.substring(2));
                    } else {
                        ((Activity) mContext).startActivityForResult(new Intent(mContext,
                                LoginActivity.class), REQ_CODE_RESTAURANT_BOOKING_LOGIN);
                    }
                }
            });

        } else {

            holder.imgPhone.setImageResource(R.drawable.icon_tel);
            holder.tvPhone.setText("电话");

            // 电话
            if (item.tel != null && !"".equals(item.tel)) {

                holder.btnTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LbsItem item = (LbsItem) v.getTag();
                        CommTools.callPhone(mContext, item.tel);
                    }
                });
                // Enabled look is set again here because a recycled row may have had the disabled
                // look.
                holder.imgPhone.setImageResource(R.drawable.icon_tel);
                holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.gray));
                holder.btnTel.setBackgroundResource(R.drawable.bg_loc_item_selecter);

            } else {

                // The listener is cleared so a recycled row cannot dial the previous place; the
                // button gets a greyed, transparent look.
                holder.btnTel.setOnClickListener(null);
                holder.imgPhone.setImageResource(R.drawable.icon_notel);
                holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.gray_disable));
                holder.btnTel.setBackgroundResource(R.color.transparent);
            }
        }

        holder.btnGo.setTag(item);
        holder.btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LbsItem item = (LbsItem) v.getTag();
                RouteActivity.start(mContext, item);
            }
        });

        // vip
        if (item.feeFlag != null && !"".equals(item.feeFlag) && item.feeFlag.equals("1")) {
            holder.imgVip.setVisibility(View.VISIBLE);
        } else {
            holder.imgVip.setVisibility(View.GONE);
        }
        
        // 推广
        if (item.popularizeFlag != null && item.popularizeFlag.equals("1")) {
        	// Only "1" shows the popularize badge.
        	holder.imgPopularize.setVisibility(View.VISIBLE);
        } else {
        	holder.imgPopularize.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder extends BaseViewHolder {
        public TextView tvName;
        public TextView tvDistance;
        public TextView tvAddr;
        public View btnTel;
        public ImageView imgPhone;
        public TextView tvPhone;
        public View btnGo;
        public ImageView imgVip;
        public TextView tvTypeName;
        public ImageView imgActive;
        public ImageView imgBooking;
        public ImageView imgCoupon;
        public ImageView imgPopularize;
    }

    @Override
    protected void initHolder(BaseViewHolder baseHolder, View view) {
        if (baseHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) baseHolder;
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            holder.tvAddr = (TextView) view.findViewById(R.id.tv_address);
            holder.btnTel = view.findViewById(R.id.btn_tel);
            holder.imgPhone = (ImageView) view.findViewById(R.id.imgPhone);
            holder.tvPhone = (TextView) view.findViewById(R.id.tvPhone);
            holder.btnGo = view.findViewById(R.id.btn_go);
            holder.imgVip = (ImageView) view.findViewById(R.id.imgVip);
            holder.tvTypeName = (TextView) view.findViewById(R.id.tv_type);
            holder.imgActive = (ImageView) view.findViewById(R.id.imgActive);
            holder.imgBooking = (ImageView) view.findViewById(R.id.imgBooking);
            holder.imgCoupon = (ImageView) view.findViewById(R.id.imgCoupon);
            holder.imgPopularize = (ImageView) view.findViewById(R.id.imgPopularize);
        }
    }

    @Override
    protected BaseViewHolder getHolder() {
        return new ViewHolder();
    }

    private void startRestaurantBooking(String dataId) {
        Intent bookingIntent = new Intent(mContext,
                RestaurantBookingActivity.class);
        // The booking screen receives the trimmed id under the "restaurantId" extra.
        bookingIntent.putExtra("restaurantId", dataId);
        mContext.startActivity(bookingIntent);
    }

    /**
     * Not called by Android on an adapter; the hosting activity has to forward its own result
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {

            case REQ_CODE_RESTAURANT_BOOKING_LOGIN:
                // Only a successful login continues the booking, using the id saved at click time;
                // cancelling does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    startRestaurantBooking(mCurrentPoiId
                            .substring(2));
                }
                break;
            default:
                break;
        }
    }
}
