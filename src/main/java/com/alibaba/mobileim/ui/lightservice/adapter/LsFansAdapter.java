/*
 * Lists fans with an avatar, a name and a row of optional gender, age and career labels. Each
 * entry's career code is turned into a Chinese label through a fixed map filled in the
 * constructor. Avatars load through one shared image loader. A label gets a dot drawable on its
 * left only when an earlier label in the row is visible, so the dots separate only labels that are
 * present. The list is supplied from outside through setList.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans.DataList;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LsFansAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<DataList> list;

	private CustomImageLoader mImageLoader;
	/**
	 * Maps career codes "0" to "5" to display labels. Any other code, including null, yields null,
	 * and the career label is then hidden.
	 */
	private Map<String, String> mCareerMap = new HashMap<String, String>();

	public LsFansAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

		// 头像图片加载
		RequestQueue queue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(queue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);
		
		initCareerMap();
	}

	private void initCareerMap() {
		mCareerMap.put("0", "学生");
		mCareerMap.put("1", "白领");
		mCareerMap.put("2", "公务员");
		mCareerMap.put("3", "企事业单位");
		mCareerMap.put("4", "自由职业");
		mCareerMap.put("5", "其他");
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads the list while it is null.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ls_act_buylist_item,
					parent, false);
			ViewHolder holder = new ViewHolder();
			holder.headIv = (WxNetworkCircleImageView) convertView
					.findViewById(R.id.buylist_avatar_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.genderTv = (TextView) convertView
					.findViewById(R.id.gender_tv);

			holder.ageTv = (TextView) convertView.findViewById(R.id.age_tv);
			holder.careerTv = (TextView) convertView
					.findViewById(R.id.career_tv);
			convertView.setTag(holder);
		}

		// The holder is read from the tag on both paths, because a fresh row had its holder stored
		// just above.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		DataList datalist = list.get(position);
		viewHolder.nameTv.setText(datalist.getName());
		
		String gender = datalist.getGender();
		// The male image is set on every bind, so a recycled row that showed a female entry does
		// not keep the female default or error image.
		viewHolder.headIv.setDefaultImageResId(R.drawable.person_boy);
		viewHolder.headIv.setErrorImageResId(R.drawable.person_boy);
		// Gender matches "m" or "f" ignoring case; any other value, or an empty one, hides the
		// gender label.
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equalsIgnoreCase("m")) {
				viewHolder.genderTv.setText("男");
				viewHolder.genderTv.setVisibility(View.VISIBLE);
			} else if (gender.equalsIgnoreCase("f")) {
				viewHolder.headIv.setDefaultImageResId(R.drawable.person_girl);
				viewHolder.headIv.setErrorImageResId(R.drawable.person_girl);
				viewHolder.genderTv.setText("女");
				viewHolder.genderTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.genderTv.setVisibility(View.GONE);
			}
		} else {
			viewHolder.genderTv.setVisibility(View.GONE);
		}

		String age = datalist.getAge();
		if (!TextUtils.isEmpty(age)) {
			viewHolder.ageTv.setVisibility(View.VISIBLE);
			viewHolder.ageTv.setText(age);
			// The dot serves as a separator, so it is drawn only when the gender label is visible.
			// For example, gender "F" and age "25" put a dot before 25, while an empty gender
			// leaves 25 without one. Clearing the drawables also removes a dot left on a recycled
			// row.
			if(viewHolder.genderTv.getVisibility() == View.GONE){
				viewHolder.ageTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
			}else{
				viewHolder.ageTv.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(R.drawable.ls_main_skill_dot), null,
						null, null);
			}
		}else{
			viewHolder.ageTv.setVisibility(View.GONE);
		}

		String careertype = datalist.getCareer();
		String careerString = mCareerMap.get(careertype);
		if (!TextUtils.isEmpty(careerString)) {
			viewHolder.careerTv.setText(careerString);
			viewHolder.careerTv.setVisibility(View.VISIBLE);
			// Career gets a dot when gender or age is visible. For example, no gender, age "30"
			// and career code "1" show 30, then a dot before the 白领 label.
			if(viewHolder.genderTv.getVisibility() == View.GONE && viewHolder.ageTv.getVisibility() == View.GONE){
				viewHolder.careerTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
			}else{
				viewHolder.careerTv.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(R.drawable.ls_main_skill_dot), null,
						null, null);
			}
		}else{
			viewHolder.careerTv.setVisibility(View.GONE);
		}

		String imageString = datalist.getAvatar();
		if(!TextUtils.isEmpty(imageString)) {
			// The avatar URL is passed through CommonUtil to get a thumbnail URL for this view
			// before loading.
			imageString = CommonUtil.getCustomCdnThumbURL(viewHolder.headIv, imageString, 80);
			viewHolder.headIv.setImageUrlEnabled(imageString, mImageLoader);
		} else {
			// An empty avatar still reaches the view, as null, so each bind sets the image from
			// this row's own data.
			viewHolder.headIv.setImageUrlEnabled(null, mImageLoader);
		}
		
		return convertView;
	}

	private class ViewHolder {
		WxNetworkCircleImageView headIv;
		TextView nameTv;
		TextView genderTv;
		TextView ageTv;
		TextView careerTv;
	}

	public List<DataList> getList() {
		return list;
	}

	/**
	 * Stores the given reference as is. Callers must call notifyDataSetChanged afterwards for the
	 * list to redraw.
	 */
	public void setList(List<DataList> list) {
		this.list = list;
	}

}
