/*
 * Carries load settings for one image: source URL, type code, animation flag, requested and
 * maximum pixel sizes and an extra slot; setters return this so calls chain.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.load;

public class IMImageViewConfig {
    /**
     * Codes overlap: BITMAP and ContactHead are both 1, GIF and HighDefinition 2, STATIC and
     * IMImage 3, GLIDE and UNKOWN 0, so a stored value cannot tell paired names apart.
     */
    public static final int UNKOWN = 0;
    public static final int BITMAP = 1;
    public static final int ContactHead = 1;
    public static final int GIF = 2;
    public static final int HighDefinition = 2;
    public static final int STATIC = 3;
    public static final int IMImage = 3;
    public static final int FILE = 4;
    public static final int SPECAIL = 5;
    public static final int GLIDE = 0;

    public static final int NO_LOAD_FEATURE=-1;
    public int imageType = BITMAP;
    public boolean isAnimated = false;
    public int mWidth = 0;
    public int mHeight = 0;
    public int maxWidth = 620;//单位为px
    public int maxHeight = 1000;//单位为px
    /**
     * 原始地址
     */
    public String mSourceUrl;

    /**
     * 扩展字段
     */
    public Object extra;

    public IMImageViewConfig(String mSourceUrl) {
        this.mSourceUrl = mSourceUrl;
    }

    public IMImageViewConfig setImageType(int imageType) {
        this.imageType = imageType;
        return this;
    }

    public IMImageViewConfig setAnimated(boolean animated) {
        isAnimated = animated;
        return this;
    }
}
