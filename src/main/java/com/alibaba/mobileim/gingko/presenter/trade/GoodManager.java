/*
 * Stores and reads a goods item's category and leaf category in the trade provider for one
 * EgoAccount, keyed by good_id. Reads run in an AsyncTask and report through IWxCallback on the UI
 * thread, while writes run synchronously on the caller's thread.
 */
package com.alibaba.mobileim.gingko.presenter.trade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.model.provider.WXTradeConstract;

public class GoodManager implements IGoodManager {

	private Context mContext;

	protected GoodManager(Context context, EgoAccount egoAccount) {
		mContext = context;
		mEgoAccount = egoAccount;
	}

	@Override
	public void getGoodInfo(final String goodId, final IWxCallback callback) {
		// doInBackground queries on a worker thread and onPostExecute hands the result back on the
		// main thread, so the callback never runs the query itself.
		new AsyncTask<Void, Void, GoodsDetailInfo>() {

			@Override
			protected GoodsDetailInfo doInBackground(Void... voids) {
				GoodsDetailInfo goodInfo = null;
				// query
				Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(
						mContext,
						Uri.withAppendedPath(WXTradeConstract.Goods.CONTENT_URI, mEgoAccount.getID()),
						new String[] { "good_id", "good_category", "good_leaf_category" }, "good_id=?",
						new String[] { goodId }, null);
				if (cursor != null) {
					// Only the first matching row is used, and the goods id is taken from the
					// argument rather than from the selected column.
					if (cursor.moveToFirst()) {
						goodInfo = new GoodsDetailInfo();
						goodInfo.setCategory(cursor.getInt(cursor.getColumnIndex("good_category")));
						goodInfo.setLeafCategory(cursor.getInt(cursor.getColumnIndex("good_leaf_category")));
						goodInfo.setGoodsId(goodId);
					}
					cursor.close();
				}
				return goodInfo;
			}

			@Override
			protected void onPostExecute(GoodsDetailInfo goodsDetailInfo) {
				super.onPostExecute(goodsDetailInfo);
				if (callback != null) {
					if (goodsDetailInfo != null) {
						callback.onSuccess(goodsDetailInfo);
					} else {
						// No row, or a null cursor, becomes error code 0 with an empty message.
						callback.onError(0, "");
					}
				}
			}
		}.execute();
	}

	@Override
	public void saveGoodInfo(GoodsDetailInfo goodInfo) {
		ContentValues values = new ContentValues();
		values.put("good_id", goodInfo.getGoodsId());
		values.put("good_category", goodInfo.getCategory());
		values.put("good_leaf_category", goodInfo.getLeafCategory());
		// The account id is passed to replaceValue as an argument here, while the read appends it
		// to the URI path.
		DataBaseUtils.replaceValue(mContext, WXTradeConstract.Goods.CONTENT_URI, mEgoAccount.getID(), values);
	}

	private EgoAccount mEgoAccount;
}
