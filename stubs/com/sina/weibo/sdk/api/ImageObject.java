// Stand-in for the Sina Weibo SDK (sharing: plain stand-in; no Weibo client is reached from this
// build): the picture of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
