/*
 * Lets the user write a short text and attach up to six images as feedback for one trade record,
 * then uploads the images one at a time and submits the text together with the returned image
 * URLs. Images come from a bottom popup offering a quick-pick strip of local phone photos, the
 * camera, or a gallery picker, and every path appends PhotoItem entries to
 * mCurrentSelectedPicList, which setupGridLayout redraws as square thumbnails followed by an add
 * tile. Unsent work is kept as a draft row keyed by tradeRecordId: loadDraft restores it at
 * start-up and backPressed compares the screen with that snapshot to offer saving, delete the row,
 * or just close. uploadPic runs a chain in which each finished upload removes the queue head and
 * starts the next one, and the queue's identity plus isCancelUploadProcess let late callbacks from
 * a closed or replaced attempt stop themselves.
 */
package com.alibaba.mobileim.ui.lightservice;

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
import com.alibaba.mobileim.ui.lightservice.adapter.PhotoChoosedAdapter.PhotoItem;
import com.alibaba.mobileim.ui.lightservice.widget.LsCourseFeedBackPhotoChooseAdapter;
import com.alibaba.mobileim.ui.model.LsFeedbackSaveItem;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.OnCheckChangedListener;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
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

import mtopsdk.mtop.upload.FileUploadListener;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class LightServicePublishFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Toast text used by the camera branch when MAX_PHOTO_NUM pictures are already attached.
     */
    private static final String MAX_PHOTO_CHOOSE_TOAST = "最多选择6个图片";
    /**
     * Cap on attached pictures; it sets the remaining-slot count given to the gallery picker and
     * the quick-pick adapter, and whether the add tile is shown.
     */
    private static final int MAX_PHOTO_NUM = 6;
    /**
     * Request code for the camera; a successful result is forwarded to a photo preview screen,
     * which answers with IMAGE_CAMERA_WITH_DATA.
     */
    public static final int CAMERA_WITH_DATA = 1;
    public static final int IMAGE_CAMERA_WITH_DATA = 2;
    /**
     * Request code for the multi-pick gallery; its results are appended to the current selection.
     * The in-app image preview uses the literal request code 24 instead.
     */
    public static final int MULIT_PIC_CHOOSE_WITH_DATA = 4;
    /**
     * Intent extra keys read in onCreate; a missing TRADERECORD_ID leaves tradeRecordId at -1,
     * while the other two default to 0.
     */
    public static final String SERVANT_ID = "SERVANT_ID";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String TRADERECORD_ID = "TRADERECORD_ID";
    private static final String TAG = "LightServicePublishFeedbackActivity";
    /**
     * Indeterminate dialog shown only while saveDraft writes to the database.
     */
    private ProgressDialog mProgressDialog;


    /**
     * The views below belong to uploadDialog, not to the activity layout, and are looked up in
     * initUploadDialog.
     */
    private TextView progressTip;
    private GifView gifView;
    private Dialog uploadDialog;
    private View closeUploadProgress;


    /**
     * Holds one inflated tile per selected picture plus mAddItem; its contents are rebuilt from
     * mCurrentSelectedPicList by setupGridLayout.
     */
    private GridLayout mImage_container;
    private EditText mImage_description;

    private TextView takePhotoButton;
    private View choosePhotoButton;
    private View cancel;
    private RecyclerView mPhotoQuickChooseList;
    /**
     * Backing list of the quick-pick strip, filled on the main thread after a background scan and
     * capped at 50 entries.
     */
    private List<ImageItem> mPhotoQuickChooseDataList = new ArrayList<>();
    /**
     * Paths checked in the quick-pick strip; the same list instance is handed to the adapter, so
     * this activity reads what the adapter records when the take-photo button is in confirm mode.
     */
    private ArrayList<String> mPhotoQuickChooseCheckedList = new ArrayList<>();

    /**
     * Posts work from worker threads and upload callbacks back onto the main thread, where views
     * may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Camera output file; it is created on a worker thread and read again in onActivityResult once
     * the camera returns.
     */
    private File imageTempFile;
    /**
     * Pending uploads in order, where index 0 is the one in flight; uploadPic replaces the whole
     * list on each publish, so older callbacks can detect they are stale.
     */
    private ArrayList<UploadFileInfo> uploadInfos;

    /**
     * The current selection and the single source for the grid, the draft and the upload;
     * compPicUrl is the thumbnail shown, originPicUrl the file uploaded, and uploadUrl the server
     * result.
     */
    List<PhotoItem> mCurrentSelectedPicList = new ArrayList<>();
    /**
     * Server URLs gathered after every queued upload finishes, in selection order, and passed to
     * saveFeedback.
     */
    private List<String> urls;
    private TextView mImage_description_info;
    private long servantId;
    private long activityId;
    /**
     * Set when the upload dialog is closed; from then on finished uploads neither start the next
     * one nor report success, and the 60-second timeout does nothing.
     */
    private boolean isCancelUploadProcess = false;

    /**
     * Keys both the draft row and the submitted feedback; it stays -1 when the launching intent
     * did not supply it.
     */
    private long tradeRecordId;
    /**
     * Snapshot of the draft as loaded, kept unchanged so backPressed can tell whether the user
     * edited anything.
     */
    private String textFromDraft;
    private List<PhotoItem> picPathFromDraft = new ArrayList<>();

    /**
     * Single add tile reused across grid rebuilds; it is re-added only when it has no parent and
     * fewer than MAX_PHOTO_NUM pictures are selected.
     */
    private View mAddItem;

    /**
     * Builds the screen, reads the ids from the intent, adds the first add tile and finally
     * restores any draft.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_publish_feedback);
        // The analytics page is registered only outside debug builds, but the click event on the
        // next line is recorded in both.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("Page_QFW_Lesson_Feedback");
        }
        TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Lesson_Feedback_View");
        // The shared photo helper is set up here, before initPhotoChooseView asks it for the local
        // image list on a worker thread.
        PhotoChooseHelper.getHelper().init(LightServicePublishFeedbackActivity.this);
        PhotoChooseHelper.getHelper().recycle();

        // The order matters: bindViews must run before initPhotoChooseView because the popup is
        // anchored to mImage_container, and the upload dialog must exist before any publish.
        initTitle();
        bindViews();
        initPhotoChooseView();
        initUploadDialog();
        // Extras are read before loadDraft, which queries drafts by tradeRecordId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            servantId = bundle.getLong(SERVANT_ID, 0);
            activityId = bundle.getLong(ACTIVITY_ID, 0);
            tradeRecordId = bundle.getLong(TRADERECORD_ID, -1);
        }
        mAddItem = LayoutInflater.from(this).inflate(R.layout.ls_publish_dynamic_pic_add, mImage_container, false);
        // Three square tiles per row after 30dp of total margin; for example a 1080 px wide screen
        // at density 3 gives (1080 - 90) / 3 = 330 px per side, and setupGridLayout uses the same
        // formula.
        int childSize = (getResources().getDisplayMetrics().widthPixels - CommonUtil.dip2px(this, 30)) / 3;
        ViewGroup.LayoutParams margin = mAddItem.getLayoutParams();
        margin.width = childSize;
        margin.height = childSize;
        mAddItem.setLayoutParams(margin);
        mAddItem.setOnClickListener(this);
        mImage_container.addView(mAddItem);

        // Runs last because restoring pictures calls setupGridLayout, which needs both
        // mImage_container and mAddItem.
        loadDraft();
    }

    /**
     * Builds the untitled, non-cancelable upload dialog with a transparent window background; the
     * close view is its only way out, and uploadPic's timeout triggers that view too.
     */
    private void initUploadDialog() {
        uploadDialog = new Dialog(LightServicePublishFeedbackActivity.this);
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
            public void onClick(View view) {
                // The dialog is hidden first and then the cancel flag is raised, so upload
                // callbacks still running will neither chain the next file nor call onSuccess.
                hideUploadProgressDialog();
                isCancelUploadProcess = true;
            }
        });

    }

    /**
     * Does nothing if the dialog is already showing; the GIF frames are decoded only on the first
     * showing and reused by gifView afterwards.
     */
    private void showUploadProgressDialog() {
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            uploadDialog.show();
            if (gifView.getFrames() != null && gifView.getFrames().size() > 0) {
                gifView.startPlay();
            }else {
                // Decodes the raw GIF resource off the main thread; onPostExecute runs on the main
                // thread, where the frames are handed to the view and playback starts.
                new AsyncTask<Object, Object, List<GifFrame>>() {

                    @Override
                    protected List<GifFrame> doInBackground(Object[] params) {
                        List<GifFrame> frames = new ArrayList<GifFrame>();
                            InputStream is = null;
                            try {
                                is = getResources().openRawResource(R.raw.ls_feedback_loading);
                                GifDecoder decoder = new GifDecoder();
                                decoder.read(is);
                                frames.addAll(decoder.getFrames());
                                //设置gif播放时间
                                if (frames != null) {
                                    for (GifFrame gifFrames : frames) {
                                        // Every frame gets the same delay of 75, replacing the
                                        // delays stored in the file.
                                        gifFrames.setDelay(75);
                                    }
                                }
                            } catch (Exception e) {
                                WxLog.e(TAG, e.getMessage(), e);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        return frames;
                    }

                    @Override
                    protected void onPostExecute(List<GifFrame> frames) {
                        gifView.setFrames(frames);
                        gifView.startPlay();
                        super.onPostExecute(frames);
                    }
                }.execute();

            }
        }
    }

    /**
     * A no-op when the dialog is not showing, so the close button, a finished upload and an upload
     * error can each call it in any order.
     */
    private void hideUploadProgressDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            gifView.stopPlay();
            uploadDialog.dismiss();
        }
    }

    /**
     * Binds the form views and keeps the character counter below the text box in step with its
     * length.
     */
    private void bindViews() {
        mImage_container = (GridLayout) findViewById(R.id.image_container);
        mImage_description = (EditText) findViewById(R.id.image_description);
        // The watcher uses mImage_description_info, which is assigned a few lines below; this
        // holds because the text first changes when loadDraft runs at the end of onCreate.
        mImage_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 250, for example 12/250; the number is only
                // displayed and not enforced here.
                mImage_description_info.setText(mImage_description.getText().toString().length() + "/" + "250");
            }
        });
        mImage_description_info = (TextView) findViewById(R.id.input_number_info);


    }

    /**
     * Sets the title text and shows the right-hand publish button; both it and the back view route
     * to onClick.
     */
    private void initTitle() {

        ((TextView) findViewById(R.id.title_text)).setText("编辑感想");
        findViewById(R.id.title_back).setOnClickListener(this);
        TextView button = (TextView) findViewById(R.id.title_button);
        button.setText(getString(R.string.publish));
        button.setBackgroundColor(0);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);


    }

    /**
     * One handler for the title bar, the popup's buttons and the add tile, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // The keyboard is hidden before a draft dialog may appear or the activity
                // finishes.
                hideKeyBoard();
                backPressed();
                break;
            case R.id.title_button:
                TBS.Adv.ctrlClicked("Page_QFW_Lesson_Feedback", CT.Button, "QFW_Click_PublishFeedback");
                publishDynamic();
                break;
            case R.id.choose_photo:
                // The picker is limited to the free slots, for example 2 attached pictures leave a
                // maxCount of 4; its result comes back as MULIT_PIC_CHOOSE_WITH_DATA and is
                // appended.
                Intent intent = new Intent(LightServicePublishFeedbackActivity.this, MultiPickGalleryActivity.class);
                UserContext context = new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount()
                        .getYWIMCore().getAppKey());
                intent.putExtra("user_context", context);
                intent.putExtra("titleRightText", "完成");
                intent.putExtra("maxCount", MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
                intent.putExtra("max_toast", String.format(getResources().getString(R.string.most_choose_photo_toast), MAX_PHOTO_NUM));
                intent.putExtra("need_choose_original_pic", false);
                startActivityForResult(intent, MULIT_PIC_CHOOSE_WITH_DATA);
                break;
            case R.id.take_photo:
                // take_photo doubles as a confirm button: image_add resets its label to the
                // literal checked here, and checking items in the quick-pick strip changes the
                // label to a count, so the label text decides which branch runs.
                if (takePhotoButton.getText().toString().equals("拍照")) {
                    // The camera path enforces the six-picture cap itself, since the camera result
                    // is appended without any further check.
                    if (mCurrentSelectedPicList.size() >= MAX_PHOTO_NUM) {
                        NotificationUtils.showToast(MAX_PHOTO_CHOOSE_TOAST, LightServicePublishFeedbackActivity.this);
                        return;
                    }
                    // A negative free-size value skips this check; otherwise less than 2, in the
                    // units Util.getSDFreeSize reports, blocks the camera.
                    long sdSize = Util.getSDFreeSize();
                    if(sdSize >= 0 && sdSize < 2){
                        NotificationUtils.showToast(R.string.no_enough_sdcard_size, LightServicePublishFeedbackActivity.this);
                        return;
                    }
                    // The image file is created on a worker thread, and the camera is launched
                    // from the main thread through handler; a null file means no storage was
                    // available, so a toast is shown instead.
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            imageTempFile = FileTools.createImageFile(Constants.imageRootPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageTempFile != null) {
                                        MediaTools.startCameraActivity(LightServicePublishFeedbackActivity.this, null, imageTempFile, CAMERA_WITH_DATA);
                                    } else {
                                        Toast.makeText(LightServicePublishFeedbackActivity.this, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Confirm branch: each checked path becomes a PhotoItem with a thumbnail path,
                    // and the batch is appended to the existing selection.
                    if (mPhotoQuickChooseCheckedList != null) {
                        List<PhotoItem> tempPhotoItemList = new ArrayList<>();
                        for (String imgUrl : mPhotoQuickChooseCheckedList) {
                            PhotoItem photoItem = new PhotoItem();
                            // The thumbnail comes from the helper when it has one; otherwise it is
                            // a cache file named by the MD5 of the path under
                            // Constants.imageRootPath, written from a 400-limited zoomed decode
                            // only if that file does not exist yet.
                            String comPath = PhotoChooseHelper.getHelper().getThumbnailPic(imgUrl);
                            if (comPath == null) {
                                String fileName = WXUtil.getMD5FileName(imgUrl);
                                File comCacheFile = new File(Constants.imageRootPath, fileName);
                                if (!comCacheFile.exists()) {
                                    Bitmap bitmap = ImageTool.readZoomImage(imgUrl, 400);
                                    FileTools.writeBitmap(Constants.imageRootPath, fileName, bitmap);
                                }
                                comPath = comCacheFile.getAbsolutePath();
                            }
                            if (comPath == null) {
                                comPath = imgUrl;
                            }

                            photoItem.compPicUrl = comPath;
                            photoItem.originPicUrl = imgUrl;

                            tempPhotoItemList.add(photoItem);
                        }

                        // Appended rather than replaced; how many can be checked is bounded by the
                        // adapter's max count, which image_add sets to the free slots.
                        mCurrentSelectedPicList.addAll(tempPhotoItemList);
                        setupGridLayout();
                    }
                    if( lsPopupWindow != null && lsPopupWindow.isShowing()){
                        lsPopupWindow.hidePopUpWindow();
                    }
                }
                break;
            // Only closes the popup, so checks already made in the strip stay in the adapter until
            // image_add clears them.
            case R.id.cancel:
                if (lsPopupWindow != null && lsPopupWindow.isShowing()) {
                    lsPopupWindow.hidePopUpWindow();
                }
                break;
            // Resets the popup on each opening: camera label and colour, cleared adapter
            // selection, max count equal to the free slots (4 attached gives 2), and the strip
            // scrolled to its start.
            case R.id.image_add:
                takePhotoButton.setText("拍照");
                takePhotoButton.setTextColor(Color.parseColor("#333333"));
                mPhotoQuickChooseAdapter.getmSelectedList().clear();
                mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
                mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources()
                        .getString(R.string.most_choose_photo_toast), MAX_PHOTO_NUM));
                mPhotoQuickChooseAdapter.notifyDataSetChanged();
                mPhotoQuickChooseList.scrollToPosition(0);
                // With no local photos the strip is hidden and the popup uses the shorter height;
                // otherwise the strip is made visible before the popup opens.
                if ((mPhotoQuickChooseAdapter.getItemCount() == 0)) {
                    mPhotoQuickChooseList.setVisibility(View.GONE);
                    lsPopupWindow.setPopUpWindowHeight(R.dimen.ls_act_feedback_choose_photo_height2);
                } else {
                    mPhotoQuickChooseList.setVisibility(View.VISIBLE);//这里需要先显示pop然后再隐藏,否则易出现闪屏现象
                    lsPopupWindow.setPopUpWindowHeight(R.dimen.ls_act_feedback_choose_photo_height);
                }
                hideKeyBoard();
                lsPopupWindow.showPopUpWindow();
                break;
        }
    }

    /**
     * Compares the screen with the draft snapshot and then offers to save, deletes the stored
     * draft, or simply finishes.
     */
    private void backPressed() {
        String imgDes = mImage_description.getText().toString();


        boolean shouldSaveDraft = false;
        // Text counts as changed only if it differs and at least one side is non-empty, so a null
        // textFromDraft (no draft) against an empty box is not a change even though
        // TextUtils.equals(null, "") is false.
        if (!TextUtils.equals(textFromDraft, imgDes) && (!TextUtils.isEmpty(textFromDraft) || !TextUtils.isEmpty(imgDes))) {
            shouldSaveDraft = true;
        } else {
            // Pictures are compared first by count and then position by position on originPicUrl,
            // so reordering the same pictures also counts as a change.
            if (picPathFromDraft.size() != mCurrentSelectedPicList.size()) {
                shouldSaveDraft = true;
            } else {
                if (picPathFromDraft.size() == mCurrentSelectedPicList.size()) {
                    for (int i = 0; i < picPathFromDraft.size(); i++) {

                        if (picPathFromDraft.get(i) == null && mCurrentSelectedPicList.get(i) != null) {
                            shouldSaveDraft = true;
                            break;
                        }
                        if (picPathFromDraft.get(i) != null && mCurrentSelectedPicList.get(i) == null) {
                            shouldSaveDraft = true;
                            break;
                        }
                        if (picPathFromDraft.get(i) != null && mCurrentSelectedPicList.get(i) != null) {
                            if (!TextUtils.equals(picPathFromDraft.get(i).originPicUrl, mCurrentSelectedPicList.get(i).originPicUrl)) {
                                shouldSaveDraft = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // If something changed and the screen holds text or pictures, the user is asked; if it
        // changed but everything was cleared, stored drafts for this trade record are deleted;
        // with no change the activity closes and leaves any draft untouched.
        if (shouldSaveDraft) {
            if (!TextUtils.isEmpty(imgDes) || mCurrentSelectedPicList.size() != 0) {
                AlertDialog.Builder builder = new WxAlertDialog.Builder(LightServicePublishFeedbackActivity.this);
                builder.setTitle("是否保存草稿？")
                        .setMessage("保存草稿后，下次回来会自动填充所编辑内容")
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveDraft();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LightServicePublishFeedbackActivity.this.finish();
                    }
                });
                builder.create().show();
            } else {
                LsUnSentFeedbackDao lsUnSentFeedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                // Every stored row for this trade record is removed, so none will be restored when
                // the screen is next opened.
                List<LsUnSentFeedback> lidt = lsUnSentFeedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                if (lidt != null && lidt.size() > 0) {
                    for (LsUnSentFeedback item : lidt) {
                        lsUnSentFeedbackDao.delete(item);
                    }
                }
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Requires at least one picture, then uploads the pictures; only after all of them succeed is
     * the feedback text sent with the collected urls.
     */
    private void publishDynamic() {
        if (!checkValidity()) {
            return;
        }
        uploadPic(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                String description = mImage_description.getText().toString(); // 发表的文字动态
                // Sends the ids from the intent, the current text and the URLs uploadPic collected
                // in selection order.
                final MTopResult tResult = LsActRest.saveFeedback(servantId,
                        activityId,
                        description,
                        urls,
                        tradeRecordId);
                // On success a ReLoadUrlEvent is posted so subscribers can refresh, and the order
                // detail screen is opened with the showFeedbackShareRightNow flag before this
                // screen closes.
                if (tResult.isSuccess()) {
                    NotificationUtils.showToast(getString(R.string.submit_success), LightServicePublishFeedbackActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showFeedbackShareRightNow", true);

                    EventBus.getDefault().post(new ReLoadUrlEvent());
                    LsTransGate.gotoLsOrderDetail(LightServicePublishFeedbackActivity.this, String.valueOf(tradeRecordId), null, bundle);
                    finish();
                } else {
                    // The failure toast is posted through handler so it shows on the main thread
                    // whichever thread delivered the upload callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LightServicePublishFeedbackActivity.this, tResult.message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            // Progress and errors are not handled here; uploadPic already hides its dialog and
            // shows error toasts.
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {

            }
        });

    }

    /**
     * Uploads the selected pictures strictly one after another: each finish callback records the
     * URL, drops the queue head and starts the next upload, and after the last one it gathers urls
     * and calls callback.onSuccess.
     */
    private void uploadPic(final IWxCallback callback) {
        // The cancel flag is cleared because a previous attempt may have been closed by the user
        // or by the timeout.
        isCancelUploadProcess = false;
        uploadInfos = new ArrayList<>();
        // Each listener captures this list; if a later publish replaces uploadInfos, callbacks
        // from this attempt see a different list and return without touching state.
        final ArrayList<UploadFileInfo> queue = uploadInfos;
        urls = new ArrayList<>();
        for (final PhotoItem item : mCurrentSelectedPicList) {
            if (item != null) {
                UploadFileInfo uploadInfo = new UploadFileInfo();
                // The original file is queued, not the thumbnail; compressUploadFileIfPossible may
                // swap in a smaller copy just before that entry is uploaded.
                uploadInfo.setFilePath(item.originPicUrl);
                uploadInfo.setListener(new FileUploadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFinish(UploadFileInfo uploadFileInfo, String data) {
                        if (uploadInfos != queue) {
                            return;
                        }
                        // The URL is written into the PhotoItem itself, which is why urls is later
                        // built by walking mCurrentSelectedPicList.
                        item.uploadUrl = data;
                        uploadInfos.remove(0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The arguments are the position of the upload now starting and
                                // the total; with 3 pictures, after the first finishes the queue
                                // holds 2, giving 3 - 2 + 1 = 2 and 3.
                                progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress), mCurrentSelectedPicList.size() - uploadInfos.size() + 1, mCurrentSelectedPicList.size()));
                            }
                        });

                        // When cancelled the chain just stops: no further upload starts and
                        // callback.onSuccess is never called.
                        if (uploadInfos != null && uploadInfos.size() > 0 && !isCancelUploadProcess) {
                            compressUploadFileIfPossible(uploadInfos.get(0));
                            FileUploadManager.uploadFile(uploadInfos.get(0));
                        } else if (uploadInfos != null && uploadInfos.size() == 0 && !isCancelUploadProcess) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressTip.setText(R.string.upload_feedback);
                                }
                            });
                            // URLs are gathered in selection order, and items with no upload URL
                            // are skipped.
                            for (PhotoItem temMap : mCurrentSelectedPicList) {
                                if (temMap != null && !TextUtils.isEmpty(temMap.uploadUrl)) {
                                    urls.add(temMap.uploadUrl);
                                }
                            }
                            // The callback runs before the dialog is hidden, so saveFeedback is
                            // sent while the progress dialog still shows the submit tip set above.
                            callback.onSuccess();
                            hideUploadProgressDialog();
                        }
                    }

                    @Override
                    public void onFinish(String data) {
                        if (uploadInfos != queue) {
                            return;
                        }
                        // This overload does exactly the same as the one above; both are
                        // implemented so the chain advances whichever one the upload manager
                        // calls.
                        item.uploadUrl = data;
                        uploadInfos.remove(0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress), mCurrentSelectedPicList.size() - uploadInfos.size() + 1, mCurrentSelectedPicList.size()));
                            }
                        });

                        if (uploadInfos != null && uploadInfos.size() > 0 && !isCancelUploadProcess) {
                            compressUploadFileIfPossible(uploadInfos.get(0));
                            FileUploadManager.uploadFile(uploadInfos.get(0));

                        } else if (uploadInfos != null && uploadInfos.size() == 0 && !isCancelUploadProcess) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressTip.setText(R.string.upload_feedback);
                                }
                            });
                            for (PhotoItem temMap : mCurrentSelectedPicList) {
                                if (temMap != null && !TextUtils.isEmpty(temMap.uploadUrl)) {
                                    urls.add(temMap.uploadUrl);
                                }
                            }
                            callback.onSuccess();
                            hideUploadProgressDialog();
                        }
                    }

                    // Any error ends the chain, since no next upload is started; the dialog is
                    // hidden and a toast chosen by error code is shown, falling back to the
                    // server's message.
                    @Override
                    @Deprecated
                    public void onError(String errorCode, String errorMsg) {
                        WxLog.d("LsCourseFeedback", "onError arg0:" + errorCode + "---arg1:" + errorMsg);
                        callback.onError(-1, "");
                        hideUploadProgressDialog();
                        if (TextUtils.equals(errorCode, "ANDROID_SYS_FILE_INVALID")) {
                            NotificationUtils.showToast(getString(R.string.useless_photo_exist), LightServicePublishFeedbackActivity.this);
                        } else if (TextUtils.equals(errorCode, "ANDROID_SYS_NETWORK_ERROR")) {
                            NotificationUtils.showToast(getString(R.string.ls_poor_network), LightServicePublishFeedbackActivity.this);
                        } else {
                            NotificationUtils.showToast(errorMsg, LightServicePublishFeedbackActivity.this);
                        }
                    }
                });
                uploadInfos.add(uploadInfo);
            }
        }
        showUploadProgressDialog();
        // Initial tip before any upload finishes; with 3 queued this gives 3 - 3 + 1 = 1 and 3.
        progressTip.setText(String.format(getResources().getString(R.string.upload_pic_progress), mCurrentSelectedPicList.size() - uploadInfos.size() + 1, mCurrentSelectedPicList.size()));
        if (!isCancelUploadProcess) {
            // The first compression and upload start on a pool thread because
            // compressUploadFileIfPossible may decode a large bitmap.
            WXThreadPoolMgr.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (uploadInfos != null && uploadInfos.size() > 0) {
                        compressUploadFileIfPossible(uploadInfos.get(0));
                        FileUploadManager.uploadFile(uploadInfos.get(0));
                        // One timeout for the whole attempt, 60 seconds after the first upload
                        // starts: if this attempt is still current, not cancelled and the dialog
                        // is still up, the close view is clicked (hiding the dialog and raising
                        // the cancel flag) and a poor-network toast is shown. A finished chain has
                        // already dismissed the dialog, so it then does nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancelUploadProcess && uploadInfos == queue) {
                                    if (uploadDialog != null && uploadDialog.isShowing()) {
                                        closeUploadProgress.performClick();
                                        NotificationUtils.showToast(getString(R.string.ls_poor_network), LightServicePublishFeedbackActivity.this);
                                        callback.onError(-1, "");
                                    }
                                }
                            }
                        }, 60 * 1000L);

                    }
                }
            });
        }
    }

    /**
     * Only at least one picture is required; the text may be empty.
     */
    private boolean checkValidity() {
        boolean validity = true;
        boolean hasPictures = mCurrentSelectedPicList != null && mCurrentSelectedPicList.size() > 0;
        if (!TextUtils.isEmpty(mImage_description.getText().toString())) {

        }
        if (!hasPictures) {
            validity = false;
            NotificationUtils.showToast("至少需要上传一张图片哦！", LightServicePublishFeedbackActivity.this);
        }
        return validity;
    }

    /**
     * Rebuilds every picture tile from scratch; removeAllViews also detaches mAddItem, so it is
     * appended again at the end when fewer than six pictures remain, and with exactly six no add
     * tile is shown.
     */
    private void setupGridLayout() {
        mImage_container.removeAllViews();
        for (int i = 0; i < mCurrentSelectedPicList.size(); i++) {
            final int index = i;
            final PhotoItem item = mCurrentSelectedPicList.get(index);
            final View view = LayoutInflater.from(LightServicePublishFeedbackActivity.this).inflate(R.layout.ls_publish_dynamic_pic_item, mImage_container, false);
            // Same tile size formula as in onCreate, so picture tiles and the add tile line up
            // three to a row.
            int childSize = (getResources().getDisplayMetrics().widthPixels - CommonUtil.dip2px(this, 30)) / 3;
            ViewGroup.LayoutParams margin = view.getLayoutParams();
            margin.width = childSize;
            margin.height = childSize;
            view.setLayoutParams(margin);

            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            final ImageView delBtn = (ImageView) view.findViewById(R.id.delete_icon);
            //如果这里出现OOM异常及一些更强大的异常,后继处理时可以考虑用图片压缩库处理图片
            imageView.setImageBitmap(BitmapFactory.decodeFile(item.compPicUrl));
            mImage_container.addView(view);
            // Deleting removes this tile and this PhotoItem by identity without a full rebuild,
            // and restores the add tile once the count drops below six.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImage_container.removeView(view);
                    mCurrentSelectedPicList.remove(item);
                    if (mCurrentSelectedPicList.size() < MAX_PHOTO_NUM
                            && mAddItem.getParent() == null) {
                        mImage_container.addView(mAddItem, mImage_container.getChildCount());
                    }
                }
            });
            // Opens the full-screen preview on the tapped picture, with ids numbered 1 to n,
            // thumbnails as preview URLs and originals as full images; its result (code 24)
            // replaces the whole selection.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<PicViewObject> picListObj = new ArrayList<>();
                    Long pictureId = 0L;
                    for (PhotoItem item : mCurrentSelectedPicList) {
                        if (item != null) {
                            PicViewObject temPic = new PicViewObject();
                            pictureId++;
                            temPic.setPicId(pictureId);
                            //设置预览图URL
                            temPic.setPicPreViewUrl(item.compPicUrl);
                            //设置大图URL
                            temPic.setPicUrl(item.originPicUrl);
                            //设置大图获取方式,默认给0
                            temPic.setFrom(0);
                            temPic.setPicType(1);
                            picListObj.add(temPic);
                        }
                    }
                    MulitImageVO input = new MulitImageVO(index, picListObj);
                    Intent intent = new Intent(LightServicePublishFeedbackActivity.this, MultiImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mulit_image_vo", input);
                    intent.putExtra("mulit_image_vo", bundle);
                    intent.putExtra("mulit_image_pick_mode", 2);
                    intent.putExtra("mulit_image_title_button_visable", false);
                    intent.putExtra("mulit_image_hide_title", true);
                    intent.putExtra("mulit_image_single_touch_back", true);
                    intent.putExtra("caller_from", 1);
                    intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount()
                            .getYWIMCore().getAppKey()));
                    startActivityForResult(intent, 24);
                }
            });
        }
        if (mCurrentSelectedPicList.size() < MAX_PHOTO_NUM
                && mAddItem.getParent() == null) {
            mImage_container.addView(mAddItem, mImage_container.getChildCount());
        }
    }

    /**
     * Bottom popup holding the camera, gallery and cancel buttons plus the quick-pick strip;
     * created in initPhotoChooseView and opened by the add tile.
     */
    private LsPopupWindow lsPopupWindow;
    private LsCourseFeedBackPhotoChooseAdapter mPhotoQuickChooseAdapter;

    /**
     * Creates the popup anchored to the image grid, and inside its view-init callback binds the
     * buttons, builds the horizontal quick-pick strip and starts a background scan of local
     * images.
     */
    private void initPhotoChooseView() {
        lsPopupWindow = new LsPopupWindow(LightServicePublishFeedbackActivity.this);
        lsPopupWindow.initView(mImage_container, R.layout.choose_pic_layout, R.dimen.ls_act_feedback_choose_photo_height,
                new LsPopupWindow.ViewInit() {

                    @Override
                    public void initView(View view) {
                        takePhotoButton = (TextView) view.findViewById(R.id.take_photo);
                        choosePhotoButton = view.findViewById(R.id.choose_photo);
                        cancel = view.findViewById(R.id.cancel);
                        cancel.setOnClickListener(LightServicePublishFeedbackActivity.this);
                        mPhotoQuickChooseList = (RecyclerView) view.findViewById(R.id.photo_quick_choose_list);
                        takePhotoButton.setOnClickListener(LightServicePublishFeedbackActivity.this);
                        choosePhotoButton.setOnClickListener(LightServicePublishFeedbackActivity.this);
                        LinearLayoutManager manager = new LinearLayoutManager(LightServicePublishFeedbackActivity.this);
                        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mPhotoQuickChooseCheckedList.clear();
                        mPhotoQuickChooseAdapter = new LsCourseFeedBackPhotoChooseAdapter(LightServicePublishFeedbackActivity.this, mPhotoQuickChooseDataList, mPhotoQuickChooseCheckedList);
                        // The limit set here is based on the selection at that moment; image_add
                        // recomputes it each time the popup opens.
                        mPhotoQuickChooseAdapter.setmMaxCount(MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
                        mPhotoQuickChooseAdapter.setmMaxToast(String.format(getResources().getString(R.string.most_choose_photo_toast), MAX_PHOTO_NUM));

                        // Switches the take-photo button between a counting done label in blue and
                        // the plain camera label in dark grey as checks change; onClick uses that
                        // label to pick its branch.
                        mPhotoQuickChooseAdapter.setmOnCheckChangedListener(new OnCheckChangedListener() {
                            @Override
                            public void OnCheckChanged() {
                                if(mPhotoQuickChooseCheckedList != null && mPhotoQuickChooseCheckedList.size() > 0) {
                                    takePhotoButton.setText("完成(" + mPhotoQuickChooseCheckedList.size() + "张)");
                                    takePhotoButton.setTextColor(Color.parseColor("#1A92ED"));
                                }else{
                                    takePhotoButton.setText(getString(R.string.take_photo));
                                    takePhotoButton.setTextColor(Color.parseColor("#333333"));
                                }
                            }
                        });
                        mPhotoQuickChooseList.setLayoutManager(manager);
                        mPhotoQuickChooseList.setAdapter(mPhotoQuickChooseAdapter);
                        mPhotoQuickChooseList.setHasFixedSize(true);
                        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                            @Override
                            public void run() {
                                // Local images are filtered on a worker thread and the adapter
                                // list is changed only on the main thread.
                                final List<ImageItem> localImageItemList = PhotoChooseHelper.getHelper().getImageItemList();
                                //quick choose only support phone photos
                                final List<ImageItem> allPics = new ArrayList<ImageItem>();
                                if (localImageItemList != null) {
                                    for (ImageItem item : localImageItemList) {
                                        if (item != null && item.getImagePath() != null) {
                                            String path = item.getImagePath();
                                            // A path is kept when it contains dcim, screenshots or
                                            // pictures, ignoring case, after its first character;
                                            // if nothing matches, every local image is offered
                                            // instead.
                                            if (path.toLowerCase().indexOf("dcim") > 0
                                                    || path.toLowerCase().indexOf("screenshots") > 0
                                                    || path.toLowerCase().indexOf("pictures") > 0) {
                                                allPics.add(item);
                                            }
                                        }
                                    }
                                }
                                if (allPics.isEmpty() && localImageItemList != null) {
                                    allPics.addAll(localImageItemList);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (localImageItemList != null) {
                                            mPhotoQuickChooseDataList.clear();
                                            // The strip shows at most the first 50 images in the
                                            // helper's order, for example 50 of 120 matches.
                                            if (allPics.size() > 50) {
                                                mPhotoQuickChooseDataList.addAll(allPics.subList(0, 50));
                                            } else {
                                                mPhotoQuickChooseDataList.addAll(allPics);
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

    /**
     * Routes the system back key through the same draft check as the title back button; super is
     * not called, so the screen only closes through backPressed's finish paths.
     */
    @Override
    public void onBackPressed() {
        hideKeyBoard();
        backPressed();
    }

    /**
     * Handles the camera, preview and gallery results, closing the popup first if it is still
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent shouldCompData) {
        if (!isFinishing() && lsPopupWindow.isShowing()) {
            lsPopupWindow.hidePopUpWindow();
        }
        super.onActivityResult(requestCode, resultCode, shouldCompData);
        // A photo taken by the camera is opened in the screen registered for action_show_photo,
        // which answers with IMAGE_CAMERA_WITH_DATA carrying the thumbnail and original paths.
        if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
            if (imageTempFile != null) {
                Intent intent = new Intent("action_show_photo");
                intent.putExtra("data", imageTempFile.getAbsolutePath());
                intent.putExtra("add_extends_filetype", true);
                startActivityForResult(intent, IMAGE_CAMERA_WITH_DATA);
            }

        } else if (requestCode == IMAGE_CAMERA_WITH_DATA) {
            if (shouldCompData != null) {
                String compUri = shouldCompData.getStringExtra("image_comp");
                String originUri = shouldCompData.getStringExtra("image_ori");
                PhotoItem photoItem = new PhotoItem();
                photoItem.compPicUrl = compUri;
                photoItem.originPicUrl = originUri;
                mCurrentSelectedPicList.add(photoItem);
                setupGridLayout();
            }
        } else if (requestCode == 24) {
            if (shouldCompData != null) {
                ArrayList<String> tempData = shouldCompData.getStringArrayListExtra("mulit_image_result_preview_list");
                if (tempData != null) {
                    List<PhotoItem> tempPhotoItemList = new ArrayList<>();
                    for (String imgUrl : tempData) {
                        PhotoItem photoItem = new PhotoItem();
                        // Same thumbnail lookup as the quick-pick confirm: the helper's thumbnail,
                        // else an MD5-named cache file under Constants.imageRootPath that is
                        // created from a 400-limited decode when missing.
                        String comPath = PhotoChooseHelper.getHelper().getThumbnailPic(imgUrl);
                        if (comPath == null) {
                            String fileName = WXUtil.getMD5FileName(imgUrl);
                            File comCacheFile = new File(Constants.imageRootPath, fileName);
                            if (!comCacheFile.exists()) {
                                Bitmap bitmap = ImageTool.readZoomImage(imgUrl, 400);
                                FileTools.writeBitmap(Constants.imageRootPath, fileName, bitmap);
                            }
                            comPath = comCacheFile.getAbsolutePath();
                        }
                        if (comPath == null) {
                            comPath = imgUrl;
                        }

                        photoItem.compPicUrl = comPath;
                        photoItem.originPicUrl = imgUrl;

                        tempPhotoItemList.add(photoItem);
                    }
                    mCurrentSelectedPicList.clear();
                    mCurrentSelectedPicList.addAll(tempPhotoItemList);
                    setupGridLayout();

                }

            }

        } else if (requestCode == MULIT_PIC_CHOOSE_WITH_DATA) {
            if (shouldCompData != null) {
                ArrayList<String> tempData = shouldCompData.getStringArrayListExtra("result_list");
                if (tempData != null) {
                    List<PhotoItem> tempPhotoItemList = new ArrayList<>();
                    for (String imgUrl : tempData) {
                        PhotoItem photoItem = new PhotoItem();
                        String comPath = PhotoChooseHelper.getHelper().getThumbnailPic(imgUrl);
                        if (comPath == null) {
                            String fileName = WXUtil.getMD5FileName(imgUrl);
                            File comCacheFile = new File(Constants.imageRootPath, fileName);
                            if (!comCacheFile.exists()) {
                                Bitmap bitmap = ImageTool.readZoomImage(imgUrl, 400);
                                FileTools.writeBitmap(Constants.imageRootPath, fileName, bitmap);
                            }
                            comPath = comCacheFile.getAbsolutePath();
                        }
                        if (comPath == null) {
                            comPath = imgUrl;
                        }

                        photoItem.compPicUrl = comPath;
                        photoItem.originPicUrl = imgUrl;

                        tempPhotoItemList.add(photoItem);
                    }
                    mCurrentSelectedPicList.addAll(tempPhotoItemList);
                    setupGridLayout();

                }

            }
        }
    }


    /**
     * Hides the soft keyboard only when some view has focus, since its window token is needed.
     */
    @Override
    protected void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Files larger than 1 MiB (1,048,576 bytes) are replaced by a downsampled copy before upload;
     * smaller files keep their path. The copy is cached under the MD5 of the original path plus
     * .jpg and reused on later publishes.
     */
    private void compressUploadFileIfPossible(UploadFileInfo uploadFileInfo) {
        File oriFile = new File(uploadFileInfo.getFilePath());
        long size = oriFile.length();
        if (size > 1 * 1024 * 1024) {
            String fileName = WXUtil.getMD5Value(oriFile.getAbsolutePath()) + ".jpg";
            File compressFile = new File(Constants.imageRootPath, fileName);
            if (compressFile.exists()) {
                uploadFileInfo.setFilePath(compressFile.getAbsolutePath());

            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Scales against the shorter screen side; for example a 4000x3000 photo on a
                // 1080x1920 screen gives a scale of 4000 / 1080 = 3.7.
                int maxScreenSize = Math.min(dm.widthPixels, dm.heightPixels);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(oriFile.getAbsolutePath(), opts);
                long maxDimension = Math.max(opts.outWidth, opts.outHeight);
                double scale = ((double) maxDimension / (double) maxScreenSize);
                float scaleFactor = 1;
                // inSampleSize is the largest power of two not above the scale, so 3.7 gives 2 and
                // a 2000x1500 decode; a scale under 2 leaves it at 1.
                while (scaleFactor * 2 <= scale) {
                    scaleFactor *= 2;
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = (int) scaleFactor;
                final Bitmap temp = BitmapFactory.decodeFile(oriFile.getAbsolutePath(), opts);
                FileTools.writeBitmap(Constants.imageRootPath, fileName, temp);
                uploadFileInfo.setFilePath(compressFile.getAbsolutePath());

            }
        }

    }

    /**
     * Restores the first stored draft for this trade record into the text box and the grid and
     * records it as the snapshot for backPressed; any exception is logged and the screen stays
     * empty.
     */
    private void loadDraft() {
        try {
            if (WangXinApi.getInstance().getAccount() != null) {
                List<LsUnSentFeedback> list = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao().queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                if (list != null && list.size() > 0) {
                    LsUnSentFeedback item = list.get(0);
                    LsFeedbackSaveItem saveItem = JSONWrapper.fromJson(item.getFeedbackContentJson(), LsFeedbackSaveItem.class);
                    if (!TextUtils.isEmpty(saveItem.getContent())) {
                        mImage_description.setText(saveItem.getContent());
                        mImage_description.setSelection(saveItem.getContent().length());
                        textFromDraft = saveItem.getContent();
                    }
                    if (saveItem.getPhotoItemList() != null && saveItem.getPhotoItemList().size() > 0) {
                        // When indexOf finds a null past the first position, one null entry is
                        // removed before the list is used.
                        if(saveItem.getPhotoItemList().indexOf(null) > 0){
                            saveItem.getPhotoItemList().remove(null);
                        }
                        mCurrentSelectedPicList.clear();
                        // At most MAX_PHOTO_NUM pictures are restored, while picPathFromDraft
                        // below receives the stored list as it stands.
                        if(saveItem.getPhotoItemList().size() > MAX_PHOTO_NUM) {
                            mCurrentSelectedPicList.addAll(saveItem.getPhotoItemList().subList(0, MAX_PHOTO_NUM));
                        }else{
                            mCurrentSelectedPicList.addAll(saveItem.getPhotoItemList());
                        }
                        setupGridLayout();
                        picPathFromDraft.clear();
                        picPathFromDraft.addAll(saveItem.getPhotoItemList());
                    }
                }
            }

        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                e.printStackTrace();
            }
            WxLog.e(TAG, "loadDraft: ", e);
        }

    }

    /**
     * Writes the current text and pictures as the single draft row for this trade record on a
     * background thread and finishes the activity when done; with no account nothing is written
     * and the screen stays open.
     */
    private void saveDraft() {
        if (WangXinApi.getInstance().getAccount() != null) {
            LsFeedbackSaveItem feedbackSaveItem = new LsFeedbackSaveItem();
            feedbackSaveItem.setContent(mImage_description.getText().toString());
            feedbackSaveItem.setPhotoItemList(mCurrentSelectedPicList);
            new AsyncTask<LsFeedbackSaveItem, Object, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The loading dialog is shown on the main thread before the database work
                    // starts and is hidden in onPostExecute just before finishing.
                    showLoadingDialog();
                }

                @Override
                protected Object doInBackground(LsFeedbackSaveItem[] params) {
                    LsFeedbackSaveItem item = params[0];
                    LsUnSentFeedback feedback = new LsUnSentFeedback();
                    feedback.setActivityId(String.valueOf(activityId));
                    feedback.setServantId(String.valueOf(servantId));
                    feedback.setTradeRecordId(String.valueOf(tradeRecordId));
                    // Ids are stored as strings, matching the string comparison used by every
                    // draft query in this class.
                    feedback.setStatus(0);
                    feedback.setFeedbackContentJson(JSONWrapper.toJson(item));
                    LsUnSentFeedbackDao lsUnSentFeedbackDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUnSentFeedbackDao();
                    List<LsUnSentFeedback> lidt = lsUnSentFeedbackDao.queryBuilder().where(LsUnSentFeedbackDao.Properties.TradeRecordId.eq(String.valueOf(tradeRecordId))).list();
                    // Existing rows for the trade record are deleted before inserting, so at most
                    // one draft per trade record results from this save.
                    if (lidt != null && lidt.size() > 0) {
                        for (LsUnSentFeedback item2 : lidt) {
                            lsUnSentFeedbackDao.delete(item2);
                        }
                    }
                    lsUnSentFeedbackDao.insertOrReplaceInTx(feedback);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    hideLoadingDialog();
                    LightServicePublishFeedbackActivity.this.finish();
                }
            }.execute(feedbackSaveItem);

        }
    }

    /**
     * Replaces any loading dialog already showing with a new one that the back key can cancel but
     * an outside touch cannot.
     */
    private void showLoadingDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.operate_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The key listener returns false, so every key still gets the dialog's default handling.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mProgressDialog.show();
    }

    /**
     * Dismisses the loading dialog only if one exists and is showing, so calling it with none open
     * does nothing.
     */
    private void hideLoadingDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
