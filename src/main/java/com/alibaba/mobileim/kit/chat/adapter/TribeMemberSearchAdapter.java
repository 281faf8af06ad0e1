/*
 * List adapter for search results when picking tribe members in SelectTribeMemberActivity. getView
 * inflates or reuses a row and caches its child views in a ViewHolder tag. It fills the row from
 * ComparableContact items: the avatar through ContactHeadLoadHelper, the display name, and a check
 * box only in multi-select mode. Avatar loading is left to the helper: setMaxVisibleCount hands it
 * the visible limit, and loadAsyncTask asks it to load. The head view carries the contact and the
 * row position as tags, which onClick reads back.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.contact.ComparableContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.sdk.android.R;

import java.util.List;

public class TribeMemberSearchAdapter extends WwAsyncBaseAdapter implements
		View.OnClickListener {

	public static class ViewHolder {

		public TextView title;
		public TextView selectName;
		public CheckBox checkBox;
		public ImageView headView;
	}

	private int maxVisibleCount;
	private List<ISearchable> mContactlist;
	private LayoutInflater mlayoutInflater;
	private SelectTribeMemberActivity mContext;
	private ContactHeadLoadHelper mHelper;

	public TribeMemberSearchAdapter(SelectTribeMemberActivity context,
			List<ISearchable> contactlist) {
		this.mContactlist = contactlist;
		this.mContext = context;
		this.mlayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHelper = new ContactHeadLoadHelper(context, this);
	}

	@Override
	public int getCount() {
		// A null list reads as empty and makes getItem return null. With a non-null list, an
		// out-of-range position is left to List.get.
		return mContactlist != null ? mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactlist != null ? mContactlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(
					R.layout.aliwx_tribe_member_item, parent, false);
			viewholder = new ViewHolder();
			viewholder.headView = (ImageView) convertView
					.findViewById(R.id.aliwx_head);
			viewholder.checkBox = (CheckBox) convertView
					.findViewById(R.id.aliwx_select_box);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.aliwx_title);
			viewholder.selectName = (TextView) convertView
					.findViewById(R.id.aliwx_select_name);
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();

		}
		if (mContactlist != null) {
			ISearchable contact = mContactlist.get(position);
			String showName = contact.getShowName();
			// The contact tag is set before the type check, so even rows skipped below keep the
			// current item on their head view.
			viewholder.headView.setTag(R.id.aliwx_select_name, contact);
			// Items that are null or not ComparableContact leave the reused row's other views as
			// they were.
			if (contact == null || !(contact instanceof ComparableContact)) {
				return convertView;
			}

			ComparableContact contacts = (ComparableContact) contact;

			viewholder.headView.setVisibility(View.VISIBLE);
			viewholder.title.setVisibility(View.GONE);
			viewholder.headView.setTag(R.id.head, position);
			// The check state comes from the contact itself, so rows recycled while scrolling show
			// each contact's own selection.
			if (mContext.isMultiSelectEnable()) {
				boolean isChecked = contacts.isChecked();
				if (isChecked) {
					viewholder.checkBox.setChecked(true);
				} else {
					viewholder.checkBox.setChecked(false);
				}
				viewholder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewholder.checkBox.setVisibility(View.GONE);
			}
			String userId = contacts.getUserId();
			String appKey = contacts.getAppKey();
			mHelper.setHeadView(viewholder.headView, userId, appKey, true);
			viewholder.selectName.setText(showName);
			viewholder.selectName.setVisibility(View.VISIBLE);
			viewholder.headView.setOnClickListener(this);
		}
		return convertView;
	}

	public int getMaxVisibleCount() {
		return maxVisibleCount;
	}

	public void setMaxVisibleCount(int count) {
		this.maxVisibleCount = count;
		mHelper.setMaxVisible(count);
	}

	@Override
	public void loadAsyncTask() {
		mHelper.loadAyncHead();
	}

	@Override
	public void onClick(View view) {

		// Reads the two tags getView puts on the head view: the contact under aliwx_select_name
		// and the row position under head.
		Object obj = view.getTag(R.id.aliwx_select_name);
		if (view.getId() == R.id.aliwx_head) {
			Object pos = view.getTag(R.id.head);
			if (pos instanceof Integer) {
				int position = ((Integer) pos).intValue();
			}
		}

	}

}
