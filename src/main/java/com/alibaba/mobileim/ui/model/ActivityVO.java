/*
 * Serializable holder for text, a URL string and an ordered list of chosen PhotoItem objects. The
 * constructor copies the non-null photos into picViewList, and addPic appends more.
 */
package com.alibaba.mobileim.ui.model;

import com.alibaba.mobileim.ui.lightservice.adapter.PhotoChoosedAdapter.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityVO implements Serializable {
    
    private static final long serialVersionUID = 8787391222635351681L;
    public String content;
    public String h5Url;
    /**
     * Java serialization of an ActivityVO fails unless every PhotoItem in this list can itself be
     * serialized.
     */
    public List<PhotoItem> picViewList = new ArrayList<PhotoItem>();

    public ActivityVO(String content, String h5Url, List<PhotoItem> photoList) {
        this.content = content;
        this.h5Url = h5Url;
        // A null or empty photoList leaves picViewList as the empty list created at its
        // declaration.
        if(photoList != null && !photoList.isEmpty()){            
            for(PhotoItem item : photoList) {
                if (item != null){
                    addPic(item);
                    
                }
            }
        }
    }
    
    public void addPic(PhotoItem item){
        picViewList.add(item);
    }
}
