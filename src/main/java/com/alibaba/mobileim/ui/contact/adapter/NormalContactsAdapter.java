/*
 * Shows a caller-supplied contact list as rows inflated from base_user_column, each with an
 * avatar, a display name, a content line and a gender icon. getView fills each row through
 * protected setters, so a subclass can change one part of the row without touching the rest.
 * Avatars go through a lazy image loader that is bound to the current account, and loadAsyncTask
 * flushes that loader's pending requests. An optional indexer decides which rows also show a
 * section header.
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
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;

/**
 * conatct 全部联系人
 * 
 */
public class NormalContactsAdapter extends WwAsyncBaseAdapter {

	protected Activity context;
	protected List<AbstractContact> mContactList;
	protected LayoutInflater inflater;
	protected BitmapCache bitmapCache;
	protected ImageLazyLoader mImageLoader;
	
	
	/**
	 * The list is kept by reference, so later changes the caller makes to it show up on the next
	 * refresh.
	 */
	public NormalContactsAdapter(Activity context, List<AbstractContact> contactList){
		this.context = context;
		this.mContactList = contactList;
		bitmapCache = BitmapCache.getInstance(4);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLazyLoader(context, WangXinApi.getInstance().getAccount());
	}
	
	@Override
	public void loadAsyncTask(){
		mImageLoader.flushRequests();
	}
	
	@Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return mContactList != null ? mContactList.size() : 0;
    }

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked: a position at or past the end yields null.
		return mContactList != null && position < mContactList.size() ? mContactList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The instanceof check also covers a recycled view that carries some other tag, which gets
		// a fresh inflate instead of a failed cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(R.layout.base_user_column, null);
			holder = new ViewHolder();
			holder.headView = (ImageView)convertView.findViewById(R.id.head);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.contentView = (TextView)convertView.findViewById(R.id.content);
			holder.genderView = (ImageView)convertView.findViewById(R.id.gender);
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// An unknown position returns the view without binding it, so a recycled row keeps
		// whatever it showed before.
		if(mContactList == null || position >= mContactList.size() ){
			return convertView;
		}
		IWxContact contact = (AbstractContact)mContactList.get(position);
		// A contact with no lid is skipped in the same way, because setShowName falls back to that
		// lid.
		if(contact == null || TextUtils.isEmpty(contact.getLid())){
			return convertView;
		}
		setHeadView(holder.headView ,contact);//设置头像
		setShowName(holder.nameView, contact);//设置名称
		setShowContent(holder.contentView, contact);//设置展示 内容
		setTypeView(holder.genderView, contact);//设置 人员标记
		
		// The header is hidden first because this view may be recycled from a row that showed one.
		holder.titleView.setVisibility(View.GONE);
		// A header shows only on the first row of its section: if section 2 starts at position 5,
		// row 5 gets the title, while row 6 maps to section 2 but 5 is not 6, so it stays hidden.
		if(indexer != null){
			int sectionNumber = indexer.getSectionForPosition(position);
			int position_ = indexer.getPositionForSection(sectionNumber);
			if(position_ == position){
				Object[] sections = indexer.getSections();
				// The cast assumes that the indexer's sections are Strings.
				String title = ((String)sections[sectionNumber]);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(title);
			}
		}
		return convertView;
	}
	
	protected void setTypeView(ImageView view, IWxContact item){
		// 0: female, 1: male
		if(item.getGender() == 0){
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.female);
		}else if(item.getGender() == 1){
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.male);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	protected void setShowName(TextView view, IWxContact item){
		String showName = item.getShowName();
		// An empty show name falls back to the short form of the contact's lid.
		if(TextUtils.isEmpty(showName)){
			view.setText(AccountUtils.getShortUserID(item.getLid()));
		}else{
			view.setText(showName);
		}
	}
	
	/**
	 * Subclasses override this to show other text in the same slot.
	 */
	protected void setShowContent(TextView view, IWxContact item){
		view.setText(item.getSignatures());
	}
	
	protected void setHeadView(ImageView view, IWxContact contact) {
		String avatarPath = contact.getAvatarPath();
		// With a path, the loader binds the image, using an avatar handler backed by the shared
		// bitmap cache and showing the default head until it loads; with no path the default head
		// is set right away.
		if(!TextUtils.isEmpty(avatarPath)){
			mImageLoader.bind(view, avatarPath, 
					new ImageLoaderOption.Builder().setImageHandler(new AvatarImageHandler(bitmapCache, 0, 0))
			.setDefaultBitmap(BitmapCache.getDefaultHead(true)).build());
		}else{
			view.setImageBitmap(BitmapCache.getDefaultHead(true));
		}
	}
	
	private class ViewHolder{
		ImageView headView;
		TextView nameView;
		TextView contentView;
		ImageView genderView;
		TextView titleView;
	}
	

	protected int maxVisibleItem ;
	public void setMaxVisibleItem(int maxVisibleItem) {
		this.maxVisibleItem = maxVisibleItem;
	}
	/**
	 * Null means no section headers at all.
	 */
	protected IAdapterIndexer<List<AbstractContact>> indexer ;
	
	public void setIndexer(IAdapterIndexer<List<AbstractContact>> indexer) {
		this.indexer = indexer;
	}

	public IAdapterIndexer<List<AbstractContact>> getIndexer() {
		return indexer;
	}
}
