/*
 * One row of the artist favor list, holding a user's id, name, avatar, status, skills, career age,
 * course count and summary. Every value is a string, and skills is a list of strings. Fields are
 * null until set, and nothing is checked or derived.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artistfavorlist;

import java.util.List;

public class DataList {

    private String userId;
    private String name;
    private String avatar;
    private String status;
    /**
     * The skills list is stored and returned as the same reference, with no copy. It stays null,
     * not empty, until it is set.
     */
    private List<String> skills;
    /**
     * The career age and course count are strings. Anyone doing arithmetic on them must parse them
     * first and handle null or non-numeric values.
     */
    private String careerAge;
    private String courseCount;
    private String summary;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getSkills() {
        return skills;
    }

    public void setSkills(List<String> skills) {
        this.skills = skills;
    }

    public String getCareerAge() {
        return careerAge;
    }

    public void setCareerAge(String careerAge) {
        this.careerAge = careerAge;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
