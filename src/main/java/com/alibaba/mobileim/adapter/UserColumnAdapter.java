/*
 * Binds a ContactList to contact rows showing a head image, name, content line, gender badge and
 * an optional section title from an IAdapterIndexer. Rows are read from filtedList, which is the
 * same object as list unless the filter-mode constructor swaps in an empty list and starts
 * filtering through the shared UserFilter. setHeadView shows cached heads or the round default
 * head and queues missing image paths in headSet, which loadAsyncTask passes with maxVisibleItem
 * to AsyncLoader. Subclasses override the set*View hooks to change individual parts of a row.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import unnamed.ArrayContactList;
import unnamed.AsyncLoader;
import unnamed.BitmapCache;
import unnamed.BitmapUtil;
import unnamed.Contact;
import unnamed.ContactList;
import unnamed.UserFilter;
import unnamed.UserIdUtil;
import unnamed.UserViewHolder;

/**
 * 联系人列表栏的公共Adapter
 */
public class UserColumnAdapter extends WwAsyncBaseAdapter implements Filterable {
	/**
	 * Built once in the constructor, used by subclasses as their placeholder, and released by
	 * recycle.
	 */
	protected Bitmap bitmapHead;
	private BitmapCache bitmapCache;
	private LinkedHashSet headSet;
	public ContactList list; //原始contact的列表
	public ContactList filtedList;//此结果的展示上支持检索，非过滤模式下与list相同
	
	private Bitmap male;
	private Bitmap female;
	protected Context context;
	protected LayoutInflater inflater;
	protected int maxVisibleItem;
	private Filter filter;
	public CharSequence keyword;
	public IAdapterIndexer indexer;

	public UserColumnAdapter(Context context, ContactList list) {
		this.context = context;
		this.list = list;
		this.filtedList = list;
		headSet = new LinkedHashSet();
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.head_default);
		// Half the source width is passed as the second argument, for example 48 for a 96-pixel
		// image.
		bitmapHead = BitmapUtil.toRound(
				tempBitmap, tempBitmap.getWidth() / 2);
		tempBitmap.recycle();
		bitmapCache = BitmapCache.create(4);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		female = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.female);
		male = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.male);
	}

	public UserColumnAdapter(Context context, ContactList list,boolean filterMode) {
		this(context,list);
		
		if(filterMode){
			// In filter mode the list starts empty, and Filter.filter("") fills it asynchronously.
			this.filtedList = new ArrayContactList(new ArrayList());
			// This call also creates the UserFilter, so filterResult later filters again instead
			// of only rebuilding the indexer.
			getFilter().filter("");
		}
	}
	
	
	@Override
	public void loadAsyncTask() {
		AsyncLoader.load(headSet, this,
				context, bitmapCache, 2, maxVisibleItem);
	}

	/**
	 * Only the default head is recycled; the gender bitmaps and the cache are left alone.
	 */
	public void recycle() {
		if (bitmapHead != null) {
			bitmapHead.recycle();
		}
	}

	@Override
	public int getCount() {
		return filtedList != null ? filtedList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked; a position past the end gives null.
		return filtedList != null && position < filtedList.size() ? filtedList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder viewHolder = null;
		// A reused row without a UserViewHolder tag is discarded and a new one is inflated.
		if (convertView == null
				|| !(convertView.getTag() instanceof UserViewHolder)) {
			convertView = inflater.inflate(R.layout.base_user_column, null);
			viewHolder = new UserViewHolder(this, null);
			viewHolder.headView = (ImageView) convertView
					.findViewById(R.id.head);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.genderView = (ImageView)convertView.findViewById(R.id.gender);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserViewHolder) convertView.getTag();
		}
		if (filtedList != null && position < filtedList.size()) {
			Contact cu = (Contact)filtedList.get(position);
			// A null contact or one with an empty id is returned without rebinding, so the row
			// keeps whatever a recycled view last showed.
			if(cu==null||TextUtils.isEmpty(cu.getId())){
				return convertView;
			}
			setHeadView(viewHolder.headView, cu);

			setShowName(viewHolder.nameView, cu);

			setShowContent(viewHolder.contentView, cu);
			
			setTypeView(viewHolder.genderView, cu);
			
			// The title is hidden first because a recycled row may have shown one.
			viewHolder.titleView.setVisibility(View.GONE);
			if(indexer != null){
				int section = indexer.getSectionForPosition(position);
				// Only the row that starts its section shows the title: with starts 0, 5 and 9,
				// row 5 shows section 1's label and row 6 shows none. Positions outside the
				// indexer give section -1, whose position -1 never matches.
				if(indexer.getPositionForSection(section) == position){
					String title = (String)indexer.getSections()[section];
					viewHolder.titleView.setVisibility(View.VISIBLE);
					viewHolder.titleView.setText(title);
				}
			}
		}
		return convertView;
	}

	protected void setTypeView(ImageView typeView,Contact cu){
		// 1 shows the male badge, 0 the female badge, and any other value hides it.
		if (cu.getGender() == 1) {
			typeView.setVisibility(View.VISIBLE);
			typeView.setImageBitmap(male);
		}else if(cu.getGender() == 0){
			typeView.setVisibility(View.VISIBLE);
			typeView.setImageBitmap(female);
		}else{
			typeView.setVisibility(View.GONE);
		}
	}
	
	protected void setShowName(TextView nameView,Contact cu) {
		String name = cu.getShowName();
		if (TextUtils.isEmpty(name)) {
			// An empty show name falls back to the formatted id.
			nameView.setText(UserIdUtil.formatId(cu.getId()));
		} else {
			nameView.setText(name);
		}
	}

	protected void setShowContent(TextView contentView,Contact cu) {
		contentView.setText(cu.getShowContent());
	}
	
	protected void setHeadView(ImageView headView,Contact cu) {
		// With no image path the default head is shown and nothing is queued.
		if (cu != null && !TextUtils.isEmpty(cu.getShowImagePath())) {
			// 头像处理，首先去缓存中找
			Bitmap headBap = bitmapCache
					.get(cu.getShowImagePath());
			if (headBap != null) {
				headView.setImageBitmap(headBap);
			} else {
				// 显示默认头像，并加入待加载集合
				headView.setImageBitmap(bitmapHead);
				String headURL = cu.getShowImagePath();
				// headSet is a LinkedHashSet, so a path bound many times is queued once, in the
				// order it was first seen.
				headSet.add(headURL);
			}
		} else {
			headView.setImageBitmap(bitmapHead);
		}
	}

	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new UserFilter(this, null);
		}
		return filter;
	}

	public void setMaxVisibleItem(int maxVisibleItem) {
		this.maxVisibleItem = maxVisibleItem;
	}
	
	public void setIndexer(IAdapterIndexer indexer){
		this.indexer = indexer;
	}
	
	@Override
	public void filterResult() {
		if(filter != null){
			filter.filter(keyword);
		}else if(indexer != null){
			indexer.updateIndexer();
		}
	}

	public ContactList getFiltedList() {
		return filtedList;
	}
}
