/*
 * Shows delivery addresses as one joined line per row and marks one row as the selected address.
 * The marked row is the one whose deliverId matches the id given at construction, or the first row
 * when that id is 0. Rows are recycled through a ViewHolder stored as the row view's tag.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList.DeliverAddress;

import java.util.List;

/**
 * 配送地址列表
 * 
 */
public class LsDeliverAddressListAdapter extends BaseAdapter{
	private Context mContext;
	private List<DeliverAddress> mAddressList;
	private LayoutInflater mInflater;
	/**
	 * Id of the address to mark; 0 means no id was given, so the first row gets the mark instead.
	 */
	private long mDeliverId;
	
	public LsDeliverAddressListAdapter(Activity context, List<DeliverAddress> list, long deliverId) {
		mContext = context;
		mAddressList = list;
		mDeliverId = deliverId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since it is read here without a
		// check.
		return mAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A holder is created only with a freshly inflated row; a recycled row already carries its
		// holder as its tag.
		if(convertView ==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ls_dilver_address_item,parent, false);
			viewHolder.lsAddressTv = (TextView)convertView.findViewById(R.id.ls_address_tv);
			viewHolder.lsAddressCheckedIv = (ImageView)convertView.findViewById(R.id.ls_address_checked_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		DeliverAddress deliverAddress = mAddressList.get(position);
		if (deliverAddress != null) {
			// Parts are joined with no separator, and empty or null parts are skipped: province
			// "A", empty city, area "B" and detail "C 1" give "ABC 1".
			StringBuilder builder = new StringBuilder();
			if (!TextUtils.isEmpty(deliverAddress.getProvince())) {
				builder.append(deliverAddress.getProvince());
			}
			if (!TextUtils.isEmpty(deliverAddress.getCity())) {
				builder.append(deliverAddress.getCity());
			}
			if (!TextUtils.isEmpty(deliverAddress.getArea())) {
				builder.append(deliverAddress.getArea());
			}
			if (!TextUtils.isEmpty(deliverAddress.getAddressDetail())) {
				builder.append(deliverAddress.getAddressDetail());
			}

			viewHolder.lsAddressTv.setText(builder.toString());
			// With mDeliverId 42, only the row whose getDeliverId() is 42 shows the mark; with
			// mDeliverId 0, only position 0 shows it.
			if (mDeliverId != 0 && mDeliverId == deliverAddress.getDeliverId()) {
				viewHolder.lsAddressCheckedIv.setVisibility(View.VISIBLE);
			} else if (mDeliverId == 0 && position == 0) {
				viewHolder.lsAddressCheckedIv.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the layout, unlike GONE, and it also clears
				// a mark left on a recycled row.
				viewHolder.lsAddressCheckedIv.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView lsAddressTv;
		ImageView lsAddressCheckedIv;
	}

}
