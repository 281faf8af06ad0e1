/*
 * Lists group members in the given order and shows a letter header on the first row of each
 * section. Sections come from TribeMemberModelIndexer, checkboxes appear only when the activity
 * allows multi-select, and avatars are loaded through ContactHeadLoadHelper. Section queries all
 * delegate to the indexer, and updateIndexer refreshes it. Avatar requests made while binding rows
 * are driven by loadAsyncTask and limited by setMaxVisibleCount.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.contact.ComparableContact;
import com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.sdk.android.R;

import java.util.List;

/**
 * 选择@群成员的列表，按拼音首字母分段，多选时每行带勾选框
 */
public class SelectTribeMemberAdapter extends WwAsyncBaseAdapter implements SectionIndexer {

	/**
	 * Row views cached in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView selectName;
		public CheckBox checkBox;
		public ImageView headView;
	}

	private List<ComparableContact> mContactlist;
	private LayoutInflater mlayoutInflater;
	private SelectTribeMemberActivity mContext;
	private ContactHeadLoadHelper mHelper;
	private TribeMemberModelIndexer mIndexer;

	public SelectTribeMemberAdapter(SelectTribeMemberActivity context, List<ComparableContact> contactlist) {
		this.mContactlist = contactlist;
		this.mContext = context;
		this.mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHelper = new ContactHeadLoadHelper(context, this);
		this.mIndexer = new TribeMemberModelIndexer(contactlist);
	}

	public void updateIndexer() {
		mIndexer.updateIndexer();
	}

	public int getSectionForAlpha(String alpha) {
		return mIndexer.getSectionForItem(alpha);
	}

	@Override
	public int getPositionForSection(int section) {
		return mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mIndexer.getSections();
	}

	@Override
	public int getCount() {
		return mContactlist != null ? mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactlist != null ? mContactlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.aliwx_tribe_member_item, parent, false);
			viewholder = new ViewHolder();
			viewholder.headView = (ImageView) convertView.findViewById(R.id.aliwx_head);
			viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.aliwx_select_box);
			viewholder.title = (TextView) convertView.findViewById(R.id.aliwx_title);
			viewholder.selectName = (TextView) convertView.findViewById(R.id.aliwx_select_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list leaves the row as it was and returns it unchanged.
		if (mContactlist != null && position < mContactlist.size()) {
			ComparableContact contact = mContactlist.get(position);
			int section = getSectionForPosition(position);
			// A header shows only on the first row of its section; for example, if section 2
			// starts at position 7, row 7 shows its letter and rows 8 onward hide it. A negative
			// section shows none.
			if (section >= 0 && getPositionForSection(section) == position) {
				viewholder.title.setText((String) getSections()[section]);
				viewholder.title.setVisibility(View.VISIBLE);
			} else {
				viewholder.title.setVisibility(View.GONE);
			}
			// The check state is read from the contact on every bind, so a recycled row never
			// carries over another member's tick.
			if (mContext.isMultiSelectEnable()) {
				viewholder.checkBox.setChecked(contact.isChecked());
				viewholder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewholder.checkBox.setVisibility(View.GONE);
			}
			// The avatar is only requested here; loadAsyncTask drives the helper's actual loading.
			mHelper.setHeadView(viewholder.headView, contact.getUserId(), contact.getAppKey(), true);
			viewholder.selectName.setText(contact.getShowName());
			viewholder.selectName.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void setMaxVisibleCount(int count) {
		mHelper.setMaxVisible(count);
	}

	@Override
	public void loadAsyncTask() {
		mHelper.loadAyncHead();
	}
}
