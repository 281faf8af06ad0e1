/*
 * Backs a list of goods the user has liked. Each row shows an image, the discount price, the
 * original price struck through when it differs, and a compact like count. Tapping either the
 * count or the like icon opens a confirmation dialog. Confirming while online calls
 * ShoppingCircleManager.HandleGoods with "unfav", and a true result triggers notifyDataSetChanged
 * and reports "unfav_success" to the callback given at construction. The adapter never removes the
 * row itself, and it holds the list by reference through getList and setList.
 */
package com.alibaba.mobileim.ui.shoppingCircle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class MyFavorGoodsAdapter extends BaseAdapter{
	/**
	 * Receives "unfav_success" after a confirmed unlike that HandleGoods accepted.
	 */
	private IWxCallback mFavorSuccessCallback;
	/**
	 * Starts empty. setList may replace it, even with null, which getCount treats as empty.
	 */
	private ArrayList<GoodsItem> list =  new ArrayList<GoodsItem>();
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Holds the most recently bound row and is reassigned on each getView; the click listeners do
	 * not read it.
	 */
	private ViewHolder holder;
	private ImageLoader mImageLoader;

	public MyFavorGoodsAdapter(Context mContext,IWxCallback callback) {
		super();
		mFavorSuccessCallback = callback;
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		// Each adapter builds its own request queue and image loader over the IMImageCache for
		// Constants.imageRootPath. The zero batch delay delivers each image at once.
		RequestQueue mQueue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext,
				Constants.imageRootPath);
		mImageLoader = new ImageLoader(mQueue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// With a null list this returns the position, boxed as an Integer, instead of an item.
		return list != null ? list.get(position) : position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		WXNetworkImageView image;
		TextView newPrice;
		TextView oldPrice;
		TextView favorNumber;
		ImageView iconZan;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For a null or empty list, the recycled view is returned unchanged, and it may be null.
		if (list == null || position > list.size() || list.size() == 0) {
			return convertView;
		}
		
		final GoodsItem item = list.get(position);
		// View-holder reuse: the first bind inflates the row and caches its lookups in the tag,
		// and later binds read them back.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.myfavorgoods_fragment_item, parent, false);
			holder = new ViewHolder();
			holder.image = (WXNetworkImageView) convertView.findViewById(R.id.image);
			holder.newPrice = (TextView)convertView.findViewById(R.id.new_price);
			holder.oldPrice = (TextView)convertView.findViewById(R.id.old_price);
			holder.favorNumber = (TextView)convertView.findViewById(R.id.favor_number);
			holder.iconZan = (ImageView) convertView.findViewById(R.id.icon_zan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			this.setImageView(holder.image, item.getPic());
			holder.newPrice.setText(mContext.getResources().getString(R.string.RMB) + item.getDiscountPrice());
			// The prices are compared as strings, so "9.90" against "9.90" hides the old price,
			// but "9.9" against "9.90" shows it.
			if(item.getDiscountPrice().equalsIgnoreCase(item.getPrice())){
				holder.oldPrice.setVisibility(View.GONE);
			}else{
				holder.oldPrice.setVisibility(View.VISIBLE);
				setCrossLine(holder.oldPrice, mContext.getResources().getString(R.string.RMB) + item.getPrice());
			}
			holder.favorNumber.setText(getSolvedTextByCount(item.getFavCount()));
			//取消点赞点击事件
			holder.favorNumber.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
						new WxAlertDialog.Builder(mContext)
						.setTitle(mContext.getResources().getString(R.string.ask_for_cancel_favor_goods))
						.setPositiveButton(mContext.getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											final int which) {
										TBS.Adv.ctrlClicked("Page_WangXin_MyTab", CT.Button, "PraisedPage_ListItem_UnPraise");
										// The network is checked only after the user confirms, so
										// the dialog opens even when offline.
										if (NetworkUtil
												.isNetworkAvailable(IMChannel
														.getApplication())) {
											// 取消点赞操作
											if(ShoppingCircleManager.getInstance().HandleGoods(item.getTopicId(),item.getShopId(),item.getShareId(),"unfav") 
												){
												// HandleGoods returns its result right away here. On
												// true the list is redrawn and the callback is told;
												// on false a cancel_failure toast is shown instead.
												notifyDataSetChanged();
												mFavorSuccessCallback.onSuccess("unfav_success");
											} else {
												Toast.makeText(
														mContext,
														mContext.getResources()
																.getString(
																		R.string.cancel_failure),
														Toast.LENGTH_SHORT)
														.show();
											}

										} else {
											Toast.makeText(
													mContext,
													mContext.getResources()
															.getString(
																	R.string.net_null),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
								)
						.setNegativeButton(
								mContext.getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create().show();
				}
			});
			//取消点赞图标
			holder.iconZan.setOnClickListener(new View.OnClickListener() {		
				// Runs the same confirm-then-unfav flow as the like count's listener, so both
				// controls behave alike.
				@Override
				public void onClick(View arg0) {
					new WxAlertDialog.Builder(mContext)
					.setTitle(mContext.getResources().getString(R.string.ask_for_cancel_favor_goods))
					.setPositiveButton(mContext.getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										final int which) {
									TBS.Adv.ctrlClicked("Page_WangXin_MyTab", CT.Button, "PraisedPage_ListItem_UnPraise");
									if (NetworkUtil
											.isNetworkAvailable(IMChannel
													.getApplication())) {
										// 取消点赞操作
										if(ShoppingCircleManager.getInstance().HandleGoods(item.getTopicId(),item.getShopId(),item.getShareId(),"unfav") 
											){
											notifyDataSetChanged();
											mFavorSuccessCallback.onSuccess("unfav_success");
										} else {
											Toast.makeText(
													mContext,
													mContext.getResources()
															.getString(
																	R.string.cancel_failure),
													Toast.LENGTH_SHORT)
													.show();
										}

									} else {
										Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.net_null),
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton(
							mContext.getResources().getString(
									R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create().show();
				}
			});
		return convertView;
	}

	/**
	 * Applies one strikethrough span over the whole string. If the view or the string is null, the
	 * view is left unchanged.
	 */
	public void setCrossLine(TextView textView, String str) {
		if (textView != null && str != null) {
			SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
			StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
			spanStr.setSpan(strikethroughSpan, 0, str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spanStr);
		}
	}
	
	/**
	 * The same grey background serves as both the placeholder and the error image.
	 */
	private void setImageView(WXNetworkImageView imageView, String url) {
		imageView.setEnable(true);
		imageView.setImageUrl(url, mImageLoader);
		imageView
				.setPlaceHoldImageResId(R.drawable.wq_common_grey_btn_bg);
		imageView
				.setErrorImageResId(R.drawable.wq_common_grey_btn_bg);
	}
	
	/**
	 * Negative counts are clamped to 0, and counts below 10000 are shown as plain numbers. Larger
	 * counts become ten-thousands with one decimal plus the ten_thousand string, e.g. 12345 gives
	 * "1.2" followed by that suffix.
	 */
	private String getSolvedTextByCount(long count){
		String counttext = "";
		if(count < 0){
			count = 0;
		}
		if(count < 10000){
			counttext = String.valueOf(count);
		}else{
			double k = count / 10000.0;
			counttext = String.format("%.1f", k) + mContext.getResources().getString(R.string.ten_thousand);
		}	
		return counttext;
	}

	public ArrayList<GoodsItem> getList() {
		return list;
	}

	/**
	 * Stores the caller's list without copying or notifying, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<GoodsItem> list) {
		this.list = list;
	}
}
