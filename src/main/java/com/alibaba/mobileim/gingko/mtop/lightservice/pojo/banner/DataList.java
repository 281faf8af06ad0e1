/*
 * One banner card, holding its id, card type, title, main picture, content and share URLs,
 * recommendation, city, and start and expiry times. All of them are strings stored as given. The
 * class picks no card, checks no time window and fills no default, so callers decide which banners
 * to show.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner;

public class DataList {

    private String id;
    /**
     * The card type is a raw string. This class defines none of its values.
     */
    private String cardType;
    private String title;
    private String mainPic;
    private String contentUrl;
    private String shareUrl;
    /**
     * The recommendation value is kept as a string, with no meaning defined here.
     */
    private String recommend;
    private String city;
    /**
     * The start and expiry times are stored unparsed. Nothing checks that the start comes before
     * the expiry.
     */
    private String startTime;
    private String expiredTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }
}
