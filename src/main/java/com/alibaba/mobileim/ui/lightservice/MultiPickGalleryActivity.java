/*
 * Shows a grid of device photos, either every picture or one bucket chosen by id, and lets the
 * user tick several and return their paths to the caller. Photo lists are loaded on a worker
 * thread and then posted back through a main-thread Handler into the list the adapter displays.
 * The current selection lives in the shared PhotoChooseHelper instance, which the caller can seed
 * with pre-checked paths. Tapping a tile or the preview button opens WXMultiImageActivity in pick
 * mode. Its checked and unchecked lists are merged back into the selection on return: an OK result
 * finishes with the selection, a cancel only refreshes the grid.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.WXMultiImageActivity;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.lightservice.common.GalleryAdapter;
import com.alibaba.mobileim.ui.lightservice.common.ImageBucket;
import com.alibaba.mobileim.ui.lightservice.common.ImageItem;
import com.alibaba.mobileim.ui.lightservice.common.OnCheckChangedListener;
import com.alibaba.mobileim.ui.lightservice.common.PhotoChooseHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own title, preview and finish buttons, for grid taps, and for adapter check
 * changes, and keeps the counters and buttons in step with the selection.
 */
public class MultiPickGalleryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnCheckChangedListener {

    /**
     * Request codes that onActivityResult tells apart: 901 for a tapped grid tile, 900 for the
     * preview button, and 902 for a bucket choice whose result reloads the grid.
     */
    private static final int SELECT_ITEM_REQUEST_CODE = 901;
    private static final int SELECT_PREVIEW_REQUEST_CODE = 900;
    public static final int SELECT_ALBUM_REQUEST_CODE = 902;

    /**
     * Backing list handed to the adapter at construction; it is only changed inside runnables
     * posted to mHandler, so additions and clears happen on the thread that created the handler.
     */
    private List<ImageItem> mImageItemList = new ArrayList<ImageItem>();

    /**
     * Created in init on the thread running onCreate, so the posted runnables run there too.
     */
    private Handler mHandler;

    private String mBucketId;
    /**
     * Stays -1 when the MAX_COUNT extra is absent; it is passed on unchanged to the adapter and to
     * the single-image viewer.
     */
    private int mMaxCount;
    private String mMaxToast;
    private IWangXinAccount mAccount;

    private Button finish_btn;
    private ImageView imgNoMedia;
    private GridView gridGallery;
    private GalleryAdapter mAdapter;
    private TextView mSelectedCount;
    private Button mPreviewBtn;
    /**
     * Shared instance from PhotoChooseHelper.getHelper(); its selected list is read when counting,
     * previewing and building the result.
     */
    private PhotoChooseHelper photoChooseHelper;

    /**
     * Extra key under which setResult() returns the selected paths as a string ArrayList.
     */
    public static final String RESULT_LIST = "result_list";

    /**
     * Intent extra keys read in init: limit, toast text, paths to pre-select, and the bucket to
     * show (empty or missing means all pictures).
     */
    public static final String MAX_COUNT = "maxCount";
    public static final String PRE_CHECKED = "pre_checked_images";
    public static final String BUCKET_ID = "bucketId";

    public static final String MAX_TOAST = "max_toast";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_pick_gallery);
        // Without an account the activity finishes before init runs, so views and the adapter stay
        // null; onDestroy checks mAdapter for that reason.
        mAccount = WangXinApi.getInstance().getAccount();
        if(null == mAccount){
            this.finish();
            return;
        }
        init();
    }

    /**
     * Reads the launch extras, wires every button and the grid, then starts an async load of
     * either all images or one bucket, depending on whether a bucket id was given.
     */
    @TargetApi(9)
    private void init() {
        Intent intent = getIntent();
        ArrayList<String> preChecked = null;
        if (intent != null) {
            mMaxCount = intent.getIntExtra(MAX_COUNT, -1);
            mMaxToast = intent.getStringExtra(MAX_TOAST);
            preChecked = intent.getStringArrayListExtra(PRE_CHECKED);
            mBucketId = intent.getStringExtra(BUCKET_ID);
        }

        mHandler = new Handler();
        CharSequence title = "图片";
        setTitle(title);

        View title_back = this.findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);

        TextView title_btn = (TextView) this.findViewById(R.id.title_button);
        title_btn.setVisibility(View.VISIBLE);
        title_btn.setText(R.string.cancel);
        title_btn.setBackgroundDrawable(null);
        title_btn.setOnClickListener(this);
        title_btn.setTextColor(android.graphics.Color.WHITE);

        finish_btn = (Button) this.findViewById(R.id.finish);
        finish_btn.setOnClickListener(this);

        mPreviewBtn = (Button) this.findViewById(R.id.preview);
        mPreviewBtn.setOnClickListener(this);

        mSelectedCount = (TextView) this.findViewById(R.id.selected_count);
        mSelectedCount.setOnClickListener(this);

        gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(true);

        // The adapter shares mImageItemList rather than copying it, which is why the later addAll
        // calls need only notifyDataSetChanged.
        mAdapter = new GalleryAdapter(getApplicationContext(),
                mImageItemList);

        gridGallery.setOnItemClickListener(this);
        mAdapter.setMaxCount(mMaxCount);

        mAdapter.setMaxToast(mMaxToast);
        mAdapter.setOnCheckChangedListener(this);
        gridGallery.setAdapter(mAdapter);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
        // The helper must be initialised with a context before any of its selection or image lists
        // are used below.
        photoChooseHelper = PhotoChooseHelper.getHelper();
        photoChooseHelper.init(getApplicationContext());
        // An empty or missing bucket id selects the all-pictures branch.
        if (TextUtils.isEmpty(mBucketId)) {
            //All pictures
            mSelectedCount.setVisibility(View.GONE);
            // Pre-checked paths are appended to the helper's list without checking for duplicates,
            // so a path already selected would be counted twice; two new paths on an empty list
            // give a count of 2.
            List<String> selectSet = photoChooseHelper.getSelectedList();
            if (preChecked != null && preChecked.size() > 0){
                selectSet.addAll(preChecked);
                int count = selectSet.size();
                mSelectedCount.setText(String.valueOf(count));
                mPreviewBtn.setEnabled(true);
            }else{
                mPreviewBtn.setEnabled(false);
            }
            // Image lookup runs off the main thread; the result is posted back so the adapter is
            // only touched from the handler's thread, and checkImageStatus runs only once the data
            // is in place.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    final List<ImageItem> imageItems = photoChooseHelper.getImageItemList();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageItems != null) {
                                mImageItemList.addAll(imageItems);
                                mAdapter.notifyDataSetChanged();
                                checkImageStatus();
                            }
                        }
                    });
                }
            }, true);
        } else {
            //for single bucket
            List<String> selectSet = photoChooseHelper.getSelectedList();
            // Single-bucket mode reuses whatever selection the helper already holds; with none,
            // preview stays disabled.
            if (selectSet != null) {
                int count = selectSet.size();
                if (count > 0) {
                    mSelectedCount.setText(String.valueOf(count));
                } else {
                    mPreviewBtn.setEnabled(false);
                }
            }
            // Loads only the named bucket; if the helper finds no such bucket, nothing is posted
            // and the grid stays as it was.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    final ImageBucket imageBucket = photoChooseHelper.getImageBucket(mBucketId);
                    if (imageBucket != null) {
                        final List<ImageItem> imageItems = imageBucket.getImageList();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageItems != null) {
                                    mImageItemList.addAll(imageItems);
                                    mAdapter.notifyDataSetChanged();
                                    checkImageStatus();
                                }
                            }
                        });
                    }
                }
            }, true);
        }
    }

    /**
     * Switches the grid to another bucket after an album pick, keeping the current selection and
     * refreshing the count from the helper first.
     */
    private void reInit(final String bucketId){
        List<String> selectSet = photoChooseHelper.getSelectedList();
        if (selectSet != null) {
            int count = selectSet.size();
            if (count > 0) {
                mSelectedCount.setText(String.valueOf(count));
            } else {
                mPreviewBtn.setEnabled(false);
            }
        }
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                final ImageBucket imageBucket = photoChooseHelper.getImageBucket(bucketId);
                if (imageBucket != null) {
                    final List<ImageItem> imageItems = imageBucket.getImageList();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageItems != null) {
                                // Clearing before adding replaces the previous bucket's images
                                // instead of appending to them, as the init loads do.
                                mImageItemList.clear();
                                mImageItemList.addAll(imageItems);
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
     * Shows the no-media image only when the adapter has no items; it is called only after a load
     * has been posted.
     */
    private void checkImageStatus() {
        if (mAdapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the adapter's selection: a positive count is appended in parentheses to the finish
     * label and enables preview; zero restores the plain label, hides the count and disables
     * preview.
     */
    private void updateSelectedCountView() {
        List<String> selectOld = mAdapter.getSelectedSet();
        if (selectOld != null) {
            int count = selectOld.size();
            if (count > 0) {
                finish_btn.setText("完成(" + String.valueOf(count) + ")");
                mPreviewBtn.setEnabled(true);
            } else {
                finish_btn.setText("完成");
                mSelectedCount.setVisibility(View.GONE);
                mPreviewBtn.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees adapter resources only if init built the adapter.
        if (mAdapter != null)
            mAdapter.recycle();
        super.onDestroy();
    }

    /**
     * Back and the title back arrow both finish without setting a result, unlike the cancel
     * button, which also recycles the helper and reports RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        onback();
        super.onBackPressed();
    }

    private void onback() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onback();
                break;
            // Cancel recycles the shared helper before finishing, so the selection is not carried
            // into the next use.
            case R.id.title_button:
                PhotoChooseHelper.getHelper().recycle();
                setResult(RESULT_CANCELED);
                MultiPickGalleryActivity.this.finish();
                break;
            // Preview shows only the selected paths, each used as both preview and full URL,
            // opening at index 0; with nothing selected it does nothing.
            case R.id.preview: {
                List<String> selectedList = PhotoChooseHelper.getHelper().getSelectedList();
                if (selectedList != null && selectedList.size() > 0) {

                    List<PicViewObject> pvos = new ArrayList<PicViewObject>();
                    ArrayList<String> checkedList = new ArrayList<String>();
                    if (selectedList != null && selectedList.size() > 0) {
                        // Ids are numbered from 100 in selection order, so three selected paths
                        // get ids 100, 101 and 102.
                        long id = 100;
                        for (String str : selectedList) {
                            PicViewObject pic = new PicViewObject();
                            pic.setPicPreViewUrl(str);
                            pic.setPicUrl(str);
                            pic.setPicId(id++);
                            pic.setPicType(1);
                            pvos.add(pic);
                            checkedList.add(str);
                        }
                    }

                    MulitImageVO vo = new MulitImageVO(0, pvos);
                    Intent intent = new Intent(this, WXMultiImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mulit_image_vo", vo);
                    intent.putExtra("mulit_image_vo", bundle);
                    // Pick mode 1 plus the checked list let the viewer show each image's tick
                    // state and report back the checked and unchecked paths.
                    intent.putExtra("mulit_image_pick_mode", 1);
                    intent.putStringArrayListExtra("mulit_image_checked_list", checkedList);

                    startActivityForResult(intent, SELECT_PREVIEW_REQUEST_CODE);
                }
            }
            break;
            case R.id.finish:
                setResult();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the viewer on every image in the current list, starting at the tapped position; the
     * list is the one the adapter was built on, so positions match the grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        List<PicViewObject> pvos = new ArrayList<PicViewObject>();
        ArrayList<String> checkedList = new ArrayList<String>();
        // Copies the helper's selection so the viewer receives a snapshot rather than the live
        // list.
        checkedList.addAll(PhotoChooseHelper.getHelper().getSelectedList());
        if (mImageItemList != null && mImageItemList.size() > 0) {
            // Thumbnails serve as previews and full image paths as URLs; ids again count up from
            // 100 in list order.
            long picId = 100;
            for (ImageItem imageItem : mImageItemList) {
                String imgPath = imageItem.getImagePath();
                String thumb = imageItem.getThumbnailPath();
                PicViewObject pic = new PicViewObject();
                pic.setPicPreViewUrl(thumb);
                pic.setPicUrl(imgPath);
                pic.setPicId(picId++);
                pic.setPicType(1);
                pvos.add(pic);
            }
        }

        MulitImageVO vo = new MulitImageVO(position, pvos);
        Intent intent = new Intent(this, WXMultiImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mulit_image_vo", vo);
        intent.putExtra("mulit_image_vo", bundle);
        intent.putExtra("mulit_image_pick_mode", 1);
        intent.putStringArrayListExtra("mulit_image_checked_list", checkedList);
        // Unlike the preview path, this launch also forwards the limit and toast so the viewer can
        // enforce the same cap.
        intent.putExtra(MAX_COUNT, mMaxCount);
        intent.putExtra(MAX_TOAST, mMaxToast);
        // A failure to start the viewer is logged and the tap is otherwise ignored.
        try {
            startActivityForResult(intent, SELECT_ITEM_REQUEST_CODE);
        } catch (Exception e) {
            WxLog.e("Exception", e.getMessage(), e);
        }

    }

    /**
     * Single-pick handler: returns just the tapped image's path under "single_path" with RESULT_OK
     * and finishes immediately.
     */
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ImageItem item = mAdapter.getItem(position);
            Intent data = new Intent().putExtra("single_path", item.getImagePath());
            setResult(Activity.RESULT_OK, data);
            MultiPickGalleryActivity.this.finish();
        }
    };

    /**
     * Called by the adapter whenever a tile's check state changes, so the finish label and preview
     * button follow each tick.
     */
    @Override
    public void OnCheckChanged() {
        updateSelectedCountView();
    }

    /**
     * Copies the helper's selection into a fresh ArrayList before recycling the helper, so the
     * returned list is built before the helper is recycled.
     */
    private void setResult() {
        ArrayList<String> multiSelect = new ArrayList<String>(photoChooseHelper.getSelectedList());
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_LIST, multiSelect);
        setResult(Activity.RESULT_OK, data);
        PhotoChooseHelper.getHelper().recycle();
        MultiPickGalleryActivity.this.finish();
    }

    /**
     * Handles a bucket choice and the viewer's returns from a grid tap or from preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // A bucket result carries the new id under "bucketId" and reloads the grid in place.
            if (requestCode == SELECT_ALBUM_REQUEST_CODE) {
                String bucketId = data.getStringExtra("bucketId");
                reInit(bucketId);
            }else if(requestCode == SELECT_ITEM_REQUEST_CODE || requestCode == SELECT_PREVIEW_REQUEST_CODE){
                ArrayList<String> checkList = data.getStringArrayListExtra("mulit_image_result_checked_list");
                ArrayList<String> uncheckList = data.getStringArrayListExtra("mulit_image_result_unchecked_list");
                List<String> originSelected = mAdapter.getSelectedSet();
                if(originSelected != null){
                    // Unchecked paths are removed before checked ones are added, so a path present
                    // in both lists ends up selected.
                    originSelected.removeAll(uncheckList);
                    originSelected.addAll(checkList);
                }
                // An OK from the viewer ends this screen at once with the merged selection.
                setResult();
            }
        } else {
            // On cancel the viewer's changes are still merged, but the screen stays open; the grid
            // and counts are refreshed so tick marks match.
            if (resultCode == RESULT_CANCELED) {
                if(requestCode == SELECT_ITEM_REQUEST_CODE || requestCode == SELECT_PREVIEW_REQUEST_CODE){
                    if(data != null){
                        ArrayList<String> checkList = data.getStringArrayListExtra("mulit_image_result_checked_list");
                        ArrayList<String> uncheckList = data.getStringArrayListExtra("mulit_image_result_unchecked_list");
                        List<String> originSelected = mAdapter.getSelectedSet();
                        if(originSelected != null){
                            originSelected.removeAll(uncheckList);
                            originSelected.addAll(checkList);
                        }
                        // Redraws tiles so their check marks reflect the merged selection before
                        // the counters are recomputed.
                        mAdapter.notifyDataSetChanged();
                        updateSelectedCountView();
                    }
                }
            }
        }


    }
}
