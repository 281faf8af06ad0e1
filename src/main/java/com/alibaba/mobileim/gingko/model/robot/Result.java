/*
 * Holds one result entry as a mutable data object: identifiers and item type as Long, times,
 * prices, title and picture address as String, plus a map of extra name/value pairs. Each field
 * has a getter, a setter and a with-method that sets the value and returns this so calls chain. No
 * method parses or checks a value, so prices and times stay as whatever strings were set.
 */
package com.alibaba.mobileim.gingko.model.robot;

import java.util.HashMap;
import java.util.Map;

public class Result {

    /**
     * The Long wrappers here (sellerId, itemId, itemType) start null; unboxing an unset one into a
     * primitive long throws NullPointerException.
     */
    private Long sellerId;
    private Long itemId;
    /**
     * Kept as raw strings; nothing here turns them into dates, so their format is whatever the
     * setter was given.
     */
    private String newTime;
    private String startTime;
    /**
     * Prices are strings too, so comparing or summing them needs parsing first; a plain string
     * comparison would put "10.00" before "9.00".
     */
    private String purchasePrice;
    private Long itemType;
    private String firstStartTime;
    private String icPrice;
    private String title;
    private String picUrl;
    /**
     * The only field with a starting value, so getAdditionalProperties never returns null.
     */
    private Map<java.lang.String, Object> additionalProperties = new HashMap<java.lang.String, Object>();

    /**
     * 
     * @return
     *     The sellerId
     */
    public Long getSellerId() {
        return sellerId;
    }

    /**
     * 
     * @param sellerId
     *     The sellerId
     */
    public void setSellerId(Long sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * Chaining form: new Result().withSellerId(1L).withItemId(2L) sets both fields and yields the
     * same object.
     */
    public Result withSellerId(Long sellerId) {
        this.sellerId = sellerId;
        return this;
    }

    /**
     * 
     * @return
     *     The itemId
     */
    public Long getItemId() {
        return itemId;
    }

    /**
     * 
     * @param itemId
     *     The itemId
     */
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Result withItemId(Long itemId) {
        this.itemId = itemId;
        return this;
    }

    /**
     * 
     * @return
     *     The newTime
     */
    public String getNewTime() {
        return newTime;
    }

    /**
     * 
     * @param newTime
     *     The newTime
     */
    public void setNewTime(String newTime) {
        this.newTime = newTime;
    }

    public Result withNewTime(String newTime) {
        this.newTime = newTime;
        return this;
    }

    /**
     * 
     * @return
     *     The startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 
     * @param startTime
     *     The startTime
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Result withStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * 
     * @return
     *     The purchasePrice
     */
    public String getPurchasePrice() {
        return purchasePrice;
    }

    /**
     * 
     * @param purchasePrice
     *     The purchasePrice
     */
    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public Result withPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
        return this;
    }

    /**
     * 
     * @return
     *     The itemType
     */
    public Long getItemType() {
        return itemType;
    }

    /**
     * 
     * @param itemType
     *     The itemType
     */
    public void setItemType(Long itemType) {
        // No set of allowed values is checked here; any number, or null, is stored as given.
        this.itemType = itemType;
    }

    public Result withItemType(Long itemType) {
        this.itemType = itemType;
        return this;
    }

    /**
     * 
     * @return
     *     The firstStartTime
     */
    public String getFirstStartTime() {
        return firstStartTime;
    }

    /**
     * 
     * @param firstStartTime
     *     The firstStartTime
     */
    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public Result withFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
        return this;
    }

    /**
     * 
     * @return
     *     The icPrice
     */
    public String getIcPrice() {
        return icPrice;
    }

    /**
     * 
     * @param icPrice
     *     The icPrice
     */
    public void setIcPrice(String icPrice) {
        this.icPrice = icPrice;
    }

    public Result withIcPrice(String icPrice) {
        this.icPrice = icPrice;
        return this;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public Result withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 
     * @return
     *     The picUrl
     */
    public String getPicUrl() {
        return picUrl;
    }

    /**
     * 
     * @param picUrl
     *     The picUrl
     */
    public void setPicUrl(String picUrl) {
        // The address is stored as given; nothing here checks or fetches it.
        this.picUrl = picUrl;
    }

    public Result withPicUrl(String picUrl) {
        this.picUrl = picUrl;
        return this;
    }

    /**
     * Returns the live map itself, so changes made through it change this entry.
     */
    public Map<java.lang.String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value, as HashMap.put does.
     */
    public void setAdditionalProperty(java.lang.String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Same put as setAdditionalProperty, then returns this.
     */
    public Result withAdditionalProperty(java.lang.String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
