/*
 * Supplies the rows for a list or grid of fast-reply messages. Each row is a fixed-height text
 * view that shows the message text with emoticon spans applied. Rows are recycled through a
 * ViewHolder stored as the view tag, and a null list is treated as empty.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.message.IFastReplyMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.List;

/**
 * 快捷回复语适配器
 *
 */
public class FastReplyAdapter extends BaseAdapter {

	private Context context;
	private List<IFastReplyMessage> mList;
	private LayoutInflater inflater;
	private IMSmilyCache smilyManager;
	private AbsListView.LayoutParams mParams;

	public FastReplyAdapter(Context context, List<IFastReplyMessage> list) {
		this.context = context;
		mList = list;
		smilyManager = IMSmilyCache.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// Row height is 45 density-independent pixels converted to pixels and truncated by the
		// cast, so density 2.0 gives 90 px and 1.5 gives 67 px. One params object is shared by
		// every inflated row.
		mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (45 * dm.density));
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is outside
		// 0..size-1.
		return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the emoticon-span version of the text, sized by the smily_fastreply_width dimension,
	 * and falls back to the raw text when the span is null. If the view, cache or text is null it
	 * does nothing, so a recycled row keeps its old text.
	 */
	private void replaceEmotion(String text, TextView chatTextView) {
		if (chatTextView != null && smilyManager != null && text != null) {
			CharSequence chatChars = smilyManager.getSmilySpan(context, text, (int) context.getResources().getDimension(R.dimen.smily_fastreply_width));
			if (chatChars != null) {
				chatTextView.setText(chatChars);
			} else {
				chatTextView.setText(text);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View gridView = convertView;
		if (gridView == null) {
			// The row is inflated without a parent, so its layout params are set explicitly below.
			gridView = inflater.inflate(R.layout.fastreply_item, null);
			holder = new ViewHolder();
			holder.itemTextView = (TextView) gridView.findViewById(R.id.replytext);
			gridView.setTag(holder);
			gridView.setLayoutParams(mParams);
		} else
			holder = (ViewHolder) gridView.getTag();
		// The returned view is null when the tag holds no holder or the position has no matching
		// list entry.
		if (holder == null || mList == null || position < 0 || position >= mList.size())
			gridView = null;
		else{
			replaceEmotion(mList.get(position).getMessage(), holder.itemTextView);
		}
		return gridView;
	}

	/**
	 * Caches the text view lookup so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView itemTextView;
	}
}
