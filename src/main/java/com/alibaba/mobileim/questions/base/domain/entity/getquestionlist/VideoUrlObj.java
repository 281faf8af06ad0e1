package com.alibaba.mobileim.questions.base.domain.entity.getquestionlist;

import java.io.Serializable;

/**
 * One playable form of an answer's video, as unpacked from the answer's videoUrl JSON.
 */
public class VideoUrlObj implements Serializable {
    private String videoUrl;
    private int width;
    private int height;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
