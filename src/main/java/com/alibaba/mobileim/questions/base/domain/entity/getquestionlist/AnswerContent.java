/*
 * Describes the video attached to an answer: preview picture, size, dimensions, duration, and a
 * videoUrl string. That string is a JSON array of objects, each with videoUrl, width and height.
 * getVideoUrlList turns it lazily into a list of VideoUrlObj through unpackVideoUrl and caches the
 * result in videoUrlList. The width and height getters report 0 when unset.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getquestionlist;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerContent implements Serializable {

    private String prePic;
    private Integer videoSize;
    private Integer videoHeight;
    private Integer videoWidth;
    private Float videoTime;
    /**
     * Raw JSON array text. It is the source for videoUrlList.
     */
    private String videoUrl;
    private List<VideoUrlObj> videoUrlList;

    public String getPrePic() {
        return prePic;
    }

    public void setPrePic(String prePic) {
        this.prePic = prePic;
    }

    public Integer getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(Integer videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * A null height becomes 0, and getVideoWidth below does the same for width.
     */
    public Integer getVideoHeight() {
        return videoHeight == null ? 0 : videoHeight;
    }

    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    public Integer getVideoWidth() {
        return videoWidth == null ? 0 : videoWidth;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    public Float getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(Float videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Parses only while the list is null and the text is non-null. An empty string leaves the list
     * null, and so does malformed JSON, so in those cases every call returns null and tries to
     * parse again.
     */
    public List<VideoUrlObj> getVideoUrlList() {
        if (videoUrlList == null && videoUrl != null) {
            unpackVideoUrl();
        }
        return videoUrlList;
    }

    /**
     * Sets the list directly without touching videoUrl, which stops getVideoUrlList from ever
     * parsing.
     */
    public void setVideoUrlObj(List<VideoUrlObj> videoUrlList) {
        this.videoUrlList = videoUrlList;
    }

    /**
     * 解包videoUrlObj
     */
    public void unpackVideoUrl() {
        // TextUtils.isEmpty skips both null and empty text, which leaves any existing list
        // untouched.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                JSONArray jsonArray = new JSONArray(videoUrl);
                // The new list is only created after the JSONArray constructor succeeds, so bad
                // JSON keeps the previous list, or null. A successful call always replaces
                // whatever list was there before.
                videoUrlList = new ArrayList<>();
                for (int position = 0; position < jsonArray.length(); position++) {
                    VideoUrlObj videoUrlObj = new VideoUrlObj();
                    JSONObject videoJSONObject = jsonArray.optJSONObject(position);
                    // Elements that are not objects are skipped. For example,
                    // [{"videoUrl":"a","width":640},7] yields one entry with url "a", width 640
                    // and height 0. optString gives "" for a missing key and optInt gives 0.
                    if (videoJSONObject != null) {
                        videoUrlObj.setVideoUrl(videoJSONObject.optString("videoUrl"));
                        videoUrlObj.setWidth(videoJSONObject.optInt("width"));
                        videoUrlObj.setHeight(videoJSONObject.optInt("height"));
                        videoUrlList.add(videoUrlObj);
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed and not passed on, so callers see failure only as
                // a null or unchanged list.
                e.printStackTrace();
            }
        }
    }
}
