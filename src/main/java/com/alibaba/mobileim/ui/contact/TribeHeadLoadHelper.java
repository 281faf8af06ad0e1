/*
 * Supplies tribe avatars to ImageViews, using a bitmap cache keyed by icon URL, a lazy image
 * loader for cache misses, and a default group bitmap whenever the tribe or its icon URL is
 * missing. A constructor picks the cache instance and default bitmap; setHeadView with an id looks
 * the tribe up through the account's tribe manager and hands over to the ITribe overload. Misses
 * are queued on the loader with an AvatarImageHandler bound to the same cache and shape type, and
 * loadLazyImage flushes the queued requests. recycle frees the default bitmap, after which it must
 * not be drawn again.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

import java.util.regex.Pattern;

public class TribeHeadLoadHelper {
    private BitmapCache headCache;
    private Bitmap defaultBitmapHead;
    private ImageLazyLoader mImageLoader;
    private ITribeManager mTribeManager;
    private int mShapeType;
    private static Pattern pattern = Pattern.compile(".*"+"(&wxasynTag=1)");

    /**
     * Leaves mShapeType at 0 and uses cache instance 4 with the square default icon. With no
     * account the loader is still built, but the tribe manager stays null, so lookups by id fall
     * back to the default bitmap.
     */
    public TribeHeadLoadHelper(Context context){
        headCache = BitmapCache.getInstance(4);
        defaultBitmapHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.lxr_icon_discussion_group);
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        mImageLoader = new ImageLazyLoader(context,account);
        if(account != null){
            mTribeManager = account.getTribeManager();
        }
    }


    /**
     * Shape type 1 selects cache instance 1 and any other value instance 4; the default bitmap is
     * the circular version whatever the shape.
     */
    public TribeHeadLoadHelper(Context context, int shapeType) {
        mShapeType = shapeType;
        if (mShapeType == 1) {
            headCache = BitmapCache.getInstance(1);
        } else {
            headCache = BitmapCache.getInstance(4);
        }
        defaultBitmapHead = ImageUtils.getCircleBitmap(context, R.drawable.lxr_icon_discussion_group);
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        mImageLoader = new ImageLazyLoader(context, account);
        if (account != null) {
            mTribeManager = account.getTribeManager();
        }
    }

    public void loadAyncHead(){
    }

    public void setHeadView(ImageView mHeadView,long tribeId){
        ITribe tribe = null;
        if(mTribeManager != null){
            tribe = mTribeManager.getSingleTribe(tribeId);
        }
        // A tribe whose id is 0 is treated like a missing one.
        if(tribe == null || tribe.getTribeId() == 0){
            mHeadView.setImageBitmap(defaultBitmapHead);
            return;
        }
        setHeadView(mHeadView,tribe);
    }

    public void setHeadView(ImageView mHeadView, ITribe tribe) {
        String tribeCardUrl = null;
        if(tribe != null){
            tribeCardUrl = tribe.getTribeIcon();
        }
        if (!TextUtils.isEmpty(tribeCardUrl)) {
            // A cache hit is set directly; on a miss the loader shows the default bitmap first and
            // gives its handler headCache, mShapeType and 0.
            Bitmap image = headCache.get(tribeCardUrl);
            if (image != null) {
                mHeadView.setImageBitmap(image);
            } else {
                mImageLoader.bindTribeIcon(mHeadView, tribeCardUrl,
                        new ImageLoaderOption.Builder()
                        .setImageHandler(new AvatarImageHandler(headCache, mShapeType, 0))
                        .setDefaultBitmap(defaultBitmapHead)
                        .build(),tribe);
            }
        } else {
            mHeadView.setImageBitmap(defaultBitmapHead);
        }
    }

    public void recycle(){
        // Only the default bitmap is recycled; cached bitmaps are left to headCache.
        if (defaultBitmapHead != null) {
            defaultBitmapHead.recycle();
        }
    }

    public void loadLazyImage() {
        // Sends the requests queued by bindTribeIcon in setHeadView.
        mImageLoader.flushRequests();
    }

    public void setMaxVisible(int maxVisible) {
    }

}
