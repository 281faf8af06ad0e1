/*
 * Binds a list of sign-up records to rows showing an avatar, a name with an optional head count,
 * and gender, age and career labels. The constructor prepares an image loader and the career
 * table, and getView inflates or reuses a row and keeps its child views in a ViewHolder tag. It
 * fills the labels in a fixed order, because whether age and career get a leading dot depends on
 * which earlier labels ended up visible.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyList;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.HashMap;
import java.util.Map;

public class LsActBuylistAdapter extends PagingBaseAdapter<LsBuyList> {

	/**
	 * Career code to label, filled once by initCareerMap; a code missing from the table, or null,
	 * looks up null and hides the career label.
	 */
	private Map<String, String> mCareerMap = new HashMap<String, String>();
    private Context mContext;
    private CustomImageLoader mImageLoader;
    private LayoutInflater mInflater;
	
	public LsActBuylistAdapter(Context msgContext) {
		mContext = msgContext;
		
    	//图片下载请求和缓冲
		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
		// The loader pairs a new per-adapter Volley queue with the cache found or created under
		// the image root path; a batched response delay of 0 means responses are not held back to
		// be delivered together.
		mImageLoader = new CustomImageLoader(requestQueue,imageCache);
		mImageLoader.setBatchedResponseDelay(0);
		initCareerMap();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void initCareerMap() {
		// 0代表学生，1代表白领，2代表公务员，3代表企事业单位，4代表自由职业，5代表其他
		mCareerMap.put("0", "学生");
		mCareerMap.put("1", "白领");
		mCareerMap.put("2", "公务员");
		mCareerMap.put("3", "企事业单位");
		mCareerMap.put("4", "自由职业");
		mCareerMap.put("5", "其他");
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
		// Row ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if(view == null) {
			view = mInflater.inflate(R.layout.ls_act_buylist_item, parent, false);
			holder = new ViewHolder();
			holder.headIv = (WxNetworkCircleImageView) view.findViewById(R.id.buylist_avatar_iv);
			holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
			holder.genderTv = (TextView) view.findViewById(R.id.gender_tv);
			holder.ageTv = (TextView) view.findViewById(R.id.age_tv);
			holder.careerTv = (TextView) view.findViewById(R.id.career_tv);
			view.setTag(holder);
		}
		// Read back from the tag on both paths, so a freshly inflated row and a recycled one are
		// handled alike.
		holder = (ViewHolder) view.getTag();
		final LsBuyList buyItem = (LsBuyList) getItem(position);
		final String orderCount = buyItem.getEnrollCount();
		
		// The name is always set; the count is only added when the enrol count parses as an int;
		// a non-numeric count is caught and logged.
		holder.nameTv.setText(TextUtils.isEmpty(buyItem.getName()) ? buyItem.getNick() : buyItem.getName());
		if(!TextUtils.isEmpty(orderCount)){
			try {
				final int orderCountInt = Integer.parseInt(orderCount);
				String nameString = buyItem.getName();
				if(TextUtils.isEmpty(nameString)){
					nameString = buyItem.getNick();
				}
				// The suffix is appended only above 1: a count of "3" shows the name followed by
				// the sign-up text and 3, "1" or "0" shows the bare name, and "abc" throws,
				// leaving the name set before the block.
				if(orderCountInt > 1){
					nameString += "报名了" + orderCountInt + "人";
					holder.nameTv.setText(nameString);
				}else{
					holder.nameTv.setText(nameString);
				}
			} catch (Exception e) {
				WxLog.e("Exception", e.getMessage(),e);
			}
		}
		// 加载性别图片
		final String genderCode = buyItem.getGender();
		// Defaults are reset to the boy picture on every bind because a recycled row may still
		// hold the girl picture from an earlier item; only "f", in any case, switches them.
		holder.headIv.setDefaultImageResId(R.drawable.person_boy);
        holder.headIv.setErrorImageResId(R.drawable.person_boy);
		if (!TextUtils.isEmpty(genderCode)) {
			// 性别male = m, female=f
			if (genderCode.equalsIgnoreCase("m")) {
				holder.genderTv.setText("男");
				holder.genderTv.setVisibility(View.VISIBLE);
			} else if (genderCode.equalsIgnoreCase("f")) {
				holder.headIv.setDefaultImageResId(R.drawable.person_girl);
		        holder.headIv.setErrorImageResId(R.drawable.person_girl);
				holder.genderTv.setText("女");
				holder.genderTv.setVisibility(View.VISIBLE);
			} else {
				// Any code other than m or f hides the gender label.
				holder.genderTv.setVisibility(View.GONE);
			}
		} else {
			holder.genderTv.setVisibility(View.GONE);
		}

		// 加载年龄
		final String ageStr = buyItem.getAge();
		if (!TextUtils.isEmpty(ageStr)) {
			holder.ageTv.setVisibility(View.VISIBLE);
			holder.ageTv.setText(ageStr);
			// The separator dot is drawn only when the gender label is visible, which is why
			// gender must be bound before age.
			if (holder.genderTv.getVisibility() == View.GONE) {
				holder.ageTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			} else {
				holder.ageTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
						.getDrawable(R.drawable.ls_main_skill_dot), null, null,
						null);
			}
		} else {
			holder.ageTv.setVisibility(View.GONE);
		}

		// 加载职业

		String careerCode = buyItem.getCareer();
		String occupation = mCareerMap.get(careerCode);

		if (!TextUtils.isEmpty(occupation)) {
			holder.careerTv.setText(occupation);
			holder.careerTv.setVisibility(View.VISIBLE);

			// Career gets a dot if either age or gender is showing, so it relies on both being
			// bound first.
			if (holder.ageTv.getVisibility() == View.GONE
					&& holder.genderTv.getVisibility() == View.GONE) {
				holder.careerTv.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			} else {
				holder.careerTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
						.getDrawable(R.drawable.ls_main_skill_dot), null, null,
						null);
			}
		} else {
			holder.careerTv.setVisibility(View.GONE);
		}
		//加载图片
		final String head = buyItem.getAvatar();
		if (!TextUtils.isEmpty(head)) {
			//加入控件宽度
			String headUrl = CommonUtil.getCustomCdnThumbURL(holder.headIv, head, 80);
			// The thumbnail URL is built for this view at size 80; an empty avatar still calls
			// setImageUrlEnabled, with null, rather than leaving the view as it was.
			holder.headIv.setImageUrlEnabled(headUrl,mImageLoader);
		} else {
			holder.headIv.setImageUrlEnabled(null, mImageLoader);
		}
		return view;
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		WxNetworkCircleImageView headIv;
		TextView nameTv;
		TextView genderTv;
		TextView ageTv;
		TextView careerTv;
	}
}
