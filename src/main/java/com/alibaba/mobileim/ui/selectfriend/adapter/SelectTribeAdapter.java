/*
 * Supplies rows for a tribe picker list. Each row is a big CoSingleLineItemView with a head image,
 * the tribe name and, when the adapter was built in checking mode, a checkbox. Check state is read
 * from a caller-owned map keyed by tribe id, and a missing entry counts as unchecked.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;
import java.util.Map;

public class SelectTribeAdapter extends BaseAdapter {
	private List<IXTribeItem> mTribeList;
	private Map<Long, Boolean> mCheckedMap;
	private Context mContext;
	private boolean isChecked;

	public SelectTribeAdapter(Context context, List<IXTribeItem> tribeList, Map<Long, Boolean> checkedMap, boolean isChecked) {
		mTribeList = tribeList;
		mContext = context;
		mCheckedMap = checkedMap;
		this.isChecked = isChecked;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mTribeList != null ? mTribeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTribeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        final CoSingleLineItemView coSingleLineItemView;
        if (convertView != null) {
            coSingleLineItemView = (CoSingleLineItemView) convertView;
        } else {
            coSingleLineItemView = new CoSingleLineItemView(mContext);
            // The BIG type and divider margin are set only when a view is created; recycled views
            // keep them.
            coSingleLineItemView.setType(CoSingleLineItemView.ItemType.BIG);
			coSingleLineItemView.showDividerMargin(true);
            convertView = coSingleLineItemView;
        }

		// Checkbox visibility is applied on every bind because rows are recycled across positions.
		if (isChecked) {
			coSingleLineItemView.showCheckBox(true);
		} else {
			coSingleLineItemView.showCheckBox(false);
		}
		// A position past the end of the list, a null item, or a tribe id of 0 skips the binding,
		// so such a row's content is not updated.
		if(mTribeList != null && position < mTribeList.size()){
			IXTribeItem tribe = mTribeList.get(position);
			if(tribe != null && tribe.getTribeId() != 0){
				long tribeId = tribe.getTribeId();
                // A null map entry is treated as unchecked before unboxing, which avoids a
                // NullPointerException.
                coSingleLineItemView.mCheckBox.setChecked(mCheckedMap.get(tribeId) != null && mCheckedMap.get(tribeId));
                // The default tribe head is set first, so the row shows it rather than a recycled
                // row's old icon until the tribe icon loads.
                coSingleLineItemView.setHeadImageView(mContext.getResources().getDrawable(R.drawable.aliwx_tribe_head_default));
                new YWImageLoadHelper(mContext, coSingleLineItemView.getHeadImageView()).setImageUrl(tribe.getTribeIcon());
                coSingleLineItemView.setTitleText(tribe.getShowName());
			}
		}
		return convertView;
	}

}
