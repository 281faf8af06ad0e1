package com.alibaba.mobileim.utility.custommsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the account's own PC client sent to "my computer": its type (2 is an image) and, for an
 * image, where it is and how large.
 */
public class DeviceMsg {

    public static final int TYPE_IMAGE = 2;

    private final int type;
    private final String url;
    private final String previewUrl;
    private final int width;
    private final int height;
    private final int size;

    /**
     * @throws JSONException when data is no device message
     */
    public DeviceMsg(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        type = json.getInt("type");
        url = json.optString("url", null);
        previewUrl = json.optString("preUrl", url);
        width = json.optInt("width");
        height = json.optInt("height");
        size = json.optInt("size");
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }
}
