/*
 * Loads a high-definition image for a goods card and reports the result to a view contract.
 * loadImage reads the URL from the ImageView's tag and binds a LoadImageCallback to the shared
 * HighDefinitionImageLoader. An empty tag or a null result from bind is reported as a failure at
 * once. Otherwise the callback later reports success or failure through a weak reference to the
 * view. A result whose view has already been collected is dropped.
 */
package com.alibaba.mobileim.presenters;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.contracts.GoodsCardContracts;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.utility.UserContext;

import java.lang.ref.WeakReference;
import java.util.List;

public class GoodsCardPresenter implements GoodsCardContracts.Presenter {

    private final HighDefinitionImageLoader imageLoader;
    private GoodsCardContracts.BaseView baseView;
    private UserContext userContext;


    /**
     * The loader is the process-wide instance from getInstance, so every presenter shares it;
     * userContext must be non-null before loadImage is called.
     */
    public GoodsCardPresenter(GoodsCardContracts.BaseView baseView, UserContext userContext) {
        this.baseView = baseView;
        this.userContext = userContext;
        imageLoader = HighDefinitionImageLoader.getInstance();
    }


    @Override
    public void loadImage(ImageView imageView, String fullUrl) {
        // The URL that is actually loaded comes from the tag, not from fullUrl. fullUrl is only
        // carried to the callback and handed back on success, so the view can match it. A tag that
        // is not a String makes this cast throw.
        String getUrl = (String) imageView.getTag();
        if(TextUtils.isEmpty(getUrl)){
            if(baseView != null){
                baseView.onLoadImageFail(imageView);
            }
            return;
        }

        // The URL's hashCode is passed along with the URL itself. If bind returns null, no request
        // is pending, so failure is reported here; otherwise the outcome arrives through the
        // callback.
        if (imageLoader.bind(new LoadImageCallback(baseView, imageView, fullUrl), getUrl.hashCode(), getUrl, 0, userContext.getLongUserId()) == null) {
            if(baseView != null) {
                baseView.onLoadImageFail(imageView);
            }
        }
    }

    static class LoadImageCallback implements ILoadBigImageView {
        private ImageView imageView;
        private String checkUrl;
        /**
         * Holding the view weakly keeps a pending load from keeping the view alive after it is
         * discarded.
         */
        WeakReference<GoodsCardContracts.BaseView> baseViewWeakReference;
        int index;

        public LoadImageCallback(GoodsCardContracts.BaseView baseView,ImageView imageView, String checkUrl) {
            this.imageView = imageView;
            this.checkUrl = checkUrl;
            baseViewWeakReference = new WeakReference<GoodsCardContracts.BaseView>(baseView);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onLoadGif(List<GifFrame> gifFrame, byte[] data, String url, int width) {
        }

        @Override
        public void onLoadImage(Bitmap bitmap, String url, int width, boolean isFromCache, int isGif) {

            // Success needs a non-null bitmap. The loader's url, width, cache flag and gif flag
            // are ignored, and the stored checkUrl is reported in their place.
            if (bitmap != null) {
                if(baseViewWeakReference.get() != null){
                    baseViewWeakReference.get().onLoadImageSuccess(imageView, bitmap, checkUrl);
                }
            } else {
                if(baseViewWeakReference.get() != null){
                    baseViewWeakReference.get().onLoadImageFail(imageView);
                }
            }
        }

        @Override
        public void notfiyProgress(int progress, String url) {
        }

        @Override
        public void notifyError(String url, int error) {
            if(baseViewWeakReference.get() != null){
                baseViewWeakReference.get().onLoadImageFail(imageView);
            }
        }

    }
}
