/*
 * Supplies rows for picking tribe members. Each row is inflated from aliwx_recent_select_item, and
 * its head image, name and checkbox are cached in a ViewHolder stored as the view's tag. Head URLs
 * and online state are resolved through ContactHeadParser.parse, whose callback paints the head
 * and grays it when the member is offline. loadAsyncTask hands the parser maxVisibleCount and
 * starts its head loading. Check state comes from a caller-owned map keyed by member uid.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.sdk.android.support.R;

import java.util.List;
import java.util.Map;

public class SelectTribeMemberAdapter extends WwAsyncBaseAdapter {
	private static final String TAG = "SelectTribeMemberAdapter";
	private List<YWTribeMember> mTribeMemberList;
	private Map<String, Boolean> checkMap;
	private boolean checked;
	private YWIMKit ywimKit;
	private ContactHeadParser mHelper;
    private LayoutInflater mlayoutInflater;
    
	public SelectTribeMemberAdapter(Activity context, List<YWTribeMember> TribeMemberList, Map<String, Boolean> checkMap,
			boolean checked, YWIMKit ywimKit) {
		mTribeMemberList = TribeMemberList;
		this.checkMap = checkMap;
		this.checked = checked;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ywimKit = ywimKit;
		// The parser is given this adapter and the kit's user context; getView registers each
		// member with it through parse.
		mHelper = new ContactHeadParser(context, this,this.ywimKit.getUserContext());
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mTribeMemberList != null ? mTribeMemberList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only a null list is guarded; a position outside the list still throws.
		return mTribeMemberList != null ? mTribeMemberList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		WXNetworkImageView headView;
		TextView nameView;
		CheckBox checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// A recycled view carries the holder that was attached when it was inflated below.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mlayoutInflater.inflate(
					R.layout.aliwx_recent_select_item, parent, false);
			holder = new ViewHolder();
			holder.headView = (WXNetworkImageView) convertView.findViewById(R.id.recent_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.recent_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.recent_select_box);
			convertView.setTag(holder);
		}
		// Graying is cleared before binding so a recycled row does not stay gray from a previous
		// offline member; the parse callback may set it again.
		GrayRoundRectFeature.safeSetGayFeature(holder.headView, false);
		if(checked){
			holder.checkBox.setVisibility(View.VISIBLE);
		} else{
			holder.checkBox.setVisibility(View.GONE);
		}
		if(mTribeMemberList != null && position < mTribeMemberList.size()){
			// The list must hold WXTribeMember instances; any other YWTribeMember implementation
			// fails this cast.
			final WXTribeMember member = (WXTribeMember) mTribeMemberList.get(position);
			if(member != null){
				String showName = member.getShowName();
				holder.nameView.setText(showName);
				// A uid missing from checkMap counts as unchecked.
				holder.checkBox.setChecked(checkMap.get(member.getUid()) != null  && checkMap.get(member.getUid()));
				// A final copy of the holder is needed for the anonymous callback below to capture
				// it.
				final ViewHolder finalHolder = holder;
				mHelper.parse(member.getUserId(), member.getAppKey(), true, new ContactHeadParser.ContactHeadParserCallback() {
					
					@Override
					public void onSuccess(String url, boolean isOnline) {
						IMImageViewConfig imageViewConfig = new IMImageViewConfig(url);
						// Gray is the inverse of online: an offline member's head is grayed, an
						// online one's is not.
						GrayRoundRectFeature.safeSetGayFeature(finalHolder.headView, !isOnline);
						finalHolder.headView.setImageUrl(imageViewConfig);
					}
					
					@Override
					public void onError(Bitmap icon) {
						// On failure, the bitmap supplied by the parser becomes the head's
						// placeholder.
						finalHolder.headView.setPlaceHoldDrawable(new BitmapDrawable(icon));
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public void loadAsyncTask() {
		// The visible-row limit is passed on before loading starts, so loadAyncHead works with the
		// current value.
		mHelper.setMaxVisible(maxVisibleCount);
		mHelper.loadAyncHead();
		
	}
	/**
	 * Stays 0 until setMaxVisibleCount is called.
	 */
	private int maxVisibleCount;
	public int getMaxVisibleCount() {
		return maxVisibleCount;
	}
	public void setMaxVisibleCount(int maxVisibleCount) {
		this.maxVisibleCount = maxVisibleCount;
	}

}
