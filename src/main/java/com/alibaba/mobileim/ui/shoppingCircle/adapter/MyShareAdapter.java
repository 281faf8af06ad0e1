/*
 * Lists the user's shared goods, one row per item with its picture, favourite count and current
 * price, plus a struck-through original price when the two prices differ. The list arrives through
 * setList, and the caller's callback hears about a successful delete. Each row's delete icon opens
 * a confirmation dialog. Confirming logs a click event, checks the network, asks
 * ShoppingCircleManager to delete the share by id, then refreshes the adapter. Pictures load
 * through a Volley ImageLoader that the constructor builds over an IMImageCache.
 */
package com.alibaba.mobileim.ui.shoppingCircle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GoodsItem;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

public class MyShareAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Receives onSuccess("delete_sucess") only after a confirmed delete succeeds; it is not called
	 * when the delete fails or the device is offline.
	 */
	private IWxCallback callback;
	/**
	 * May be null until setList is called; getCount then reports 0, so the list asks for no rows.
	 */
	private ArrayList<GoodsItem> list;
	private ViewHolder holder;

	public ArrayList<GoodsItem> getList() {
		return list;
	}

	public void setList(ArrayList<GoodsItem> list) {
		this.list = list;
	}

	public MyShareAdapter(Context context, IWxCallback callback) {
		this.callback = callback;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Each adapter builds its own request queue on the application context. A batched response
		// delay of 0 makes the loader hand each image to its view as soon as it arrives, instead
		// of grouping responses.
		RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext, Constants.imageRootPath);
		mImageLoader = new ImageLoader(mQueue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsItem item = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myshare_fragment_item, parent, false);
			holder = new ViewHolder();
			holder.image = (WXNetworkImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.favor);
			holder.newPrice = (TextView) convertView.findViewById(R.id.new_price);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setImageView(holder.image, item.getPic());
		holder.text.setText(getSolvedTextByCount(item.getFavCount()));
		holder.newPrice.setText(mContext.getResources().getString(R.string.RMB) + item.getDiscountPrice());
		// The prices are compared as strings, ignoring case, so "10" and "10.00" count as
		// different and the old price stays visible; getDiscountPrice must not be null here.
		if (item.getDiscountPrice().equalsIgnoreCase(item.getPrice())){
			holder.oldPrice.setVisibility(View.GONE);
		}else{

			// Visibility is set in both branches because a recycled row may still carry the other
			// state.
			holder.oldPrice.setVisibility(View.VISIBLE);
			setCrossLine(holder.oldPrice, mContext.getResources().getString(R.string.RMB) + item.getPrice());
		}
		// A fresh listener is attached on every bind so it captures this position's item rather
		// than the item a recycled view last showed.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new WxAlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.ask_for_cancel_share_goods))
						.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								TBS.Adv.ctrlClicked("Page_WangXin_MyTab", CT.Button, "SharePage_ListItem_Delete");
								// The delete is attempted only with a network connection;
								// otherwise a toast appears and nothing else changes.
								if (NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
									// DeleteMyShare gets the share id as a string and returns
									// whether it worked. This path does not edit list, so
									// notifyDataSetChanged redraws whatever list currently holds.
									if (ShoppingCircleManager.getInstance().DeleteMyShare(String.valueOf(item.getShareId()))){
										MyShareAdapter.this.notifyDataSetChanged();
										callback.onSuccess("delete_sucess");
									}else{
										Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();

									}
								} else {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.net_null), Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
			}
		});
		return convertView;
	}

	public void setCrossLine(TextView textView, String str){
		if(textView == null || str==null) return;
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		StrikethroughSpan cross_span = new StrikethroughSpan();
		// The span covers the whole string, so the entire price, currency sign included, is struck
		// through; an empty string gets a zero-length span.
		builder.setSpan(cross_span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/**
	 * Negative counts become 0 and values under 10000 print as digits. Larger values are divided
	 * by 10000 and printed to one decimal, followed by the ten_thousand string. For example, 12345
	 * gives 1.2, and 19999 rounds to 2.0.
	 */
	private String getSolvedTextByCount(long count) {
		if (count < 0) {
			count = 0;
		}
		if (count >= 10000) {
			return String.format("%.1f", count / 10000.0) + mContext.getResources().getString(R.string.ten_thousand);
		} else {
			return String.valueOf(count);
		}

	}

	private void setImageView(WXNetworkImageView image, String url) {
		image.setEnable(true);
		image.setImageUrl(url, mImageLoader);
		image.setPlaceHoldImageResId(R.drawable.wq_common_grey_btn_bg);
		image.setErrorImageResId(R.drawable.wq_common_grey_btn_bg);
	}

	class ViewHolder {
		WXNetworkImageView image;
		TextView text;
		TextView newPrice;
		TextView oldPrice;
		ImageView delete;
	}
}
