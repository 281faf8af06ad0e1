/*
 * Feeds enrolled-activity entries from the paged item list into reusable mini activity cards. Each
 * card is built in enroll-list mode with the page string given at construction. All cards share
 * one image loader. The choose mode set through setChooseMode is read only when a card is created.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.model.LsMiniActivityCard;
import com.alibaba.mobileim.ui.model.LsMiniActivityCardData;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

/**
 * 报名活动列表适配器
 * 
 */
public class LsEnrolledActivityAdapter extends PagingBaseAdapter<DataList> {
	private Activity mContext;
	private LayoutInflater mInflater;
	private String mPage;
	/**
	 * Shared by every card. It is built over a Volley queue on the application context and an
	 * image cache under the app's image root path, and batched responses are delivered with no
	 * delay.
	 */
	private CustomImageLoader mImageLoader;
	private boolean isChooseMode;
	private View.OnClickListener onClickListener;

	public LsEnrolledActivityAdapter(Activity context, String page) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		RequestQueue queue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(queue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);
		mPage = page;
	}

	@Override
	public int getCount() {
		// A null inherited items list gives zero rows, so getView and its getItem call run only
		// once items exist.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LsMiniActivityCard activityCard;
		if (convertView == null) {
			activityCard = new LsMiniActivityCard(mContext, mInflater,
					mImageLoader, LsMiniActivityCard.CARD_ENROLLLIST, mPage);
			// Select mode is applied only here, so a later setChooseMode call does not change
			// cards that already exist and are being reused.
			activityCard.setSelectMode(isChooseMode);
		} else {
			// This cast works only because the card's view carries the card itself as its tag.
			activityCard = (LsMiniActivityCard) convertView.getTag();
		}

		// Each raw list entry is converted into card data before binding, so the card never reads
		// a DataList directly.
		LsMiniActivityCardData card = LsMiniActivityCardData
				.getActivityCardData((DataList) getItem(position));
		activityCard.bindData(card);
		return activityCard.getView();
	}

	public void setChooseMode(boolean isChooseMode) {
		this.isChooseMode = isChooseMode;
	}
}
