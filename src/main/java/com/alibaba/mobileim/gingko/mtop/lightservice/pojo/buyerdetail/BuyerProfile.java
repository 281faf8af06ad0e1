/*
 * Holds a buyer's profile as plain string fields and turns it into an LsBuyerProfile cache row.
 * That row carries the nick on its own plus the whole object as JSON.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail;

import com.alibaba.mobileim.gingko.model.lightservice.LsBuyerProfile;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

public class BuyerProfile {

    private String nick;
    private String name;
    private String avatar;
    private String gender;
    /**
     * Age and birthday are set separately, and nothing checks that they agree.
     */
    private String age;
    private String birthday;
    private String career;
    private String relationshipStatus;
    private String brief;
    private String achievement;
    /**
     * data is one more raw string, held beside the profile fields.
     */
    private String data;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The cache row of this profile: its nick and the profile as JSON.
     */
    public LsBuyerProfile convertToLsBuyerProfile() {
        LsBuyerProfile profile = new LsBuyerProfile();
        // The nick is copied as its own field of the row, besides being in the JSON. A null nick
        // is passed on as it is.
        profile.setNick(nick);
        // toJson runs once, here, so the detail reflects the fields as they stand at this call.
        // Setter calls made later do not reach a row already built.
        profile.setJsonDetail(JSONWrapper.toJson(this));
        return profile;
    }
}
