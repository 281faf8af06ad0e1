package com.alibaba.mobileim.channel.itf.tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tribe picture (subtype 1, 4 for a gif). The body is what the sender packed:
 * {"filelen","fileextend",".jpg","ssession","csession","ftsip","ftsport","filehash","width","height"}
 * and, once the file server has it, "url". Without a url the picture is fetched from the file
 * server: http://ftsip:ftsport/downloadPriFile?tid=..&uid=..&ssession=..&filehash=..&fileextend=..
 * (the host given to the constructor replaces ftsip:ftsport); its preview is the same address
 * with getThumbnail.
 */
public class PushTribeImageMsgPacker extends PushTribeBaseMsgPacker {

    public static final String DOWNLOAD = "downloadPriFile";
    public static final String THUMBNAIL = "getThumbnail";

    private final String host;
    private final String uid;
    private final long tid;

    /**
     * @param host file server base like "http://host:port/", or null for the one in the message
     * @param uid  the receiving user (encoded long id)
     * @param tid  the tribe
     */
    public PushTribeImageMsgPacker(String host, String uid, long tid) {
        this.host = host;
        this.uid = uid;
        this.tid = tid;
    }

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        if (body == null) {
            String url = contentString();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            body = new JSONObject().put("url", url);
        }
        String extend = body.optString("fileextend");
        boolean gif = extend.toLowerCase().endsWith("gif");
        MessageItem item = newItem(uuid, gif ? 4 : 1);
        String url = body.optString("url");
        String preview;
        if (TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(host)) {
                sb.append(host);
                if (!host.endsWith("/")) {
                    sb.append('/');
                }
            } else {
                sb.append("http://").append(body.optString("ftsip")).append(':').append(body.optInt("ftsport")).append('/');
            }
            sb.append(DOWNLOAD).append("?tid=").append(tid)
                    .append("&uid=").append(enc(uid))
                    .append("&ssession=").append(enc(body.optString("ssession")))
                    .append("&filehash=").append(enc(body.optString("filehash")))
                    .append("&fileextend=").append(enc(extend));
            url = sb.toString();
            preview = gif ? url : url.replace(DOWNLOAD, THUMBNAIL);
        } else {
            preview = body.optString("previewUrl", gif ? url : url.replace(DOWNLOAD, THUMBNAIL));
        }
        item.setContent(url);
        item.setPreviewUrl(preview);
        item.setFileSize(body.optInt("filelen", body.optInt("fileSize")));
        item.setWidth(body.optInt("width"));
        item.setHeight(body.optInt("height"));
        msgItems.add(item);
        return true;
    }

    private static String enc(String s) {
        if (s == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
