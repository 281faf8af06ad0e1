/*
 * Screen for composing and publishing a post made of up to six pictures, a description and an
 * optional enrolled activity and address. Pictures enter mCurrentSelectedPicList from the camera,
 * a quick-pick strip in a popup, a gallery picker or the full-screen preview. That list is the one
 * source for the thumbnail grid, the remaining-capacity counts and the upload order. Publishing
 * uploads the pictures one after another through a queue that is rebuilt on each attempt, then
 * sends the content and metadata as two JSON strings. On success it broadcasts ReLoadUrlEvent and
 * finishes. Province, city and district data is loaded in the background from the server, or from
 * the local database when fetched within the last six hours.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.ReLoadUrlEvent;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.model.lightservice.lsProvinceCityDistrictInfo;
import com.alibaba.mobileim.gingko.model.lightservice.lsProvinceCityDistrictInfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.City;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.District;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.Province;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.upload.FileUploadManager;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.lightservice.adapter.PhotoChoosedAdapter;
import com.alibaba.mobileim.ui.lightservice.widget.LsCourseFeedBackPhotoChooseAdapter;
import com.alibaba.mobileim.ui.model.LsMiniActivityCardData;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.OnCheckChangedListener;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.xblink.util.ImageTool;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.upload.FileUploadListener;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻服务-发布动态界面
 */
public class LightServicePublishDynamicActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag for WxLog calls from this screen, including the GIF decoding and upload paths.
     */
    private static final String TAG                        = "LightServicePublishDynamicActivity";
    /**
     * Intent extra keys read once in getDataFromIntent; when present their values are copied
     * unchanged into the post metadata as "tagType" and "tagId".
     */
    public static final String  TAG_TYPE                   = "tagType";
    public static final String  TAG_ID                     = "tagId";

    private GridLayout          mImage_container;
    private EditText            mImage_description;
    private TextView            mImage_description_info;
    private TextView            mEnrolled_activity;
    private ImageView           mEnrolled_activity_delete;
    private TextView            mChoose_address;
    private ImageView           mChoose_address_delete;

    /**
     * Request codes dispatched in onActivityResult: the camera shot, then the photo preview of
     * that shot, then the gallery picker. The full-screen preview uses the literal 24 instead.
     */
    public static final int     CAMERA_WITH_DATA           = 1;
    public static final int     IMAGE_CAMERA_WITH_DATA     = 2;
    public static final int     MULIT_PIC_CHOOSE_WITH_DATA = 4;

    /**
     * Written on a pool thread when the camera is requested, then read on the main thread to
     * launch the camera and again when the camera result arrives.
     */
    private File                imageTempFile              = null;
    /**
     * Main-thread handler through which upload callbacks and background loads post their UI
     * changes; it also runs the 60-second upload watchdog.
     */
    private Handler             handler                    = new Handler(Looper.getMainLooper());

    private TextView            takePhotoButton;
    private View                choosePhotoButton;
    private View                cancel;
    private LsPopupWindow       lsPopupWindow;
    private RecyclerView        mPhotoQuickChooseList;
    /**
     * Shared by reference with the quick-pick adapter, so it is cleared and refilled in place (at
     * most 50 entries) and then notifyDataSetChanged is called.
     */
    private List<ImageItem>     mPhotoQuickChooseDataList  = new ArrayList<ImageItem>();       // 快速选取图片数据
    /**
     * Paths checked in the quick-pick strip; the adapter gets this same list, and the check-change
     * listener and the confirm branch of take_photo read it back.
     */
    private ArrayList<String>   mPhotoQuickChooseCheckedList = new ArrayList<String>();

    private LsCourseFeedBackPhotoChooseAdapter mPhotoQuickChooseAdapter;

    /**
     * Toast shown when the camera is requested while six pictures are already chosen.
     */
    private static final String MAX_PHOTO_CHOOSE_TOAST     = "最多选择6个图片";

    /**
     * Cap on chosen pictures; every picker is given MAX_PHOTO_NUM minus the current count, and the
     * add tile disappears at this count.
     */
    private static final int    MAX_PHOTO_NUM              = 6;

    /**
     * Chosen pictures in display and upload order; each item carries a thumbnail path, the
     * original path and, after upload, the returned URL.
     */
    List<PhotoChoosedAdapter.PhotoItem> mCurrentSelectedPicList = new ArrayList<PhotoChoosedAdapter.PhotoItem>();

    /**
     * Set by the dialog's close button, reset at the start of each uploadPic; while true, finished
     * uploads neither start the next file nor report success.
     */
    private boolean             isCancelUploadProcess      = false;

    /**
     * Single reusable "add picture" tile, always appended after the thumbnails; checking
     * getParent() == null before adding keeps it from being attached twice.
     */
    private View                mAddItem;

    private Dialog              uploadDialog;
    private GifView             gifView;
    private TextView                            progressTip;

    private View                        closeUploadProgress;

    /**
     * Files still waiting to upload, where index 0 is the one in flight. A new list is created for
     * each attempt, and listeners compare it with their captured queue to ignore callbacks from an
     * older attempt.
     */
    private ArrayList<UploadFileInfo>   uploadInfos;

    private String                      mTagId;
    private String                      mTagType;
    /**
     * Upload URLs gathered in picture order once the queue empties; the publish callback turns
     * them into the "picUrls" array.
     */
    private List<String>                urls;

    /**
     * Activity picked in the enrolled-activity chooser; null means none, and only its activityId
     * is sent.
     */
    private LsMiniActivityCardData      activityCardData;
    public static final int             REQUEST_ENROLLED_ACTIVITY_CODE = 100;

    /**
     * Place picked in the address chooser; null means no location fields are sent.
     */
    private AddressItem                 addressItem;
    public static final int             REQUEST_CHOOSE_ADDRESS_CODE = 102;

    /**
     * Division tree built by the database fetch or set by the server fetch; both assign it on the
     * main thread.
     */
    private List<Province>              mProvinceList;
    /**
     * Buyer detail loaded asynchronously in initUserInfo; it stays null until that call returns,
     * and the enrolled-activity click then opens the chooser without checking the count.
     */
    private LsUser                      mLsUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_publish_dynamic);
        // Intent extras are read first so the tag values are set before any publish can happen.
        getDataFromIntent();
        // The shared picture helper is initialised with this activity and then recycled before the
        // quick-pick popup asks it for its image list.
        PhotoChooseHelper.getHelper().init(this);
        PhotoChooseHelper.getHelper().recycle();
        initTitle();
        initUserInfo();
        // bindViews must run before initPhotoChooseView, because the popup is built against
        // mImage_container.
        bindViews();
        initPhotoChooseView();
        initUploadDialog();
        // Starts the division load now, so the data is ready before it is needed and the network
        // or database work stays off the click path.
        loadDivisionInfo();
        mAddItem = LayoutInflater.from(this).inflate(R.layout.ls_publish_dynamic_pic_add, mImage_container, false);
        // Tile side is one third of the screen width after 30dp of gaps; on a 1080px screen at
        // density 3 that is (1080 - 90) / 3 = 330px, so three square tiles fill a row.
        int rowWidth = (getResources().getDisplayMetrics().widthPixels - CommonUtil.dip2px(this, 30f)) / 3 ;
        ViewGroup.LayoutParams layoutParams = mAddItem.getLayoutParams();
        layoutParams.width = rowWidth;
        layoutParams.height = rowWidth;
        mAddItem.setLayoutParams(layoutParams);
        mAddItem.setOnClickListener(this);
        mImage_container.addView(mAddItem);
        // Location updates are requested up front, with no listener passed, before the address
        // chooser is ever opened.
        LBSManager.getInstance().requestLocationUpdates(null);
    }

    private void getDataFromIntent(){
        mTagId = getIntent().hasExtra(TAG_ID) ? getIntent().getStringExtra(TAG_ID) :null;
        mTagType = getIntent().hasExtra(TAG_TYPE) ? getIntent().getStringExtra(TAG_TYPE) :null;
    }

    /**
     * Picks the division source by the time since the last successful server fetch: older than 6
     * hours (21,600,000 ms) goes to the server, otherwise to the local database. A stored time of
     * 0 always counts as stale.
     */
    private void loadDivisionInfo(){

        long lastFetch = PrefsTools.getLongPrefs(IMChannel.getApplication(), "last_fetch_division");
        if (System.currentTimeMillis() - lastFetch > 1000l * 60l * 60l * 6l) {

            fetchDivisionFromServer();
        } else {

            fetchDivisionFromDatabase();
        }
    }

    /**
     * Builds the upload progress dialog once. It cannot be dismissed by touch or back, so its
     * close button is the only way for the user to stop waiting.
     */
    private void initUploadDialog() {
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        uploadDialog.setContentView(R.layout.ls_feedback_upload_progress);
        gifView = (GifView) uploadDialog.findViewById(R.id.gif_loading);
        progressTip = (TextView) uploadDialog.findViewById(R.id.progress_tip);

        closeUploadProgress = uploadDialog.findViewById(R.id.close);
        closeUploadProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding comes before setting the flag. A file already uploading still finishes,
                // but its onFinish then neither starts the next file nor calls success.
                hideUploadProgressDialog();
                isCancelUploadProcess = true;
            }
        });
    }

    /**
     * Shows the dialog only if it is not already showing; the loading GIF is decoded once and
     * reused on later shows.
     */
    private void showUploadProgressDialog() {
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            uploadDialog.show();
            if (gifView.getFrames() != null && gifView.getFrames().size() > 0) {
                gifView.startPlay();
            } else {
                // Decodes the raw GIF off the main thread and starts playback in onPostExecute. If
                // decoding throws, the frames gathered so far (possibly none) are still handed to
                // the view.
                new AsyncTask<Object, Object, List<GifFrame>>() {

                    @Override
                    protected List<GifFrame> doInBackground(Object... params) {
                        List<GifFrame> frames = new ArrayList<GifFrame>();
                        InputStream inputStream = null;
                        try {
                            inputStream = getResources().openRawResource(R.raw.ls_feedback_loading);
                            GifDecoder decoder = new GifDecoder();
                            decoder.read(inputStream);
                            frames.addAll(decoder.getFrames());
                            for (GifFrame gifFrame : frames) {
                                // Every frame's delay is overwritten with 75, so the animation
                                // runs at a fixed pace whatever delays the file holds.
                                gifFrame.setDelay(75);
                            }
                        } catch (Exception e) {
                            WxLog.e(TAG, e.getMessage(), e);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    WxLog.e(TAG, e.getMessage(), e);
                                }
                            }
                        }
                        return frames;
                    }

                    @Override
                    protected void onPostExecute(List<GifFrame> result) {
                        gifView.setFrames(result);
                        gifView.startPlay();
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        }
    }

    private void hideUploadProgressDialog() {
        // Also runs while finishing. Upload callbacks can arrive after finish() has been called on
        // success.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            gifView.stopPlay();
            uploadDialog.dismiss();
        }
    }

    /**
     * Loads the signed-in user's buyer detail only when an account exists; otherwise mLsUser stays
     * null.
     */
    private void initUserInfo(){
        if(WangXinApi.getInstance().getAccount() != null){

            LsBuyerRest.getBuyerDetail(WangXinApi.getInstance().getAccount().getLightServiceManager().getUserId(), new OnAsyncMtopUICallback<LsUser>() {

                @Override
                public void onUpdateUI(LsUser lsUser) {
                    mLsUser = lsUser;
                }

            });
        }
    }

    private void bindViews() {
        mImage_container = (GridLayout) findViewById(R.id.image_container);
        mImage_description = (EditText) findViewById(R.id.image_description);
        mImage_description.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows a live counter as "<characters>/250", for example "12/250" after twelve
                // characters. It only displays the count and does not cut the text.
                mImage_description_info.setText(mImage_description.getText().toString().length() + "/250");
            }
        });
        mImage_description_info = (TextView) findViewById(R.id.input_number_info);
        mEnrolled_activity = (TextView) findViewById(R.id.enrolled_activity);
        mEnrolled_activity.setOnClickListener(this);
        mEnrolled_activity_delete = (ImageView) findViewById(R.id.delete_activity);
        mEnrolled_activity_delete.setOnClickListener(this);
        mChoose_address = (TextView) findViewById(R.id.choose_address);
        mChoose_address.setOnClickListener(this);
        mChoose_address_delete = (ImageView) findViewById(R.id.delete_address);
        mChoose_address_delete.setOnClickListener(this);
    }

    /**
     * The title bar's right button becomes the publish button, handled under R.id.title_button in
     * onClick.
     */
    private void initTitle() {
        final TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(getString(R.string.edit_dynamic));
        findViewById(R.id.title_back).setOnClickListener(this);
        final TextView textViewRight = (TextView) findViewById(R.id.title_button);
        textViewRight.setText(getString(R.string.publish));
        textViewRight.setBackgroundColor(Color.TRANSPARENT);
        textViewRight.setVisibility(View.VISIBLE);
        textViewRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.title_button:
            // The tap is reported to TBS before validation, so failed attempts are counted too.
            TBS.Adv.ctrlClicked("Page_QFW_dynamic", CT.Button, "QFW_Click_Post");
            publishDynamic();
            break;
        case R.id.take_photo:
            // The same button has two roles: while its label is "拍照" it opens the camera, and once
            // quick-pick items are checked the listener relabels it as a confirm button, so this
            // branch adds the checked pictures.
            if(takePhotoButton.getText().toString().equals("拍照")) {
                if(mCurrentSelectedPicList.size() >= MAX_PHOTO_NUM){
                    NotificationUtils.showToast(MAX_PHOTO_CHOOSE_TOAST,this);
                    break;
                }
                long freeSize = Util.getSDFreeSize();
                // A negative free size is let through; only 0 or 1 (in the units
                // Util.getSDFreeSize returns) blocks the camera.
                if (freeSize >= 0 && freeSize < 2) {
                    NotificationUtils.showToast(R.string.no_enough_sdcard_size, this);
                    break;
                }
                // The temp image file is created on a pool thread; the camera launch is posted
                // back to the main thread, and a null file means no storage, which shows the
                // insert-card toast.
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                    public void run() {
                        imageTempFile = FileTools.createImageFile(Constants.imageRootPath);
                        handler.post(new Runnable() {

                            public void run() {
                                if (imageTempFile != null) {
                                    MediaTools.startCameraActivity(LightServicePublishDynamicActivity.this, null, imageTempFile,
                                            CAMERA_WITH_DATA);
                                } else {
                                    Toast.makeText(LightServicePublishDynamicActivity.this, R.string.insert_sdcard, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
                    }
                });
            } else {
                // Each checked path gets a thumbnail: the helper's cached one if it exists,
                // otherwise a 400-scaled copy written under an MD5 file name and reused on later
                // picks. The result is appended to the chosen pictures rather than replacing them.
                if(mPhotoQuickChooseCheckedList != null){
                    List<PhotoChoosedAdapter.PhotoItem> lsCourseFeedBackPicItems = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
                    for (String item : mPhotoQuickChooseCheckedList) {
                        PhotoChoosedAdapter.PhotoItem picItem= new PhotoChoosedAdapter.PhotoItem();
                        String compPic = PhotoChooseHelper.getHelper().getThumbnailPic(item);
                        if(compPic == null){
                            String filename = WXUtil.getMD5FileName(item);
                            File file = new File(Constants.imageRootPath,filename);
                            if (!file.exists()){
                                Bitmap bmTmp = ImageTool.readZoomImage(item, 400);
                                FileTools.writeBitmap(Constants.imageRootPath, filename, bmTmp);
                            }
                            compPic = file.getAbsolutePath();
                        }
                        if(compPic == null){
                            compPic = item;
                        }
                        picItem.compPicUrl = compPic;
                        picItem.originPicUrl = item;
                        lsCourseFeedBackPicItems.add(picItem);
                    }
                    mCurrentSelectedPicList.addAll(lsCourseFeedBackPicItems);
                    setupGridLayout();
                }
                if(lsPopupWindow != null && lsPopupWindow.isShowing()){
                    lsPopupWindow.hidePopUpWindow();
                }
            }
            break;
        case R.id.choose_photo:
            // Opens the gallery picker limited to the remaining slots; with 2 pictures already
            // chosen, maxCount is 6 - 2 = 4, while the toast still names the overall maximum of 6.
            final Intent intent = new Intent(this, MultiPickGalleryActivity.class);
            intent.putExtra("titleRightText", "完成");
            intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount()
                    .getYWIMCore().getAppKey()));
            intent.putExtra("maxCount", MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
            intent.putExtra("max_toast",
                    String.format(getResources().getString(R.string.most_choose_photo_toast),MAX_PHOTO_NUM));
            intent.putExtra("need_choose_original_pic",false);
            startActivityForResult(intent, MULIT_PIC_CHOOSE_WITH_DATA);
            break;
        case R.id.cancel:
            if(lsPopupWindow != null && lsPopupWindow.isShowing()){
                lsPopupWindow.hidePopUpWindow();
            }
            break;
        case R.id.enrolled_activity:
            TBS.Adv.ctrlClicked("Page_QFW_dynamic", CT.Button, "QFW_Click_Activity");
            // The "not joined any activity" toast is shown only when the buyer detail is loaded
            // and its count parses as exactly 0. A null user, a missing field or an unparsable
            // number all fall through to opening the chooser.
            try {
                if(mLsUser != null && Long.parseLong(mLsUser.convertBuyerDetail().data.getPaticipateActivityCount())==0){
                    NotificationUtils.showToast("您尚未参加任何活动",this);
                }else{
                    LsTransGate.gotoLsEnrolledActivityForChoose(this, REQUEST_ENROLLED_ACTIVITY_CODE);
                }
            } catch (Exception e) {
                LsTransGate.gotoLsEnrolledActivityForChoose(this, REQUEST_ENROLLED_ACTIVITY_CODE);
            }
            break;
        case R.id.delete_activity:
            // Clearing the activity restores the placeholder text and grey colour, and hides the
            // delete icon so the state matches activityCardData being null.
            activityCardData = null;
            mEnrolled_activity.setText("参加的活动");
            mEnrolled_activity.setTextColor(Color.parseColor("#666666"));
            mEnrolled_activity_delete.setVisibility(View.GONE);
            break;
        case R.id.choose_address:
            TBS.Adv.ctrlClicked("Page_QFW_dynamic", CT.Button, "QFW_Click_Location");
            startActivityForResult(new Intent(this, LightServiceDynamicAddressActivity.class), REQUEST_CHOOSE_ADDRESS_CODE);
            break;
        case R.id.delete_address:
            // Same reset for the address: no location fields are sent once addressItem is null.
            addressItem = null;
            mChoose_address.setText("选择地点位置");
            mChoose_address.setTextColor(Color.parseColor("#666666"));
            mChoose_address_delete.setVisibility(View.GONE);
            break;
        case R.id.image_add:
            // Each time the popup opens, the take-photo label, the strip's checked set and its
            // capacity limit are reset, so an earlier unconfirmed selection is dropped.
            takePhotoButton.setText("拍照");
            takePhotoButton.setTextColor(Color.parseColor("#333333"));
            mPhotoQuickChooseAdapter.getmSelectedList().clear();
            mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
            mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast),MAX_PHOTO_NUM));
            mPhotoQuickChooseAdapter.notifyDataSetChanged();
            mPhotoQuickChooseList.scrollToPosition(0);
            // With no recent images the strip is hidden and the popup uses the shorter height
            // resource, so no empty gap is shown.
            if(mPhotoQuickChooseAdapter.getItemCount() == 0){
                mPhotoQuickChooseList.setVisibility(View.GONE);
                lsPopupWindow.setPopUpWindowHeight(R.dimen.ls_act_feedback_choose_photo_height2);
            }else{
                mPhotoQuickChooseList.setVisibility(View.VISIBLE);
                lsPopupWindow.setPopUpWindowHeight(R.dimen.ls_act_feedback_choose_photo_height);
            }
            // The keyboard is hidden first so the popup is not covered by the soft input.
            hideKeyBoard();
            lsPopupWindow.showPopUpWindow();
            break;
        }
    }

    /**
     * 发布动态
     */
    private void publishDynamic(){
        // Nothing is uploaded unless validation passes; the callback runs only after every picture
        // has uploaded without cancellation.
        if(checkValidity()) {
            uploadPic(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // Runs inside the last upload's onFinish rather than through the handler, and
                    // calls LsCommonRest.publishDynamic there and waits for its response.
                    JSONArray picUrls = new JSONArray();
                    for (String urls : urls) {
                        picUrls.put(urls);
                    }
                    // postContent carries the text and picture URLs; postMetaInfo holds only the
                    // optional fields that are set, so with no tag, activity or address it
                    // serialises to "{}".
                    JSONObject postContent = new JSONObject();
                    JSONObject postMetaInfo = new JSONObject();
                    try {
                        postContent.put("content", mImage_description.getText().toString());
                        postContent.put("picUrls", picUrls);

                        if (mTagId != null) {
                            postMetaInfo.put("tagId", mTagId);
                        }
                        if (mTagType != null) {
                            postMetaInfo.put("tagType", mTagType);
                        }
                        if (activityCardData != null) {
                            postMetaInfo.put("activityId", activityCardData.activityId);
                        }
                        if (addressItem != null) {

                            postMetaInfo.put("provinceCode", addressItem.getProvinceCode());
                            postMetaInfo.put("cityCode", addressItem.getCityCode());
                            postMetaInfo.put("districtCode", addressItem.getDistrictCode());
                            postMetaInfo.put("province", addressItem.getProvince());
                            postMetaInfo.put("city", addressItem.getCity());
                            postMetaInfo.put("district", addressItem.getDistrict());
                            postMetaInfo.put("address", addressItem.getAddress());
                            postMetaInfo.put("place", addressItem.getTitle());
                            // Location is sent as "longitude,latitude", longitude first, e.g.
                            // "120.15,30.28".
                            postMetaInfo.put("location", String.valueOf(addressItem.getmLatLonPoint().getLongitude())
                                    + "," + String.valueOf(addressItem.getmLatLonPoint().getLatitude()));
                        }
                    } catch (JSONException e) {
                        // A JSONException is only printed; whatever keys were added before it are
                        // still sent.
                        e.printStackTrace();
                    }
                    MtopResponse mtopResponse = LsCommonRest.publishDynamic(postContent.toString(), postMetaInfo.toString());
                    // On success the user is told, listeners of ReLoadUrlEvent are asked to
                    // reload, and the screen closes; on failure the server's message is shown and
                    // the draft stays for another try.
                    if (mtopResponse.isApiSuccess()) {
                        NotificationUtils.showToast("发布成功", LightServicePublishDynamicActivity.this);
                        EventBus.getDefault().post(new ReLoadUrlEvent());
                        finish();
                    } else {
                        NotificationUtils.showToast(mtopResponse.getRetMsg(), LightServicePublishDynamicActivity.this);
                    }
                }

                @Override
                public void onError(int code, String info) {
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    /**
     * Uploads the chosen pictures strictly one at a time: only the head of the queue is sent, and
     * each onFinish removes it and starts the next. When the queue empties, the URLs are collected
     * and callback.onSuccess is called.
     */
    private void uploadPic(final IWxCallback callback){
        // A new queue replaces the old one on every attempt; listeners from an earlier attempt
        // capture their own queue and stop at the identity check below.
        isCancelUploadProcess = false;
        uploadInfos = new ArrayList<UploadFileInfo>();
        urls = new ArrayList<String>();
        final ArrayList<UploadFileInfo> queue = uploadInfos;
        for (final PhotoChoosedAdapter.PhotoItem item: mCurrentSelectedPicList) {
            if(item != null){
                UploadFileInfo uploadInfo = new UploadFileInfo();
                uploadInfo.setFilePath(item.originPicUrl);
                uploadInfo.setListener(new FileUploadListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int k) {
                    }

                    @Override
                    public void onFinish(UploadFileInfo uploadFileInfo, String s) {
                        // The URL is stored on the item before the stale-queue check, so a late
                        // callback from an old attempt still fills in its picture's URL.
                        item.uploadUrl = s;
                        if (queue != uploadInfos) {
                            return;
                        }
                        // Removing index 0 assumes this callback belongs to the head file, which
                        // holds because only the head is ever being uploaded.
                        uploadInfos.remove(0);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The shown number is total - remaining + 1. With 3 pictures it
                                // reads 1/3 at the start and 2/3 after the first finishes; after
                                // the last it is briefly 4/3 until the publishing text posted
                                // below replaces it.
                                progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),
                                        (mCurrentSelectedPicList.size() - uploadInfos.size() + 1), mCurrentSelectedPicList.size()));
                            }
                        });
                        if(uploadInfos != null && uploadInfos.size() > 0 && !isCancelUploadProcess){
                            // The next file is compressed here, on the callback's thread, just
                            // before it is handed to FileUploadManager.
                            compressUploadFileIfPossible(uploadInfos.get(0));
                            FileUploadManager.uploadFile(uploadInfos.get(0));
                        }else if(uploadInfos != null && uploadInfos.size() == 0 && !isCancelUploadProcess){
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressTip.setText(R.string.publish_dynamic);
                                }
                            });
                            // URLs are gathered in list order, and items without one are skipped,
                            // so the post keeps the on-screen picture order.
                            for (PhotoChoosedAdapter.PhotoItem item : mCurrentSelectedPicList) {
                                if(item != null && !TextUtils.isEmpty(item.uploadUrl)){
                                    urls.add(item.uploadUrl);
                                }
                            }
                            callback.onSuccess();
                            hideUploadProgressDialog();
                        }
                    }

                    @Override
                    @Deprecated
                    public void onFinish(String s) {
                        // Same sequencing as the other onFinish overload, for callers that report
                        // only the URL string.
                        item.uploadUrl = s;
                        if (queue != uploadInfos) {
                            return;
                        }
                        uploadInfos.remove(0);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),
                                        (mCurrentSelectedPicList.size() - uploadInfos.size() + 1), mCurrentSelectedPicList.size()));
                            }
                        });
                        if(uploadInfos != null && uploadInfos.size() > 0 && !isCancelUploadProcess){
                            compressUploadFileIfPossible(uploadInfos.get(0));
                            FileUploadManager.uploadFile(uploadInfos.get(0));
                        }else if(uploadInfos != null && uploadInfos.size() == 0 && !isCancelUploadProcess){
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressTip.setText(R.string.publish_dynamic);
                                }
                            });
                            for (PhotoChoosedAdapter.PhotoItem item : mCurrentSelectedPicList) {
                                if(item != null && !TextUtils.isEmpty(item.uploadUrl)){
                                    urls.add(item.uploadUrl);
                                }
                            }
                            callback.onSuccess();
                            hideUploadProgressDialog();
                        }
                    }

                    @Override
                    @Deprecated
                    public void onError(String arg0, String arg1) {
                        WxLog.d("LsCourseFeedback", "onError arg0:" + arg0 + "---arg1:" + arg1);
                        callback.onError(-1,"");
                        hideUploadProgressDialog();
                        if (TextUtils.equals(arg0, "ANDROID_SYS_FILE_INVALID")) {
                            NotificationUtils.showToast(getString(R.string.useless_photo_exist), LightServicePublishDynamicActivity.this);
                        } else if (TextUtils.equals(arg0, "ANDROID_SYS_NETWORK_ERROR")) {
                            NotificationUtils.showToast(getString(R.string.ls_poor_network), LightServicePublishDynamicActivity.this);
                        } else {
                            NotificationUtils.showToast(arg1, LightServicePublishDynamicActivity.this);
                        }
                    }
                });
                uploadInfos.add(uploadInfo);
            }
        }
        // The dialog and the first "1/n" progress text are shown on the main thread before the
        // first upload starts.
        showUploadProgressDialog();
        progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress),
                (mCurrentSelectedPicList.size() - uploadInfos.size() + 1), mCurrentSelectedPicList.size()));
        if(!isCancelUploadProcess) {
            // The first file is compressed and uploaded on a pool thread so the image decoding
            // stays off the main thread.
            WXThreadPoolMgr.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if(uploadInfos != null && uploadInfos.size() > 0 ){
                        compressUploadFileIfPossible(uploadInfos.get(0));
                        FileUploadManager.uploadFile(uploadInfos.get(0));
                        // A 60-second watchdog for the whole batch, counted from the first file.
                        // It fires only if this queue is still current, not cancelled and the
                        // dialog is still up; it then presses close (which sets the cancel flag)
                        // and reports a poor network.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (queue == uploadInfos && !isCancelUploadProcess && uploadDialog != null && uploadDialog.isShowing()) {
                                    closeUploadProgress.performClick();
                                    NotificationUtils.showToast(getString(R.string.ls_poor_network), LightServicePublishDynamicActivity.this);
                                    callback.onError(-1,"");
                                }
                            }
                        }, 60 * 1000);
                    }
                }
            });
        }
    }

    /**
     * Only the picture count can fail here; an empty description, no activity or no address still
     * let the post through.
     */
    private boolean checkValidity() {
        boolean validity = true;
        boolean hasPic = ((mCurrentSelectedPicList != null && mCurrentSelectedPicList.size() > 0) ? true : false);
        if (!TextUtils.isEmpty(mImage_description.getText().toString())) {

        }
        if (activityCardData ==  null) {

        }
        if (addressItem == null) {

        }

        if (!hasPic) {
            NotificationUtils.showToast("至少需要上传一张图片哦！", this);
            validity = false;
        }
        return validity;
    }

    /**
     * Rebuilds every thumbnail tile from mCurrentSelectedPicList. removeAllViews also detaches the
     * add tile, so the getParent() check at the end puts it back after the last picture.
     */
    private void setupGridLayout() {
        mImage_container.removeAllViews();
        for (PhotoChoosedAdapter.PhotoItem picItem:mCurrentSelectedPicList) {
            final PhotoChoosedAdapter.PhotoItem tempItem = picItem;
            final View view = LayoutInflater.from(this).inflate(R.layout.ls_publish_dynamic_pic_item, mImage_container, false);
            int rowWidth = (getResources().getDisplayMetrics().widthPixels - CommonUtil.dip2px(this, 30f)) / 3 ;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = rowWidth;
            layoutParams.height = rowWidth;
            view.setLayoutParams(layoutParams);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            final ImageView deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
            // The thumbnail file is decoded at full size on the main thread for each tile.
            imageView.setImageBitmap(BitmapFactory.decodeFile(picItem.compPicUrl));
            mImage_container.addView(view);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a tile removes only that view and item without a full rebuild;
                    // dropping from six to five brings the add tile back at the end.
                    mImage_container.removeView(view);
                    mCurrentSelectedPicList.remove(tempItem);
                    if(mCurrentSelectedPicList.size() < MAX_PHOTO_NUM && mAddItem.getParent() == null){
                        mImage_container.addView(mAddItem, mImage_container.getChildCount());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the preview list with ids 1..n in list order, opens it at the tapped
                    // item's index, and handles its result under request code 24.
                    List<PicViewObject> imageUrls = new ArrayList<PicViewObject>();
                    Long index = 0l;
                    for (PhotoChoosedAdapter.PhotoItem picItem1 : mCurrentSelectedPicList) {
                        if (picItem1 != null) {
                            PicViewObject picViewObject = new PicViewObject();
                            picViewObject.setPicId(++index);
                            picViewObject.setPicPreViewUrl(picItem1.compPicUrl);
                            picViewObject.setPicUrl(picItem1.originPicUrl);
                            picViewObject.setFrom(0);
                            picViewObject.setPicType(1);
                            imageUrls.add(picViewObject);
                        }
                    }
                    final MulitImageVO multiImageVO = new MulitImageVO(mCurrentSelectedPicList.indexOf(tempItem), imageUrls);

                    Intent intent = new Intent(LightServicePublishDynamicActivity.this, MultiImageActivity.class);

                    Bundle bundle = new Bundle();
                    intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount()
                            .getYWIMCore().getAppKey()));
                    bundle.putSerializable("mulit_image_vo", multiImageVO);
                    intent.putExtra("mulit_image_vo", bundle);

                    intent.putExtra("mulit_image_pick_mode", 2);
                    intent.putExtra("mulit_image_title_button_visable", false);
                    intent.putExtra("mulit_image_hide_title", true);
                    intent.putExtra("mulit_image_single_touch_back", true);

                    intent.putExtra("caller_from", 1);
                    startActivityForResult(intent, 24);
                }
            });
        }
        if(mCurrentSelectedPicList.size() < MAX_PHOTO_NUM && mAddItem.getParent() == null){
            mImage_container.addView(mAddItem, mImage_container.getChildCount());
        }
    }

    private void initPhotoChooseView() {
        lsPopupWindow = new LsPopupWindow(this);
        // The popup's views exist only after this ViewInit callback runs, so takePhotoButton, the
        // strip and the adapter are all assigned inside it.
        lsPopupWindow.initView(mImage_container, R.layout.choose_pic_layout, R.dimen.ls_act_feedback_choose_photo_height, new LsPopupWindow.ViewInit() {
            @Override
            public void initView(View popupWindowView) {
                takePhotoButton = (TextView) popupWindowView.findViewById(R.id.take_photo);
                choosePhotoButton = popupWindowView.findViewById(R.id.choose_photo);
                cancel = popupWindowView.findViewById(R.id.cancel);
                cancel.setOnClickListener(LightServicePublishDynamicActivity.this);
                mPhotoQuickChooseList = (RecyclerView) popupWindowView.findViewById(R.id.photo_quick_choose_list);
                takePhotoButton.setOnClickListener(LightServicePublishDynamicActivity.this);
                choosePhotoButton.setOnClickListener(LightServicePublishDynamicActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(LightServicePublishDynamicActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                // The checked list is cleared before the adapter is given it, so each new adapter
                // starts with no selection.
                mPhotoQuickChooseCheckedList.clear();
                mPhotoQuickChooseAdapter = new LsCourseFeedBackPhotoChooseAdapter(LightServicePublishDynamicActivity.this, mPhotoQuickChooseDataList, mPhotoQuickChooseCheckedList);
                mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
                mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast),MAX_PHOTO_NUM));
                mPhotoQuickChooseAdapter.setmOnCheckChangedListener(new OnCheckChangedListener() {
                    @Override
                    public void OnCheckChanged() {
                        // With n items checked the button reads "完成(n张)" in blue and confirms the
                        // selection; with none it goes back to the take-photo label in grey.
                        if(mPhotoQuickChooseCheckedList != null && mPhotoQuickChooseCheckedList.size() > 0 ){
                            takePhotoButton.setText("完成"+ "("+ mPhotoQuickChooseCheckedList.size() + "张"+")");
                            takePhotoButton.setTextColor(Color.parseColor("#1A92ED"));
                        }else{
                            takePhotoButton.setText(getString(R.string.take_photo));
                            takePhotoButton.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                });
                mPhotoQuickChooseList.setLayoutManager(layoutManager);
                mPhotoQuickChooseList.setAdapter(mPhotoQuickChooseAdapter);
                mPhotoQuickChooseList.setHasFixedSize(true);
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                    @Override
                    public void run() {
                        final List<ImageItem> imageItems = PhotoChooseHelper.getHelper().getImageItemList();
                        final List<ImageItem> imageItemList = new ArrayList<ImageItem>();
                        // Prefers pictures in camera, screenshot or picture folders; a path such
                        // as /storage/emulated/0/DCIM/Camera/a.jpg is kept, /sdcard/Download/x.png
                        // is not. A match at index 0 does not count because the test is > 0.
                        if (imageItems != null)
                            for (ImageItem imageItem : imageItems) {
                                if (imageItem != null && imageItem.getImagePath() != null) {
                                    String filePath = imageItem.getImagePath();
                                    // - 默认按某些文件夹筛选
                                    if (filePath.toLowerCase().indexOf("dcim") > 0 ||
                                            filePath.toLowerCase().indexOf("screenshots") > 0 ||
                                            filePath.toLowerCase().indexOf("pictures") > 0) {
                                        imageItemList.add(imageItem);
                                    }
                                }
                            }
                        // If no path matches those folders, all images are used, so the strip is
                        // only empty when the helper returns none.
                        if (imageItemList.isEmpty() && imageItems != null) {
                            imageItemList.addAll(imageItems);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageItems != null) {
                                    mPhotoQuickChooseDataList.clear();
                                    // At most the first 50 images are shown, to keep the strip
                                    // short.
                                    if (imageItemList.size() > 50) {
                                        mPhotoQuickChooseDataList.addAll(imageItemList.subList(0, 50));
                                    } else {
                                        mPhotoQuickChooseDataList.addAll(imageItemList);
                                    }
                                    mPhotoQuickChooseAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                    }
                }, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result first closes the popup, unless the activity is finishing.
        if(!isFinishing() && lsPopupWindow.isShowing()){
            lsPopupWindow.hidePopUpWindow();
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_WITH_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageTempFile != null) {
                    // After the camera returns OK, the shot is sent to a preview screen through
                    // the implicit "action_show_photo" action; its result brings back the
                    // compressed and original paths.
                    final Intent it = new Intent("action_show_photo");
                    it.putExtra("data", imageTempFile
                            .getAbsolutePath());
                    it.putExtra("add_extends_filetype", true);
                    startActivityForResult(it, IMAGE_CAMERA_WITH_DATA);
                }
            }
        } else if (requestCode == IMAGE_CAMERA_WITH_DATA) {
            if (data != null) {
                String comp = data.getStringExtra("image_comp");
                String path = data.getStringExtra("image_ori");
                PhotoChoosedAdapter.PhotoItem picItem = new PhotoChoosedAdapter.PhotoItem();
                picItem.compPicUrl = comp;
                picItem.originPicUrl = path;
                mCurrentSelectedPicList.add(picItem);
                setupGridLayout();
            }
        } else if(requestCode == 24){
            if(data != null){
                ArrayList<String> pics = data.getStringArrayListExtra("mulit_image_result_preview_list");
                if(pics != null){
                    List<PhotoChoosedAdapter.PhotoItem> lsCourseFeedBackPicItems = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
                    for (String item : pics) {
                        PhotoChoosedAdapter.PhotoItem picItem= new PhotoChoosedAdapter.PhotoItem();
                        String compPic = PhotoChooseHelper.getHelper().getThumbnailPic(item);
                        if(compPic == null){
                            String filename = WXUtil.getMD5FileName(item);
                            File file = new File(Constants.imageRootPath,filename);
                            if (!file.exists()){
                                Bitmap bmTmp = ImageTool.readZoomImage(item, 400);
                                FileTools.writeBitmap(Constants.imageRootPath, filename, bmTmp);
                            }
                            compPic = file.getAbsolutePath();
                        }
                        if(compPic == null){
                            compPic = item;
                        }
                        picItem.compPicUrl = compPic;
                        picItem.originPicUrl = item;
                        lsCourseFeedBackPicItems.add(picItem);
                    }
                    mCurrentSelectedPicList.clear();
                    mCurrentSelectedPicList.addAll(lsCourseFeedBackPicItems);
                    setupGridLayout();
                }
            }
        } else if(requestCode == MULIT_PIC_CHOOSE_WITH_DATA){
            if(data != null) {
                ArrayList<String> pics = data.getStringArrayListExtra("result_list");
                if(pics != null){
                    List<PhotoChoosedAdapter.PhotoItem> lsCourseFeedBackPicItems = new ArrayList<PhotoChoosedAdapter.PhotoItem>();
                    for (String item : pics) {
                        PhotoChoosedAdapter.PhotoItem picItem= new PhotoChoosedAdapter.PhotoItem();
                        String compPic = PhotoChooseHelper.getHelper().getThumbnailPic(item);
                        if(compPic == null){
                            String filename = WXUtil.getMD5FileName(item);
                            File file = new File(Constants.imageRootPath,filename);
                            if (!file.exists()){
                                Bitmap bmTmp = ImageTool.readZoomImage(item, 400);
                                FileTools.writeBitmap(Constants.imageRootPath, filename, bmTmp);
                            }
                            compPic = file.getAbsolutePath();
                        }
                        if(compPic == null){
                            compPic = item;
                        }
                        picItem.compPicUrl = compPic;
                        picItem.originPicUrl = item;
                        lsCourseFeedBackPicItems.add(picItem);
                    }
                    mCurrentSelectedPicList.addAll(lsCourseFeedBackPicItems);
                    setupGridLayout();
                }
            }
        }else if(requestCode == REQUEST_ENROLLED_ACTIVITY_CODE){
            if(data != null) {
                // Both choosers return their pick as the "extra" parcelable; the delete icon is
                // shown so the choice can be cleared.
                activityCardData = (LsMiniActivityCardData) data.getParcelableExtra("extra");
                mEnrolled_activity.setText(activityCardData.title);
                mEnrolled_activity.setTextColor(getResources().getColor(R.color.ls_common_blue));
                mEnrolled_activity_delete.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == REQUEST_CHOOSE_ADDRESS_CODE){
            if(data != null) {
                addressItem = (AddressItem) data.getParcelableExtra("extra");
                mChoose_address.setText(addressItem.getTitle());
                mChoose_address.setTextColor(getResources().getColor(R.color.ls_common_blue));
                mChoose_address_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on a pool thread: it reads the cached division JSON for the current user and rebuilds a
     * three-level tree from "dataList" and nested "children". An empty result or any exception
     * falls back to the server.
     */
    private void fetchDivisionFromDatabase(){
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {

                try {
                    LightServiceManager lsManager = WangXinApi.getInstance().getAccount().getLightServiceManager();
                    List<lsProvinceCityDistrictInfo> pcds =
                            lsManager.getDaoSession().getLsProvinceCityDistrictInfoDao()
                                    .queryBuilder().where(lsProvinceCityDistrictInfoDao.Properties.ServantId.eq(String.valueOf(lsManager.getUserId())))
                                    .list();

                    if (pcds != null && pcds.size() > 0) {

                        // Only the first stored row is parsed; its detail has the shape
                        // {"dataList":[{"name","divisionId","children":[...]}]}, where cities and
                        // districts have the same name and divisionId fields.
                        String orgData = pcds.get(0).getDetail();
                        JSONObject json = new JSONObject(orgData);
                        JSONArray dataList = json.getJSONArray("dataList");
                        final List<Province> tmpList = new ArrayList<Province>();
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject pJSON = dataList.getJSONObject(i);
                            Province p = new Province();
                            p.setName(pJSON.optString("name"));
                            p.setDivisionId(pJSON.optString("divisionId"));
                            if (pJSON.has("children")) {
                                JSONArray childrenArray = pJSON.getJSONArray("children");
                                for (int j = 0; j < childrenArray.length(); j++) {
                                    JSONObject cJSON = childrenArray.optJSONObject(j);
                                    City c = new City();
                                    c.setName(cJSON.optString("name"));
                                    c.setDivisionId(cJSON.optString("divisionId"));
                                    if(cJSON.has("children")){
                                        JSONArray childrenArray2 = cJSON.getJSONArray("children");
                                        for (int k = 0; k < childrenArray2.length(); k++) {
                                            JSONObject cJSON2 = childrenArray2.optJSONObject(k);
                                            District d = new District();
                                            d.setName(cJSON2.optString("name"));
                                            d.setDivisionId(cJSON2.optString("divisionId"));
                                            c.getDistrictArrayList().add(d);
                                        }
                                    }
                                    p.getCityArrayList().add(c);
                                }
                            }
                            tmpList.add(p);
                        }

                        if (tmpList.size() == 0) {
                            fetchDivisionFromServer();
                        } else {
                            // A local main-looper handler publishes the parsed list, so
                            // mProvinceList is only assigned on the main thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mProvinceList = tmpList;
                                }
                            });
                        }
                    } else {
                        fetchDivisionFromServer();
                    }
                } catch (Exception e) {

                    fetchDivisionFromServer();
                }
            }
        }, true);
    }

    /**
     * On success it records the fetch time, which keeps loadDivisionInfo reading from the database
     * for the next six hours.
     */
    private void fetchDivisionFromServer(){
        LsActRest.getIlifeDivision(new OnAsyncMtopUICallback<List>() {

            @Override
            public void onUpdateUI(List t) {
                PrefsTools.setLongPrefs(IMChannel.getApplication(), "last_fetch_division", System.currentTimeMillis());
                mProvinceList = t;
            }
        });
    }

    /**
     * Uses the focused view's window token; with nothing focused there is no token and the call is
     * skipped.
     */
    protected void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // 超过1M的图片按屏幕尺寸降采样后再上传，结果按MD5文件名缓存
    private void compressUploadFileIfPossible(UploadFileInfo uploadFileInfo) {
        // Files over 1 MiB (1,048,576 bytes) are re-encoded; smaller ones, and paths with no file
        // (length 0), are uploaded as they are.
        File f = new File(uploadFileInfo.getFilePath());
        long OPTIMIZE_STD_SIZE = 1024 * 1024;
        if (f.length() > OPTIMIZE_STD_SIZE) {
            // The cache name is the MD5 of the source path plus ".jpg", so the same picture is
            // compressed only once and reused on later attempts.
            String outFileName = WXUtil.getMD5Value(f.getAbsolutePath()) + ".jpg";
            File file = new File(Constants.imageRootPath, outFileName);
            if (file.exists()) {
                uploadFileInfo.setFilePath(file.getAbsolutePath());
            } else {

                int stdWidth = getResources().getDisplayMetrics().widthPixels;
                int stdHeight = getResources().getDisplayMetrics().heightPixels;
                long minSize = Math.min(stdWidth, stdHeight);
                long maxSize = 0;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), opts);

                // The sample size is the largest power of two not above longest image side /
                // shortest screen side. A 4000x3000 photo on a 1080x1920 screen gives scale 3.70,
                // so the loop stops at 2 and the picture decodes to 2000x1500.
                maxSize = Math.max(opts.outWidth, opts.outHeight);
                double scale = (maxSize) / (double) (minSize);
                float inSampleSize = 1;

                while (inSampleSize * 2 <= scale) {
                    inSampleSize = inSampleSize * 2;
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = (int) inSampleSize;
                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                FileTools.writeBitmap(Constants.imageRootPath, outFileName, bmp);
                // The upload entry is pointed at the compressed copy, so the upload manager sends
                // that file instead of the original.
                uploadFileInfo.setFilePath(file.getAbsolutePath());
            }
        }
    }
}
