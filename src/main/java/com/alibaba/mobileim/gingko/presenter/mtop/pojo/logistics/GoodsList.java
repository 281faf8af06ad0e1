/*
 * One item in a shipment's goods list, holding its title and picture URL as strings plus a
 * free-form map; DataList keeps a list of these.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GoodsList implements Serializable{

    private String auctionTitle;
    private String auctionPictUrl;
    /**
     * Values put here must be serializable for a GoodsList to serialize, since the class
     * implements Serializable.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The auctionTitle
     */
    public String getAuctionTitle() {
        return auctionTitle;
    }

    /**
     *
     * @param auctionTitle
     * The auctionTitle
     */
    public void setAuctionTitle(String auctionTitle) {
        this.auctionTitle = auctionTitle;
    }

    /**
     *
     * @return
     * The auctionPictUrl
     */
    public String getAuctionPictUrl() {
        return auctionPictUrl;
    }

    /**
     *
     * @param auctionPictUrl
     * The auctionPictUrl
     */
    public void setAuctionPictUrl(String auctionPictUrl) {
        this.auctionPictUrl = auctionPictUrl;
    }

    /**
     * Returns the backing map itself, so callers share it rather than getting a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return "GoodsList{" +
                "auctionTitle='" + auctionTitle + '\'' +
                ", auctionPictUrl='" + auctionPictUrl + '\'' +
                '}';
    }
}
