/*
 * Wraps one JSON object and reads it again on every getter call, keeping no copies of its fields.
 * Text getters go through text() and return null for a missing key. Number getters return 0 unless
 * they name another default. The settings view reads the nested "settings" object instead.
 */
package com.alibaba.mobileim.channel.account;

import org.json.JSONObject;

/**
 * A profile read from the server's JSON answer. Ranks are -1 and gender 2 when not given.
 */
public class ProfileAccount implements IProfileAccount {

    /**
     * Because the object is kept rather than copied, later changes to it show through the getters.
     */
    private final JSONObject json;
    private final ISettings settings;

    public ProfileAccount(JSONObject json) {
        this.json = json;
        // A missing or non-object "settings" becomes an empty object, so each flag then reads 0
        // instead of throwing.
        final JSONObject s = json.optJSONObject("settings") == null ? new JSONObject() : json.optJSONObject("settings");
        settings = new ISettings() {
            @Override
            public int getFriendVerifyFlag() {
                return s.optInt("friendVerify");
            }

            @Override
            public int getLogisticsAlarmFlag() {
                return s.optInt("logisticsAlarm");
            }

            @Override
            public int getHotBuyAlarmFlag() {
                return s.optInt("hotBuyAlarm");
            }
        };
    }

    private String text(String key) {
        // The has-check makes a missing key give null, where optString alone would give an empty
        // string.
        return json.has(key) ? json.optString(key) : null;
    }

    @Override
    public String getProfileName() {
        return text("nick");
    }

    @Override
    public int getUserIdentity() {
        return json.optInt("userIdentity");
    }

    @Override
    public String getIsAliEmployee() {
        return text("isAliEmployee");
    }

    @Override
    public String getAvatarUrl() {
        return text("avatar");
    }

    @Override
    public String getSelfDesc() {
        return text("signatures");
    }

    @Override
    public int getGender() {
        // Gives 2 when "gender" is missing or not a number.
        return json.optInt("gender", 2);
    }

    @Override
    public String getPhoneNum() {
        return text("phone");
    }

    @Override
    public String getProvince() {
        return text("province");
    }

    @Override
    public String getCity() {
        return text("city");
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
    public long getBuyerRank() {
        // Gives -1 when the rank is missing, unlike the int fields, which fall back to 0.
        return json.optLong("buyerRank", -1);
    }

    @Override
    public String getBuyerRankImg() {
        return text("buyerRankImg");
    }

    @Override
    public long getSellerRank() {
        // The seller rank uses the same -1 default as the buyer rank.
        return json.optLong("sellerRank", -1);
    }

    @Override
    public String getSellerRankImg() {
        return text("sellerRankImg");
    }

    @Override
    public int getTbVipLevel() {
        return json.optInt("tbVipLevel");
    }

    @Override
    public int getSellerChannel() {
        return json.optInt("sellerChannel");
    }

    @Override
    public String getBgImg() {
        return text("cardbg");
    }

    @Override
    public ISettings getSettings() {
        return settings;
    }
}
