/*
 * A gallery adapter for screenshot URLs. setImageUrls gives every URL a null bitmap slot at the
 * same index and starts one thread per URL. Each thread loads its image scaled to fit 480x800 and
 * posts the result to the main looper. The posted result is stored only if the slot still holds
 * the same URL, so images from a replaced or released list are dropped. getView shows the bitmap
 * or a placeholder, sized from the gallery's height.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welnelio.elocal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots of an app in the gallery, each loaded on a thread of its own; a placeholder shows
 * until it is there.
 */
public class ScreenshotAdapter extends BaseAdapter {
	private final Context context;
	private final Gallery gallery;
	private final List<String> urls = new ArrayList<String>();
	/**
	 * Parallel to urls by index; null means not loaded yet or failed.
	 */
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ScreenshotAdapter(Context context, Gallery gallery) {
		this.context = context;
		this.gallery = gallery;
	}

	/** The reply's array of image URLs ("0", "1", ...). */
	public void setImageUrls(Bundle images) {
		urls.clear();
		bitmaps.clear();
		for (int i = 0; images != null && images.getString(String.valueOf(i)) != null; i++) {
			urls.add(images.getString(String.valueOf(i)));
			// The null entry keeps both lists the same length, so any index valid for urls is
			// valid here.
			bitmaps.add(null);
		}
		// Notified before the loads start, so the gallery shows placeholders at once.
		notifyDataSetChanged();
		for (int i = 0; i < urls.size(); i++) {
			load(i, urls.get(i));
		}
	}

	private void load(final int position, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed load yields null, so the slot keeps showing the placeholder.
				final Bitmap bitmap = DialogUtils.loadBitmap(url, 480, 800);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the list was replaced or cleared meanwhile, the index is out of range
						// or holds another URL, and the result is discarded.
						if (position < urls.size() && url.equals(urls.get(position))) {
							bitmaps.set(position, bitmap);
							notifyDataSetChanged();
						}
					}
				});
			}
		}, "Screenshot-" + position).start();
	}

	/** Lets go of the images; loads still under way are dropped. */
	public void release() {
		// Without a notify; pending loads later find a shorter list and are ignored.
		urls.clear();
		bitmaps.clear();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	/** The loaded image, or null. */
	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// A non-positive layout height such as MATCH_PARENT or WRAP_CONTENT falls back to 240.
		int height = gallery.getLayoutParams().height > 0 ? gallery.getLayoutParams().height : 240;
		// Width is three fifths of the height: 240 gives 144 x 240.
		view.setLayoutParams(new Gallery.LayoutParams(height * 3 / 5, height));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (bitmaps.get(position) != null) {
			view.setImageBitmap(bitmaps.get(position));
		} else {
			view.setImageResource(R.drawable.pic_loading);
		}
		return view;
	}
}
