/*
 * Puts tribe avatars into ImageViews. The constructors set up a bitmap cache, a lazy image loader
 * and, when an IM kit exists for the user, its tribe manager. setHeadView resolves a tribe, looked
 * up by id through the manager when needed, and picks one source in order: the default bitmap when
 * there is no icon URL, a cached bitmap, the WXNetworkImageView's own URL loading, or else the
 * lazy loader. loadLazyImage calls flushRequests on that same loader, and recycle releases the
 * default bitmap.
 */
package com.alibaba.mobileim.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.widget.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.widget.imageload.ImageLazyLoader;
import com.alibaba.mobileim.widget.imageload.ImageLoaderOption;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.sdk.android.tribe.R;

import java.util.regex.Pattern;

/**
 * 圈子有关头像显示，辅助类
 *
 */
public class TribeHeadLoadHelper {
    private ImageLazyLoader mImageLoader;
	private IMBitmapCache headCache;
    private Bitmap defaultBitmapHead;
    private UserContext mUserContext;
    private int mShapeType;
    private YWIMKit mIMKit;
    private IXTribeManager mTribeManager;
    private static Pattern pattern = Pattern.compile(".*(&wxasynTag=1)");

    public TribeHeadLoadHelper(Context context, UserContext userContext) {
    	this.mUserContext=userContext;
    	// Both constructors take their cache from IMBitmapCache.getInstance, with argument 4 here
    	// and for any shape type other than 1 in the second constructor.
    	headCache=IMBitmapCache.getInstance(4);
		mImageLoader=new ImageLazyLoader(context, mUserContext);
        // mIMKit may be null; mTribeManager then stays null, and lookups by id fall back to the
        // default bitmap.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
        if(mIMKit != null) {
        	mTribeManager = mIMKit.getIMCore().getWXTribeManager();
        }
    	// isQianNiuEnterprise reads mIMKit, so the kit must be looked up before this check.
    	if(isQianNiuEnterprise()) {
        	defaultBitmapHead = BitmapFactory.decodeResource(context.getResources(),
                	R.drawable.aliwx_tribe_head_default);
        } else {
        	defaultBitmapHead = BitmapFactory.decodeResource(context.getResources(),
                	R.drawable.aliwx_tribe_head_default_backup);
        }
    }

    public TribeHeadLoadHelper(Context context, UserContext userContext, int shapeType) {
        this.mUserContext=userContext;
        this.mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
        this.mShapeType=shapeType;
        // Shape type 1 selects the getInstance(1) cache, and the same value is passed to
        // AvatarImageHandler; the first constructor leaves mShapeType at 0.
        if(mShapeType==1){
            headCache=IMBitmapCache.getInstance(1);
        }else{
            headCache=IMBitmapCache.getInstance(4);
        }
        // Unlike the first constructor, no default bitmap is decoded here, so the fallback
        // branches set a null bitmap and recycle does nothing.
        mImageLoader=new ImageLazyLoader(context, mUserContext);
        if(mIMKit != null) {
        	mTribeManager = mIMKit.getIMCore().getWXTribeManager();
        }
    }
    
    private boolean isQianNiuEnterprise() {
    	  // False whenever no IM kit was found for the user.
    	  return mIMKit != null && mIMKit.getUserContext().getAppid()==164738 ;//企业千牛appid
    }
    

    public void loadAyncHead() {
    }

    /**
     * 根据群组头像url设置imageView
     */
    public void setHeadView(ImageView headImageView, long tribeId) {
    	YWTribe tribe = null;
    	if(mTribeManager != null) {
    		tribe = mTribeManager.getSingleTribe(tribeId);
    	}
    	// A tribe whose id is 0 is handled like a missing tribe.
    	if(tribe != null && tribe.getTribeId() != 0L) {
    		setHeadView(headImageView, tribe);
    	} else {
    		headImageView.setImageBitmap(defaultBitmapHead);
    	}
    }
    
    /**
     * 根据群组头像url设置imageView
     */
    public void setHeadView(ImageView headImageView, YWTribe tribe) {
        String headUrl = null;
        if(tribe != null)
        	headUrl = tribe.getTribeIcon();
        // Covers both a null tribe and a tribe with a null or empty icon URL.
        if (TextUtils.isEmpty(headUrl)) {
            headImageView.setImageBitmap(defaultBitmapHead);
        } else {
            // The cache is keyed by icon URL. On a miss, a WXNetworkImageView loads the URL itself
            // without animation, showing the default resource while loading and on error.
            Bitmap headBitmap = headCache.get(headUrl);
            if (headBitmap != null) {
                headImageView.setImageBitmap(headBitmap);
            } else if(headImageView instanceof WXNetworkImageView) {
                ((WXNetworkImageView)headImageView).setDefaultImageResId(R.drawable.aliwx_tribe_head_default);
                ((WXNetworkImageView)headImageView).setIMErrorImageResId(R.drawable.aliwx_tribe_head_default);
                ((WXNetworkImageView)headImageView).setImageUrl(new IMImageViewConfig(headUrl).setAnimated(false));
            } else {
                // AvatarImageHandler gets the same cache and shape type, and the default bitmap is
                // shown until the image arrives.
                mImageLoader.bindTribeIcon(headImageView, headUrl, new ImageLoaderOption.Builder()
                        .setImageHandler(new AvatarImageHandler(headCache,mShapeType,0))
                        .setDefaultBitmap(defaultBitmapHead)
                        .build(), tribe);
            }
        }
    }

    /**
     * Returns the tribe's icon URL as stored, which may be null or empty, or null for a null
     * tribe.
     */
    public String parseYWTribeToUrl(YWTribe tribe) {
    	String url;
    	if(tribe != null)
    		url = tribe.getTribeIcon();
    	else {
    		url = null;
    	}

    	return url;
    }
    
    /**
     * Returns null when there is no tribe manager or no tribe with that id; unlike setHeadView, an
     * id of 0 is not treated specially.
     */
    public String parseYWTribeToUrl(long tribeId) {
    	YWTribe tribe = null;
    	if(mTribeManager != null) {
    		tribe = mTribeManager.getSingleTribe(tribeId);
    	}
    	
    	return parseYWTribeToUrl(tribe);
    }

    public void setMaxVisible(int maxVisible) {
    }

    public void recycle() {
        if (defaultBitmapHead != null) {
            // After this the default bitmap must not be drawn, so setHeadView's fallback branches
            // should not run on this helper again.
            defaultBitmapHead.recycle();
        }
    }

    /**
     * 刷新所有请求，加载图片
     */
    public void loadLazyImage() {
            // Acts on the same loader that setHeadView's lazy branch hands its requests to.
            mImageLoader.flushRequests();
    }

}
