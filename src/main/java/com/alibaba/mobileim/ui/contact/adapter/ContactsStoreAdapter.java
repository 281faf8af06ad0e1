/*
 * Binds a list of ColShop items to rows that show the shop title, an avatar and a divider. When a
 * shop's new-goods count is positive the title goes to the name view with the shopDesc badge;
 * otherwise it goes to nameInSelect. The last row shows a separate divider layout. loadAsyncTask
 * is empty, so heads load only through the calls getView makes.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.RoundCornersImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

public class ContactsStoreAdapter extends WwAsyncBaseAdapter {
	private List<ColShop> mColShoplist;
	private LayoutInflater mlayoutInflater;
	/**
	 * Decoded once in the constructor from lxr_default_head and handed to the helper as the
	 * fallback for every row.
	 */
	private Bitmap mDefaultBitmap;

	private ContactHeadLoadHelper mHelper;
	public ContactsStoreAdapter(Activity context, List<ColShop> colShopList) {
		this.mColShoplist = colShopList;
		mlayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHelper = new ContactHeadLoadHelper(context,this,1);
		mDefaultBitmap = BitmapFactory
				.decodeResource(WangXinApi.getApplication().getResources(), R.drawable.lxr_default_head);
	}

	/**
	 * The new list is not announced to the list view; the caller must call notifyDataSetChanged.
	 */
	public void setDataSet(List<ColShop> contactlist) {
		this.mColShoplist = contactlist;
	}

	private class ViewHolder {
		RoundCornersImageView headView;
		TextView name;
		LinearLayout shopDesc;
		TextView nameInSelect;
		LinearLayout lastLine;
		LinearLayout otherLine;
	}

	@Override
	public int getCount() {
		return mColShoplist != null ? mColShoplist.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return mColShoplist != null ? mColShoplist.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View row, ViewGroup arg2) {
		ViewHolder holder;
		if (row == null) {
			row = mlayoutInflater
					.inflate(R.layout.contacts_store_item, arg2, false);
			holder = new ViewHolder();
			holder.headView = (RoundCornersImageView) row.findViewById(R.id.head);
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.shopDesc = (LinearLayout) row.findViewById(R.id.shop_desc);
			holder.nameInSelect = (TextView) row.findViewById(R.id.select_name);
			holder.lastLine = (LinearLayout) row
					.findViewById(R.id.last_line);
			holder.otherLine = (LinearLayout) row
					.findViewById(R.id.other_line);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		if (mColShoplist != null) {
			ColShop colShop = mColShoplist.get(position);
			if(colShop != null){
				// Despite its name this holds the shop title, not a count.
				String newGoddsCount = colShop.getTitle();
				// An empty title sets "" so a recycled row does not keep the text of an earlier
				// shop.
				if(colShop.getNewGoddsCount() > 0){
					if(!TextUtils.isEmpty(newGoddsCount)){
						holder.name.setText(newGoddsCount);
					}else{
						holder.name.setText("");
					}
					holder.shopDesc.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					holder.nameInSelect.setVisibility(View.GONE);
				}else{
					holder.shopDesc.setVisibility(View.GONE);
					holder.name.setVisibility(View.GONE);
					holder.nameInSelect.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(newGoddsCount)){
						holder.nameInSelect.setText(newGoddsCount);
					}else{
						holder.nameInSelect.setText("");
					}
				}

				String headPath = colShop.getImg();
				mHelper.setHeadViewWithPath(holder.headView, headPath,mDefaultBitmap);
				// Example: with 3 shops, position 2 shows lastLine and positions 0 and 1 show
				// otherLine; both are set every time because rows are recycled.
				if(position == this.mColShoplist.size()-1){
					holder.lastLine.setVisibility(View.VISIBLE);
					holder.otherLine.setVisibility(View.GONE);
				}else{
					holder.lastLine.setVisibility(View.GONE);
					holder.otherLine.setVisibility(View.VISIBLE);
				}
			}
		}
		return row;
	}

	/**
	 * Nothing is deferred, so there is no queued work to start.
	 */
	@Override
	public void loadAsyncTask() {
	}
}
