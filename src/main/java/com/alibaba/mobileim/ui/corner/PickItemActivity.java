/*
 * Lets the user pick an item from a grid of order details and hands it to PublishDeseActivity.
 * OrderLoadTask fetches pages of orders with STATUS_ID in the background, first with the archive
 * flag off and then, once those are exhausted, with it on. mPage, mArchive and lastStartRow keep
 * its place between runs. Each run skips orders already seen and closed trades, rewrites picture
 * URLs to thumbnails, and appends the details in onPostExecute. Scrolling to the last cell starts
 * the next run, tapping a cell launches publishing for a result, and a successful result closes
 * this screen.
 */
package com.alibaba.mobileim.ui.corner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.DiskImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PickItemActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = PickItemActivity.class.getSimpleName();

	/**
	 * Request code for the publish screen; onActivityResult closes this screen only for this code
	 * together with RESULT_OK.
	 */
	public static final int DESE_CODE = 123;

	private WwAsyncBaseAdapter mAdapter;

	private List<OrderDetail> mList;
	
	/**
	 * Business order ids already processed across all pages; Set.add returning false is how
	 * repeated orders are dropped.
	 */
	private Set<String> mOrderIds = new HashSet<String>();

	/**
	 * 1-based page number for the next query, reset to 1 when switching to archived orders.
	 */
	private int mPage = 1;
	private static final int PAGE_SIZE = 10;
	private static final int STATUS_ID = 4;

	/**
	 * False while paging non-archived orders; it becomes true once their total is reached, and
	 * nothing here sets it back.
	 */
	private boolean mArchive = false;

	private View mTopView;
	
	private int metricsWidth;
	
	private boolean needRefetch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("DesePickItem");
		}
		setContentView(R.layout.corner_pick_item_layout);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.dese_item_pick);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		GridView mGridView = (GridView) findViewById(R.id.gridView);
		mList = new ArrayList<OrderDetail>();
		mAdapter = new ItemAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
		View emptyView = findViewById(R.id.list_empty_view);
		emptyView.setVisibility(View.GONE);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText(R.string.item_list_empty);
		mGridView.setEmptyView(emptyView);
		
		mTopView = findViewById(R.id.top_line);
		
		// Screen width in pixels, used to pick the thumbnail size: above 320 gets 290x290,
		// otherwise 200x200.
		metricsWidth = getResources().getDisplayMetrics().widthPixels;
		
		new OrderLoadTask().execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Rebinding on return hides every selection marker, since getView sets it GONE, which
		// clears the mark left by the last tap.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
        TBS.Adv.ctrlClicked("DesePickItem", CT.Button, "pickItem");
		ItemHolder holder = (ItemHolder) view.getTag();
		// The position indexes mList directly because a GridView has no header rows.
		holder.selectedView.setVisibility(View.VISIBLE);
		OrderDetail orderDetail = mList.get(position);
		Intent intent = new Intent(this, PublishDeseActivity.class);
		intent.putExtra("itemId", orderDetail.getItemId());
		intent.putExtra("itemName", orderDetail.getTitle());
		intent.putExtra("itemUrl", orderDetail.getPic());
		startActivityForResult(intent, DESE_CODE);
	}
	
	/**
	 * Index of the last visible cell, updated on every scroll and compared with the last adapter
	 * index to detect the end of the grid.
	 */
	private int visibleLastIndex = 0;
	
    private boolean isLoading;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.mAdapter != null) {
			mAdapter.loadAsyncTask();
		}
		int itemsLastIndex = this.mAdapter.getCount() - 1;
		// Example: with 20 cells and cells 14 to 19 visible, visibleLastIndex is 19, equal to the
		// last index 19, so the next page is fetched when scrolling stops.
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && this.visibleLastIndex == itemsLastIndex && !isLoading) {
			isLoading = true;
			new OrderLoadTask().execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleLastIndex = (firstVisibleItem + visibleItemCount - 1);
	}
	
    /**
     * Start-row cursor for the query; an empty or null value sends no cursor. It changes only when
     * the reported total is 0 or the order list is missing.
     */
    private String lastStartRow = "";
	
	private class OrderLoadTask extends AsyncTask<Void, Void, List<OrderDetail>> {

		@Override
		protected List<OrderDetail> doInBackground(Void... params) {
			List<OrderDetail> list = new ArrayList<OrderDetail>();
			OrderList orderBatchModel = null;
			if(TextUtils.isEmpty(lastStartRow)){
				orderBatchModel = MtopServiceManager.getInstance().queryOrderList(STATUS_ID, mArchive, mPage, PAGE_SIZE, null, null, 0);
			} else {
				orderBatchModel = MtopServiceManager.getInstance().queryOrderList(STATUS_ID, mArchive, mPage, PAGE_SIZE, lastStartRow, null, 0);
			}
			if (orderBatchModel != null) {
				List<Order> orderList = orderBatchModel.getOrderList();
				int size = 0;
				if(orderList != null) {
					size = orderList.size();
				}
				int total = orderBatchModel.getTotal();
				if (total > 0) {
					// A set is finished when earlier pages plus this one cover the total. Example
					// with total 25: page 1 gives 10 (10 < 25, go to page 2), page 2 gives 10 (20
					// < 25), and page 3 gives 5 (25 >= 25), so paging switches to archived orders
					// from page 1.
					if (size + (mPage - 1) * PAGE_SIZE >= total) {
						// A total under one page while not yet archived means the whole set came
						// in one response. The archived page is then fetched right after this run,
						// without waiting for a scroll to the end.
						if (!mArchive && total < PAGE_SIZE) {
							needRefetch = true;
						}
						mArchive = true;
						mPage = 1;
					} else {
						mPage += 1;
					}
				} else if (total == 0) {
					if (!mArchive && total < PAGE_SIZE) {
						needRefetch = true;
					}
					mArchive = true;
					mPage = 1;
				}
				if(orderList != null){ 
				
					if(total == 0){
						// A short page clears the cursor; a full page stores the batch's last
						// start row for the next query.
						if(orderList.size() < PAGE_SIZE) {
							lastStartRow = null;
						} else {
							if(total == 0){
								lastStartRow = orderBatchModel.getLastStartRow();
							}
						}
					}
					boolean additionFlag = false;
					for (Iterator itera = orderList.iterator(); itera.hasNext();) {
						Order order = (Order) itera.next();
						if (order == null) {
							continue;
						}
						// add returns false for an id already seen, so an order repeated across
						// pages or between the two sets is skipped.
						if (mOrderIds.add(order.getBizOrderId())) {
							if (!"TRADE_CLOSED".equals(order.getStatusCode())) {
								additionFlag = true;
								if (order.getOrderDetail() != null) {
									List<OrderDetail> ordersDetail = order.getOrderDetail();
									for (OrderDetail orderDetail2 : ordersDetail) {
										if(metricsWidth > 320){
											orderDetail2.setPic(ThumbnailUtils.getTFSThumbnailUrl(orderDetail2.getPic(), 290, 290, null));
										} else {
											orderDetail2.setPic(ThumbnailUtils.getTFSThumbnailUrl(orderDetail2.getPic(), 200, 200, null));
										}
										
										list.add(orderDetail2);
									}
								}
							}
						}
					}
					
					// If the page held at least one new non-closed order but none of them had
					// details, nothing is appended, so another run is requested.
					if(orderList.size() > 0 && list.size() == 0 && additionFlag){
						needRefetch = true;
					}
					
				} else {
					lastStartRow = null;
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<OrderDetail> orders) {
			super.onPostExecute(orders);
			isLoading = false;
			mList.addAll(orders);
			if(mList.size() == 0) {
				mTopView.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChangedWithAsyncLoad();
			
			// The flag is cleared before the next run starts, and no run starts once the activity
			// is finishing.
			if(needRefetch && !isFinishing()){
				needRefetch = false;
				new OrderLoadTask().execute();
			}
		}
	}

	private class ItemAdapter extends WwAsyncBaseAdapter {
		
		private com.alibaba.android.volley.toolbox.ImageLoader mImageLoader;
		
		private ItemAdapter(){
	        RequestQueue mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
	        DiskImageCache imageCache = DiskImageCache.findOrCreateCache(PickItemActivity.this, Constants.newImageRootPath);
	        mImageLoader = new com.alibaba.android.volley.toolbox.ImageLoader(mRequestQueue, imageCache);
	        mImageLoader.setBatchedResponseDelay(0);
	    }

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = View.inflate(PickItemActivity.this, R.layout.corner_pick_item,
						null);
				holder.iconView = (WXNetworkImageView) convertView
						.findViewById(R.id.item_icon);
				holder.iconView.setEnable(true);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.selectedView = convertView
						.findViewById(R.id.item_selected);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.iconView.setDefaultImageResId(R.drawable.aliwx_default_photo);
			holder.iconView.setImageUrl(mList.get(position).getPic(), mImageLoader);
			holder.nameView.setText(mList.get(position).getTitle());
			// Every bind hides the selection marker, so a recycled cell never shows a mark from
			// another position.
			holder.selectedView.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public void loadAsyncTask() {

		}

	}

	private class ItemHolder {
		WXNetworkImageView iconView;
		TextView nameView;
		View selectedView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful publish closes the picker; any other result leaves it open.
		if (resultCode == RESULT_OK && requestCode == DESE_CODE) {
			finish();
		}
	}
}
