/*
 * Holds one entry of a fan list: a user's id, nick, image string, two counts and a follow flag,
 * plus a map of extra named values that have no field of their own. Every field is a plain value
 * with no defaults or checks, so an unset field reads as null.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getfanlist;

import java.util.HashMap;
import java.util.Map;

public class User {
    private Long userId;
    private String userNick;
    private String avater;
    private Long favorNu;
    private Boolean isFavor;
    private Long favorerNu;
    /**
     * Created with each instance, so getAdditionalProperties never returns null unless code in
     * this class replaces it.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public Long getFavorNu() {
        return favorNu;
    }

    public void setFavorNu(Long favorNu) {
        this.favorNu = favorNu;
    }

    public Boolean getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(Boolean isFavor) {
        this.isFavor = isFavor;
    }

    public Long getFavorerNu() {
        return favorerNu;
    }

    public void setFavorerNu(Long favorerNu) {
        this.favorerNu = favorerNu;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller show up in this
     * object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Uses HashMap.put, so a repeated name overwrites the earlier value, and both a null name and
     * a null value are accepted.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
