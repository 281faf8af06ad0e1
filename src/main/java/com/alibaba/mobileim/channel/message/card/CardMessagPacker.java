/*
 * Converts a card message to and from JSON through the ICardPackerMessage it wraps. packData reads
 * the six card fields into one object, and unpackData writes them back. unpackData returns 0 on
 * success, and -1 when the text is not a JSON object or a NullPointerException occurs.
 */
package com.alibaba.mobileim.channel.message.card;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a card message as JSON {"cardId","message","audioUrl","audioTime","imageUrl","headUrl"}
 * and reads it back.
 */
public class CardMessagPacker implements JsonPacker {

    private static final String TAG = "CardMessagPacker";

    private final ICardPackerMessage msg;

    public CardMessagPacker(ICardPackerMessage msg) {
        this.msg = msg;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("cardId", msg.getCardID());
            json.put("message", msg.getCardMessage());
            json.put("audioUrl", msg.getCardAudioUrl());
            json.put("audioTime", msg.getCardAudioTime());
            json.put("imageUrl", msg.getCardImageUrl());
            json.put("headUrl", msg.getCardHeadUrl());
        } catch (JSONException e) {
            // A failed put is only logged; the fields put before it are still returned.
            WxLog.w(TAG, "packData", e);
        }
        return json.toString();
    }

    @Override
    public int unpackData(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // optString with a null fallback gives null for a missing key, matching packData,
            // where a null field leaves its key out.
            msg.setCardId(json.optString("cardId", null));
            msg.setCardMessage(json.optString("message", null));
            msg.setCardAudioUrl(json.optString("audioUrl", null));
            // A missing audioTime reads as 0.
            msg.setCardAudioTime(json.optInt("audioTime"));
            msg.setCardImageUrl(json.optString("imageUrl", null));
            msg.setCardHeadUrl(json.optString("headUrl", null));
            return 0;
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }
}
