/*
 * Lists the account's collected shops as big single-line rows, each with a shop image and a title,
 * drawn from the items the paging base adapter holds.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

/**
 * The shops that the account has collected, to pick one from.
 */
public class SelectShopAdapter extends PagingBaseAdapter<ColShop> {

	private final Context mContext;

	public SelectShopAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoSingleLineItemView itemView;
		// Only a CoSingleLineItemView is reused; anything else, null included, gets a new row, so
		// its type and divider margin are set once, when that row is created.
		if (convertView instanceof CoSingleLineItemView) {
			itemView = (CoSingleLineItemView) convertView;
		} else {
			itemView = new CoSingleLineItemView(mContext);
			itemView.setType(CoSingleLineItemView.ItemType.BIG);
			itemView.showDividerMargin(true);
		}
		ColShop shop = items.get(position);
		// A shop with an empty title shows its owner's nick instead, so no row is left without a
		// name.
		itemView.setTitleText(TextUtils.isEmpty(shop.getTitle()) ? shop.getOwnernick() : shop.getTitle());
		if (!TextUtils.isEmpty(shop.getImg())) {
			new YWImageLoadHelper(mContext, itemView.getHeadImageView()).setImageUrl(shop.getImg());
		} else {
			// Clearing the image keeps a recycled row from still showing the previous shop's
			// picture when this shop has none.
			itemView.getHeadImageView().setImageDrawable(null);
		}
		return itemView;
	}
}
