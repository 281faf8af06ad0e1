/*
 * Lists the user's favourite topics, loaded 20 per page from ShoppingCircleManager with this
 * fragment as the callback, and pages in more when scrolled to the end. A two-element onSuccess
 * result carries the topic list and the favourite count; these go to the adapter and, through the
 * host activity's OnTitleNumberChangedListener, to the tab title. A one-element
 * "init_data_success" string restarts from page 1. A long press offers a single cancel-favourite
 * action through HandleTopicStatus, and a tap opens the topic's redirect URL in
 * CustomHybridActivity.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.shoppingCircle.TopicItem;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.shoppingCircle.adapter.MyFavorTopicsAdapter;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

public class MyFavorTopicsFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IWxCallback {
	private ListView listView;
	private MyFavorTopicsAdapter adapter;
	private int visibleLastIndex = -1;
	private OnTitleNumberChangedListener mListener;
	private ArrayList<TopicItem> mTopicList;
	/**
	 * Favourite count from result[1] of the last list result, lowered by one after each successful
	 * unfavourite.
	 */
	private Long favTopicCount;
	/**
	 * Page results here carry no page number. Only the scroll handler advances this value, and an
	 * init_data_success string resets it to 1.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myfavortopics_fragment,
				container, false);
		listView = (ListView) view.findViewById(R.id.my_favor_topics_list);
		View emptyView = view.findViewById(R.id.empty_view);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		// setDivider resets the divider height, so the height must be set after it. That leaves an
		// empty 8 dp gap between rows.
		listView.setDivider(null);
		listView.setDividerHeight(dip2px(getActivity(), 8f));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		listView.setSelector(R.drawable.shopcircle_selector_bg);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement OnTitleNumberChangedListener, or this cast throws
		// ClassCastException.
		mListener = (OnTitleNumberChangedListener) getActivity();
		adapter = new MyFavorTopicsAdapter(getActivity());
		currentPage = 1;
		// Requests the first page of 20 topics; the reply arrives in onSuccess or onError.
		ShoppingCircleManager.getInstance().GetMyFavorTopics(currentPage, 20L, this, false);
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 8 dp at density 1.5 gives 12.0 + 0.5 = 12.5, which
		// truncates to 12.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onSuccess(Object... result) {
		// List result layout: [0] topic list, [1] favourite count as a Long.
		if (result != null && result.length == 2) {
			mTopicList = (ArrayList<TopicItem>) result[0];
			favTopicCount = (Long) result[1];
			if (adapter != null && mListener != null) {
				adapter.setList(mTopicList);
				adapter.notifyDataSetChanged();
				mListener.onTitleNumberChanged(
						"my_favor_topics", favTopicCount);
			}
		} else if (result != null && result.length == 1) {
			if (String.valueOf(result[0]).equalsIgnoreCase("init_data_success")
					&& adapter != null) {
				mListener = (OnTitleNumberChangedListener) getActivity();
				currentPage = 1;
				ShoppingCircleManager.getInstance().GetMyFavorTopics(currentPage, 20L, this, false);
			}
		}
	}

	@Override
	public void onError(int arg0, String arg1) {
		Toast.makeText(getActivity(), arg1, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgress(int arg0) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		// The dialog has one item, the cancel-favourite label, plus a negative button that only
		// dismisses it.
		final String item[] = { getActivity().getResources().getString(
				R.string.cancel_favor) };
		new WxAlertDialog.Builder(getActivity())
				.setTitle(mTopicList.get(position).getName())
				.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TBS.Adv.ctrlClicked("Page_WangXin_MyTab", CT.Button,
								"FavPage_ListItem_UnFav");
						// Without a network no request is made, and a net_null toast is shown
						// instead.
						if (NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
							// HandleTopicStatus returns a boolean. On true, the list is refreshed
							// and the title count drops by one; on false, a cancel_failure toast
							// appears.
							if(ShoppingCircleManager.getInstance().HandleTopicStatus(mTopicList.get(position).getTopicId(),"unfav"))
							{
								adapter.notifyDataSetChanged();
								favTopicCount--;
								mListener.onTitleNumberChanged("my_favor_topics", favTopicCount);
							}else{
								Toast.makeText(getActivity(), getActivity().getResources()
										.getString(R.string.cancel_failure),Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.net_null),
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(
						getActivity().getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the redirect URL is used; if it is empty, a warning is logged and nothing opens.
		if (mTopicList != null && mTopicList.get(position) != null) {
			TBS.Adv.ctrlClicked("Page_WangXin_MyTab", CT.Button,
					"FavPage_ListItem");
			String url = mTopicList.get(position).getRedirectUrl();
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(getActivity(),CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("URL", url);
				startActivity(intent);
			} else {
				WxLog.w(getTag(), "No Url to Click to.!");
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			int itemsLastIndex = adapter.getCount() - 1;
			// More topics load when scrolling stops at the last row and fewer topics are held than
			// favTopicCount; there is no has-next flag in this check.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex
					&& mTopicList.size() < favTopicCount) {
				// reload the current page while it is incomplete, otherwise fetch the next one
				if (adapter.getCount() < currentPage
						* 20) {
					// For example, at currentPage 2 with 30 rows, 30 < 40, so page 2 is fetched
					// again. With 40 rows, currentPage becomes 3 before the request is made.
					ShoppingCircleManager.getInstance().GetMyFavorTopics(currentPage, 
							20L, this, true);
				} else {
					ShoppingCircleManager.getInstance().GetMyFavorTopics(++currentPage, 
							20L, this,true);
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Header rows are subtracted so that the index matches adapter positions: first visible 5,
		// 6 visible and 1 header give 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1
				- listView.getHeaderViewsCount();
	}
}
