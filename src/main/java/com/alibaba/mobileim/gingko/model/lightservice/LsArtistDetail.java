/*
 * Wraps an artist's profile in a nested Data object that the data field holds. The profile covers
 * identity, career text, pictures and video, skills, two kinds of location, fan figures and two
 * page addresses. Every Data field is read through a getter, and only the fan fields can be
 * written.
 */
package com.alibaba.mobileim.gingko.model.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;

import java.util.List;

/**
 * An artist's detail as the artist detail request answers it (kept in LsUser.jsonDetail).
 */
public class LsArtistDetail {

    /**
     * Public and unset until assigned, so callers should expect null before reading any detail.
     */
    public Data data;

    /**
     * Each field is null until filled, and the lists may be missing rather than empty. careerAge
     * and fanCount are text, so any arithmetic needs parsing first. fan and fanCount are the only
     * fields with setters, so a shown detail can update just those two without being rebuilt.
     * location and lbsLocation are separate types, and the class does not tie them together.
     */
    public static class Data {
        private String userId;
        private String nick;
        private String name;
        private String avatar;
        private String gender;
        private String careerAge;
        private String summary;
        private String story;
        private String mainPicture;
        private List<String> coverPictures;
        private CoverVideo coverVideo;
        private List<String> skills;
        private Location location;
        private LbsLocation lbsLocation;
        private String fan;
        private String fanCount;
        private List<String> fanAvatars;
        private String h5Url;
        private String h5ForWeixinUrl;

        public String getUserId() {
            return userId;
        }

        public String getNick() {
            return nick;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public String getCareerAge() {
            return careerAge;
        }

        public String getSummary() {
            return summary;
        }

        public String getStory() {
            return story;
        }

        public String getMainPicture() {
            return mainPicture;
        }

        public List<String> getCoverPictures() {
            return coverPictures;
        }

        public CoverVideo getCoverVideo() {
            return coverVideo;
        }

        public List<String> getSkills() {
            return skills;
        }

        public Location getLocation() {
            return location;
        }

        public LbsLocation getLbsLocation() {
            return lbsLocation;
        }

        public String getFan() {
            return fan;
        }

        public void setFan(String fan) {
            this.fan = fan;
        }

        public String getFanCount() {
            return fanCount;
        }

        public void setFanCount(String fanCount) {
            this.fanCount = fanCount;
        }

        public List<String> getFanAvatars() {
            return fanAvatars;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getH5ForWeixinUrl() {
            return h5ForWeixinUrl;
        }
    }
}
