/*
 * Holds one item in a package: name, quantity and value as strings, several ids, picture and page
 * addresses, and a nested Attr. A map catches properties with no field. Nothing is parsed or
 * checked, so every field keeps whatever its setter was given.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class PackageItem {

    private String goodsName;
    /**
     * Quantity and value are strings, so arithmetic on them needs parsing and handling of null or
     * bad text.
     */
    private String goodsQuantity;
    private String itemValue;
    private String goodsPicId;
    private String orderGoodsId;
    private String tradeId;

    // 标示属性
    private String sellProperty;

    private String feature;
    /**
     * Null until setAttr is called; getAttr returns the same object, so changes made through it
     * affect this item.
     */
    private Attr attr;
    /**
     * Separate from Attr.itemId; the two are never synchronized here.
     */
    private String itemId;
    private String allPicUrl;

    private String taobaoGoodUrl;
    private String tradeGoodUrl;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsQuantity() {
        return goodsQuantity;
    }

    public void setGoodsQuantity(String goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getGoodsPicId() {
        return goodsPicId;
    }

    public void setGoodsPicId(String goodsPicId) {
        this.goodsPicId = goodsPicId;
    }

    public String getOrderGoodsId() {
        return orderGoodsId;
    }

    /**
     * The parameter name differs from the field, but it still assigns orderGoodsId.
     */
    public void setOrderGoodsId(String orderGoodId) {
        this.orderGoodsId = orderGoodId;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getSellProperty() {
        return sellProperty;
    }

    public void setSellProperty(String sellProperty) {
        this.sellProperty = sellProperty;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public Attr getAttr() {
        return this.attr;
    }

    public void setAttr(Attr attr) {
        this.attr = attr;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getAllPicUrl() {
        return allPicUrl;
    }

    public void setAllPicUrl(String allPicUrl) {
        this.allPicUrl = allPicUrl;
    }

    public String getTaobaoGoodUrl() {
        return taobaoGoodUrl;
    }

    /**
     * Assigns taobaoGoodUrl despite the differing parameter name; tradeGoodUrl below works the
     * same way.
     */
    public void setTaobaoGoodUrl(String taobaoGoodsUrl) {
        this.taobaoGoodUrl = taobaoGoodsUrl;
    }

    public String getTradeGoodUrl() {
        return tradeGoodUrl;
    }

    public void setTradeGoodUrl(String tradeGoodsUrl) {
        this.tradeGoodUrl = tradeGoodsUrl;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value; null names and values are accepted.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Created with the object and never reassigned, so getAdditionalProperties never returns null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

}
