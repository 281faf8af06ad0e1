/*
 * Holds editable profile text for an artist: name, avatar reference, email, phone and summary,
 * each a nullable string with no format checks.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.editArtistInfo;

public class ArtistInfo {

    private String name;
    /**
     * Kept as a plain string; the class does not load or check whatever image reference it holds.
     */
    private String avatar;
    private String email;
    private String phone;
    private String summary;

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
}
