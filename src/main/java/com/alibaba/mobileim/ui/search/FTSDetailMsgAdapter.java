/*
 * Binds each matched message into a row of the search result layout. Every row shows the head
 * image from the url and the name given at construction; only the message text changes with the
 * position. The adapter holds the caller's list reference, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

public class FTSDetailMsgAdapter extends WwAsyncBaseAdapter {
	private final Activity mContext;
	private final LayoutInflater mlayoutInflater;
	private final ContactHeadLoadHelper mHelper;
    private List<Message> msgs ;
	public FTSDetailMsgAdapter(Activity context,
			List<Message> msgs,String url,String name,String keyword) {
		mContext = context;
		mlayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Head images load through this helper, which is tied to this adapter.
		mHelper = new ContactHeadLoadHelper(context, this,
				1);
		this.msgs = msgs;
		this.mUrl = url;
		this.mName = name;
		this.mKeyword = keyword;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String mUrl;
	private String mName;
	private String mKeyword;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. Its child views are looked up
		// once and kept in a ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(
					R.layout.fts_search_result_normal_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.headView = (ImageView) convertView
					.findViewById(R.id.head);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.shopDesc = (ImageView) convertView
					.findViewById(R.id.shop_desc);
			holder.middleContent = (TextView) convertView
					.findViewById(R.id.middle_content);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.right_text);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Every optional part is hidden first, so a recycled row keeps nothing from an earlier
		// bind; after that only the head, name and content are shown.
		holder.shopDesc.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);
		holder.middleContent.setVisibility(View.GONE);
		holder.name.setVisibility(View.GONE);
		holder.rightText.setVisibility(View.GONE);
		holder.headView.setVisibility(View.VISIBLE);
		// The same url is used for every row, so all rows show the one conversation's head image.
		mHelper.setHeadViewWithPath(holder.headView, mUrl);
		holder.headView.setClickable(false);
		holder.name.setText(mName);
		holder.name.setVisibility(View.VISIBLE);
		holder.content.setText(msgs.get(position).getContent());
		holder.content.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * No background loading is done here; head images load when a row is bound.
	 */
	@Override
	public void loadAsyncTask() {
	}

	private static class ViewHolder {
		TextView sectionName;
		ImageView headView;
		ImageView shopDesc;
		TextView name;
		TextView middleContent;
		TextView content;
		TextView rightText;

	}
}
