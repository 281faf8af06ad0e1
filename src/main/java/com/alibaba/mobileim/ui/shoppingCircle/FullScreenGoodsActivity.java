/*
 * Shows the images named in the URLS string-list extra and closes on any tap or on the back key.
 * onCreate builds one Volley request queue and an ImageLoader over the IMImageCache for
 * Constants.imageRootPath. It then adds one WXNetworkImageView per URL to the container and passes
 * each URL through setImageView. URLs containing ALICDN or TAOBAOCDN get THUMB appended; any other
 * URL is used unchanged.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.ArrayList;

public class FullScreenGoodsActivity extends Activity {

	private LinearLayout mContainer;
	/**
	 * Stays null when the intent has no URLS extra, and then no image views are added.
	 */
	private ArrayList<String> urls = null;
	/**
	 * Appended to CDN URLs; for example, "a.jpg" becomes "a.jpg_600x600.jpg".
	 */
	private static final String THUMB = "_600x600.jpg";
	public static final String ALICDN = "alicdn";
	public static final String TAOBAOCDN = "taobaocdn";
	private ImageLoader mImageLoader;

	public static final String URLS = "urls";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_goods);
		// The content root, the container and each image view all finish with a zero transition,
		// so a tap anywhere closes the screen without an exit animation.
		getWindow().getDecorView().findViewById(android.R.id.content)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0, 0);
					}
				});
		mContainer = (LinearLayout) findViewById(R.id.full_screen_goods_container);
		mContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		if (getIntent().hasExtra(URLS)) {
			urls = getIntent().getStringArrayListExtra(URLS);
		}

		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel
				.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(this,
				Constants.imageRootPath);
		mImageLoader = new ImageLoader(requestQueue, cache);
		// A zero delay makes each finished image appear at once, instead of being held back to
		// deliver responses together.
		mImageLoader.setBatchedResponseDelay(0);

		if (urls != null) {
			for (String url : urls) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				WXNetworkImageView view = new WXNetworkImageView(
						getApplicationContext());
				view.setLayoutParams(params);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0, 0);
					}
				});
				mContainer.addView(view, params);
				// CDN images are requested in their 600x600 size
				if (!TextUtils.isEmpty(url)
						&& (url.contains(ALICDN) || url.contains(TAOBAOCDN))) {
					setImageView(view, url + THUMB);
				} else {
					// Empty, null and non-CDN URLs reach this branch unchanged.
					setImageView(view, url);
				}
			}
		}
	}

	private void setImageView(WXNetworkImageView view, String url) {
		view.setNeedResolvePic(true);
		view.setEnable(true);
		view.setImageUrl(url, mImageLoader);
		// The same grey drawable is shown both while loading and on error.
		view.setPlaceHoldImageResId(R.drawable.wq_common_grey_btn_bg);
		view.setErrorImageResId(R.drawable.wq_common_grey_btn_bg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key skips the default handling, so leaving the screen also uses the
		// zero transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
