/*
 * Converts a shared card to JSON and back for the one message held since construction. packData
 * writes each scalar getter and an "items" array of the entries; unpackData parses the text, calls
 * the matching setters, then rebuilds the entries as ShareMsgItem objects and hands the new list
 * to the message.
 */
package com.alibaba.mobileim.channel.message.share;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a shared card as JSON and reads it back.
 */
public class ShareMsgPacker implements JsonPacker {

    private static final String TAG = "ShareMsgPacker";

    private final ISharePackerMsg msg;

    public ShareMsgPacker(ISharePackerMsg msg) {
        this.msg = msg;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            // A null string drops its key, as org.json removes a key put with null; unpackData
            // then reads it back as "".
            json.put("text", msg.getText());
            json.put("title", msg.getTitle());
            json.put("image", msg.getImage());
            json.put("link", msg.getLink());
            json.put("subtype", msg.getShareMsgSubtype());
            json.put("feedId", msg.getFeedId());
            json.put("snsId", msg.getSnsId());
            json.put("imgWidth", msg.getImgWidth());
            json.put("imgHeight", msg.getImgHeight());
            json.put("originalType", msg.getOriginalType());
            JSONArray items = new JSONArray();
            // A null entry list is written as an empty array.
            if (msg.getShareMsgItems() != null) {
                for (IShareMsgItem item : msg.getShareMsgItems()) {
                    items.put(new JSONObject().put("title", item.getTitle()).put("desc", item.getDesc())
                            .put("image", item.getImage()).put("link", item.getLink()));
                }
            }
            json.put("items", items);
        } catch (JSONException e) {
            WxLog.w(TAG, "packData", e);
            return null;
        }
        return json.toString();
    }

    @Override
    public int unpackData(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // Setters run one by one, so an exception later in the read leaves the earlier fields
            // already changed.
            msg.setText(json.optString("text"));
            msg.setTitle(json.optString("title"));
            msg.setImage(json.optString("image"));
            msg.setLink(json.optString("link"));
            msg.setShareMsgSubtype(json.optInt("subtype"));
            msg.setFeedId(json.optLong("feedId"));
            msg.setSnsId(json.optLong("snsId"));
            msg.setImgWidth(json.optInt("imgWidth"));
            msg.setImgHeight(json.optInt("imgHeight"));
            msg.setOriginalType(json.optInt("originalType"));
            List<IShareMsgItem> list = new ArrayList<IShareMsgItem>();
            JSONArray items = json.optJSONArray("items");
            // A missing "items" key skips the loop and stores an empty list, never null.
            for (int i = 0; items != null && i < items.length(); i++) {
                // Unlike optJSONObject, this throws for an entry that is not an object, ending the
                // read with -1 after the scalar fields were set.
                JSONObject o = items.getJSONObject(i);
                list.add(new ShareMsgItem(o.optString("title"), o.optString("desc"), o.optString("image"), o.optString("link")));
            }
            msg.setShareMsgItems(list);
            return 0;
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }
}
