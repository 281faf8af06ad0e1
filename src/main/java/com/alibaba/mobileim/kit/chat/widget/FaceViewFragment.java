/*
 * Shows a chat emoji panel: a horizontally paged ViewPager whose pages are grids of smileys taken
 * from IMSmilyCache, a row of package tabs, and a dot indicator for the pages inside the current
 * package. Custom packages are fetched through the expression-package plugin when
 * loadCustomExpressions runs, which the local broadcast receiver triggers; success and error both
 * rebuild the tabs, the pager and the page-keyed maps from scratch. Tapping a cell appends
 * shortcut text to the reply bar or sends an image or gif message through the presenter, and
 * type-3 cells show a preview popup after a 500 ms hold. Global pager positions are turned into
 * (package, page inside package) by summing per-package page counts in list order, so each count
 * must be computed the same way everywhere.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.model.TaoGifSmiley;
import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.chat.adapter.OuterSmileyPagerAdapter;
import com.alibaba.mobileim.kit.chat.adapter.SmileyPagerAdapter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.widget.YWSmilyMgr;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.OldVersionAdaptUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPreViewPopView;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceViewFragment extends Fragment{

	private static final String TAG = "FaceViewFragment";

	private View mView;
	private ViewPager mSmileyOuterPager;
	private ImageView mManageExpressionPackage,mAddExpressionPackage;
	private View mSearchGifDivider, mGifSearchGuide;
	private LinearLayout mOuterPagerIndicator;

	private SmileyPagerAdapter mOuterPagerAdapter;

	private CirclePageIndicator mInnerPagerIndicator;
	private OutPagerPageChangeListener mPageChangeListener;
    private IXExpressionPreViewPopView expressionPreViewPopView;
	/**
	 * Page index inside the current package. setInnerIndicatorSelected sets it while the outer
	 * pager scrolls, and the inner listener sets it too; checkShowPopView uses it to turn a touch
	 * into an expression index.
	 */
	private int selectedInnerPagerIndex;

	private Context mContext;

	/**
	 * Bound to the main looper so the repeating delete runnable always posts on the UI thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * Panel height in pixels. Zero means unknown, and setSmileyPagerHeight ignores it.
	 */
	private int desiredHeight = 0;
    private NormalChattingDetailPresenter mPresenter;
	private ChattingReplayBar mChattingReplayBar;
	/**
	 * Starts at -1 so the first initInnerIndicator call always builds the dot indicator.
	 */
	private int mLastOutPagerIndex = -1;
	/**
	 * Keyed by tab index, counting only packages that produced pages; the value is that package's
	 * page layouts.
	 */
	private Map<Integer, List<LinearLayout>> mViewPagerMap = new HashMap<Integer, List<LinearLayout>>();
	/**
	 * This map and the next two are keyed or indexed by global pager position (mPageIndex). They
	 * hold each page's cell strings, its package, and its type, and are handed to
	 * SmileyPagerAdapter.
	 */
	private Map<Integer, List<String>> mExpressionUrlMap = new HashMap<Integer, List<String>>();
	private Map<Integer, YWIMSmiley> mYWIMSmileyMap = new HashMap<Integer, YWIMSmiley>();
	private List<Integer> mSmileyTypeList = new ArrayList<Integer>();
	private IMSmilyCache mSmileyManager;
	/**
	 * Running global page counter while the pager is built; reset at the start of every rebuild.
	 */
	private int mPageIndex = 0;
	/**
	 * 240dp converted to pixels, used as the default when no keyboard height has been saved.
	 */
	private int MIN_HEIGHT;

	private UserContext mUserContext;

	/**
	 * Registered in the constructor and unregistered in onDestroy. Only the custom-expression
	 * action reloads anything; the other action is received and ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updateCustomExpressionAction".equals(intent.getAction())) {
				loadCustomExpressions();
			} else if ("updateOtherExpressionAction".equals(intent.getAction())) {
			}
		}
	};

	/**
	 * 连续删除的runnable
	 */
	private Runnable deleteSmilyRunnable = new Runnable() {
		// Re-posts itself every 50 ms, so holding the delete button keeps deleting until ACTION_UP
		// or ACTION_CANCEL removes the callback.
		@Override
		public void run() {
			deleteSmily();
			mUIHandler.postDelayed(deleteSmilyRunnable, 50);
		}
	};

	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * fragment; it runs the long-press timer.
	 */
	final Handler handler=new Handler();
	/**
	 * Placeholder only; each ACTION_DOWN on a type-3 cell replaces it, and resetLongClick removes
	 * whichever instance is current.
	 */
	Runnable mLongPressed = new Runnable() { 
	    public void run() { 
	    }   
	};
	/**
	 * Becomes true once the 500 ms timer fires on a valid expression. It then blocks sending on
	 * ACTION_UP and lets ACTION_MOVE update the preview.
	 */
	private boolean longClick = false;

	/**
	 * Used when the framework re-creates the fragment. It sets no presenter, reply bar or smiley
	 * manager and registers no receiver; onCreateView restores only mUserContext from the saved
	 * state.
	 */
	public FaceViewFragment(){
	}

	/**
	 * Registers the receiver with the application context as soon as the fragment is constructed,
	 * before it is attached.
	 */
	public FaceViewFragment(NormalChattingDetailPresenter presenter, ChattingReplayBar chattingReplayBar, UserContext userContext) {
        mSmileyManager = IMSmilyCache.getInstance();
		mPresenter = presenter;
		mChattingReplayBar = chattingReplayBar;
		mUserContext = userContext;
		IntentFilter filter = new IntentFilter("updateCustomExpressionAction");
		filter.addAction("updateOtherExpressionAction");
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, filter);
	}

	public static FaceViewFragment newInstance(NormalChattingDetailPresenter presenter, ChattingReplayBar chattingReplayBar, UserContext userContext) {
		return new FaceViewFragment(presenter, chattingReplayBar, userContext);
	}

	/**
	 * Centers the pager vertically with top and bottom margin = (desiredHeight - 65dp - pager
	 * height) / 2. Example: 720 px height, 65dp = 130 px at density 2, pager 400 px gives a margin
	 * of 95. Before the pager is inflated, the value is only stored so initView can apply it.
	 */
	public void setSmileyPagerHeight(int desiredHeight) {
		if (desiredHeight == 0) {
			return;
		} else {
			if (this.mSmileyOuterPager != null){
				RelativeLayout.LayoutParams pagerLayoutParams = (RelativeLayout.LayoutParams) this.mSmileyOuterPager.getLayoutParams();

				int topMargin = (desiredHeight - IMUITools.dip2px(mContext, 65) - pagerLayoutParams.height)/2;
				if (topMargin != pagerLayoutParams.topMargin) {
					pagerLayoutParams.topMargin = topMargin;
					pagerLayoutParams.bottomMargin = topMargin;
				}
			}else
				this.desiredHeight = desiredHeight;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation and resource lookups below go through this activity context.
		mContext = getActivity();
		MIN_HEIGHT = (int) DensityUtil.dip2px(SysUtil.sApp, 240);
		// Uses the saved keyboard height so the panel matches it, falling back to 240dp.
		desiredHeight = IMPrefsTools.getIntPrefs(SysUtil.sApp,
				"replybar_keybord_height", MIN_HEIGHT);
		WxLog.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aliwx_smiley_layout,
				null);
		mView = view;
		//通过bundle传递的UserContext，重建FaceViewFragment使用
		if (mUserContext == null && savedInstanceState != null) {
			mUserContext = savedInstanceState.getParcelable("user_context");
		}
		initView();
		WxLog.d(TAG, "onCreateView");
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a re-created instance recover the user context in onCreateView.
		if(outState != null) {
			outState.putParcelable("user_context", mUserContext);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WxLog.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		WxLog.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		WxLog.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// LocalBroadcastManager.getInstance works from the application context, so this reaches
		// the same instance the constructor registered with. The custom packages are also cleared
		// from the shared cache.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		IMSmilyCache.getInstance().clearCustomExpressions();
		WxLog.d(TAG, "onDestroy");
	}

	/**
	 * Binds the views, initializes the smiley cache, applies the stored height, and sets up the
	 * GIF-search guide and red dot. The smiley pager is built later by initOuterAndInnerPager.
	 */
	private void initView() {
		this.mSmileyOuterPager = (ViewPager) mView.findViewById(R.id.outer_view_pager);
		this.mOuterPagerIndicator = (LinearLayout) mView.findViewById(R.id.horizontal_outer_indicator);
		this.mAddExpressionPackage = (ImageView) mView.findViewById(R.id.add_expression_package);
		this.mSearchGifDivider = mView.findViewById(R.id.search_gif_divider);
		this.mManageExpressionPackage = (ImageView) mView.findViewById(R.id.set_expression_package);
		IMSmilyCache.getInstance().initCache();
		// mSmileyOuterPager is now set, so the margins are applied right away instead of being
		// stored.
		setSmileyPagerHeight(desiredHeight);
		final ImageView searchGifIv = (ImageView) mView.findViewById(R.id.search_gif_iv);
		// The guide stays until the user taps it or taps the search icon. The key starts with the
		// short user id, so each account keeps its own flag.
		if (IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_GUIDE", true)) {
			// 显示引导
			ViewStub stub = (ViewStub) mView.findViewById(R.id.aliwx_gif_search_guide_stub);
			if(stub != null) {
				mGifSearchGuide = stub.inflate();
				mGifSearchGuide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_GUIDE", false);
						mGifSearchGuide.setVisibility(View.GONE);
					}
				});
			}
		}
		// Read once and captured as final, so within this view every later tap on the search icon
		// repeats the reset below.
		final boolean showGifRedPoint = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_RED_POINT", true);
		if(showGifRedPoint) {
			// 展示小红点提示
			searchGifIv.setImageResource(R.drawable.aliwx_gif_search_icon_new);
		}
		searchGifIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the panel and shows the keyboard so the reply bar's edit text works as the
				// search box. Empty text shows the default GIF view; otherwise the current text is
				// searched.
				mChattingReplayBar.showKeyboard();
				mChattingReplayBar.hideWindow();
				if(showGifRedPoint) {
					// 取消展示小红点
					IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_RED_POINT", false);
					if(mGifSearchGuide != null) {
						mGifSearchGuide.setVisibility(View.GONE);
					}
					IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_GUIDE", false);
					searchGifIv.setImageResource(R.drawable.aliwx_gif_search_icon);
				}
				String text = mChattingReplayBar.getCurrentText();
				mChattingReplayBar.startSearchGifs(true);
				if (TextUtils.isEmpty(text)) {
					mChattingReplayBar.showDefaultGifSearchView();
				} else {
					mChattingReplayBar.searchGif(text);
				}
				mChattingReplayBar.getCurrentEditText().setHint("表情搜搜");
				UTWrapper.controlClick("", "Expression_GIF");
			}

		});
	}

	/**
	 * Clears every page map and tab, then builds one flat page list across all cached packages in
	 * list order. A package whose getInnerPageList returns null or throws gets neither pages nor a
	 * tab.
	 */
	private void initOuterAndInnerPager() {
		WxLog.d(TAG, " start initOuterAndInnerPager" );
		this.mOuterPagerIndicator.removeAllViews();
		mViewPagerMap.clear();
		mExpressionUrlMap.clear();
		mYWIMSmileyMap.clear();
		mSmileyTypeList.clear();
		mPageIndex = 0;
		List<LinearLayout> allPageList = new ArrayList<LinearLayout>(
				IMSmilyCache.getInstance().getSmileyList().size());
		// Counts only the packages that were kept, so mViewPagerMap keys match tab positions.
		int i = 0;
		int horizontalIndicatorRid = -1;
		int smileyImageRid = -1;
		for (final YWIMSmiley smiley : IMSmilyCache.getInstance()
				.getSmileyList()) {
			List<LinearLayout> horizontalPage = null;
			try {
				horizontalPage = getInnerPageList(smiley);
			} catch (Exception e) {
			}
			if (horizontalPage != null) {
				allPageList.addAll(horizontalPage);
				mViewPagerMap.put(i++, horizontalPage);
			} else {
				continue;
			}
			// Resource ids are looked up on the first kept package and reused for the rest.
			if (horizontalIndicatorRid == -1) {
				horizontalIndicatorRid = R.layout.aliwx_smiley_indicator_item;
			}
			if (smileyImageRid == -1) {
				smileyImageRid = R.id.image;
			}
			final LinearLayout indicatorView = (LinearLayout) View.inflate(
					mContext,
					horizontalIndicatorRid
					, null);
			final WXNetworkImageView image = (WXNetworkImageView) indicatorView
					.findViewById(smileyImageRid);
			// For type 3, a pid equal to Integer.MAX_VALUE, or any pid other than 1 and 2, loads
			// the logo from its URL. For pids 1 and 2 the logo field holds a drawable id as
			// decimal text, which Integer.valueOf parses.
			if (smiley.getType() == 3) {
				if ((smiley.getExpressionPkg().getPid() == 2147483647L)
						|| ((smiley.getExpressionPkg().getPid() != 1) && (smiley
								.getExpressionPkg().getPid() != 2))) {
					// 以网络URL的形式添加图片
					String url = smiley.getExpressionPkg().getLogoUrl();
					image.setImageUrl(new IMImageViewConfig(url));
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					image.setImageResource(Integer.valueOf(smiley
							.getExpressionPkg().getLogoUrl()));
				}
			} else {
				image.setImageResource(smiley.getSmileyResArray()[0]);
				indicatorView.setTag(smiley.getSmileyResArray()[0]);
			}
			indicatorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sums the page counts of the list entries before this tab to get the first
					// global page of its package. Example: counts 3, 2, 4 and tab 2 give page 5.
					// This treats tab index as list index, which holds while every package
					// produced a tab.
					int index = mOuterPagerIndicator
							.indexOfChild(indicatorView);
					int pageCount = 0;
					List<YWIMSmiley> list = IMSmilyCache.getInstance()
							.getSmileyList();
					for (int i = 0; i < index; i++) {
						pageCount += getSmileyPageCount(list.get(i));
					}

					mSmileyOuterPager.setCurrentItem(pageCount);
					WxLog.v(TAG, "onPageScrolled, index = " + index);
					// The first two tabs report fixed event names; later tabs report the package
					// name.
					if (index == 0) {
						UTWrapper.controlClick("", "Expression_SysGroup");
					} else if (index == 1) {
						UTWrapper.controlClick("", "Expression_AddedGroup");
					} else {
						UTWrapper.controlClick(
								"",
								"Expression_"
										+ list.get(index).getExpressionPkg()
										.getName());
					}
				}
			});
			this.mOuterPagerIndicator.addView(indicatorView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// The adapter gets the flat page list plus the maps keyed by global page position filled
		// by getInnerPageList.
		this.mOuterPagerAdapter = new SmileyPagerAdapter(mUserContext, allPageList,
				mSmileyTypeList, mExpressionUrlMap, mYWIMSmileyMap);

		this.mSmileyOuterPager.setAdapter(mOuterPagerAdapter);
		mPageChangeListener = new OutPagerPageChangeListener();
		// The listener keeps the tab highlight and the dot indicator in step with the outer pager.
		this.mSmileyOuterPager.setOnPageChangeListener(mPageChangeListener);
	}

	/**
	 * Rebuilds the dot indicator only when the package changes. The ViewPager created here is not
	 * attached to the layout; it only tells CirclePageIndicator how many pages there are, and
	 * scroll positions are forwarded by the outer listener.
	 */
	private void initInnerIndicator(int position) {
		if (mLastOutPagerIndex != position) {
			ViewPager pager = new ViewPager(mContext);
			pager.setAdapter(new OuterSmileyPagerAdapter(
					mViewPagerMap.get(position)));
			mInnerPagerIndicator = (CirclePageIndicator) mView.findViewById(R.id.inner_pager_indicator);

			this.mInnerPagerIndicator.setViewPager(pager);
			this.mInnerPagerIndicator.setOnPageChangeListener(new InnerPagerPageChangeListener());
			mLastOutPagerIndex = position;
		}
	}

	/**
	 * Builds one package's pages, each a vertical LinearLayout of weighted horizontal rows so
	 * cells share space evenly. Each cell's id is its index in the whole package, which the touch
	 * listener uses to pick the smiley. Returns null when the package has no smileys. Each page is
	 * also added to the shared page-keyed maps.
	 */
	private List<LinearLayout> getInnerPageList(YWIMSmiley smiley) {
		List<LinearLayout> pageList = null;
		int smileyCount = getSmileyCount(smiley);
		int onPageSmileyCount = getOnPageSmileyCount(smiley);

		int gifSmileyRid = -1;
		int smileyRid = -1;
		int smileyButtonRid = -1;
		int deleteButtonRid = -1;
		int deleteButtonIdRid = -1;

		if (smileyCount > 0) {
			// Ceiling division. Example: 50 smileys at 20 per page give 3 pages.
			int pageCount = smileyCount % onPageSmileyCount == 0 ? smileyCount
					/ onPageSmileyCount : smileyCount / onPageSmileyCount + 1;
			pageList = new ArrayList<LinearLayout>();
			int i = 0;
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			LinearLayout.LayoutParams verticalLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
			LinearLayout verticalLinearLayout = null;
			for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
				List<String> smileyUrlList = new ArrayList<String>();

				LinearLayout innerPager = new LinearLayout(mContext);
				innerPager.setOrientation(LinearLayout.VERTICAL);
				// The weight sum equals the row count, and each row has weight 1, so rows split
				// the height evenly.
				innerPager.setWeightSum(smiley.getVerticalCount());

				// i is the cell slot on the current page. It is reset to 0 after each page, and
				// empty slots on the last page are still inflated.
				for (; i < onPageSmileyCount; i++) {
					// A new row starts every getHorizontalCount() cells.
					if (i % smiley.getHorizontalCount() == 0) {
						verticalLinearLayout = new LinearLayout(mContext);
						verticalLinearLayout
								.setOrientation(LinearLayout.HORIZONTAL);
						verticalLinearLayout.setWeightSum(smiley
								.getHorizontalCount());
					}
					LinearLayout linearLayout;
					if ((smiley instanceof TaoGifSmiley)
							|| smiley.getType() == 3) {
						if (gifSmileyRid == -1) {
							gifSmileyRid = R.layout.aliwx_gif_smily_item;
						}
						linearLayout= (LinearLayout) View.inflate(mContext, gifSmileyRid,
								null);
						if (smileyButtonRid == -1) {
							smileyButtonRid = R.id.gif;
						}
						// Package-wide index. Example: page 2, 20 per page, slot 3 gives id 43.
						linearLayout.setId(pageIndex * onPageSmileyCount + i);
						
					} else {
						if (smileyRid == -1) {
							smileyRid = R.layout.aliwx_smily_item;
						}
						linearLayout= (LinearLayout) View
								.inflate(mContext, smileyRid, null);
						if (smileyButtonRid == -1) {
							smileyButtonRid = R.id.image;
						}
						linearLayout.setId(pageIndex * onPageSmileyCount + i);
					}
					
					// Each cell gets its own listener, so the last previewed index is tracked per
					// cell.
					SmileyViewOnTouchListener listener = new SmileyViewOnTouchListener(smiley);
					linearLayout.setOnTouchListener(listener);
					// Only real smileys add an entry, so the last page's list can be shorter than
					// its cell count.
					if (pageIndex * onPageSmileyCount + i < smileyCount) {
						if (smiley.getType() == 3) {
							smileyUrlList.add(((IXExpression) smiley.getExpressionList().get(pageIndex * onPageSmileyCount + i)).getDynamicPath());
						} else {
							smileyUrlList.add(String.valueOf(smiley
									.getSmileyResArray()[pageIndex
									* onPageSmileyCount + i]));
						}
					}

					if (verticalLinearLayout != null) {
						verticalLinearLayout.addView(linearLayout,
								linearLayoutParams);
					}

					// A row is attached when its first cell is added. The parent check keeps the
					// same row from being added twice when the last-smiley condition also matches.
					if ((i % smiley.getHorizontalCount() == 0 || pageIndex
							* onPageSmileyCount + i + 1 == smileyCount)
							&& verticalLinearLayout.getParent() == null) {
						innerPager.addView(verticalLinearLayout,
								verticalLinearLayoutParams);
					}
				}

				// 普通表情每页最后加一个删除按钮
				if (!(smiley instanceof TaoGifSmiley)
						&& smiley.getType() == 1) {
					if (deleteButtonRid == -1) {
						deleteButtonRid = R.layout.aliwx_smily_delete_button;
					}
					View deleteView = View.inflate(mContext, deleteButtonRid,
							null);
					if (deleteButtonIdRid == -1) {
						deleteButtonIdRid = R.id.deleteButton;
					}
					setDelBtnOperationListener((Button) deleteView
							.findViewById(deleteButtonIdRid));
					if (verticalLinearLayout != null) {
						verticalLinearLayout.addView(deleteView,
								linearLayoutParams);
					}
				}
				i = 0;
				
				pageList.add(innerPager);
				// mPageIndex keeps counting across packages, so these keys are global pager
				// positions.
				mExpressionUrlMap.put(mPageIndex, smileyUrlList);
				mYWIMSmileyMap.put(mPageIndex, smiley);
				mPageIndex++;
				mSmileyTypeList.add(smiley.getType());
			}
		}

		return pageList;
	}

	/**
	 * Cells per page. Type 1 keeps one cell for the delete button; any other type that is not
	 * TaoGifSmiley gets 0.
	 */
	private int getOnPageSmileyCount(YWIMSmiley smiley) {
		int onPageSmileyCount = 0;
		if (smiley instanceof TaoGifSmiley) {
			onPageSmileyCount = smiley.getVerticalCount()
					* smiley.getHorizontalCount();
		} else if (smiley.getType() == 2
				|| smiley.getType() == 3) {
			onPageSmileyCount = smiley.getVerticalCount()
					* smiley.getHorizontalCount();
		} else if (smiley.getType() == 1) {
			onPageSmileyCount = smiley.getVerticalCount()
					* smiley.getHorizontalCount() - 1;
		}
		return onPageSmileyCount;
	}

	/**
	 * Type 1 uses the smaller of the image and shortcut counts, so every shown icon has text to
	 * insert (100 images with 90 shortcuts give 90). Type 3 is reached only when the resource
	 * array is null and uses the expression list size. Every other case returns 0.
	 */
	private int getSmileyCount(YWIMSmiley smiley) {
		if (smiley instanceof TaoGifSmiley
				&& smiley.getSmileyResArray() != null) {
			return smiley.getSmileyResArray().length;
		} else if (smiley.getSmileyResArray() != null) {
			if (smiley.getType() == 1) {
				if (smiley.getShortCuts() != null) {
					return smiley.getSmileyResArray().length < smiley
							.getShortCuts().length ? smiley.getSmileyResArray().length
							: smiley.getShortCuts().length;
				}
			} else if (smiley.getType() == 2) {
				return smiley.getSmileyResArray().length;
			}
		} else if (smiley.getType() == 3) {
			if (smiley.getExpressionList() != null) {
				return smiley.getExpressionList().size();
			}
		}
		return 0;
	}

	/**
	 * The same ceiling division as getInnerPageList, so the offsets computed from it line up with
	 * the built pages.
	 */
	private int getSmileyPageCount(YWIMSmiley smiley) {
		int smileyCount = getSmileyCount(smiley);
		int onPageSmileyCount = getOnPageSmileyCount(smiley);
		return smileyCount % onPageSmileyCount == 0 ? smileyCount
				/ onPageSmileyCount : smileyCount / onPageSmileyCount + 1;
	}

	/**
	 * Gives the selected tab the panel background and clears the others. The tab just left of it
	 * gets a white divider, and the search divider is white only when the first tab is selected.
	 */
	private void setOuterIndicatorSelected(int index) {
		int childCount = mOuterPagerIndicator.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = mOuterPagerIndicator.getChildAt(i);
			if (view != null) {
				if (index == i) {
					view.setBackgroundColor(mContext.getResources().getColor(
							R.color.aliwx_chatting_expand_view_background_color));
				} else {
					view.setBackgroundColor(0);
				}
				View v = view.findViewById(R.id.divider);

				if (i == (index - 1)) {
					v.setBackgroundColor(Color.WHITE);
				} else {
					v.setBackgroundColor(mContext.getResources().getColor(
							R.color.aliwx_chatting_expand_view_background_color));
				}
			}

			if (index == 0)
				mSearchGifDivider.setBackgroundColor(Color.WHITE);
			else
				mSearchGifDivider.setBackgroundColor(mContext.getResources()
						.getColor(
								R.color.aliwx_chatting_expand_view_background_color));
		}
	}

	/**
	 * Finds the package f whose running page total first passes index, then subtracts the pages
	 * before it. Example: counts 3, 2, 4 and index 4 give totals 3, then 5 > 4, so f = 1 and 4 -
	 * (5 - 2) = 1.
	 */
	private void setInnerIndicatorSelected(int index) {
		List<YWIMSmiley> list = IMSmilyCache.getInstance().getSmileyList();
		int pageCount = 0;
		int f = 0;
		for (f = 0; f < list.size(); f++) {
			pageCount += getSmileyPageCount(list.get(f));
			if (pageCount > index) {
				break;
			}
		}
		selectedInnerPagerIndex = index - (pageCount - getSmileyPageCount(list.get(f)));
	}

	/**
	 * Touch down deletes one character at once, a long click starts the repeating runnable, and up
	 * or cancel stops it. onTouch returns false so the button's long-click detection still runs.
	 */
	private void setDelBtnOperationListener(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						deleteSmily();
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						mUIHandler.removeCallbacks(deleteSmilyRunnable);
					}
				}
				return false;
			}
		});
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mUIHandler.post(deleteSmilyRunnable);
				return false;
			}
		});
	}

	/**
	 * Acts as a backspace by dispatching a DEL key-down event to the reply bar's current edit
	 * text.
	 */
	private void deleteSmily() {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		mChattingReplayBar.getCurrentEditText().dispatchKeyEvent(event);
	}

	//发送gif消息
	private void sendGif(String url) {
		// Empty URLs are ignored; the message is shown without a bubble.
		if (!TextUtils.isEmpty(url)) {
			YWMessage message = YWMessageChannel.createTBGifMessage(url);
			((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
			this.mPresenter.sendMessage(message);
		}
	}


	/**
	 * Maps each global pager position to its package, then updates the tab highlight and the dot
	 * indicator.
	 */
	class OutPagerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			setInnerIndicatorSelected(position);
			int pageCount = 0;
			int f = 0;
			List<YWIMSmiley> list = IMSmilyCache.getInstance().getSmileyList();
			for (f = 0; f < list.size(); f++) {
				pageCount += getSmileyPageCount(list.get(f));
				if (pageCount > position) {
					break;
				}
			}

			// Counts only the earlier packages that have at least one page, matching the tab and
			// mViewPagerMap indexes, which skip empty packages.
			int outerIndex = 0;
			for (int k = 0; k < f; k++) {
				if (getSmileyPageCount(list.get(k)) > 0) {
					outerIndex++;
				}
			}
			setOuterIndicatorSelected(outerIndex);
			initInnerIndicator(outerIndex);
			// Turns the global position into a page inside the package, as in
			// setInnerIndicatorSelected, before forwarding it to the dots.
			position = position - (pageCount - getSmileyPageCount(list.get(f)));
			mInnerPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// Uses the same global-to-package mapping as onPageScrolled, so the selected dot
			// matches the page inside the package.
			int f = 0;
			int pageCount = 0;
			List<YWIMSmiley> list = IMSmilyCache.getInstance().getSmileyList();
			for (; f < list.size(); f++) {
				pageCount += getSmileyPageCount(list.get(f));
				if (pageCount > position) {
					break;
				}
			}
			position = position - (pageCount - getSmileyPageCount(list.get(f)));
			mInnerPagerIndicator.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Only stores the selected page index for later preview calculations.
	 */
	class InnerPagerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			FaceViewFragment.this.selectedInnerPagerIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Handles one grid cell. The cell's view id is its smiley's index in the package.
	 */
	class SmileyViewOnTouchListener implements View.OnTouchListener{
		/**
		 * The last expression index previewed for this cell; checkShowPopView compares against it
		 * so the same preview is not shown again.
		 */
		private int lastResIndex = 0;
		private int smileyCount = 0;
		private YWIMSmiley smiley;

		boolean isDownPressed = false;
		public SmileyViewOnTouchListener(YWIMSmiley ywimSmiley) {
			this.smiley = ywimSmiley;
			smileyCount = getSmileyCount(smiley);
		}
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// For type 3, a runnable is scheduled to run 500 ms later. It captures this view
				// and event, marks a long press, and opens the preview.
				isDownPressed = true;
				if(smiley.getType() == 3){
					mLongPressed = new Runnable() {

						@Override
						public void run() {
							IXExpression ywExpression = getIxExpression(v, smiley);
							if(ywExpression != null) {
								longClick = true;
								checkShowPopView(v, event, ywExpression,smiley,SmileyViewOnTouchListener.this);
							}
						}
					};
					longClick = false;
					handler.postDelayed(mLongPressed, 500);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// An up counts as a tap only after a down and while the finger is still inside the
				// cell.
				if(isDownPressed && isTouchOnView(v, event)){
					if(smiley instanceof TaoGifSmiley) {
						// Tao gif cells look up their URL in the cache by cell id.
						sendGif(mSmileyManager.getGifSmilyUrl(v.getId()));
					}else if (smiley.getType() == 1) {
						// The id is checked against the shortcut array before the text is appended
						// at the reply bar's cursor.
						if(v.getId() < smiley.getShortCuts().length){
							mChattingReplayBar.appendTextToInputText(smiley.getShortCuts()[v.getId()],
									mChattingReplayBar.getCurrentEditText());

						}
					} else if (smiley.getType() == 2 && v.getId() < smiley.getSmileyResArray().length) {
						// Type-2 resources are written to a PNG cache file and sent as an image
						// message.
						int smileyResId = smiley.getSmileyResArray()[v.getId()];
						File decodeFile = decodeDrawableToFile(smileyResId);
						if (decodeFile != null&&!TextUtils.isEmpty(decodeFile.getAbsolutePath())) {
							ArrayList<String> list=new ArrayList<String>();
							list.add(decodeFile.getAbsolutePath());
							mPresenter.sendMultiImageMsg(list, false, YWEnum.MessageShowType.WITHOUT_BUBBLE, "Expression");
						}
					}else if(smiley.getType() == 3){
						// A long press that already fired turns the release into a plain
						// dismissal, without sending.
						if(!longClick){
							IXExpression ywExpression = getIxExpression(v, smiley);
							if(ywExpression != null){
								// A digits-only path opens the plugin's custom-expression
								// management screen for this package id instead of sending.
								if (TextUtils.isDigitsOnly(ywExpression.getDynamicPath())) {
									IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr
											.getInstance().getPluginFactory();
									if (factory != null) {
										Intent intent = factory
												.createExpressionPkgKit().getCustomExpressionManageActivityIntent(mContext, mUserContext, ywExpression.getPid());
										getActivity().startActivity(intent);
									}
									resetLongClick();
									break;
								} else {
									// Without a mime type, the file suffix of the dynamic path is
									// used. GIF sends a gif message, PNG and JPG send image
									// messages of that type, and a suffixless http(s) path sends
									// an image with a null type. Any other suffix sends nothing
									// but is still reported.
									String suffix=ywExpression.getMineType();
									String oriUrl = "";
									if (TextUtils.isEmpty(suffix)) {
										try {
											oriUrl=ywExpression.getDynamicPath();
											if (TextUtils.isEmpty(oriUrl)) {
												oriUrl=ywExpression.getDynamicPath();
											}
											suffix=ImageUtils.getFileSuffix(oriUrl);
										} catch (IOException e) {
											WxLog.e(TAG, "getFileSuffix error", e);
										}
									}
									if ("GIF".equalsIgnoreCase(suffix)) {
										if (!TextUtils.isEmpty(ywExpression.getDynamicPath())) {
											// The path goes through httpsUrltoHttpUrl before both
											// the preview and the original URL are set.
											String url = OldVersionAdaptUtil.httpsUrltoHttpUrl(ywExpression.getDynamicPath());
											YWMessage message = YWMessageChannel.createGifImageMessage(url, url, ywExpression.getWidth(), ywExpression.getHeight(), 0);
											((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
											((Message)message).setLocalMessageFromType("Expression");
											mPresenter.sendMessage(message);
										}
									}else if ("PNG".equalsIgnoreCase(suffix)) {
										String url = OldVersionAdaptUtil.httpsUrltoHttpUrl(ywExpression.getDynamicPath());
										YWMessage message = YWMessageChannel.createImageMessage(url, url, ywExpression.getWidth(), ywExpression.getHeight(), 0, "png");
										((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
										((Message)message).setLocalMessageFromType("Expression");
										mPresenter.sendMessage(message);
									}else if ("JPG".equalsIgnoreCase(suffix)) {
										String url = OldVersionAdaptUtil.httpsUrltoHttpUrl(ywExpression.getDynamicPath());
										YWMessage message = YWMessageChannel.createImageMessage(url, url, ywExpression.getWidth(), ywExpression.getHeight(), 0, "jpg");
										((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
										((Message)message).setLocalMessageFromType("Expression");
										mPresenter.sendMessage(message);
									}else if(TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(oriUrl)){
										if(oriUrl.startsWith("http")||oriUrl.startsWith("https")){
											String url = OldVersionAdaptUtil.httpsUrltoHttpUrl(ywExpression.getDynamicPath());
											YWMessage message = YWMessageChannel.createImageMessage(url, url, ywExpression.getWidth(), ywExpression.getHeight(), 0,null);
											((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
											((Message)message).setLocalMessageFromType("Expression");
											mPresenter.sendMessage(message);
										}
									}
									UTWrapper.controlClick("Page_Chat_Button", "Page_Chat_Button_" //
											+ ywExpression.getPid());
								}
							}
						}
						resetLongClick();
					}
				} else if (smiley.getType() == 3) {
					resetLongClick();
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Move events update the preview only after a long press; checkShowPopView returns
				// early otherwise.
				if(smiley.getType() == 3){
					IXExpression ywExpression = getIxExpression(v, smiley);
					if(ywExpression != null) {
						checkShowPopView(v, event, ywExpression,smiley,this);
					}
				}
				break;
			}
			// Cancel clears the long-press state for every type, which also dismisses the preview.
			case MotionEvent.ACTION_CANCEL:
				resetLongClick();
				break;
			default:
				break;
			}
			// Returning true consumes the whole gesture, so move and up events keep arriving at
			// this listener.
			return true;
		}
	}

	/**
	 * Event coordinates are local to the view, so they are compared with its width and height. The
	 * strict comparisons exclude the exact edges.
	 */
	private boolean isTouchOnView(View view, MotionEvent event){
		int left = view.getLeft();
		int top = view.getTop();
		int right = view.getRight();
		int bottom = view.getBottom();
		float x = event.getX();
		float y = event.getY();
		if(x < right-left && x > 0 && y < bottom-top && y > 0){
			return true;
		}
		return false;
	}

	/***
	 * 将资源图片解码到缓存文件中，如果缓存已经存在不会再新建文件
	 * */
	private File decodeDrawableToFile(final int res) {
		// The cache file is named by resource id in the smiley directory, and a non-empty existing
		// file is reused. On a first write, mkdirs creates a directory at that path and the
		// isDirectory branch replaces it with an empty file. Returns null on IOException.
		File file = null;
		try {
			file = new File(StorageConstant.getSmileyPath(),
					String.valueOf(res));
			if (file.exists() && file.isFile() && file.length() > 0) {
				return file;
			}
			if (!file.exists()) {
				file.mkdirs();
				file.createNewFile();
			}
			if (file.isDirectory()) {
				file.delete();
				file.createNewFile();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), res, options);
			OutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.close();
		} catch (IOException e) {
			WxLog.e(TAG, "decodeDrawableToFile: ", e);
			return null;
		}
		return file;
	}

	/**
	 * The view id is the index into the expression list. Returns null for a null view or an id
	 * outside the list; the list itself must not be null.
	 */
	public IXExpression getIxExpression(View view,YWIMSmiley ywimSmiley) {
		IXExpression ywExpression = null;
		int count = ywimSmiley.getExpressionList().size();
		if(view != null && view.getId() < count) {
			ywExpression = (IXExpression) ywimSmiley.getExpressionList().get(view.getId());
		}
		return ywExpression;
	}

	public void loadCustomExpressions() {
		// Returns early when custom expressions are disabled, the plugin factory is absent, or the
		// activity is gone or finishing.
		if(!YWAPI.getYWSDKGlobalConfig().enableCustomExpression()) {
			return;
		}
		IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr
				.getInstance().getPluginFactory();
		if (factory == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		factory.createExpressionPkgKit().getAllExpressionPkgs(getContext(), mUserContext.getIMCore().getWxAccount(),
				new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						// The cache is reinitialized before the remote packages are added, so each
						// load starts from the base smiley set.
						IMSmilyCache.getInstance().reinit();

						List<IXExpressionPkg> mRemoteExpressionPkgs = (List<IXExpressionPkg>) result[0];
						// Only the listed identity values count as staff, and package pid 2 is
						// kept only for staff when the app id is 1.
						int userIdentity = mUserContext.getIMCore().getWxAccount().getContactManager().getContact(mUserContext.getLongUserId()).getUserIdentity();
						boolean isStaff = userIdentity == 2 || userIdentity == 21 ||
								userIdentity == 22 ||userIdentity == 23;
						boolean showBamboo = isStaff?true:false;
						if (IMChannel.getAppId() != 1) {
							showBamboo = false;
						}
						// 不展示时去掉PID为2的表情包
						List<IXExpressionPkg> needDeletePkg = new ArrayList<IXExpressionPkg>();
						for(IXExpressionPkg tpl : mRemoteExpressionPkgs){
							if(!showBamboo && tpl.getPid() == 2){
								needDeletePkg.add(tpl);
							}
						}
						// Collecting first and removing afterwards avoids changing the list while
						// the for-each loop walks it.
						mRemoteExpressionPkgs.removeAll(needDeletePkg);
						for (int i = 0; i < mRemoteExpressionPkgs.size(); i++) {
							IXExpressionPkg pkg =
									mRemoteExpressionPkgs.get(i);
							// Packages without a logo URL are left out, since each tab needs a
							// logo.
							if (!TextUtils.isEmpty(pkg.getLogoUrl())) {
								YWIMSmiley smiley =
										new YWIMSmiley(pkg);
								smiley.setExpressionList(pkg.getExpressionList());
								YWSmilyMgr.addNewSmiley(smiley);
							}
						}
						showManageExpressionIcon();
						initOuterAndInnerPager();
					}

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int code, String info) {
						// The error path still rebuilds the pager from whatever the cache holds,
						// so the panel is never left without pages.
						showManageExpressionIcon();
						initOuterAndInnerPager();
					}
				});
	}

	/**
	 * Shows the add and manage buttons, which open the plugin's store and manager screens with the
	 * user context as an extra; nothing opens when the plugin factory is absent.
	 */
	private void showManageExpressionIcon() {
		mAddExpressionPackage.setVisibility(View.VISIBLE);
		mManageExpressionPackage.setVisibility(View.VISIBLE);
		mAddExpressionPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr
						.getInstance().getPluginFactory();
				if (factory != null) {
					Intent intent = factory.createExpressionPkgKit()
							.getExpressionPkgStoreActivityIntent(v.getContext());
					intent.putExtra("user_context", mUserContext);
					FaceViewFragment.this.startActivity(intent);
				}

			}
		});

		mManageExpressionPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr
						.getInstance().getPluginFactory();
				if (factory != null) {
					Intent intent = factory
							.createExpressionPkgKit().getExpressionPkgManagerActivityIntent(v.getContext());
					intent.putExtra("user_context", mUserContext);
					FaceViewFragment.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Hides both buttons and moves the GIF guide back to the left edge if the guide was inflated.
	 */
	private void hideManageExpressionIcon() {
		mAddExpressionPackage.setVisibility(View.GONE);
		mManageExpressionPackage.setVisibility(View.GONE);
		if (mGifSearchGuide != null) {
			RelativeLayout.LayoutParams gifSearchGuideLayoutParam=(RelativeLayout.LayoutParams)mGifSearchGuide.getLayoutParams();
			gifSearchGuideLayoutParam.leftMargin=0;
		}
	}

	/**
	 * Adds the cell's left offset in its row to the touch x, then divides by the cell width,
	 * assuming equal widths. Example: left 200, x 350, width 100 gives column 5.
	 */
	private int getTouchViewIndexX(View view, MotionEvent event){
		int touchX = (int)event.getX();
		int paddingLeft = view.getLeft();
		int realX=touchX+paddingLeft;
		return realX/view.getWidth();
	}

	/**
	 * Same as the column calculation, using the cell's top in its parent and its height. Example:
	 * top 0, y 250, height 100 gives row 2.
	 */
	private int getTouchViewIndexY(View view, MotionEvent event){
		int touchY = (int)event.getY();
		int paddingTop = view.getTop();
		int realY=touchY+paddingTop;
		return realY/view.getHeight();
	}

    /**
     * Cancels the pending long press and closes any preview; a plain tap after this can send
     * again.
     */
    private void resetLongClick(){
        longClick = false;
        handler.removeCallbacks(mLongPressed);
        if(expressionPreViewPopView != null){
            expressionPreViewPopView.dismiss();
        }
    }

    /**
     * Acts only once longClick is set. The popup is created lazily. When the finger reaches a
     * different cell, the parent is told not to intercept the touch so the pager does not scroll,
     * and the preview switches to that cell or is dismissed.
     */
    private void checkShowPopView(View v, MotionEvent event, IXExpression ywExpression,YWIMSmiley smiley,SmileyViewOnTouchListener listener){
        IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
        if(factory != null) {
            IXExpressionPkgKit expressionPkgKit = factory.createExpressionPkgKit();
            if ( longClick) {
				if(v != null) {
	                if(expressionPreViewPopView == null){
	                    expressionPreViewPopView = expressionPkgKit.getExpressionPreViewPopView(v.getContext());
	                }

					if(ywExpression != null) {
						int smileyCountPerPage=smiley.getHorizontalCount()*smiley.getVerticalCount();
						// 按页、行、列计算触摸位置对应的表情索引
						int touchViewIndexXOrigin=getTouchViewIndexX(v,event);
						int touchViewIndexYOrigin=getTouchViewIndexY(v,event);
						// Example: 4 columns, 2 rows, inner page 1, row 1, column 2 gives 8*1 +
						// 4*1 + 2 = 14.
						int lastResIndex=smileyCountPerPage*selectedInnerPagerIndex+smiley.getHorizontalCount()*(touchViewIndexYOrigin)+touchViewIndexXOrigin;
						if (lastResIndex!=listener.lastResIndex){
							v.getParent().requestDisallowInterceptTouchEvent(true);
							listener.lastResIndex=lastResIndex;
							ViewGroup parent= (ViewGroup)v.getParent();

							// The sibling is looked up in v's parent by row * columns + column,
							// and getIxExpression then reads that sibling's id.
							View realView=parent.getChildAt(smiley.getHorizontalCount()*(touchViewIndexYOrigin)+touchViewIndexXOrigin);
                            IXExpression realExpression=getIxExpression(realView,smiley);
							if(realView!=null&&realExpression!=null){
								if(expressionPreViewPopView != null){
									expressionPreViewPopView.dismiss();
								}
								expressionPreViewPopView.show(realExpression.getDynamicPath(), realExpression.getDynamicPath(),realView);
							}else if(expressionPreViewPopView != null){
								expressionPreViewPopView.dismiss();
							}

						}
					}else {
						expressionPreViewPopView.dismiss();
					}
                }
            }
        }
    }
}
