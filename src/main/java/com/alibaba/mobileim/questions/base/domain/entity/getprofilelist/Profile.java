/*
 * Holds one entry of a profile list with the same fields as the fan-list User, except the two
 * counts are Integer rather than Long and there is no map for extra values. Getters return fields
 * exactly as stored, so an unset count or flag reads as null, not 0 or false.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getprofilelist;

public class Profile {
    private Long userId;
    private String userNick;
    private String avater;
    /**
     * Integer here, while User uses Long for the same count, so copying values between the two
     * types needs a narrowing conversion.
     */
    private Integer favorNu;
    private Boolean isFavor;
    private Integer favorerNu;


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

    public Integer getFavorNu() {
        return favorNu;
    }

    public void setFavorNu(Integer favorNu) {
        this.favorNu = favorNu;
    }

    public Boolean getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(Boolean isFavor) {
        this.isFavor = isFavor;
    }

    public Integer getFavorerNu() {
        return favorerNu;
    }

    public void setFavorerNu(Integer favorerNu) {
        this.favorerNu = favorerNu;
    }

}
