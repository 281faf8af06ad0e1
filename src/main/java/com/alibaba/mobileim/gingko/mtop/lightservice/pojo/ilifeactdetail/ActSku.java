/*
 * Describes one SKU of an activity: id, price and discount strings, stock, a description and a
 * list of property-value pairs held in ActSkuProperty.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

import java.util.List;

public class ActSku {

    private String skuId;
    /**
     * Prices and stock are strings, so arithmetic or comparison needs parsing and must cope with
     * null or malformed text.
     */
    private String priceCent;
    private String discountPrice;
    private String stockNum;
    private String description;
    /**
     * Null until set, with no empty-list default, so iterate only after a null check.
     */
    private List<ActSkuProperty> properties;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getPriceCent() {
        return priceCent;
    }

    public void setPriceCent(String priceCent) {
        this.priceCent = priceCent;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getStockNum() {
        return stockNum;
    }

    public void setStockNum(String stockNum) {
        this.stockNum = stockNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ActSkuProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<ActSkuProperty> properties) {
        this.properties = properties;
    }

    /**
     * Exposes getters only; none of the shown code assigns propertyText or valueText, so they stay
     * null unless set from outside these methods.
     */
    public static class ActSkuProperty {
        private String propertyText;
        private String valueText;

        public String getPropertyText() {
            return propertyText;
        }

        public String getValueText() {
            return valueText;
        }
    }
}
