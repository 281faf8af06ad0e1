/*
 * Converts a profile card message to a JSON object and back, reading from and writing to the one
 * message held since construction; packData serialises its six getters and unpackData pushes the
 * parsed values through the matching setters.
 */
package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a card message as JSON and reads it back.
 */
public class ProfileCardMessagePacker implements JsonPacker {

    private static final String TAG = "ProfileCardMessagePacker";

    private final IProfileCardPackerMessage msg;

    public ProfileCardMessagePacker(IProfileCardPackerMessage msg) {
        this.msg = msg;
    }

    @Override
    public String packData() {
        try {
            // A null getter value leaves its key out, since org.json removes a key put with null;
            // a JSONException is logged and gives null.
            return new JSONObject().put("userId", msg.getProfileCardUserId()).put("showName", msg.getProfileCardShowName())
                    .put("avatar", msg.getProfileCardAvatarUrl()).put("signature", msg.getProfileCardSignature())
                    .put("type", msg.getProfileType()).put("shopId", msg.getShopId()).toString();
        } catch (JSONException e) {
            WxLog.w(TAG, "packData", e);
            return null;
        }
    }

    @Override
    public int unpackData(String text) {
        try {
            JSONObject json = new JSONObject(text);
            msg.setProfileCardUserId(json.optString("userId"));
            msg.setProfileCardShowName(json.optString("showName"));
            msg.setProfileCardAvatarUrl(json.optString("avatar"));
            msg.setProfileCardSignature(json.optString("signature"));
            msg.setProfileType(json.optInt("type"));
            // Unlike the other strings, which become "" when absent, a missing shopId stays null:
            // {"userId":"u1"} gives showName "" but shopId null, and type 0.
            msg.setShopId(json.optString("shopId", null));
            return 0;
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }
}
