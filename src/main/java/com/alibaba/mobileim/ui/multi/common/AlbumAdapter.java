/*
 * Builds each row in code on first use and keeps its views in a ViewHolder set as the row's plain
 * tag. getView rebinds that holder on every call. mIndex picks the one row that shows the mark,
 * and setIndex changes it and asks the list to redraw. Every row gets the same click listener, so
 * rows are told apart by the position stored under the R.id.album_pic key. That key is rewritten
 * on every bind because recycled rows move between positions.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.R;

import java.util.List;

/**
 * The folders of the gallery picker: cover, name and count, with the chosen one marked. A click
 * on a row reaches the listener with the row's position as the tag R.id.album_pic.
 */
public class AlbumAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ImageBucket> mBucketList;
	private final View.OnClickListener mOnClickListener;
	/**
	 * Starts at 0, so the first folder is marked until setIndex is called.
	 */
	private int mIndex;

	public AlbumAdapter(Context context, List<ImageBucket> bucketList, View.OnClickListener onClickListener) {
		mContext = context;
		mBucketList = bucketList;
		mOnClickListener = onClickListener;
	}

	public void setIndex(int index) {
		mIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBucketList == null ? 0 : mBucketList.size();
	}

	@Override
	public ImageBucket getItem(int position) {
		return mBucketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
		TextView mark;
	}

	/**
	 * Converts dp to pixels and truncates; at density 2, dp(12) is 24 pixels.
	 */
	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setBackgroundColor(Color.WHITE);
			row.setPadding(dp(12), dp(8), dp(12), dp(8));
			holder = new ViewHolder();
			holder.cover = new ImageView(mContext);
			holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.cover, new LinearLayout.LayoutParams(dp(60), dp(60)));
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(12), 0, dp(12), 0);
			holder.name = new TextView(mContext);
			holder.name.setTextColor(0xff333333);
			holder.name.setSingleLine();
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(holder.name);
			holder.count = new TextView(mContext);
			holder.count.setTextColor(0xff999999);
			texts.addView(holder.count);
			// Zero width with weight 1 lets the text column take whatever space the cover and the
			// mark leave, so long names are ellipsized instead of pushing the mark out.
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.mark = new TextView(mContext);
			holder.mark.setText("\u2713");
			holder.mark.setTextColor(0xff00a0e9);
			row.addView(holder.mark);
			row.setTag(holder);
			row.setOnClickListener(mOnClickListener);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(R.id.album_pic, position);
		ImageBucket bucket = getItem(position);
		holder.name.setText(bucket.getBucketName());
		holder.count.setText(bucket.getCount() + "张");
		// INVISIBLE rather than GONE keeps the mark's space, so the text column has the same width
		// in every row.
		holder.mark.setVisibility(position == mIndex ? View.VISIBLE : View.INVISIBLE);
		List<ImageItem> items = bucket.getImageList();
		// A folder whose items are not loaded yet has an empty or null list and falls back to the
		// default picture.
		ImageItem first = items == null || items.isEmpty() ? null : items.get(0);
		if (first != null) {
			// Prefers the gallery's thumbnail and uses the full picture when there is none.
			String path = TextUtils.isEmpty(first.getThumbnailPath()) ? first.getImagePath() : first.getThumbnailPath();
			ImageLoaderHelper.getHelper().loadBitmap(path, holder.cover, PhotoChooseHelper.getHelper().getImageCache(),
					first.getOrientation(), null);
		} else {
			holder.cover.setImageResource(R.drawable.aliwx_default_photo);
		}
		return convertView;
	}
}
