/*
 * Shows a product card with title, picture and online and offline prices from a ProductInfo passed
 * in the arguments, and turns a tap anywhere on it into a hand-off to another app or to a download
 * page. newInstance packs the product and its raw JSON into the arguments, and onCreateView reads
 * them back into fields that onClick uses later. The picture loads through an ImageBinder that
 * must be set before the view is created; without it a default icon is shown.
 */
package com.cyrarex.kakalib.views;

import android.content.Intent;
import android.os.Bundle;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.TbCdn;

public class KakaLibProductDialogFragment extends KaDialogFragment implements
		View.OnClickListener {

	public static final String TAG = "ProductDialogFragment";
	/**
	 * Set from outside through setImageBinder; when it is null the placeholder drawable is used.
	 */
	private ImageBinder mImageBinder;

	@Override
	public void setImageBinder(ImageBinder imageBinder) {
		mImageBinder = imageBinder;
	}

	/**
	 * Raw JSON for the product, passed on unchanged as the beanJson extra when the card is tapped.
	 */
	private String jsonString;

	private ProductInfo mProductInfo;

	public static KakaLibProductDialogFragment newInstance(
			ProductInfo productInfo, String jsonString) {
		KakaLibProductDialogFragment fragment = null;
		// A null product gives a null fragment, so callers must check the result before showing
		// it.
		if (productInfo == null) {
			return fragment;
		}
		fragment = new KakaLibProductDialogFragment();
		Bundle args = new Bundle();
		args.putString("jsonString", jsonString);
		args.putSerializable("product", productInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mProductInfo = (ProductInfo) getArguments().getSerializable(
				"product");
		this.jsonString = getArguments().getString("jsonString");
		// -1 marks a price that could not be read; every check below treats zero or less as
		// absent.
		float offLinePrice = -1;
		try {
			offLinePrice = mProductInfo.getOffLinePrice();
		} catch (Exception e) {
			e.printStackTrace();
		}

		float onLinePrice = -1;
		try {
			onLinePrice = mProductInfo.getOnLinePrice();
		} catch (Exception e) {
			e.printStackTrace();
		}

		View view = (View) inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_info_dialog", R.layout.alimember_au_inputbox),
				container, false);
		final View offLineContainer = view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"offlinepricecontainer", R.id.relativeLayout_webview));
		if (offLinePrice > 0) {
			TextView offlinePriceTextView = ((TextView) view
					.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_offline_price", R.id.wave)));
			offlinePriceTextView.setText("￥" + offLinePrice);
			offLineContainer.setVisibility(View.VISIBLE);
		} else {
			offLineContainer.setVisibility(View.GONE);
		}

		TextView product_online_price_hint = ((TextView) view
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_online_price_hint", R.id.pullDownFromTop)));
		// Example: offline 100 and online 80 give a saving of 20, which is above 10 and so is
		// formatted "20"; offline 15 and online 12 give 3, formatted "3.00". When online is at
		// least twice offline, say 5 and 10, the pieces hint shows instead; any value in between
		// hides the hint.
		if (onLinePrice > 0 && offLinePrice > 0) {
			product_online_price_hint.setVisibility(View.VISIBLE);
			if (onLinePrice < offLinePrice) {
				float save = offLinePrice - onLinePrice;
				String saveString = save > 10 ? String.format("%.0f", save)
						: String.format("%.2f", save);
				product_online_price_hint.setText(String.format(getResources()
						.getString(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_save", R.dimen.alimember_item_left_icon_small)), saveString));
			} else if (onLinePrice >= offLinePrice * 2) {
				product_online_price_hint
						.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_pieces", R.dimen.alimember_letters_item_fontsize));
			} else {
				product_online_price_hint.setVisibility(View.GONE);
			}
		} else {

			product_online_price_hint.setVisibility(View.GONE);
		}

		TextView product_online_price = (TextView) view
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_online_price", R.id.both));
		// A zero or missing (-1) online price hides the online price container.
		if (onLinePrice <= 0) {
			view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"onlinepricecontainer", R.id.zipper)).setVisibility(View.GONE);
		} else {
			product_online_price.setText("￥" + onLinePrice);
		}

		final ImageView imageView = (ImageView) view
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_loadingImageView", R.id.tilt));

		final String pic = mProductInfo.getPic();
		if (pic != null && mImageBinder != null) {
			// TbCdn rewrites the raw picture URL before it is loaded.
			String cdnUrl = TbCdn.appendingCdnType(pic, 13);
			KakaLibLog.Logi(TAG, "pic is =" + cdnUrl);
			mImageBinder.setImageDrawable(cdnUrl, imageView);
		} else {
			if (mImageBinder == null) {
				KakaLibLog.Loge(TAG, " mImageBinder == null ,must need init");
			}
			imageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_goods_icon", R.drawable.alimember_btn_subsub_bg));
		}
		((TextView) view.findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(),"dialog_product_title", R.id.twirl)))
				.setText(String.valueOf(mProductInfo.getKeyword()));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (view != null) {
			// Putting the listener on the root means a tap anywhere on the card runs onClick.
			view.setOnClickListener(this);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// If the target app is installed, an intent with the CardList action carries the barcode,
		// title, picture and JSON. If starting it throws, for example because no activity handles
		// that action, the app is just opened instead. If the app is not installed, the download
		// URL opens in a browser.
		if (KaKaLibUtils.isAppInstalled(getActivity(), getActivity()
				.getString(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_kaka_package_name", R.dimen.account_arrow_size)))) {
			try {
				if (mProductInfo != null) {
					Intent webSearchIntent = new Intent(
							"com.cyrarex.kaka.CardList");

					webSearchIntent.putExtra("code", mProductInfo.getBarcode());
					webSearchIntent.putExtra("title", mProductInfo.getTitle());
					webSearchIntent.putExtra("img", mProductInfo.getPic());
					webSearchIntent.putExtra("beanJson", jsonString);
					startActivity(webSearchIntent);
				}
			} catch (Exception e) {
				KaKaLibUtils.openApp(getActivity(),getActivity()
						.getString(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_kaka_package_name", R.dimen.account_arrow_size)));
			}
		} else {
			KaKaLibUtils.openAnUrlByBrowser(getActivity(), getActivity()
					.getString(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_huoyan_apk_download", R.dimen.activity_horizontal_margin)));
		}
	}
}
