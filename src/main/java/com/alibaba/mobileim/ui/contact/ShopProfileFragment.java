/*
 * Shows a shop's profile: name, logo, rating, city, the owner contact's creation date, up to four
 * new-product images, up to four past orders with that seller, a remark name and a favorite
 * toggle. onCreateView inflates the layout, binds views through init, reads the shop id, owner
 * nick and ColShop from the arguments, starts a background order query, looks up the owner
 * contact, then calls initUI. Results from other threads and outside updates reach the views only
 * through mHandler, which posts to the main looper. Favorite clicks call FavoriteShopRest with
 * this fragment as the callback: onUpdateUI refreshes the button, and onUpdateDB updates the
 * shop's relation and posts an UpdateFavoriteShopEvent. The fragment is registered on EventBus
 * from onCreate to onDestroy, so remark changes from SettingNameActivity arrive in
 * onEventMainThread.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.UpdateFavoriteShopEvent;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.ColShopGoodsInfo;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop.FavoriteShopInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop.FavoriteShopRest;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.order.OrderListActivity;
import com.alibaba.mobileim.ui.setting.SettingNameActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.StringUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ut.UTWrapper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShopProfileFragment extends BaseFragment implements View.OnClickListener, OnAsyncMtopCallback<FavoriteShopInfo> {

	/**
	 * Argument keys read in onCreateView. NEW_PRODUCT is the first argument to
	 * UITransGate.ToWebview when the new-products page opens.
	 */
	public final static String EXTRA_SHOP_ID = "extra_shop_id";
	public final static String EXTRA_OWNER_NAME = "extra_owner_name";
	public final static String EXTRA_SHOP_INFO = "extra_shop_info";
	public final static String NEW_PRODUCT = "new_product";

	private final static String TAG = "ShopProfileActivity";

	/**
	 * Shop bound by initUI and replaced by updateShopInfo. While it is null, initUI binds nothing
	 * and onClick ignores every click.
	 */
	private ColShop mShopInfo;
	/**
	 * Sent to the favorite add and remove calls, and used in onUpdateDB to look up the cached
	 * ColShop. It is 0 when the argument is absent.
	 */
	private long mShopId;
	/**
	 * Seller nick. It drives the order query, the contact lookup (after
	 * AccountUtils.addCnhHupanPrefix), the account-name text and the queryShopBrief fallback.
	 */
	private String mOwnerName;

	private ImageView shopLogo;
	private ImageView shopIsTmall;

	private TextView shopName;
	private TextView judgement;
	private TextView address;
	private TextView createDate;
	private TextView taobaoAccountNameText;
	private TextView enterShop;
	private TextView mFavoriteShop;

	private TextView noNewProducts;
	private RelativeLayout newProductsPicsLayout;
	private final int MAX_SIZE = 3;
	private ImageView newProductsPic1;
	private ImageView newProductsPic2;
	private ImageView newProductsPic3;
	private ImageView newProductsPic4;
	private RelativeLayout newProductsLayout;

	private TextView noHistoryOrders;
	private RelativeLayout historyOrdersPicsLayout;
	private FrameLayout historyOrdersPic1;
	private FrameLayout historyOrdersPic2;
	private FrameLayout historyOrdersPic3;
	private FrameLayout historyOrdersPic4;
	private RelativeLayout historyOrdersLayout;

	public static final String PAGE_NAME = "Page_WangXin_Profile_ShopProfile";
	/**
	 * One cache serves every setImageView call. It is also handed to AsyncLoadImageViewTask, so
	 * loaded bitmaps land in it.
	 */
	private BitmapCache imageCache;

	/**
	 * Written by the pool thread in onCreateView, then read on the main thread by
	 * initHistoryOrdersLayout and the history-row click. It is null until the query returns.
	 */
	private List<Order> mOrderList;

	private RelativeLayout mRemarkLayout;
	private TextView mRemark;
	private View mRemarkArrow;
	private View mView;
	/**
	 * Fetched once in onCreateView. mContact stays null when there is no account or the manager
	 * finds no contact for the owner nick.
	 */
	private IWangXinAccount mWangXinAccount;
	private IContactManager mContactManager;
	private IWxContact mContact;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts the whole fragment lifetime, so an event can arrive while no view
		// exists. onEventMainThread checks mRemark for that case.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Delivered on the main thread. It shows the new remark text without changing mContact.
	 */
	public void onEventMainThread(SettingNameActivity.ModifyRemarkName modifyRemarkNameResult){
		if (mRemark != null) {
			mRemark.setText(modifyRemarkNameResult.remark);
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		WxLog.d(TAG,"onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		WxLog.d(TAG,"onDetach");
	}

	/**
	 * 更新店铺信息
	 */
	public void updateShopInfo(final ColShop newColShop) {
		// Posting to the main looper lets any thread call this. The activity check drops the
		// update once the host is finishing or gone, and initUI then rebinds every shop view from
		// the new ColShop.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					mShopInfo = newColShop;
					initUI();
				}
			}
		});
	}

	/**
	 * 更新备注名显示
	 */
	public void updateRemarkInfo(final IWxContact iWxContact) {
		// Shows the contact's user name with the arrow only for a type 1 contact whose lid differs
		// from the excluded value. Every other case, including a null contact, shows the
		// placeholder and hides the arrow.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (iWxContact != null && !iWxContact.getLid().equals("cnpublic旺信团队") && iWxContact.getType() == 1) {
					String name = iWxContact.getUserName();
					mRemark.setText(name);
					mRemarkArrow.setVisibility(View.VISIBLE);
				} else {
					mRemark.setText("无");
					mRemarkArrow.setVisibility(View.GONE);
				}
			}
		});
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WxLog.d(TAG,"onCreateView");
		
		// 记录用户进入页面操作
		UTWrapper.enterPage(getActivity(), PAGE_NAME);
		
		// Inflated with no parent. init has to run before initUI, because initUI writes to the
		// views that init looks up.
		mView = View.inflate(getActivity(), R.layout.shop_profile_layout, null);
		init();

		mShopId = getArguments().getLong(EXTRA_SHOP_ID, 0);
		mOwnerName = getArguments().getString(EXTRA_OWNER_NAME);
		mShopInfo = (ColShop) getArguments().getSerializable(EXTRA_SHOP_INFO);
		// The order query runs on the WXThreadPoolMgr pool, off the main thread, and only starts
		// for a non-empty owner nick. Otherwise mOrderList stays null and the history images are
		// never filled.
		if (!TextUtils.isEmpty(mOwnerName)) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					OrderList orderList = MtopServiceManager.getInstance()
							.queryOrderListBySellerNick(mOwnerName, 1);
					// The field is set before initHistoryOrdersLayout is posted, and that method
					// runs on the main looper because it touches views.
					mOrderList = orderList.getOrderList();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							initHistoryOrdersLayout();
						}
					});
				}
			});
		}

		mWangXinAccount = WangXinApi.getInstance().getAccount();
		if (mWangXinAccount != null){
			mContactManager = mWangXinAccount.getContactManager();
			// The contact manager stores contacts under the prefixed form of the nick, so the raw
			// nick is passed through AccountUtils.addCnhHupanPrefix first.
			mContact = mContactManager.getContact(AccountUtils.addCnhHupanPrefix(mOwnerName));
		}
		// Binds the ColShop from the arguments. With none, the views keep their inflated state
		// until updateShopInfo supplies a shop.
		initUI();
		return mView;
	}

	/**
	 * 看能否修改备注：联系人存在，且为自己账号，或非旺信团队且类型为1
	 */
    private boolean canChangeRemarkName() {
    	// Starts true and clears the flag on each failing case: no contact, or a contact that is
    	// not the account itself and either has the excluded lid or a type other than 1. A contact
    	// that is the IWangXinAccount always passes.
    	boolean canChange = true;
    	if(mContact == null) {
    		canChange = false;
    	} else {
    		if(!(mContact instanceof IWangXinAccount)) {
        		if(mContact.getLid().equals("cnpublic旺信团队") || mContact.getType() != 1)
        		{
            		canChange = false;
        		}
        	}
    	}

    	return  canChange;
	}


	/**
	 * Looks up every view inside mView. The favorite button gets its own listener, while the logo,
	 * remark row, new-products row and history row all route through onClick.
	 */
	private void init() {
		shopName = (TextView) mView.findViewById(R.id.shop_name);
		shopLogo = (ImageView) mView.findViewById(R.id.shop_icon);
		shopLogo.setOnClickListener(this);
		shopIsTmall = (ImageView) mView.findViewById(R.id.tmall_icon);
		
		mRemarkLayout = (RelativeLayout) mView.findViewById(R.id.shop_remark_layout);
		mRemarkLayout.setOnClickListener(this);
		mRemark = (TextView) mView.findViewById(R.id.remark_name_text);
		mRemarkArrow = mView.findViewById(R.id.remark_name_arrow);

		judgement = (TextView) mView.findViewById(R.id.judgement);
		address = (TextView) mView.findViewById(R.id.new_shop_address);
		createDate = (TextView) mView.findViewById(R.id.create_date);

		noNewProducts = (TextView) mView.findViewById(R.id.no_new_products);
		newProductsPic1 = (ImageView) mView.findViewById(R.id.new_products_pic1);
		newProductsPic2 = (ImageView) mView.findViewById(R.id.new_products_pic2);
		newProductsPic3 = (ImageView) mView.findViewById(R.id.new_products_pic3);
		newProductsPic4 = (ImageView) mView.findViewById(R.id.new_products_pic4);

		enterShop = (TextView)mView.findViewById(R.id.enter_shop);
		enterShop.setOnClickListener(this);
		mFavoriteShop = (TextView) mView.findViewById(R.id.favorite_shop);
		mFavoriteShop.setOnClickListener(onFavoriteShopClick);
		newProductsPicsLayout = (RelativeLayout) mView.findViewById(R.id.new_products_pics_layout);
		newProductsLayout = (RelativeLayout) mView.findViewById(R.id.new_products_layout);
		newProductsLayout.setOnClickListener(this);

		noHistoryOrders = (TextView) mView.findViewById(R.id.no_history_orders);
		historyOrdersPic1 = (FrameLayout) mView.findViewById(R.id.history_orders_pic1);
		historyOrdersPic2 = (FrameLayout) mView.findViewById(R.id.history_orders_pic2);
		historyOrdersPic3 = (FrameLayout) mView.findViewById(R.id.history_orders_pic3);
		historyOrdersPic4 = (FrameLayout) mView.findViewById(R.id.history_orders_pic4);
		historyOrdersPicsLayout = (RelativeLayout) mView.findViewById(R.id.history_orders_pics_layout);
		historyOrdersLayout = (RelativeLayout) mView.findViewById(R.id.history_orders_layout);
		historyOrdersLayout.setOnClickListener(this);

		taobaoAccountNameText = (TextView) mView.findViewById(R.id.taobaoaccount_name_text);

		imageCache = BitmapCache.getInstance(2);
	}

	/**
	 * Rebinds all shop views from mShopInfo. A null shop binds nothing, and a num id of -1234567
	 * shows a toast and returns before any view is touched.
	 */
	private void initUI() {
		if (mShopInfo != null) {
			if (mShopInfo != null && mShopInfo.getNumId() == -1234567) {
				NotificationUtils.showToast("店铺不存在", getContext());
				return;
			}
			mRemarkLayout.setVisibility(View.VISIBLE);
	    	if(canChangeRemarkName() && mContact != null) {
	    		String name = mContact.getUserName();
	    		mRemark.setText(name);
	    		mRemarkArrow.setVisibility(View.VISIBLE);
	    	} else {
	    		 mRemark.setText("无");
	    		 mRemarkArrow.setVisibility(View.GONE);
	    	}
			shopName.setText(mShopInfo.getShowName());
	    	//收藏状态
	 		int relation = mShopInfo.getRelation();
	 		// Relation 1 or 2 counts as favorited. Any other value, including the 0 that
	 		// onUpdateDB writes for an unfollow, shows the add state. Setting mIsFavorite here
	 		// decides whether the next click removes or adds.
	 		if (relation == 1 || relation == 2) {
	 			mIsFavorite = true;
	 			mFavoriteShop.setText(getResources().getString(
	 					R.string.already_collection));
	 			mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(getResources()
	 					.getDrawable(R.drawable.already_collection), null,
	 					null, null);
	 		} else {
	 			mIsFavorite = false;
	 			mFavoriteShop.setText(getResources().getString(R.string.collection));
	 			mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(getResources()
	 					.getDrawable(R.drawable.collection), null, null, null);
	 		}
			if(mContact!=null){
				taobaoAccountNameText.setText(mOwnerName);
				// A value like 1262304000000 parses as epoch milliseconds and is shown as
				// yyyy-MM-dd in the device time zone. Text that fails Long.parseLong is shown as
				// is if it contains '-', such as 2010-01-01; any other text shows the placeholder.
				String createDateString = mContact.getCreateDate();
				if(!TextUtils.isEmpty(createDateString)){
					try{
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						createDate.setText(simpleDateFormat.format(new Date(Long.parseLong(createDateString))));
					}catch (Exception e) {
						if(createDateString.contains("-")){
							createDate.setText(createDateString);
						}else{
							createDate.setText("无");
						}
					}
				}else{
					createDate.setText("无");
				}
			}else{
				createDate.setText("无");
			}
			judgement.setText( mShopInfo.getSellerGoodPercent());
			if(TextUtils.isEmpty(mShopInfo.getCity())){
				address.setText("无");
			}else{
				address.setText(mShopInfo.getCity());
			}
			// The logo comes from the cache when present, or else from an async load started by
			// setImageView.
			setImageView(shopLogo,  mShopInfo.getIcon());
			if(mShopInfo.getType() == 1){
				shopIsTmall.setVisibility(View.VISIBLE);
			}else {
				shopIsTmall.setVisibility(View.GONE);
			}
			// A count of zero hides the image row and shows the empty text. Otherwise the row is
			// shown and its slots are filled from getNewGoods, stopping early when that list is
			// null.
			if(mShopInfo.getNewGoddsCount()==0){
				newProductsPicsLayout.setVisibility(View.GONE);
				noNewProducts.setVisibility(View.VISIBLE);
			}else{
				newProductsPicsLayout.setVisibility(View.VISIBLE);
				noNewProducts.setVisibility(View.GONE);
				List<ColShopGoodsInfo> newGoods = mShopInfo.getNewGoods();
				if(newGoods==null){
					return;
				}
				// Slots are filled in list order: size 1 fills slot 1, size 2 fills slots 1–2,
				// size 3 fills slots 1–3. Sizes of 4 or more fill all four slots from the first
				// four items and ignore the rest.
				int size = newGoods.size();
				if(  size ==1){
					ColShopGoodsInfo newProduct=newGoods.get(0);
					setImageView(newProductsPic1,newProduct.getPic());
				}else if(size==2){
					ColShopGoodsInfo newProduct=newGoods.get(0);
					setImageView(newProductsPic1,newProduct.getPic());
					newProduct=newGoods.get(1);
					setImageView(newProductsPic2,newProduct.getPic());
				}else if(size==3){
					ColShopGoodsInfo newProduct=newGoods.get(0);
					setImageView(newProductsPic1,newProduct.getPic());
					newProduct=newGoods.get(1);
					setImageView(newProductsPic2,newProduct.getPic());
					newProduct=newGoods.get(2);
					setImageView(newProductsPic3,newProduct.getPic());
				}else{
					ColShopGoodsInfo newProduct=newGoods.get(0);
					setImageView(newProductsPic1,newProduct.getPic());
					newProduct=newGoods.get(1);
					setImageView(newProductsPic2,newProduct.getPic());
					newProduct=newGoods.get(2);
					setImageView(newProductsPic3,newProduct.getPic());
					newProduct=newGoods.get(3);
					setImageView(newProductsPic4,newProduct.getPic());
				}
			}
		}
	}


	/**
	 * Runs on the main thread after the order query. A null or empty list hides the image row and
	 * leaves the no-orders text alone. Otherwise the text is hidden and up to four slots are
	 * filled in list order, following the same size cases as the new products.
	 */
	private void initHistoryOrdersLayout(){
		if(mOrderList == null || mOrderList.size() == 0){
			historyOrdersPicsLayout.setVisibility(View.GONE);
			return;
		}
		noHistoryOrders.setVisibility(View.GONE);
		historyOrdersPicsLayout.setVisibility(View.VISIBLE);
		int size = mOrderList.size();
		if(size == 1){
			setHistoryOrdersPic(historyOrdersPic1,mOrderList.get(0));
		}else if(size == 2){
			setHistoryOrdersPic(historyOrdersPic1,mOrderList.get(0));
			setHistoryOrdersPic(historyOrdersPic2,mOrderList.get(1));
		}else if(size == 3){
			setHistoryOrdersPic(historyOrdersPic1,mOrderList.get(0));
			setHistoryOrdersPic(historyOrdersPic2,mOrderList.get(1));
			setHistoryOrdersPic(historyOrdersPic3,mOrderList.get(2));
		}else{
			setHistoryOrdersPic(historyOrdersPic1,mOrderList.get(0));
			setHistoryOrdersPic(historyOrdersPic2,mOrderList.get(1));
			setHistoryOrdersPic(historyOrdersPic3,mOrderList.get(2));
			setHistoryOrdersPic(historyOrdersPic4,mOrderList.get(3));
		}

	}

	/**
	 * A slot shows the picture of the order's first detail and the detail count as the item total;
	 * an order with three details reads 3件商品. Visibility is set only here, so slots that are not
	 * filled keep their layout visibility.
	 */
	private void setHistoryOrdersPic(FrameLayout picFrameLayout,Order order) {
		picFrameLayout.setVisibility(View.VISIBLE);
		ImageView orderItemPic = (ImageView) picFrameLayout.findViewById(R.id.order_item_pic);
		TextView orderTotalNum = (TextView) picFrameLayout.findViewById(R.id.order_total_num);
		List<OrderDetail> orderDetailList = order.getOrderDetail();
		String pic = orderDetailList.get(0).getPic();
		int totalNum = orderDetailList.size();
		setImageView(orderItemPic, pic);
		orderTotalNum.setText(totalNum+"件商品");
	}


	@Override
	public void onClick(View v) {
		// A click is ignored when no shop is bound, and blocked with a toast for the -1234567 num
		// id, before the view id is checked.
		if (mShopInfo != null) {
			if (mShopInfo != null && mShopInfo.getNumId() == -1234567) {
				NotificationUtils.showToast("店铺不存在", getContext());
				return;
			}
		} else{
			return;
		}

		int vId = v.getId();
		if(vId == R.id.shop_icon){
			((FriendProfileActivity)getActivity()).showBigHeadWindow();
		}else if (vId == R.id.enter_shop) {
			UTWrapper.controlClick(PAGE_NAME, PAGE_NAME + "_Button_Enter");
			String ownernick = mShopInfo.getOwnernick();
			// ToShop is tried first with the owner nick, and viewShop runs only when ToShop
			// returns false.
			if (!UITransGate.ToShop(getContext(), null, ownernick) ){
				UITransGate.viewShop(getContext(), ownernick);
			}

		}else if (vId == R.id.new_products_layout) {
			UTWrapper.controlClick(PAGE_NAME, PAGE_NAME + "_Button_NewGoods");
			// With new goods present, the shop's own new-product URL wins. Without one, a URL is
			// built from the owner id, with the host chosen by IMChannel's environment: daily and
			// test share a host, while online and pre each have their own. Any other environment
			// opens nothing.
			if (mShopInfo.getNewGoddsCount() != 0) {
				String url = mShopInfo.getNewProductURL();
				if (!StringUtils.isEmpty(url)) {
					UITransGate.ToWebview(NEW_PRODUCT, getContext(), url);
				} else {
					long userId = mShopInfo.getOwnerId();
					if(IMChannel.getDomain(IMChannel.getApplication()) == WXType.WXEnvType.daily || IMChannel.getDomain(IMChannel.getApplication()) == WXType.WXEnvType.test){
						url = "http://h5.waptest.taobao.com/weapp/view_page.htm?page=shop/new_item_list&userId=" + userId;
						UITransGate.ToWebview(NEW_PRODUCT, getContext(), url);
					} else if(IMChannel.getDomain(IMChannel.getApplication()) == WXType.WXEnvType.online){
						url = "http://h5.m.taobao.com/weapp/view_page.htm?page=shop/new_item_list&userId=" + userId;
						UITransGate.ToWebview(NEW_PRODUCT, getContext(), url);
					} else if(IMChannel.getDomain(IMChannel.getApplication()) == WXType.WXEnvType.pre){
						url ="http://h5.wapa.taobao.com/weapp/view_page.htm?page=shop/new_item_list&userId=" + userId;
						UITransGate.ToWebview(NEW_PRODUCT, getContext(), url);
					}
				}
			}
		} else if (vId == R.id.history_orders_layout) {
			UTWrapper.controlClick(PAGE_NAME, PAGE_NAME + "_Button_MyOrder");
			// OrderListActivity receives the seller's show name, the orders loaded here as a
			// Serializable extra, and a title string.
			Intent intent = new Intent(getContext(), OrderListActivity.class);
			intent.putExtra("seller_nick",mShopInfo.getShowName());
			intent.putExtra("orderList",(Serializable) mOrderList);
			intent.putExtra("activityTitle",getString(R.string.order_in_shop));
			startActivity(intent);
		}else if (vId== R.id.shop_remark_layout && canChangeRemarkName()) {
			Intent intent = new Intent(getActivity(), SettingNameActivity.class);
			BaseActivity.setMyAction(intent, "action_setting_remark_name");
			intent.putExtra("extra_userid", mContact.getLid());
			getActivity().startActivity(intent);
		}
	}

	/**
	 * A cache hit sets the bitmap right away. On a miss, the account is fetched if needed and
	 * AsyncLoadImageViewTask is started with the same cache. Without an account, the image view is
	 * left unchanged.
	 */
	private void setImageView(final ImageView imageView, final String url) {
		Bitmap bitmap = imageCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}else {
			if(mWangXinAccount == null){
				mWangXinAccount = WangXinApi.getInstance().getAccount();
			}
			if(mWangXinAccount != null){
				AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(imageCache, imageView,mWangXinAccount.getWXContext(), 4);
				task.execute(new String[] { url });
			}
		}
	}

	/**
	 * Read only by the favorite listener, to choose between remove and add.
	 */
	private boolean mIsFavorite;

	/**
	 * Main-looper handler, used for every view update that may start off the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Checks the network first: with no network it shows a toast and sends nothing. Otherwise the
	 * request result returns through this fragment's OnAsyncMtopCallback methods.
	 */
	private View.OnClickListener onFavoriteShopClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
				NotificationUtils.showToast(R.string.net_null,
						ShopProfileFragment.this.getContext());
				return;
			}
			// mIsFavorite follows the shown relation, then each response in onUpdateUI.
			if (mIsFavorite) {
				UTWrapper.controlClick(PAGE_NAME, PAGE_NAME + "_Button_Collect");
				FavoriteShopRest.removeFavoriteShop(mShopId,
						ShopProfileFragment.this);
			} else {
				UTWrapper.controlClick(PAGE_NAME, PAGE_NAME + "_Button_CollectCancel");
				FavoriteShopRest.addFavoriteShop(mShopId,
						ShopProfileFragment.this);
			}
		}
	};

	@Override
	public void onPreExecute() {}

	@Override
	public void onUpdateUI(final FavoriteShopInfo result) {
		if (result != null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				mIsFavorite = result.getFollow();
				if (mIsFavorite) {
					mFavoriteShop.setText(getResources().getString(
							R.string.already_collection));
					mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.already_collection), null,
							null, null);
				} else {
					mFavoriteShop.setText(getResources().getString(R.string.collection));
					mFavoriteShop
							.setCompoundDrawablesWithIntrinsicBounds(getResources()
									.getDrawable(R.drawable.collection), null,
									null, null);
				}
			}
		} else {
			return;
		}
	}

	@Override
	public void onUpdateDB(final FavoriteShopInfo result) {
		if (result != null) {
			final boolean isFavorite = result.getFollow();
			ColShop colShop = mContactManager.getColStore(mShopId);
			if (colShop != null) {
				colShop.setRelation(isFavorite ? 1 : 0);

				UpdateFavoriteShopEvent updateFavoriteNumberEvent = new UpdateFavoriteShopEvent(
						colShop, isFavorite);
				EventBus.getDefault().post(updateFavoriteNumberEvent);
			} else {
				mContactManager.queryShopBrief(-1L, mShopId, mOwnerName,
						new IWxCallback() {

							@Override
							public void onSuccess(Object... retValues) {
								if (retValues != null && retValues.length > 0) {

									ColShop colShop = (ColShop) retValues[0];
									colShop.setRelation(isFavorite ? 1 : 0);
									UpdateFavoriteShopEvent updateFavoriteNumberEvent = new UpdateFavoriteShopEvent(
											colShop, isFavorite);
									EventBus.getDefault().post(updateFavoriteNumberEvent);
								}
							}

							@Override
							public void onProgress(int progress) {
							}

							@Override
							public void onError(int code, String info) {
							}
						});
			}

		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the host.
		return false;
	}

	@Override
	public void clearGestureLayout() {

	}

	@Override
	public void onResume() {
		// On each resume, a non-empty user name on mContact replaces the remark text and makes the
		// row visible. Otherwise the text set earlier stays.
		if(mContact!=null && !TextUtils.isEmpty(mContact.getUserName())){
			mRemark.setText(mContact.getUserName());
			mRemarkLayout.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onShow() {

	}

}
