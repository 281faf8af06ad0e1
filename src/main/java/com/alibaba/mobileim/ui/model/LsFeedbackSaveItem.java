/*
 * Holds feedback text and a list of chosen photos behind getters and setters. setPhotoItemList
 * stores the caller's list by reference, so later changes to that list show through
 * getPhotoItemList.
 */
package com.alibaba.mobileim.ui.model;

import com.alibaba.mobileim.ui.lightservice.adapter.PhotoChoosedAdapter;

import java.util.List;

public class LsFeedbackSaveItem {
    private String content;
    private List<PhotoChoosedAdapter.PhotoItem> photoItemList;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PhotoChoosedAdapter.PhotoItem> getPhotoItemList() {
        return photoItemList;
    }

    public void setPhotoItemList(List<PhotoChoosedAdapter.PhotoItem> photoItemList) {
        this.photoItemList = photoItemList;
    }
}
