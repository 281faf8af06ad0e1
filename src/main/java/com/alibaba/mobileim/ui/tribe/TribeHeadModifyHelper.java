/*
 * Lets a screen pick, crop, upload, show and delete a tribe's head image. chooseCameraHead or
 * chooseAlbumHead starts a picker, and the host activity must pass its results to
 * onActivityResult. That method shrinks the picture into a temp file and starts CropImage; the
 * crop result goes through dealWithImage and uploadHead, which sends the file on a pooled thread.
 * UploadHeadImageCallback reads the server reply, asks the tribe service to store the new URL, and
 * onUploadFinish updates the head view. The fields newFile and avatarDialog carry state across
 * these steps, and UI work is posted through handler to the main looper.
 */
package com.alibaba.mobileim.ui.tribe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.upload.UploadDatabasePosition;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.mobileim.ui.setting.avatar.CropImage;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener so that a tap on the enlarged image closes the popup.
 */
public class TribeHeadModifyHelper implements android.view.View.OnClickListener {
    private static final String TAG = "TribeHeadModifyHelper";
    private Activity context;
    /**
     * Holds the camera output at first, then is repointed by dealWithImage at the final avatar
     * file that uploadHead sends, so its meaning depends on the step.
     */
    private File newFile;
    /**
     * Name of the raw picture: the camera writes it, and the GIF path rewrites it.
     */
    private static final String tempImage = "image_temp";
    /**
     * Name of the downscaled copy that the cropper opens; tmpFile points at it.
     */
    private static final String tempImageCompress = "image_tmp";
    /**
     * Request codes for the camera, the album and the crop screen. The host must pass them back
     * unchanged so that onActivityResult can route each result.
     */
    public static final int CAMERA_WITH_DATA = 85;
    public static final int PHOTO_PICKED_WITH_DATA = 86;
    public static final int CROP_PICTURE = 87;
    private IHeadImageView head;

    /**
     * Used both as the thumbnail bound and as the square crop output in pixels.
     */
    private static final int avatarSize = 720;
    /**
     * Passed to CropImage as "path" and read back by dealWithImage from Constants.imageRootPath,
     * so the two names must match.
     */
    private static final String avatarTmp = "avatar_tmp";
    private ProgressDialog avatarDialog;
    /**
     * Bound to the main looper so that dialog and view updates from upload callbacks run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private IYWTribeService mTribeManager;
    private NetWorkState netWorkState;
    private long tribeId;
    private View headBlockLayout;
    private PopupWindow imagePopupWindow;
    private ImageView bigHeadImageView;
    private File tmpFile;
    /**
     * Any value other than 2 sets the bitmap as it is.
     */
    private int mHeadShape = 0;
    /**
     * Stays null with the constructor that takes no tribe id, in which case showBigHeadWindow
     * shows nothing.
     */
    private YWTribe mTribe;

    /**
     * Gets the tribe service from the WangXinApi singleton and loads the tribe once, here.
     */
    public TribeHeadModifyHelper(Activity context, long tribeId, NetWorkState netWorkState, IHeadImageView head, View headBlockLayout) {
        super();
        this.context = context;
        this.tribeId = tribeId;
        this.mTribeManager = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        mTribe = mTribeManager.getTribe(tribeId);
        this.netWorkState = netWorkState;
        this.head = head;
        this.headBlockLayout = headBlockLayout;
        newFile = new File(Constants.imageRootPath, tempImage);
        tmpFile = new File(Constants.imageRootPath, tempImageCompress);
    }

    /**
     * Sets only the view, network and file fields. tribeId stays 0 and mTribeManager stays null,
     * so uploading or deleting needs one of the other constructors.
     */
    public TribeHeadModifyHelper(Activity context, NetWorkState netWorkState, IHeadImageView head, View headBlockLayout) {
        super();
        this.context = context;
        this.netWorkState = netWorkState;
        this.head = head;
        this.headBlockLayout = headBlockLayout;
        newFile = new File(Constants.imageRootPath, tempImage);
        tmpFile = new File(Constants.imageRootPath, tempImageCompress);
    }

    /**
     * Chains to the view-only constructor with the channel's network state, then fills in the
     * tribe fields from the given user context.
     */
    public TribeHeadModifyHelper(Activity context, UserContext userContext, long tribeId, IHeadImageView head, View headBlockLayout) {
        this(context, YWChannel.getInstance().getNetWorkState(), head, headBlockLayout);
        this.tribeId = tribeId;
        this.mTribeManager = userContext.getIMCore().getTribeService();
        mTribe = mTribeManager.getTribe(tribeId);
    }

    public void setHeadShape(int shape) {
        mHeadShape = shape;
    }

    /**
     * A finished flow may have repointed newFile at the avatar file, so it is rebuilt here as the
     * raw camera target after any leftover file is removed.
     */
    public void chooseCameraHead() {
        if (newFile != null && newFile.exists()) {
            newFile.delete();
        }
        newFile = new File(Constants.imageRootPath, tempImage);
        MediaTools.startCameraActivity(context, null, newFile, CAMERA_WITH_DATA);
    }

    public void chooseAlbumHead() {
        MediaTools.startAlbumActivity(context, null, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Returns true when the result belonged to this helper, so the host can skip its own handling.
     * For example, RESULT_OK with CAMERA_WITH_DATA starts the cropper and returns true, while
     * RESULT_CANCELED for the album returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_PICKED_WITH_DATA) {
                // A missing intent counts as handled, after a failure toast.
                if (data == null) {
                    NotificationUtils.showToast(context.getResources().getString(R.string.setting_update_avator_fail),
                                    context);
                    WxLog.e(TAG, "onActivityResult with data null");
                    return true;
                }
                Uri originalUri = data.getData();

                if (originalUri != null) {
                    String type = "";
                    InputStream in = null;
                    byte[] byteArray = null;
                    try {
                        try {
                            in = context.getContentResolver().openInputStream(originalUri);
                            // Only the first 10 bytes are read to sniff the format. If opening or
                            // reading fails, type stays empty and the non-GIF branch is taken.
                            byteArray = new byte[10];
                            in.read(byteArray);
                            type = ThumbnailUtils.getType(byteArray);

                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    WxLog.w(TAG, e);
                                }
                            }

                        }
                    } catch (FileNotFoundException e) {
                        WxLog.w(TAG, e);
                        WxLog.w(TAG, e);
                    } catch (IOException e) {
                        WxLog.w(TAG, e);
                        WxLog.w(TAG, e);
                    }
                    Bitmap bitmap = null;
                    // For a GIF the whole stream is read, and BitmapFactory decodes a single
                    // frame. That frame is written as tempImage and then scaled like a camera
                    // shot.
                    if ("GIF".equals(type)) {
                        try {
                            try {

                                in = context.getContentResolver().openInputStream(originalUri);
                                byteArray = QuestionAskFragment.convertStreamToByteArray(in);
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        WxLog.w(TAG, e);
                                    }
                                }
                            }
                        } catch (FileNotFoundException e) {
                            WxLog.w(TAG, e);
                            WxLog.w(TAG, e);
                        } catch (IOException e) {
                            WxLog.w(TAG, e);
                            WxLog.w(TAG, e);
                        }
                        try {
                            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        } catch (OutOfMemoryError e) {
                            WxLog.e(TAG, e.getMessage(), e);
                            BitmapCache.clearCache();
                            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        }
                        FileTools.writeBitmap(Constants.imageRootPath, tempImage, bitmap);
                        newFile = new File(Constants.imageRootPath, tempImage);
                        // The call is used for the scaled file it writes under tempImageCompress,
                        // which the cropper then opens. The returned bitmap is recycled at once.
                        bitmap = ThumbnailUtils.getImageThumbnail(newFile, avatarSize, avatarSize, tempImageCompress, false);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    } else {
                        // For album images the orientation column is queried from the content
                        // resolver so the thumbnail can be turned upright. Any query failure
                        // leaves the orientation at 0.
                        int orientation = 0;
                        Cursor cursor = null;
                        try {
                            cursor = DataBaseUtils.doContentResolverQueryWrapper(context,
                                    originalUri,
                                    new String[] { "orientation" }, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                orientation = cursor.getInt(0);
                            }
                        } catch (RuntimeException ignored) {
                            WxLog.w(TAG, ignored);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        bitmap = ThumbnailUtils.getImageThumbnailFromAlbum(context, originalUri, avatarSize, avatarSize, tempImageCompress, orientation);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                    // The cropper gets a square 1:1 crop of 720 by 720 in JPEG, saved under
                    // avatarTmp.
                    Intent intent = new Intent(context, CropImage.class);
                    intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", avatarSize);
                    intent.putExtra("outputY", avatarSize);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", true);
                    intent.putExtra("path", avatarTmp);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    context.startActivityForResult(intent, CROP_PICTURE);
                } else {
                    // With no URI, no crop is started, but the result still counts as handled.
                    WxLog.w(TAG, "onAcitivtyResult uri null");
                }

                result = true;
            } else if (requestCode == CAMERA_WITH_DATA) {
                // Scales the file the camera wrote into the compressed copy before cropping.
                Bitmap bitmap = ThumbnailUtils.getImageThumbnail(newFile, avatarSize, avatarSize, tempImageCompress, false);
                if (bitmap != null) {
                    bitmap.recycle();
                }

                Intent intent = new Intent(context, CropImage.class);
                intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", avatarSize);
                intent.putExtra("outputY", avatarSize);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", true);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("path", avatarTmp);
                // Only the camera path asks the cropper to rotate, since album orientation was
                // already applied above.
                intent.putExtra("needRotate", true);

                context.startActivityForResult(intent, CROP_PICTURE);
                result = true;
            } else if (requestCode == CROP_PICTURE) {
                // Crop finished, so build the final file and upload it.
                dealWithImage();
                result = true;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera shot removes any partial file. Other cancellations fall through
            // and return false.
            if (requestCode == CAMERA_WITH_DATA) {
                if (newFile != null && newFile.exists()) {
                    newFile.delete();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows the progress dialog, reusing it if it exists, and scales the crop output into a file
     * named from the tribe id. For tribe 1234 the name is "1234_avator.jpg". newFile then points
     * at that file before the upload starts.
     */
    private void dealWithImage() {
        if (avatarDialog == null) {
            avatarDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.setting_updateing_avator), true, false);
        } else {
            avatarDialog.setMessage(context.getResources().getString(R.string.setting_updateing_avator));
            avatarDialog.show();
        }
        // This local variable hides the tmpFile field and refers to the crop output, not the
        // compressed copy.
        File tmpFile = new File(Constants.imageRootPath, avatarTmp);
        StringBuilder sb = new StringBuilder(64);
        sb.append(tribeId);
        sb.append("_").append("avator").append(".jpg");
        String avatarName = sb.toString();
        Bitmap bitmap = ThumbnailUtils.getImageThumbnail(tmpFile, avatarSize, avatarSize, avatarName, false);
        if (bitmap != null) {
            bitmap.recycle();
        }
        newFile = new File(Constants.imageRootPath, avatarName);
        uploadHead();

    }

    /**
     * Without a network, the dialog is dismissed and a toast shown, and nothing is sent. Otherwise
     * the file in newFile is uploaded on a pooled thread, and UploadHeadImageCallback handles the
     * reply.
     */
    private void uploadHead() {

        if (netWorkState.isNetWorkNull()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The dialog is touched only while the activity is alive and the dialog is
                    // showing.
                    if (!context.isFinishing() && avatarDialog != null && avatarDialog.isShowing()) {
                        avatarDialog.dismiss();
                    }
                }
            });

            NotificationUtils.showToast(R.string.net_null, context);
            return;
        }
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                // The account comes from the current IM kit at upload time, not from the tribe
                // service held by this helper.
                Account account = WXAPI.getInstance().getCurrentIMKit().getIMCore().getWxAccount();
                HttpChannel.getInstance().uploadFile(account.getWXContext(), newFile.getAbsolutePath(),
                        new UploadHeadImageCallback(), new UploadDatabasePosition(context, account.getLid()));

            }
        });
    }

    /**
     * Called from the upload and tribe-service callbacks for both outcomes. The dialog is always
     * dismissed first, on the main thread.
     */
    private void onUploadFinish(boolean success) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!context.isFinishing() && avatarDialog != null && avatarDialog.isShowing()) {
                    avatarDialog.dismiss();
                }

            }
        });

        if (!success) {
            NotificationUtils.showToast(context.getResources().getString(R.string.setting_update_avator_fail), context);
            return;
        } else {
            // The local copy is named from the MD5-based name of the tribe's current icon URL.
            // newFile is scaled to 90 by 90 into that name and then read back.
            final String filename = WXUtil.getMD5FileName(mTribe.getTribeIcon());
            if (newFile != null && newFile.exists())
                ThumbnailUtils.getImageThumbnail(newFile, 90, 90, filename, false);
            final Bitmap bitmap = FileTools.readBitmap(Constants.imageRootPath + File.separator + filename);
            // If the copy cannot be read, neither the success toast nor the view change happens,
            // even though the server step succeeded.
            if (bitmap != null) {
                NotificationUtils.showToast(context.getResources().getString(R.string.setting_update_avator_success),
                                context);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // shape 2 shows the head as a circle
                        if (mHeadShape != 2) {
                            head.setImageBitmap(bitmap);
                        } else {
                            head.setImageBitmap(ImageUtils.getCircleBitmap(bitmap, bitmap.getWidth() / 2));
                        }
                        // The view keeps both the local file path and the server URL of the new
                        // head.
                        head.setImagePath(Constants.imageRootPath + File.separator + filename);
                        head.setServerPath(mTribe.getTribeIcon());
                    }
                });
            }
        }
    }

    /**
     * Filled from the upload reply. headImageUrl is reset on each reply so that a URL from an
     * earlier upload never counts as success.
     */
    private String headImageUrl, thumbnailUrl;

    /**
     * Handles the upload reply, turns it into a tribe head change, and reports the outcome through
     * onUploadFinish.
     */
    class UploadHeadImageCallback implements IWxCallback {

        @Override
        public void onSuccess(Object... arg0) {
            // Expects exactly one argument, the reply text. Anything else is only logged and
            // returns without calling onUploadFinish.
            if (arg0 == null || arg0.length != 1) {
                WxLog.w(TAG, "upload head image failed:" + arg0);
                return;
            }
            String result = arg0[0].toString();
            headImageUrl = null;
            try {
                // A reply such as {"code":200,"data":{"url":"u","thumbnail":"t"}} sets
                // headImageUrl to "u" and thumbnailUrl to "t".
                JSONObject ob = new JSONObject(result);
                if (ob.has("code")) {
                    int code = ob.getInt("code");
                    if (code == 200) {
                        if (ob.has("data")) {
                            JSONObject data = ob.getJSONObject("data");
                            if (data.has("url")) {
                                headImageUrl = data.getString("url");
                            }
                            if (data.has("thumbnail")) {
                                thumbnailUrl = data.getString("thumbnail");
                            }
                        }
                    }
                }
                // A reply without code 200 and a url is a failed upload, which leaves the head as
                // it was.
                if (headImageUrl == null) {
                    onUploadFinish(false);
                    return;
                }
                // The uploaded URL becomes the tribe's head through the tribe service, and that
                // call's outcome decides success.
                mTribeManager.modifyTribeHeadImage(tribeId, headImageUrl, new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        onUploadFinish(true);
                    }

                    @Override
                    public void onProgress(int arg0) {

                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        onUploadFinish(false);
                    }
                });
            } catch (JSONException e) {
                // A reply that is not valid JSON is treated as a failed upload.
                WxLog.w(TAG, "Json解析出错:" + arg0[0]);
                onUploadFinish(false);
            }

        }

        @Override
        public void onError(int arg0, String arg1) {
            WxLog.w(TAG, "upload head image failed:" + arg1);
            onUploadFinish(false);
            newFile.delete();
        }

        @Override
        public void onProgress(int arg0) {

        }

    }

    /**
     * Builds the full-screen popup once and shows the tribe icon as large as it can. The path of
     * the large image is the icon path cut at the last underscore, when that underscore comes
     * after the last slash. For example, "img/pic_small" becomes "img/pic", while "img_dir/pic"
     * stays the same.
     */
    public void showBigHeadWindow() {
        if (imagePopupWindow == null || bigHeadImageView == null) {
            View view = View.inflate(context, R.layout.imageview_popup, null);
            view.setBackgroundResource(R.color.black);
            bigHeadImageView = (ImageView) view.findViewById(R.id.big_head_view);
            bigHeadImageView.setOnClickListener(this);
            imagePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Without a tribe or an icon, nothing is shown.
        if (mTribe != null && mTribe.getTribeIcon() != null) {
            String path = mTribe.getTribeIcon();
            int lastIndex = path.lastIndexOf("_");
            int lastSperator = path.lastIndexOf("/");
            if (lastIndex > 0 && lastIndex > lastSperator) {
                path = path.substring(0, lastIndex);
            }

            // It tries the large local image first, then the local icon, then the default group
            // drawable. In the last two cases an async task also loads the large path and swaps
            // the image in when it arrives.
            Bitmap bigBitmap = ImageUtils.getImageFromSD(path);
            if (bigBitmap != null) {
                bigHeadImageView.setImageBitmap(bigBitmap);
            } else {
                Bitmap smallBitmap = ImageUtils.getImageFromSD(mTribe.getTribeIcon());
                if (smallBitmap != null) {
                    bigHeadImageView.setImageBitmap(smallBitmap);
                } else {
                    bigHeadImageView.setImageResource(R.drawable.lxr_icon_discussion_group);
                }

                AsyncLoadBigHeadTask task = new AsyncLoadBigHeadTask(new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

                    @Override
                    public void onLoadFinished(Bitmap bitmap) {
                        if (bitmap != null) {
                            bigHeadImageView.setImageBitmap(bitmap);
                        }
                    }
                });
                task.execute(path);
            }
            imagePopupWindow.setAnimationStyle(R.style.head_image_show_style);
            // The popup is only shown when an anchor layout was given.
            if (headBlockLayout != null) {
                imagePopupWindow.showAtLocation(headBlockLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Returns true only if a popup existed, so a caller such as back handling can tell whether it
     * was consumed. The popup is set to null, so the next showBigHeadWindow builds it again.
     */
    public boolean hideBigHeadWindow() {
        boolean result = false;
        if (imagePopupWindow != null) {
            bigHeadImageView.setBackgroundResource(R.color.transparent_color);
            imagePopupWindow.dismiss();
            imagePopupWindow = null;
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View arg0) {

        hideBigHeadWindow();
    }

    /**
     * Removes the head by setting an empty URL through the tribe service. On success the view
     * falls back to the default group drawable and the server path is cleared; on error only a
     * toast appears. Both results run on the main thread and dismiss the dialog.
     */
    public void deleteHead() {
        if (avatarDialog == null) {
            avatarDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.deleting_avator), true, false);
        } else {
            avatarDialog.setMessage(context.getResources().getString(R.string.deleting_avator));
            avatarDialog.show();
        }
        mTribeManager.modifyTribeHeadImage(tribeId, "", new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        NotificationUtils.showToast(context.getResources().getString(R.string.delete_avator_success),
                                context);
                        avatarDialog.dismiss();
                        head.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.lxr_icon_discussion_group));
                        head.setServerPath("");
                    }
                });

            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        NotificationUtils.showToast(context.getResources().getString(R.string.delete_avator_failed),
                                context);
                        avatarDialog.dismiss();
                    }
                });

            }
        });
    }

}
