/*
 * Shows the goods the user has shared in a two-column grid, loaded 20 per page from
 * GetMyShareItems with this fragment as the callback. onSuccess takes either a four-element page
 * result, which replaces mGoodsList and sends the total to the host activity's tab title, or a
 * one-element status string. The string DELETE_SUCCESS lowers the count by one, and
 * "init_data_success" reloads page 1. The scroll callbacks decide whether to refetch the current
 * page or request the next one. A tap opens the item's redirect or buy URL in
 * CustomHybridActivity.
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
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GoodsItem;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.mobileim.ui.shoppingCircle.adapter.MyShareAdapter;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

public class MyShareFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IWxCallback{
	private View view;
	private GridView gridView;
	private MyShareAdapter adapter;
	private ArrayList<GoodsItem> mGoodsList;
	/**
	 * Set in onCreate and used for spacing in onCreateView, which the fragment lifecycle runs
	 * later.
	 */
	private Context mContext;
	private long currentPage = 1;
	private boolean hasNext = false;
	private int visibleLastIndex = -1;
	private long totalNumber = 0;
	private OnTitleNumberChangedListener mListener;
	/**
	 * Compared case-insensitively with a one-element result; each match counts one deleted share.
	 */
	public static final String DELETE_SUCCESS = "delete_sucess";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myshare_fragment, container,
				false);
		gridView = (GridView) view.findViewById(R.id.my_share_list);
		View emptyView = view.findViewById(R.id.empty_view);
		gridView.setNumColumns(2);
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setHorizontalSpacing(dip2px(mContext, 4f));
		gridView.setVerticalSpacing(dip2px(mContext, 4f));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		gridView.setEmptyView(emptyView);
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The context and adapter must exist before onCreateView runs. The host activity must
		// implement OnTitleNumberChangedListener, or the cast below throws ClassCastException.
		mContext = getActivity();
		currentPage = 1;
		adapter = new MyShareAdapter(mContext, this);
		mListener = (OnTitleNumberChangedListener)getActivity();
		// Requests the first page of 20 shared items; the reply arrives in onSuccess or onError.
		ShoppingCircleManager.getInstance().GetMyShareItems(currentPage, 20L, this, false);
		super.onCreate(savedInstanceState);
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
					"SharePage_ListItem");

			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(getActivity(),CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("hideTitle", true);
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if (!TextUtils.isEmpty(buyUrl)) {
				Intent intent = new Intent(getActivity(),CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("URL", buyUrl);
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
			// More items load only when scrolling stops at the last item, fewer items are held
			// than totalNumber, and the server reported another page.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex
					&& mGoodsList.size() < totalNumber && hasNext) {
				// reload the current page while it is incomplete, otherwise fetch the next one
				if (adapter.getCount() < currentPage
						* 20L) {
					// For example, on page 3 with 50 items, 50 < 60, so page 3 is fetched again;
					// with 60 items, page 4 is requested.
					ShoppingCircleManager.getInstance().GetMyShareItems(currentPage,20L, this,true);
				} else {
					ShoppingCircleManager.getInstance().GetMyShareItems(currentPage + 1,
							20L, this, true);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 10 with 6 visible gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 4 dp at density 3 gives 12.0 + 0.5 = 12.5, which truncates
		// to 12.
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
				mListener.onTitleNumberChanged("my_share", totalNumber);
			}
		}

		// A one-element result is a status string rather than a page of items.
		if (result != null && result.length == 1) {
			if (String.valueOf(result[0]).equalsIgnoreCase(DELETE_SUCCESS)) {
				totalNumber--;
				mListener
						.onTitleNumberChanged("my_share", totalNumber);
			} else if (String.valueOf(result[0]).equalsIgnoreCase(
					"init_data_success")
					&& adapter != null) {
				mListener = (OnTitleNumberChangedListener) getActivity();
				currentPage = 1;
				ShoppingCircleManager.getInstance().GetMyShareItems(currentPage, 20L, this, false);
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
}
