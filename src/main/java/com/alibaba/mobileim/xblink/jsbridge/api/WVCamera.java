/*
 * Serves a web page's photo requests through a JS bridge plugin. execute dispatches three actions:
 * takePhoto, confirmUploadPhoto and photoReduce. takePhoto starts the camera or gallery, either
 * directly or through a two-item popup. onActivityResult then scales and rotates the returned
 * picture, writes it as JPEG into the CacheManager cache dir, and answers through the stored
 * callback. Per-request state sits in the shared mCallback, mParams and mLocalPath fields, so each
 * activity result is answered with whatever the latest takePhoto or confirmUploadPhoto call
 * stored. Uploads go to a WVUploadService built by reflection from a class registered statically
 * beforehand.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xblink.cache.CacheManager;
import com.alibaba.mobileim.xblink.cache.FileInfo;
import com.alibaba.mobileim.xblink.file.FileAccesser;
import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.ImageTool;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.view.PopupWindowController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WVCamera extends WVApiPlugin {

    private static final String TAG = "WVCamera";

    /**
     * Prefix for the local URLs handed back to the page. The current milliseconds are appended,
     * and md5ToHex of the whole URL becomes the cache file name, so each new timestamp gives a new
     * file.
     */
    private static final String LOCAL_IMAGE = "http://127.0.0.1/wvcache/photo.jpg?_wvcrc=1&t=";

    /**
     * Fully qualified class name set by registerUploadService. upload instantiates it lazily, and
     * while it is null no upload service is ever created.
     */
    private static String uploadServiceClass = null;

    /**
     * Callback of the most recent takePhoto or confirmUploadPhoto call. Every later result, error
     * or event, including those from onActivityResult, goes to it.
     */
    private WVCallBackContext mCallback = null;
    /**
     * Cache file the camera is told to write into (EXTRA_OUTPUT). The 4001 result reads it back
     * from here.
     */
    private String mLocalPath = null;
    /**
     * Target edge length for picked or captured images when bOrg is not 1; bOrg == 1 uses 1024
     * instead. It is public and static, so a change affects every instance.
     */
    public static int maxLength = 480;

    /**
     * Parameters of the current request. takePhoto and confirmUploadPhoto replace it, and
     * onActivityResult, zoomPicAndCallback and takePhotoSuccess read it, so they need one of those
     * calls to have run first.
     */
    private UploadParams mParams;
    /**
     * Time of the last takePhoto call, used to reject calls less than 1000 ms apart.
     */
    private long lastAccess = 0;

    /**
     * 弹出menu相关
     */
    private String[] mPopupMenuTags = {"拍照", "从相册选择"};

    /**
     * Created once by upload and then reused for all later uploads of this instance.
     */
    private WVUploadService uploadService;

    /**
     * Created anew for each takePhoto call that shows the popup. The click listener hides it after
     * launching an activity.
     */
    private PopupWindowController mPopupController;

    /**
     * Handles taps on the popup items by comparing the view tag with mPopupMenuTags. Any path that
     * does not launch an activity falls through to the error at the end.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Index 0 opens the camera, and its output goes to a fresh cache file named after a
            // new localUrl.
            if (mPopupMenuTags[0].equals(v.getTag())) {
                TaoLog.d(TAG, "start to open system camera.");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mParams.localUrl = LOCAL_IMAGE + System.currentTimeMillis();
                mLocalPath = CacheManager.getInstance().getCacheDir(true) + File.separator + DigestUtils.md5ToHex(mParams.localUrl);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mLocalPath)));
                // When mContext is not an Activity nothing can be launched, so control drops to
                // the shared error callback below.
                if (mContext instanceof Activity) {
                    try {
                        ((Activity) mContext).startActivityForResult(intent, 4001);
                    } catch (Exception e) {
                        WxLog.e(TAG, e.getMessage(), e);
                        mCallback.error(new WVResult());
                    }
                    // The popup is hidden even when startActivityForResult threw, and the early
                    // return keeps the fall-through error from firing a second time.
                    mPopupController.hide();
                    return;
                }
            } else if (mPopupMenuTags[1].equals(v.getTag())) {
                TaoLog.d(TAG, "start to pick photo from system album.");
                // Multi-select is on when mutipleSelect >= 1. It opens the app's own gallery with
                // a limit of 4 images, and its result comes back under request code 4004.
                if (mParams.isMutipSelect()) {
                    if (mContext instanceof Activity) {
                        Intent intent = new Intent(mContext, MultiPickGalleryActivity.class);
                        // The gallery activity receives the logged-in user id and app key from
                        // WangXinApi's current account.
                        intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount()
                                .getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
                        intent.putExtra("maxCount", 4);
                        intent.putExtra("max_toast", "最多选择4张图片");

                        try {
                            ((Activity) mContext).startActivityForResult(intent, 4004);
                        } catch (Exception e) {
                            WxLog.e(TAG, e.getMessage(), e);
                            mCallback.error(new WVResult());
                        }
                        mPopupController.hide();
                        return;
                    }

                } else {
                    // Single selection uses the system picker, and its result comes back under
                    // request code 4002.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (mContext instanceof Activity) {
                        try {
                            ((Activity) mContext).startActivityForResult(intent, 4002);
                        } catch (Exception e) {
                            WxLog.e(TAG, e.getMessage(), e);
                            mCallback.error(new WVResult());
                        }
                        mPopupController.hide();
                        return;
                    }
                }
            }

            // Reached only when no activity was started: an unknown tag, or a context that is not
            // an Activity.
            TaoLog.w(TAG, "take photo cancel, and callback.");
            mCallback.error(new WVResult());
        }
    };

    /**
     * Returns false for any other action so the bridge knows it was not handled. The handled
     * actions answer later through the callback.
     */
    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {

        if ("takePhoto".equals(action)) {  //调用照相
            takePhoto(callbackContext, params);
        } else if ("confirmUploadPhoto".equals(action)) { //在已经获取到图片后，再发起上传请求
            confirmUploadPhoto(callbackContext, params);
        } else if ("photoReduce".equals(action)) { //截取图片位于手机的指定区域
            photoReduce(callbackContext, params);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Parsed arguments of photoReduce. window keeps the raw JSON string, and x, y, w, h stay 0
     * when it is empty.
     */
    public class ReduceParams {
        public String path;
        public double scale;
        public int maxWidth;
        public int maxHeight;
        public String window;
        public int x;
        public int y;
        public int w;
        public int h;
    }

    /**
     * Parses the JSON params, then reduces only a file that lies inside the cache dir and exists.
     * Malformed JSON, a missing file and a path outside the cache all answer HY_PARAM_ERR.
     */
    private void photoReduce(WVCallBackContext callbackContext, String params) {
        ReduceParams reduceParams = new ReduceParams();
        try {
            JSONObject jso = new JSONObject(params);
            reduceParams.path = jso.optString("path");

            // scale defaults to 1.0, which selects the maxWidth/maxHeight branch in
            // zoomAndReducePicAndCallback.
            reduceParams.scale = jso.optDouble("scale", 1.0);
            reduceParams.maxHeight = jso.optInt("maxHeight");
            reduceParams.maxWidth = jso.optInt("maxWidth");

            reduceParams.window = jso.optString("window");
            if (!TextUtils.isEmpty(reduceParams.window)) {
                // The window value must itself be a JSON object string. A parse failure here also
                // lands in the catch below.
                JSONObject window = new JSONObject(reduceParams.window);
                reduceParams.x = window.optInt("x");
                reduceParams.y = window.optInt("y");
                reduceParams.w = window.optInt("w");
                reduceParams.h = window.optInt("h");
            }
        } catch (JSONException e) {
            TaoLog.e(TAG, "photoReduce fail, params: " + params);
            WVResult result = new WVResult();
            result.setResult("HY_PARAM_ERR");
            callbackContext.error(result);
            return;
        }

        if (isInCacheDir(reduceParams.path) && FileAccesser.exists(reduceParams.path)) {
            // A fresh timestamped URL, so the reduced image gets its own cache file instead of
            // overwriting the source.
            String localUrl = LOCAL_IMAGE + System.currentTimeMillis();
            zoomAndReducePicAndCallback(callbackContext, reduceParams, localUrl);
        } else {
            //图片不存在
            WVResult result = new WVResult();
            result.setResult("HY_PARAM_ERR");
            callbackContext.error(result);
        }
    }

    /**
     * Decodes the image according to scale or the size limits, optionally crops it, stores it as
     * JPEG in the cache, and returns url and localPath. Each failure reports through
     * callbackContext.error, and the bitmap is recycled in the finally block.
     */
    private void zoomAndReducePicAndCallback(WVCallBackContext callbackContext, ReduceParams reduceParams, String localUrl) {
        Bitmap bitmap = null;
        WVResult result = new WVResult();
        //缩放倍数为0时视为参数错误
        if (reduceParams.scale == 0) {
            result.setResult("HY_PARAM_ERR");
            callbackContext.error(result);
            return;
        }

        //如果指定了放大缩小倍数,首先解码图片
        if (reduceParams.scale != 0 && reduceParams.scale > 1) {
            result.setResult("HY_PARAM_ERR");
            callbackContext.error(result);
            return;
        } else if (reduceParams.scale != 0 && reduceParams.scale < 1) {
            double scale = reduceParams.scale;
            bitmap = ImageTool.readZoomImage(reduceParams.path, scale);
        } else {
            if (reduceParams.maxHeight > 0 && reduceParams.maxWidth > 0) {
                // With both limits set, the larger one is passed as the target length. For
                // example, maxHeight 800 and maxWidth 600 pass 800.
                int scaleBase = reduceParams.maxHeight > reduceParams.maxWidth ? reduceParams.maxHeight : reduceParams.maxWidth;
                int scale = scaleBase;
                bitmap = ImageTool.readZoomImage(reduceParams.path, scale);
            } else {
                //未指定有效的长宽限制时按原倍数解码
                bitmap = ImageTool.readZoomImage(reduceParams.path, 1.0);
            }
        }

        //如果图片为空,直接返回
        if (bitmap == null) {
            // result has not been marked successful here, so the error carries a default WVResult.
            callbackContext.error(result);
            return;
        }

        //然后在内存中进行图片剪裁
        if (!TextUtils.isEmpty(reduceParams.window) && reduceParams.h > 0 && reduceParams.w > 0) {
            try {
                // The crop runs on the decoded, already scaled bitmap, so x, y, w and h are in
                // scaled pixels. An out-of-range window ends in the catch as HY_PARAM_ERR.
                bitmap = ImageTool.reduceBitmap(bitmap, reduceParams.x, reduceParams.y, reduceParams.w, reduceParams.h);
            } catch (Exception e) {
                result.setResult("HY_PARAM_ERR");
                callbackContext.error(result);
                return;
            }
        }

        try {
            byte[] data = ImageTool.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG);
            FileInfo fileInfo = new FileInfo();
            fileInfo.fileName = DigestUtils.md5ToHex(localUrl);
            fileInfo.mimeType = "image/jpeg";
            // The cache entry expires 2592000000 ms after now, which is 30 days.
            fileInfo.expireTime = System.currentTimeMillis() + 2592000000L;
            if (TaoLog.getLogStatus()) {
                TaoLog.d(TAG, "write pic to file, name: " + fileInfo.fileName);
            }
            CacheManager.getInstance().writeToFile(fileInfo, data);
            result.setSuccess();
            result.addData("url", localUrl);
            // localPath is built from the same cache dir and md5 file name the entry was written
            // under.
            result.addData("localPath", CacheManager.getInstance().getCacheDir(true) + File.separator + fileInfo.fileName);
            callbackContext.success(result);
        } catch (Exception e) {
            callbackContext.error(result);

            TaoLog.d(TAG, "write photo io error.");
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Entry point of takePhoto, synchronized so the throttle and the shared fields are updated by
     * one call at a time. After the 1000 ms throttle it parses params into a fresh mParams and
     * stores the callback. It then branches on mode: "photo" opens the picker, "camera" opens the
     * camera, and anything else shows the popup.
     */
    public synchronized void takePhoto(WVCallBackContext callbackContext, String params) {
        // Once the plugin is no longer alive, the call returns without any callback.
        if (!isAlive) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastAccess;
        // lastAccess is updated before the check, so every call restarts the window. Calls at 0,
        // 600 and 1200 ms: the second and third are each under 1000 ms from the previous one and
        // are dropped without a callback.
        lastAccess = currentTime;
        if (interval < 1000) {
            TaoLog.w(TAG, "takePhoto, call this method too frequent,  " + interval);
            return;
        }

        mParams = new UploadParams();

        try {
            JSONObject jso = new JSONObject(params);
            // type defaults to 1, which makes takePhotoSuccess and the multi-select result upload
            // the image instead of only returning it.
            mParams.type = jso.optInt("type", 1);
            mParams.v = jso.optString("v");
            mParams.bizCode = jso.optString("bizCode");
            mParams.extraData = jso.optString("extraData");
            // bOrg == 1 raises the target edge length from maxLength to 1024.
            mParams.bOrg = jso.optInt("bOrg", 0);
            mParams.mode = jso.optString("mode");
            // mutipleSelect stays 0 unless the key is present, which keeps single selection.
            if (jso.has("mutipleSelect")) {
                mParams.mutipleSelect = jso.optInt("mutipleSelect");
            }
        } catch (JSONException e) {
            TaoLog.e(TAG, "takePhoto fail, params: " + params);
            WVResult result = new WVResult();
            result.setResult("HY_PARAM_ERR");
            callbackContext.error(result);
            return;
        }

        // Stored only after parsing succeeds, so a bad-params error goes to the caller's callback
        // directly.
        mCallback = callbackContext;
        if ("photo".equals(mParams.mode)) {
            TaoLog.d(TAG, "start to pick photo from system album.");
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(intent, 4002);
                }
            } catch (Throwable throwable) {
                mCallback.error(new WVResult());
            }
        } else if ("camera".equals(mParams.mode)) {
            TaoLog.d(TAG, "start to open system camera.");
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera branch mirrors the popup's camera item: a new localUrl and mLocalPath
                // are made before launching.
                mParams.localUrl = LOCAL_IMAGE + System.currentTimeMillis();
                mLocalPath = CacheManager.getInstance().getCacheDir(true) + File.separator + DigestUtils.md5ToHex(mParams.localUrl);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mLocalPath)));
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(intent, 4001);
                }
            } catch (Throwable throwable) {
                mCallback.error(new WVResult());
            }
        } else {
            // Tapping an item goes to popupClickListener. Dismissing the popup answers HY_CLOSED
            // through the cancel callback.
            mPopupController = new PopupWindowController(mContext, mWebView, mPopupMenuTags, popupClickListener);
            mPopupController.setCancelCallback(new PopupWindowController.CancelCallback() {

                @Override
                public void cancel() {
                    TaoLog.w(TAG, "take photo cancel, and callback.");
                    WVResult result = new WVResult();
                    result.setResult("HY_CLOSED");
                    mCallback.error(result);
                }
            });
            mPopupController.show();
        }

    }

    /**
     * Completes whichever launch matches the request code: 4001 camera, 4002 single pick, 4004
     * multi pick. Results come back through mCallback and mParams from the latest request. Other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "takePhoto callback, requestCode: " + requestCode + ";resultCode: " + resultCode);
        }

        switch (requestCode) {
            case 4001:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote straight into mLocalPath, so the processed image replaces
                    // it under the same name (md5 of mParams.localUrl).
                    zoomPicAndCallback(mLocalPath, mLocalPath);
                } else {
                    TaoLog.w(TAG, "call takePhoto fail. resultCode: " + resultCode);
                    mCallback.error(new WVResult());
                }
                break;
            case 4002:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri imageUri = intent.getData();
                    String picturePath = null;

                    if (imageUri != null) {
                        // A file URI already holds the path. Any other scheme is resolved through
                        // the content resolver's DATA column.
                        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                            picturePath = imageUri.getPath();
                        } else {
                            String[] filePathColumn = { MediaStore.Images.Media.DATA };
                            Cursor cursor = mContext.getContentResolver().query(imageUri, filePathColumn, null, null, null);

                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                                picturePath = cursor.getString(columnIndex);
                                // The cursor is closed on both the found and the empty branch.
                                cursor.close();
                            } else {
                                TaoLog.w(TAG, "pick photo fail, Cursor is empty, imageUri: " + imageUri.toString());
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }

                    // A null picturePath, when nothing could be resolved, also ends here as an
                    // error.
                    if (FileAccesser.exists(picturePath)) {
                        // A new cache name is derived, so the picked original is read but never
                        // overwritten.
                        mParams.localUrl = LOCAL_IMAGE + System.currentTimeMillis();
                        String localPath = CacheManager.getInstance().getCacheDir(true) + File.separator + DigestUtils.md5ToHex(mParams.localUrl);
                        zoomPicAndCallback(picturePath, localPath);
                    } else {
                        TaoLog.w(TAG, "pick photo fail, picture not exist, picturePath: " + picturePath);
                        mCallback.error(new WVResult());
                    }
                } else {
                    TaoLog.w(TAG, "call pick photo fail. resultCode: " + resultCode);
                    mCallback.error(new WVResult());
                }
                break;

            case 4004:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The multi-pick gallery returns plain file paths under result_list.
                    ArrayList<String> paths = intent.getStringArrayListExtra("result_list");
                    if (paths == null) {
                        mCallback.error(new WVResult());
                        return;
                    }
                    JSONArray retArray = new JSONArray();
                    // index advances only for images that were written, so skipped or failed paths
                    // leave no gaps in the array.
                    int index = 0;
                    for (String path : paths) {
                        if (FileAccesser.exists(path)) {
                            String localUrl = LOCAL_IMAGE + System.currentTimeMillis();
                            String localPath = CacheManager.getInstance().getCacheDir(true) + File.separator + DigestUtils.md5ToHex(localUrl);
                            int degree = ImageTool.readRotationDegree(path);
                            int length = maxLength;
                            // Each image is handled like zoomPicAndCallback: decode near the
                            // target length, zoom, rotate by its stored degree, and write to the
                            // cache as JPEG.
                            if (this.mParams.bOrg == 1) {
                                length = 1024;
                            }
                            Bitmap bitmap = ImageTool.readZoomImage(path, length);
                            if (bitmap == null) {
                                TaoLog.w(TAG, "pick photo fail, picture not exist, picturePath: " + path);
                                continue;
                            }
                            bitmap = ImageTool.zoomBitmap(bitmap, length);
                            //有些机器拍照后保存的照片本身是旋转了的,需要在这里旋转过来
                            bitmap = ImageTool.rotate(bitmap, degree);

                            //返回列表的数据
                            try {
                                byte[] data = ImageTool.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG);
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.fileName = DigestUtils.md5ToHex(localUrl);
                                fileInfo.mimeType = "image/jpeg";
                                fileInfo.expireTime = System.currentTimeMillis() + 2592000000L;
                                if (TaoLog.getLogStatus()) {
                                    TaoLog.d(TAG, "write pic to file, name: " + fileInfo.fileName);
                                }
                                CacheManager.getInstance().writeToFile(fileInfo, data);
                                // A random id without dashes links each returned entry to its
                                // UploadFilePojo in mParams.mutiSelectPics.
                                String identifier = UUID.randomUUID().toString().replace("-", "");
                                WVResult result = new WVResult();
                                result.addData("identifier", identifier);
                                result.addData("url", localUrl);
                                result.addData("localPath", localPath);
                                try {
                                    retArray.put(index++, result.getJsonObject());
                                } catch (JSONException e) {
                                }
                                UploadFilePojo uploadFilePojo = new UploadFilePojo();
                                uploadFilePojo.filePath = localPath;
                                uploadFilePojo.id = identifier;
                                uploadFilePojo.localUrl = localUrl;
                                mParams.addUploadFilePojo(uploadFilePojo);
                            } catch (Exception e) {
                                TaoLog.d(TAG, "write photo io error.");
                            } finally {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                    // Success needs at least one processed image. The page then receives
                    // {"images": [...]}, with identifier, url and localPath per image.
                    if (retArray.length() > 0) {
                        JSONObject retJson = new JSONObject();
                        try {
                            retJson.put("images", retArray);
                        } catch (JSONException e) {
                        }
                        mCallback.success(retJson.toString());
                        // With type 1, upload runs after the success callback, using the collected
                        // mutiSelectPics.
                        if (mParams.type == 1) {
                            upload(mParams);
                        }
                    } else {
                        mCallback.error(new WVResult());
                    }
                } else {
                    mCallback.error(new WVResult());
                }
                break;
        }
    }

    /**
     * 缩放、旋转图片并写入缓存,然后回调结果
     * @param picturePath
     * @param localPath
     */
    private void zoomPicAndCallback(String picturePath, String localPath) {
        // The rotation is read from the original file before decoding, because the re-encoded JPEG
        // would not carry it.
        int degree = ImageTool.readRotationDegree(picturePath);
        int length = maxLength;
        if (this.mParams.bOrg == 1) {
            length = 1024;
        }
        // readZoomImage decodes near the target length, and zoomBitmap then fits it to exactly
        // that length.
        Bitmap bitmap = ImageTool.readZoomImage(picturePath, length);
        if (bitmap == null) {
            mCallback.error(new WVResult());
            return;
        }
        bitmap = ImageTool.zoomBitmap(bitmap, length);
        //有些机器拍照后保存的照片本身是旋转了的,需要在这里旋转过来
        bitmap = ImageTool.rotate(bitmap, degree);

        try {
            byte[] data = ImageTool.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG);
            FileInfo fileInfo = new FileInfo();
            // The file name comes from mParams.localUrl, so the caller must set localUrl before
            // calling; both onActivityResult paths do.
            fileInfo.fileName = DigestUtils.md5ToHex(mParams.localUrl);
            fileInfo.mimeType = "image/jpeg";
            fileInfo.expireTime = System.currentTimeMillis() + 2592000000L;
            if (TaoLog.getLogStatus()) {
                TaoLog.d(TAG, "write pic to file, name: " + fileInfo.fileName);
            }
            CacheManager.getInstance().writeToFile(fileInfo, data);
            WVResult result = new WVResult();
            result.setSuccess();
            result.addData("url", mParams.localUrl);
            result.addData("localPath", localPath);
            // The page first gets the takePhotoSuccess event with url and localPath.
            // takePhotoSuccess then either uploads or sends the final success callback.
            mCallback.fireEvent("WVPhoto.Event.takePhotoSuccess", result.toJsonString());

            takePhotoSuccess(localPath);
        } catch (Exception e) {
            mCallback.error(new WVResult());
            TaoLog.d(TAG, "write photo io error.");
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Uploads an image the page already received. It replaces the shared mCallback and mParams, so
     * type keeps its default of 0.
     */
    public synchronized void confirmUploadPhoto(WVCallBackContext callbackContext, String params) {
        mCallback = callbackContext;
        mParams = new UploadParams();
        String filePath = null;

        try {
            JSONObject jso = new JSONObject(params);
            // getString throws when "path" is missing, so that case is answered as HY_PARAM_ERR.
            filePath = jso.getString("path");
            mParams.v = jso.optString("v");
            mParams.bizCode = jso.optString("bizCode");
        } catch (JSONException e) {
            TaoLog.e(TAG, "confirmUploadPhoto fail, params: " + params);
            WVResult result = new WVResult();
            result.setResult("HY_PARAM_ERR");
            callbackContext.error(result);
            return;
        }

        // Only files inside the cache dir may be uploaded. Any other path gets a plain error.
        if (isInCacheDir(filePath)) {
            mParams.filePath = filePath;
            upload(mParams);
        } else {
            callbackContext.error(new WVResult());
        }
    }

    /**
     * Checks whether filePath resolves to the cache dir or lies below it. Null input, no cache
     * dir, or a failure to resolve either path returns false.
     */
    private static boolean isInCacheDir(String filePath) {
        String cacheDir = CacheManager.getInstance().getCacheDir(true);
        if (filePath == null || cacheDir == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." segments and symbolic links, so "cache/../x" is judged
            // by where it really points.
            String base = new File(cacheDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The separator in the prefix keeps a sibling such as "/data/cache2/a.jpg" from
            // matching the base "/data/cache".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With type 1 the image is uploaded and upload's service answers mCallback. Any other type
     * returns url and localPath right away.
     */
    private void takePhotoSuccess(String filePath) {
        if (mParams.type == 1) {
            if (isInCacheDir(filePath)) {
                mParams.filePath = filePath;
                upload(mParams);
            } else {
                mCallback.error(new WVResult());
            }
        } else {
            WVResult result = new WVResult();
            result.addData("url", mParams.localUrl);
            result.addData("localPath", filePath);
            if (TaoLog.getLogStatus()) {
                TaoLog.d(TAG, "pic not upload and call success, retString: " + result.toJsonString());
            }
            mCallback.success(result);
        }
    }

    /**
     * Creates the service on first use from uploadServiceClass and calls initialize once. If no
     * class was registered, or creation fails, nothing is uploaded and no callback is sent.
     */
    private void upload(UploadParams params) {
        if (uploadService == null && uploadServiceClass != null) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(uploadServiceClass);
                // The isAssignableFrom check makes sure the cast below cannot fail for a class of
                // the wrong type.
                if (clazz != null && WVUploadService.class.isAssignableFrom(clazz)) {
                    uploadService = (WVUploadService) clazz.newInstance();
                    uploadService.initialize(mContext, mWebView);
                }
            } catch (Exception e) {
                TaoLog.e(TAG, "create upload service error: " + uploadServiceClass + ". " + e.getMessage());
            }
        }

        if (uploadService != null) {
            uploadService.doUpload(params, mCallback);
        }

    }

    /**
     * 注册上传服务的实现类
     * @param class_UploadService
     */
    public static void registerUploadService(Class<? extends WVUploadService> class_UploadService) {
        // Only the class name is kept. A null argument leaves any earlier registration in place.
        if (class_UploadService != null) {
            uploadServiceClass = class_UploadService.getName();
        }
    }

    /**
     * Request state shared between takePhoto, the activity results and the upload service.
     * filePath is used for single images, mutiSelectPics for multi-select.
     */
    public class UploadParams {
        public int bOrg;
        private String mode;
        public int type;
        public String v;
        public String bizCode;
        public String extraData;
        public String filePath;
        public String localUrl;
        public int mutipleSelect;

        public List<UploadFilePojo> mutiSelectPics = new ArrayList<UploadFilePojo>();

        public boolean isMutipSelect() {
            // Any value of 1 or more counts as multi-select, and the default 0 does not.
            return mutipleSelect >= 1;
        }

        public void addUploadFilePojo(UploadFilePojo uploadFile) {
            mutiSelectPics.add(uploadFile);
        }

    }

    /**
     * One processed image from multi-select: its cache path, the identifier returned to the page,
     * and its local URL.
     */
    public class UploadFilePojo {
        public String filePath;
        public String id;
        public String localUrl;
    }

}
