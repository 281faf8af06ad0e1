/*
 * Shows the user's favourite goods in a two-column grid, loaded 20 items per page from
 * ShoppingCircleManager with this fragment as the callback. onCreate builds the adapter and
 * requests page 1. onSuccess takes either a four-element page result, which replaces mGoodsList
 * and sends the total to the host activity's tab title, or a one-element status string. onScroll
 * records the last visible index, and onScrollStateChanged combines it with totalNumber, hasNext
 * and currentPage to choose the next request. A tap opens the item's URL in CustomHybridActivity.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GoodsItem;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.mobileim.ui.shoppingCircle.adapter.MyFavorGoodsAdapter;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

public class MyFavorGoodsFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IWxCallback {
	private View view;
	private GridView gridView;
	private MyFavorGoodsAdapter adapter;
	private ArrayList<GoodsItem> mGoodsList;
	/**
	 * Page number taken from result[2] of the last page result; it starts at 1.
	 */
	private long currentPage = 1;
	private boolean hasNext = false;
	/**
	 * Index of the last visible cell, refreshed on every scroll; it is -1 before the first scroll
	 * callback.
	 */
	private int visibleLastIndex = -1; 
	/**
	 * Total reported by the server, lowered locally by one for each UNFAV_SUCCESS string.
	 */
	private long totalNumber = 0;
	private OnTitleNumberChangedListener mListener;
	public static final String UNFAV_SUCCESS = "unfav_success";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myfavorgoods_fragment, container,
				false);
		gridView = (GridView) view.findViewById(R.id.my_favor_goods_list);
		View emptyView = view.findViewById(R.id.empty_view);
		gridView.setNumColumns(2);
		// A fully transparent selector hides the default press highlight on cells.
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setHorizontalSpacing(dip2px(getActivity(), 4f));
		gridView.setVerticalSpacing(dip2px(getActivity(), 4f));
		// onCreate runs before onCreateView, so the adapter already exists here.
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		gridView.setEmptyView(emptyView);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MyFavorGoodsAdapter(getActivity(), this);
		// The host activity must implement OnTitleNumberChangedListener, or this cast throws
		// ClassCastException.
		mListener = (OnTitleNumberChangedListener) getActivity();

		currentPage = 1;
		// Requests the first page of 20 items; the reply arrives in onSuccess or onError on this
		// fragment.
		ShoppingCircleManager.getInstance().GetMyFavorGoods(currentPage,
				20L, this, false);

	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 4 dp at density 2.75 gives
		// 11.0 + 0.5 = 11.5, which truncates to 11.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onSuccess(Object... result) {
		// Page result layout: [0] item list, [1] total as a Long, [2] current page as a Long, [3]
		// has-next flag as a Boolean.
		if (result != null && result.length == 4) {
			mGoodsList = (ArrayList<GoodsItem>) result[0];
			totalNumber = (Long) result[1];
			hasNext = (Boolean) result[3];
			currentPage = (Long) result[2];
			if (adapter != null && mListener != null) {
				adapter.setList(mGoodsList);
				adapter.notifyDataSetChanged();
				mListener.onTitleNumberChanged("my_favor_goods", totalNumber);
			}
		} else if (result != null && result.length == 1) {
			if (String.valueOf(result[0]).equalsIgnoreCase(UNFAV_SUCCESS)) {
				totalNumber--;
				mListener.onTitleNumberChanged("my_favor_goods", totalNumber);
			} else if (String.valueOf(result[0]).equalsIgnoreCase(
					"init_data_success")
					&& adapter != null) {
				mListener = (OnTitleNumberChangedListener) getActivity();
				currentPage = 1;
				ShoppingCircleManager.getInstance().GetMyFavorGoods(currentPage, 20L, this,
						false);
			}
		}
	}

	@Override
	public void onError(int arg0, String arg1) {
		Toast.makeText(IMChannel.getApplication(), arg1, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgress(int arg0) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			int itemsLastIndex = adapter.getCount() - 1;
			// More items load only when scrolling stops with the last item visible, fewer items
			// are held than the total, and the server reported another page.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex
					&& mGoodsList.size() < totalNumber && hasNext) {
				// reload the current page while it is incomplete, otherwise fetch the next one
				if (adapter.getCount() < currentPage
						* 20L) {
					// For example, on page 2 with 35 items, 35 < 40, so page 2 is fetched again;
					// with 40 items, page 3 is fetched. currentPage changes only when a page
					// result arrives.
					ShoppingCircleManager.getInstance().GetMyFavorGoods(
							currentPage, 20L, this,
							true);
				} else {
					ShoppingCircleManager.getInstance().GetMyFavorGoods(
							currentPage + 1, 20L,
							this, true);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible item of 6 with 4 visible gives a last visible index of 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The redirect URL is preferred and opens with the title hidden. Otherwise the buy URL
		// opens with the title shown. If both are empty, only a warning is logged.
		if (mGoodsList != null && mGoodsList.get(position) != null) {
			String url = mGoodsList.get(position).getRedirectUrl();
			String buyUrl = mGoodsList.get(position).getItemBuyUrl();
			TBS.Adv.ctrlClicked("Page_WangXin_MyTab", CT.Button,
					"PraisedPage_ListItem");

			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(getActivity(),
						CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("hideTitle", true);
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if (!TextUtils.isEmpty(buyUrl)) {
				Intent intent = new Intent(getActivity(),
						CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("URL", buyUrl);
				startActivity(intent);
			} else {
				WxLog.w(getTag(), "No Url to Click to.!");
			}
		}
	}
}
