/*
 * Plain data holder for one contact entry, with string fields for id, nickname, hashed phone,
 * reason, avatar URL and signature, plus int distance and gender. It does not implement Packer and
 * has no encoding of its own. Each setter stores its argument as given.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

public class LatentContact
{
    private String contactId_;
    private String nickName_;
    private String md5Phone_;
    private String reason_;
    /**
     * distance_ and gender_ default to 0 and every string field defaults to null, so an unset
     * entry cannot be told apart from one that was explicitly set to those values.
     */
    private int distance_;
    private int gender_;
    private String avatarurl_;
    /**
     * No setter trims or checks length, so any limit on these strings is not enforced here.
     */
    private String signature_;

    public String getContactId()
    {
        return this.contactId_;
    }
    public void setContactId(String contactId) {
        this.contactId_ = contactId;
    }
    public String getNickName() {
        return this.nickName_;
    }
    public void setNickName(String nickName) {
        this.nickName_ = nickName;
    }
    public String getMd5Phone() {
        return this.md5Phone_;
    }
    public void setMd5Phone(String md5Phone) {
        this.md5Phone_ = md5Phone;
    }
    public String getReason() {
        return this.reason_;
    }
    public void setReason(String reason) {
        this.reason_ = reason;
    }
    public int getDistance() {
        return this.distance_;
    }
    public void setDistance(int distance) {
        this.distance_ = distance;
    }
    public int getGender() {
        return this.gender_;
    }
    public void setGender(int gender) {
        this.gender_ = gender;
    }
    public String getAvatarurl() {
        return this.avatarurl_;
    }
    public void setAvatarurl(String avatarurl) {
        this.avatarurl_ = avatarurl;
    }
    public String getSignature() {
        return this.signature_;
    }
    public void setSignature(String signature) {
        this.signature_ = signature;
    }
}
