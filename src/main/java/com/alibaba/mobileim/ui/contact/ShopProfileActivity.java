/*
 * Shows a shop's profile card and acts on it. onCreate binds the views, reads the shop id from the
 * intent, and finishes if the id or the account is missing. It then queries the shop brief
 * asynchronously. On success the result goes into mShopInfo, and initUI is posted to the main
 * thread to fill in the texts, the logo, up to three new-product images and the call button.
 * onClick handles share, go to shop, new products, chat and call, but only once mShopInfo is
 * loaded. Images come from a shared BitmapCache, with an async load task on a miss.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.ColShopGoodsInfo;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.StringUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class ShopProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page name used both for page statistics and for every button-click event below.
	 */
	public static final String PAGE_NAME = "Businesscard";
	/** 店铺id **/
	public static final String EXTRA_SHOP_ID = "extra_shop_id";
	/**
	 * Tag passed to UITransGate.ToWebview when opening the new-products page.
	 */
	public final static String NEW_PRODUCT = "new_product";
	private final static String TAG = "ShopProfileActivity";
	private IContactManager mContactManager;
	private long mShopId;
	private ColShop mShopInfo;
	private TextView shopName;
	private TextView briefIntroduction;
	private TextView judgement;
	private TextView address;
	private TextView noNewProducts;
	private ImageView shopLogo;
	private ImageView shopIsTmall;
	private ImageView newProductsPic1;
	private ImageView newProductsPic2;
	private ImageView newProductsPic3;
	private Button gotoShopBtn;
	private RelativeLayout newProductsPicsLayout;
	private RelativeLayout newProductsLayout;
	private Button sendMsgBtn;
	private Button callBtn;
	private IWangXinAccount mWangXinAccount;
	/**
	 * Bound to the main looper, so posting through it runs initUI on the UI thread whatever thread
	 * the query callback uses.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private BitmapCache imageCache;
	/**
	 * Filled by initUI from the shop data and dialed by the call button.
	 */
	private String phoneNum;// 电话
	
	/**
	 * 创建会话成功的回调
	 */
	private IWxCallback mCreateConversionResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			// Expects result[0] to be the conversation id as a String.
			String conversationId = (String) result[0];
			startConversion(conversationId);
		}
		
		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int errCode, String desc) {
		}
	};

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Page statistics are enabled only in non-debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(PAGE_NAME);	//页面统计
        }
        setContentView(R.layout.shop_profile_layout);
		// Views are bound before any early return, so initUI and onClick can always rely on them.
		init();
		mWangXinAccount = WangXinApi.getInstance().getAccount();
		if (mWangXinAccount == null) {
			finish();
			return;
		}
		mContactManager = mWangXinAccount.getContactManager();
		// A missing extra yields the default 0, which is treated as no shop, and the page closes.
		mShopId = getIntent().getLongExtra(EXTRA_SHOP_ID, 0);
		if (mShopId == 0) {
			finish();
			return;
		}
		// Without a contact manager the page stays open but empty; mShopInfo stays null, so
		// onClick ignores every click.
		if (mContactManager == null)
			return;
		mContactManager.queryShopBrief(mShopId, -1, null, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Stored on the callback thread before the UI post; until then the null check in
				// onClick ignores clicks.
				mShopInfo = (ColShop) result[0];
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						initUI();
					}
				});
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			// On error mShopInfo stays null, so the page keeps its empty views and clicks do
			// nothing.
			@Override
			public void onError(int errCode, String msg) {
			}
		});
    }
    
	private void init(){
		this.setBackListener();
		this.setTitle(R.string.shop_profile);
		TextView titleButton = (TextView) findViewById(R.id.title_button);
		// Text is cleared so the share button shows only its background drawable; clicks go to
		// onClick as title_button.
		titleButton.setText("");
		titleButton.setVisibility(View.VISIBLE);
		titleButton.setBackgroundResource(R.drawable.share_shop_btn_bg);
		titleButton.setOnClickListener(this);

		shopName = (TextView)findViewById(R.id.shop_name);
		briefIntroduction = (TextView)findViewById(R.id.brief_introduction_content);
		judgement = (TextView)findViewById(R.id.judgement);
		address = (TextView)findViewById(R.id.new_shop_address);
		noNewProducts = (TextView)findViewById(R.id.no_new_products);
		
		shopLogo = (ImageView)findViewById(R.id.shop_head);
		shopIsTmall = (ImageView)findViewById(R.id.shop_is_tmall);
		newProductsPic1 = (ImageView)findViewById(R.id.new_products_pic1);
		newProductsPic2 = (ImageView)findViewById(R.id.new_products_pic2);
		newProductsPic3 = (ImageView)findViewById(R.id.new_products_pic3);
		gotoShopBtn = (Button)findViewById(R.id.goto_shop);
		gotoShopBtn.setOnClickListener(this);
		newProductsPicsLayout = (RelativeLayout)findViewById(R.id.new_products_pics_layout);
		newProductsLayout = (RelativeLayout)findViewById(R.id.new_products_layout);
		newProductsLayout.setOnClickListener(this);
		
		sendMsgBtn = (Button)findViewById(R.id.send_msg_button);
		sendMsgBtn.setOnClickListener(this);
		// No click listener is set here; initUI sets it only when the shop has a phone number.
		callBtn = (Button)findViewById(R.id.call_button);
		
		imageCache = BitmapCache.getInstance(2);
	}
	
	private void initUI() {
		if (mShopInfo != null) {
			// A shop with this numId gets a toast and an early return, which leaves every view
			// unfilled.
			if (mShopInfo != null && mShopInfo.getNumId() == -1234567) {
				NotificationUtils.showToast("店铺不存在", this);
				return;
			}
			shopName.setText(mShopInfo.getShowName());
			briefIntroduction.setText(mShopInfo.getDesc());
			judgement.setText(mShopInfo.getSellerGoodPercent());
			address.setText(mShopInfo.getCity());
			setImageView(shopLogo, mShopInfo.getIcon());
			// The shopIsTmall icon is shown only for shop type 1 and hidden for any other type.
			if (mShopInfo.getType() == 1) {
				shopIsTmall.setVisibility(View.VISIBLE);
			} else {
				shopIsTmall.setVisibility(View.GONE);
			}
			// The count decides which block is visible. If the count is nonzero but getNewGoods
			// returns null, the picture layout shows with no images loaded.
			if (mShopInfo.getNewGoddsCount() == 0) {
				newProductsPicsLayout.setVisibility(View.GONE);
				noNewProducts.setVisibility(View.VISIBLE);
			} else {
				newProductsPicsLayout.setVisibility(View.VISIBLE);
				noNewProducts.setVisibility(View.GONE);
				List<ColShopGoodsInfo> shopGoodsList = mShopInfo.getNewGoods();
				if (shopGoodsList != null) {
					int size = shopGoodsList.size();
					// Example: a list of 2 fills pics 1 and 2 and leaves pic 3 as laid out; a list
					// of 5 fills only the first three; an empty list loads nothing.
					if (size == 1) {
						ColShopGoodsInfo colShopGoodsInfo1 = shopGoodsList.get(0);
						setImageView(newProductsPic1, colShopGoodsInfo1.getPic());
					} else if (size == 2) {
						ColShopGoodsInfo colShopGoodsInfo1 = shopGoodsList.get(0);
						setImageView(newProductsPic1, colShopGoodsInfo1.getPic());
						ColShopGoodsInfo colShopGoodsInfo2 = shopGoodsList.get(1);
						setImageView(newProductsPic2, colShopGoodsInfo2.getPic());
					} else if (size >= 3) {
						ColShopGoodsInfo colShopGoodsInfo1 = shopGoodsList.get(0);
						setImageView(newProductsPic1, colShopGoodsInfo1.getPic());
						ColShopGoodsInfo colShopGoodsInfo2 = shopGoodsList.get(1);
						setImageView(newProductsPic2, colShopGoodsInfo2.getPic());
						ColShopGoodsInfo colShopGoodsInfo3 = shopGoodsList.get(2);
						setImageView(newProductsPic3, colShopGoodsInfo3.getPic());
					}

				}
			}
			phoneNum = mShopInfo.getPhone();
			// An empty number disables the button and leaves it without a listener, so it cannot
			// dial.
			if(StringUtils.isEmpty(phoneNum)){
				callBtn.setEnabled(false);
			}else{
				callBtn.setEnabled(true);
				callBtn.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// All clicks are ignored until the shop data has loaded; a shop flagged as missing only
		// repeats the toast.
		if (mShopInfo != null) {
			if (mShopInfo != null && mShopInfo.getNumId() == -1234567) {
				NotificationUtils.showToast("店铺不存在", this);
				return;
			}
			switch (v.getId()) {
			case R.id.title_button:
				TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "Share");
				Intent intent = new Intent(this, SelectFriendsActivity.class);
				setMyAction(intent, "send_profile_card");
				// Builds a profile-card message from the prefixed owner nick, icon, description,
				// display name, shop id and type 1. The friend picker opens only if a message was
				// produced.
				IMessage msg = MessageFactory.createProfileCardMessage(AccountUtils.addCnhHupanPrefix(mShopInfo
						.getOwnernick()), mShopInfo.getIcon(), mShopInfo.getDesc(), mShopInfo.getShowName(), mShopInfo
						.getId().toString(), 1);
				if (msg != null) {
					intent.putExtra("message", msg);
					startActivity(intent);
				}
				break;
			case R.id.goto_shop:
				TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "Goshop");
				String sellerNick = mShopInfo.getOwnernick();
				// If ToShop reports failure, viewShop is tried for the same seller.
				if(!UITransGate.ToShop(this,null,sellerNick)){
					UITransGate.viewShop(this , sellerNick);
				}
				break;
			case R.id.new_products_layout:
				TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "Newgoods");
				// A server-supplied new-product URL is preferred. Without one, a URL is built from
				// the owner id, with the host chosen by the environment domain.
				if (mShopInfo.getNewGoddsCount() != 0) {
					String newProductURL=mShopInfo.getNewProductURL();
					if(!StringUtils.isEmpty(newProductURL)){//有url用url
						UITransGate.ToWebview(NEW_PRODUCT, ShopProfileActivity.this, newProductURL);
					}else{
					long UserId=mShopInfo.getOwnerId();
						// Daily and test share one host, and online and pre each have their own.
						// Any other domain returns without opening anything.
						if(IMChannel.getDomain(this.getApplicationContext())==WXType.WXEnvType.daily || IMChannel.getDomain(this.getApplicationContext())==WXType.WXEnvType.test)
							UITransGate.ToWebview(NEW_PRODUCT, ShopProfileActivity.this,  "http://h5.waptest.taobao.com/weapp/view_page.htm?page=shop/new_item_list&userId="+UserId);
						else if(IMChannel.getDomain(this.getApplicationContext())==WXType.WXEnvType.online)
						UITransGate.ToWebview(NEW_PRODUCT, ShopProfileActivity.this, "http://h5.m.taobao.com/weapp/view_page.htm?page=shop/new_item_list&userId="+UserId);
						else if(IMChannel.getDomain(this.getApplicationContext())==WXType.WXEnvType.pre)
							UITransGate.ToWebview(NEW_PRODUCT, ShopProfileActivity.this,  "http://h5.wapa.taobao.com/weapp/view_page.htm?page=shop/new_item_list&userId="+UserId);
						else 
						return;
						
						}
				}
				break;
			case R.id.send_msg_button:
				TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "Chat");
				String sellerId = mShopInfo.getOwnernick();
				WxLog.d("devx", "sellerNick:  " + sellerId);
				// An empty owner nick opens no chat; otherwise the chat is opened and tagged as a
				// SHOP conversation.
				if (!TextUtils.isEmpty(sellerId)){
					Intent conversationIntent = ChattingUtil.getP2PIntent(this, AccountUtils.addCnhHupanPrefix(sellerId));
					conversationIntent.putExtra("conversationType", YWConversationType.SHOP.getValue());
					startActivity(conversationIntent);
				}
				break;
			case R.id.call_button:
				TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "Call");
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call. If no app handles it, an explanatory dialog is shown.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phoneNum));
				try {
					startActivity(phoneIntent);
				} catch (ActivityNotFoundException e) {
					WxLog.w(TAG,e);
					AlertDialog.Builder builder = new WxAlertDialog.Builder(ShopProfileActivity.this);
					builder.setTitle(R.string.setting_hint).setMessage(R.string.call_fail).setCancelable(false)
							.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					// The dialog is shown only while the activity is not finishing, since showing
					// a window for a finishing activity can fail.
					if (!isFinishing() && !dialog.isShowing()) {
						dialog.show();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
   /** 跳转到聊天会话界面 */
   private void startConversion(String conversationId) {
       Intent intent = ChattingUtil.getP2PIntent(ShopProfileActivity.this, conversationId);
       // CLEAR_TOP removes any activities above an existing chat activity in the task instead of
       // stacking a new chat on top.
       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       startActivity(intent);
   }
    /**
     * A cache hit sets the bitmap at once; a miss starts an AsyncLoadImageViewTask with the same
     * cache and the account context. mWangXinAccount is non-null here because onCreate finishes
     * before querying when it is null.
     */
    private void setImageView(ImageView imageView, String imgUrl) {
		Bitmap bitmap = imageCache.get(imgUrl);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(imageCache, imageView, mWangXinAccount.getWXContext(), true, 0);
			task.execute(imgUrl);
		}
	}

}
