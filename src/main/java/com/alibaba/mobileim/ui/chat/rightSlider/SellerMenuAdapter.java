/*
 * Adapter for the right-slider list, which mixes goods-detail rows and order rows from one list of
 * IBaseType. Both constructors create a GoodsViewManager and an OrderViewManager that share the
 * list, one bitmap cache and the current account. The second constructor passes no presenter and
 * gives both managers the conversation id. getView maps each item's type to a view type, has the
 * matching manager create a row only when no recycled view is given, then has that manager bind
 * it.
 */
package com.alibaba.mobileim.ui.chat.rightSlider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.IBaseType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;

public class SellerMenuAdapter extends BaseAdapter {

	private GoodsViewManager goodsViewManager;
	private OrderViewManager orderViewManager;

	private List<IBaseType> mBaseList;

	/**
	 * One cache instance is passed to both managers.
	 */
	private BitmapCache mImageCache = BitmapCache.getInstance(2);

	private IWangXinAccount mAccount;

	public SellerMenuAdapter(Context context, List<IBaseType> mBaseList, ChattingDetailPresenter presenter,
			String callerPackage) {
		super();
		this.mBaseList = mBaseList;
		mAccount = WangXinApi.getInstance().getAccount();

		goodsViewManager = new GoodsViewManager(context, mBaseList, mImageCache, mAccount, presenter, callerPackage);
		orderViewManager = new OrderViewManager(context, mBaseList, mImageCache, mAccount, presenter, callerPackage);
	}

	/**
	 * Without this call to setConversationId, OrderViewManager's send-link action finds no
	 * conversation id to send into.
	 */
	public SellerMenuAdapter(Context context, List<IBaseType> mBaseList, String conversationId, String callerPackage) {
		super();
		this.mBaseList = mBaseList;
		mAccount = WangXinApi.getInstance().getAccount();

		goodsViewManager = new GoodsViewManager(context, mBaseList, mImageCache, mAccount, null, callerPackage);
		orderViewManager = new OrderViewManager(context, mBaseList, mImageCache, mAccount, null, callerPackage);

		goodsViewManager.setConversationId(conversationId);
		orderViewManager.setConversationId(conversationId);
	}

	private static final int ViewType_GoodsDetailInfo = 0;
	private static final int ViewType_Order = 1;

	/**
	 * Type 1 maps to goods and type 2 to order; any other type, a null list or an out-of-range
	 * position falls back to goods.
	 */
	@Override
	public int getItemViewType(int position) {

		if (mBaseList != null && position >= 0 && position < mBaseList.size()) {
			IBaseType baseType = mBaseList.get(position);

			if (baseType.getType() == 1) {
				return ViewType_GoodsDetailInfo;
			} else if (baseType.getType() == 2) {
				return ViewType_Order;
			}
		}

		return ViewType_GoodsDetailInfo;
	}

	/**
	 * Must match the two view-type constants, because the list only hands getView recycled views
	 * of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mBaseList != null ? mBaseList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBaseList != null && mBaseList.size() > position ? mBaseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);

		// A new row is created only when nothing is recycled; either way the matching manager
		// rebinds it below.
		if (convertView == null) {
			switch (viewType) {
			case ViewType_GoodsDetailInfo:
				convertView = goodsViewManager.createGoodsDetailInfoView();
				break;
			case ViewType_Order:
				convertView = orderViewManager.createOrderView();
				break;
			default:
				break;
			}
		}
		
		switch (viewType) {
		case ViewType_GoodsDetailInfo:
			goodsViewManager.handleGoodsView(convertView, position);
			break;
		case ViewType_Order:
			orderViewManager.handleOrderView(convertView, position);
			break;
		default:
			break;
		}
		return convertView;
	}

}
