/*
 * Represents one feedback entry with ids, author fields, a creation time and a content string, and
 * lets it travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the ten string fields in one fixed order, and CREATOR rebuilds instances from
 * that stream. unpackContent turns the content string into a FeedbackContentItems, falling back to
 * an empty one so callers always get an object.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.utils.JSONWrapper;

public class FeedbackContent implements Parcelable {

    private String feedbackId;
    private String activityId;
    private String activityTitle;
    private String servantId;
    private String userId;
    private String nick;
    private String name;
    private String avatar;
    private String content;
    /**
     * Kept as the raw string received; the class neither parses nor formats it as a date.
     */
    private String gmtCreate;

    public FeedbackContent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one place without the other shifts every later value into the wrong field.
     */
    protected FeedbackContent(Parcel in) {
        feedbackId = in.readString();
        activityId = in.readString();
        activityTitle = in.readString();
        servantId = in.readString();
        userId = in.readString();
        nick = in.readString();
        name = in.readString();
        avatar = in.readString();
        content = in.readString();
        gmtCreate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString gives null back, so unset fields survive
        // the round trip.
        dest.writeString(feedbackId);
        dest.writeString(activityId);
        dest.writeString(activityTitle);
        dest.writeString(servantId);
        dest.writeString(userId);
        dest.writeString(nick);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeString(gmtCreate);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<FeedbackContent> CREATOR = new Creator<FeedbackContent>() {
        @Override
        public FeedbackContent createFromParcel(Parcel in) {
            return new FeedbackContent(in);
        }

        @Override
        public FeedbackContent[] newArray(int size) {
            return new FeedbackContent[size];
        }
    };

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getServantId() {
        return servantId;
    }

    public void setServantId(String servantId) {
        this.servantId = servantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * content holds the feedback as JSON, {"content": text, "urls": [picture, ...]}.
     */
    public FeedbackContentItems unpackContent() {
        // Null or empty content skips parsing entirely; otherwise the JSON text is mapped onto
        // FeedbackContentItems.
        FeedbackContentItems items = TextUtils.isEmpty(content) ? null : JSONWrapper.fromJson(content, FeedbackContentItems.class);
        // A null parse result is replaced by a fresh instance, so for content "" the caller gets
        // content null and an empty urls list, never null.
        return items != null ? items : new FeedbackContentItems();
    }
}
