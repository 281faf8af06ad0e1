/*
 * Collects written feedback and up to eight photos for one trade record, uploads the photos one at
 * a time, then submits the text with the returned upload keys through LsActRest.saveFeedback.
 * Photos can come from the camera and its preview screen, a strip of recent device images in a
 * popup, or a multi-pick gallery, and every route ends in the PhotoChoosedAdapter list, where a
 * trailing null entry is the add tile. Unsent work is kept as a JSON draft row keyed by
 * tradeRecordId: loadDraft fills the form at the end of onCreate, and both back paths compare the
 * form against it before offering saveDraft.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.model.lightservice.LsUnSentFeedback;
import com.alibaba.mobileim.gingko.model.lightservice.LsUnSentFeedbackDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.MTopResult;
import com.alibaba.mobileim.gingko.upload.FileUploadManager;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.lightservice.adapter.PhotoChoosedAdapter;
import com.alibaba.mobileim.ui.lightservice.widget.LsCourseFeedBackPhotoChooseAdapter;
import com.alibaba.mobileim.ui.model.ActivityCardVO;
import com.alibaba.mobileim.ui.model.ActivityVO;
import com.alibaba.mobileim.ui.model.LsFeedbackSaveItem;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.OnCheckChangedListener;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.xblink.util.ImageTool;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.upload.FileUploadListener;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

/**
 * Registered as the click listener for the publish button, the photo icon and the popup's
 * take-photo, choose-photo and cancel buttons. getShareView and fillResultActivityItem are static
 * and build a read-only view from Intent extras without an instance.
 */
public class LsCourseFeedbackExtActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Extra keys read by onCreate from the launching Intent; ACTIVITY_VO and ACTIVITY_CARD_VO are
     * also read by getShareView.
     */
    public static final String SERVANT_ID = "SERVANT_ID";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String ACTIVITY_CARD_VO = "ACTIVITY_CARD_VO";
    public static final String ACTIVITY_VO = "ACTIVITY_VO";
    public static final String TRADERECORD_ID = "TRADERECORD_ID";
    public static final int ACTIVITY_FEEDBACK_PUBLISH = 100;
    /**
     * Request codes matched in onActivityResult for the camera capture, the preview that follows
     * it and the multi-pick gallery; the image viewer opened from the grid uses the literal 24
     * instead.
     */
    public final static int CAMERA_WITH_DATA = 0x01;
    public final static int IMAGE_CAMERA_WITH_DATA = 0x02;
    public final static int MULIT_PIC_CHOOSE_WITH_DATA = 0x04;
    /**
     * Toast text shown when the camera is asked for while MAX_PHOTO_NUM real photos are already
     * chosen.
     */
    private static final String MAX_PHOTO_CHOOSE_TOAST = "最多选择8个图片";
    private long servantId;
    private long activityId;
    private long tradeRecordId;

    /**
     * Bound to the main looper so upload callbacks and pool threads can post UI work back from any
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GridView photoChoosedView;
    private PhotoChoosedAdapter adapter;
    private LsPopupWindow lsPopupWindow;
    private View cancel;
    private TextView takePhotoButton;
    private View choosePhotoButton;
    /**
     * File the camera writes into; it is created on a pool thread before the camera starts and
     * read again in onActivityResult to open the preview.
     */
    private File imageTempFile;
    private EditText feedbackText;
    private TextView mInputNumberInfo;
    private GifView gifView;
    private View closeUploadProgress;
    private TextView progressTip;
    /**
     * Pending uploads for the current submission, head first. Each finish callback removes index 0
     * and starts the new head. A new list is made per submission, so callbacks and the timeout
     * compare their captured list with this field to ignore an earlier attempt.
     */
    private List<UploadFileInfo> uploadInfos;
    private Dialog uploadDialog;
    /**
     * Set by the upload dialog's close button or by the timeout that clicks it; checked before
     * each next upload and before the final submit so the chain stops.
     */
    private boolean isCancelUploadProcess;
    private LsCourseFeedBackPhotoChooseAdapter mPhotoQuickChooseAdapter;
    private RecyclerView mPhotoQuickChooseList;
    private ArrayList<String> checkedList = new ArrayList<String>();
    private List<ImageItem> mPhotoQuickChooseDataList = new ArrayList<ImageItem>();
    /**
     * Paths ticked in the quick-pick strip. The strip's adapter receives this same list and fills
     * it, and onClick reads it when the take-photo button is acting as confirm.
     */
    private ArrayList<String> mPhotoQuickChooseCheckedList = new ArrayList<String>();
    private ImageLoader mImageLoader;
    private ProgressDialog mProgressDialog;
    /**
     * Text and photo list as loaded from the draft; the back paths compare the current form with
     * these. Both stay empty when no draft exists.
     */
    private String textFromDraft;
    private List<PhotoChoosedAdapter.PhotoItem> picPathFromDraft = new ArrayList<PhotoChoosedAdapter.PhotoItem>();

    /**
     * Limit on real photos. The tile is removed once the list reaches MAX_PHOTO_NUM + 1 entries,
     * so eight photos show no add cell.
     */
    private static final int MAX_PHOTO_NUM = 8;

    /**
     * Builds the screen, reads the Intent extras, wires the photo grid and popup, and restores any
     * draft last, because loadDraft fills feedbackText and the adapter created here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_feedback_layout);

        // Page tracking is only enabled outside debug builds; the click event below is sent in
        // both cases.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("Page_QFW_Lesson_Feedback");
        }
        TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Lesson_Feedback_View");

        TextView titleText = (TextView) findViewById(R.id.title_text);
        View leftBackView = findViewById(R.id.title_back);
        if (leftBackView != null) {
            leftBackView.setVisibility(View.VISIBLE);
            // Mirrors onBackPressed without the popup check: decide whether the form differs from
            // the loaded draft, then discard, ask to save, or just leave.
            leftBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    String currentText = feedbackText.getText().toString();
                    boolean ischeckDraftChanged = true;
                    // Text counts as unchanged when equal to the draft or when both are empty, so
                    // a null draft text matches an empty box. Photos are then compared position by
                    // position on originPicUrl, tile included: draft [a, null] against current [a,
                    // b, null] differs by size, while [a, null] against [a, null] is unchanged.
                    if (TextUtils.equals(textFromDraft,currentText) || (TextUtils.isEmpty(textFromDraft) && TextUtils.isEmpty(currentText))){
                        if (picPathFromDraft.size() != adapter.getPhotos().size()){
                            ischeckDraftChanged = true;
                        }else {
                            ischeckDraftChanged = false;
                            if (picPathFromDraft.size() == adapter.getPhotos().size()){
                                for (int i = 0; i < picPathFromDraft.size(); i++){
                                    if (picPathFromDraft.get(i) == null && adapter.getPhotos().get(i) != null){
                                        ischeckDraftChanged = true;
                                        break;
                                    }
                                    if (picPathFromDraft.get(i) != null && adapter.getPhotos().get(i) == null){
                                        ischeckDraftChanged = true;
                                        break;
                                    }
                                    if (picPathFromDraft.get(i) != null && adapter.getPhotos().get(i) != null && !TextUtils.equals(picPathFromDraft.get(i).originPicUrl,adapter.getPhotos().get(i).originPicUrl)){
                                        ischeckDraftChanged = true;
                                        break;
                                    }
                                }

                            }
                        }
                    }else {
                        ischeckDraftChanged = true;
                    }

                    //如果没有选择图片，并且也没有输入文字，则不用保存草稿直接退出
                    if (ischeckDraftChanged) {

                        // Changed down to nothing, with empty text and no real photos as the
                        // adapter counts them: any stored draft for this record is deleted so an
                        // emptied form is not restored later, and the screen closes without
                        // asking.
                        if (TextUtils.isEmpty(currentText) && adapter.getRealCount() == 0){

                            LsUnSentFeedbackDao feedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                            // Draft rows are matched on the trade record id as a string, the same
                            // form saveDraft stores.
                            List<LsUnSentFeedback> feedLists = feedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                            if (feedLists != null && feedLists.size() > 0){
                                for (LsUnSentFeedback feed : feedLists){
                                    feedbackDao.delete(feed);
                                }
                            }
                            finish();
                        }else {
                            // Otherwise the user is asked. Saving finishes the activity once the
                            // draft write completes, while cancel leaves without touching the
                            // stored draft.
                            AlertDialog.Builder builder = new WxAlertDialog.Builder(LsCourseFeedbackExtActivity.this);
                            builder.setTitle("是否保存草稿？");
                            builder.setMessage("保存草稿后，下次回来会自动填充所编辑内容");
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveDraft();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                    }else{
                        finish();
                    }

                }
            });
        }

        // init and recycle run here, before the strip's background load asks the same helper for
        // getImageItemList.
        PhotoChooseHelper.getHelper().init(this);
        PhotoChooseHelper.getHelper().recycle();
        // A Volley queue and the shared image cache back mImageLoader, which loads the activity
        // card picture.
        final RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(this, Constants.imageRootPath);
        mImageLoader = new ImageLoader(queue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
        mProgressDialog = new ProgressDialog(this);
        initUploadDialog();

        View activityCardItem = findViewById(R.id.activity_item);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle){
            servantId = bundle.getLong(SERVANT_ID, 0);
            activityId = bundle.getLong(ACTIVITY_ID, 0);
            // -1 when absent. This value is the draft key, the trade record sent to saveFeedback
            // and the id used for the order detail jump.
            tradeRecordId = bundle.getLong(TRADERECORD_ID, -1);
            ActivityCardVO activityCardVO = (ActivityCardVO) bundle.getSerializable(ACTIVITY_CARD_VO);
            // Without a card the card area is hidden; with one, a non-empty card title also
            // replaces the page title.
            if (activityCardVO == null){
                activityCardItem.setVisibility(View.GONE);
            }else {
                if (!TextUtils.isEmpty(activityCardVO.title)){
                    titleText.setText(activityCardVO.title);
                }
                //加载活动卡片图片和内容
                fillActivityItem(activityCardItem, activityCardVO);

            }
        }

        //选择本地图片
        ((ImageView)findViewById(R.id.picture_select_icon)).setOnClickListener(this);

        ((TextView)findViewById(R.id.title_button)).setOnClickListener(this);

        feedbackText = (EditText) findViewById(R.id.feedback_text);
        feedbackText.addTextChangedListener(myTextWatcher);

        mInputNumberInfo = (TextView) findViewById(R.id.input_number_info);
        photoChoosedView = (GridView)findViewById(R.id.choosedView);

        // The grid starts with a single null entry, the add tile, laid out in one column; once
        // real photos exist it switches to four columns.
        List<PhotoChoosedAdapter.PhotoItem> photos = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
        photos.add(null);
        adapter = new PhotoChoosedAdapter(this,photos);
        photoChoosedView.setAdapter(adapter);
        if (adapter.getPhotos().size() == 1 && adapter.getPhotos().contains(null)){
            photoChoosedView.setNumColumns(1);
        }else {
            photoChoosedView.setNumColumns(4);
        }
        lsPopupWindow = new LsPopupWindow(this);
        // The popup content is built through this callback, which assigns takePhotoButton,
        // mPhotoQuickChooseAdapter and mPhotoQuickChooseList; the grid click handler and onClick
        // use these fields.
        lsPopupWindow.initView(photoChoosedView,R.layout.choose_pic_layout,R.dimen.ls_act_feedback_choose_photo_height,new LsPopupWindow.ViewInit() {
            @Override
            public void initView(View view) {
                takePhotoButton = (TextView) view.findViewById(R.id.take_photo);
                choosePhotoButton = view.findViewById(R.id.choose_photo);
                cancel = view.findViewById(R.id.cancel);
                cancel.setOnClickListener(LsCourseFeedbackExtActivity.this);
                mPhotoQuickChooseList = (RecyclerView)view.findViewById(R.id.photo_quick_choose_list);

                takePhotoButton.setOnClickListener(LsCourseFeedbackExtActivity.this);
                choosePhotoButton.setOnClickListener(LsCourseFeedbackExtActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(LsCourseFeedbackExtActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mPhotoQuickChooseCheckedList.clear();
                mPhotoQuickChooseAdapter = new LsCourseFeedBackPhotoChooseAdapter(LsCourseFeedbackExtActivity.this, mPhotoQuickChooseDataList,mPhotoQuickChooseCheckedList);
                if (adapter != null){
                    // The strip may select only what is left of the limit: with 3 photos chosen
                    // the max is 5 and the toast is formatted with 5.
                    mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM - adapter.getRealCount());
                    mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast),(MAX_PHOTO_NUM - adapter.getRealCount())));
                }else {
                    mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM);
                    mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast),(MAX_PHOTO_NUM)));
                }
                // The take-photo button doubles as confirm. With picks it shows the count in blue,
                // otherwise the exact camera label in grey, and onClick tests that label to choose
                // its branch.
                mPhotoQuickChooseAdapter.setmOnCheckChangedListener(new OnCheckChangedListener() {
                    @Override
                    public void OnCheckChanged() {
                        if (mPhotoQuickChooseCheckedList != null && mPhotoQuickChooseCheckedList.size() > 0){
                            takePhotoButton.setText("完成("+mPhotoQuickChooseCheckedList.size()+"张)");
                            takePhotoButton.setTextColor(Color.parseColor("#1A92ED"));
                        }else {
                            takePhotoButton.setText("拍照");
                            takePhotoButton.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                });
                mPhotoQuickChooseList.setLayoutManager(layoutManager);
                mPhotoQuickChooseList.setAdapter(mPhotoQuickChooseAdapter);
                mPhotoQuickChooseList.setHasFixedSize(true);

                //这部分在后台异步线程做
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                    @Override
                    public void run() {
                        final List<ImageItem> localImageItemList = PhotoChooseHelper.getHelper().getImageItemList();
                        final List<ImageItem> allPics = new ArrayList<ImageItem>();
                        if (null != localImageItemList){
                            for (ImageItem localImageItem : localImageItemList){
                                if (null != localImageItem){
                                    String originUrl = localImageItem.getImagePath();
                                    // Keeps images under camera, screenshot and pictures folders
                                    // by a case-insensitive substring test. indexOf > 0 needs the
                                    // word after the first character, e.g.
                                    // /storage/emulated/0/DCIM/x.jpg passes.
                                    if (null != originUrl && (originUrl.toLowerCase().indexOf("dcim") > 0 || originUrl.toLowerCase().indexOf("screenshots") > 0 || originUrl.toLowerCase().indexOf("pictures") > 0)){
                                        allPics.add(localImageItem);
                                    }
                                }
                            }
                        }

                        // If the filter kept nothing, every scanned image is offered instead.
                        if (allPics.isEmpty() && null != localImageItemList){
                            allPics.addAll(localImageItemList);
                        }
                        //UI相关的操作放在UI线程做
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // At most the first 50 images are shown, so 120 matches give 50
                                // items. When the helper returned null the strip is left as it
                                // was.
                                if (null != localImageItemList){
                                    mPhotoQuickChooseDataList.clear();
                                    if (allPics.size() > 50){
                                        mPhotoQuickChooseDataList.addAll(allPics.subList(0,50));
                                    }else {
                                        mPhotoQuickChooseDataList.addAll(allPics);
                                    }
                                    mPhotoQuickChooseAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                },true);
            }
        });
        photoChoosedView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the last cell while it is the null tile opens the popup; any other cell
                // opens the image viewer.
                if (position >= adapter.getCount() - 1
                        && adapter.getItem(position) == null) {

                    takePhotoButton.setText("拍照");
                    takePhotoButton.setTextColor(Color.parseColor("#333333"));
                    //这里弹出对话框选拍照还是选择图片
                    mPhotoQuickChooseAdapter.getmSelectedList().clear();
                    if (adapter != null){
                        mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM - adapter.getRealCount());
                        mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast),(MAX_PHOTO_NUM - adapter.getRealCount())));
                    }else {
                        mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM);
                        mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast),(MAX_PHOTO_NUM)));
                    }
                    mPhotoQuickChooseAdapter.notifyDataSetChanged();
                    mPhotoQuickChooseList.scrollToPosition(0);
                    // With no device images the strip is hidden and the shorter popup height is
                    // used.
                    if (mPhotoQuickChooseAdapter.getItemCount() == 0){
                        mPhotoQuickChooseList.setVisibility(View.GONE);
                        lsPopupWindow.setPopUpWindowHeight(R.dimen.ls_act_feedback_choose_photo_height2);
                    }else{
                        mPhotoQuickChooseList.setVisibility(View.VISIBLE);
                        lsPopupWindow.setPopUpWindowHeight(R.dimen.ls_act_feedback_choose_photo_height);
                    }
                    hideKeyBoard();
                    lsPopupWindow.showPopUpWindow();
                } else {
                    List<PhotoChoosedAdapter.PhotoItem> itemList = adapter.getPhotos();
                    int size = itemList.size();
                    // size > 1 rules out the lone add tile. Viewer items get ids from 1 in list
                    // order, skipping nulls; since the tile sits last, the tapped position also
                    // indexes the real photos.
                    if (size > 1){
                        List<PicViewObject> images = new ArrayList<PicViewObject>();
                        Long index = 0L;
                        for (PhotoChoosedAdapter.PhotoItem item : itemList){
                            if (null != item){
                                PicViewObject mPicViewObject = new PicViewObject();
                                mPicViewObject.setPicId(++index);
                                mPicViewObject.setPicPreViewUrl(item.compPicUrl);
                                mPicViewObject.setPicUrl(item.originPicUrl);
                                mPicViewObject.setFrom(0);
                                mPicViewObject.setPicType(1);
                                images.add(mPicViewObject);
                            }
                        }
                        MulitImageVO mulitImageVO = new MulitImageVO(position, images);
                        Intent intent = new Intent(LsCourseFeedbackExtActivity.this, MultiImageActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("mulit_image_vo", mulitImageVO);
                        intent.putExtra("mulit_image_vo",mBundle);
                        // The viewer opens in pick mode 2 with its title hidden; its result
                        // returns under request code 24.
                        intent.putExtra("mulit_image_pick_mode", 2);
                        intent.putExtra("mulit_image_title_button_visable", false);
                        intent.putExtra("mulit_image_hide_title", true);
                        intent.putExtra("mulit_image_single_touch_back", true);
                        intent.putExtra("caller_from", 1);
                        // The viewer, like the gallery below, receives a UserContext built from
                        // the logged-in user id and app key.
                        intent.putExtra("user_context",new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
                        startActivityForResult(intent, 24);
                    }
                }
            }
        });

        loadDraft();
    }

    /**
     * The upload dialog cannot be closed by back or an outside touch; its close button is the
     * user's only way out, and it also sets isCancelUploadProcess so pending callbacks stop
     * starting new uploads.
     */
    private void initUploadDialog() {
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadDialog.setContentView(R.layout.ls_feedback_upload_progress);
        gifView = (GifView) uploadDialog.findViewById(R.id.gif_loading);
        progressTip = (TextView) uploadDialog.findViewById(R.id.progress_tip);
        closeUploadProgress = uploadDialog.findViewById(R.id.close);
        closeUploadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadProgressDialog();
                isCancelUploadProcess = true;
            }
        });
    }

    /**
     * 加载活动卡片详情
     */
    private void fillActivityItem(View activityCardInfoItem, ActivityCardVO activityCardVO) {

        // Card text comes from the card view, while the interest and sign-up counters are found on
        // the activity layout, and the card's button row is hidden.
        TextView distance = (TextView) activityCardInfoItem.findViewById(R.id.distance);
        TextView time = (TextView) activityCardInfoItem.findViewById(R.id.time);
        TextView name = (TextView) activityCardInfoItem.findViewById(R.id.name);
        WXNetworkImageView image = (WXNetworkImageView) activityCardInfoItem.findViewById(R.id.image);
        TextView fanCount = (TextView) findViewById(R.id.fan_count_view);
        TextView count = (TextView) findViewById(R.id.count_view);
        findViewById(R.id.button_container).setVisibility(View.GONE);
        fanCount.setText("感兴趣人数" + activityCardVO.fanCount);
        count.setText("报名人数" + activityCardVO.count);
        name.setText(activityCardVO.title);
        time.setText(CommonUtil.getTimeStringFromUnixTime(this,activityCardVO.activityDate));
        StringBuilder builder = new StringBuilder();
        // The location line joins the computed distance and the address with a comma.
        builder.append(CommonUtil.getDistanceStringFrom(this, activityCardVO.lng, activityCardVO.lat));
        builder.append(",").append(activityCardVO.address);
        distance.setText(builder.toString());
        // The picture is requested only when a URL exists, with the loading image as both
        // placeholder and error image.
        if (!TextUtils.isEmpty(activityCardVO.activityPic)) {
            image.setEnable(true);
            image.setPlaceHoldImageResId(R.drawable.pic_loading);
            image.setErrorImageResId(R.drawable.pic_loading);
            image.setImageUrl(activityCardVO.activityPic, mImageLoader);
        }

    }

    /**
     * 显示上传图片进度的窗口
     */
    private void showUploadProgressDialog() {
        // Returns at once if the dialog is missing or already showing, so repeated calls do not
        // restart the animation.
        if (uploadDialog != null && !uploadDialog.isShowing()){
            uploadDialog.show();
        }else {
            return;
        }
        // The loading GIF is decoded once, on an AsyncTask, with each frame's delay set to 75;
        // later shows replay the frames already set on gifView.
        if (gifView.getFrames() == null || gifView.getFrames().size() <= 0){
            final AsyncTask<Void, Integer, List<GifFrame>> task = new AsyncTask<Void, Integer, List<GifFrame>>() {
                @Override
                protected List<GifFrame> doInBackground(Void... params) {
                    List<GifFrame> data = new ArrayList<GifFrame>();
                    InputStream is = null;
                    try {
                        is = getResources().openRawResource(R.raw.ls_feedback_loading);
                        GifDecoder decoder = new GifDecoder();
                        decoder.read(is);
                        data.addAll(decoder.getFrames());
                        if (data != null){
                            for (GifFrame frame : data){
                                frame.setDelay(75);
                            }
                        }
                    } catch (Exception e) {
                        WxLog.e("WxRuntimeException",e.getMessage(),e);
                    } finally {
                        if (is != null){
                            try {
                                is.close();
                            } catch (IOException e) {
                                WxLog.e("WxRuntimeException",e.getMessage(),e);
                            }
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(List<GifFrame> frames) {
                    // Frames are handed to the view and playback starts on the main thread.
                    gifView.setFrames(frames);
                    gifView.startPlay();
                    super.onPostExecute(frames);
                }
            };

            task.execute();
        }else {
            gifView.startPlay();
        }
    }

    /**
     * 隐藏上传图片进度的窗口
     */
    private void hideUploadProgressDialog() {
        // Does nothing when the dialog is not showing, so the error, close and finish paths can
        // all call it.
        if (uploadDialog != null && uploadDialog.isShowing()){
            gifView.stopPlay();
            uploadDialog.dismiss();
        }
    }

    /**
     * Handles the publish button and the popup's take-photo or confirm, gallery and cancel
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            //这里要检查有没有网络，没有网络的话要提示
            case R.id.title_button:
                hideKeyBoard();
                TBS.Adv.ctrlClicked("Page_QFW_Lesson_Feedback", CT.Button, "QFW_Click_PublishFeedback");
                /**
                 * 提交
                 */
                final String feedbackContent = feedbackText.getText().toString();
                // Publishing needs at least 10 characters; empty and short text show the same
                // toast and nothing is sent.
                if (TextUtils.isEmpty(feedbackContent)){
                    Toast.makeText(this,"内容字数不能少于10个",Toast.LENGTH_SHORT).show();
                }else {
                    if (feedbackContent.length() >= 10){
                        //检查网络
                        if (!NetworkUtil.isNetworkAvailable(this)){
                            NotificationUtils.showToast(getString(R.string.ls_poor_network),this);
                            break;
                        }
                        //如果存在适配器没有图片，直接提交；如果存在图片，先逐张上传图片，所有正常传完后再提交，任意一张传不上去，提示传不上去，并终止上传
                        if (null != adapter){
                            // Each submission clears the cancel flag before building a fresh
                            // queue.
                            isCancelUploadProcess = false;
                            final List<PhotoChoosedAdapter.PhotoItem> photos = adapter.getPhotos();
                            final List<String> feedbackPicUrls = new ArrayList<String>();
                            boolean isContainImages = false;
                            // Real photos exist when the list holds the tile plus something, or
                            // holds no tile and is non-empty: [a, null] and eight photos count,
                            // [null] alone does not.
                            if (null != photos && photos.contains(null) && photos.size() > 1){
                                isContainImages = true;
                            }else if (null != photos && !(photos.contains(null)) && photos.size() > 0){
                                isContainImages = true;
                            }
                            //含有图片
                            if (isContainImages){
                                // currentInfos captures this new list, so callbacks and the timer
                                // from an older attempt see a different object and return.
                                uploadInfos = new ArrayList<UploadFileInfo>();
                                final List<UploadFileInfo> currentInfos = uploadInfos;
                                for (final PhotoChoosedAdapter.PhotoItem item : photos){
                                    if (null != item){
                                        UploadFileInfo uploadFileInfo = new UploadFileInfo();
                                        uploadFileInfo.setFilePath(item.originPicUrl);
                                        uploadFileInfo.setListener(new FileUploadListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onProgress(int i) {

                                            }

                                            // Runs when one upload ends: store the returned key on
                                            // the photo, drop the queue head, update the counter,
                                            // then start the next upload or, when the queue is
                                            // empty, submit. It runs on whatever thread the upload
                                            // manager calls back on, so UI text is posted through
                                            // handler.
                                            @Override
                                            public void onFinish(UploadFileInfo uploadFileInfo, String ossKey) {
                                                // Callbacks from a superseded submission leave the
                                                // new queue and the photos untouched.
                                                if (currentInfos != uploadInfos){
                                                    return;
                                                }
                                                // item is the photo captured by this listener, so
                                                // the key lands on the right entry even though the
                                                // queue only tracks its head.
                                                item.uploadUrl = ossKey;
                                                uploadInfos.remove(0);

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The counter is the 1-based index of the photo now
                                                        // uploading. With the tile, [a, b, null] and one
                                                        // left in the queue gives 3 - 1 = 2 of 2; without
                                                        // it, eight photos with seven left gives 8 - 7 + 1 =
                                                        // 2 of 8.
                                                        if (photos.contains(null)){
                                                            progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),(photos.size() - uploadInfos.size()),(photos.size() - 1)));
                                                        }else {
                                                            progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),(photos.size() - uploadInfos.size() + 1),(photos.size())));
                                                        }
                                                    }
                                                });
                                                // Compression happens just before each upload, so
                                                // only files still to be sent are processed; a
                                                // cancel stops the chain here.
                                                if (uploadInfos != null && uploadInfos.size() > 0 && (!isCancelUploadProcess)){
                                                    compressUploadFileIfPossible(uploadInfos.get(0));
                                                    FileUploadManager.uploadFile(uploadInfos.get(0));
                                                }else if (uploadInfos != null && uploadInfos.size() == 0 && (!isCancelUploadProcess)){
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressTip.setText(R.string.upload_feedback);
                                                        }
                                                    });
                                                    //收集已上传图片的地址，并删除草稿
                                                    for (PhotoChoosedAdapter.PhotoItem photo : photos){
                                                        if (photo != null && !TextUtils.isEmpty(photo.uploadUrl)){
                                                            feedbackPicUrls.add(photo.uploadUrl);
                                                        }
                                                    }
                                                    // The stored draft is deleted before the server
                                                    // call, so it is gone even if the submission then
                                                    // fails.
                                                    LsUnSentFeedbackDao feedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                                                    List<LsUnSentFeedback> feedLists = feedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                                                    if (feedLists != null && feedLists.size() > 0){
                                                        for (LsUnSentFeedback feed : feedLists){
                                                            feedbackDao.delete(feed);
                                                        }
                                                    }
                                                    // saveFeedback is called directly on this callback
                                                    // thread and its result is read at once.
                                                    final MTopResult topResult = LsActRest.saveFeedback(servantId, activityId, feedbackContent, feedbackPicUrls, tradeRecordId);
                                                    hideUploadProgressDialog();
                                                    // Success shows a toast, opens the order detail with
                                                    // showFeedbackShareRightNow set and closes this
                                                    // screen; failure posts the server message and keeps
                                                    // the form so the user can publish again.
                                                    if (topResult.isSuccess()){
                                                        NotificationUtils.showToast(getString(R.string.submit_success),LsCourseFeedbackExtActivity.this);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("showFeedbackShareRightNow",true);
                                                        LsTransGate.gotoLsOrderDetail(LsCourseFeedbackExtActivity.this,String.valueOf(tradeRecordId),null,bundle);
                                                        finish();
                                                    }else {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(LsCourseFeedbackExtActivity.this,topResult.message,Toast.LENGTH_SHORT).show();
                                                            }
                                                        });

                                                    }

                                                }
                                            }

                                            // Same flow for the callback variant that reports only
                                            // the key; whichever variant the upload manager calls
                                            // drives the chain.
                                            @Override
                                            public void onFinish(String ossKey) {
                                                if (currentInfos != uploadInfos){
                                                    return;
                                                }
                                                item.uploadUrl = ossKey;
                                                uploadInfos.remove(0);

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (photos.contains(null)){
                                                            progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),(photos.size() - uploadInfos.size()),(photos.size() - 1)));
                                                        }else {
                                                            progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),(photos.size() - uploadInfos.size() + 1),(photos.size())));
                                                        }
                                                    }
                                                });
                                                if (uploadInfos != null && uploadInfos.size() > 0 && (!isCancelUploadProcess)){
                                                    compressUploadFileIfPossible(uploadInfos.get(0));
                                                    FileUploadManager.uploadFile(uploadInfos.get(0));
                                                }else if (uploadInfos != null && uploadInfos.size() == 0 && (!isCancelUploadProcess)){
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressTip.setText(R.string.upload_feedback);
                                                        }
                                                    });
                                                    //收集已上传图片的地址，并删除草稿
                                                    for (PhotoChoosedAdapter.PhotoItem photo : photos){
                                                        if (photo != null && !TextUtils.isEmpty(photo.uploadUrl)){
                                                            feedbackPicUrls.add(photo.uploadUrl);
                                                        }
                                                    }
                                                    LsUnSentFeedbackDao feedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                                                    List<LsUnSentFeedback> feedLists = feedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                                                    if (feedLists != null && feedLists.size() > 0){
                                                        for (LsUnSentFeedback feed : feedLists){
                                                            feedbackDao.delete(feed);
                                                        }
                                                    }
                                                    final MTopResult topResult = LsActRest.saveFeedback(servantId, activityId, feedbackContent, feedbackPicUrls, tradeRecordId);
                                                    hideUploadProgressDialog();
                                                    if (topResult.isSuccess()){
                                                        NotificationUtils.showToast(getString(R.string.submit_success),LsCourseFeedbackExtActivity.this);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("showFeedbackShareRightNow",true);
                                                        LsTransGate.gotoLsOrderDetail(LsCourseFeedbackExtActivity.this,String.valueOf(tradeRecordId),null,bundle);
                                                        finish();
                                                    }else {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(LsCourseFeedbackExtActivity.this,topResult.message,Toast.LENGTH_SHORT).show();
                                                            }
                                                        });

                                                    }

                                                }
                                            }

                                            // An upload error hides the dialog and shows a message
                                            // chosen by error code: an invalid file, a network
                                            // error, or otherwise the reported text. The next
                                            // upload is not started, so the remaining photos and
                                            // the submit are skipped, while keys already stored on
                                            // earlier photos stay in memory.
                                            @Override
                                            @Deprecated
                                            public void onError(String arg0, String arg1) {
                                                WxLog.d("LsCourseFeedback","onError arg0:" + arg0 + "---arg1:" + arg1);
                                                hideUploadProgressDialog();
                                                if (TextUtils.equals(arg0, "ANDROID_SYS_FILE_INVALID")){
                                                    //这个文件删除了，改成提示已经删除
                                                    NotificationUtils.showToast(getString(R.string.useless_photo_exist),LsCourseFeedbackExtActivity.this);
                                                }else {
                                                    if (TextUtils.equals(arg0,"ANDROID_SYS_NETWORK_ERROR")){
                                                        NotificationUtils.showToast(getString(R.string.ls_poor_network),LsCourseFeedbackExtActivity.this);
                                                    }else {
                                                        NotificationUtils.showToast(arg1,LsCourseFeedbackExtActivity.this);
                                                    }
                                                }
                                            }
                                        });
                                        // Queue order follows grid order, so the head is always
                                        // the next photo to send.
                                        uploadInfos.add(uploadFileInfo);
                                    }
                                }
                                //开始上传第一张图片，其余的在上传完成回调中依次上传
                                showUploadProgressDialog();
                                if (photos.contains(null)){
                                    progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),(photos.size() - uploadInfos.size()),(photos.size() - 1)));
                                }else {
                                    progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),(photos.size() - uploadInfos.size() + 1),(photos.size())));
                                }
                                // The first upload, with its compression, runs on a pool thread;
                                // the others are chained from the finish callbacks.
                                if (!isCancelUploadProcess){
                                    WXThreadPoolMgr.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (uploadInfos != null && uploadInfos.size() > 0){
                                                compressUploadFileIfPossible(uploadInfos.get(0));
                                                FileUploadManager.uploadFile(uploadInfos.get(0));
                                                // A single 60-second timer covers the whole batch.
                                                // If this submission is still current, not cancelled
                                                // and the dialog is still up, it clicks close, which
                                                // sets the cancel flag, and shows the network toast;
                                                // an upload finishing later then stops at the cancel
                                                // check.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //这里面做下超时的处理
                                                        if (currentInfos == uploadInfos && !isCancelUploadProcess && uploadDialog != null && uploadDialog.isShowing()){
                                                            closeUploadProgress.performClick();
                                                            NotificationUtils.showToast(getString(R.string.ls_poor_network),LsCourseFeedbackExtActivity.this);
                                                        }
                                                    }
                                                },60 * 1000);
                                            }
                                        }
                                    });
                                }
                            }else {
                                //这里有不含有图片，就没有文件上传，直接调接口
                                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        final MTopResult topResult = LsActRest.saveFeedback(servantId, activityId, feedbackContent, feedbackPicUrls, tradeRecordId);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (topResult.isSuccess()){
                                                    NotificationUtils.showToast(getString(R.string.submit_success),LsCourseFeedbackExtActivity.this);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("showFeedbackShareRightNow",true);
                                                    LsTransGate.gotoLsOrderDetail(LsCourseFeedbackExtActivity.this,String.valueOf(tradeRecordId),null,bundle);
                                                    finish();
                                                }else {
                                                    Toast.makeText(LsCourseFeedbackExtActivity.this,topResult.message,Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }else {
                        Toast.makeText(this,"内容字数不能少于10个",Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.take_photo:
                // The exact camera label means nothing is ticked in the strip, so the button opens
                // the camera; any other text means confirm the ticked images.
                if (takePhotoButton.getText().toString().equals("拍照")){
                    TBS.Adv.ctrlClicked("Page_QFW_Lesson_Feedback", CT.Button, "QFW_Click_TakePhotos");
                    //这里首先检查图片是否已达上限
                    if (adapter.getRealCount() >= MAX_PHOTO_NUM){
                        NotificationUtils.showToast(MAX_PHOTO_CHOOSE_TOAST, this);
                        break;
                    }
                    // A free size of 0 or 1 as reported by Util.getSDFreeSize blocks the camera; a
                    // negative value skips this check.
                    long size = Util.getSDFreeSize();
                    if (size >= 0 && size < 2) {
                        NotificationUtils.showToast(R.string.no_enough_sdcard_size, this);
                        break;
                    }
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            // The target file is created off the UI thread; null means it could
                            // not be made, and the storage toast is shown instead of the camera.
                            imageTempFile = FileTools.createImageFile(Constants.imageRootPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageTempFile != null){
                                        MediaTools.startCameraActivity(LsCourseFeedbackExtActivity.this, null,imageTempFile, CAMERA_WITH_DATA);
                                    }else {
                                        Toast.makeText(LsCourseFeedbackExtActivity.this, R.string.insert_sdcard,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }else {
                    if (null != mPhotoQuickChooseCheckedList){
                        List<PhotoChoosedAdapter.PhotoItem> imagesList = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
                        // Each pick gets a preview image: the helper's thumbnail if there is one,
                        // otherwise a copy read with readZoomImage(path, 400) and written under an
                        // MD5-derived name, reused when that file already exists. The original
                        // path is kept for upload.
                        for (String imgPath : mPhotoQuickChooseCheckedList){
                            PhotoChoosedAdapter.PhotoItem photoItem = new PhotoChoosedAdapter.PhotoItem();
                            //这里我们约定好含有缩略图的图片我们就使用缩略图，不含有的直接缩放去做
                            String compressedPath = PhotoChooseHelper.getHelper().getThumbnailPic(imgPath);
                            if (compressedPath == null){
                                String md5Name = WXUtil.getMD5FileName(imgPath);
                                File file = new File(Constants.imageRootPath,md5Name);
                                if (!file.exists()){
                                    Bitmap bmp = ImageTool.readZoomImage(imgPath,400);
                                    FileTools.writeBitmap(Constants.imageRootPath,md5Name,bmp);
                                }
                                compressedPath = file.getAbsolutePath();
                            }
                            if (compressedPath != null){
                                photoItem.compPicUrl = compressedPath;
                            }else {
                                photoItem.compPicUrl = imgPath;
                            }
                            photoItem.originPicUrl = imgPath;
                            imagesList.add(photoItem);
                        }
                        // The tile is removed before appending so new photos come before it, then
                        // put back while fewer than MAX_PHOTO_NUM entries exist: two photos plus
                        // three picks give five photos and the tile, three plus five give eight
                        // and no tile.
                        if (adapter.getPhotos() != null && adapter.getPhotos().contains(null)){
                            adapter.getPhotos().remove(null);
                        }
                        adapter.getPhotos().addAll(imagesList);
                        if (adapter.getPhotos().size() >= MAX_PHOTO_NUM + 1 && adapter.getPhotos().contains(null)){
                            adapter.getPhotos().remove(null);
                        }else if (!adapter.getPhotos().contains(null) && adapter.getPhotos().size() < MAX_PHOTO_NUM ){
                            adapter.getPhotos().add(null);
                        }
                        // One column for the lone tile, four otherwise.
                        if (adapter.getPhotos().size() == 1 && adapter.getPhotos().contains(null)){
                            photoChoosedView.setNumColumns(1);
                        }else {
                            photoChoosedView.setNumColumns(4);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // The popup closes after either branch unless a limit check broke out earlier; in
                // the camera branch this happens before the file creation on the pool thread
                // finishes.
                if (null != lsPopupWindow && lsPopupWindow.isShowing()){
                    lsPopupWindow.hidePopUpWindow();
                }
                break;

            case R.id.choose_photo:
                //跳转多图选择器
                Intent intent = new Intent(this, MultiPickGalleryActivity.class);
                intent.putExtra("user_context",new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
                intent.putExtra("titleRightText","完成");
                if (adapter != null){
                    intent.putExtra("maxCount",(MAX_PHOTO_NUM - adapter.getRealCount()));
                    intent.putExtra("max_toast",String.format(getResources().getString(R.string.most_choose_photo_toast),(MAX_PHOTO_NUM - adapter.getRealCount())));
                }else {
                    intent.putExtra("maxCount",(MAX_PHOTO_NUM));
                    intent.putExtra("max_toast",String.format(getResources().getString(R.string.most_choose_photo_toast),(MAX_PHOTO_NUM)));
                }
                intent.putExtra("need_choose_original_pic",false);
                startActivityForResult(intent, MULIT_PIC_CHOOSE_WITH_DATA);
                break;

            case R.id.cancel:
                if (null != lsPopupWindow && lsPopupWindow.isShowing()){
                    lsPopupWindow.hidePopUpWindow();
                }
                break;
        }
    }

    /**
     * Closes the popup on any result, then dispatches by request code; each branch that adds
     * photos fixes the tile and column count afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isFinishing() && lsPopupWindow.isShowing()) {
            lsPopupWindow.hidePopUpWindow();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves nothing to preview.
        if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
            if (imageTempFile != null) {
                // The captured file goes to a preview screen found by intent action, and that
                // result carries a compressed and an original path.
                Intent photoPreviewIntent = new Intent("action_show_photo");
                photoPreviewIntent.putExtra("data", imageTempFile.getAbsolutePath());
                photoPreviewIntent.putExtra("add_extends_filetype",true);
                startActivityForResult(photoPreviewIntent, IMAGE_CAMERA_WITH_DATA);
            }
        }else if (requestCode == IMAGE_CAMERA_WITH_DATA){
            // Nothing is added when the preview returns no data.
            if (data != null){
                String compUrl = data.getStringExtra("image_comp");
                String oriUrl = data.getStringExtra("image_ori");
                PhotoChoosedAdapter.PhotoItem photoItem = new PhotoChoosedAdapter.PhotoItem();
                photoItem.compPicUrl = compUrl;
                photoItem.originPicUrl = oriUrl;
                // After adapter.add the checks keep the tile rule: seven photos with no tile get
                // it back, and eight photos plus the tile lose it.
                adapter.add(photoItem);
                if (adapter.getPhotos().size() >= MAX_PHOTO_NUM + 1 && adapter.getPhotos().contains(null)){
                    adapter.getPhotos().remove(null);
                }else if (!adapter.getPhotos().contains(null) && adapter.getPhotos().size() < MAX_PHOTO_NUM ){
                    adapter.getPhotos().add(null);
                }
                if (adapter.getPhotos().size() == 1 && adapter.getPhotos().contains(null)){
                    photoChoosedView.setNumColumns(1);
                }else {
                    photoChoosedView.setNumColumns(4);
                }
                adapter.notifyDataSetChanged();
            }
        }else if (requestCode == 24){
            if (null != data){
                final ArrayList<String> result = data.getStringArrayListExtra("mulit_image_result_preview_list");
                if (null != result){
                    List<PhotoChoosedAdapter.PhotoItem> imagesList = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
                    for (String imgPath : result){
                        PhotoChoosedAdapter.PhotoItem photoItem = new PhotoChoosedAdapter.PhotoItem();
                        //这里我们约定好含有缩略图的图片我们就使用缩略图，不含有的直接缩放去做
                        String compressedPath = PhotoChooseHelper.getHelper().getThumbnailPic(imgPath);
                        if (compressedPath == null){
                            String md5Name = WXUtil.getMD5FileName(imgPath);
                            File file = new File(Constants.imageRootPath,md5Name);
                            if (!file.exists()){
                                Bitmap bmp = ImageTool.readZoomImage(imgPath,400);
                                FileTools.writeBitmap(Constants.imageRootPath,md5Name,bmp);
                            }
                            compressedPath = file.getAbsolutePath();
                        }
                        if (compressedPath != null){
                            photoItem.compPicUrl = compressedPath;
                        }else {
                            photoItem.compPicUrl = imgPath;
                        }
                        photoItem.originPicUrl = imgPath;
                        imagesList.add(photoItem);
                    }
                    adapter.addAll(imagesList);
                    if (adapter.getPhotos().size() >= MAX_PHOTO_NUM + 1 && adapter.getPhotos().contains(null)){
                        adapter.getPhotos().remove(null);
                    }else if (!adapter.getPhotos().contains(null) && adapter.getPhotos().size() < MAX_PHOTO_NUM ){
                        adapter.getPhotos().add(null);
                    }
                    if (adapter.getPhotos().size() == 1 && adapter.getPhotos().contains(null)){
                        photoChoosedView.setNumColumns(1);
                    }else {
                        photoChoosedView.setNumColumns(4);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (requestCode == MULIT_PIC_CHOOSE_WITH_DATA){
            if (null != data){
                final ArrayList<String> result = data.getStringArrayListExtra("result_list");
                if (null != result){
                    List<PhotoChoosedAdapter.PhotoItem> imagesList = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
                    for (String imgPath : result){
                        PhotoChoosedAdapter.PhotoItem photoItem = new PhotoChoosedAdapter.PhotoItem();
                        //这里我们约定好含有缩略图的图片我们就使用缩略图，不含有的直接缩放去做
                        String compressedPath = PhotoChooseHelper.getHelper().getThumbnailPic(imgPath);
                        if (compressedPath == null){
                            String md5Name = WXUtil.getMD5FileName(imgPath);
                            File file = new File(Constants.imageRootPath,md5Name);
                            if (!file.exists()){
                                Bitmap bmp = ImageTool.readZoomImage(imgPath,400);
                                FileTools.writeBitmap(Constants.imageRootPath,md5Name,bmp);
                            }
                            compressedPath = file.getAbsolutePath();
                        }
                        if (compressedPath != null){
                            photoItem.compPicUrl = compressedPath;
                        }else {
                            photoItem.compPicUrl = imgPath;
                        }
                        photoItem.originPicUrl = imgPath;
                        imagesList.add(photoItem);
                    }
                    if (adapter.getPhotos() != null && adapter.getPhotos().contains(null)){
                        adapter.getPhotos().remove(null);
                    }
                    adapter.getPhotos().addAll(imagesList);
                    if (adapter.getPhotos().size() >= MAX_PHOTO_NUM + 1 && adapter.getPhotos().contains(null)){
                        adapter.getPhotos().remove(null);
                    }else if (!adapter.getPhotos().contains(null) && adapter.getPhotos().size() < MAX_PHOTO_NUM ){
                        adapter.getPhotos().add(null);
                    }
                    if (adapter.getPhotos().size() == 1 && adapter.getPhotos().contains(null)){
                        photoChoosedView.setNumColumns(1);
                    }else {
                        photoChoosedView.setNumColumns(4);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A visible popup only closes; otherwise the same draft comparison and exit choices as the
     * title back button apply.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing() && lsPopupWindow.isShowing()) {
            lsPopupWindow.hidePopUpWindow();
        }else {
            hideKeyBoard();
            String currentText = feedbackText.getText().toString();
            boolean isChangeFromDraft = true;
            // Draft text "abc" against current "abcd" counts as changed right away; equal or
            // both-empty text falls through to the photo comparison.
            if ((TextUtils.isEmpty(textFromDraft) && TextUtils.isEmpty(currentText)) || (TextUtils.equals(textFromDraft,currentText))){
                if (picPathFromDraft.size() != adapter.getPhotos().size()){
                    isChangeFromDraft = true;
                }else {
                    isChangeFromDraft = false;
                    if (picPathFromDraft.size() == adapter.getPhotos().size()){
                        for (int i = 0; i < picPathFromDraft.size(); i++){
                            if (picPathFromDraft.get(i) == null && adapter.getPhotos().get(i) != null){
                                isChangeFromDraft = true;
                                break;
                            }
                            if (picPathFromDraft.get(i) != null && adapter.getPhotos().get(i) == null){
                                isChangeFromDraft = true;
                                break;
                            }
                            if (picPathFromDraft.get(i) != null && adapter.getPhotos().get(i) != null && !TextUtils.equals(picPathFromDraft.get(i).originPicUrl,adapter.getPhotos().get(i).originPicUrl)){
                                isChangeFromDraft = true;
                                break;
                            }
                        }

                    }
                }
            }else {
                isChangeFromDraft = true;
            }

            //如果没有选择图片，并且也没有输入文字，则不用保存草稿直接退出
            if (isChangeFromDraft) {

                // With empty text and no real photos, the stored draft for this record is deleted
                // and the screen closes without a prompt.
                if (TextUtils.isEmpty(currentText) && adapter.getRealCount() == 0){

                    LsUnSentFeedbackDao feedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                    List<LsUnSentFeedback> feedLists = feedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                    if (feedLists != null && feedLists.size() > 0){
                        for (LsUnSentFeedback feed : feedLists){
                            feedbackDao.delete(feed);
                        }
                    }
                    finish();
                }else {
                    AlertDialog.Builder builder = new WxAlertDialog.Builder(LsCourseFeedbackExtActivity.this);
                    builder.setTitle("是否保存草稿？");
                    builder.setMessage("保存草稿后，下次回来会自动填充所编辑内容");
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveDraft();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }else{
                finish();
            }
        }
    }

    /**
     * Reads the first draft row for tradeRecordId, parses its JSON into LsFeedbackSaveItem and
     * fills text and photos. Any exception, such as unparsable JSON, is caught and printed only in
     * debug builds, leaving the empty form.
     */
    private void loadDraft(){

        try {
            if (WangXinApi.getInstance().getAccount() != null){
                LsUnSentFeedbackDao feedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                List<LsUnSentFeedback> feedLists = feedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                if (feedLists != null && feedLists.size() > 0){
                    LsUnSentFeedback feed = feedLists.get(0);
                    LsFeedbackSaveItem itemDraft = JSONWrapper.fromJson(feed.getFeedbackContentJson(), LsFeedbackSaveItem.class);
                    if (!TextUtils.isEmpty(itemDraft.getContent())){
                        feedbackText.setText(itemDraft.getContent());
                        // The cursor goes to the end of the restored text; textFromDraft is only
                        // set when that text is non-empty.
                        feedbackText.setSelection(itemDraft.getContent().length());
                        textFromDraft = itemDraft.getContent();
                    }

                    if (itemDraft.getPhotoItemList() != null && itemDraft.getPhotoItemList().size() > 0){
                        // picPathFromDraft gets its own copy of the restored list, which the back
                        // paths use as their comparison baseline.
                        adapter.addAll(itemDraft.getPhotoItemList());
                        if (adapter.getPhotos().size() == 1 && adapter.getPhotos().contains(null)){
                            photoChoosedView.setNumColumns(1);
                        }else {
                            photoChoosedView.setNumColumns(4);
                        }
                        adapter.notifyDataSetChanged();
                        picPathFromDraft.clear();
                        picPathFromDraft.addAll(itemDraft.getPhotoItemList());
                    }
                }
            }
        }catch (Exception e){
            if (IMChannel.DEBUG){
                e.printStackTrace();
            }
        }
    }

    /**
     * Snapshots the text and the adapter's photo list on the UI thread, then writes in the
     * background: all rows for this trade record are deleted and one new row with status 0 and the
     * JSON is inserted, leaving a single draft for the record. The activity finishes when the
     * write completes.
     */
    private void saveDraft(){
        // Without an account nothing is saved and the screen stays open.
        if (WangXinApi.getInstance().getAccount() != null){
            LsFeedbackSaveItem item = new LsFeedbackSaveItem();
            item.setContent(feedbackText.getText().toString());
            item.setPhotoItemList(adapter.getPhotos());

            AsyncTask<LsFeedbackSaveItem, Void, Void> saveDraftTask = new AsyncTask<LsFeedbackSaveItem, Void, Void>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The loading dialog covers the write and is hidden in onPostExecute just
                    // before finish.
                    showLoadingDialog();
                }

                @Override
                protected Void doInBackground(LsFeedbackSaveItem... params) {
                    LsFeedbackSaveItem item = params[0];
                    LsUnSentFeedback feed = new LsUnSentFeedback();
                    feed.setActivityId(String.valueOf(activityId));
                    feed.setServantId(String.valueOf(servantId));
                    feed.setTradeRecordId(String.valueOf(tradeRecordId));
                    feed.setStatus(0);
                    feed.setFeedbackContentJson(JSONWrapper.toJson(item));

                    LsUnSentFeedbackDao feedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                    List<LsUnSentFeedback> feedLists = feedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                    if (feedLists != null && feedLists.size() > 0){
                        for (LsUnSentFeedback feedback : feedLists){
                            feedbackDao.delete(feedback);
                        }
                    }
                    feedbackDao.insertOrReplaceInTx(feed);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideLoadingDialog();
                    finish();
                }
            };
            saveDraftTask.execute(item);
        }
    }

    /**
     * Replaces any showing loading dialog with a new indeterminate one that back can cancel but an
     * outside touch cannot; the key listener returns false so keys keep their normal handling.
     */
    private void showLoadingDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.operate_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mProgressDialog.show();
    }

    private void hideLoadingDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds a share card from Intent extras without an activity instance: the feedback text, only
     * the first photo scaled to the screen width minus 40 dp, and the activity card when present.
     * Returns null when ACTIVITY_VO is missing or the first photo's size cannot be read.
     */
    public static View getShareView(final Activity activity, Intent data){
        ActivityVO activityVO = (ActivityVO) data.getSerializableExtra(ACTIVITY_VO);
        View view = null;
        if (activityVO == null){
            return null;
        }

        TextView feedbackTextView;
        LinearLayout images;
        final String feedbackContent = activityVO.content;
        view = activity.getLayoutInflater().inflate(R.layout.ls_course_feedback_detail, null);
        feedbackTextView = (TextView) view.findViewById(R.id.feedback_content_view);
        feedbackTextView.setText(feedbackContent);
        images = (LinearLayout) view.findViewById(R.id.image_layout);
        List<PhotoChoosedAdapter.PhotoItem> picViewList = activityVO.picViewList;
        if (picViewList == null || picViewList.isEmpty()){
            images.setVisibility(View.GONE);
        }else {
            images.setVisibility(View.VISIBLE);
            int screenWithPx = activity.getWindowManager().getDefaultDisplay().getWidth();
            int onePx = activity.getResources().getDimensionPixelSize(R.dimen.one_dp);
            // Example: a 1080 px wide screen at 3 px per dp gives 1080 - 120 = 960 px; a 1920x1080
            // original then gets ratio 960 / 1920 = 0.5 and height 540.
            int shareWith = screenWithPx - (40 * onePx);
            PhotoChoosedAdapter.PhotoItem item = picViewList.get(0);
            String originUrl =item.originPicUrl;
            int[] bitmapOPtions = ImageTool.getBitmapInfo(originUrl);
            if (bitmapOPtions == null || bitmapOPtions.length < 2){
                return null;
            }
            int originWith = bitmapOPtions[0];
            int originHeight = bitmapOPtions[1];
            // Converting the width to double first keeps the division from truncating to an
            // integer.
            double ratio = Double.parseDouble("" + shareWith) / originWith;
            int shareHeight = (int) Math.round((originHeight * ratio));
            // The same ratio scales the bitmap read from disk and sizes the view, which gets 4 dp
            // margins above and below.
            Bitmap locBitmap = ImageTool.readZoomImage(originUrl,ratio);
            WxLog.i("LsCourseFeedbackExt","byte count:" + locBitmap.getByteCount() + "---with file:" + originUrl);
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(shareWith,shareHeight);
            imageParams.setMargins(0,4 * onePx,0,4 * onePx);
            imageView.setLayoutParams(imageParams);
            imageView.setImageBitmap(locBitmap);
            images.addView(imageView);
        }
        ActivityCardVO activityCardVO = (ActivityCardVO) data.getSerializableExtra(ACTIVITY_CARD_VO);
        View activityCardItem = view.findViewById(R.id.activity_item);
        if (activityCardVO == null){
            activityCardItem.setVisibility(View.GONE);
        }else {
            //加载活动卡片图片和内容
            activityCardItem.setVisibility(View.VISIBLE);
            fillResultActivityItem(activity,activityCardItem, activityCardVO);
        }
        return view;
    }

    /**
     * Static counterpart of fillActivityItem for the share card: it builds its own Volley queue
     * and loader on each call, sets only title, time and location, and loads the picture without
     * placeholder images.
     */
    private static void fillResultActivityItem(Context context,View activityCardInfoItem, ActivityCardVO activityCardVO) {

        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
        ImageLoader imageLoader = new ImageLoader(queue, imageCache);
        imageLoader.setBatchedResponseDelay(0);

        TextView distance = (TextView) activityCardInfoItem.findViewById(R.id.distance);
        TextView time = (TextView) activityCardInfoItem.findViewById(R.id.time);
        TextView name = (TextView) activityCardInfoItem.findViewById(R.id.name);
        WXNetworkImageView image = (WXNetworkImageView) activityCardInfoItem.findViewById(R.id.image);
        name.setText(activityCardVO.title);
        time.setText(CommonUtil.getTimeStringFromUnixTime(activityCardInfoItem.getContext(),activityCardVO.activityDate));
        StringBuilder builder = new StringBuilder();
        builder.append(CommonUtil.getDistanceStringFrom(activityCardInfoItem.getContext(), activityCardVO.lng, activityCardVO.lat));
        builder.append(",").append(activityCardVO.address);
        distance.setText(builder.toString());
        if (!TextUtils.isEmpty(activityCardVO.activityPic)) {
            image.setEnable(true);
            image.setImageUrl(activityCardVO.activityPic, imageLoader);
        }

    }

    /**
     * Shows the length as "length/300" after every edit, e.g. 42 characters show 42/300; this
     * watcher does not cap the length.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int oldLength = s.length();
            mInputNumberInfo.setText(oldLength + "/" + 300);
        }
    };

    /**
     * 文件大于1M时，按屏幕尺寸压缩后再上传
     */
    private void compressUploadFileIfPossible(UploadFileInfo fileInfo){
        // Files of 1 MiB (1,048,576 bytes) or less upload as they are. The compressed copy is
        // cached under the MD5 of the source path plus .jpg, so a later attempt reuses it and only
        // repoints fileInfo.
        File originFile = new File(fileInfo.getFilePath());
        if (originFile.length() > (1024 * 1024)){
            String md5Name = WXUtil.getMD5Value(originFile.getAbsolutePath()) + ".jpg";
            File newFile = new File(Constants.imageRootPath,md5Name);
            if (newFile.exists()){
                fileInfo.setFilePath(newFile.getAbsolutePath());
            }else {
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();
                // The sample size is the largest power of two not above the ratio of the image's
                // longest side to the screen's shortest side. Example: 4000x3000 on a 1080x1920
                // screen gives 4000 / 1080 ≈ 3.7, so 1 doubles to 2 and stops, decoding at
                // 2000x1500.
                long screenLessXY = Math.min(metrics.widthPixels,metrics.heightPixels);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This first decode reads only the bounds and allocates no pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(originFile.getAbsolutePath(),opts);
                double scale = (double) (long) Math.max(opts.outWidth,opts.outHeight) / screenLessXY;
                float mIntScale = 1.0f;
                while((mIntScale * 2) <= scale) {
                    mIntScale *= 2;
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = (int)mIntScale;
                Bitmap bmp = BitmapFactory.decodeFile(originFile.getAbsolutePath(),opts);
                FileTools.writeBitmap(Constants.imageRootPath,md5Name,bmp);
                // Only the upload path changes; the photo's originPicUrl still names the source
                // file.
                fileInfo.setFilePath(newFile.getAbsolutePath());
            }

        }

    }
}
