/*
 * Plain data holder for one goods entry; GoodsListInfo collects these. No method checks or
 * converts a value, so each field keeps its default (null, 0 or false) until its setter is called.
 */
package com.alibaba.mobileim.gingko.model.goods;

public class GoodsInfo {

    private String title;
    private String picUrl;
    private String auctionId;
    /**
     * Primitive count, so an unset value reads as 0 rather than null.
     */
    private int sold;
    /**
     * Both prices stay unparsed strings; any numeric use must parse them and handle bad or null
     * text.
     */
    private String reservePrice;
    private String salePrice;
    private String auctionType;
    /**
     * Defaults to false until set.
     */
    private boolean hdfk;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public int getSold() {
        return sold;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public String getReservePrice() {
        return reservePrice;
    }

    public void setReservePrice(String reservePrice) {
        this.reservePrice = reservePrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getAuctionType() {
        return auctionType;
    }

    public void setAuctionType(String auctionType) {
        this.auctionType = auctionType;
    }

    public boolean isHdfk() {
        return hdfk;
    }

    public void setHdfk(boolean hdfk) {
        this.hdfk = hdfk;
    }
}
