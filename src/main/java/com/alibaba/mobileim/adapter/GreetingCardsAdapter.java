/*
 * Shows greeting cards in rows of up to three, reading card data from the GreetingCardManager
 * singleton, with a category header above the first row of each category. Card images come from a
 * bitmap cache. On a miss the row shows a default picture and the URL is queued in cardImageSet,
 * which loadAsyncTask hands to AsyncImageLoader for background loading. Tapping a card opens
 * GreetingCardsActivity to edit it.
 */
package com.alibaba.mobileim.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.GreetingCardsActivity;
import com.alibaba.mobileim.R;

import java.util.LinkedHashSet;
import java.util.Set;

import unnamed.AsyncImageLoader;
import unnamed.AppConfig;
import unnamed.BitmapCache;
import unnamed.GreetingCardViewHolder;
import unnamed.GreetingCard;
import unnamed.GreetingCardManager;
import unnamed.CardUtils;

/**
 * 贺卡列表adapter
 */
public class GreetingCardsAdapter extends WwAsyncBaseAdapter implements View.OnClickListener {

	private Activity context;
	public static final int columnCount = 3;
	private BitmapCache imageCache;
	/**
	 * Insertion-ordered set of image URLs still to fetch; a URL is queued once however often its
	 * row is bound.
	 */
	private Set<String> cardImageSet;

	/**
	 * Set by the screen; times columnCount it gives the count passed to the loader, so 4 rows give
	 * 12.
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
		GreetingCardManager.getInstance();
		imageCache = BitmapCache.getInstance(2);
		cardImageSet = new LinkedHashSet<String>();
	}

	@Override
	public void loadAsyncTask() {
		AsyncImageLoader.loadImages(cardImageSet, this, context, imageCache, 131, 184,
				AppConfig.CARD_URL_PREFIX, AppConfig.CARD_URL_SUFFIX, maxVisibleRows * columnCount);
	}

	@Override
	public int getCount() {
		return GreetingCardManager.getInstance().getCount();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items; getView reads card data from the manager.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GreetingCardViewHolder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.greetingcards_list_item, null);
			holder = new GreetingCardViewHolder();
			holder.categoryLayout = (RelativeLayout) view.findViewById(R.id.category_layout);
			holder.categoryName = (TextView) view.findViewById(R.id.category_name);
			holder.card1 = (ImageView) view.findViewById(R.id.card1);
			holder.card2 = (ImageView) view.findViewById(R.id.card2);
			holder.card3 = (ImageView) view.findViewById(R.id.card3);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GreetingCardViewHolder) view.getTag();
		}
		// Out-of-range positions return null instead of a view.
		if (holder != null && position >= 0 && position < GreetingCardManager.getInstance().getCount()) {
			// Recycled rows are reset first so that a header or extra cards from an earlier row do
			// not show.
			resetViewHolder(holder);
			GreetingCard card = GreetingCardManager.getInstance().getCard(position, 0);
			if (GreetingCardManager.getInstance().isFirstInCategory(card)) {
				holder.categoryLayout.setVisibility(View.VISIBLE);
				holder.categoryName.setText(card.getName());
			}
			setCardImage(card.getImageUrl(), holder.card1);
			holder.card1.setTag(card);
			holder.card1.setOnClickListener(this);
			// The second card is read only for rows not marked single, and the third only when a
			// second exists, so a row shows one, two or three cards.
			if (!GreetingCardManager.getInstance().isSingleCardRow(card)) {
				card = GreetingCardManager.getInstance().getCard(position, 1);
				if (card != null) {
					holder.card2.setVisibility(View.VISIBLE);
					setCardImage(card.getImageUrl(), holder.card2);
					holder.card2.setTag(card);
					holder.card2.setOnClickListener(this);
					card = GreetingCardManager.getInstance().getCard(position, 2);
					if (card != null) {
						holder.card3.setVisibility(View.VISIBLE);
						setCardImage(card.getImageUrl(), holder.card3);
						holder.card3.setTag(card);
						holder.card3.setOnClickListener(this);
					}
				}
			}
		} else {
			view = null;
		}

		return view;
	}

	private void resetViewHolder(GreetingCardViewHolder holder) {
		holder.categoryLayout.setVisibility(View.GONE);
		holder.card2.setVisibility(View.INVISIBLE);
		holder.card3.setVisibility(View.INVISIBLE);
	}

	/**
	 * An empty URL or missing view leaves the image as it is; a cache hit is shown at once.
	 */
	private void setCardImage(String imageUrl, ImageView iv) {
		if (TextUtils.isEmpty(imageUrl) || iv == null) {
			return;
		}
		Bitmap bitmap = imageCache.get(imageUrl);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}

		// 如果没有从缓存中取得图片，就先设置成默认图片，并把该url对应的图片后台加载
		if (!cardImageSet.contains(imageUrl)) {
			cardImageSet.add(imageUrl);
		}
		iv.setImageResource(R.drawable.greetingcard_default);

	}

	@Override
	public void onClick(View v) {
		GreetingCard card = (GreetingCard) v.getTag();
		// A tap is ignored when the view has no card or CardUtils rejects the card's image URL.
		if (card == null || !CardUtils.isValid(card.getImageUrl())) {
			return;
		}
		Intent intent = new Intent(context, GreetingCardsActivity.class);
		// The activity receives the card id under "cardID" together with the edit action.
		intent.putExtra("cardID", card.getId());
		intent.setAction("GreetingCards_edit");
		context.startActivity(intent);

	}

}
