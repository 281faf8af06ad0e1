/*
 * Lays out greeting cards as rows of up to three thumbnails grouped by category, reading all data
 * from the GreetingCardsManager singleton by row and column. getView fills each row from cached
 * bitmaps, shows a placeholder for any image not yet cached and records its URL in cardImageSet.
 * loadAsyncTask later hands that set to AdapterRefreshUtils, which fetches up to maxVisibleRows
 * times three images. Tapping a card whose image is already on disk opens GreetingCardsActivity
 * with that card's cardID.
 */
package com.alibaba.mobileim.ui.greetingcard.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.greetingcard.GreetingCardItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.AdapterRefreshUtils;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.greetingcard.GreetingCardsActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.GreetingCardsManager;
import com.alibaba.mobileim.utility.GreetingCardsUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
* 贺卡Adapter
*/
public class GreetingCardsAdapter extends WwAsyncBaseAdapter implements View.OnClickListener{
	static class ViewHolder {
		RelativeLayout categoryLayout;
		TextView categoryName;
		ImageView card1;
		ImageView card2;
		ImageView card3;
		LinearLayout cardLayout;
	}
	private Activity context;
	public static final int columnCount = 3;
	private BitmapCache imageCache;
	private EgoAccount mAccount;
	/**
	 * Insertion-ordered set of image URLs that were missing from the cache when rows were drawn;
	 * duplicates are ignored.
	 */
	private Set<String> cardImageSet; // 显示在屏上需要显示的图片集合
	/**
	 * Largest number of rows seen on screen, raised by the list's scroll listener; it caps how
	 * many images one load requests.
	 */
	private int maxVisibleRows;

	public void setMaxVisibleRows(int maxVisibleRows) {
        this.maxVisibleRows = maxVisibleRows;
    }

    public int getMaxVisibleRows() {
        return maxVisibleRows;
    }

    public GreetingCardsAdapter(Activity context) {
		this.context = context;
		GreetingCardsManager.getInstance();
		imageCache = BitmapCache.getInstance(2);
		cardImageSet = new LinkedHashSet<String>();
		IWangXinAccount tempAccount = WangXinApi.getInstance().getAccount();
		// Without an account, the host activity is finished and mAccount stays null.
		if (tempAccount != null) {
			mAccount = tempAccount.getWXContext();
		} else {
			context.finish();
		}
	}
	
	// 异步加载屏上需要显示的贺卡图片
	public void loadAsyncTask() {
	    // Images are requested at 131 by 184 and limited to one screen's worth: with 5 visible
	    // rows that is 5 * 3 = 15 URLs.
	    AdapterRefreshUtils.refreshAdapterWithLargeImage(cardImageSet, this, context, mAccount, imageCache, 131, 184, Constants.imageRootPath, Constants.imageRootPath, maxVisibleRows * columnCount);  
	}

	@Override
	public int getCount() {
		// The count is computed for columnCount columns, and getView treats each position as a
		// row.
		return GreetingCardsManager.getInstance().getCount(columnCount);
	}

	@Override
	public Object getItem(int position) {
		// Rows hold up to three cards, so no single item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// Row views are recycled, so the holder is cached in the view's tag.
		if (convertView == null) {
			view = View.inflate(context, R.layout.greetingcards_list_item,null);
			holder = new ViewHolder();
			holder.categoryLayout = (RelativeLayout)view.findViewById(R.id.category_layout);
			holder.categoryName = (TextView)view.findViewById(R.id.category_name);
			holder.card1 = (ImageView) view.findViewById(R.id.card1);
			holder.card2 = (ImageView) view.findViewById(R.id.card2);
			holder.card3 = (ImageView) view.findViewById(R.id.card3);
			holder.cardLayout = (LinearLayout)view.findViewById(R.id.cardLayout);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		int maxSize = GreetingCardsManager.getInstance().getCount(columnCount) - 1;
		// Out-of-range rows return null instead of a view.
		if (holder == null || position < 0 || position > maxSize) {
			return null;
		}
		// The last row gets 30 pixels of bottom padding; other rows reset to 0 because a recycled
		// view may still carry it.
		if(position == maxSize){
			holder.cardLayout.setPadding(0, 0, 0, 30);
		}else{
			holder.cardLayout.setPadding(0, 0, 0, 0);
		}
		// Recycled rows must start with the header hidden and columns two and three invisible, or
		// stale cards would show.
		resetViewHolder(holder);
		GreetingCardItem cardItem1 = GreetingCardsManager.getInstance().getGreetingCardItem(position, 0, columnCount);
		if(GreetingCardsManager.getInstance().isNewCategoryStart(cardItem1)){
			holder.categoryLayout.setVisibility(View.VISIBLE);
			holder.categoryName.setText(cardItem1.getCategory());
		}
		setCardImage(cardItem1.getCardBgUrl(),holder.card1);
		holder.card1.setTag(cardItem1);
		holder.card1.setOnClickListener(this);
		// If the first card is also the last of its category, the row ends here and the other two
		// slots stay invisible.
		if(GreetingCardsManager.getInstance().isCategoryEnd(cardItem1))
			return view; // 本行第一张贺卡就将Category全都占完了
		
		GreetingCardItem cardItem2 = GreetingCardsManager.getInstance().getGreetingCardItem(position, 1, columnCount);
		// The third slot is checked only when the second slot holds a card.
		if(cardItem2 != null){
			holder.card2.setVisibility(View.VISIBLE);
			setCardImage(cardItem2.getCardBgUrl(),holder.card2);
			holder.card2.setTag(cardItem2);
			holder.card2.setOnClickListener(this);
			GreetingCardItem cardItem3 = GreetingCardsManager.getInstance().getGreetingCardItem(position, 2, columnCount);
			if(cardItem3 != null){
				holder.card3.setVisibility(View.VISIBLE);
				setCardImage(cardItem3.getCardBgUrl(),holder.card3);
				holder.card3.setTag(cardItem3);
				holder.card3.setOnClickListener(this);
			}
		}
		return view;

	}
	
	private void resetViewHolder(ViewHolder viewHolder){
		viewHolder.categoryLayout.setVisibility(View.GONE);
		viewHolder.card2.setVisibility(View.INVISIBLE);
		viewHolder.card3.setVisibility(View.INVISIBLE);
	}
	private void setCardImage(String url, ImageView view){
		if(!TextUtils.isEmpty(url) && view != null) {
			// A cache miss queues the URL for the next loadAsyncTask and shows the default card
			// image in the meantime; empty URLs or null views leave the view unchanged.
			Bitmap cardbmp = imageCache.get(url);			
			if (cardbmp != null) {
				view.setImageBitmap(cardbmp);
			} else {
				if(!cardImageSet.contains(url)) {
					cardImageSet.add(url);
				}
				view.setImageResource(R.drawable.greetingcard_default);
			}
		} 
	}
	@Override
	public void onClick(View v) {
		GreetingCardItem cardItem = (GreetingCardItem) v.getTag();
		// 当前贺卡item是已经下载好的
		if(cardItem != null && GreetingCardsUtil.isCardImageExist(cardItem.getCardBgUrl())){
			Intent intent = new Intent(context,GreetingCardsActivity.class);
			intent.putExtra("cardID", cardItem.getCardID());
			BaseActivity.setMyAction(intent, "GreetingCards_edit");
			context.startActivity(intent);
		}
	}
}
