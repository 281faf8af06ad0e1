/*
 * Models one order's shipment as read from JSON: trade, seller and buyer identity, tracking
 * number, carrier details, the goods in the parcel and its tracking nodes in list order. Every
 * scalar is a String, so identifiers arrive unparsed. GoodsList and LogisticsNodeList entries hang
 * off it as lists, and a map holds any name-value pairs added through setAdditionalProperty. The
 * class is Serializable, so a whole instance can be passed wherever Java serialization is used.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataList implements Serializable {

    /**
     * tradeId and sellerId are strings here, while LogisticsListItem keeps them as long, so moving
     * values between the two needs parsing.
     */
    private String tradeId;
    private String sellerNick;
    private String sellerId;
    private String buyerNick;
    private String mailNo;
    private String detailLogisticsUrl;
    private String logisticsCompany;
    private String servicePhone;
    private String logisticsAddress;
    private String logisticsCity;
    /**
     * Both lists start empty rather than null, so a fresh instance can be iterated at once, but
     * the setters accept any list, null included.
     */
    private List<GoodsList> goodsList = new ArrayList<GoodsList>();
    private List<LogisticsNodeList> logisticsNodeList = new ArrayList<LogisticsNodeList>();
    /**
     * Serializing a DataList fails with NotSerializableException if a value put in this map is not
     * itself serializable.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The tradeId
     */
    public String getTradeId() {
        return tradeId;
    }

    /**
     * @param tradeId The tradeId
     */
    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * @return The sellerNick
     */
    public String getSellerNick() {
        return sellerNick;
    }

    /**
     * @param sellerNick The sellerNick
     */
    public void setSellerNick(String sellerNick) {
        this.sellerNick = sellerNick;
    }

    /**
     * @return The sellerId
     */
    public String getSellerId() {
        return sellerId;
    }

    /**
     * @param sellerId The sellerId
     */
    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * @return The buyerNick
     */
    public String getBuyerNick() {
        return buyerNick;
    }

    /**
     * @param buyerNick The buyerNick
     */
    public void setBuyerNick(String buyerNick) {
        this.buyerNick = buyerNick;
    }

    /**
     * @return The mailNo
     */
    public String getMailNo() {
        return mailNo;
    }

    /**
     * @param mailNo The mailNo
     */
    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    /**
     * @return The detailLogisticsUrl
     */
    public String getDetailLogisticsUrl() {
        return detailLogisticsUrl;
    }

    /**
     * @param detailLogisticsUrl The detailLogisticsUrl
     */
    public void setDetailLogisticsUrl(String detailLogisticsUrl) {
        this.detailLogisticsUrl = detailLogisticsUrl;
    }

    /**
     * @return The logisticsCompany
     */
    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    /**
     * @param logisticsCompany The logisticsCompany
     */
    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    /**
     * @return The servicePhone
     */
    public String getServicePhone() {
        return servicePhone;
    }

    /**
     * @param servicePhone The servicePhone
     */
    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    /**
     * @return The logisticsAddress
     */
    public String getLogisticsAddress() {
        return logisticsAddress;
    }

    /**
     * @param logisticsAddress The logisticsAddress
     */
    public void setLogisticsAddress(String logisticsAddress) {
        this.logisticsAddress = logisticsAddress;
    }

    /**
     * @return The logisticsCity
     */
    public String getLogisticsCity() {
        return logisticsCity;
    }

    /**
     * @param logisticsCity The logisticsCity
     */
    public void setLogisticsCity(String logisticsCity) {
        this.logisticsCity = logisticsCity;
    }

    /**
     * @return The goodsList
     */
    public List<GoodsList> getGoodsList() {
        // Returns the live list, not a copy, so changes made by the caller alter this object.
        return goodsList;
    }

    /**
     * @param goodsList The goodsList
     */
    public void setGoodsList(List<GoodsList> goodsList) {
        // Stores the given reference directly; later changes to that list show through
        // getGoodsList.
        this.goodsList = goodsList;
    }

    /**
     * @return The logisticsNodeList
     */
    public List<LogisticsNodeList> getLogisticsNodeList() {
        return logisticsNodeList;
    }

    /**
     * @param logisticsNodeList The logisticsNodeList
     */
    public void setLogisticsNodeList(List<LogisticsNodeList> logisticsNodeList) {
        // Same sharing as the goods list: the reference is kept as given, and passing null makes
        // getLogisticsNodeList return null.
        this.logisticsNodeList = logisticsNodeList;
    }

    /**
     * Hands out the backing map itself, so entries put through it are the same ones
     * setAdditionalProperty adds.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Put replaces any earlier value under the same name; a null name or value is accepted, as
        // HashMap allows both.
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return "DataList{" +
                "tradeId='" + tradeId + '\'' +
                ", sellerNick='" + sellerNick + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", buyerNick='" + buyerNick + '\'' +
                ", mailNo='" + mailNo + '\'' +
                ", detailLogisticsUrl='" + detailLogisticsUrl + '\'' +
                ", logisticsCompany='" + logisticsCompany + '\'' +
                ", servicePhone='" + servicePhone + '\'' +
                ", logisticsAddress='" + logisticsAddress + '\'' +
                ", logisticsCity='" + logisticsCity + '\'' +
                ", goodsList=" + goodsList +
                ", logisticsNodeList=" + logisticsNodeList;

    }
}
