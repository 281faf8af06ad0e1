/*
 * Lists filter categories. Each row shows the category name and an icon looked up by category id
 * in the supplied map, with a fallback icon when the id has no entry. The highlighted row is the
 * one whose id equals mLastFilterResultString, or row 0 when that string is empty. Tapping an
 * unselected row stores its id, redraws the list and logs the click. It then opens the quick-entry
 * screen with a JSON condition built from the id and finishes the activity. Tapping a selected row
 * only restyles it as unselected and leaves the stored id unchanged.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.DataList;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LsFilterAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater mInflater;
	private List<DataList> mDataList;
	private Activity activity;
	/**
	 * The initial HashMap is replaced by the constructor argument. It maps category id to a
	 * drawable resource id.
	 */
	private Map<String, Integer> mNameMap = new HashMap<String, Integer>();
	/**
	 * Id of the chosen category. When it is null or empty, the first row is drawn as chosen.
	 */
	private String mLastFilterResultString;
	
	public LsFilterAdapter(Activity context, List<DataList> list, Map<String, Integer> nameMap) {
		activity = context;
		mDataList = list;
		mNameMap = nameMap;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		// The list must be non-null, because there is no null guard here.
		return mDataList.size();
	}
	
	public Object getItem(int position) {
		return mDataList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}    

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ls_choose_hobbies_item, parent, false);
			holder.textHobby = (TextView)convertView.findViewById(R.id.text_hobby);
			holder.iconHobby = (ImageView)convertView.findViewById(R.id.icon_hobby);
			// The holder lives under the default tag and the position under a keyed tag, so they
			// do not overwrite each other.
			convertView.setTag(holder);
			convertView.setOnClickListener(this);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled view may have shown another position. onClick reads
		// this tag to find the item.
		convertView.setTag(R.id.text_hobby,position);
		DataList item = mDataList.get(position);
		if (item != null) {
			holder.textHobby.setText(item.getName());
			String id = item.getId();
			Integer iconResId = mNameMap.get(id);
			if (iconResId != null) {
				holder.iconHobby.setImageResource(iconResId);
			} else {
				//默认为其他
				holder.iconHobby.setImageResource(R.drawable.personalcenter_tag_another);
			}
			// Every branch sets the background, text colour, icon filter and selected flag,
			// because a recycled row still carries the previous row's styling. Example: with a
			// stored id of "12", only the row whose id is "12" takes this branch.
			if(!TextUtils.isEmpty(id)&&id.equals(mLastFilterResultString)){
				convertView.setBackgroundResource(R.drawable.ls_hobby_item_selected);
				holder.textHobby.setTextColor(Color.WHITE);
				holder.iconHobby.setColorFilter(Color.WHITE);
				convertView.setSelected(true);
			}else if(TextUtils.isEmpty(mLastFilterResultString)  && position == 0){
				convertView.setSelected(true);
				convertView.setBackgroundResource(R.drawable.ls_hobby_item_selected);
				holder.textHobby.setTextColor(Color.WHITE);
				holder.iconHobby.setColorFilter(Color.WHITE);
			}else{
				convertView.setBackgroundResource(R.drawable.ls_hobby_item_bg);
				convertView.setSelected(false);
				holder.textHobby.setTextColor(Color.parseColor("#333333"));
				holder.iconHobby.setColorFilter(0x00000000);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView textHobby;
		ImageView iconHobby;

	}

	public void setLastFilterResultString(String mLastFilterResultString) {
		this.mLastFilterResultString = mLastFilterResultString;
	}

	@Override
	public void onClick(View v) {
		// Deselecting does not clear mLastFilterResultString, so the next bind can highlight this
		// row again.
		if(v.isSelected()){
			v.setSelected(false);
			v.setBackgroundResource(R.drawable.ls_hobby_item_bg);
			TextView text = (TextView)v.findViewById(R.id.text_hobby);
			ImageView iconView = (ImageView)v.findViewById(R.id.icon_hobby);
			text.setTextColor(Color.parseColor("#333333"));
			iconView.setColorFilter(0x00000000);
		}else{				
			v.setSelected(true);
			TextView text = (TextView)v.findViewById(R.id.text_hobby);
			ImageView iconView = (ImageView)v.findViewById(R.id.icon_hobby);
			text.setTextColor(Color.WHITE);
			iconView.setColorFilter(Color.WHITE);
			// The tag is absent on a view that getView never bound, and the instanceof check skips
			// such views.
			Object tag = v.getTag(R.id.text_hobby);
			if (tag instanceof Integer) {
				int position = (Integer)tag;
				DataList item = mDataList.get(position);
				if (item != null) {
					mLastFilterResultString = item.getId();
					// Stores the id before notifying, so the redraw highlights only this row.
					notifyDataSetChanged();
					//埋点：搜索过滤点击
					TBS.Adv.ctrlClicked("Page_QFW_Sort", CT.Button, "QFW_Sort_Click_" + mLastFilterResultString);
					Intent data = new Intent();
					String filterResultString = item.getId();
					// Id "0" is sent as an empty filter. For example, id "0" gives an empty
					// filter_result and the JSON {"condition":""}.
					if("0".equals(filterResultString)){
						data.putExtra("filter_result", "");
					}else{
						data.putExtra("filter_result", filterResultString);
					}
					data.putExtra("filter_result_name", item.getName());
					JSONObject jsonCondition = new JSONObject();
					try {
						if("0".equals(filterResultString)){
							jsonCondition.put("condition", "");
						}else{
							jsonCondition.put("condition", filterResultString);
						}
					} catch (Exception e) {}
					com.alibaba.mobileim.ui.lightservice.LsTransGate.gotoQuickEntryActivity(activity,item.getName(), jsonCondition.toString());
					// Closes the filter screen once the quick-entry screen has been requested.
					activity.finish();
				}
			}
		}
		
	}
}
