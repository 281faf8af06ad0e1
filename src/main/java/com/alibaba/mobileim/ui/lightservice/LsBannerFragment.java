/*
 * Shows one banner image for the item passed in the fragment arguments, and turns a tap into an
 * app action. onCreate builds the image loader and picks a thumbnail width bucket from the screen
 * width. onCreateView reads the banner, its position and its height from the arguments, then
 * builds the image view. A tap logs a click event and hands the banner's content URL to
 * ActionUtils. If that action returns an intent, callAction adds the banner's share details to it
 * and starts it.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LsBannerFragment extends BaseFragment {

	private CustomImageLoader mImageLoader;

	public final static String Position = "position";
	public final static String Banner = "Banner";
	public static final String Height = "height";

	/**
	 * The bundle is expected to carry a parcelable DataList under Banner, an int under Position
	 * and a height in dp under Height; onCreateView reads all three.
	 */
	public static LsBannerFragment newInstance(Bundle bundle) {
		LsBannerFragment fragment = new LsBannerFragment();
		fragment.setArguments(bundle);
		fragment.setRetainInstance(false);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each fragment instance gets its own Volley request queue, while the image cache is
		// looked up or created under Constants.imageRootPath.
		RequestQueue queue = Volley.newRequestQueue(IMChannel
				.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(),
				Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(queue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);// 不延迟调用，否则会有延迟

		int screenWidth = IMChannel.getApplication().getResources()
				.getDisplayMetrics().widthPixels;
		// The width is bucketed for the CDN thumbnail request: a 1080 px screen gives 720, and a
		// 719 px or 480 px screen gives 480.
		if (screenWidth >= 720) {
			mImageSize = 720;
		} else {
			mImageSize = 480;
		}
	}

	private DataList mDataList;
	private int mPosition;
	private int mImageSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

		Bundle args = getArguments();
		// getDimension returns pixels. When arguments exist this default is always replaced, and a
		// missing Height key reads as 0 because Bundle.getInt defaults to 0.
		int height = (int) getActivity().getResources().getDimension(
		    R.dimen.ls_BANNER_HEIGHT_IN_DP);
		if (args != null) {
			mDataList = args.getParcelable(LsBannerFragment.Banner);
			mPosition = args.getInt(LsBannerFragment.Position);
			height = CommonUtil.dip2px(getActivity(), args.getInt(LsBannerFragment.Height));
		}
		
		WxCustomNetworkImageView mImageView = new WxCustomNetworkImageView(getActivity());
		// Height is in pixels here; the dp argument was converted above.
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				height));
		mImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tracking event records both the content URL and this banner's position in
				// the carousel.
				TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Click_Banner",
					"url="+mDataList.getContentUrl(), "pos="+mPosition);
				
				// The content URL is the only action. The "BANNER" tag tells the callback to
				// attach share details to any intent it gets back.
				List<String> actionList = new ArrayList<String>();
				actionList.add(mDataList.getContentUrl());
				callAction(actionList, "BANNER", mDataList);
			}
		});
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setErrorImageResId(R.drawable.pic_loading);
		mImageView.setDefaultImageResId(R.drawable.pic_loading);
		// Without a DataList no URL is set, so the view keeps showing the pic_loading placeholder.
		if (mDataList != null) {
			String url = CommonUtil.getCustomCdnThumbURL(mImageView,
					mDataList.getMainPic(), mImageSize);
			mImageView.setImageUrlEnabled(url, mImageLoader);
		}
		return mImageView;
	}

	
	/**
	 * Does nothing for a null or empty list. The actions run with the current account's WX
	 * context, and only an intent result leads to anything here, since success without an intent
	 * and errors are ignored.
	 */
	private void callAction(List<String> actionList, final String param, final DataList dataList) {
		if (actionList == null || actionList.size() <= 0) {
			return;
		}
		ActionUtils.callActions(getActivity(), actionList, WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {
			@Override
			public void onSuccess(Map<String, Object> arg0) {
			}

			@Override
			public void onSuccessResultIntent(int arg0, Intent intent) {
				// For the BANNER tag, the banner's fields go into a nested bundle under "extra"
				// and "from" is set to ls_share. Any other tag starts the returned intent
				// unchanged.
				if(param != null && param.equals("BANNER")) {
					Bundle bundle = new Bundle();
					bundle.putString("contentUrl", dataList.getContentUrl());
					bundle.putString("shareUrl", dataList.getShareUrl());
					bundle.putString("title", dataList.getTitle());
					bundle.putString("recommend", dataList.getRecommend());
					bundle.putString("mainPic", dataList.getMainPic());
					intent.putExtra("extra", bundle);
					intent.putExtra("from", "ls_share");
				}
				startActivity(intent);
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
			
		});
	}
	
	/**
	 * Wraps the actions in a JSON object; for example, ["a","b"] becomes {"action":["a","b"]}. A
	 * JSONException is only printed, and whatever was built up to that point is returned.
	 */
	private String getActionParam(List<String> actionList) {
		JSONObject param = new JSONObject();
		JSONArray actions = new JSONArray();
		try {
			for (int i = 0; i < actionList.size(); i++) {
				actions.put(i, actionList.get(i));
			}
			param.put("action", actions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param.toString();
	}
	/**
	 * Always reports the back press as not handled by this fragment.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void clearGestureLayout() {

	}

}
