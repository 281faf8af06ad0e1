/*
 * Holds one servant-type card (code "3" in CardData), mostly as strings, plus a cover video, a
 * picture list, a nested activity and a location, and carries it across Android Parcels. The
 * Parcel constructor and writeToParcel share one fixed order that differs from the field
 * declaration order: mContentStr follows mainPicture, and the list and the three parcelable
 * objects come last. getSkillsList turns the skills JSON array text into a list on each call,
 * without caching. Instances can also come from JSON through CardData.setCard.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ICard; getContentStr returns the stored raw JSON rather than rebuilding it from the
 * fields.
 */
public class ServantCard implements ICard {

    private String name; //名字
    /**
     * Kept as raw JSON array text and parsed on demand by getSkillsList.
     */
    private String skills; //可提供服务项Json列表
    private String story; //服务宣言
    private String careerAge; //从业时间
    private String fan; //是否关注
    private String location; //常驻地
    private String summary; //管家简介
    private String userId; //管家userId
    private CoverVideo coverVideo; //封面视频
    private String fanCount;
    private String avatar; //管家头像
    private String canEnroll; //判断该管家是否可预约
    private String nick; //昵称
    private String h5Url;
    private String gender; //性别
    private String mainPicture;
    /**
     * Empty by default. Unparceling replaces it, and a list written as null comes back as null.
     */
    private List<String> coverPictures = new ArrayList<>();
    /**
     * Nested parcelable that may be null; a null survives a Parcel round trip.
     */
    private Activity activity;
    private LbsLocation lbsLocation;
    private String mContentStr; //卡片内容的json串

    public ServantCard() {
    }

    /**
     * Reads in the exact order of writeToParcel, not in declaration order. coverVideo, for
     * example, is declared before fanCount but is read near the end. Moving one read without the
     * matching write misassigns every value after it.
     */
    public ServantCard(Parcel source) {
        this.name = source.readString();
        this.skills = source.readString();
        this.story = source.readString();
        this.careerAge = source.readString();
        this.fan = source.readString();
        this.location = source.readString();
        this.summary = source.readString();
        this.userId = source.readString();
        this.fanCount = source.readString();
        this.avatar = source.readString();
        this.canEnroll = source.readString();
        this.nick = source.readString();
        this.h5Url = source.readString();
        this.gender = source.readString();
        this.mainPicture = source.readString();
        // mContentStr sits here in the stream, between mainPicture and coverPictures, matching the
        // write side.
        this.mContentStr = source.readString();
        // Restores the String list, or null if null was written.
        this.coverPictures = source.readArrayList(List.class.getClassLoader());
        this.coverVideo = source.readParcelable(CoverVideo.class.getClassLoader());
        this.activity = source.readParcelable(Activity.class.getClassLoader());
        this.lbsLocation  = source.readParcelable(LbsLocation.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkills() {
        return skills;
    }

    /**
     * Parses skills on every call and returns a new list. For example, skills = ["cook","drive"]
     * gives a two-item list, and null or empty skills give an empty list.
     */
    public List<String> getSkillsList() {
        List<String> skillsList = new ArrayList<>();
        if (!TextUtils.isEmpty(skills)) {
            try {
                // Throws JSONException when skills is not a JSON array, such as a plain word or an
                // object.
                JSONArray array = new JSONArray(skills);
                for (int i = 0; i < array.length(); i++) {
                    // optString does not throw; a number element such as 5 becomes "5".
                    skillsList.add(array.optString(i));
                }
            } catch (JSONException e) {
                // A parse failure is only logged. The array constructor throws before any add, so
                // the caller gets an empty list.
                e.printStackTrace();
            }
        }
        return skillsList;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getCareerAge() {
        return careerAge;
    }

    public void setCareerAge(String careerAge) {
        this.careerAge = careerAge;
    }

    public String getFan() {
        return fan;
    }

    public void setFan(String fan) {
        this.fan = fan;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CoverVideo getCoverVideo() {
        return coverVideo;
    }

    public void setCoverVideo(CoverVideo coverVideo) {
        this.coverVideo = coverVideo;
    }

    /**
     * Unlike ActivityCard.getFanCount, there is no "0" fallback: null or empty is returned as it
     * is.
     */
    public String getFanCount() {
        return fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCanEnroll() {
        return canEnroll;
    }

    public void setCanEnroll(String canEnroll) {
        this.canEnroll = canEnroll;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public void setMainPicture(String mainPicture) {
        this.mainPicture = mainPicture;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getCoverPictures() {
        return coverPictures;
    }

    public void setCoverPictures(List<String> coverPictures) {
        this.coverPictures = coverPictures;
    }

    /**
     * Satisfies ICard with the raw JSON kept in mContentStr.
     */
    @Override
    public String getContentStr() {
        return mContentStr;
    }

    /**
     * The parameter has the field's name, so this. is needed for the assignment to reach the
     * field.
     */
    public void setContentStr(String mContentStr) {
        this.mContentStr = mContentStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(skills);
        dest.writeString(story);
        dest.writeString(careerAge);
        dest.writeString(fan);
        dest.writeString(location);
        dest.writeString(summary);
        dest.writeString(userId);
        dest.writeString(fanCount);
        dest.writeString(avatar);
        dest.writeString(canEnroll);
        dest.writeString(nick);
        dest.writeString(h5Url);
        dest.writeString(gender);
        dest.writeString(mainPicture);
        // Written after mainPicture, as the constructor expects.
        dest.writeString(mContentStr);
        dest.writeList(coverPictures);
        dest.writeParcelable(coverVideo, flags);
        dest.writeParcelable(activity, flags);
        dest.writeParcelable(lbsLocation, flags);
    }

    /**
     * Android uses this to rebuild ServantCard instances, including inside CardData for type "3".
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<ServantCard> CREATOR = new Parcelable.Creator<ServantCard>() {

        public ServantCard createFromParcel(Parcel source) {
            return new ServantCard(source);
        }

        public ServantCard[] newArray(int size) {
            return new ServantCard[size];
        }
    };
}
