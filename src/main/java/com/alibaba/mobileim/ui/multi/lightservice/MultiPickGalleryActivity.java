/*
 * Shows the device's images and videos in a paged grid, lets the user pick several, and returns
 * the chosen paths in RESULT_LIST with a NEED_COMPRESS flag. The selection lives in the shared
 * PhotoChooseHelper list, which is cleared on entry, seeded from PRE_CHECKED and read by the
 * buttons, the count badge and the result. Album loading goes through MultiPickGalleryFilter:
 * filter() runs one of three CancelableTask objects on a worker thread, and publishResults swaps
 * the grid contents on the UI thread. Tapping a cell or the preview button opens
 * MultiImageActivity, whose checked and unchecked lists are merged back into the adapter's
 * selected set before the screen either finishes or refreshes.
 */
package com.alibaba.mobileim.ui.multi.lightservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.multi.common.AlbumAdapter;
import com.alibaba.mobileim.ui.multi.common.GalleryAdapter;
import com.alibaba.mobileim.ui.multi.common.ImageBucket;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.OnCheckChangedListener;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.alibaba.mobileim.ui.multi.common.YWPopupWindow;
import com.alibaba.mobileim.ui.uicommon.SmallStaticDataShareUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiPickGalleryActivity extends IMBaseActivity implements OnClickListener, OnItemClickListener, OnCheckChangedListener {
	public static final String TAG = "MultiPickGalleryActivity";

	// 标题右侧的文字
	public static final String TITLE_RIGHT_TEXT = "titleRightText";
	// 返回时如果有列表数据，则存入的key是result_list,聊天传递列表数据
	public static final String RESULT_LIST = "result_list";
	// 是否需要压缩，原图不需要压缩
	public static final String NEED_COMPRESS = "need_compress";
	// 是否显示发送原图的选项
	public static final String NEED_CHOOSE_ORIGINAL_PIC = "need_choose_original_pic";
	// 传递过来的相册id
	public static final String BUCKET_ID = "bucketId";
	// 初始状态已选中的图片
	public static final String PRE_CHECKED = "pre_checked_images";
	// 图片最大数目
	public static final String MAX_COUNT = "maxCount";
	// 选中图片已达上限时弹出的toast消息
	public static final String MAX_TOAST = "max_toast";
	// 操作pc数据是否需要设置为pc conv
	public static final String IS_MY_COMPUTE_CONV = "mIsMyComputerConv";

    /**
     * Intent action for picking a custom expression: the confirm text replaces the send text, and
     * the edit and original-size controls are hidden.
     */
    public static final String ADD_CUSTOM_EXPRESSION_ACTION = "add_custom_expression_action";
    public static final int ADD_CUSTOM_EXPRESSION_REQUEST_CODE = 903;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    public static final int EXPRESSION_MAX_SIZE = 2 * 1024 * 1024;

	/**
	 * Page sizes handed to PhotoChooseHelper: 60 images and 15 videos are requested per page, both
	 * for the all-media album and when paging a single album.
	 */
	private static final int IMAGEPAGECOUNT = 60;
	private static int VIDEOPAGECOUNT = 15;

	private GridView gridGallery;

	private GalleryAdapter mAdapter;

	private ImageView imgNoMedia;

	private TextView picDirView;

	private List<ImageItem> mImageItemList = new ArrayList<ImageItem>();

	private List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();

	/**
	 * Position in the album list of the album shown in the grid; set by a tap in the album popup
	 * and read by onLoadMore and loadNormalBucketMore.
	 */
	private int currentDirIndex;

	private String mTitleRightText;

	public static final String ALL_PIC_BUCKET_NAME = "图片和视频";
	public static final String ALL_PIC_BUCKET_ID = "aliwx_all_bucket_id";
    /**
     * Synthetic all-media album built once by loadDataTask; onLoadMore compares against it by
     * reference to choose which paging task runs.
     */
    private ImageBucket defaultImageBucket;
    /**
     * Paging cursor for the all-media album. The one-element array is passed to the helper
     * together with its own first element, so each later page starts from whatever startIdArr[0]
     * holds at that point.
     */
    private String[] startIdArr = {"9999999999"};
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes.
     */
    public static final int VIDEO_MAX_UPLOADABLE_SIZE = (int)(1024 * 1024 * 25);

	private AlbumAdapter albumAdapter;

	private PhotoChooseHelper photoChooseHelper;
	
	public static final int SELECT_ALBUM_REQUEST_CODE = 902;
	private static final int SELECT_PREVIEW_REQUEST_CODE = 900;
	private static final int SELECT_ITEM_REQUEST_CODE = 901;
	private RelativeLayout mLeftButton;
    private TextView mSendOriginal;
    private ImageView mSendOriginalCheck;
    
    /**
     * Whether original, uncompressed files are requested; written to SmallStaticDataShareUtil on
     * pause and read back from it on resume.
     */
    private boolean mUseOrignal = false;
    private ListView albumListView;
    private TextView editBtn;
    private TextView mPreviewBtn;
    private YWPopupWindow ywPopupWindow;
    private MultiPickGalleryFilter mFilter = new MultiPickGalleryFilter();

	private TextView finish;

	/**
	 * Selection limit from MAX_COUNT, or -1 when absent; onItemClick applies it only when it is
	 * positive.
	 */
	private int mMaxCount;
	private String mMaxToast;
	private String mUserId;
    private boolean mIsAddCustomExpressionAction = false ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aliwx_multi_pick_gallery);
        mUserId = mUserContext.getShortUserId();
        // Without a short user id the activity finishes at once and init never runs, so none of
        // the views or listeners are set up.
        if(TextUtils.isEmpty(mUserId)){
            finish();
        }else{
            init();

        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Because onResume rereads the flag from SmallStaticDataShareUtil, a value stored there
		// while this screen is paused replaces the field on return.
		SmallStaticDataShareUtil.setUseOrignal(mUseOrignal);
        ywPopupWindow.hidePopUpWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checkbox and size label are then redrawn to match the reloaded flag.
		mUseOrignal = SmallStaticDataShareUtil.isUseOrignal();
		checkAndUpdateSendOrignalState();
		UTWrapper.enterPage(this, TAG);
	}

	private TextView backBtn;
	private void allFindViewById() {
		finish = (TextView) findViewById(R.id.finish);
        mPreviewBtn = (TextView) findViewById(R.id.preview);
		picDirView = (TextView) findViewById(R.id.pic_dir);
		mSelectedCount = (TextView) findViewById(R.id.selected_count);
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
        mLeftButton = (RelativeLayout) findViewById(R.id.left_button);
        mSendOriginalCheck = (ImageView) findViewById(R.id.send_original_check);
        mSendOriginal = (TextView) findViewById(R.id.send_original);
		editBtn = (TextView) findViewById(R.id.edit_btn);
		backBtn = (TextView) findViewById(R.id.title_back);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init() {
		// Views must be found first: parseIntent hides some of them, and initPhotoChooseHelper
		// already calls updateSelectedCountView, which touches the badge and the finish, preview
		// and left buttons. parseIntent must also precede initGridGallery, which hands mMaxCount
		// to the adapter.
		allFindViewById();
		ArrayList<String> preCheckedArrayList = parseIntent();
		initPhotoChooseHelper(preCheckedArrayList);
		initGridGallery();
		initSelectedCount();
		// Loading is asynchronous, and its results arrive through publishResults after init
		// returns, by which time initPicDirView has created ywPopupWindow.
		loadData();
		initBackBtn();
        initFinishBtn();
        initPreviewBtn();
        initPicDirView();
        initLeftBottomButton(preCheckedArrayList);
        initEditBtn();
        // Runs last so the badge and buttons reflect the pre-checked selection after initFinishBtn
        // and initLeftBottomButton have set their defaults.
        updateSelectedCountView();
	}

	/**
	 * Constraint strings for MultiPickGalleryFilter; each selects one loading task.
	 */
	public static final String load_Data_Task = "loadDataTask";
	public static final String load_Defalut_Bucket_More_Task = "loadDefalutBucketMoreTask";
	public static final String load_Normal_Bucket_More = "loadNormalBucketMore" ;
	private void loadData(){
		mFilter.filter(load_Data_Task);
	}
	
	private void initGridGallery() {
		mAdapter = new GalleryAdapter(getApplicationContext(), mImageItemList);
        mAdapter.setMaxCount(mMaxCount) ;
        mAdapter.setMaxToast(mMaxToast) ;
        mAdapter.setIsAddCustomExpressionAction(mIsAddCustomExpressionAction);
        mAdapter.setOnCheckChangedListener(this);
        gridGallery.setFastScrollEnabled(false);
        gridGallery.setFastScrollAlwaysVisible(false);
        gridGallery.setVerticalScrollBarEnabled(false);
		gridGallery.setOnItemClickListener(this);
		gridGallery.setAdapter(mAdapter);
        // Scrolling near the end calls onLoadMore to fetch the next page.
        gridGallery.setOnScrollListener(endLessOnScrollListener);
	}

    @Override
    public void OnCheckChanged() {
        changeEditBtnStatus();
        updateSelectedCountView();
        checkAndUpdateSendOrignalState();
    }

	private void loadDefalutBucketMore() {
		mFilter.filter(load_Defalut_Bucket_More_Task);
	}
	
	private void loadNormalBucketMore(){
		mFilter.filter(load_Normal_Bucket_More);
	}
	
	private TextView mSelectedCount;

	private void initSelectedCount() {
		mSelectedCount.setOnClickListener(this);
        mSelectedCount.setVisibility(View.GONE);
	}

	private void initPhotoChooseHelper(
			ArrayList<String> preCheckedArrayList) {
		// The helper comes from the static getHelper(), so its all-media album and selection
		// persist from any earlier use. Both are reset here before the pre-checked paths are
		// added.
		photoChooseHelper = PhotoChooseHelper.getHelper();
		photoChooseHelper.init(getApplicationContext());
		// 重置数据
		photoChooseHelper.removeBucketbyId(ALL_PIC_BUCKET_ID);
		photoChooseHelper.getSelectedList().clear();
        List<String> checkedList = photoChooseHelper.getSelectedList();
        if(preCheckedArrayList != null&&preCheckedArrayList.size()>0){
        	checkedList.addAll(preCheckedArrayList);
        	updateSelectedCountView();
        }else{
        	// With nothing pre-checked the preview button starts disabled; otherwise
        	// updateSelectedCountView has just enabled it.
        	mPreviewBtn.setEnabled(false);
        }
	}
	
	private ArrayList<String> parseIntent() {
		ArrayList<String> preCheckedArrayList = null;
		Intent intent = getIntent();
        // Default send text. TITLE_RIGHT_TEXT replaces it when given, and the custom expression
        // action replaces it again because that check comes last.
        mTitleRightText = "发送";
		if (intent != null) {
			// -1 when the caller sets no limit.
			mMaxCount = intent.getIntExtra(MAX_COUNT, -1);
			mMaxToast = intent.getStringExtra(MAX_TOAST);
			if (intent.hasExtra(TITLE_RIGHT_TEXT)) {
				mTitleRightText = intent.getStringExtra(TITLE_RIGHT_TEXT);
			}
			preCheckedArrayList = intent
					.getStringArrayListExtra(PRE_CHECKED);
            if(ADD_CUSTOM_EXPRESSION_ACTION.equals(intent.getAction())){
                mIsAddCustomExpressionAction = true ;
                mTitleRightText = "确定" ;
                editBtn.setVisibility(View.GONE);
                mLeftButton.setVisibility(View.GONE);
            }
		}
		return preCheckedArrayList;
	}
	private void initPicDirView() {
		picDirView.setOnClickListener(this);
		picDirView.setText(ALL_PIC_BUCKET_NAME);
        // Only the popup shell is made here; its album list is built lazily by initPopupWindow on
        // first show.
        ywPopupWindow = new YWPopupWindow(this);
	}

    private void initPopupWindow(){
        if (ywPopupWindow==null||!ywPopupWindow.isInit()){
            int resid = R.layout.aliwx_multi_pick_album;
            int height = R.dimen.aliwx_popup_height;
            ywPopupWindow.initView(picDirView, resid, height,new YWPopupWindow.ViewInit() {
				
				@Override
				public void initView(View view) {
					int listview = R.id.album_list;
	                albumListView = (ListView) view.findViewById(listview);
	                albumListView.setFastScrollEnabled(false);
	                albumListView.setFastScrollAlwaysVisible(false);
	                albumListView.setVerticalScrollBarEnabled(false);
	                mBucketList.clear();
	                // The album list is refilled from the helper whenever the popup contents are
	                // built.
	                mBucketList.addAll(photoChooseHelper.getImageAndVideoBucketList(false));
	                albumAdapter = new AlbumAdapter(MultiPickGalleryActivity.this, mBucketList, new OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        // The row position is read from a tag stored on the clicked view under
	                        // R.id.album_pic.
	                        int index = (Integer) v.getTag(R.id.album_pic);
	                        currentDirIndex = index;
	                        albumAdapter.setIndex(currentDirIndex);
	                        handleDirClick();
	                    }
	                });
	                albumListView.setAdapter(albumAdapter);
				}
			});
        }
    }
    
    private void handleDirClick() {
    	// Resetting the endless-scroll listener makes paging start over for the newly chosen
    	// album.
    	endLessOnScrollListener.reset();
    	mFilter.filter(load_Normal_Bucket_More);
    }

    private void showPopupWindow() {
        if (!ywPopupWindow.isInit()){
            initPopupWindow();
        }
        ywPopupWindow.showPopUpWindow();
    }

    private void initPreviewBtn() {
    	mPreviewBtn.setOnClickListener(this);
        mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
    }

	private void initBackBtn() {
        backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	private void initFinishBtn() {
		// Starts disabled and grey; updateSelectedCountView enables it once anything is selected.
		finish.setEnabled(false);
		finish.setOnClickListener(this);
        finish.setText(mTitleRightText);
        finish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
	}
	
    private void initLeftBottomButton(ArrayList<String> checkedImages) {
		// The original-size toggle stays hidden until something is selected, and the custom
		// expression action never shows it.
		if (checkedImages == null || checkedImages.isEmpty()) {
			mLeftButton.setVisibility(View.INVISIBLE);
		} else {
        	if(!ADD_CUSTOM_EXPRESSION_ACTION.equals(getIntent().getAction())){
        		mLeftButton.setVisibility(View.VISIBLE);
        	}
		}
		mLeftButton.setOnClickListener(this);
	}

	private void initEditBtn() {
		// The edit button is hidden when the app id is 3 and there is no user context or
		// ConfigUtils disables editing for the user, when the app id is 8, or when
		// PhotoDealActivity cannot be loaded. editBtnClick repeats the class and app-id checks.
		if(IMChannel.getAppId() == 3 &&
				(mUserContext == null || ConfigUtils.disableTaoBaoEditPhoto(mUserContext.getLongUserId()))){
			editBtn.setVisibility(View.GONE);
		}else{
			try {
				if(IMChannel.getAppId() == 8){
					editBtn.setVisibility(View.GONE);
					return;
				}
				Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			} catch (ClassNotFoundException e) {
				editBtn.setVisibility(View.GONE);
				return;
			}
			editBtn.setOnClickListener(this);
			changeEditBtnStatus();
		}
	}

	private void changeEditBtnStatus() {
		List<String> picSet = PhotoChooseHelper.getHelper().getSelectedList();
		// Editing is enabled only when exactly one item is selected and isVideoItem returns null
		// for it; the empty and size checks run first, so get(0) is never reached on an empty
		// list.
		if (picSet == null || picSet.isEmpty() || picSet.size()>1
             || PhotoChooseHelper.getHelper().isVideoItem(picSet.get(0)) != null) {
			editBtn.setEnabled(false);
			editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
		} else {
			editBtn.setEnabled(true);
			editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
		}

	}

	/**
	 * Refills the grid with the album whose id came back from SELECT_ALBUM_REQUEST_CODE. The
	 * helper lookup runs on a pool thread, and only the list swap and refresh run on the UI
	 * thread; an unknown id or a null image list leaves the grid unchanged.
	 */
	private void reInit(final String bucketId){
        updateSelectedCountView();
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                ImageBucket imageBucket = photoChooseHelper.getImageBucket(bucketId);
                if(imageBucket != null){
                    final List<ImageItem> localImageItemList = imageBucket.getImageList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(localImageItemList != null){
                                mImageItemList.clear();
                                mImageItemList.addAll(localImageItemList);
                                mAdapter.notifyDataSetChanged();
                                checkImageStatus();
                            }
                        }
                    });
                }

            }
        });
		
	}
	
	/**
	 * 检查界面是否有图片
	 */
	private void checkImageStatus() {
		if (mAdapter.isEmpty())
			imgNoMedia.setVisibility(View.VISIBLE);
		else
			imgNoMedia.setVisibility(View.GONE);
	
	}

	/**
	 * 刷新界面选择图片TextView菜单与角标文字显示
	 */
	private void updateSelectedCountView() {
		// The badge and both buttons follow the selection size: three picks show 3 and enable
		// preview and send, while zero picks grey both buttons and hide the badge and the
		// original-size toggle.
		List<String> picSet = photoChooseHelper.getSelectedList();
		if (null != picSet) {
			int count = picSet.size();
			if (count > 0) {
				mSelectedCount.setVisibility(View.VISIBLE);
	            mSelectedCount.setText(String.valueOf(count));
	            finish.setText(mTitleRightText);
	            mPreviewBtn.setEnabled(true);
	            mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
	            finish.setEnabled(true);
	            finish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
                // The original-size toggle is hidden when the caller passes
                // NEED_CHOOSE_ORIGINAL_PIC false, or when the only pick ends in gif or GIF. For
                // example, a.gif alone hides it, while a.gif plus b.jpg shows it.
                boolean needChooseOriginalPic = getIntent().getBooleanExtra(NEED_CHOOSE_ORIGINAL_PIC, true);
                if (!needChooseOriginalPic) {
                    mLeftButton.setVisibility(View.INVISIBLE);
                } else if (count == 1 && (picSet.get(0).endsWith("gif") || picSet.get(0).endsWith("GIF"))) {
                    mLeftButton.setVisibility(View.INVISIBLE);
                } else if (!ADD_CUSTOM_EXPRESSION_ACTION.equals(getIntent().getAction())) {
                    mLeftButton.setVisibility(View.VISIBLE);
                }
			} else {
				finish.setText(mTitleRightText);
		        mPreviewBtn.setEnabled(false);
		        mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
				finish.setEnabled(false);
		        finish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
                mLeftButton.setVisibility(View.INVISIBLE);
				mSelectedCount.setVisibility(View.GONE);

			}
		}
	}
	
	private String getTitleRightText(int count){
		return mTitleRightText + "(" + String.valueOf(count) + "/" + mMaxCount + ")" ;
	}

	protected void onDestroy() {
		// Resetting the shared flag means the next session's onResume reads false, so compression
		// is back on by default.
		SmallStaticDataShareUtil.setUseOrignal(false);
		if (mAdapter != null) {
			mAdapter.recycle();
		}
		super.onDestroy();
		UTWrapper.leavePage(this);
	}

	@Override
	public void onBackPressed() {
        // Back first closes an open album popup; only a second back leaves the screen.
        if (ywPopupWindow.isShowing()&&!isFinishing()) {
        	ywPopupWindow.hidePopUpWindow();
            return;
        } else {
            onback();
        }
	}

	private void onback() {
		// Clearing the shared selection keeps it out of the next use of the helper; the result is
		// RESULT_OK but carries no list.
		PhotoChooseHelper.getHelper().getSelectedList().clear();
		setResult(Activity.RESULT_OK);
		finish();
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_back) {
			onback();
		} else if (viewId == R.id.finish) {
            // Send returns the selection with NEED_COMPRESS set to the opposite of the
            // original-size flag.
            setResult(null, !mUseOrignal);
        }else if(viewId == R.id.preview) {
        	 UTWrapper.controlClick(TAG, "Photo_Preview");
        	 List<String> picSet = PhotoChooseHelper.getHelper().getSelectedList();
             // Preview shows only the selected items. Ids count up from 100, and paths ending in
             // .gif or .GIF get type 4 while all others get type 1.
             if (null != picSet && picSet.size() > 0) {
            	 if (!isFinishing())
            		 ywPopupWindow.hidePopUpWindow();
            	 List<PicViewObject> data = new ArrayList<PicViewObject>();
            	 ArrayList<String> checkedArrayList = new ArrayList<String>();
            	 long picId = 100;
            	 if(null != picSet && picSet.size() > 0){
            		 PicViewObject picVO;
            		 for(String item : picSet){
	        			 picVO = new PicViewObject();
	        			 picVO.setPicPreViewUrl(item);
	        			 picVO.setPicUrl(item);
	        			 picVO.setPicId(picId++);
						if (item.endsWith(".gif") || item.endsWith(".GIF")) {
							picVO.setPicType(4);
						} else {
							picVO.setPicType(1);
						}
						data.add(picVO);
	        			checkedArrayList.add(item);
            		 }
	        	 }
            	
            	 // Start position 0, so the viewer opens on the first selected item.
            	 MulitImageVO vo = new MulitImageVO(0, data);
            	 Intent  intent = new Intent(this, MultiImageActivity.class);
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("mulit_image_vo", vo);
		 intent.putExtra("mulit_image_vo", bundle);
	         intent.putExtra("mulit_image_pick_mode", 1);
            	 intent.putStringArrayListExtra("mulit_image_checked_list", checkedArrayList);
            	 intent.putExtra(MultiPickGalleryActivity.MAX_COUNT, mMaxCount);
	        	 intent.putExtra(MultiPickGalleryActivity.MAX_TOAST, mMaxToast);
                // The finish text and the original-size option are forwarded only when the caller
                // supplied them.
                if (getIntent().hasExtra(TITLE_RIGHT_TEXT)) {
                    intent.putExtra("multi_select_finish_button_text", getIntent().getStringExtra(TITLE_RIGHT_TEXT));
                }
                if (getIntent().hasExtra(NEED_CHOOSE_ORIGINAL_PIC)) {
                    intent.putExtra(NEED_CHOOSE_ORIGINAL_PIC, getIntent().getBooleanExtra(NEED_CHOOSE_ORIGINAL_PIC, true));
                }
            	 intent.putExtra("user_context", mUserContext);
                 // Passing the action on lets the viewer apply the custom expression mode as well.
                 intent.setAction(getIntent().getAction());
            	 startActivityForResult(intent, SELECT_PREVIEW_REQUEST_CODE);
             }
        } else if(viewId == R.id.selected_count) {
        	//不会被调用了
        } else if(viewId == R.id.pic_dir) {
        	if(ywPopupWindow.isShowing()){
        		ywPopupWindow.hidePopUpWindow();
        	}else{
        		showPopupWindow();
        	}
        }else if(viewId == R.id.left_button) {
            changeSendOrignalState();
        }else if(viewId == R.id.edit_btn) {
            editBtnClick();
        }
	}

    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v,
                                final int position, long id) {
        	ImageItem imageItem = mAdapter.getItem(position);
            Intent intent = new Intent().putExtra("single_path",imageItem.getImagePath());
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    };

    private EndLessOnScrollListener endLessOnScrollListener = new EndLessOnScrollListener() {

		@Override
		public void onLoadMore(int page) {
	    	ImageBucket imageBucket = defaultImageBucket;
			if(albumAdapter != null){
				if(albumAdapter.getCount() <= currentDirIndex){
					return;
				}
            	imageBucket = albumAdapter.getItem(currentDirIndex);
            }
            // Reference comparison against the synthetic all-media album.
            if(imageBucket == defaultImageBucket){
            	loadDefalutBucketMore();
            }else {
            	loadNormalBucketMore();
            }
		}
    };
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<PicViewObject> data = new ArrayList<PicViewObject>();
        ArrayList<String> checkedArrayList = new ArrayList<String>();
        List<String> picSet = PhotoChooseHelper.getHelper().getSelectedList();
        int size = picSet.size();
        // A full selection is trimmed to mMaxCount - 1 entries, newest first: with mMaxCount 9 and
        // 10 picks, indices 9 and 8 are removed, leaving 8. The trim changes the shared list
        // itself.
        if(mMaxCount > 0 && size>=mMaxCount){
        	for (int i = size-1; i>=mMaxCount-1;i--){
        		picSet.remove(i);
        	}
        }
        checkedArrayList.addAll(picSet);
        if (null != mImageItemList && mImageItemList.size() > 0) {
        	long picId = 100;
        	PicViewObject picVO;
        	for(ImageItem item : mImageItemList){
        		String imagePath = item.getImagePath();
        		//预览图优先使用缩略图的路径(视频有封面图)
        		String thumbnailPath = item.getThumbnailPath();
        		// Items without a thumbnail use their own path as the preview.
        		if (TextUtils.isEmpty(thumbnailPath)) {
        			thumbnailPath = imagePath;
        		}
        		picVO = new PicViewObject();
        		picVO.setPicPreViewUrl(thumbnailPath);
        		picVO.setPicUrl(imagePath);
        		picVO.setPicId(picId++);
        		// Paths ending in gif or GIF get type 4; all others get type 1.
        		if (imagePath.endsWith("gif") || imagePath.endsWith("GIF")) {
        			picVO.setPicType(4);
        		} else {
        			picVO.setPicType(1);
        		}
        		data.add(picVO);
        	}
        }
        MulitImageVO vo = new MulitImageVO(position, data);
        Intent intent = new Intent(this, MultiImageActivity.class);
	 Bundle bundle = new Bundle();
	 bundle.putSerializable("mulit_image_vo", vo);
	 intent.putExtra("mulit_image_vo", bundle);
        intent.putExtra("mulit_image_pick_mode", 1);
        if (getIntent().hasExtra(TITLE_RIGHT_TEXT)) {
            intent.putExtra("multi_select_finish_button_text", getIntent().getStringExtra(TITLE_RIGHT_TEXT));
        }
        if (getIntent().hasExtra(NEED_CHOOSE_ORIGINAL_PIC)) {
            intent.putExtra(NEED_CHOOSE_ORIGINAL_PIC, getIntent().getBooleanExtra(NEED_CHOOSE_ORIGINAL_PIC, true));
        }
        intent.putStringArrayListExtra("mulit_image_checked_list", checkedArrayList);
        intent.putExtra(MultiPickGalleryActivity.MAX_COUNT, mMaxCount);
        intent.putExtra(MultiPickGalleryActivity.MAX_TOAST, mMaxToast);
        intent.putExtra("user_context", mUserContext);
        intent.setAction(getIntent().getAction());
        // A failure to start the viewer is logged, and the tap otherwise has no effect.
        try{
        	startActivityForResult(intent, SELECT_ITEM_REQUEST_CODE);
        }catch(Exception e){
        	WxLog.e("Exception", e.getMessage(), e);
        }
	} 

    /**
     * Copies the selection into a new list so the result holds a snapshot of it, logs the
     * analytics events, and finishes with RESULT_OK. The data argument is not read.
     */
    private void setResult(Intent data, boolean needCompress){
        if (!needCompress) {
            UTWrapper.controlClick(TAG, "Photo_OriginalPicture");
        }
        ArrayList<String> resultArrayList = new ArrayList<String>(photoChooseHelper.getSelectedList());
        utClick(false, false, resultArrayList);
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_LIST, resultArrayList);
        intent.putExtra(NEED_COMPRESS, needCompress);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * An item counts as a video when isVideoItem finds it and as a picture otherwise. The loop
     * stops once both kinds are seen, and each kind found logs one click event.
     */
    private void utClick(boolean isSendPicture, boolean isSendVideo, ArrayList<String> resultArrayList){
        if (resultArrayList != null) {
            for(String item : resultArrayList){
                if (photoChooseHelper.isVideoItem(item) == null) {
                    isSendPicture = true;
                }else{
                    isSendVideo = true;
                }
                if (isSendVideo && isSendPicture) {
                    break;
                }
            }
        }
        if (isSendPicture) {
            UTWrapper.controlClick(TAG, "Photo_SendPicture");
        }
        if (isSendVideo) {
            UTWrapper.controlClick(TAG, "ShortVideo_Send");
        }
    }

    /**
     * Compression is wanted unless the viewer returned send_orginal true; with no data it defaults
     * to true.
     */
    private boolean needCompress(Intent data){
        boolean needCompress = true;
        if (data != null) {
            needCompress = !data.getBooleanExtra("send_orginal", false);
        }
        return needCompress;
    }
	
	/**
	 * Acts only when exactly one item is selected; the edited result comes back under request code
	 * 26 and is handled by afterEditPhoto.
	 */
	private void editBtnClick() {
        List<String> picSet = mAdapter.getSelectedSet();
        if (picSet != null && !picSet.isEmpty() && picSet.size()<=1) {
        	String path = picSet.get(0);
        	Class<?> c = null;
        	try{
        		c = Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
        	}catch(ClassNotFoundException e){
        		WxLog.i(TAG, "不支持图片编辑功能");
        		return ;
        	}
        	if(c == null || IMChannel.getAppId() == 8) return;
        	Intent intent = new Intent(this, c);
	        intent.putExtra("path", path);
	        intent.putExtra("fromapp", IMChannel.getAppId());
	        startActivityForResult(intent, 26);
        }
    }
	
	/**
	 * RESULT_OK from either viewer merges its lists into the selection and then returns straight
	 * to the caller. RESULT_CANCELED with data merges the same way but stays on this screen and
	 * refreshes the grid and badge.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PREVIEW_REQUEST_CODE || requestCode == SELECT_ITEM_REQUEST_CODE) {
				ArrayList<String> checkedArrayList = data
						.getStringArrayListExtra("mulit_image_result_checked_list");
				ArrayList<String> unCheckedArrayList = data
						.getStringArrayListExtra("mulit_image_result_unchecked_list");
				List<String> picSet = mAdapter.getSelectedSet();
				if(picSet != null){
					// Unchecked paths are removed before checked ones are added, so a path in both
					// lists ends up selected.
					picSet.removeAll(unCheckedArrayList);
					picSet.addAll(checkedArrayList);
				}
				setResult(data, needCompress(data));
			}else if(requestCode == SELECT_ALBUM_REQUEST_CODE){
                // The album chosen on another screen is identified by its BUCKET_ID extra.
                reInit(data.getStringExtra(BUCKET_ID));
			}else if(requestCode == 26){
				afterEditPhoto(data);
			}
		}else if (resultCode == RESULT_CANCELED) {
			if (requestCode == SELECT_PREVIEW_REQUEST_CODE || requestCode == SELECT_ITEM_REQUEST_CODE) {
				if(data != null){
					ArrayList<String> checkedArrayList = data
							.getStringArrayListExtra("mulit_image_result_checked_list");
					ArrayList<String> unCheckedArrayList = data
							.getStringArrayListExtra("mulit_image_result_unchecked_list");
					List<String> picSet = mAdapter.getSelectedSet();
					if(picSet != null){
						picSet.removeAll(unCheckedArrayList);
						picSet.addAll(checkedArrayList);
					}
					mAdapter.notifyDataSetChanged();
                    updateSelectedCountView();
				}
			}
		}
	}
	private void afterEditPhoto(Intent data) {
		/**
		 * 编辑图片后的操作
		 */
		ArrayList<String> resultArrayList = new ArrayList<String>();
		// Only the edited file from resultPath is returned, and compression follows the flag held
		// in SmallStaticDataShareUtil rather than the field.
		resultArrayList.add(data.getStringExtra("resultPath"));
		Intent intent = new Intent();
		intent.putStringArrayListExtra(RESULT_LIST, resultArrayList);
        intent.putExtra(NEED_COMPRESS, !SmallStaticDataShareUtil.isUseOrignal());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

    /**
     * Toggles the original-size flag only while its button is visible. Either way the label shows
     * the selected files' total size, highlighted in blue when the flag is on.
     */
    private void changeSendOrignalState(){
        if(mLeftButton.getVisibility() == View.VISIBLE && !mUseOrignal){
            mSendOriginal.setText(getCurrentTotalPicSize());
            mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
            mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
            mUseOrignal = true;
        }else if(mLeftButton.getVisibility() == View.VISIBLE && mUseOrignal){
            mSendOriginal.setText(getCurrentTotalPicSize());
            mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_white));
            mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_normal_20);
            mUseOrignal = false;
        }
    }

    /**
     * Redraws the label and checkbox to match mUseOrignal without changing it; nothing happens
     * while the button is hidden.
     */
    private void checkAndUpdateSendOrignalState(){
        if(mLeftButton.getVisibility() == View.VISIBLE && mUseOrignal){
            mSendOriginal.setText(getCurrentTotalPicSize());
            mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_ls_common_blue));
            mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
        }else if(mLeftButton.getVisibility() == View.VISIBLE && !mUseOrignal){
            mSendOriginal.setText(getCurrentTotalPicSize());
            mSendOriginal.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_white));
            mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_normal_20);
        }
    }

    /**
     * Sums the on-disk lengths of the selected files, resolving video items to their video path
     * and skipping empty paths and missing files. A 300,000-byte photo and a 700,000-byte video
     * give 1,000,000 bytes, shown in brackets via IMUtil.bytes2KOrM; a zero total leaves the bare
     * label.
     */
    private String getCurrentTotalPicSize(){
        List<String> picSet = mAdapter.getSelectedSet();
        String picSize = getString(R.string.aliwx_send_original);
        long total = 0;
        if (picSet != null) {
            for (String s : picSet) {
                if(TextUtils.isEmpty(s)){
                    continue;
                }
                VideoItem isVideoItem = PhotoChooseHelper.getHelper().isVideoItem(s);
                if (isVideoItem != null) {
                    s = isVideoItem.getVideoPath();
                }
                File file = new File(s) ;
                if( file.exists() && file.isFile() ){
                    total = (total + file.length()) ;
                }
            }
        }
        if (total > 0) {
            picSize = new StringBuilder(getString(R.string.aliwx_send_original)).append("(").append("共").append(IMUtil.bytes2KOrM(total)).append(")").toString();
        }
        return picSize;
    }

	/**
	 * Runs the loading tasks through android.widget.Filter, so performFiltering works on the
	 * filter's background thread and publishResults applies the outcome on the UI thread.
	 */
	public class MultiPickGalleryFilter extends Filter{
		private CancelableTask lastCancelTask;
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			TaskFilterResults taskResult = new TaskFilterResults();
			taskResult.constraint = constraint;
			// The constraint string selects the task; an unknown one leaves imageBucket null.
			if (load_Data_Task.equals(constraint)) {
				taskResult.imageBucket = loadDataTask.run();
			} else if(load_Defalut_Bucket_More_Task.equals(constraint)){
				taskResult.imageBucket = loadDefalutBucketMoreTask.run();
			} else if(load_Normal_Bucket_More.equals(constraint)){
				taskResult.imageBucket = loadNormalBucketMore.run();
			}
			results.values = taskResult;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if(results == null || results.values == null){
				return;
			}
			TaskFilterResults taskResult = (TaskFilterResults)results.values;
			// A null bucket, as from a repeated first load, a missing album adapter or an unbuilt
			// all-media album, leaves the screen untouched.
			if(taskResult.imageBucket == null){
				return;
			}
			// The first load refreshes the album list, while paging or an album switch shows the
			// album name and closes the popup.
			if (load_Data_Task.equals(taskResult.constraint)) {
				mBucketList.clear();
				mBucketList.addAll(photoChooseHelper.getImageAndVideoBucketList(false));
				if(albumAdapter != null){
					albumAdapter.notifyDataSetChanged();
				}
			} else if(load_Defalut_Bucket_More_Task.equals(taskResult.constraint)){
				picDirView.setText(taskResult.imageBucket.getBucketName());
				ywPopupWindow.hidePopUpWindow();
			} else if(load_Normal_Bucket_More.equals(taskResult.constraint)){
				picDirView.setText(taskResult.imageBucket.getBucketName());
				ywPopupWindow.hidePopUpWindow();
			}
			// Every result replaces the whole grid list with the bucket's list.
			mImageItemList.clear();
			mImageItemList.addAll(taskResult.imageBucket.getImageList());
			mAdapter.notifyDataSetChanged();
			// The empty-media image is updated only after the first load.
			if (load_Data_Task.equals(taskResult.constraint)) {
				checkImageStatus();
			}
		}
		
	}
	

	/**
	 * 查询数据库更新缓存比较耗时，必须在子线程进行
	 */
	private CancelableTask loadDataTask = new CancelableTask() {
			public boolean isLoad = false;//仅仅加载一次
			
			@Override
			public ImageBucket cancelableRun() {
				// A second run returns null, which publishResults ignores.
				if(isLoad){
					return null;
				}
				
				isLoad = true;
				photoChooseHelper.init(getApplicationContext());
	            // Fetches the first all-media page from the cursor. The album's total is the sum
	            // of every album's count, so albums of 40 and 25 give 65.
	            List<ImageBucket> list = photoChooseHelper.getImageAndVideoBucketList(true);
				ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
				photoChooseHelper.getImagesAndVideoListBehindId(startIdArr[0], IMAGEPAGECOUNT, VIDEOPAGECOUNT, imageList, startIdArr);
				int count = 0;
				if (defaultImageBucket == null) {
					defaultImageBucket = new ImageBucket();
					defaultImageBucket.setBucketName(ALL_PIC_BUCKET_NAME);
					defaultImageBucket.setBucketId(ALL_PIC_BUCKET_ID);
					for (ImageBucket imageBucket : list) {
						count += imageBucket.getCount();
					}
					defaultImageBucket.setCount(count);
					defaultImageBucket.setImageList(imageList);
					// Registered in the helper at position 0 under ALL_PIC_BUCKET_ID, the id that
					// initPhotoChooseHelper removes on the next start.
					photoChooseHelper.addBucketbyId(0, ALL_PIC_BUCKET_ID, defaultImageBucket);
				}
				// When the album already exists, it is returned unchanged.
				return defaultImageBucket ;
			}
		};

	private CancelableTask loadDefalutBucketMoreTask = new CancelableTask() {
			@Override
			public ImageBucket cancelableRun() {
				ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
				// Fetches the next page from the cursor held in startIdArr.
				PhotoChooseHelper.getHelper().getImagesAndVideoListBehindId(startIdArr[0], IMAGEPAGECOUNT, VIDEOPAGECOUNT, imageList, startIdArr);
				// The new page is appended to a copy of the all-media bucket's list, which then
				// replaces it. publishResults then copies that whole list into the grid.
				if(defaultImageBucket != null && defaultImageBucket.getImageList() != null){
					ArrayList<ImageItem> merged = new ArrayList<ImageItem>(defaultImageBucket.getImageList());
					merged.addAll(imageList);
					defaultImageBucket.setImageList(merged);
				}
				// This may be null if the first load has not yet built the album, in which case
				// nothing is shown.
				return defaultImageBucket ;
			}
		};
		
	private CancelableTask loadNormalBucketMore = new CancelableTask() {
			@Override
			public ImageBucket cancelableRun() {
				// Before the popup is built there is no album to page, so null is returned.
				if(albumAdapter == null){
					return null;
				}
				ImageBucket imageBucket = albumAdapter.getItem(currentDirIndex);
				
				if(imageBucket.getBucketId() == "wx_video_bucket"){
					// An empty list starts the query from the fixed start value; otherwise the
					// query continues after the last loaded item's dateAdded.
					if(imageBucket.getImageList().isEmpty()){
						PhotoChooseHelper.getHelper().getVideosListBehindDate("9999999999", VIDEOPAGECOUNT,null);
					}else{
                        String date = ((ImageItem) imageBucket.getImageList().get(imageBucket.getImageList().size() - 1)).dateAdded;
						PhotoChooseHelper.getHelper().getVideosListBehindDate(date, VIDEOPAGECOUNT,null);
					}
				}else{
					// The same scheme applies by image id within this bucket id, continuing after
					// the last loaded image.
					if(imageBucket.getImageList().isEmpty()){
						PhotoChooseHelper.getHelper().getImagesListBehindId("9999999999",IMAGEPAGECOUNT,imageBucket.getBucketId(),null);
					}else{
                        String imageId = ((ImageItem) imageBucket.getImageList().get(imageBucket.getImageList().size() - 1)).getImageId();
						PhotoChooseHelper.getHelper().getImagesListBehindId(imageId,IMAGEPAGECOUNT,imageBucket.getBucketId(),null);
					}
				}
				// Returns the album itself; publishResults copies its image list into the grid.
				return imageBucket ;
			}
		};
		
	/**
	 * Wraps a loading step so it can be skipped: run returns null when isCancel is set and
	 * otherwise calls cancelableRun.
	 */
	public static abstract class CancelableTask{
		boolean isCancel = false;
			
		public ImageBucket run(){
			return isCancel ? null : cancelableRun();
		}
		
		public abstract ImageBucket cancelableRun();
	};
	
	/**
	 * Carries the constraint back with the bucket so publishResults knows which task produced it.
	 */
	public static class TaskFilterResults{
		public CharSequence constraint;
		public ImageBucket imageBucket;
	}
}
