/*
 * Models one expression package by joining the roaming fields inherited from
 * ExpressionPkgMainEntity (name, logo, roamId, roam status, pid) with a separate
 * ExpressionPkgShopEntity that holds shop data such as price, size, URLs and shop status. The
 * static factories fill an instance either from a server response wrapper or from a stored JSON
 * object, using different key names for each. Shop setters create the shop entity on first use
 * through checkShopEntity, which copies pid into it, and setPid keeps the two pids equal after
 * that. Identity rests on roamId alone, while strongEquals also compares the expression lists.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.expressionpkg.base.domain.model.interfaces.IExpressionPkgMain;
import com.alibaba.mobileim.expressionpkg.base.domain.model.interfaces.IExpressionPkgShop;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpressionPkg extends ExpressionPkgMainEntity implements IExpressionPkgMain, IExpressionPkgShop, IXExpressionPkg, Serializable {
    /**
     * Log tag used when fromApiJson fails to parse.
     */
    private static final String sTAG = ExpressionPkg.class.getSimpleName();

    /**
     * 不在已购买列表
     * 不显示在商店
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 在已购买列表
     */
    public static final int STATUS_PURCHASED = 1;
    /**
     * 显示在商店
     */
    public static final int STATUS_VISIBLE = 2;
    /**
     * Every constructor starts this as an empty list, and neither constructor loads expressions
     * into it, so callers fill it after building the package.
     */
    public List<Expression> expressionList;

    public ExpressionPkg() {
        super();
        expressionList = new ArrayList<>();
    }

    /**
     * The inherited fields come from the cursor columns that super(cursor) reads, and the
     * expression list starts empty.
     */
    public ExpressionPkg(Cursor cursor) {
        super(cursor);
        expressionList = new ArrayList<>();
    }

    /**
     * Returns null for a null argument. If "emoticonDO" is absent, getJSONObject throws, the
     * error is logged, and null is returned.
     */
    public static ExpressionPkg fromApiJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            ExpressionPkg expressionPkg = new ExpressionPkg();
            try {
                final JSONObject emoticonDODirectJson = jsonObject.getJSONObject("emoticonDO");
                if (emoticonDODirectJson == null) {
                    return null;
                }
                fromDirectJSONObj(expressionPkg, emoticonDODirectJson);
                final int visible = jsonObject.optInt("visible");
                final int purchased = jsonObject.optInt("purchased");
                // "visible" wins over "purchased": with visible=1 and purchased=1 the status is
                // STATUS_VISIBLE, and because optInt gives 0 for a missing key, a response with
                // neither flag ends up as STATUS_NORMAL.
                if (visible == 1) {
                    expressionPkg.setShopStatus(STATUS_VISIBLE);
                } else if (purchased == 1) {
                    expressionPkg.setShopStatus(STATUS_PURCHASED);
                } else {
                    expressionPkg.setShopStatus(STATUS_NORMAL);
                }
            } catch (Exception e) {
                WxLog.e(sTAG, "parse json to expressionPkg failed! " + e);
                return null;
            }
            return expressionPkg;
        }
        return null;
    }

    /**
     * Fills both the roaming fields and the shop fields from the inner "emoticonDO" object, and a
     * null object leaves the package unchanged. Name and title both come from "title", and
     * modifyTime is stamped with the current clock.
     */
    public static void fromDirectJSONObj(ExpressionPkg expressionPkg, JSONObject emoticonDODirectJson) {
        if (emoticonDODirectJson != null) {
            expressionPkg.setName(emoticonDODirectJson.optString("title"));
            expressionPkg.setModifyTime(System.currentTimeMillis());
            expressionPkg.setRoamStatus(ExpressionPkg.STATUS_VISIBLE);
            // The roamId is built from the shop id, so id 42 gives "shop_42", and a missing id
            // gives "shop_0" because optInt returns 0. Since equals and hashCode use roamId, two
            // packages with the same shop id compare equal.
            expressionPkg.setRoamId("shop_" + emoticonDODirectJson.optInt("id"));

            expressionPkg.setShopId(emoticonDODirectJson.optInt("id"));
            expressionPkg.setTitle(emoticonDODirectJson.optString("title"));
            expressionPkg.setSize(emoticonDODirectJson.optLong("size"));
            expressionPkg.setPrice(emoticonDODirectJson.optInt("price"));
            expressionPkg.setDownloadUrl(emoticonDODirectJson.optString("downloadUrl"));
            expressionPkg.setBannerUrl(emoticonDODirectJson.optString("bannerUrl"));
            final String description = emoticonDODirectJson.optString("desc");
            // Prefers "desc" and falls back to "description" only when "desc" is missing or empty.
            expressionPkg.setDescription(TextUtils.isEmpty(description) ? emoticonDODirectJson.optString("description") : description);
            expressionPkg.setStartGmtCreate(Utils.safeGetGmtCreate(emoticonDODirectJson.optString("gmtCreate")));
            expressionPkg.setLogoUrl(emoticonDODirectJson.optString("iconUrl"));
        }
    }

    /**
     * Reads the stored format, which uses "packageId" and "logoUrl" in place of "id" and
     * "iconUrl". It sets no roamId, roam status, modifyTime, shop status or start time, so those
     * keep whatever the instance already held.
     */
    public static void fromDBJSONObj(ExpressionPkg expressionPkg, JSONObject jsonObject) {
        if (jsonObject != null) {
            expressionPkg.setShopId(jsonObject.optInt("packageId"));
            expressionPkg.setTitle(jsonObject.optString("title"));

            expressionPkg.setName(jsonObject.optString("title"));
            expressionPkg.setSize(jsonObject.optLong("size"));
            expressionPkg.setPrice(jsonObject.optInt("price"));
            expressionPkg.setDownloadUrl(jsonObject.optString("downloadUrl"));
            expressionPkg.setLogoUrl(jsonObject.optString("logoUrl"));
            expressionPkg.setBannerUrl(jsonObject.optString("bannerUrl"));
            expressionPkg.setDescription(jsonObject.optString("description"));
        }
    }

    @Override
    public long getShopId() {
        // Returns -1 when no shop entity exists yet. The other shop getters read shopEntity
        // directly, so they need a shop entity to exist first, and any shop setter creates one.
        return shopEntity != null ? shopEntity.shopId : -1;
    }

    @Override
    public String getTitle() {
        return shopEntity.title;
    }

    @Override
    public long getSize() {
        return shopEntity.size;
    }

    @Override
    public int getPrice() {
        return shopEntity.price;
    }

    @Override
    public String getDescription() {
        return shopEntity.description;
    }

    @Override
    public String getBannerUrl() {
        return shopEntity.bannerUrl;
    }

    @Override
    public String getDownloadUrl() {
        return shopEntity.downloadUrl;
    }

    @Override
    public String getStartGmtCreate() {
        return shopEntity.startGmtCreate;
    }

    @Override
    public int getShopStatus() {
        return shopEntity.status;
    }

    @Override
    public void setShopId(long shopId) {
        checkShopEntity().shopId = shopId;
    }

    @Override
    public void setTitle(String title) {
        checkShopEntity().title = title;
    }

    @Override
    public void setSize(long size) {
        checkShopEntity().size = size;
    }

    @Override
    public void setPrice(int price) {
        checkShopEntity().price = price;
    }

    @Override
    public void setDescription(String description) {
        checkShopEntity().description = description;
    }

    @Override
    public void setBannerUrl(String bannerUrl) {
        checkShopEntity().bannerUrl = bannerUrl;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        checkShopEntity().downloadUrl = downloadUrl;
    }

    @Override
    public void setStartGmtCreate(String startGmtCreate) {
        checkShopEntity().startGmtCreate = startGmtCreate;
    }

    @Override
    public void setShopStatus(int status) {
        checkShopEntity().status = status;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public long getModifyTime() {
        return modifyTime;
    }

    @Override
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public int getExpressionCount() {
        return expressionCount;
    }

    @Override
    public void setExpressionCount(int expressionCount) {
        this.expressionCount = expressionCount;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public long getPid() {
        return pid;
    }

    /**
     * Writes the pid into the shop entity too when one exists. A shop entity created later copies
     * pid in checkShopEntity, so either order leaves both values equal.
     */
    @Override
    public void setPid(long pid) {
        this.pid = pid;
        if (shopEntity != null) {
            shopEntity.pid = pid;
        }
    }

    @Override
    public String getRoamId() {
        return roamId;
    }

    @Override
    public void setRoamId(String roamId) {
        this.roamId = roamId;
    }

    @Override
    public int getRoamStatus() {
        // This is the inherited roam status, which is separate from the shop entity's status
        // returned by getShopStatus.
        return status;
    }

    @Override
    public void setRoamStatus(int status) {
        this.status = status;
    }

    /**
     * Creates the shop entity lazily on the first shop write and seeds its pid from this package.
     */
    private ExpressionPkgShopEntity checkShopEntity() {
        if (shopEntity == null) {
            shopEntity = new ExpressionPkgShopEntity();
            shopEntity.pid = pid;
        }
        return shopEntity;
    }

    @Override
    public List<IXExpression> getExpressionList() {
        // The raw cast hands out the same list object rather than a copy, so changes made through
        // the returned list show up in expressionList.
        return (List) expressionList;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && ExpressionPkg.class.isInstance(object)) {
            ExpressionPkg expressionPkg = (ExpressionPkg) object;
            // Only roamId is compared, which matches hashCode, so shop data and expressions do not
            // affect set or map membership.
            return roamId.equals(expressionPkg.roamId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return roamId.hashCode();
    }

    @Override
    public String toString() {
        return "ExpressionPkg{" +
               "pid=" + pid +
               '\n' + "roamId=" + roamId +
               '\n' +
               "shopEntity=" + shopEntity +
               '\n' +
               "expressionList=" + expressionList +
               '}';
    }

    /**
     * Needs the same roamId and equal expression lists, which List.equals compares element by
     * element in order. A null argument fails the first check and returns false.
     */
    public boolean strongEquals(ExpressionPkg expressionPkg) {
        if (!equals(expressionPkg)) {
            return false;
        }

        if (!expressionList.equals(expressionPkg.expressionList)) {
            return false;
        }
        return true;
    }
}
