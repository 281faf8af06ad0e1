/*
 * Entity row pairing an id with a JSON text, plus a static helper that turns that text into an
 * Activityenrolllist object.
 */
package com.alibaba.mobileim.gingko.model.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.Activityenrolllist;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

public class LsActEnrollList {

    private Long id;
    private String jsonDetail;
    public int mPageSize;
    public int mPage;
    
    public LsActEnrollList() {
    }

    public LsActEnrollList(Long id) {
        this.id = id;
    }

    public LsActEnrollList(Long id, String jsonDetail) {
        this.id = id;
        this.jsonDetail = jsonDetail;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonDetail() {
        return jsonDetail;
    }

    public void setJsonDetail(String jsonDetail) {
        this.jsonDetail = jsonDetail;
    }
    
    /**
     * Returns null when no JSON is stored, without calling the parser; otherwise the parse result
     * is cast to Activityenrolllist. A null argument throws NullPointerException on the first
     * getJsonDetail call.
     */
    public static Activityenrolllist getActivityenrolllist(LsActEnrollList lActenrolllist){
        return (lActenrolllist.getJsonDetail() == null?null:(Activityenrolllist)JSONWrapper.fromJson(lActenrolllist.getJsonDetail(), Activityenrolllist.class));
    }
}
