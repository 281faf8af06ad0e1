package com.alibaba.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONObject;

import java.io.File;

/**
 * Image URLs on the CDN carry their size as a suffix: "a.jpg_160x160.jpg" is the 160 by 160
 * thumbnail of "a.jpg".
 */
public class OriginalImageRelatedBasicProcesser {

    private static final String SIZE_SUFFIX = "_\\d+x\\d+\\.(jpg|png|webp)$";

    public static String generateNewSizeThumnailImageUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        return reworkImageThumnailUrl(url) + "_" + width + "x" + height + ".jpg";
    }

    /**
     * The original image's URL: the size suffix removed.
     */
    public static String reworkImageThumnailUrl(String url) {
        return TextUtils.isEmpty(url) ? url : url.replaceFirst(SIZE_SUFFIX, "");
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * A synced picture message names its size and original in its extra data.
     */
    public static void useExtDataToProcessCloudSyncPicMessage(MessageItem item, JSONObject ext) {
        if (ext == null) {
            return;
        }
        if (ext.has("width") && ext.has("height")) {
            item.setWidth(ext.optInt("width"));
            item.setHeight(ext.optInt("height"));
        }
        if (ext.has("size")) {
            item.setFileSize(ext.optInt("size"));
        }
    }
}
