/*
 * Serialises the article list of a public account message to JSON and parses it back into
 * PublicPlatItem objects. packData walks getPubMessages and lets pack write each item's common
 * keys plus the keys of whichever item interface it implements; unpackData does the reverse,
 * choosing the item class from "type" through PublicPlatItem.create. Reading also sets the
 * message's preview picture from the first image article that has one, and copies usertrack only
 * when that key exists.
 */
package com.alibaba.mobileim.channel.message.pub;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a public account message's articles as JSON and reads them back:
 * <pre>
 * {"usertrack": ..., "items": [{"type": 1|2|3, "title", "desc", "url",
 *     "picUrl", "width", "height"        (type 1, picture and text),
 *     "hqMusicUrl", "musicUrl"           (type 2, music),
 *     "videoUrl"                         (type 3, video)}, ...]}
 * </pre>
 */
public class PubMessagePacker {

    private static final String TAG = "PubMessagePacker";

    private final IPubPackerMessage msg;

    public PubMessagePacker(IPubPackerMessage msg) {
        this.msg = msg;
    }

    public String packData() {
        JSONObject json = new JSONObject();
        JSONArray items = new JSONArray();
        try {
            List<IPublicPlatItemMsg> list = msg.getPubMessages();
            // A null list still yields an empty "items" array, so the written JSON always has that
            // key.
            if (list != null) {
                for (IPublicPlatItemMsg item : list) {
                    items.put(pack(item));
                }
            }
            json.put("items", items);
            // usertrack is written only when set, so unpackData leaves the message's value alone
            // for text packed without one.
            if (msg.getUsertrack() != null) {
                json.put("usertrack", msg.getUsertrack());
            }
        } catch (JSONException e) {
            WxLog.w(TAG, "packData", e);
        }
        return json.toString();
    }

    private static JSONObject pack(IPublicPlatItemMsg item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", item.getType());
        json.put("title", item.getItemTitle());
        json.put("url", item.getItemUrl());
        // The first matching interface wins; an item of any other type gets only type, title and
        // url, so its description is not written.
        if (item instanceof IPublicPlatImageItemMsg) {
            IPublicPlatImageItemMsg image = (IPublicPlatImageItemMsg) item;
            json.put("desc", image.getItemDesc());
            json.put("picUrl", image.getItemPicUrl());
            json.put("width", image.getItemImageWidth());
            json.put("height", image.getItemImageHeight());
        } else if (item instanceof IPublicPlatMusicMsg) {
            IPublicPlatMusicMsg music = (IPublicPlatMusicMsg) item;
            json.put("desc", music.getDescription());
            json.put("hqMusicUrl", music.getHQMusicUrl());
            json.put("musicUrl", music.getLQMusicUrl());
        } else if (item instanceof IPublicPlatVideoMsg) {
            IPublicPlatVideoMsg video = (IPublicPlatVideoMsg) item;
            json.put("desc", video.getDescription());
            json.put("videoUrl", video.getVideoUrl());
        }
        return json;
    }

    /**
     * Fills the message from text (its stored content when null); 0 when read, -1 when the text
     * is not such JSON.
     */
    public int unpackData(String text) {
        // A null argument falls back to the message's own stored content; if that is null too
        // there is nothing to read.
        if (text == null) {
            text = msg.getContent();
        }
        if (text == null) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONArray array = json.optJSONArray("items");
            List<IPublicPlatItemMsg> items = new ArrayList<IPublicPlatItemMsg>();
            String preview = null;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // read.
                    JSONObject o = array.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    // An entry without "type" is read as picture and text; an unknown type, say 7,
                    // yields a plain item that keeps only title, description and url.
                    PublicPlatItem item = PublicPlatItem.create(o.optInt("type", IPublicPlatItemMsg.TYPE_IMAGE_TEXT));
                    item.setTitle(o.optString("title", null));
                    item.setDescription(o.optString("desc", null));
                    item.setUrl(o.optString("url", null));
                    if (item instanceof PublicPlatItem.ImageItem) {
                        PublicPlatItem.ImageItem image = (PublicPlatItem.ImageItem) item;
                        image.setPicUrl(o.optString("picUrl", null));
                        image.setImageSize(o.optInt("width"), o.optInt("height"));
                        // The preview is the first image article with a non-null picture: for
                        // [music, image without picUrl, image "a", image "b"] it becomes "a".
                        if (preview == null) {
                            preview = image.getItemPicUrl();
                        }
                    } else if (item instanceof PublicPlatItem.MusicItem) {
                        ((PublicPlatItem.MusicItem) item).setMusicUrls(o.optString("hqMusicUrl", null),
                                o.optString("musicUrl", null));
                    } else if (item instanceof PublicPlatItem.VideoItem) {
                        ((PublicPlatItem.VideoItem) item).setVideoUrl(o.optString("videoUrl", null));
                    }
                    items.add(item);
                }
            }
            // The parsed list replaces whatever items the message had, and is empty when "items"
            // was missing.
            msg.setPubItems(items);
            if (preview != null) {
                msg.setImagePreviewUrl(preview);
            }
            if (json.has("usertrack")) {
                msg.setUsertrack(json.optString("usertrack"));
            }
            return 0;
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackData", e);
            return -1;
        }
    }
}
