/*
 * Shows IContact rows with a lazily loaded avatar, a display name that falls back to the short
 * user ID, the signature, a gender icon and an optional section title. When an indexer is set, the
 * title appears only on the first row of each section. The setX methods are protected so that
 * subclasses can change how a single field is drawn. loadAsyncTask flushes the image requests
 * queued by bind calls made during getView.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;

public class FilterNormalContactsAdapter extends WwAsyncBaseAdapter{
	protected Activity mContext;
	protected ImageLazyLoader mImageLoader;
	protected BitmapCache bitmapCache;
	protected List<IContact> mContactList;
	protected LayoutInflater inflater;
	/**
	 * Optional; when null no section titles are drawn.
	 */
	protected IAdapterIndexer<List<IContact>>  indexer;
	protected int maxVisibleItem;
	private class ViewHolder{
		ImageView headView;
		TextView nameView;
		TextView contentView;
		ImageView genderView;
		TextView titleView;
	}
	public FilterNormalContactsAdapter(Activity context,
			List<IContact> contactlist) {
		super();
		this.mContext = context;
		this.mContactList = contactlist;
		// This cache instance is given to each AvatarImageHandler made in setHeadView.
		bitmapCache = BitmapCache.getInstance(4);
		mImageLoader = new ImageLazyLoader(context, WangXinApi.getInstance().getAccount());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public void loadAsyncTask() {
		mImageLoader.flushRequests();
	}

	@Override
	public int getCount() {
		return (mContactList != null) ? mContactList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return (mContactList != null && position < mContactList.size()) ? mContactList
				.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view whose tag is not this adapter's ViewHolder is not reused, and a fresh
		// row is inflated.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			// It is inflated with no parent, so the root layout parameters in the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.base_user_column, null);
			holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.head);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.genderView = (ImageView) convertView.findViewById(R.id.gender);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An out-of-range position returns the view without binding any contact to it.
		if(mContactList == null || position >= mContactList.size())
			return convertView;

		IContact contact = mContactList.get(position);
		// The row is filled only for a non-null contact with a non-empty lid; otherwise the view
		// is returned as it was.
		if (contact != null && !TextUtils.isEmpty(contact.getLid())) {
			setHeadView(holder.headView, contact);
			setShowName(holder.nameView, contact);
			setShowContent(holder.contentView, contact);
			setTypeView(holder.genderView, contact);
			// The title is hidden by default so a recycled row does not keep the title of a
			// section start.
			holder.titleView.setVisibility(View.GONE);
			if (indexer!=null) {
				// Example: with sections A for positions 0 to 2 and B from position 3, position 3
				// maps to section 1, whose first position is 3, so the title "B" is shown.
				int sectionForPosition = indexer.getSectionForPosition(position);
				int positionForSection = indexer.getPositionForSection(sectionForPosition);
				if (positionForSection == position) {// 每个分组的第一项显示分组标题
					String title = (String) indexer.getSections()[sectionForPosition];
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(title);
				}
			}
		} 
		return convertView;
	}
	
	protected void setTypeView(ImageView view, IContact contact) {
		// A gender of 0 shows the female icon and 1 shows the male icon; any other value hides the
		// icon.
		if (contact.getGender() == 0) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.female);
		} else if (contact.getGender() == 1) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.male);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	protected void setShowName(TextView view, IContact contact) {
		String shortUserID = contact.getShowName();
		// With an empty show name, the short user ID derived from the contact's lid is shown
		// instead.
		if (TextUtils.isEmpty(shortUserID)) {
			shortUserID = AccountUtils.getShortUserID(contact.getLid());
			view.setText(shortUserID);
		} else {
			view.setText(shortUserID);
		}
	}
	
	protected void setShowContent(TextView view, IContact contact) {
		view.setText(contact.getSignatures());
	}
	
	protected void setHeadView(ImageView view, IContact contact) {
		String localheadpath = contact.getAvatarPath();
		// A non-empty path is bound through the lazy loader with the default head as placeholder;
		// loading starts when loadAsyncTask flushes the queue. An empty path sets the default head
		// at once.
		if (!TextUtils.isEmpty(localheadpath)) {
			mImageLoader.bind(view, localheadpath,
					new ImageLoaderOption.Builder()
							.setDefaultBitmap(
									BitmapCache.getDefaultHead(true))
							.setImageHandler(
									new AvatarImageHandler(bitmapCache,
											0, 0)).build());
		} else {
			view.setImageBitmap(BitmapCache.getDefaultHead(true));
		}
	}
	
	public void setMaxVisibleItem(int maxVisibleItem) {
		this.maxVisibleItem = maxVisibleItem;
	}
	
	/**
	 * Takes effect on the next getView call; rows already shown keep their titles until they are
	 * bound again.
	 */
	public void setIndexer(IAdapterIndexer<List<IContact>> indexer) {
		this.indexer = indexer;
	}

}
