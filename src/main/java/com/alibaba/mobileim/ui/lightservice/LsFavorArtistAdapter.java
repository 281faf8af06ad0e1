/*
 * Binds followed-artist DataList items into rows inflated from the layout given to the
 * constructor. Avatars load through a CustomImageLoader built on a Volley request queue and an
 * IMImageCache. Each bind fills the skill, name, career years, course count and summary, then
 * attaches a click listener. For status "0" the listener shows a toast; otherwise it records a
 * statistics click and opens that artist's detail page. The rows come from the items list
 * inherited from PagingBaseAdapter, which getCount and getItem read.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artistfavorlist.DataList;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.common.CommonViewHolder;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;

public class LsFavorArtistAdapter extends PagingBaseAdapter<DataList> {
	private Context mLocalContext;
	private int mLocalResId;
	private LayoutInflater mLocalInflater;
	private String mPage;

	/**
	 * Each adapter builds its own Volley request queue and image loader; a batched response delay
	 * of 0 hands each image to its view as soon as it arrives.
	 */
	public LsFavorArtistAdapter(Context context, int resID,String page) {
		mLocalContext = context;
		mLocalInflater = (LayoutInflater) mLocalContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLocalResId = resID;
		mPage=page;

		RequestQueue requestQueue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(requestQueue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);
	}

	private CustomImageLoader mImageLoader;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		View view;

		// A recycled row view is reused, so every field below is set or hidden on each bind to
		// clear old content.
		if (convertView == null) {
			view = mLocalInflater.inflate(mLocalResId, null);
		} else {
			view = convertView;
		}

		CommonViewHolder holder = CommonViewHolder.get(view);
		// getItem returns null outside 0..getCount()-1, so this relies on the list passing
		// positions within range.
		final DataList item = getItem(position);

		WxNetworkCircleImageView head = (WxNetworkCircleImageView) holder.getView(R.id.imgHeader);
		head.setEnable(true);
		head.setImageUrl(item.getAvatar(), mImageLoader);

		TextView skillTitle = (TextView) holder.getView(R.id.tskill);
		// Only the first skill is shown; with no skills the view is hidden so a recycled row keeps
		// no earlier text.
		if (item.getSkills() != null && item.getSkills().size()>0) {
			skillTitle.setText((CharSequence) item.getSkills().get(0));
			skillTitle.setVisibility(View.VISIBLE);
		}
		else {
			skillTitle.setVisibility(View.GONE);
		}

		TextView name = (TextView) holder.getView(R.id.tname);
		// Status "0" marks a retired service provider
		if (item.getStatus() != null && item.getStatus().equals("0"))
			name.setText("【已隐退】"+item.getName());
		else name.setText(item.getName());

		TextView wokingTime = (TextView) holder.getView(R.id.tcarrer);
		// An empty or null career age is shown as 0 years.
		if (!TextUtils.isEmpty(item.getCareerAge())) {
			wokingTime.setText("从业" + item.getCareerAge() + "年");
		} else {
			wokingTime.setText("从业0年");
		}

		TextView openCourseNum = (TextView) holder.getView(R.id.tkaike);
		// A missing course count is shown as 0.
		if (!TextUtils.isEmpty(item.getCourseCount())) {
			openCourseNum.setText("已开课: " + item.getCourseCount());
		} else {
			openCourseNum.setText("已开课: 0");
		}

		TextView signature = (TextView) holder.getView(R.id.tsummary);
		// The summary is wrapped in quotation marks; an empty one is shown as quotes around a
		// space.
		if (!TextUtils.isEmpty(item.getSummary()))
			signature.setText("“" + item.getSummary() + "”");
		else
			signature.setText("“ ”");

		// A new listener is made on each bind and captures this position's item, so a recycled row
		// opens the artist it currently shows.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getStatus() != null && item.getStatus().equals("0")) {
					NotificationUtils.showToast("该服务者已隐退", mLocalContext);
					return;
				}
				LsTbsWrapper.ctrlClickedButton(mPage,
						"QFW_Click_ISPPage");
				LsTransGate.viewLsArtistDetail(mLocalContext, item.getUserId());

			}
		});

		return view;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public DataList getItem(int position) {
		return (position >= 0 && position < getCount()) ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The row's position is used as its id.
		return position;
	}
}
