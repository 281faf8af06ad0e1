/*
 * Lets the user write a short text and share a shopping item, received as an intent extra, into
 * one of the item's topics. onCreate builds a Volley image loader and reads the item, then
 * initView wires the views and initData fills them and picks a starting topic. The topic index
 * mSelectedPosition is shared by initData, onActivityResult (the topic picker's result) and
 * handlePublish, and all three index the same topic list with it. Publishing goes through
 * ShoppingCircleManager.shareGwqItem with a ResultCallback, which reports the outcome as a local
 * broadcast and, on success, finishes the screen with RESULT_OK.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingItem;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingTopic;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareShoppingItemActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Key of the intent extra holding the ShoppingItem parcelable that onCreate reads.
	 */
	public static final String ShareShoppingItem = "ShareShoppingItem";
	/**
	 * Request code for the topic picker; onActivityResult only acts on results that carry it.
	 */
	private static int SelectShoppingTopicActivityRequestCode = 123;
	/**
	 * Minimum share text length. MyTextWatcher checks it to highlight the publish button, and
	 * handlePublish checks it again before sending.
	 */
	private final static int minLength = 6;
	private ShoppingCircleManager mShoppingCircleManager;
	private ShoppingItem mSelectShoppingItem;
	private WXNetworkImageView mShoppingItemPicIView;
	private TextView mShoppingItemTitleTv;
	private TextView mShoppingItemPriceTv;
	private TextView mShoppingItemReservePriceTv;
	private EditText mShareEditText;
	private TextView mShoppingTopic;
	private TextView mTitleButtonTv;
	private ImageLoader mImageLoader;
	/**
	 * Index into the item's topic list of the topic that is shown and used for publishing.
	 */
	private int mSelectedPosition;
	/**
	 * Created when the activity is constructed, so it posts to the main thread;
	 * ResultCallback.onSuccess uses it to finish the screen there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking runs only in non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_AddGood_Step2");
		}
		setContentView(R.layout.shoppingcircle_share_shopping_item_layout);
		RequestQueue mQueue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new ImageLoader(mQueue, imageCache);
		// A zero batch delay delivers each loaded image at once instead of grouping responses.
		mImageLoader.setBatchedResponseDelay(0);
		Intent intent = getIntent();
		if (intent != null) {
			mSelectShoppingItem = intent.getParcelableExtra(ShareShoppingItem);
		}
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.shopping_item_share);
		setBackListener();

		mTitleButtonTv = (TextView) findViewById(R.id.title_button);
		mTitleButtonTv.setText(R.string.publish);
		mTitleButtonTv.setVisibility(View.VISIBLE);
		mTitleButtonTv.setOnClickListener(this);
		// The unselected state is only visual; handlePublish checks the text length itself.
		mTitleButtonTv.setSelected(false);

		mShoppingItemPicIView = (WXNetworkImageView) findViewById(R.id.shopping_item_pic_iv);
		mShoppingItemTitleTv = (TextView) findViewById(R.id.shopping_item_title_tv);
		mShoppingItemPriceTv = (TextView) findViewById(R.id.shopping_item_price_tv);

		mShareEditText = (EditText) findViewById(R.id.share_edit_text);
		mShareEditText.addTextChangedListener(new MyTextWatcher());
		mShareEditText.requestFocus();
		mShoppingTopic = (TextView) findViewById(R.id.shopping_topic);
		mShoppingTopic.setOnClickListener(this);
	}

	private void initData() {
		if (mSelectShoppingItem != null) {
			mShoppingItemPicIView.setEnable(true);
			mShoppingItemPicIView
					.setPlaceHoldImageResId(R.drawable.ds_empty_ico);
			String url = mSelectShoppingItem.getPic();
			if (!TextUtils.isEmpty(url)) {
				// Only URLs containing taobaocdn get the size suffix; other URLs load as given.
				if (url.contains("taobaocdn")) {
					url += "_300x300.jpg";
				}
				mShoppingItemPicIView.setImageUrl(url, mImageLoader);
			}
			mShoppingItemTitleTv.setText(mSelectShoppingItem.getTitle());
			mShoppingItemPriceTv.setText("¥"+ mSelectShoppingItem.getSalePrice());

			List<ShoppingTopic> shoppingTopicList = mSelectShoppingItem.getShoppingTopic();
			if (shoppingTopicList != null && shoppingTopicList.size() > 0) {
				// Sorting moves allowed topics to the front, and it sorts the item's own list in
				// place. The picker and handlePublish later index this same list, so
				// mSelectedPosition keeps matching it.
				Collections.sort(shoppingTopicList, new ShoppingTopicComparator());
				// allowCount becomes the index of the first topic that is not allowed, or the full
				// size if all are allowed, e.g. [allowed, allowed, not allowed] gives 2.
				int allowCount = shoppingTopicList.size();
				for (int i = 0; i < shoppingTopicList.size(); i++) {
					if (!shoppingTopicList.get(i).isAllow()) {
						allowCount = i;
						break;
					}
				}
				// Picks a random topic from the allowed prefix: with allowCount 2 the result is 0
				// or 1. With no allowed topics it falls back to the first topic.
				if (allowCount > 0) {
					mSelectedPosition = Math.abs(new Random().nextInt())
							% allowCount;
				} else {
					mSelectedPosition = 0;
				}
				ShoppingTopic shoppingTopic = shoppingTopicList
						.get(mSelectedPosition);
				if (shoppingTopic != null) {
					mShoppingTopic.setText(shoppingTopic.getName());
				}
			}
		}
		// The manager is fetched even when no item was passed.
		mShoppingCircleManager = ShoppingCircleManager.getInstance();
	}

	private void handlePublish() {
		// When offline, only a toast is shown and nothing is validated or sent.
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			NotificationUtils.showToast(R.string.net_null, this);
		} else {
			String content = mShareEditText.getText().toString();
			// A 5-character text is rejected here with a toast, and nothing is sent or tracked.
			if (TextUtils.isEmpty(content) || content.length() < minLength) {
				NotificationUtils.showToast("至少输入6个字才能发布",this);
				return;
			}

			// The auction id is parsed to a long below. A parse failure is caught and only
			// printed, so no share is sent.
			String mSelectedAuctionId = mSelectShoppingItem.getAuctionId();
			List<ShoppingTopic> shoppingTopicList = mSelectShoppingItem
					.getShoppingTopic();
			// If the item has no topics, nothing is shared, but the click is still tracked below.
			if (shoppingTopicList != null && !shoppingTopicList.isEmpty()) {
				ShoppingTopic shoppingTopic = shoppingTopicList
						.get(mSelectedPosition);
				if (shoppingTopic != null) {
					try {
						mShoppingCircleManager.shareGwqItem(shoppingTopic.getId(),
								Long.parseLong(mSelectedAuctionId), content,
								new ResultCallback(mSelectedAuctionId));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Logged after any attempt that passes the length check, whether or not a share was
			// actually requested.
			TBS.Adv.ctrlClicked("WangXin_AddGood_Step2", CT.Button, "Publish");
		}
	}

	/**
	 * Builds {event: "onShare", status, itemId} as JSON and sends it as a local broadcast whose
	 * action is "WXCOMMUNICATIONPUSH" plus Util.getNewTabUrl(). ResultCallback sends status 0 on
	 * success and 1 on error.
	 */
	private void sendBroadcast(int status, String itemId) {
		final String data = Util.getNewTabUrl();
		JSONObject object = new JSONObject();
		try {
			object.put("event", "onShare");
			object.put("status", String.valueOf(status));
			object.put("itemId", itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("data", object.toString());
		intent.setAction("WXCOMMUNICATIONPUSH" + data);
		LocalBroadcastManager.getInstance(IMChannel.getApplication())
				.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			// The keyboard is hidden before publishing, whatever the outcome.
			hideKeyBoard();
			handlePublish();
			break;
		case R.id.shopping_topic:
			Intent intent1 = new Intent(this, SelectShoppingTopicActivity.class);
			// Passes the list in its sorted order, so a position returned by the picker matches
			// mSelectedPosition's indexing. The cast needs getShoppingTopic to return an
			// ArrayList.
			intent1.putParcelableArrayListExtra("ShoppingTopicList",
					(ArrayList<ShoppingTopic>) mSelectShoppingItem.getShoppingTopic());
			startActivityForResult(intent1, SelectShoppingTopicActivityRequestCode);
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SelectShoppingTopicActivityRequestCode
				&& resultCode == RESULT_OK) {
			// The default of -1 fails the range check, which leaves the current topic unchanged.
			int selectedPosition = data.getIntExtra("SelectShoppingTopicPostion", -1);
			List<ShoppingTopic> shoppingTopicList = mSelectShoppingItem.getShoppingTopic();
			if (selectedPosition >= 0 && selectedPosition < shoppingTopicList.size()) {
				mSelectedPosition = selectedPosition;
				ShoppingTopic shoppingTopic = shoppingTopicList.get(selectedPosition);

				if (shoppingTopic != null) {
					mShoppingTopic.setText(shoppingTopic.getName());
				}
			}
		}
		// The superclass sees every result, including ones handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Orders topics with nulls last, allowed before not allowed, and then by name using
	 * Chinese-locale collation, with empty names last within their group. For example, allowed
	 * "B", not allowed "A" and allowed "" sort to "B", "", "A".
	 */
	public class ShoppingTopicComparator implements Comparator<ShoppingTopic> {
		private final Collator collator = Collator.getInstance(Locale.CHINA);

		@Override
		public int compare(ShoppingTopic lhs, ShoppingTopic rhs) {
			if (lhs == null) {
				return (rhs == null) ? 0 : 1;
			} else {
				if (rhs == null) {
					return -1;
				}
			}
			boolean lhsAllow = lhs.isAllow();
			boolean rhsAllow = rhs.isAllow();
			if (lhsAllow && !rhsAllow) {
				return -1;
			}
			if (!lhsAllow && rhsAllow) {
				return 1;
			}
			if (TextUtils.isEmpty(lhs.getName())) {
				return TextUtils.isEmpty(rhs.getName()) ? 0 : 1;
			}
			if (TextUtils.isEmpty(rhs.getName())) {
				return -1;
			}
			return collator.compare(lhs.getName(), rhs.getName());
		}

	}

	/**
	 * Callback for shareGwqItem. It carries the auction id so each broadcast can report which item
	 * it concerns.
	 */
	private class ResultCallback implements IWxCallback {
		private String itemId;

		public ResultCallback(String itemId) {
			this.itemId = itemId;
		}

		@Override
		public void onSuccess(Object... result) {
			// Posted through mHandler so the broadcast, setResult and finish run on the main
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendBroadcast(0, itemId);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		@Override
		public void onError(int code, String info) {
			// Runs directly, without mHandler. It shows the server's message, broadcasts status 1,
			// and leaves the screen open for another try.
			NotificationUtils.showToast(info, IMChannel.getApplication());
			sendBroadcast(1, itemId);
		}

		@Override
		public void onProgress(int progress) {

		}

	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String shareTextString = s.toString();
			// The selected state follows the text length: typing a 6th character selects the
			// button, and deleting one unselects it.
			if (!TextUtils.isEmpty(shareTextString)&&shareTextString.length()>=minLength) {
				mTitleButtonTv.setSelected(true);
			}else{
				mTitleButtonTv.setSelected(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
}
