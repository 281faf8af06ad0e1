/*
 * Holds a user's own profile and activity counters: id, name, avatar, gender, contact details,
 * summary and counts of owned and enrolled activities, intrested activities and artists, and fans.
 * Every field is a String, including the counts, and none is checked or converted.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter;

public class Data {

    private String userId;
    private String name;
    private String avatar;
    /**
     * gender is free text; the class does not define which values stand for which gender.
     */
    private String gender;
    private String email;
    private String phone;
    private String summary;
    /**
     * The five count fields are strings, so a caller summing or comparing them must parse each one
     * and decide what null or non-numeric text means.
     */
    private String ownedActivityCount;
    private String enrolledActivityCount;
    /**
     * The intrested spelling is part of the getter and setter names, so renaming it changes the
     * public accessors.
     */
    private String intrestedActivityCount;
    private String intrestedArtistCount;
    private String fanCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getOwnedActivityCount() {
        return ownedActivityCount;
    }

    public void setOwnedActivityCount(String ownedActivityCount) {
        this.ownedActivityCount = ownedActivityCount;
    }

    public String getEnrolledActivityCount() {
        return enrolledActivityCount;
    }

    public void setEnrolledActivityCount(String enrolledActivityCount) {
        this.enrolledActivityCount = enrolledActivityCount;
    }

    public String getIntrestedActivityCount() {
        return intrestedActivityCount;
    }

    public void setIntrestedActivityCount(String intrestedActivityCount) {
        this.intrestedActivityCount = intrestedActivityCount;
    }

    public String getIntrestedArtistCount() {
        return intrestedArtistCount;
    }

    public void setIntrestedArtistCount(String intrestedArtistCount) {
        this.intrestedArtistCount = intrestedArtistCount;
    }

    public String getFanCount() {
        return fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }
}
