package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;

/**
 * The tribes of the account: head and name; the heads of the rows in sight are loaded after the
 * list is drawn.
 */
public class WxTribeAdapter extends WwAsyncBaseAdapter {

	protected final Context mContext;
	protected final List<ITribe> mTribeList;
	protected final TribeHeadLoadHelper mTribeHeadLoadHelper;

	public WxTribeAdapter(Context context, List<ITribe> tribeList) {
		mContext = context;
		mTribeList = tribeList;
		mTribeHeadLoadHelper = new TribeHeadLoadHelper(context);
	}

	@Override
	public int getCount() {
		return mTribeList != null ? mTribeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTribeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoSingleLineItemView itemView;
		if (convertView instanceof CoSingleLineItemView) {
			itemView = (CoSingleLineItemView) convertView;
		} else {
			itemView = new CoSingleLineItemView(mContext);
			itemView.setType(CoSingleLineItemView.ItemType.BIG);
			itemView.showDividerMargin(true);
		}
		ITribe tribe = mTribeList.get(position);
		if (tribe != null) {
			itemView.setTitleText(tribe.getShowName());
			mTribeHeadLoadHelper.setHeadView(itemView.getHeadImageView(), tribe);
		}
		return itemView;
	}

	public void setMaxShow(int maxShow) {
		mTribeHeadLoadHelper.setMaxVisible(maxShow);
	}

	@Override
	public void loadAsyncTask() {
		mTribeHeadLoadHelper.loadAyncHead();
	}

	public void recycle() {
		mTribeHeadLoadHelper.recycle();
	}
}
