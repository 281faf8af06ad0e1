/*
 * One row of an artist's fan list, with the user's id, nick, name, avatar, gender, age and career
 * as plain strings. Each field is null until set, and no value is checked.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans;

public class DataList {

    private String userId;
    /**
     * Nick and name are separate fields, and either may be set without the other.
     */
    private String nick;
    private String name;
    private String avatar;
    private String gender;
    /**
     * Age is a string, so it needs parsing before any comparison by number.
     */
    private String age;
    private String career;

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

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }
}
