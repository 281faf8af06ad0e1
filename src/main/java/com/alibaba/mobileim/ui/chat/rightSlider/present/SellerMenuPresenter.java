/*
 * Builds and drives a seller's shop-info panel for a chat screen. It fills the panel from the chat
 * peer's contact record and refreshes that record from the network. It also gathers orders or
 * goods into a private list and keeps the shop's favorite state in step with FavoriteShopRest. The
 * constructor resolves the account managers and reads the cached contact. initView inflates and
 * fills the panel, OnOpen starts the fetches, and OnOpened or loadFinish publish the fetched data.
 * Network callbacks are posted to the main-looper handler before touching views or shared fields.
 * Volatile flags record what has been fetched and what has been shown, so each result is published
 * once.
 */
package com.alibaba.mobileim.ui.chat.rightSlider.present;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.UpdateFavoriteShopEvent;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.IBaseType;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.message.GoodsIdMessageLoader;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop.FavoriteShopInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop.FavoriteShopRest;
import com.alibaba.mobileim.gingko.presenter.trade.ITradeManager;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.ui.chat.rightSlider.IGetContactListener;
import com.alibaba.mobileim.ui.chat.rightSlider.SellerMenuAdapter;
import com.alibaba.mobileim.ui.chat.rightSlider.SlidingMenuStateListener;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoGoodsFocusTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoOrderFocusTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoShopOrderTask;
import com.alibaba.mobileim.ui.chat.task.OnRefreshListener;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SellerMenuPresenter implements OnAsyncMtopCallback<FavoriteShopInfo>, SlidingMenuStateListener {

	private static final String TAG = "SellerMenuPresenter";
	/**
	 * Values of contactFetchState: asyncForceGetContact sets Fetching when it starts and Suc or
	 * Failed from its result; callers poll them through getContactFetchState.
	 */
	public static final int ContactFetchState_Fetching = 1;
	public static final int ContactFetchState_Suc = 2;
	public static final int ContactFetchState_Failed = 3;

	private ListView rightSlidingListView;
	private View rightSlidingFailedText;
	private SellerMenuAdapter mAdapter;
	/**
	 * mBaseTypesList is the list that gets published; mLocalList collects orders and goods as they
	 * arrive and is copied into mBaseTypesList by OnOpened or loadFinish, each time only while
	 * isDataViewed is still false.
	 */
	private List<IBaseType> mBaseTypesList = new ArrayList<IBaseType>();
	private List<IBaseType> mLocalList = new ArrayList<IBaseType>();

	// 订单相关
	private String mOrderId;

	// 商品
	private String mGoodsId;

	private String mUid;
	private String mAccountId;
	private IContactManager mContactManager;
	private ITradeManager mTradeManager;

	private View loadingLayout;
	private Context mContext;
	private SellerMenuPresenter.OnMenuClickListener mClickListener;
	private ImageLoader mImageLoader;

	public void setConversationId(String conversationId) {
		this.mConversationId = conversationId;
	}

	private String mConversationId;

	/**
	 * When no account is passed, the one held by WangXinApi is used; if neither exists the
	 * constructor returns early, leaving the managers, mContact, mImageLoader and mHelper null.
	 */
	public SellerMenuPresenter(Activity context, ChattingDetailAdapter adapter, String uid, String goodsId, String orderId,
			IWangXinAccount account, String fromPackName) {
		mContext = context;
		this.adapter = adapter;
		this.callerPackage = fromPackName;
		if (account != null) {
			mContactManager = account.getContactManager();
			mTradeManager = account.getTradeManager();
		} else {
			WangXinApi wangXinApi = WangXinApi.getInstance();
			account = wangXinApi.getAccount();
			if (account == null) {
				return;
			}
			mContactManager = account.getContactManager();
			mTradeManager = account.getTradeManager();
		}
		mUid = uid;
		mAccountId = account.getLid();
		mGoodsId = goodsId;
		mOrderId = orderId;
		List<IWxContact> list = null;
		if (mContactManager != null) {
			list = mContactManager.getContacts(new String[]{mUid});
		}
		// isSeller starts true if the cached contact is a seller or a goods or order id was given;
		// for example, a non-seller contact opened with goodsId "123" still counts as a seller
		// here.
		if (list != null && list.size() > 0) {
			mContact = list.get(0);
			isSeller = mContact.isSeller() || mGoodsId != null || mOrderId != null;
		}
		mImageLoader = new ImageLoader(account.getWXContext());
		// mContext is always the Activity passed in, so this cast holds.
		mHelper = new ContactHeadLoadHelper((Activity) mContext, 1);
	}

	private ChattingDetailAdapter adapter;

    private ContactHeadLoadHelper mHelper;

	public View initSlidingView() {
		WxLog.d(TAG, "initView");
		return null;
	}

	public void setOnMenuClickListener(SellerMenuPresenter.OnMenuClickListener listener) {
		mClickListener = listener;
	}

	public interface OnMenuClickListener {
		void OnMenuClick(View convertView);
	}

	public View initView(){
		return initView(false);
	}
	
	/**
	 * isUseLoadedContact is only logged. initShopView must come first because updateShopView
	 * writes into the view fields it looks up. Each call inflates a new panel and replaces
	 * shopInfoView.
	 */
	public View initView(boolean isUseLoadedContact) {
		WxLog.d(TAG, "initView"+isUseLoadedContact);
		initShopView();
		updateShopView();
		return shopInfoView;
	}



	public void asyncLoadAdapterData() {
		if (!isDataFetched && !isFetching) {
			if(TextUtils.isEmpty(mOrderId)&&!TextUtils.isEmpty(mGoodsId)){
			}
		}
	}

	/**
	 * Tries the seller's shop orders first. When that yields nothing, it falls back to the most
	 * recent goods id found in the local message database and loads that item's details.
	 */
	public void asyncGetShopOrdersOrDBGoods() {
		isFetching = true;
		new AsyncLoadTaobaoShopOrderTask(new OnRefreshListener<OrderList>() {
			@Override
			public void onRefresh(OrderList list) {
				if (list != null && list.getOrderList() != null && list.getOrderList().size() > 0) {
					WxLog.d(TAG, "asyncGetShopOrders:" + list);
					// A non-empty order list is appended and published at once through loadFinish,
					// which is a no-op once the data has already been shown.
					mLocalList.addAll(list.getOrderList());
					loadFinish();
					isDataFetched = true;
					isFetching = false;
				} else {
					// The database lookup runs on the shared thread pool. Its result is posted
					// back to the main-looper handler, so asyncGetGoodsDetailInfo always starts on
					// the main thread.
					WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

						@Override
						public void run() {
							final String goodsId = new GoodsIdMessageLoader(mContext, mAccountId, mUid)
									.queryLastestGoodsIdFromDB();
							if (!TextUtils.isEmpty(goodsId)) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										asyncGetGoodsDetailInfo(goodsId);
									}
								});
							} else {
								// With no goods id anywhere, only isFetching is reset;
								// isDataFetched stays false, so a later call can try again.
								isFetching = false;
							}
						}
					});
				}
			}
		}).execute(new String[]{mUid});
	}

	/**
	 * Checks the goods details already cached by the chat adapter before starting a network task.
	 * A cache hit is added without calling loadFinish, so it appears only when OnOpened copies
	 * mLocalList. Nothing happens while adapter is null.
	 */
	private void asyncGetGoodsDetailInfo(String goodsId) {
		WxLog.d(TAG, "asyncGetOrder");
		isFetching = true;
		if (adapter != null) {
			GoodsDetailInfo info = adapter.getGoodsDetailInfo(goodsId);
			if (info != null) {
				mLocalList.add(info);
				isFetching = false;
				isDataFetched = true;
			} else {
				new AsyncLoadTaobaoGoodsFocusTask(adapter.getGoodsDetailInfos(), mTradeManager.getGoodManager(),
						new AsyncLoadTaobaoGoodsFocusTask.OnGoodsRefreshListener() {

							@Override
							public void refresh(GoodsDetailInfo info) {
								WxLog.d(TAG, "asyncGetOrder:" + info);
								if (info != null) {
									mLocalList.add(info);
									loadFinish();
									// isFetching is cleared on both outcomes, while isDataFetched
									// is set only for a non-null item.
									isDataFetched = true;
								}
								isFetching = false;
							}

						}).execute(new String[]{goodsId});
			}
		}
	}

	/**
	 * Same cache-then-network pattern as the goods lookup, but keyed by mOrderId. A cached order
	 * counts only if it has a biz order id; otherwise the order task is started with the adapter's
	 * order map.
	 */
	private void asyncGetOrder() {
		WxLog.d(TAG, "asyncGetOrder");
		isFetching = true;
		Order order = adapter.getOrderById(mOrderId);
		if (order != null && order.getBizOrderId() != null) {
			mLocalList.add(order);
			isFetching = false;
			isDataFetched = true;
		} else {
			new AsyncLoadTaobaoOrderFocusTask(adapter.getOrderMap(), mTradeManager.getOrderManager(),
					new AsyncLoadTaobaoOrderFocusTask.OnRefreshOrderListener() {

						@Override
						public void refresh(Order order) {
							WxLog.d(TAG, "asyncGetOrder:" + order);
							if (order != null) {
								mLocalList.add(order);
								loadFinish();
								isDataFetched = true;
							}
							isFetching = false;
						}

					}).execute(new String[]{mOrderId});
		}
	}

	/**
	 * Refreshes the contact profile only when no delivery score is cached or the last profile
	 * update is over 3600000 ms (one hour) old. For example, a profile updated 7200000 ms ago
	 * passes the check and is fetched again. Once isContactFetched is true, calls only re-read the
	 * cached contact.
	 */
	public void asyncGetContact() {
		if (mContactManager == null) {
			return;
		}
		mContact = mContactManager.getContact(mUid);
		if (!isContactFetched) {
			WxLog.d(TAG, "asyncGetContact");
			long lastUpdateTime = mContact.getLastUpdateProfile();
			if (mContact.getDeliveryScore() == null || System.currentTimeMillis() - lastUpdateTime > 3600000) {
				IWxCallback callback = new IWxCallback() {

					@Override
					public void onSuccess(final Object... result) {
						// The success handling is posted to the main thread because setShopId and
						// the listener may update views.
						handler.post(new Runnable() {

							@Override
							public void run() {
								
								Contact contact = (Contact) result[0];
								if (contact != null) {
									mContact = contact;
									isContactFetched = true;
									// mShopId stays 0 until setShopId parses one from the shop
									// URL, so a zero triggers parsing with the fresh contact.
									if(mShopId == 0){
										setShopId();
									}
									if (mListener != null) {
										mListener.onGetContact(true);
									}
								}else if (mListener != null) {
									mListener.onGetContact(false);
								}
							}
						});
					}

					@Override
					public void onProgress(int progress) {
					}

					// Unlike onSuccess, errors reach the listener directly on whatever thread
					// delivers the callback.
					@Override
					public void onError(int code, String info) {
						if (mListener != null) {
							mListener.onGetContact(false);
						}
					}
				};

				mContactManager.getUser(mUid, callback);
			}
		}
	}

	/**
	 * 是否已经从网上获取联系人信息
	 */
	private volatile int contactFetchState;
	/**
	 * Always fetches the profile, whatever its age, and records progress in contactFetchState. It
	 * relies on mContactManager having been set by the constructor.
	 */
	public void asyncForceGetContact() {
		contactFetchState = ContactFetchState_Fetching;
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				final Contact contact = (Contact) result[0];
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (contact != null) {
							mContact = contact;
					     	// A statistics event is committed when the panel treated the peer as a
					     	// seller but the fresh profile says otherwise. isSeller can only be
					     	// cleared here, never set.
					     	if (isSeller && !mContact.isSeller()) {
								TBS.Ext.commitEvent(24225, "seller", mUid);
							}
							if (!mContact.isSeller()) {
								isSeller = false;
							}
							isContactFetched = true;
							contactFetchState = ContactFetchState_Suc;
							if (mListener != null) {
								mListener.onGetContact(true);
							}
						}else{
							contactFetchState = ContactFetchState_Failed;
							if (mListener != null) {
								mListener.onGetContact(false);
							}
						}
					}
				});
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String info) {
				contactFetchState = ContactFetchState_Failed;
				if (mListener != null) {
					mListener.onGetContact(false);
				}
			}
		};
		mContactManager.getUser(mUid, callback);
	}

	private IWxContact mContact;
	private boolean isSeller = false;
	/**
	 * 联系人信息是否已经获取
	 */
	private volatile boolean isContactFetched = false;

	/**
	 * 联系人信息是否已经展示
	 */
	private volatile boolean isContactViewed = false;

	/**
	 * 订单&商品是否已经获取
	 */
	private volatile boolean isDataFetched = false;

	/**
	 * 订单&商品是否已经展示
	 */
	private volatile boolean isDataViewed = false;

	/**
	 * 订单&商品是否正在获取
	 */
	private volatile boolean isFetching = false;

	/**
	 * 店铺信息展示的相关view
	 */
	private View shopInfoView;
	/**
	 * View fields below are bound in initShopView and filled by updateShopView.
	 */
	private LinearLayout createDateLayout;
	private LinearLayout praiseLayout;
	private LinearLayout creditLayout;
	private TextView shopNameView;
	private ImageView shopIconView;
	private ImageView tmallIconView;
	private TextView addressView;
	private ImageView creditView;
	private TextView descScoreView;
	private TextView descRateView;
	private TextView descFlagView;
	private TextView serviceScoreView;
	private TextView serviceRateView;
	private TextView serviceFlagView;
	private TextView deliveryScoreView;
	private TextView deliveryRateView;
	private TextView deliveryFlagView;
	private TextView shopLevelView;
	private TextView shopBenfitView;
	private TextView createDateView;
	private TextView goodPercentView;
	private TextView mFavoriteShop;
	private TextView enterShopButton;
	private View shopBenfitLayoutLineTop;
	private View shopBenfitLayoutLineBottom;
	private LinearLayout shopLevelLayout;
	private LinearLayout shopBenfitLayout;
	private LinearLayout shopBenfitInfoLayout;

	private IGetContactListener mListener;
	private long mShopId;
	private boolean mIsFavorite;

	private void initShopView() {
		// The panel is inflated with the list view as parent only for layout parameters;
		// attachToRoot is false, so the caller decides where the returned view goes.
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		shopInfoView = mLayoutInflater.inflate(R.layout.chatting_detail_shop_info, rightSlidingListView, false);
		TextView backView = (TextView) shopInfoView.findViewById(R.id.title_back);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back button finishes the host activity. overridePendingTransition is called
				// right after finish so the exit uses the slide animations.
				Activity activity = (Activity)mContext;
				activity.finish();
				activity.overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
			}
		});
		createDateLayout = (LinearLayout) shopInfoView.findViewById(R.id.create_date_layout);
		praiseLayout = (LinearLayout) shopInfoView.findViewById(R.id.praise_layout);
		creditLayout = (LinearLayout) shopInfoView.findViewById(R.id.credit_layout);
		shopNameView = (TextView) shopInfoView.findViewById(R.id.shop_name);
		shopIconView = (ImageView) shopInfoView.findViewById(R.id.shop_icon);
		tmallIconView = (ImageView) shopInfoView.findViewById(R.id.tmall_icon);
		// 加入收藏
		mFavoriteShop = (TextView) shopInfoView.findViewById(R.id.favorite_shop);
		mFavoriteShop.setOnClickListener(onFavoriteShopClick);
		// setShopId writes mFavoriteShop's text and icon, so it must run after that view is looked
		// up and its click listener set.
		setShopId();
		addressView = (TextView) shopInfoView.findViewById(R.id.address);
		creditView = (ImageView) shopInfoView.findViewById(R.id.credit_image);
		descScoreView = (TextView) shopInfoView.findViewById(R.id.seller_desc_score);
		descRateView = (TextView) shopInfoView.findViewById(R.id.seller_desc_rate);
		descFlagView = (TextView) shopInfoView.findViewById(R.id.seller_desc_compare);
		serviceScoreView = (TextView) shopInfoView.findViewById(R.id.seller_service_score);
		serviceRateView = (TextView) shopInfoView.findViewById(R.id.seller_service_rate);
		serviceFlagView = (TextView) shopInfoView.findViewById(R.id.seller_service_compare);
		deliveryScoreView = (TextView) shopInfoView.findViewById(R.id.seller_delivery_score);
		deliveryRateView = (TextView) shopInfoView.findViewById(R.id.seller_delivery_rate);
		deliveryFlagView = (TextView) shopInfoView.findViewById(R.id.seller_delivery_compare);

		goodPercentView = (TextView) shopInfoView.findViewById(R.id.goodPercent);
		shopLevelView = (TextView) shopInfoView.findViewById(R.id.shop_level);
		shopBenfitView = (TextView) shopInfoView.findViewById(R.id.shop_benfit);
		createDateView = (TextView) shopInfoView.findViewById(R.id.create_date);
		enterShopButton = (TextView) shopInfoView.findViewById(R.id.enter_shop);
		shopBenfitLayoutLineTop = shopInfoView.findViewById(R.id.line7);
		shopBenfitLayoutLineBottom = shopInfoView.findViewById(R.id.line8);

		shopBenfitLayout = (LinearLayout) shopInfoView.findViewById(R.id.shop_benfit_layout);
		shopLevelLayout = (LinearLayout) shopInfoView.findViewById(R.id.shop_level_layout);
		shopBenfitInfoLayout = (LinearLayout) shopInfoView.findViewById(R.id.shop_info_benfit_layout);

	}

	/**
	 * Does nothing until a contact is known. It assumes initShopView has already bound the view
	 * fields.
	 */
	public void updateShopView() {
		WxLog.d(TAG, "updateShopView");
		if (mContact != null) {
			boolean  isTmall = mContact.getUserIdentity() == 22;
			String shopName = mContact.getShopName();
			// Falls back to the profile name when the contact has no shop name.
			if (TextUtils.isEmpty(shopName)) {
				shopName = mContact.getUserProfileName();
			}
			shopNameView.setText(shopName);
			mHelper.setHeadView(shopIconView, mContact);
			
			// A user identity of 22 selects this branch, which hides the create-date, praise and
			// credit rows. Only the other branch fills the praise rate and rank image.
			if (isTmall) {
				tmallIconView.setVisibility(View.VISIBLE);
				createDateLayout.setVisibility(View.GONE);
				praiseLayout.setVisibility(View.GONE);
				creditLayout.setVisibility(View.GONE);
			} else {
				tmallIconView.setVisibility(View.GONE);
				goodPercentView.setText(mContact.getSellerPraiseRate());
				createDateLayout.setVisibility(View.VISIBLE);
				praiseLayout.setVisibility(View.VISIBLE);
				String sellerRankImage = mContact.getSellerRankImage();
				// The credit row is shown only when a rank image URL exists, and that image is
				// loaded into creditView.
				if (TextUtils.isEmpty(sellerRankImage)) {
					creditLayout.setVisibility(View.GONE);
				} else {
					mImageLoader.bind(creditView, sellerRankImage, null);
					creditLayout.setVisibility(View.VISIBLE);
				}
			}
			addressView.setText(mContact.getRegion());
			descScoreView.setText(mContact.getDescriptionScore());
			descRateView.setText(mContact.getDescriptionRate());

			int green = Color.parseColor("#198e00");
			int red = Color.parseColor("#EC7100");
			int descFlag = mContact.getDescriptionFlag();
			// The sign of each flag picks the comparison label and colors. Positive uses red and
			// negative uses green for both label and rate. Zero sets the third label and leaves
			// the colors unchanged. The same rule repeats for service and delivery below.
			if (descFlag > 0) {
				descFlagView.setText("高于");
				descFlagView.setTextColor(red);
				descRateView.setTextColor(red);
			} else if (descFlag < 0) {
				descFlagView.setText("低于");
				descFlagView.setTextColor(green);
				descRateView.setTextColor(green);
			} else {
				descFlagView.setText("平均");
			}

			serviceScoreView.setText(mContact.getServiceScore());
			serviceRateView.setText(mContact.getServiceRate());
			int serviceFlag = mContact.getServiceFlag();
			if (serviceFlag > 0) {
				serviceFlagView.setText("高于");
				serviceFlagView.setTextColor(red);
				serviceRateView.setTextColor(red);
			} else if (serviceFlag < 0) {
				serviceFlagView.setText("低于");
				serviceFlagView.setTextColor(green);
				serviceRateView.setTextColor(green);
			} else {
				serviceFlagView.setText("平均");
			}

			deliveryScoreView.setText(mContact.getDeliveryScore());
			deliveryRateView.setText(mContact.getDeliveryRate());
			int deliveryFlag = mContact.getDeliveryFlag();
			if (deliveryFlag > 0) {
				deliveryFlagView.setText("高于");
				deliveryFlagView.setTextColor(red);
				deliveryRateView.setTextColor(red);
			} else if (deliveryFlag < 0) {
				deliveryFlagView.setText("低于");
				deliveryFlagView.setTextColor(green);
				deliveryRateView.setTextColor(green);
			} else {
				deliveryFlagView.setText("平均");
			}

			String shopReletion = mContact.getShopRelation();
			boolean reletionEmpty = TextUtils.isEmpty(shopReletion);
			// These layouts are set to GONE here, and nothing in the class sets them visible
			// again.
			if (!reletionEmpty) {
				shopLevelView.setText(shopReletion);
			} else {
				shopLevelLayout.setVisibility(View.GONE);
			}
			
			String shopBenfit = mContact.getShopBenfit();
			boolean benfitEmpty = TextUtils.isEmpty(shopBenfit);
			if (!benfitEmpty) {
				shopBenfitView.setText(shopBenfit);
			} else {
				shopBenfitLayout.setVisibility(View.GONE);
			}
			
			// The benefit block and its two divider lines are hidden only when both the relation
			// and the benefit text are empty.
			if (reletionEmpty && benfitEmpty) {
				shopBenfitInfoLayout.setVisibility(View.GONE);
				shopBenfitLayoutLineTop.setVisibility(View.GONE);
				shopBenfitLayoutLineBottom.setVisibility(View.GONE);
			}
			
			createDateView.setText(mContact.getCreateDate());
			enterShopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener re-reads mContact on each click, so a contact replaced by a
					// later fetch is the one used.
					if (mContact != null && mContact.getLid() != null
							&& !mContact.getLid().trim().equals("")) {
						String shopId = mContact.getLid();
						// ToShop receives the short id of the main account derived from the
						// contact's lid. When it reports false, the shop URL is opened as a web
						// page instead, and each path logs its own click tag.
						boolean isTaoshopinstalled = UITransGate.ToShop(mContext, callerPackage, AccountUtils.getShortUserID(AccountUtils.getMainAccouintId(shopId)));
						if(isTaoshopinstalled){
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "SellerShop", "goto="+UITransGate.getToAppTag(mContext)); 
						}else{
							String userNick = mContact.getShopUrl();
							UITransGate.ToWebShop(mContext, "", userNick);
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "SellerShop", "goto=H5"); 
						}
					}

				}
			});
		}
	}

	/**
	 * Runs when the panel finishes opening. For a seller, it publishes fetched data and the
	 * contact view once each. For a non-seller, it re-checks the seller status and builds the
	 * panel if the peer now qualifies.
	 */
	public synchronized void OnOpened() {
		WxLog.d(TAG, "OnOpened");
		slidingMenuState = true;
		if (isSeller) {
			if (isDataFetched && !isDataViewed) {
				WxLog.d(TAG, "OnOpened notifyDataSetChanged");
				mBaseTypesList.clear();
				mBaseTypesList.addAll(mLocalList);
				isDataViewed = true;
				if (rightSlidingListView != null) {
					rightSlidingListView.setSelection(0);
				}
			}
			if (isContactFetched && !isContactViewed) {
				updateShopView();
				isContactViewed = true;
			}else if(!isContactViewed){
				updateShopView();//数据库数据
			}
		} else {
			if (mContact != null) {
				// Same derivation as in the constructor, using whichever contact is current now.
				isSeller = mContact.isSeller() || mGoodsId != null || mOrderId != null;
				if (isSeller) {
					WxLog.d(TAG, "OnOpened initView");
					initView();
					asyncLoadAdapterData();
				}
			}
		}
	}

	public synchronized void OnClosed() {

		slidingMenuState = false;
	}

	/**
	 * Starts the contact and data loads as the panel begins opening, but only for a seller.
	 */
	public synchronized void OnOpen() {
		if (isSeller) {
			asyncGetContact();
			asyncLoadAdapterData();
		}
	}

	/**
	 * 侧滑菜单是否处于打开状态
	 */
	private volatile boolean slidingMenuState = false;
	/**
	 * Bound to the main looper so posted callbacks can touch views and the listener.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onPreExecute() {

	}

	/**
	 * Sets the favorite label, icon and mIsFavorite from the follow flag. A null info leaves the
	 * current state as it is.
	 */
	@Override
	public void onUpdateUI(FavoriteShopInfo info) {
		if (info != null) {
			mIsFavorite = info.getFollow();
			if (mIsFavorite) {
				mFavoriteShop.setText(mContext.getResources().getString(R.string.already_collection));
				mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(R.drawable.already_collection), null, null, null);
			} else {
				mFavoriteShop.setText(mContext.getResources().getString(R.string.collection));
				mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(R.drawable.collection), null, null, null);
			}
		}
	}

	@Override
	public void onUpdateDB(FavoriteShopInfo info) {
		if (info != null) {
			final boolean favorite = info.getFollow();
			ColShop store = mContactManager.getColStore(mShopId);
			if(store !=null){
				store.setRelation(favorite ? 1 : 0);
				UpdateFavoriteShopEvent event = new UpdateFavoriteShopEvent(store, favorite);
				EventBus.getDefault().post(event);
			}else {
				mContactManager.queryShopBrief(-1, mShopId, null, new IWxCallback() {
					
					@Override
					public void onSuccess(Object... result) {
						if(result!=null&&result.length>0){
							ColShop store = (ColShop) result[0];
							store.setRelation(favorite ? 1 : 0);
							UpdateFavoriteShopEvent event = new UpdateFavoriteShopEvent(store, favorite);
							EventBus.getDefault().post(event);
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

	/**
	 * Parses the numeric shop id that follows "user_number_id=" in the shop URL. For example,
	 * "...?user_number_id=12345" gives mShopId 12345. Text that does not parse as a long throws
	 * into the empty catch and leaves mShopId unchanged.
	 */
	public void setShopId() {
		if (mContact == null) {
			return;
		}
		String url = mContact.getShopUrl();
		if (!TextUtils.isEmpty(url) && url.contains("user_number_id=")) {
			int index = url.indexOf("user_number_id=");
			String shopId = url.substring(index + "user_number_id=".length());
			WxLog.d(TAG, "shopId = "+shopId);
			if (!TextUtils.isEmpty(shopId)) {
				try {
					mShopId = Long.parseLong(shopId);
					ColShop store = mContactManager.getColStore(mShopId);
					if(store !=null){
						int relation  =store.getRelation();
						// A stored relation of 1 or 2 shows the collected state; any other value
						// shows the collect state.
						if(relation == 1  || relation == 2){
							mIsFavorite = true;
							mFavoriteShop.setText(mContext.getResources().getString(R.string.already_collection));
							mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(
									mContext.getResources().getDrawable(R.drawable.already_collection), null, null, null);
						}else{
							mIsFavorite = false;
							mFavoriteShop.setText(mContext.getResources().getString(R.string.collection));
							mFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(
									mContext.getResources().getDrawable(R.drawable.collection), null, null, null);
						}
						
					}else{
						// With no local record, the favorite state is asked from the server; this
						// object receives the result through onUpdateUI and onUpdateDB.
						FavoriteShopRest.getFavoriteShopInfo(mShopId, this);
					}
					
				} catch (Exception e) {
				}
			}
		}

		
	}
	
	/**
	 * Toggles the favorite: it removes the shop when mIsFavorite is set and adds it otherwise,
	 * with results returning through the callbacks above. With no network, only a toast is shown.
	 */
	private View.OnClickListener onFavoriteShopClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
				NotificationUtils.showToast(R.string.net_null, mContext);
				return;
			}
			if(mIsFavorite){
				FavoriteShopRest.removeFavoriteShop(mShopId, SellerMenuPresenter.this);
			}else{
				TBS.Adv.ctrlClicked("Page_WangXin_OtherCard", CT.Button, "Profile_FavShop");//加入收藏
				FavoriteShopRest.addFavoriteShop(mShopId, SellerMenuPresenter.this);
			}
		}
	};

	/**
	 * Publishes mLocalList into mBaseTypesList the first time data arrives and scrolls to the top.
	 * It shares the isDataViewed gate with OnOpened, so only one of the two copies the data.
	 */
	private synchronized void loadFinish() {
		WxLog.d(TAG, "loadFinish");
		if (!isDataViewed) {
			WxLog.d(TAG, "loadFinish notifyDataSetChanged");
			mBaseTypesList.clear();
			mBaseTypesList.addAll(mLocalList);
			if (rightSlidingListView != null) {
				rightSlidingListView.setSelection(0);
			}
			isDataViewed = true;
		}
	}

	public boolean isContactFetched() {
		return isContactFetched;
	}

	/**
	 * Returns 0 until asyncForceGetContact has been called, since no other code sets the field.
	 */
	public int getContactFetchState() {
		return contactFetchState;
	}

	public IWxContact getContact() {
		return mContact;
	}

	/**
	 * The listener receives true or false from both contact fetches when they finish.
	 */
	public void setIGetContactListener(IGetContactListener mListener) {
		this.mListener = mListener;
		
	}
	/**
	 * Passed to UITransGate.ToShop when the shop button is pressed.
	 */
	private String callerPackage;
}
