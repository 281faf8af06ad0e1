/*
 * Shows a list of pictures in a full-screen pager in one of three modes chosen by an intent extra:
 * preview, select or delete. onCreate reads the extras and calls init(true) to size the pager and
 * set up the mode's bars and listeners. It then loads the MulitImageVO list and calls init(false)
 * to fill the pager and its counters. Page changes, clicks and single taps from
 * ImageDetailFragment work on the shared mCurrentPage, mCheckedList and mImageViewList. The
 * activity finishes with a result intent: added and removed paths in select mode, the remaining
 * paths in delete mode, or a Message from onDialogClick. mUseOrignal is read from
 * SmallStaticDataShareUtil in onResume and written back to it in onPause.
 */
package com.alibaba.mobileim.ui.chat;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.kit.chat.ImageDetailFragment;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.kit.imageviewer.IMAnimatorUtil;
import com.alibaba.mobileim.kit.imageviewer.MultiImageFragment;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.alibaba.mobileim.ui.uicommon.SmallStaticDataShareUtil;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图，浏览，删除界面
 * 多图选择/查看从这个Activity启动
 *
 *
 * 1.MulitImageVO BUNDLE 里的需要预览的图片集合
 * 2.当前显示的页Index
 * 3.picObject里必须存入picId picPriviewUrl，picUrl
 */
public class MultiImageActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
        ImageDetailFragment.OnImageFragmentListener {

	//requestCode
	public static final int ACTIVITY_REQUEST_CODE = 24;
	/**
	 * Matched in onActivityResult, but an OK result with this code takes no action there.
	 */
	public static final int SELECT_PREVIEW_REQUEST_CODE = 25;
	/**
	 * editBtnClick starts the edit activity with this code, and an OK result passes its data to
	 * finishDealPic.
	 */
	public static final int DEAL_PIC_REQUEST_CODE = 26;


	/**
	 * 从哪个模块调用的
	 */
	public static final String CALLER_FROM = "caller_from";
	/**
	 * Value of the CALLER_FROM extra that, in preview mode, swaps the title bar for the alternate
	 * layout whose button saves the current image, and that recolors the delete title bar in
	 * delete mode.
	 */
	public static final int CALLER_FROM_TYPE_HJ = 1;
	/**
	 * Value of the CALLER_FROM extra that keeps the normal preview title bar but replaces its
	 * button with the text button that opens the save/copy dialog.
	 */
	public static final int CALLER_FROM_TYPE_QUESTIONS = 2;
	/**
	 * Key under which onSaveInstanceState stores the PicViewObject of the current page, in preview
	 * mode only.
	 */
	public static final String CURRENT_MESSAGE = "current_message";
	/**
	 * 会话id
	 */
	public static final String CONVERSATION_ID = "conversation_id";
	/**
	 * 最大可选择数
	 */
	public static final String MAX_COUNT = "maxCount";
	/**
	 * 超过最大可选数时的toast文字
	 */
	public static final String MAX_TOAST = "max_toast";
	/**
	 * 是否发送原图，不需要压缩
	 */
	public static final String SEND_ORIGINAL = "send_orginal";
	/**
	 * 是否显示Activity切换动画
	 */
	public static final String SHOW_ACTIVITY_ANIMATION = "show_activity_animation";

	/**
	 * Saved-state key recording whether the preview title bar was visible when state was saved.
	 */
	private static final String TITLE_VISIBLE = "title_visible";
	/**
	 * Used twice: the intent holds a Bundle under this key, and that Bundle holds the serialized
	 * MulitImageVO under the same key.
	 */
	public static final String MULIT_IMAGE_VO = "mulit_image_vo";
	/**
	 * Read once in onCreate into mMode; when the extra is absent the activity runs in preview
	 * mode.
	 */
	public static final String MULIT_IMAGE_PICK_MODE = "mulit_image_pick_mode";
	/**
	 * The list read under this key becomes mCheckedList, and the select and edit paths change that
	 * same list object in place.
	 */
	public static final String MULIT_IMAGE_CHECKED_LIST = "mulit_image_checked_list";
	/**
	 * Mode values read from MULIT_IMAGE_PICK_MODE; every mode-dependent branch in this class
	 * compares mMode against these three.
	 */
	public static final int MULIT_IMAGE_PICK_MODE_PREVIEW = 0;
	public static final int MULIT_IMAGE_PICK_MODE_SELECT = 1;
	public static final int MULIT_IMAGE_PICK_MODE_DELETE = 2;
	/**
	 * 选择模式下选中的图片
	 */
	public static final String MULIT_IMAGE_RESULT_CHECKED_LIST = "mulit_image_result_checked_list";
	/**
	 * 选择模式下未选中的图片
	 */
	public static final String MULIT_IMAGE_RESULT_UNCHECKED_LIST = "mulit_image_result_unchecked_list";

	/**
	 * Delete-mode result: the picture URLs still in the list, in pager order, built by
	 * setDeleteResult.
	 */
	public static final String MULIT_IMAGE_RESULT_PREVIEW_LIST = "mulit_image_result_preview_list";
	/**
	 * 单击事件是否只返回上一页
	 */
	public static final String MULIT_IMAGE_SINGLE_TOUCH_BACK = "mulit_image_single_touch_back";
	/**
	 * 预览界面是否隐藏标题栏
	 */
	public static final String MULIT_IMAGE_HIDE_TITLE = "mulit_image_hide_title";
	/**
	 * 预览界面右上角按钮是否可见
	 */
	public static final String MULIT_IMAGE_TITLE_BUTTON_VISABLE = "mulit_image_title_button_visable";

	/**
	 * Read into mSelectButtonFinishText in onCreate.
	 */
	public static final String MULTI_SELECT_FINISH_BUTTON_TEXT = "multi_select_finish_button_text";

    public static final String NEED_CHOOSE_ORIGINAL_PIC  ="need_choose_original_pic";
	
	private ImagePagerAdapter mAdapter;
	private HighDefinitionImageLoader mHighDefinitionImageLoader;
	private ImageView mDefaultImageView;
	private TextView mTxtImagePage;
	private TextView editBtn;
	private ViewPager mPager;
	/**
	 * Index into mImageViewList of the page on screen, set from the VO in onCreate and from
	 * onPageSelected; clicks and dialogs act on this index.
	 */
	private int mCurrentPage = 0;
	private int defaultHeight;
	private View mImagePageLayout; //标题栏的父Layout
	/**
	 * Backing list of the pager adapter: getCount returns its size, so any change must be followed
	 * by mAdapter.notifyDataSetChanged.
	 */
	protected List<PicViewObject> mImageViewList = new ArrayList<PicViewObject>();
	/**
	 * One of the three MULIT_IMAGE_PICK_MODE values.
	 */
	private int mMode = MULIT_IMAGE_PICK_MODE_PREVIEW;
	private IMAnimatorUtil mIMAnimatorUtil;
	/**
	 * Paths checked in select mode, in selection order; the badge on the check button is the
	 * 1-based position in this list. Null when the extra was not passed.
	 */
	private ArrayList<String> mCheckedList;
	/**
	 * Maximum number of checked paths, or -1 when the MAX_COUNT extra is absent; only read in
	 * select mode.
	 */
	private int mMaxCount;
	/**
	 * When true, a single tap in preview mode closes the activity, and the preview title bar
	 * starts hidden.
	 */
	private boolean mSingleBack =false;
	private boolean mHideTitle =false;
	/**
	 * Controls whether the preview title-bar button is shown and listens for clicks.
	 */
	private boolean titleButtonVisable = true;


	private Animator upInAnimator;
	private Animator bottomInAnimator;
	private Animator upOutAnimator;
	private Animator bottomOutAnimator;

	private TextView mSendOriginal;       //查看原图
	private ImageView mSendOriginalCheck; //是否使用原图
	/**
	 * Send-original choice, toggled by the left bottom button and returned as the SEND_ORIGINAL
	 * extra. It is shared with other screens through SmallStaticDataShareUtil.
	 */
	private boolean mUseOrignal =false;
	/**
	 * Setup order matters: the SD-card check can finish before any view exists, and the user
	 * context must be present before init reads the user id from it. init(true) runs with an empty
	 * list, showing a 0/0 counter, and init(false) refreshes everything once the VO list is
	 * loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // PAGENAME is a static field of ImageDetailFragment, so this value applies to every
        // ImageDetailFragment instance in the process.
        ImageDetailFragment.PAGENAME = "MultiImage";
		// Without external storage the screen shows a toast and finishes before setContentView, so
		// no view fields are set.
		if (!WXFileTools.isSdCardAvailable()) {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard,this);
			finish();
			return;
		}
		// The user_context extra is required; without it onCreate throws WXRuntimeException and
		// the activity does not start.
		mUserContext = getIntent().getParcelableExtra("user_context");
		if (mUserContext == null) {
			throw new WXRuntimeException("mUserContext is null");
		}
		// The custom-expression action switches the confirm label, hides the send-original toggle,
		// adds the 2 MB size check and skips the edit button setup.
		if ("add_custom_expression_action".equals(getIntent().getAction())) {
			mIsAddCustomExpressionAction = true;
		}
        defaultHeight = (int) getResources().getDimension(R.dimen.aliwx_title_bar_height);
		// The map is static, so it is created only by the first activity that finds it null and is
		// then shared by later instances.
		if (mFailImageMap == null) {
			mFailImageMap = new HashMap<Long, Boolean>();
		}

		setContentView(R.layout.aliwx_multi_image_player);
		allFindViewById();

		// 设置相关参数
		mMode = getIntent().getIntExtra(MULIT_IMAGE_PICK_MODE,
				MULIT_IMAGE_PICK_MODE_PREVIEW);
		mCheckedList = getIntent().getStringArrayListExtra(
				MULIT_IMAGE_CHECKED_LIST); //传过来已经选中的图片集合
		titleButtonVisable = getIntent().getBooleanExtra(
				MULIT_IMAGE_TITLE_BUTTON_VISABLE, true);
		mSingleBack = getIntent().getBooleanExtra(
				MULIT_IMAGE_SINGLE_TOUCH_BACK, false);
		mHideTitle = getIntent().getBooleanExtra(
				MULIT_IMAGE_HIDE_TITLE, false);
		mSelectButtonFinishText = getIntent().getStringExtra(
				MULTI_SELECT_FINISH_BUTTON_TEXT);
		MultiImageFragment.mFailImageMap.clear(); //原来的错误图片删除
		init(true);                     //初始化控件

		mDefaultImageView.setVisibility(View.VISIBLE); //在页面启动后显示出一张默认图片
		// The intent must carry the bundle and its VO; a missing bundle makes the getSerializable
		// call below throw NullPointerException.
		Bundle bundle = getIntent().getBundleExtra(MULIT_IMAGE_VO);
		MulitImageVO multiImageVO = (MulitImageVO) bundle
				.getSerializable(MULIT_IMAGE_VO);
		mDefaultImageView.setVisibility(View.GONE); //除去默认图片
		// The page index from the VO is not range-checked here; init(false) indexes mImageViewList
		// with it whenever the list is non-empty.
		mCurrentPage = multiImageVO.getCurrentPage();
		// The same list object is cleared and refilled rather than replaced, because the adapter
		// reads mImageViewList directly.
		mImageViewList.clear();
		mImageViewList.addAll(multiImageVO.getPicViewList());
		init(false);

		// Created after both init passes; onSingleTouch and the four animator getters rely on it.
		mIMAnimatorUtil = new IMAnimatorUtil();
		// When adding a custom expression the edit button keeps its layout default visibility and
		// has no listener.
		if(!mIsAddCustomExpressionAction) {
			initEditBtn();
		}

	}

	/**
	 * app引入了图片编辑模块（PhotoDealActivity），就显示编辑按钮，否则隐藏编辑按钮
	 */
	private void initEditBtn(){
		// App id 3 hides the edit button when the per-user config disables photo editing. App id 8
		// always hides it. Any other app shows it only if PhotoDealActivity can be loaded, and
		// only that case gets the click listener and an initial enabled state.
		if (IMChannel.getAppId()==3&&
				(mUserContext == null || ConfigUtils.disableTaoBaoEditPhoto(mUserContext.getLongUserId()))){
			editBtn.setVisibility(View.GONE);
		}else {
			editBtn.setVisibility(View.VISIBLE);
			if (IMChannel.getAppId()==8){
				editBtn.setVisibility(View.GONE);
				return;
			}
			// The loaded class is not used; this only tests whether the edit module exists, and a
			// missing class hides the button.
			try {
				Class<?> callbackClass= Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			}catch (ClassNotFoundException e) {
				editBtn.setVisibility(View.GONE);
				return;
			}

			editBtn.setOnClickListener(this);
			changeEditBtnStatus();
		}
	}
	/**
	 * Enables editing only when exactly one path is checked, it is the current page's URL, and it
	 * is not a video. For example, checked [a.jpg] while viewing a.jpg enables it, while [a.jpg,
	 * b.jpg] or a null list (preview mode) disables it. Short-circuiting means the current page is
	 * indexed only after the list checks pass.
	 */
	private void changeEditBtnStatus(){
		//不支持视频编辑
		//多图选择且选择了视频文件不允许编辑
		if ( (mCheckedList != null && !mCheckedList.isEmpty() && mCheckedList.size() <= 1 &&
				mCheckedList.get(0).equals(mImageViewList.get(mCurrentPage).getPicUrl())
				&& PhotoChooseHelper.getHelper().isVideoItem(mImageViewList.get(mCurrentPage).getPicUrl()) == null) ){//判断选择的是否是视频
			editBtn.setEnabled(true);
			editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
		}else{
			editBtn.setEnabled(false);
			editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
		}
	}
	private static final String TAG = "MultiPickGalleryActivity";


	/**
	 * Short user id taken from mUserContext; every mode calls finish when it is empty.
	 */
	private String mUserId;
	private UserContext mUserContext;
	private Button mImageCheck;
	/**
	 * Public and static, so it is shared across instances; onCreate creates it only when null.
	 */
	public static Map<Long,Boolean> mFailImageMap;
	private TextView mDeleteTitleBack;
	private View mDeleteImageBtn;
	private View mImagePageLayoutHJ;
	private TextView mImagePageTextHJ;
	private TextView mImagePageButtonHJ;
	private View mDeleteMultiImageLayout;
	private TextView mDeleteMultiImageTextview;
	private View mPreview;
	private View mSelectLayout;
	private RelativeLayout mLeftButton;
	private TextView mSelectFinish;
	private TextView mSelectedCount;
	private View mSelectMultiImageLayout;
	private View mImageTitleShadowLayout;
	/**
	 * Set when the intent action is add_custom_expression_action.
	 */
	private boolean mIsAddCustomExpressionAction;
	private String mSelectButtonFinishText;

	/* 获得控件*/
	private void allFindViewById() {
        mDefaultImageView = (ImageView) findViewById(R.id.image_detail_default_view);
        mTxtImagePage = (TextView) findViewById(R.id.multi_image_textview);
        editBtn = (TextView) findViewById(R.id.edit_btn);
        mPager = (ViewPager) findViewById(R.id.multi_image_viewpager);

		mImagePageLayout = findViewById(R.id.multi_image_textview_layout);
		mImageTitleShadowLayout = findViewById(R.id.multi_image_shadow_view_layout);
		mImagePageLayoutHJ = findViewById(R.id.multi_image_ls_layout);
		mImagePageLayout = findViewById(R.id.multi_image_textview_layout);
		mPreview = findViewById(R.id.preview);	

		mDeleteMultiImageLayout = findViewById(R.id.delete_multi_image_layout);
		mDeleteMultiImageTextview = (TextView) findViewById(R.id.delete_multi_image_textview);
		mDeleteTitleBack = (TextView) findViewById(R.id.delete_title_back);
		mDeleteImageBtn = findViewById(R.id.delete_image_btn);  		


		mLeftButton = (RelativeLayout) findViewById(R.id.left_button);
        mSendOriginalCheck = (ImageView) findViewById(R.id.send_original_check);
        mSendOriginal = (TextView) findViewById(R.id.send_original);

		mSelectMultiImageLayout = findViewById(R.id.select_multi_image_layout);
		mSelectedCount = (TextView) findViewById(R.id.selected_count);
		mSelectFinish = (TextView) findViewById(R.id.select_finish);
		mSelectLayout = findViewById(R.id.selectLayout);
		mImageCheck = (Button) findViewById(R.id.image_check);
		mImagePageTextHJ = (TextView) findViewById(R.id.multi_image_ls_textview);
		mImagePageButtonHJ = (TextView) findViewById(R.id.aliwx_title_ls_button);
	}

	/**
	 * 设置数据，第二次执行只设置图片数据
	 * @param isInitAll 是否只初始化排除图片数据，为false表示只设置显示的图片集合
	 */
	@TargetApi(13)
	private void init(boolean isInitAll) {

	/* 初始化Fragment*/

		if (isInitAll) {
			/* 初始化ViewPager */
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
			// Sizes the pager to the full display. API 14 and above read the size into a Point,
			// older versions use the display's width and height getters, and both create
			// LayoutParams when the pager has none.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Point size = new Point();
				getWindowManager().getDefaultDisplay().getSize(size);

				ViewGroup.LayoutParams lp = mPager.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(size.x,
							size.y);
				} else {
					lp.width = size.x;
					lp.height = size.y;
				}
				mPager.setLayoutParams(lp);
			} else {
				int scrrenWidth = getWindowManager().getDefaultDisplay()
						.getWidth();
				int scrrenHeight = getWindowManager().getDefaultDisplay()
						.getHeight();
				ViewGroup.LayoutParams lp = mPager.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(scrrenWidth,
							scrrenHeight);
				} else {
					lp.width = scrrenWidth;
					lp.height = scrrenHeight;
				}
				mPager.setLayoutParams(lp);
			}

			// The page margin is a 50-pixel gap between pages, and an offscreen limit of 1 keeps
			// one neighbour on each side alive.
			mPager.setAdapter(mAdapter);
			mPager.setPageMargin(50);
			mPager.setOffscreenPageLimit(1);
			mPager.setOnClickListener(this);
			/* 批量预览 部分 */
			mPager.setOnPageChangeListener(this);
			// In preview mode the title bar is shown, hidden when mSingleBack is set, or replaced
			// according to CALLER_FROM; the user id must be non-empty.
			if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) { //若是预览的ation
				mImagePageLayout.setVisibility(View.VISIBLE); //初始化设置浏览页索引值
				mUserId = mUserContext.getShortUserId();
				// Returning here also skips the loader lookup at the end of this branch, leaving
				// mHighDefinitionImageLoader null; onDestroy checks for that.
				if (TextUtils.isEmpty(mUserId)) {
					finish();
					return;
				}

				if (mSingleBack) {
					//点击了图片就可以返回，不显示标题栏
					mImagePageLayout.setVisibility(View.GONE);
				}
				findViewById(R.id.title_back).setOnClickListener(this); //返回按钮监听器事件
				View button = findViewById(R.id.aliwx_title_button);

				if(titleButtonVisable){
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(this);
				}else{
					button.setVisibility(View.GONE);
				}
				// CALLER_FROM is read with a default of 0, so an absent extra never matches either
				// caller type.
				if (getIntent().hasExtra(CALLER_FROM)&&getIntent().getIntExtra(CALLER_FROM, 0) == CALLER_FROM_TYPE_HJ) {
					mImagePageLayout.setVisibility(View.GONE);
					mImagePageLayoutHJ.setVisibility(View.VISIBLE);
					mImagePageButtonHJ.setOnClickListener(this);
				} else if (getIntent().hasExtra(CALLER_FROM)&&getIntent().getIntExtra(CALLER_FROM, 0) == CALLER_FROM_TYPE_QUESTIONS) {
					mImagePageLayout.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
					findViewById(R.id.aliwx_title_button_tv).setVisibility(View.VISIBLE);
					findViewById(R.id.aliwx_title_button_tv).setOnClickListener(this);
				}
			} else if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {  //若是选择的启动
				// Select mode hides the page counter and shows the top select bar, the bottom bar
				// and the check button; the finish button starts gray.
				mImagePageLayout.setVisibility(View.INVISIBLE);
                mSelectFinish.setOnClickListener(this);
                mSelectMultiImageLayout.setVisibility(View.VISIBLE);
                mSelectFinish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
				// The send-original toggle starts invisible; updateCheckedCount then shows it once
				// something non-GIF is checked.
				initLeftBottomButton();
				mPreview.setVisibility(View.VISIBLE);
				mSelectLayout.setVisibility(View.VISIBLE);
                mUserId = mUserContext.getShortUserId();
				// A -1 default means unlimited selection, as handled in the image_check branch of
				// onClick.
				mMaxCount = getIntent().getIntExtra(MAX_COUNT, -1); //获得最大可选数
				mMaxToast = getIntent().getStringExtra(MAX_TOAST);
				if (TextUtils.isEmpty(mUserId)) {
					finish();
					return;
				}
				findViewById(R.id.select_title_back).setOnClickListener(this);
				mImageCheck.setOnClickListener(this);
                // Sets the finish button, count badge and send-original toggle from the list
                // passed in, before the user can change it.
                updateCheckedCount();
				// This snapshot is what getSelectResultIntent compares against to split the result
				// into newly checked and unchecked paths.
				if (mCheckedList != null) {
					mPreCheckedListCopy = new ArrayList<String>(mCheckedList); //保存用户进入多选界面前选择的图片路径
				} else {
					mPreCheckedListCopy = new ArrayList<String>();
				}
			} else if (mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
				mUserId = mUserContext.getShortUserId();
				if (TextUtils.isEmpty(mUserId)) {
					finish();
					return;
				}
				mDeleteMultiImageLayout.setVisibility(View.VISIBLE);
				mDeleteTitleBack.setOnClickListener(this);
				mDeleteImageBtn.setOnClickListener(this);
				//修改成圈子下的样式
				if (getIntent().hasExtra(CALLER_FROM)&&getIntent().getIntExtra(CALLER_FROM, 0) == CALLER_FROM_TYPE_HJ) {
					// The HJ style recolors the delete bar and centres the delete button
					// vertically, with 10 dp top and right margins converted to pixels by dip2px.
					mDeleteMultiImageLayout.setBackgroundColor(Color.parseColor("#00b4ff"));
					mDeleteMultiImageLayout.setOnClickListener(this);
					mDeleteImageBtn.setBackgroundResource(R.drawable.aliwx_menu_del_msg);
					mDeleteMultiImageTextview.setTextColor(Color.WHITE);
					mDeleteTitleBack.setCompoundDrawables(null, null, null, null);
					mDeleteTitleBack.setBackgroundResource(R.drawable.aliwx_common_back_btn_bg_white);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDeleteImageBtn.getLayoutParams();
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.topMargin = IMUtil.dip2px(this, 10);
					params.rightMargin = IMUtil.dip2px(this,10);
					mDeleteImageBtn.setLayoutParams(params);
				}
			}
			// Singleton image loader; it is recycled in onDestroy and before the edit activity
			// starts.
			mHighDefinitionImageLoader = HighDefinitionImageLoader.getInstance(); //获取实例加载图片
		}
		// The counter is 1-based. For example, page index 2 of 5 pictures formats as (3, 5), and
		// an empty list formats as (0, 0).
		if (mImageViewList.isEmpty()) {  //设置标题栏页数显示
			this.mTxtImagePage.setText(String.format(
					this.getResources().getString(R.string.aliwx_multi_image_brower),
					0, 0));
		} else {
			this.mTxtImagePage.setText(String
					.format(this.getResources().getString(
							R.string.aliwx_multi_image_brower),
							(mCurrentPage + 1), mImageViewList.size()));
		}
		// The alternate HJ indicator is updated only in preview mode, where that layout is shown.
		if (getIntent().hasExtra(CALLER_FROM)&&getIntent().getIntExtra(CALLER_FROM, 0) == CALLER_FROM_TYPE_HJ && mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
			if (mImageViewList.isEmpty()) {
				this.mImagePageTextHJ.setText(String.format(
						this.getResources().getString(R.string.aliwx_image_ls_indicator),
						0, 0));
			} else if (mImagePageTextHJ != null) {
				this.mImagePageTextHJ.setText(String.format(
						this.getResources().getString(R.string.aliwx_image_ls_indicator),
						(mCurrentPage + 1), mImageViewList.size()));
			}
		}
		// Tells ImageDetailFragment which picture id is current, so fragment instances can compare
		// it with their own.
		if (!mImageViewList.isEmpty()){
			ImageDetailFragment.setCurrentImageId(mImageViewList.get(mCurrentPage).getPicId());
		}
		// showActivityAnimation stays true unless the extra is present; when false, exits suppress
		// the transition with overridePendingTransition(0, 0).
		if (getIntent().hasExtra(SHOW_ACTIVITY_ANIMATION)) {
			showActivityAnimation = getIntent().getBooleanExtra(SHOW_ACTIVITY_ANIMATION, true);
		}
		// On the second pass this moves the populated pager to the page from the VO, and
		// notifyDataSetChanged makes the adapter read the new list size.
		mPager.setCurrentItem(mCurrentPage);  //设置viewpage当前浏览的页数
		mAdapter.notifyDataSetChanged();

		// Checkbox state depends on the loaded list, so it is set only on the second pass.
		if (!isInitAll) {
			updateCheckedState();
		}
		// Delete title counter, 1-based, e.g. the first of 4 pictures shows (1, 4).
		if (!isInitAll && mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
			mDeleteMultiImageTextview.setText(String.format(
					this.getResources()
							.getString(R.string.aliwx_multi_delete_image_title),
					(mCurrentPage + 1), mImageViewList.size()));
		}
	

	}

    /**
     * Hides the send-original toggle and attaches its click handler; updateCheckedCount later
     * decides when it becomes visible.
     */
    private void initLeftBottomButton() {
        mLeftButton.setVisibility(View.INVISIBLE);
        mLeftButton.setOnClickListener(this);
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// On a low-memory callback the viewer closes itself instead of keeping its pages in
		// memory.
		this.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Restores the send-original choice that may have been changed on another screen; onPause
        // writes it back.
        mUseOrignal = SmallStaticDataShareUtil.isUseOrignal();
        UTWrapper.enterPage(this, "Page_Chat_Button");
	}



	@Override
	protected void onRestart() {
		super.onRestart();
	}




	@Override
	protected void onPause() {
		super.onPause();
        SmallStaticDataShareUtil.setUseOrignal(mUseOrignal);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared loader and empties the adapter list as the activity is destroyed.
		if (mHighDefinitionImageLoader != null) {    //回收高清加载事件
			mHighDefinitionImageLoader.recycle();
		}
		if (mImageViewList != null) {
			mImageViewList.clear();
		}
		super.onDestroy();
	}

   
    

    @Override
    public void onDialogClick() {
        // Returns the current picture as a Message with RESULT_OK under the msg extra, and the
        // URLs pass through WXUtil.checkHttpUrl first.
        PicViewObject picViewObject = mImageViewList.get(mCurrentPage);
		Message message = new Message();
		message.setMsgId(picViewObject.getPicId());
		message.setSubType(picViewObject.getPicType());
		message.setContent(WXUtil.checkHttpUrl(picViewObject.getPicUrl()));
		message.setPreviewUrl(WXUtil.checkHttpUrl(picViewObject.getPicPreViewUrl()));		

		// extData is expected as width===height===mimeType. For example, 640===480===image/png
		// sets width 640, height 480 and MIME type image/png, while an empty or literal null MIME
		// part sets a null type.
		String extData = picViewObject.getExtData();
		if(!TextUtils.isEmpty(extData)){
			String[] strs = extData.split("===");
			// Any split that does not give exactly three parts leaves size and MIME type unset;
			// non-numeric size parts make parseInt throw NumberFormatException.
			if(strs.length == 3){
				int width = Integer.parseInt(strs[0]);
				int height = Integer.parseInt(strs[1]);
				String mimeType = strs[2];
				if(mimeType != null ){	
					mimeType = String.valueOf(mimeType);
					if(!TextUtils.isEmpty(mimeType) && !mimeType.equalsIgnoreCase("null")){
						message.setMimeType(mimeType);
					}else{
						message.setMimeType(null);
					}
				}
				message.setWidth(width);
				message.setHeight(height);
			}
		}
		
		Intent data = new Intent();
		data.putExtra("msg", message);
		setResult(RESULT_OK, data);
        finish();
    }


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Publishes the new current id to the static field and to every live ImageDetailFragment,
		// so each fragment can react to the page change.
		List<ImageDetailFragment> imageDetailFragments = ImageDetailFragment.getInstanceList();
		long currentImageId = mImageViewList.get(position).getPicId();
		ImageDetailFragment.setCurrentImageId(currentImageId);
		if (imageDetailFragments != null) {
			for (ImageDetailFragment imageDetailFragment : imageDetailFragments) {
				imageDetailFragment.pageChanged(currentImageId);
			}
		}

		// In preview mode a real page change hides the title bar and its shadow; a repeat
		// selection of the same page leaves them as they are.
		if (mCurrentPage != position) {  // 预览模式下切换页面时，隐藏标题栏和阴影
			if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
				mImagePageLayout.setVisibility(View.GONE);
                mImageTitleShadowLayout.setVisibility(View.GONE);
            }
		}
		mCurrentPage = position;
		if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
            // Preview mode rewrites the 1-based counter (and the HJ indicator for that caller),
            // select mode redraws the check button, and delete mode rewrites its title.
            mTxtImagePage.setText(String.format(this.getResources()
                            .getString(R.string.aliwx_multi_image_brower),
                    (mCurrentPage + 1), mImageViewList.size()));
            if(getIntent().hasExtra(CALLER_FROM)&&getIntent().getIntExtra(CALLER_FROM, 0) == CALLER_FROM_TYPE_HJ) {
                mImagePageTextHJ.setText(String.format(this.getResources()
                        .getString(R.string.aliwx_image_ls_indicator),
                        (mCurrentPage + 1), mImageViewList.size()));
            }
		} else if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
				updateCheckedState();
		} else if (mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
			mDeleteMultiImageTextview.setText(String.format(this
					.getResources().getString(
							R.string.aliwx_multi_delete_image_title),
					(mCurrentPage + 1), mImageViewList.size()));
		}

        // Both refreshes run on every page change, because the checked state and the current page
        // decide the toggle label and whether editing is enabled.
        checkAndUpdateSendOrignalState();
		changeEditBtnStatus();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// In select mode, leaving through the back button still sends the added and removed path
		// lists, with RESULT_CANCELED as the result code.
		if (id == R.id.title_back || id == R.id.select_title_back) {
			if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
				setResult(RESULT_CANCELED, getSelectResultIntent());
				finish();
                if (!showActivityAnimation) {
                    overridePendingTransition(0, 0);
                }
			} else {
				finish();
                if (!showActivityAnimation) {
                    overridePendingTransition(0, 0);
                }
			}
		} else if (id == R.id.image_check) {
			// Toggles the current picture in mCheckedList. Removing a path shifts the numbers of
			// later picks, but only the current button is redrawn now; other pages are redrawn by
			// updateCheckedState when they are selected.
			ArrayList<String> checkedList = mCheckedList;
			String picUrl = mImageViewList.get(mCurrentPage).getPicUrl();
			if (checkedList != null && checkedList.contains(picUrl)) {
				checkedList.remove(picUrl);

                mImageCheck.setText("");
                mImageCheck.setBackgroundResource(R.drawable.aliwx_common_checkbox_normal_20);

			} else {
                // Checks run in order: missing video, video over 25 MB, expression over 2 MB, then
                // the count limit. Because checkIfVideoExist returns true for an empty URL, an
                // empty URL gets the video-not-exist toast.
                if (checkIfVideoExist(picUrl)) {
                    //选择的视频不存在，提示
                    IMNotificationUtils.getInstance().showToast(R.string.video_not_exist, this);
                } else if (checkMaxSizeIfVideo(picUrl)) {
                    //检查视频文件是否大于最大限制
                    IMNotificationUtils.getInstance().showToast(R.string.video_size_limit, this);
                } else if (checkMaxSizeIfExpression(picUrl)) {
					//检查表情是否超过了最大限制
					IMNotificationUtils.getInstance().showToast(R.string.face_size_limit, this);
				} else if (checkedList != null && !checkedList.contains(picUrl)) {
                    // When MAX_COUNT is absent, mMaxCount is -1 and there is no limit.
                    // mMaxToast is used as a format string that receives the limit as a string
                    // argument.
                    if (mMaxCount >= 0 && checkedList.size() >= mMaxCount) {
                        // 选中个数超过最大上限
                        if(!TextUtils.isEmpty(mMaxToast)){
                            // Example: with mMaxCount 9 and 9 paths already checked, the toast
                            // formats mMaxToast with "9", and the return skips the count and
                            // button refresh below.
                            String toastTxt = String.format(mMaxToast, String.valueOf(mMaxCount));
                            IMNotificationUtils.getInstance().showToast(toastTxt,this);
                        }
                        return;
                    } else {
                        // 添加
                        checkedList.add(picUrl);
                        // The new path is appended, so its 1-based badge equals the list size,
                        // e.g. the third pick shows 3.
                        mImageCheck.setText("" + (checkedList.indexOf(picUrl) + 1));
                        mImageCheck.setBackgroundResource(R.drawable.aliwx_chatting_quick_pick_blue_circle_bg);
                    }
                }
			}
            updateCheckedCount();
			changeEditBtnStatus();
            checkAndUpdateSendOrignalState();
		} else if (id == R.id.select_finish) {
			// Finishing from the select bar returns RESULT_OK with the same added/removed split
			// used for cancel.
			Intent intent = getSelectResultIntent();
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.delete_image_btn) {
			// Chooses the page to show after removal. With 3 pictures and index 2 it moves to 1.
			// With 3 pictures and index 0 it stays at 0, where the next picture slides in. With a
			// single picture it removes it and finishes with an empty result.
			int currentItem;
			if (mCurrentPage > 0) {
				currentItem = mCurrentPage - 1;
			} else {
				if (mCurrentPage == 0 && mImageViewList.size() > 1) {
					currentItem = 0;
				} else {
					mImageViewList.remove(mCurrentPage);
					setDeleteResult();
					return;
				}
			}
			// The title is written before the removal, so it uses size minus one, e.g. deleting
			// from 4 pictures at index 2 shows (2, 3).
			if (mMode == MULIT_IMAGE_PICK_MODE_DELETE&&mImageViewList.size()>1) {
				mDeleteMultiImageTextview.setText(String.format(this
						.getResources().getString(
								R.string.aliwx_multi_delete_image_title),
						currentItem + 1, mImageViewList.size()-1));
			}
			mImageViewList.remove(mCurrentPage);
			// In delete mode getItemPosition returns POSITION_NONE, so this rebuilds every page
			// rather than leaving a fragment for the removed picture.
			mAdapter.notifyDataSetChanged();
			mPager.setCurrentItem(currentItem);
		} else if (id == R.id.delete_title_back) {
            setDeleteResult();
		} else if (id == R.id.left_button) {
            changeSendOrignalState();
		} else if (id == R.id.aliwx_title_ls_button) {
			if (!mImageViewList.isEmpty() && mCurrentPage < mImageViewList.size()) {
				// FragmentStatePagerAdapter.instantiateItem returns the fragment already held for
				// that position, or creates one through getItem.
				Fragment fragment = (Fragment) mAdapter.instantiateItem(mPager, mCurrentPage); //获得ImageDetailFragment
				if (fragment != null) {
					((ImageDetailFragment) fragment).saveImage();
				}
			}
		} else if (id == R.id.aliwx_title_button_tv) {
			showOnMoreClickDialog();
		} else if (id == R.id.edit_btn) {
			editBtnClick();
		}
	}

	/**
	 * 判断选择的视频是否存在
	 * @param picUrl
	 * @return 路径为空或选择的视频文件不存在时返回true
	 */
	private boolean checkIfVideoExist(String picUrl) {
		// Initialises the helper with the application context and then matches picUrl against each
		// video's thumbnail path. A non-video returns false, a matched video returns true when its
		// file is missing, and an empty URL returns true.
		if (!TextUtils.isEmpty(picUrl)) {
			PhotoChooseHelper.getHelper().init(getApplicationContext());
			String videoPath = "";
			boolean videoExit = false;
			List<VideoItem> allVideoList = PhotoChooseHelper.getHelper().getVideoItemList();  //得到所有视频item
			for (VideoItem video : allVideoList) {
				if (picUrl.equals(video.getImagePath())) {
					//选择的是视频
					videoPath = video.getVideoPath();  //得到视频路径
					videoExit = true;
					break;
				}
			}
			if (!videoExit) {
				//选择的不是视频不做检查
				return false;
			}
			//检查选择的视频是否存在
			File videoFile = new File(videoPath);
			return !videoFile.exists();
		}
		return true;
	}

	/**
	 * 判断视频文件是否大于最大限制
	 * @param picUrl
	 * @return 路径为空、视频文件不存在或超过限制时返回true
	 */
	private boolean checkMaxSizeIfVideo(String picUrl) {
		// Uses the same lookup as checkIfVideoExist, then also reports a missing video file as
		// over the limit.
		if (!TextUtils.isEmpty(picUrl)) {
			PhotoChooseHelper.getHelper().init(getApplicationContext());
			String videoPath = "";
			boolean videoExit = false;
			List<VideoItem> allVideoList = PhotoChooseHelper.getHelper().getVideoItemList();  //得到所有视频item
			for (VideoItem video : allVideoList) {
				if (picUrl.equals(video.getImagePath())) {
					//选择的是视频
					videoPath = video.getVideoPath();  //得到视频路径
					videoExit = true;
					break;
				}
			}
			if (!videoExit) {
				//选择的不是视频不做检查
				return false;
			}
			//检查选择的视频是否存在，并获取大小
			File videoFile = new File(videoPath);
			if (!videoFile.exists()) {
				//文件不存在
				return true;
			}
			long size = videoFile.length();
			// The limit is 25 MiB, 26,214,400 bytes; for example a 30,000,000-byte video returns
			// true.
			if (size > 1024 * 1024 * 25) { //超过25M
				return true;
			}
			return false;
		}
		return true;
	}

	//添加表情检查文件大小时候超过2M
	private boolean checkMaxSizeIfExpression(String picUrl){
		// Only applies when adding a custom expression; the limit is 2 MiB, 2,097,152 bytes, and
		// File.length gives 0 for a missing file, which passes.
		if(mIsAddCustomExpressionAction && new File(picUrl).length() > 1024*1024*2){return true;}
		return false;
	}
	private boolean isContainVideo(){
		// Returns true when the first checked path equals the thumbnail path of any video item
		// from the helper.
		if (mCheckedList != null && !mCheckedList.isEmpty()) {
			List<VideoItem> allVideoList = PhotoChooseHelper.getHelper().getVideoItemList();  //得到所有视频item
			for (VideoItem video : allVideoList) {
				if (!TextUtils.isEmpty(mCheckedList.get(0))&& mCheckedList.get(0).equals(video.getImagePath())) {  //已选中的第一项是视频
					return true;
				}
			}
		}
		return false;
	}
	//检查所有的图片和视频正好都包含其中一种的标志位
	private boolean containPhotoAndVideoBoth(String picUrl){
		// For each video item, isVideo is set when picUrl is its thumbnail; otherwise isImage is
		// set when the first checked path is its thumbnail. The result is their XOR. For example,
		// a video picUrl with a photo first in the list returns true, while two different videos
		// return false.
		if (mCheckedList != null && !mCheckedList.isEmpty()) {
			PhotoChooseHelper.getHelper().init(getApplicationContext());
			boolean isVideo = false;
			boolean isImage = false;
			List<VideoItem> allVideoList = PhotoChooseHelper.getHelper().getVideoItemList();  //得到所有视频item
			for (VideoItem video : allVideoList) {
				if (!TextUtils.isEmpty(picUrl) && picUrl.equals(video.getImagePath())) {
					//选择的是视频
					isVideo =  true;
				} else if (!TextUtils.isEmpty(mCheckedList.get(0))&& mCheckedList.get(0).equals(video.getImagePath())) {  //已选中的第一项是视频
					isImage = true;
				}
			}
			return isVideo^isImage;
		}
		return false;
	}
	private void editBtnClick(){
		// Releases loaded images before leaving for the edit activity, then launches it by
		// reflection with the current page's path and the app id; the edited path comes back in
		// onActivityResult.
		mHighDefinitionImageLoader.recycle();
		String url = mImageViewList.get(mCurrentPage).getPicUrl();

		Class<?> callbackClass;
		try {
			callbackClass= Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			if (callbackClass==null) return;
		}catch (ClassNotFoundException e) {
			WxLog.i(TAG, "不支持图片编辑功能");
			return;
		}
		Intent intent = new Intent(this, callbackClass);
		intent.putExtra("path", url);
		intent.putExtra("fromapp", IMChannel.getAppId());
		startActivityForResult(intent, DEAL_PIC_REQUEST_CODE);
	}

    protected void showOnMoreClickDialog() {
        // The dialog handler matches the chosen label against the resource strings instead of the
        // index, so the order of items in this list does not change which action runs.
        final List<String> list = new ArrayList<String>();
        list.add(getResources().getString(
                R.string.aliwx_save));
        list.add(getResources().getString(
                R.string.aliwx_copy));
        String[] strs = new String[list.size()];
        list.toArray(strs);
        final String[] str=strs;
        new WxAlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(
                                R.string.aliwx_more_function))
                .setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which < str.length) {
                            if (getResources()
                                    .getString(R.string.aliwx_save).equals(
                                            str[which])) {
                                if (!mImageViewList
                                        .isEmpty()
                                        && mCurrentPage < mImageViewList
                                        .size()) {
                                    Fragment fragment = (Fragment) mAdapter
                                            .instantiateItem(
                                                    mPager,
                                                    mCurrentPage);
                                    if (fragment != null) {
                                        ((ImageDetailFragment) fragment)
                                                .saveImage();
                                    }
                                }
                            } else if (getResources()
                                    .getString(R.string.aliwx_copy)
                                    .equals(str[which])) {
                                if (!mImageViewList
                                        .isEmpty()
                                        && mCurrentPage < mImageViewList
                                        .size()) {
                                    Fragment fragment = (Fragment) mAdapter
                                            .instantiateItem(
                                                    mPager,
                                                    mCurrentPage);
                                    if (fragment != null) {
                                        // copyImage reports success as a boolean, and the success
                                        // toast is shown only when it returns true.
                                        if(((ImageDetailFragment) fragment)
                                                .copyImage()) {
                                            Toast.makeText(
                                                    MultiImageActivity.this,
                                                    R.string.aliwx_copy_success,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(
                        getResources().getString(
                                R.string.aliwx_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }
    //改变原图的状态，只有多图选择的界面才生效
    private void changeSendOrignalState(){
        // Toggles mUseOrignal only while the toggle is visible, redrawing the label with the
        // current total size and the active or normal checkbox.
        if (mLeftButton.getVisibility() == View.VISIBLE && !mUseOrignal) {
            mSendOriginal.setText(getCurrentTotalPicSize());
            mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
            mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
            mUseOrignal = true;
        } else if(mLeftButton.getVisibility() == View.VISIBLE && mUseOrignal){
            mSendOriginal.setText(getCurrentTotalPicSize());
            mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_white));
            mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_normal_20);
            mUseOrignal = false;
        }
    }

    private void checkAndUpdateSendOrignalState(){
        // Redraws the toggle from the current mUseOrignal without changing it; this only happens
        // in select mode while the toggle is visible.
        if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
            if (mLeftButton.getVisibility() == View.VISIBLE && mUseOrignal){
                mSendOriginal.setText(getCurrentTotalPicSize());
                mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
                mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
            } else if(mLeftButton.getVisibility() == View.VISIBLE && !mUseOrignal){
                mSendOriginal.setText(getCurrentTotalPicSize());
                mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_white));
                mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_normal_20);
            }
        }
    }
    //获得当前选中的多图需要压缩的原图总大小
    private String getCurrentTotalPicSize(){
        // Sums the file sizes of the checked paths, using the video file's path for video
        // thumbnails and skipping paths that are not existing files. For example, files of
        // 1,048,576 and 524,288 bytes give 1,572,864, which is appended after formatting by
        // IMUtil.bytes2KOrM; a total of 0 gives the plain label.
        long totalSize = 0;
        if(mCheckedList != null){
            for (String picPath : mCheckedList) {
                if (!TextUtils.isEmpty(picPath)) {
                    VideoItem videoItem = PhotoChooseHelper.getHelper().isVideoItem(picPath);
                    if (videoItem != null) {
                        //选择的是视频
                        picPath = videoItem.getVideoPath();  //得到视频存储路径
                    }
                    File file = new File(picPath);  //获取原图计算图片大小
                    //筛选一下文件有效性
                    if (file.exists() && file.isFile()) {
                        totalSize += file.length();
                    }

                }
            }
        }
        String showSize = "";
        if (totalSize>0) {
            showSize = "(共" + IMUtil.bytes2KOrM(totalSize) + ")";

            return getString(R.string.aliwx_send_original)+showSize;
        } else {

            return getString(R.string.aliwx_send_original);
        }
    }

	@Override
	public void onSingleTouch() {
		// Preview mode either closes on a tap (mSingleBack) or toggles the title bar with slide
		// animations.
		if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
			if (mSingleBack) {
				finish();
                if (!showActivityAnimation) {
                    overridePendingTransition(0, 0);
                }
				return;
			}
			//单击UI显示隐藏
			if (mImagePageLayout.getVisibility() != View.VISIBLE) {
				mIMAnimatorUtil.showLayout(mImagePageLayout,
						getUpInAnimator(mImagePageLayout));
			} else {
				mIMAnimatorUtil.hideLayout(mImagePageLayout,
						getUpOutAnimator(mImagePageLayout));
			}
		} else if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {

			// Select mode shows or hides the top and bottom bars together, deciding by the top
			// bar's visibility.
			if (mSelectMultiImageLayout.getVisibility() != View.VISIBLE) {
				mIMAnimatorUtil.showLayout(mSelectMultiImageLayout,
						getUpInAnimator(mSelectMultiImageLayout));
				mIMAnimatorUtil.showLayout(mSelectLayout,
						getBottomInAnimator(mSelectLayout));
			} else {
				mIMAnimatorUtil.hideLayout(mSelectMultiImageLayout,
						getUpOutAnimator(mSelectMultiImageLayout));

				mIMAnimatorUtil.hideLayout(mSelectLayout,
						getBottomOutAnimator(mSelectLayout));
			}
		} else if (mMode == MULIT_IMAGE_PICK_MODE_DELETE) {

			// Delete mode toggles only its title bar.
			if (mDeleteMultiImageLayout.getVisibility() != View.VISIBLE) {
				mIMAnimatorUtil.showLayout(mDeleteMultiImageLayout,
						getUpInAnimator(mDeleteMultiImageLayout));
			} else {
				mIMAnimatorUtil.hideLayout(mDeleteMultiImageLayout,
						getUpOutAnimator(mDeleteMultiImageLayout));
			}
		}

	}

	@Override
	public void onLongTouch() {
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		// State is saved only in preview mode and only when mCurrentPage is a valid index into the
		// list.
		if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW && mImageViewList != null && mImageViewList.size() > mCurrentPage) {
			outState.putSerializable(CURRENT_MESSAGE, mImageViewList.get(mCurrentPage));
			if (mImagePageLayout.getVisibility() != View.VISIBLE) {
				outState.putBoolean(TITLE_VISIBLE, false);
			} else {
				outState.putBoolean(TITLE_VISIBLE, true);
			}
		}
		super.onSaveInstanceState(outState);
	}
    private void updateCheckedCount() {
        // A null mCheckedList counts as no checked paths.
        int checkedCount = mCheckedList == null ? 0 : mCheckedList.size();
        // The confirm label is Send, or Confirm when adding a custom expression; it is enabled and
        // blue only while at least one path is checked.
        String confirmBtnText = getString(R.string.aliwx_send);
        if (mIsAddCustomExpressionAction) {
            confirmBtnText = getString(R.string.aliwx_confirm);
        }
        if (checkedCount > 0) {
            mSelectFinish.setText(confirmBtnText);
            mSelectFinish.setEnabled(true);
            mSelectFinish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
            //选择的是gif图片，不显示原图按钮
            if (checkedCount == 1 && mCheckedList.get(0) != null && (mCheckedList.get(0).endsWith("gif") || mCheckedList.get(0).endsWith("GIF"))) {
                mLeftButton.setVisibility(View.INVISIBLE);
            } else if (mIsAddCustomExpressionAction){
                mLeftButton.setVisibility(View.INVISIBLE);
            } else {
                mLeftButton.setVisibility(View.VISIBLE);
            }
            mSelectedCount.setText(String.valueOf(checkedCount));
            mSelectedCount.setVisibility(View.VISIBLE);
            mSelectFinish.setVisibility(View.VISIBLE);
        } else {
            mSelectFinish.setText(confirmBtnText);
            mSelectFinish.setEnabled(false);
            mSelectFinish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
            mLeftButton.setVisibility(View.INVISIBLE);
            mSelectedCount.setVisibility(View.GONE);
        }
    }
    private void updateCheckedState() {
        // Redraws the check button for the current page, in select mode and for a valid index
        // only. It shows the 1-based pick number, or an empty normal checkbox when the URL is not
        // checked.
        if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
            if(mCurrentPage < mImageViewList.size() && mCurrentPage >= 0){
                    PicViewObject picViewObject = mImageViewList.get(mCurrentPage);
                    if (picViewObject != null) {
                        String checkUrl = picViewObject.getPicUrl();
                        if (mCheckedList != null && mCheckedList.contains(checkUrl)) {
                            mImageCheck.setText("" + (mCheckedList.indexOf(checkUrl) + 1));
                            mImageCheck.setBackgroundResource(R.drawable.aliwx_chatting_quick_pick_blue_circle_bg);
                        } else {
                            mImageCheck.setText("");
                            mImageCheck.setBackgroundResource(R.drawable.aliwx_common_checkbox_normal_20);
                        }
                    }
            }

        }
    }



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled edits return to this screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
            case SELECT_PREVIEW_REQUEST_CODE:
                break;
			case DEAL_PIC_REQUEST_CODE:
				finishDealPic(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 发送经过处理的图片
	 * @param data
	 */
	private void finishDealPic(Intent data) {
		// Replaces the checked list with the single edited path, reports the whole preselected
		// snapshot as unchecked, forces SEND_ORIGINAL to true and finishes.
		Intent intent = new Intent();
		mCheckedList.clear();
		String filterPicPath = data.getStringExtra("resultPath");
		WxLog.i("photodeal", "url="+filterPicPath);
		mCheckedList.add(filterPicPath);
		intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_CHECKED_LIST,
				mCheckedList);
		intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_UNCHECKED_LIST,
				mPreCheckedListCopy);
		intent.putExtra(SEND_ORIGINAL, true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Splits the selection against the snapshot. For example, preselected [a, b] and checked [b,
	 * c] give the intersection [b], so the result has checked [c] and unchecked [a]. Both fields
	 * are changed in place, so a second call gives the same lists.
	 */
	private Intent getSelectResultIntent() {
		Intent intent = new Intent();
		ArrayList<String> cloneList = new ArrayList<String>(mPreCheckedListCopy);
		cloneList.retainAll(mCheckedList);
		mPreCheckedListCopy.removeAll(cloneList);
		mCheckedList.removeAll(cloneList);
		intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_CHECKED_LIST,
				mCheckedList);
		intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_UNCHECKED_LIST,
				mPreCheckedListCopy);
		intent.putExtra(SEND_ORIGINAL, mUseOrignal);
		return intent;
	}

	/**
	 * Snapshot of the paths checked on entry; set only in select mode.
	 */
	private ArrayList<String> mPreCheckedListCopy;

    private String mMaxToast;
    private boolean showActivityAnimation = true;
	@Override
	public void onBackPressed() {
		// Select mode returns the added/removed split as cancelled, delete mode returns the
		// remaining URLs, and preview mode uses the default back behaviour.
		if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
			setResult(RESULT_CANCELED, getSelectResultIntent());
			finish();
		} else if (mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
			setDeleteResult();
		} else {
			super.onBackPressed();
		}
        // Runs after finish so the exit transition can be suppressed when SHOW_ACTIVITY_ANIMATION
        // was false.
        if (!showActivityAnimation) {
            overridePendingTransition(0, 0);
        }
	}

	/**
	 * Returns the URLs of the pictures still in the list, in pager order, with RESULT_OK, then
	 * finishes.
	 */
	private void setDeleteResult() {
		Intent intent = new Intent();
		ArrayList<String> processList = new ArrayList<String>();
		for (PicViewObject messageObject : mImageViewList) {
			processList.add(messageObject.getPicUrl());
		}
		intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_PREVIEW_LIST,
				processList);
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * The four animator getters delegate to mIMAnimatorUtil and so need it to exist, which
	 * onCreate guarantees before any tap.
	 */
	public Animator getBottomInAnimator(View view) {
		return mIMAnimatorUtil.getDefaultBottomInAnimator(view);
	}

	public Animator getUpInAnimator(View view) {
		return mIMAnimatorUtil.getDefaultUpInAnimator(view);
	}

	public Animator getBottomOutAnimator(View view) {
		return mIMAnimatorUtil.getDefaultBottomOutAnimator(view);
	}

	public Animator getUpOutAnimator(View view) {
		return mIMAnimatorUtil.getDefaultUpOutAnimator(view);
	}

	/**
	 * 图片浏览Adapter
	 * 
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads the activity's list directly, so removals in delete mode show up after
			// notifyDataSetChanged.
			return mImageViewList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page wraps its picture in a new Message with id, type, URL and preview URL. It
			// uses from-type 2 and the preview URL as the thumbnail path shown while loading.
			PicViewObject pic = mImageViewList.get(position);
			ImageDetailFragment.PicInfo picInfo = new ImageDetailFragment.PicInfo();
			Message message = new Message();
			message.setMsgId(pic.getPicId());
			message.setSubType(pic.getPicType());
			message.setContent(pic.getPicUrl());
			message.setPreviewUrl(pic.getPicPreViewUrl());
			picInfo.mYWMessage = message;
			picInfo.mFromType = 2;
			picInfo.mThumnailPath = pic.getPicPreViewUrl();
			ImageDetailFragment fragment = ImageDetailFragment
					.newInstance(picInfo);
            // When the current page's fragment is built, the send-original label is refreshed too.
            if(mCurrentPage == position){
                checkAndUpdateSendOrignalState();
            }


			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// In delete mode every page is reported as changed, so notifyDataSetChanged drops all
			// fragments and rebuilds them from the shortened list; other modes keep their existing
			// fragments.
			if (mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
				return POSITION_NONE;
			}
			return POSITION_UNCHANGED;
		}
	}

}
