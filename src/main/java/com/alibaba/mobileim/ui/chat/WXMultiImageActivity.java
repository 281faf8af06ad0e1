/*
 * Shows a full-screen, swipeable gallery of images in one of three modes chosen by the launching
 * intent: preview, select or delete. onCreate reads the intent options and calls init twice, first
 * to find views and build the controls for the mode, then, after loading the MulitImageVO list and
 * start page, to refresh the counter and checked state. The inner pager adapter builds one
 * ImageDetailFragment per entry of mImageViewList, the shared list that paging, checking and
 * deleting all read or change. Results go back through setResult: changed checked and unchecked
 * URLs in select mode, remaining URLs in delete mode, or a built Message from onDialogClick.
 */
package com.alibaba.mobileim.ui.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.util.DisplayUtils;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.kit.chat.ImageDetailFragment;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于相册图片的切换和浏览
 */
public class WXMultiImageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ImageDetailFragment.OnImageFragmentListener {
    /**
     * Bundle key for whether the page counter layout was visible; onSaveInstanceState writes it
     * next to CURRENT_MESSAGE.
     */
    private final static String TITLE_VISIBLE = "title_visible";
    /** 当前页面展示的图片，序列化保存 */
    public static final String CURRENT_MESSAGE = "current_message";
    /** 相册图片的单击返回，默认不返回 */
    public static final String MULIT_IMAGE_SINGLE_TOUCH_BACK = "mulit_image_single_touch_back";
    /** 相册图片预览界面隐藏标题栏，默认显示标题栏 */
    public static final String MULIT_IMAGE_HIDE_TITLE = "mulit_image_hide_title";
    /** 相册图片预览界面标题栏只显示保存按钮 */
    public static final String MULIT_IMAGE_TITLE_BUTTON_ONLY_SAVE = "mulit_image_title_button_only_save";
    /** 标题栏是否显示按钮 */
    public static final String MULIT_IMAGE_TITLE_BUTTON_VISABLE = "mulit_image_title_button_visable";
    /** 当前相册图片List */
    public static final String MULIT_IMAGE_VO = "mulit_image_vo";
    /** 相册图片的处理模式，默认 预览 */
    public static final String MULIT_IMAGE_PICK_MODE = "mulit_image_pick_mode";
    /** 已选中的图片列表 */
    public static final String MULIT_IMAGE_CHECKED_LIST = "mulit_image_checked_list";

    public static final int SELECT_PREVIEW_REQUEST_CODE = 25;
    public static final int ACTIVITY_REQUEST_CODE = 24;

    /**
     * Values of the MULIT_IMAGE_PICK_MODE extra; init, onPageSelected, onClick, onSingleTouch,
     * onBackPressed and the pager adapter all branch on them.
     */
    public static final int MULIT_IMAGE_PICK_MODE_PREVIEW = 0;
    public static final int MULIT_IMAGE_PICK_MODE_SELECT = 1;
    public static final int MULIT_IMAGE_PICK_MODE_DELETE = 2;

    /**
     * Used only as a gate: each mode branch of init finishes the activity when no account is
     * available.
     */
    private IWangXinAccount mAccount;
    private ViewPager mPager;
    /**
     * Index into mImageViewList of the page on screen; it starts from MulitImageVO.getCurrentPage,
     * onPageSelected updates it, and every handler that acts on "this image" reads the list at
     * this index.
     */
    private int mCurrentPage = 0;

    private View mImagePageLayout;
    private ImagePagerAdapter mAdapter;
    /**
     * Backing list of the pager; the adapter reads its size and entries live, so any change to it
     * must be followed by notifyDataSetChanged.
     */
    protected List<PicViewObject> mImageViewList = new ArrayList<PicViewObject>();
    /**
     * Static, so one map is shared by every instance of this activity; onCreate creates it only
     * while it is null and this class never resets it.
     */
    public static Map<Long, Boolean> mFailImageMap;
    private ImageView mDefaultImageView;
    private TextView mTxtImagePage;
    private View mImageTitleShadowLayout;
    private View mSelectMultiImageLayout;
    private TextView mDeleteTitleBack;
    private int mMode = MULIT_IMAGE_PICK_MODE_PREVIEW;
    private boolean mSingleBack = false;
    private boolean mHideTitle = false;
    private boolean mNeedOnlySaveBtn = false;

    private ImageView mImageCheck;
    private TextView mSelectedCount;
    /**
     * URLs checked right now; in select mode getSelectResultIntent compares it with
     * mPreCheckedListCopy, the copy taken in init of what was checked at launch.
     */
    private ArrayList<String> mCheckedList;
    private ArrayList<String> mPreCheckedListCopy;
    private Button select_finish;
    private HighDefinitionImageLoader mHighDefinitionImageLoader;
    private View mDeleteMultiImageLayout;
    private TextView mDeleteMultiImageTextview;
    private View mDeleteImageBtn;
    private View mSelectLayout;
    private boolean titleButtonVisable = true;
    /**
     * Stays -1 when the MAX_COUNT extra is missing, which means no limit because the check in
     * onClick needs mMaxCount >= 0; a value of 0 blocks checking any new image.
     */
    private int mMaxCount;
    private String mMaxToast;

    public static final String MULIT_IMAGE_RESULT_CHECKED_LIST = "mulit_image_result_checked_list";
    public static final String MULIT_IMAGE_RESULT_UNCHECKED_LIST = "mulit_image_result_unchecked_list";
    public static final String MULIT_IMAGE_RESULT_PREVIEW_LIST = "mulit_image_result_preview_list";

    /**
     * 可以传入最大相册选择数量和超过最大数量提示的 String； 1 key:maxCount value:int 2key:max_toast
     * Value:String; 注： 提示最大图片数量的 toast string 中的占位符会被替换为 maxCount
     * 例如：String.format(string, String.valueOf(maxCount));
     */
    public static final String MAX_COUNT = "maxCount";
    public static final String MAX_TOAST = "max_toast";

    /* 会话Id */
    public static final String CONVERSATION_ID = "conversation_id";
    /** 来源标识 */
    public static final String FROM = "from";
    /** 该来源下删除栏使用蓝色背景 */
    public static final String FROM_TYPE_LS_FEEDBACK = "fromTypeLsFeedback";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gate on external storage first: if it is not mounted the activity shows a toast and
        // finishes before any layout is set, so no view is touched.
        String ext = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(ext)){
            Toast.makeText(this, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if(mFailImageMap==null){
            mFailImageMap = new HashMap<>();
        }
        setContentView(R.layout.multi_image_player);

        // Mode and title options come from the launching intent. Missing extras fall back to
        // preview mode, no checked image, a visible title button and no single-tap exit.
        mMode = getIntent().getIntExtra(MULIT_IMAGE_PICK_MODE, MULIT_IMAGE_PICK_MODE_PREVIEW);
        // The list from the intent is kept and changed in place; a missing extra becomes an empty
        // list, so later code never sees null here.
        mCheckedList = getIntent().getStringArrayListExtra(MULIT_IMAGE_CHECKED_LIST);
        if (mCheckedList == null) {
            mCheckedList = new ArrayList<String>();
        }
        titleButtonVisable = getIntent().getBooleanExtra(MULIT_IMAGE_TITLE_BUTTON_VISABLE, true);
        mSingleBack = getIntent().getBooleanExtra(MULIT_IMAGE_SINGLE_TOUCH_BACK, false);
        mHideTitle = getIntent().getBooleanExtra(MULIT_IMAGE_HIDE_TITLE, false);
        mNeedOnlySaveBtn = getIntent().getBooleanExtra(MULIT_IMAGE_TITLE_BUTTON_ONLY_SAVE,false);

        // First pass runs while mImageViewList is still empty, so the pager has no pages and the
        // counter reads 0 of 0 until the second pass.
        init(true);
        mDefaultImageView.setVisibility(View.VISIBLE);
        // The image list comes as a Serializable MulitImageVO inside a nested Bundle, and both the
        // extra and the entry inside it use the key MULIT_IMAGE_VO.
        Bundle bundle = getIntent().getBundleExtra(MULIT_IMAGE_VO);
        MulitImageVO vo = (MulitImageVO)bundle.getSerializable(MULIT_IMAGE_VO);
        mDefaultImageView.setVisibility(View.GONE);

        // The list contents are replaced and the field object is kept, because the adapter reads
        // this field; init(false) then moves the pager to the start page and refreshes the counter
        // and checked state.
        mCurrentPage = vo.getCurrentPage();
        mImageViewList.clear();
        mImageViewList.addAll(vo.getPicViewList());
        init(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(boolean oninit) {
        if (oninit) {
            mDefaultImageView = (ImageView)findViewById(R.id.image_detail_default_view);
            mTxtImagePage = (TextView)findViewById(R.id.multi_image_textview);
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            mPager = (ViewPager)findViewById(R.id.multi_image_viewpager);
            // Sizes the pager to the whole display: API 14 and up reads Display.getSize, older
            // versions read getWidth and getHeight. Both paths overwrite existing layout params or
            // create new ones when none exist.
            if(Build.VERSION.SDK_INT >= 14) {
                Point mPoint = new Point();
                getWindowManager().getDefaultDisplay().getSize(mPoint);
                ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(mPoint.x, mPoint.y);
                } else {
                    layoutParams.width = mPoint.x;
                    layoutParams.height = mPoint.y;
                }
                mPager.setLayoutParams(layoutParams);
            }else{
                int width = getWindowManager().getDefaultDisplay().getWidth();
                int height = getWindowManager().getDefaultDisplay().getHeight();
                ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(width, height);
                } else {
                    layoutParams.width = width;
                    layoutParams.height = height;
                }
                mPager.setLayoutParams(layoutParams);
            }

            mPager.setAdapter(mAdapter);
            // A 50-pixel gap separates the images, and the offscreen limit of 1 keeps one fragment
            // on each side, so at most three ImageDetailFragments are alive at once.
            mPager.setPageMargin(50);
            mPager.setOffscreenPageLimit(1);

            mPager.setOnClickListener(this);
            mPager.setOnPageChangeListener(this);

            // Each mode makes its own controls visible here; the layouts of the other modes keep
            // the visibility given by the layout file.
            if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
                mImagePageLayout = findViewById(R.id.multi_image_textview_layout);
                mImagePageLayout.setVisibility(View.VISIBLE);
                mAccount = WangXinApi.getInstance().getAccount();
                if (mAccount == null) {
                    finish();
                    return;
                }
                if(mSingleBack){
                }
                //图片标题头的阴影布局
                mImageTitleShadowLayout = findViewById(R.id.multi_image_shadow_view_layout);
                //按需隐藏阴影部分
                if (mHideTitle) {
                    mImageTitleShadowLayout.setVisibility(View.GONE);
                } else {
                    mImageTitleShadowLayout.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.title_back).setOnClickListener(this);
                TextView titleButton = (TextView) findViewById(R.id.title_button);
                if (titleButtonVisable) {
                    titleButton.setVisibility(View.VISIBLE);
                    titleButton.setOnClickListener(this);
                    // In save-only mode the title button text becomes save, and onClick calls
                    // saveImage instead of showDialog on the current fragment.
                    if (mNeedOnlySaveBtn) {
                        titleButton.setText(R.string.save);
                    }
                } else {
                    titleButton.setVisibility(View.GONE);
                }

            } else if(mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
                mSelectMultiImageLayout = findViewById(R.id.select_multi_image_layout);
                mSelectMultiImageLayout.setVisibility(View.VISIBLE);
                mSelectedCount = (TextView) findViewById(R.id.selected_count);

                select_finish = (Button) findViewById(R.id.select_finish);
                select_finish.setOnClickListener(this);

                mSelectLayout = findViewById(R.id.selectLayout);
                mSelectLayout.setVisibility(View.VISIBLE);
                mAccount = WangXinApi.getInstance().getAccount();
                // MAX_TOAST may be missing and come back as null; onClick then skips the toast but
                // still refuses the extra check.
                mMaxCount = getIntent().getIntExtra(MAX_COUNT, -1);
                mMaxToast = getIntent().getStringExtra(MAX_TOAST);

                if (mAccount == null) {
                    finish();
                    return;
                }
                findViewById(R.id.select_title_back).setOnClickListener(this);
                mImageCheck = (ImageView) findViewById(R.id.image_check);
                mImageCheck.setOnClickListener(this);
                // Must come after the lookups of select_finish and mSelectedCount above, since
                // updateCheckedCount writes to both.
                updateCheckedCount();

                // Snapshot of the launch selection, used later to work out what the user added or
                // removed; taken after onCreate has filled mCheckedList from the intent.
                if (mCheckedList != null) {
                    mPreCheckedListCopy = new ArrayList<String>(mCheckedList);
                } else {
                    mPreCheckedListCopy = new ArrayList<String>();
                }

            } else if(mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
                mAccount = WangXinApi.getInstance().getAccount();
                if (mAccount == null) {
                    finish();
                    return;
                }

                mDeleteMultiImageLayout = findViewById(R.id.delete_multi_image_layout);
                mDeleteMultiImageLayout.setVisibility(View.VISIBLE);
                mDeleteMultiImageTextview = (TextView) findViewById(R.id.delete_multi_image_textview);
                mDeleteTitleBack = (TextView) findViewById(R.id.delete_title_back);
                mDeleteTitleBack.setOnClickListener(this);

                mDeleteImageBtn = findViewById(R.id.delete_image_btn);
                mDeleteImageBtn.setOnClickListener(this);

                View titleButtonZone = findViewById(R.id.title_button);
                if (titleButtonVisable) {
                    titleButtonZone.setVisibility(View.VISIBLE);
                    titleButtonZone.setOnClickListener(this);
                } else {
                    titleButtonZone.setVisibility(View.GONE);
                }

                // For the feedback source the delete bar turns blue, and the delete button gets
                // another drawable, is centred vertically and gets 10dp top and right margins.
                if( getIntent().hasExtra(FROM) && getIntent().getStringExtra(FROM).equals(FROM_TYPE_LS_FEEDBACK)){
                    mDeleteMultiImageLayout.setBackgroundColor(Color.parseColor("#00b4ff"));
                    mDeleteMultiImageLayout.setOnClickListener(this);
                    mDeleteImageBtn.setBackgroundResource(R.drawable.aliwx_menu_del_msg);
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams)mDeleteImageBtn.getLayoutParams();
                    relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                    relativeLayout.topMargin = DisplayUtils.dip2px(this, 10.0f);
                    relativeLayout.rightMargin = DisplayUtils.dip2px(this, 10.0f);
                    mDeleteImageBtn.setLayoutParams(relativeLayout);
                }
            }

            // One shared loader is handed to every fragment made in getItem and recycled in
            // onDestroy.
            mHighDefinitionImageLoader = HighDefinitionImageLoader.getInstance();
        }

        // The counter is 1-based: with five images and mCurrentPage 0 the multi_image_brower
        // format gets 1 and 5; an empty list gives 0 and 0.
        if( mImageViewList.isEmpty() ) {
            mTxtImagePage.setText(String.format(getResources().getString(R.string.multi_image_brower), 0,0));
        } else {
            mTxtImagePage.setText(String.format(getResources().getString(R.string.multi_image_brower),
                    mCurrentPage + 1, mImageViewList.size()));
        }
        mPager.setCurrentItem(mCurrentPage);
        mAdapter.notifyDataSetChanged();
        // On the first pass the list is still empty, so the checked icon and the delete counter
        // wait for the second pass.
        if (!oninit) {
            updateCheckedState();
        }
        if(!oninit && mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
            mDeleteMultiImageTextview.setText(String.format(getResources().getString(R.string.multi_delete_image_title),
                    mCurrentPage + 1,
                    mImageViewList.size()));
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Under low memory the activity just closes without setting a result.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the shared loader's images and empties the list so the adapter no longer refers to
        // any image.
        if(mHighDefinitionImageLoader != null)
            mHighDefinitionImageLoader.recycle();
        if(mImageViewList!=null){
            mImageViewList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onDialogClick() {
        // Builds a Message from the current PicViewObject, with id, sub type and both URLs passed
        // through WXUtil.checkHttpUrl, and returns it with RESULT_OK under the "msg" key.
        PicViewObject imageMessage = mImageViewList.get(mCurrentPage);
        com.alibaba.mobileim.gingko.model.message.Message message = new com.alibaba.mobileim.gingko.model.message.Message();
        message.setMsgId(imageMessage.getPicId());
        message.setSubType(imageMessage.getPicType());
        message.setContent(WXUtil.checkHttpUrl(imageMessage.getPicUrl()));
        message.setPreviewUrl(WXUtil.checkHttpUrl(imageMessage.getPicPreViewUrl()));
        String extData = imageMessage.getExtData();
        if(!TextUtils.isEmpty(extData)){
            // extData holds width, height and mime type joined by "===", and exactly three parts
            // are needed, otherwise none of the three is set. For "640===480===image/png" the
            // message gets width 640, height 480 and mime type image/png; an empty third part or
            // the text "null" sets the mime type to null.
            String[] exts = extData.split("===");
            if(exts.length ==3){
                int width = Integer.parseInt(exts[0]);
                int height = Integer.parseInt(exts[1]);
                String mineType = exts[2];
                if (mineType != null) {
                    String object = String.valueOf(mineType);
                    if (!TextUtils.isEmpty(object) && !object.equalsIgnoreCase("null")) {
                        message.setMimeType(object);
                    } else {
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
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        // The old page is kept to see whether the page really changed; in preview mode, moving to
        // another page hides the title shadow.
        int currPage = mCurrentPage;
        if(currPage != arg0 && mMode == MULIT_IMAGE_PICK_MODE_PREVIEW){
            mImageTitleShadowLayout.setVisibility(View.GONE);
        }
        mCurrentPage = arg0;
        if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
            mTxtImagePage.setText(String.format(getResources().getString(R.string.multi_image_brower), mCurrentPage + 1, mImageViewList.size()));
        } else if(mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
            updateCheckedState();
        } else if(mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
            mDeleteMultiImageTextview.setText(String.format(getResources().getString(R.string.multi_delete_image_title),
                                                            mCurrentPage + 1,
                                                            mImageViewList.size()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_button:
                // The bounds check keeps the index valid; instantiateItem returns the fragment
                // already held for that position or makes one, so save or the dialog acts on the
                // image on screen.
                if (!mImageViewList.isEmpty() && mCurrentPage < mImageViewList.size()) {
                    Fragment fragment = (Fragment) mAdapter.instantiateItem(mPager, mCurrentPage);
                    if (fragment != null) {
                        if (mNeedOnlySaveBtn) {
                            ((ImageDetailFragment)fragment).saveImage();
                        } else {
                            ((ImageDetailFragment)fragment).showDialog();
                        }
                    }
                }
                break;
            case R.id.select_title_back:
                // In select mode leaving this way still returns the changed checked and unchecked
                // lists, with RESULT_CANCELED.
                if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
                    setResult(Activity.RESULT_CANCELED, getSelectResultIntent());
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.image_check:
                // Toggles the URL of the current image in mCheckedList. With mMaxCount 9 and nine
                // checked, checking a tenth shows mMaxToast with its placeholder filled by "9" and
                // returns before the count is updated. Unchecking is never limited.
                String picUrl = mImageViewList.get(mCurrentPage).getPicUrl();
                if (mCheckedList != null && mCheckedList.contains(picUrl)) {
                    mCheckedList.remove(picUrl);
                    mImageCheck.setImageResource(R.drawable.aliwx_picture_unselect);
                } else if (mCheckedList!=null && !mCheckedList.contains(picUrl)) {
                    if (mMaxCount >= 0 && mCheckedList.size() >= mMaxCount) {
                        if (!TextUtils.isEmpty(mMaxToast)) {
                            NotificationUtils.showToast(String.format(mMaxToast, String.valueOf(mMaxCount)), IMChannel.getApplication());
                        }
                        return;
                    }
                    mCheckedList.add(picUrl);
                    mImageCheck.setImageResource(R.drawable.picture_select);
                }
                updateCheckedCount();
                break;
            case R.id.select_finish:
                setResult(Activity.RESULT_OK, getSelectResultIntent());
                finish();
                break;
            case R.id.delete_title_back:
                setDeleteResult();
                break;
            case R.id.delete_image_btn:
                // Picks the page to show after the delete: the one before if this is not the
                // first; page 0 again, which is then the old second image, if this is the first
                // and others remain. Deleting the only image removes it and returns the now empty
                // list at once.
                int nextPage = -1;
                int listSize = mImageViewList.size();
                if(mCurrentPage > 0) {
                    nextPage = mCurrentPage - 1;
                } else if(mCurrentPage == 0 && listSize > 1) {
                    nextPage = 0;
                } else {
                    mImageViewList.remove(mCurrentPage);
                    setDeleteResult();
                    break;
                }

                // Uses listSize - 1 because the removal happens below; for three images on page 2
                // the counter shows 2 and 2.
                if(mMode == MULIT_IMAGE_PICK_MODE_DELETE && listSize > 1) {
                    mDeleteMultiImageTextview.setText(String.format(getResources().getString(R.string.multi_delete_image_title),
                            nextPage+1,
                            listSize-1));
                }
                mImageViewList.remove(mCurrentPage);
                // This rebuilds the pages only because getItemPosition returns POSITION_NONE in
                // delete mode, so every fragment is dropped and made again from the shortened
                // list.
                mAdapter.notifyDataSetChanged();
                mPager.setCurrentItem(nextPage);
                break;
            default:
                break;
        }
    }

    /**
     * State-saving fragment adapter whose count and pages come live from mImageViewList, each page
     * an ImageDetailFragment sharing mHighDefinitionImageLoader.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mImageViewList.size();
        }

        @Override
        public Fragment getItem(int position) {
            PicViewObject vo = mImageViewList.get(position);
            return ImageDetailFragment.newInstance(vo, mHighDefinitionImageLoader);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild all pages after notifyDataSetChanged, as
            // deletion needs; other modes keep POSITION_UNCHANGED and reuse existing fragments.
            if(mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    @Override
    public void onLongTouch() {
    }

    @Override
    public void onSingleTouch(){
        if (mMode == MULIT_IMAGE_PICK_MODE_PREVIEW) {
            if(mSingleBack){
                finish();
                return;
            }
            if (mImagePageLayout.getVisibility() != View.VISIBLE) {
                mImagePageLayout.setVisibility(View.VISIBLE);
                mImageTitleShadowLayout.setVisibility(View.VISIBLE);
            } else {
                mImageTitleShadowLayout.setVisibility(View.GONE);
            }
        } else if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
            if (mSelectMultiImageLayout.getVisibility() != View.VISIBLE) {
                mSelectMultiImageLayout.setVisibility(View.VISIBLE);
                mSelectLayout.setVisibility(View.VISIBLE);
            } else {
                mSelectMultiImageLayout.setVisibility(View.GONE);
                mSelectLayout.setVisibility(View.GONE);
            }
        } else if (mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
            if (mDeleteMultiImageLayout.getVisibility() != View.VISIBLE) {
                mDeleteMultiImageLayout.setVisibility(View.VISIBLE);
            } else {
                mDeleteMultiImageLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate){
        // In preview mode saves the current PicViewObject and whether the counter layout is
        // visible; the size check guards the index, and other modes add nothing.
        if(outstate==null){
            outstate = new Bundle();
        }
        if(mMode == MULIT_IMAGE_PICK_MODE_PREVIEW){
            if (mImageViewList!=null && mImageViewList.size()>mCurrentPage) {
                outstate.putSerializable(CURRENT_MESSAGE, mImageViewList.get(mCurrentPage));
                if (mImagePageLayout.getVisibility() != View.VISIBLE) {
                    outstate.putBoolean(TITLE_VISIBLE, false);
                } else{
                    outstate.putBoolean(TITLE_VISIBLE, true);
                }
            }
        }
        super.onSaveInstanceState(outstate);
    }

    private void updateCheckedCount() {
        // The finish button shows the count, for example "完成(3)" with three images checked; the
        // count text view is hidden in both branches.
        int count = mCheckedList.size();
        if (count > 0) {
            select_finish.setText("完成("+String.valueOf(count)+")");
            mSelectedCount.setVisibility(View.GONE);
        } else {
            mSelectedCount.setVisibility(View.GONE);
        }
    }

    private void updateCheckedState() {
        // Guards the mode and the index because init(false) calls it in every mode and with a list
        // that may be empty.
        if(mMode == MULIT_IMAGE_PICK_MODE_SELECT && mCurrentPage < mImageViewList.size() && mCurrentPage>=0) {
            String picUrl = mImageViewList.get(mCurrentPage).getPicUrl();
            if (mCheckedList != null && mCheckedList.contains(picUrl)) {
                mImageCheck.setImageResource(R.drawable.picture_select);
            } else {
                mImageCheck.setImageResource(R.drawable.aliwx_picture_unselect);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns only the changes. For a launch selection [a, b] and current [b, c], temp is the
     * common part [b]; removing it from both leaves [c] as newly checked and [a] as newly
     * unchecked. Both fields are changed in place, and a second call gives the same lists since
     * they no longer share entries.
     */
    private Intent getSelectResultIntent() {
        Intent intent = new Intent();
        ArrayList<String> temp = new ArrayList<String>(mPreCheckedListCopy);
        temp.retainAll(mCheckedList);
        mPreCheckedListCopy.removeAll(temp);
        mCheckedList.removeAll(temp);

        intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_CHECKED_LIST, mCheckedList);
        intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_UNCHECKED_LIST, mPreCheckedListCopy);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back returns the select diff with RESULT_CANCELED in select mode and the remaining list
        // in delete mode; preview mode closes with the default behaviour.
        if (mMode == MULIT_IMAGE_PICK_MODE_SELECT) {
            setResult(Activity.RESULT_CANCELED, getSelectResultIntent());
            finish();
        } else if(mMode == MULIT_IMAGE_PICK_MODE_DELETE) {
            setDeleteResult();
        } else {
            super.onBackPressed();
        }
    }

    private void setDeleteResult() {
        // Returns the URLs of the images still in the list with RESULT_OK, whether or not any were
        // deleted, and closes; after every image is deleted the list is empty.
        Intent intent = new Intent();
        ArrayList<String> previewList = new ArrayList<String>();
        for (PicViewObject imageMessage : mImageViewList) {
            String picUrl = imageMessage.getPicUrl();
            previewList.add(picUrl);
        }

        intent.putStringArrayListExtra(MULIT_IMAGE_RESULT_PREVIEW_LIST, previewList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
