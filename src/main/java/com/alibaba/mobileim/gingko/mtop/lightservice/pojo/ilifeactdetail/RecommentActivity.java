/*
 * Holds a short summary of an activity: id, owner id, title, main picture, begin time, place and a
 * fan count. It is a smaller field set than BaseInfo, sharing names such as activityId and
 * lbsLocation, but nothing links or converts between the two classes.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;

public class RecommentActivity {

    private String activityId;
    private String ownerId;
    private String title;
    private String mainPicture;
    private String activeBeginTime;
    /**
     * Both location forms are kept, a text location and an LbsLocation object, each independently
     * nullable.
     */
    private String location;
    private LbsLocation lbsLocation;
    /**
     * Count kept as text; parse it, handling null, before showing or comparing it as a number.
     */
    private String fanCount;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public void setMainPicture(String mainPicture) {
        this.mainPicture = mainPicture;
    }

    public String getActiveBeginTime() {
        return activeBeginTime;
    }

    public void setActiveBeginTime(String activeBeginTime) {
        this.activeBeginTime = activeBeginTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public LbsLocation getLbsLocation() {
        return lbsLocation;
    }

    public void setLbsLocation(LbsLocation lbsLocation) {
        this.lbsLocation = lbsLocation;
    }

    public String getFanCount() {
        return fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }
}
