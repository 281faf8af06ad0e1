/*
 * Binds search-result cards to list rows that show a picture, a title, a time line and an address.
 * Rows are filled only for cards that are ActivityCard instances. Pictures load through an image
 * loader that the constructor builds over a request queue and an image cache, both created from
 * the application object. Each bind clears the time and address text before filling it, because a
 * recycled row still holds the previous card's values.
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
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ActivityCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ICard;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LsSearchResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<CardData> mDataList = new ArrayList<CardData>();
	private CustomImageLoader mImageLoader;

	public LsSearchResultAdapter(Context context) {
		mContext = context;
		RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(queue, cache);
		mImageLoader.setBatchedResponseDelay(0);
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets its holder from the tag set when the row was first inflated, so the
		// four findViewById lookups run only once per row.
		View result = convertView;
		ViewHolder holder = null;
		ICard card = mDataList.get(position).getCard();
		if (card instanceof ActivityCard) {
			ActivityCard activityCard = (ActivityCard) card;
			if (result == null) {
				holder = new ViewHolder();
				result = LayoutInflater.from(mContext).inflate(R.layout.ls_search_result_item, parent, false);
				holder.imageView = (WXNetworkImageView) result.findViewById(R.id.image);
				holder.name = (TextView) result.findViewById(R.id.name);
				holder.time = (TextView) result.findViewById(R.id.time);
				holder.address = (TextView) result.findViewById(R.id.address);
				result.setTag(holder);
			} else {
				holder = (ViewHolder) result.getTag();
			}
			holder.imageView.setEnable(true);
			final String cdnImageUrl = activityCard.getMainPicture();
			// CDN pictures are requested with a size suffix appended to the URL; any other URL is
			// loaded unchanged.
			if (Util.isCdnImage(cdnImageUrl)) {
				holder.imageView.setImageUrl(cdnImageUrl + "_200x200.jpg", mImageLoader);
			} else {
				holder.imageView.setImageUrl(cdnImageUrl, mImageLoader);
			}
			holder.name.setText(activityCard.getTitle());

			// This is cleared first because neither branch below is sure to set the text: an empty
			// end time or a null begin time leaves it blank.
			holder.time.setText("");
			// Activity type "1" shows an expiry built from the end time, read as epoch
			// milliseconds. Calendar.MONTH counts from zero, so 1 is added, and a value in the
			// third month renders as 3 followed by the month marker.
			if ("1".equals(activityCard.getActivityType())) {
				String endTime = activityCard.getActiveEndTime();
				if (!TextUtils.isEmpty(endTime)) {
					long finalTime = Long.parseLong(endTime);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(finalTime);
					endTime = (1 + calendar.get(Calendar.MONTH)) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日前有效";
					holder.time.setText(String.format(mContext.getString(R.string.time_prefix_string), endTime));
				}
			} else {
				// Any other type shows the begin time, parsed as a long and formatted by
				// CommonUtil.
				if (activityCard.getActiveBeginTime() != null) {
					String activeBeginTime = CommonUtil.getTimeStringFromUnixTime(mContext, Long.parseLong(activityCard.getActiveBeginTime()), true, true);
					holder.time.setText(String.format(mContext.getString(R.string.time_prefix_string), activeBeginTime));
				}
			}

			String locationDescription;
			// The card stores its location as JSON text, which is decoded here into a Location.
			Location location = JSONWrapper.fromJson(activityCard.getLocation(), Location.class);

			// Parts are joined without separators, province first and street address last. A card
			// that names no place shows no address.
			holder.address.setText("");
			if (location != null) {
				locationDescription = location.getProvince() + location.getCity() + location.getDistrict() + location.getAddress();
				holder.address.setText(String.format(mContext.getString(R.string.address_prefix_string), locationDescription));
			}
		}
		return result;
	}

	/**
	 * Replaces the list reference without notifying observers.
	 */
	public void setDataList(List<CardData> dataList) {
		mDataList = dataList;
	}

	/**
	 * Holds one row's views and is stored as that row's tag.
	 */
	class ViewHolder {
		WXNetworkImageView imageView;
		TextView name;
		TextView time;
		TextView address;
	}
}
