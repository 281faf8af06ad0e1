/*
 * Previews an image before it is sent in a conversation, loaded either from an album Uri or from a
 * photo object passed in the intent. onCreate works out the decode bounds and starts a background
 * looper. It requires a current user and, based on the intent action, sets up the views and starts
 * an async load task while a progress dialog is shown. For a File, showPhotoSyn decodes a full
 * image and a one-third-size thumbnail under new random names in AppConfig.imagePath and caches
 * the thumbnail. It then builds a ChattingMessage that describes both images and deletes the
 * source file. initImageView fits the decoded bitmap on screen, and onDestroy releases the
 * bitmaps, the GIF frames, the looper and the dialog.
 */
package com.alibaba.mobileim;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.view.GifView;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;
import java.util.Vector;

import unnamed.AlbumLoadTask;
import unnamed.AppConfig;
import unnamed.BackClickListener;
import unnamed.BitmapCache;
import unnamed.ChattingMessage;
import unnamed.ConfirmClickListener;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import unnamed.ImageDecoder;
import unnamed.ImageFitter;
import unnamed.PhotoLoadTask;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

/**
 * 大图查看预览页
 */
public class ImageViewer extends BaseActivity {
    public static final String TAG = ImageView.class.getSimpleName();

    public static final String ACTION_SHOW_ALBUM = "action_show_album";

    public static final String ACTION_SHOW_PHOTO = "action_show_photo";

    public static final String EXTRA_DATA = "data";

    public static final String EXTRA_CVSID = "cvsId";

    public static final String EXTRA_IMAGE_ORI = "image_ori";

    public static final String EXTRA_IMAGE_ORI_REC = "image_ori_rect";

    public static final String EXTRA_IMAGE_COMP = "image_comp";

    public static final String EXTRA_IMAGE_COMP_REC = "image_comp_rec";

    public static final String EXTRA_IMAGE_SIZE = "image_size";

    public static final String EXTRA_IMAGE_TYPE = "image_type";

    public View imageLayout;

    public View movieLayout;

    public ImageView imageView;

    public Bitmap origin;

    public GifView gifView;

    /**
     * This is a raw Vector; onDestroy treats its elements as GifFrame.
     */
    public Vector gifFrames;

    private ZoomControls zoomControls;

    /**
     * These are the decode bounds used by showPhotoSyn, set in onCreate.
     */
    public int widthpixels = 0;

    public int heightpixels = 0;

    public int fileSize;

    private MySelf self;

    public String cvsId;

    public ChattingMessage message;

    public String oriImageUrl;

    public String compImageUrl;

    public String imageType;

    private Handler asynHandler;

    /**
     * The Rect starts at 0,0, so its right and bottom hold the width and height.
     */
    public Rect oriImageSize;

    public Rect compImageSize;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);

        widthpixels = getResources().getDisplayMetrics().widthPixels;
        // The usable height leaves out 32dp; for example, 1920 px at density 3 gives 1920 - 96 =
        // 1824.
        heightpixels = (int) (getResources().getDisplayMetrics().heightPixels - 32 * getResources().getDisplayMetrics().density);

        HandlerThread asynThr = new HandlerThread("asyn");
        asynThr.start();
        asynHandler = new Handler(asynThr.getLooper());
        self = SessionManager.getInstance().getMySelf();
        // Without a current user the screen finishes before the intent is read, so no views are
        // set up and no load starts.
        if (self == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            cvsId = intent.getStringExtra(EXTRA_CVSID);
            String action = intent.getAction();
            // Any other action leaves the views and listeners unset and starts no load.
            if (ACTION_SHOW_ALBUM.equals(action)) {
                initSurround(ACTION_SHOW_ALBUM, "");
                showAlbum((Uri) intent.getParcelableExtra(EXTRA_DATA));
            } else if (ACTION_SHOW_PHOTO.equals(action)) {
                initSurround(ACTION_SHOW_PHOTO, "");
                showPhoto(intent.getSerializableExtra(EXTRA_DATA), true);
            }
        }
    }

    public final ChattingMessage createImageMessage(String cvsId, String oriUrl, int oriWidth,
            int oriHeight, String compUrl, int compWidth, int compHeight, String imgType) {
        // Besides returning the message, this method stores the URLs, sizes and type on the
        // activity's fields.
        this.oriImageUrl = oriUrl;
        oriImageSize = new Rect();
        oriImageSize.set(0, 0, oriWidth, oriHeight);

        this.compImageUrl = compUrl;
        compImageSize = new Rect();
        compImageSize.set(0, 0, compWidth, compHeight);

        this.imageType = imgType;

        ChattingMessage cm = new ChattingMessage();
        cm.setConversationId(SettingPrefs.getCurrentUserId());
        // Server time is divided by 1000, from milliseconds to seconds.
        cm.setTime(SettingPrefs.getServerTime() / 1000L);
        cm.setContent(oriUrl);

        // 文件信息
        File f = new File(oriUrl);
        // The size is only recorded when the file exists, and the long length is cast to int.
        if (f != null && f.exists()) {
            cm.setFileSize((int)f.length());
            fileSize = (int)f.length();
        }

        cm.setMimeType(1);
        cm.setSendState(1);
        cm.setPreviewWidth(compWidth);
        cm.setPreviewHeight(compHeight);
        if (self != null) {
            cm.setAuthorId(self.getUserId());
        }
        cm.setCvsId(cvsId);
        cm.setConversationId(cvsId);
        cm.setPreviewUrl(compUrl);
        cm.setHeight(oriHeight);
        cm.setWidth(oriWidth);
        cm.setMessageType(1);
        cm.setImageType(imgType);
        return cm;
    }

    /**
     * Only a File is handled; for any other type this method has no effect.
     */
    public final void showPhotoSyn(Serializable data, boolean bFit) {
        if (data instanceof File) {
            File original = (File) data;

            int origin_width = 0;
            int origin_height = 0;
            int comp_width = 0;
            int comp_height = 0;
            // 原图
            String oriFileName = UUID.randomUUID().toString();
            // The random name also forms the original path stored in the message. The full image
            // is decoded outside the lock, directly into the origin field.
            origin = ImageDecoder.decodeFile(original, widthpixels,
                    heightpixels, oriFileName, bFit);
            // The thumbnail decode, the cache insert, building the message and deleting the source
            // file all run while holding this activity's monitor.
            synchronized (this) {
                // 缩略图
                String compFileName = UUID.randomUUID().toString();
                // The thumbnail bounds are one third of the screen bounds, for example 1080x1824
                // gives 360x608.
                Bitmap comp = ImageDecoder.decodeFile(original,
                        widthpixels / 3, heightpixels / 3, compFileName, bFit);
                // A bitmap that fails to decode leaves its size at 0 in the message.
                if (comp != null) {
                    comp_width = comp.getWidth();
                    comp_height = comp.getHeight();
                }

                if (origin != null) {
                    origin_width = origin.getWidth();
                    origin_height = origin.getHeight();
                }
                // The cache key is the same path that is written as the message's preview URL, and
                // the put happens even when comp is null.
                BitmapCache.getInstance(2).put(AppConfig.imagePath
                        + compFileName, comp);
                message = createImageMessage(cvsId, AppConfig.imagePath
                        + oriFileName, origin_width, origin_height,
                        AppConfig.imagePath + compFileName, comp_width,
                        comp_height, "jpg");
                // The source file is deleted only after the message has been built from it.
                original.delete();
            }
        }
    }

    private void initSurround(String action, String recipient) {
        // 图片
        imageLayout = findViewById(R.id.imageLayout);
        imageView = (ImageView) findViewById(R.id.image);
        // 动画
        movieLayout = findViewById(R.id.movieLayout);
        gifView = (GifView) findViewById(R.id.movieView);
        // 缩放控件
        initZoomControl();

        // 操作条
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new BackClickListener(this));
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new ConfirmClickListener(this));
    }

    private void initZoomControl() {
        zoomControls = (ZoomControls) findViewById(R.id.zoom);
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
        // Zoom controls start hidden.
        zoomControls.hide();
    }

    public final void initImageView() {
        if (origin != null) {
            // The fit area is the full screen height minus the button bar dimension, not the 32dp
            // bound used for decoding. Nothing is fitted while origin is null.
            ImageFitter fitter = new ImageFitter(this, imageView, zoomControls,
                    origin.getWidth(), origin.getHeight(),
                    getResources().getDisplayMetrics().widthPixels,
                    (int)(getResources().getDisplayMetrics().heightPixels
                        - getResources().getDimension(R.dimen.imageview_button_height)));
            fitter.fit();
        }
    }

    private void showAlbum(Uri uri) {
        // A null Uri shows no dialog and loads nothing.
        if (uri != null) {
            launchLoadProgress();
            new AlbumLoadTask(this,  null).execute(uri);
        }
    }

    private void showPhoto(Serializable data, boolean bFit) {
        launchLoadProgress();
        new PhotoLoadTask(this,  data,  null).execute(bFit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (origin != null) {
            origin.recycle();
            origin = null;
        }
        if (asynHandler != null) {
            asynHandler.getLooper().quit();
            asynHandler = null;
        }
        if (gifFrames != null) {
            // This cast is unchecked; each non-null frame bitmap is recycled before the Vector is
            // cleared.
            for (GifFrame frame : (Vector<GifFrame>)gifFrames) {
                if (frame != null && frame.getBitmap() != null) {
                    frame.getBitmap().recycle();
                }
            }
            gifFrames.clear();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 启动发送进度环
     *
     */
    public void launchProgress() {
        // One dialog is shared with launchLoadProgress, and its style is set only by whichever
        // method creates it. A later call to the other method shows the existing dialog unchanged.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
            dialog.setProgress(0);
            dialog.setCanceledOnTouchOutside(false);
        }
        // Any exception from show is swallowed, so the method never fails when the dialog cannot
        // be shown.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void launchLoadProgress() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
            dialog.setCanceledOnTouchOutside(false);
        }
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void cancelProgress() {
        // The field is cleared only when a showing dialog is cancelled, so the next launch builds
        // a new one. A dialog that is not showing is kept.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
            }
            dialog = null;
        }
    }
}
