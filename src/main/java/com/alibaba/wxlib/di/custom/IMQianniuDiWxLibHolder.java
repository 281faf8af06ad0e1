package com.alibaba.wxlib.di.custom;

import com.alibaba.wxlib.di.BaseDependency;
import com.alibaba.wxlib.di.DIEnum;
import com.alibaba.wxlib.di.DependencyObjectInitUtil;

import java.net.HttpURLConnection;

/**
 * Lets the Qianniu app open the images of its own storage (TaoPan) through its plugged-in
 * dependency; without it no URL is such an image.
 */
public class IMQianniuDiWxLibHolder {

    /**
     * What the Qianniu dependency offers to the library.
     */
    public interface IMQianniuDIWxLibAdvice extends BaseDependency {
        boolean isQianniuTaoPanImgUrl(String url);

        HttpURLConnection getHttpUrlConnectionFromQianniuTaoPanImgUrl(String url);
    }

    private static volatile IMQianniuDiWxLibHolder sInstance;
    private final BaseDependency mDependency;

    private IMQianniuDiWxLibHolder() {
        mDependency = DependencyObjectInitUtil.initDependency(DIEnum.QIANNIU_DI);
    }

    public static IMQianniuDiWxLibHolder getInstance() {
        if (sInstance == null) {
            synchronized (IMQianniuDiWxLibHolder.class) {
                if (sInstance == null) {
                    sInstance = new IMQianniuDiWxLibHolder();
                }
            }
        }
        return sInstance;
    }

    public boolean isQianniuTaoPanImgUrl(String url) {
        return mDependency instanceof IMQianniuDIWxLibAdvice && ((IMQianniuDIWxLibAdvice) mDependency).isQianniuTaoPanImgUrl(url);
    }

    public HttpURLConnection getHttpUrlConnectionFromQianniuTaoPanImgUrl(String url) {
        return mDependency instanceof IMQianniuDIWxLibAdvice
                ? ((IMQianniuDIWxLibAdvice) mDependency).getHttpUrlConnectionFromQianniuTaoPanImgUrl(url) : null;
    }
}
