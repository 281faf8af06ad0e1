/*
 * Holds the photos chosen for upload and shows them in a grid. A null entry serves as an "add
 * picture" tile kept at the end of the list. PhotoItem's equality on originPicUrl drives the
 * duplicate check in add. getRealCount leaves the placeholder out of the count. getView decodes
 * each photo's compressed file at reduced size, or draws the add icon for the placeholder.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class PhotoChoosedAdapter extends BaseAdapter {

	public static class PhotoItem implements Serializable {
		private static final long serialVersionUID = -7458802776638023796L;
		public String originPicUrl;
		public String compPicUrl;
		public String uploadUrl;

		@Override
		public boolean equals(Object o) {
			if (o != null) {
				if (o instanceof String)
					return o.toString().equals(originPicUrl);
				else if (o instanceof PhotoItem)
					return originPicUrl != null
							&& originPicUrl.equals(((PhotoItem) o).originPicUrl);
			}
			return false;
		}
	}

	private Context context;
	/**
	 * Vector makes individual list operations synchronized; getPhotos hands out this same list.
	 */
	private List<PhotoItem> photos = new Vector<PhotoChoosedAdapter.PhotoItem>();

	public PhotoChoosedAdapter(Context context, List<PhotoItem> photos) {
		this.context = context;
		// The caller's list is copied, so later changes to it do not reach the adapter.
		if (photos != null && !photos.isEmpty()) {
			this.photos.addAll(photos);
		}
	}

	/**
	 * Replaces the whole contents, placeholder included, so a caller that wants the add tile must
	 * put a null at the end of the list it passes; a null list throws.
	 */
	public void addAll(List<PhotoItem> photos) {
		this.photos.clear();
		this.photos.addAll(photos);
	}

	/**
	 * Skips items whose originPicUrl is already present. When a placeholder exists, the new item
	 * goes just before the last slot: [a, b, null] plus c gives [a, b, c, null]. This assumes the
	 * null entry is last.
	 */
	public void add(PhotoItem item) {
		if (!this.photos.contains(item)) {
			if (this.photos.contains(null)) {
				this.photos.add(getCount() - 1, item);
			} else {
				this.photos.add(item);
			}
		}
	}

	public List<PhotoItem> getPhotos() {
		return this.photos;
	}

	@Override
	public int getCount() {
		return this.photos.size();
	}

	/**
	 * Subtracts one for a placeholder, so [a, null] counts as 1.
	 */
	public int getRealCount() {
		int count = 0;
		if (this.photos.contains(null)) {
			count = getCount() - 1;
		} else {
			count = getCount();
		}
		return count;
	}

	@Override
	public PhotoItem getItem(int position) {
		return this.photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.choose_pic_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.toked_pic);
			holder.textView = (TextView) convertView
					.findViewById(R.id.no_pic_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoItem item = this.photos.get(position);
		if (item == null) {// 最后一位
			holder.imageView.setImageResource(R.drawable.ico_addpic);
			// The hint text appears only when the placeholder is the sole entry, meaning no photo
			// has been chosen yet.
			if (this.photos.size() == 1 && this.photos.contains(null)) {
				holder.textView.setVisibility(View.VISIBLE);
			} else {
				holder.textView.setVisibility(View.GONE);
			}
		} else {
			holder.textView.setVisibility(View.GONE);

			String picPath = item.compPicUrl;
			BitmapFactory.Options option = new BitmapFactory.Options();
			// A sample size of 2 halves the width and height, which cuts the pixel count to a
			// quarter. The file is decoded on the calling thread at each bind, and a failed decode
			// yields null, which clears the image.
			option.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(picPath, option);
			holder.imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	public static class ViewHolder {
		private ImageView imageView;
		private TextView textView;
	}
}
