/*
 * Image view built on IMBaseImageView whose loading is done by a swappable load feature chosen by
 * an integer type: 0 Glide, 1 contact heads, 2 high-definition large images, 3 ordinary IM images.
 * initAttr installs the Glide feature. setLoadFeatureType swaps features only when the type
 * changes, tracking the current one in currentLoadFeature. The setImageUrl and setImageViewUrl
 * overloads hand only a url or config to the base class, and setTouchCallBack prepares the touch
 * listener used by type 2.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.fundamental.widget.feature.load.IMImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.feature.load.bigimage.HighDefinitionImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.feature.load.bigimage.IntensifyImage;
import com.alibaba.mobileim.fundamental.widget.feature.load.glide.GlideImageLoadFeature;
import com.taobao.qui.image.IMBaseImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.xplugin.stsplit.STSplitManager;

import java.io.InputStream;

public class WXNetworkImageView extends IMBaseImageView {

    private static final String TAG = "WXNetworkImageView";
    private int DefaultWidth = 160;
    private boolean needResolvePic = false;
    private boolean needCropCenter = false;
    private WXNetworkImageViewLoadListener mWXNetworkImageViewLoadListener;
    /**
     * -1 means no feature has been installed through setLoadFeatureType yet; after a switch it
     * holds 0 to 3.
     */
    private int currentLoadFeature = -1;
    /**
     * Read only when the type-2 feature is created, so setTouchCallBack must come before
     * setLoadFeatureType(2).
     */
    private IntensifyImage.TapAndLondPressListener touchListener;
    private String mUrl;

    public WXNetworkImageView(Context context) {
        this(context, null);
    }

    public WXNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WXNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置图片的地址
     *
     * @param config
     * @param resolvePic
     * @param cropCenter
     * @param defaultWidth
     */
    public boolean setImageUrl(IMImageViewConfig config, boolean resolvePic, boolean cropCenter, float defaultWidth) {
        // Only the config reaches the base class; loading follows whatever feature is currently
        // installed.
        return super.setImageUrl(config);
    }


    /**
     * 设置图片的地址
     *
     * @param url
     * @param resolvePic
     * @param cropCenter
     * @param defaultWidth
     */
    public boolean setImageUrl(String url, boolean resolvePic, boolean cropCenter, float defaultWidth) {
        // This overload, unlike the setImageViewUrl ones, also marks the view enabled before
        // loading.
        this.setEnable(true);
        return super.setIMImageUrl(url);
    }

    /**
     * 用本地的imageUrl设置NetworkImage路径,图片没有设置path属性,而是正常的ImageView的用ImageLoader加载使用
     *
     * @param url
     * @return
     */
    public boolean setImageViewUrl(String url) {
        // Loads through the same base call as setImageUrl but leaves the enable flag as it is.
        return super.setIMImageUrl(url);
    }

    /**
     * 设置图片的地址, 带缩略图的路径
     *
     * @param url
     * @param resolvePic 是否保存成缩略图
     * @param cropCenter
     * @param defaultWidth
     */
    public boolean setImageViewUrl(String url, boolean resolvePic, boolean cropCenter, float defaultWidth) {
        return super.setIMImageUrl(url);
    }

    /**
     * The older form of the screens: loads the url through this view's own load feature; the
     * given loader is not needed for it.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        super.setIMImageUrl(url);
    }

    public void setErrorImageResId(int errorImageResId) {
        setIMErrorImageResId(errorImageResId);
    }

    public void setPlaceHoldImageResId(int placeHoldImageResId) {
        // The placeholder maps to the base class's default image.
        setDefaultImageResId(placeHoldImageResId);
    }

    public InputStream retrieveImageDataInputStream() {
        return null;
    }

    public void releaseImageDataInputStream() {
    }


    @Override
    protected void drawableStateChanged() {

        super.drawableStateChanged();
        // Forces a redraw whenever the drawable state, such as pressed, changes.
        invalidate();
    }

    /**
     * False until setEnable or the setImageUrl(String, ...) overload sets it.
     */
    protected boolean enable;

    /**
     * 是否可用,ui上直接设置为true
     *
     * @return
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    /**
     * 是否保存成缩略图
     *
     * @param needResolvePic
     */
    public void setNeedResolvePic(boolean needResolvePic) {
        this.needResolvePic = needResolvePic;
    }

    /**
     * 设置图片显示的默认宽度
     *
     * @param defaultWidth
     */
    public void setDefaultWidth(int defaultWidth) {
        this.DefaultWidth = defaultWidth;
    }

    /**
     * 设置显示图片加载的Callback
     *
     * @param mWXNetworkImageViewLoadListener
     */
    public void setWXNetworkImageViewLoadListener(WXNetworkImageViewLoadListener mWXNetworkImageViewLoadListener) {
        this.mWXNetworkImageViewLoadListener = mWXNetworkImageViewLoadListener;
    }

    /**
     * 是否裁剪图片
     *
     * @param needCropCenter
     */
    public void setNeedCropCenter(boolean needCropCenter) {
        this.needCropCenter = needCropCenter;
    }

    @Override
    public void setImageBitmap(Bitmap imageBitmap) {
        super.setImageBitmap(imageBitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

    }

    /**
     * 图片加载回调
     */
    public interface WXNetworkImageViewLoadListener {
        abstract void loadImageFail(String path);

        abstract void loadImageSuc(String path, Bitmap bitmap);
    }

    @Override
    protected void initAttr(Context context, AttributeSet attrs, int defStyle) {
        // Reset first so the check in setLoadFeatureType(0) fails even if the field holds 0, its
        // Java default. A fresh Glide feature is therefore always installed before super.initAttr
        // runs.
        currentLoadFeature = -1;
        setLoadFeatureType(0);
        super.initAttr(context, attrs, defStyle);
    }

    /**
     * @hide
     */
    @Override
    public void setLoadFeatureType(int typeFeature) {
        // Each branch replaces the feature only when the type differs from currentLoadFeature, so
        // repeating the same type keeps the existing instance; any value other than 0 to 3 changes
        // nothing.
        if(typeFeature == 0){
            //使用Glide加载
            if(currentLoadFeature != 0){
                setImageLoadFeature(new GlideImageLoadFeature());
                currentLoadFeature = 0;
            }
        }else if(typeFeature == 1){
            //加载头像类
            if(currentLoadFeature != 1){
                // The contact-head feature comes from the STSplitManager customizer rather than
                // being built here.
                setImageLoadFeature(STSplitManager.getInstance().getXTSplitCustomizer().getContactHeadLoadFeature());
                currentLoadFeature = 1;
            }
        }else if(typeFeature == 2){
            //大图加载
            if(currentLoadFeature != 2){
                HighDefinitionImageLoadFeature  highDefinitionImageLoadFeature = new HighDefinitionImageLoadFeature();
                // Without a touch callback set beforehand, the large-image feature is installed
                // with no tap or long-press listeners. Calling setTouchCallBack later does not
                // reach it, since type 2 is not rebuilt.
                if(touchListener !=null){
                    highDefinitionImageLoadFeature.setOnLongPressListener(touchListener);
                    highDefinitionImageLoadFeature.setOnSingleTapListener(touchListener);
                }
                setImageLoadFeature(highDefinitionImageLoadFeature);
                currentLoadFeature = 2;
            }
        }else if(typeFeature == 3){
            //IM的普通图片加载
            if(currentLoadFeature != 3){
                setImageLoadFeature(new IMImageLoadFeature());
                currentLoadFeature = 3;
            }
        }


    }

    /**
     *设置一个触摸点击时间的回调接口
     * @param callback
     */
    public void setTouchCallBack(TouchImageView.OnImageTouchListener callback){
        // Wraps the callback in one listener that serves both single taps and long presses of the
        // large-image feature.
        touchListener = new IntensifyImage.TapAndLondPressListener(callback);
    }


}
