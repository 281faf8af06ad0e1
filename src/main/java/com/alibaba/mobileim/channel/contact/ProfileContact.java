/*
 * Wraps a JSONObject and reads each field from it on demand under the server's key names, which
 * often differ from the getter names, e.g. getLid reads "uid" and getSelfDesc reads "signatures".
 * Nothing is parsed in the constructor, and getContactExt builds a fresh list of ContactExt
 * objects on every call.
 */
package com.alibaba.mobileim.channel.contact;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact's profile read from the server's JSON; missing values are null (or -1, 2 where
 * the callers take those for unknown).
 */
public class ProfileContact implements IProfileContact {

    /**
     * Kept by reference, not copied, so later changes to the object show in every getter.
     */
    private final JSONObject json;

    /**
     * A null json is accepted here but makes the first getter throw NullPointerException.
     */
    public ProfileContact(JSONObject json) {
        this.json = json;
    }

    /**
     * has() separates an absent key from a present one: {"nick":"a"} gives "a" for nick but null
     * for region, whereas optString alone would return a non-null default.
     */
    private String text(String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    @Override
    public String getLid() {
        return text("uid");
    }

    @Override
    public String getProfileName() {
        return text("nick");
    }

    @Override
    public String getSelfDesc() {
        return text("signatures");
    }

    @Override
    public String getAvatarUrl() {
        return text("avatar");
    }

    @Override
    public String getBgImg() {
        return text("cardbg");
    }

    @Override
    public int getGender() {
        // optInt also falls back to 2 when the value is not a number, e.g. "gender":"x".
        return json.optInt("gender", 2);
    }

    @Override
    public String getRegion() {
        return text("region");
    }

    @Override
    public String getShopName() {
        return text("shopName");
    }

    @Override
    public String getShopUrl() {
        return text("shopUrl");
    }

    @Override
    public int getUserIdentity() {
        // No default is given, so absent means 0.
        return json.optInt("userIdentity");
    }

    @Override
    public String getIsAliEmployee() {
        return text("isAliEmployee");
    }

    @Override
    public String getPubAccountName() {
        return text("pubAccountName");
    }

    @Override
    public String getPubAccountContent() {
        return text("pubAccountContent");
    }

    @Override
    public long getPubAccountId() {
        return json.optLong("pubAccountId");
    }

    @Override
    public int getPubAccountFollowFlag() {
        // Defaults to 2, like gender.
        return json.optInt("pubAccountFollowFlag", 2);
    }

    @Override
    public long getBuyerRank() {
        // -1 when absent, so 0 stays a real rank.
        return json.optLong("buyerRank", -1);
    }

    @Override
    public String getBuyerImg() {
        return text("buyerImg");
    }

    @Override
    public long getSellerRank() {
        return json.optLong("sellerRank", -1);
    }

    @Override
    public String getSellerRankImage() {
        return text("sellerRankImg");
    }

    @Override
    public String getSellerPraiseRate() {
        return text("sellerPraiseRate");
    }

    @Override
    public String getDescriptionScore() {
        return text("descriptionScore");
    }

    @Override
    public int getDescriptionFlag() {
        return json.optInt("descriptionFlag");
    }

    @Override
    public String getDescriptionRate() {
        return text("descriptionRate");
    }

    @Override
    public String getServiceScore() {
        return text("serviceScore");
    }

    @Override
    public int getServiceFlag() {
        return json.optInt("serviceFlag");
    }

    @Override
    public String getServiceRate() {
        return text("serviceRate");
    }

    @Override
    public String getDeliveryScore() {
        return text("deliveryScore");
    }

    @Override
    public int getDeliveryFlag() {
        return json.optInt("deliveryFlag");
    }

    @Override
    public String getDeliveryRate() {
        return text("deliveryRate");
    }

    @Override
    public int getVipLevel() {
        // -1 when absent or not numeric.
        return json.optInt("vipLevel", -1);
    }

    @Override
    public String getShopBenefit() {
        return text("shopBenefit");
    }

    @Override
    public String getBuyerRelation() {
        return text("buyerRelation");
    }

    @Override
    public String getCreateTime() {
        return text("createTime");
    }

    @Override
    public List<IContactExt> getContactExt() {
        // An absent or non-array "ext" gives null; an empty array gives an empty list.
        JSONArray array = json.optJSONArray("ext");
        if (array == null) {
            return null;
        }
        List<IContactExt> list = new ArrayList<IContactExt>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, e.g. [{"type":1}, 5] yields one item.
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                ContactExt ext = new ContactExt();
                // Missing keys in an entry become 0 or optString's default; no entry is rejected.
                ext.setType(o.optInt("type"));
                ext.setIndex(o.optInt("index"));
                ext.setDisplayName(o.optString("displayName"));
                ext.setDisplayContent(o.optString("displayContent"));
                ext.setAction(o.optString("action"));
                list.add(ext);
            }
        }
        // Returns a new list on each call; changing it does not touch the JSON.
        return list;
    }
}
