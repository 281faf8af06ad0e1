package com.alibaba.mobileim.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.mobileim.util.SmileyParser;
import com.alibaba.mobileim.utility.IMSmilyCache;

/**
 * The smiley grid of the talking screen, one image a smiley in SmileyParser's order.
 */
public class ImageAdapter extends BaseAdapter {
	final Context context;
	final TalkingActivity activity;

	public ImageAdapter(Context context, TalkingActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return SmileyParser.getInstance().getSmileyTexts().size();
	}

	@Override
	public Object getItem(int position) {
		return SmileyParser.getInstance().getSmileyText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new GridView.LayoutParams(size, size));
		view.setImageDrawable(IMSmilyCache.getInstance().getSmilyDrawable(context, SmileyParser.getInstance().getSmileyText(position)));
		return view;
	}
}
