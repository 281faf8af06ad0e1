/*
 * One row of a logistics list, held as a serializable bean with long ids and time, display strings
 * for logo, title and content, the buyer's nick and an unread flag.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import java.io.Serializable;

public class LogisticsListItem implements Serializable {
    /**
     * Fields have package access, so classes in this package can set them without the setters;
     * unset fields stay 0, null or false.
     */
    long tradeId;
    long sellerId;
    long lastLogisticsTime;
    String logoUrl;
    String title;
    String content;
    String buyerNick;
    boolean unread;

    /**
     * The explicit no-argument constructor leaves every field at its default, so an item is filled
     * only through setters or direct field access.
     */
    public LogisticsListItem() {
    }

    public String getBuyerNick() {
        return buyerNick;
    }

    public void setBuyerNick(String buyerNick) {
        this.buyerNick = buyerNick;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLastLogisticsTime() {
        return lastLogisticsTime;
    }

    public void setLastLogisticsTime(long lastLogisticsTime) {
        this.lastLogisticsTime = lastLogisticsTime;
    }

    public long getSellerId() {
        return sellerId;
    }

    public void setSellerId(long sellerId) {
        this.sellerId = sellerId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
