/*
 * Wraps a subclass's page in a shared frame that shows loading, failure and empty states.
 * setContentView installs the frame and parks the subclass layout in a ViewStub. It then starts a
 * timer: with no report after 200 ms the loading background and animation appear, and after 10
 * more seconds the failure view appears. Subclasses report the outcome through
 * notifyLsLoadFinished. The first success inflates the stub and calls initLsViews, and every state
 * switch toggles the main page, header, fail and empty layouts. findViewById is overridden to
 * search the inflated main page, so frame views are looked up through super.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.lightservice.anim.LsLoadingView;

public abstract class LsCommonLoadingActivity extends BaseFragmentActivity {
	/**
	 * Stays null until the first successful load, which is when findViewById switches to searching
	 * inside it.
	 */
	protected ViewGroup mMainPage;// mainPage只会Inflate一次

	/**
	 * These are the only flags notifyLsLoadFinished acts on. Any other value just marks the load
	 * as reported.
	 */
	public static final int Load_Finish_SUC = 1;
	public static final int Load_Finish_EMPTY = 2;
	public static final int Load_FAIL = 3;

	/**
	 * Created in onCreate, so a subclass must call super.onCreate before setContentView, which
	 * posts the timers to this handler.
	 */
	protected Handler mHandler;

	protected IWangXinAccount mAccount;
	protected LightServiceManager mLightServiceManager;
	private ViewStub mStub;
	protected ViewStub mHeader;
	private View mLsFailLayout;
	private TextView mLsFailTv;
	private TextView mLsFailActionTv;

	private View mLsEmptyLayout;
	private ImageView mLsEmptyImageInLayout;
	private TextView mLsEmptytvInLayout;
	private TextView mLsEmptyActionTv;

	private ImageView mLsEmptyImage;

	private ImageView mLsFailImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	private View mBackgroud;
	private LsLoadingView mLsLoadingView;
	private View mLoading_container;

	private void startLoadingAnimation() {
		if (mLoading_container != null) {
			mLoading_container.setVisibility(View.VISIBLE);
		}
		if (mLsLoadingView != null) {
			mLsLoadingView.startAnimation();
		}
	}

	protected void stopLoadingAnimation() {
		if (mLoading_container != null) {
			mLoading_container.setVisibility(View.GONE);
		}
		if (mLsLoadingView != null) {
			mLsLoadingView.stopAnimation();
		}
	}

	/**
	 * Set by notifyLsLoadFinished and never cleared here. After the first report, neither timer
	 * acts again, even during a retry started from the fail view.
	 */
	private boolean mAlreadNotified = false;

	@Override
	public void setContentView(int layoutResID) {
		// The subclass layout is not shown directly. It becomes the stub's layout and is only
		// inflated by the first doLoadSuc.
		super.setContentView(R.layout.ls_common_loading_layout);
		mStub = (ViewStub) findViewById(R.id.stub);
		mStub.setLayoutResource(layoutResID);
		mBackgroud = findViewById(R.id.lsloading);

		mLsLoadingView = (LsLoadingView) findViewById(R.id.ls_loading_image);
		mLoading_container = findViewById(R.id.loading_container);

		// Without an account there is no light service manager. The delayed background still
		// appears, but the loading animation is not started.
		mAccount = WangXinApi.getInstance().getAccount();
		if(mAccount !=null){
			mLightServiceManager = mAccount.getLightServiceManager();
		}
		
		// Example: a report at 150 ms means nothing is ever shown. A report at 3 s means the
		// background shows from 200 ms until the report. With no report at all, doLoadFail runs at
		// about 10.2 s.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mAlreadNotified) {
					mBackgroud.setVisibility(View.VISIBLE);
					if (mLightServiceManager != null) {
						startLoadingAnimation();
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!mAlreadNotified) {
								doLoadFail();
							}
						}
					}, 10000);
				}
			}
		}, 200);
	}

	/**
	 * The header stub is found through the overridden findViewById, so this works only before the
	 * main page is inflated. A ViewStub can be inflated only once. The height, in pixels, is
	 * written straight into the inflated view's layout params.
	 */
	protected View setLsHeadView(int header_layoutId, int header_height) {
		mHeader = (ViewStub) findViewById(R.id.header);
		mHeader.setLayoutResource(header_layoutId);
		View headerlayout = mHeader.inflate();
		ViewGroup.LayoutParams params = headerlayout.getLayoutParams();
		params.height = header_height;
		return headerlayout;
	}

	private boolean mDoLoadSuc;

	/**
	 * The flag keeps the stub from being inflated twice. Only the first success inflates it and
	 * runs initLsViews; later successes just make the existing page visible again.
	 */
	protected void doLoadSuc() {
		if (mMainPage != null) {
			mMainPage.setVisibility(View.VISIBLE);
		}
		// 获取数据成功了才需要开始加布局
		if (!mDoLoadSuc) {
			mDoLoadSuc = true;
			mMainPage = (ViewGroup) mStub.inflate();
			initLsViews();
		}
		mBackgroud.setVisibility(View.GONE);
		stopLoadingAnimation();
		hideFailLayout();
		if (mHeader != null) {
			mHeader.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps the frame background visible but hides its loading view, so only the empty layout
	 * shows.
	 */
	protected void doLoadEmpty() {
		mBackgroud.setVisibility(View.VISIBLE);
		mBackgroud.findViewById(R.id.common_loading_view).setVisibility(View.INVISIBLE);
		showLsCommonEmptyViewWithoutAnim();
		hideFailLayout();

	}
	
	/**
	 * Uses super.findViewById because the overridden lookup would search inside the main page once
	 * it exists.
	 */
	private void hideFailLayout(){
		if (mLsFailLayout == null) {
			mLsFailLayout = super.findViewById(R.id.ls_fail_layout);
		}
		mLsFailLayout.setVisibility(View.GONE);
	}

	/**
	 * Retry: the loading animation shows again and the fail layout hides. The frame switches state
	 * again only when the subclass reports a result after reFresh.
	 */
	private View.OnClickListener mFailTextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startLoadingAnimation();
			if (mLsFailLayout != null) {
				mLsFailLayout.setVisibility(View.GONE);
			}
			reFresh();
		}
	};

	/**
	 * Hides the main page and shows the header and frame background with its loading view hidden,
	 * then shows the fail layout.
	 */
	protected void doLoadFail() {
		if (mMainPage != null) {
			mMainPage.setVisibility(View.GONE);
		}
		if (mHeader != null) {
			mHeader.setVisibility(View.VISIBLE);
		}
		mBackgroud.setVisibility(View.VISIBLE);
		mBackgroud.findViewById(R.id.common_loading_view).setVisibility(View.INVISIBLE);
		stopLoadingAnimation();

		if (mLsFailLayout == null) {
			mLsFailLayout = super.findViewById(R.id.ls_fail_layout);
		}
		mLsFailLayout.setVisibility(View.VISIBLE);

		if (mLsFailImage == null) {
			mLsFailImage = (ImageView) super.findViewById(R.id.ls_fail_image);
		}
		mLsFailImage.setVisibility(View.VISIBLE);

		// The default text and the refresh listener are set only on the first lookup, so a
		// subclass fail text replaces the default on each failure.
		if (mLsFailTv == null) {
			mLsFailTv = (TextView) super.findViewById(R.id.ls_fail_tv);
			mLsFailTv.setText(Html.fromHtml("页面太调皮，跑丢了...请刷新再试试吧^^"));
		}

		if (mLsFailActionTv == null) {
			mLsFailActionTv = (TextView) super.findViewById(R.id.ls_refresh_tv);
			mLsFailActionTv.setText(getString(R.string.refresh));
			mLsFailActionTv.setOnClickListener(mFailTextListener);
		}

		if (getFailTextString() != null) {
			SpannableString fail = getFailTextString();
			if (fail != null) {
				mLsFailTv.setText(fail);
			}
			mLsFailTv.setVisibility(View.VISIBLE);// 显示文字提示
		}

		// Once hidden, the refresh button is not made visible again by this class on later
		// failures.
		if (!isShowRefreshButtonWhenFail()) {
			mLsFailActionTv.setVisibility(View.GONE);
		}
		hideEmptyLayout();
	}

	private void hideEmptyLayout(){
		if (mLsEmptyLayout == null) {
			mLsEmptyLayout = super.findViewById(R.id.ls_empty_layout);
		}
		mLsEmptyLayout.setVisibility(View.GONE);
	}

	protected abstract boolean isShowRefreshButtonWhenFail();

	protected abstract void reFresh();

	protected abstract void initLsViews();

	protected abstract SpannableString getFailTextString();

	protected void notifyLsLoadFinished(int state_flag) {
		// The flag is set before dispatching, so both pending timers stop even if the flag value
		// matches no state.
		mAlreadNotified = true;// 通知过
		if (state_flag == LsCommonLoadingActivity.Load_Finish_SUC) {
			doLoadSuc();
		} else if (state_flag == LsCommonLoadingActivity.Load_Finish_EMPTY) {
			doLoadEmpty();
		} else if (state_flag == LsCommonLoadingActivity.Load_FAIL) {
			doLoadFail();
		}
	}

	/**
	 * Shows the empty layout without animation. The action button starts hidden and appears only
	 * when the subclass returns action text. Its listener is attached only when the subclass
	 * supplies one.
	 */
	public void showLsCommonEmptyViewWithoutAnim() {
		if (mMainPage != null) {
			mMainPage.setVisibility(View.GONE);
		}
		if (mHeader != null) {
			mHeader.setVisibility(View.VISIBLE);
		}
		mBackgroud.setVisibility(View.VISIBLE);
		stopLoadingAnimation();

		if (mLsEmptyLayout == null) {
			mLsEmptyLayout = super.findViewById(R.id.ls_empty_layout);
		}
		mLsEmptyLayout.setVisibility(View.VISIBLE);

		if (mLsEmptyImageInLayout == null) {
			mLsEmptyImageInLayout = (ImageView) super.findViewById(R.id.ls_empt_image_in_layout);
		}
		mLsEmptyImageInLayout.setVisibility(View.VISIBLE);

		if (mLsEmptytvInLayout == null) {
			mLsEmptytvInLayout = (TextView) super.findViewById(R.id.ls_empt_text_in_layout);
			mLsEmptytvInLayout.setText(Html.fromHtml("页面还没开张,\n先去其他页面逛逛吧^^"));
		}
		if (mLsEmptyActionTv == null) {
			mLsEmptyActionTv = (TextView) super.findViewById(R.id.ls_empty_action_tv);
			mLsEmptyActionTv.setVisibility(View.GONE);
		}
		if (getEmptyTextString() != null) {
			mLsEmptytvInLayout.setText(getEmptyTextString());
			mLsEmptytvInLayout.setVisibility(View.VISIBLE);// 显示文字提示
		}

		if (getEmptyTextActionString() != null) {
			mLsEmptyActionTv.setText(getEmptyTextActionString());
			mLsEmptyActionTv.setVisibility(View.VISIBLE);
		}
		if (getEmptyTextActionClickListener() != null) {
			mLsEmptyActionTv.setOnClickListener(getEmptyTextActionClickListener());
		}

	}

	/**
	 * Swings the empty image as a chain of five 300 ms rotations. Each rotation pivots at the
	 * horizontal centre, 7% down from the top. The angles run 0→10, 10→-11, -10→7, 7→-4 and -4→3
	 * degrees, 1.5 s in total. Each end listener starts the next rotation, and the fifth has no
	 * listener, so the chain stops there.
	 */
	public void showLsCommonEmptyView() {
		if (mLsEmptyImage == null) {
			mLsEmptyImage = (ImageView) super.findViewById(R.id.ls_empty_image);
		}
		mLsEmptyImage.setVisibility(View.VISIBLE);

		if (mMainPage != null) {
			mMainPage.setVisibility(View.GONE);
		}
		if (mHeader != null) {
			mHeader.setVisibility(View.VISIBLE);
		}

		RotateAnimation anim1 = new RotateAnimation(0, 10,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.07f);
		anim1.setDuration(300);
		final RotateAnimation anim2 = new RotateAnimation(10, -11,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.07f);
		anim2.setDuration(300);
		final RotateAnimation anim3 = new RotateAnimation(-10, 7,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.07f);
		anim3.setDuration(300);
		final RotateAnimation anim4 = new RotateAnimation(7, -4,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.07f);
		anim4.setDuration(300);
		final RotateAnimation anim5 = new RotateAnimation(-4, 3,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.07f);
		anim5.setDuration(300);

		anim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLsEmptyImage.clearAnimation();
				mLsEmptyImage.startAnimation(anim2);
			}
		});
		anim2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLsEmptyImage.clearAnimation();
				mLsEmptyImage.startAnimation(anim3);
			}
		});
		anim3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLsEmptyImage.clearAnimation();
				mLsEmptyImage.startAnimation(anim4);
			}
		});
		anim4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLsEmptyImage.clearAnimation();
				mLsEmptyImage.startAnimation(anim5);
			}
		});
		mLsEmptyImage.startAnimation(anim1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animation and drops both delayed timers, so neither can touch views after the
		// activity is destroyed.
		stopLoadingAnimation();
		mHandler.removeCallbacksAndMessages(null);
	}

	/*
	 * 主页面加载后只在主页面内查找,header 和 empty/fail 视图请使用 superfindViewById
	 */
	@Override
	public View findViewById(int id) {
		// Before the first success this searches the whole window. Afterwards only the main page
		// is searched, so frame and header ids must go through superfindViewById.
		if (mMainPage != null) {
			return mMainPage.findViewById(id);
		} else {
			return super.findViewById(id);
		}
	}

	/**
	 * Gives subclasses access to the frame, header, fail and empty views once the main page has
	 * taken over findViewById.
	 */
	public View superfindViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * Returning null from either text hook keeps the built-in empty text, and keeps the action
	 * button hidden.
	 */
	protected abstract String getEmptyTextString();

	protected abstract String getEmptyTextActionString();

	protected abstract View.OnClickListener getEmptyTextActionClickListener();

}
