/*
 * Read-only view of a post record. It extends IKeepClassForProguard so ProGuard keeps it.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IDese extends IKeepClassForProguard {
    public int getCommentCount();
    
    public String getType();

    public String getContent();

    public long getDsId();

    public int getFeelCount();

    public long getFeelId();

    public String getLink();

    public String getLinkDesc();

    public String getPoster();
    
    public String getRelation();
    public long getLastModified();
    
    public String getTitle();
    /**
     * String type codes declared alongside getType(), which returns a String.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_CONTACT_PROMPT = "contact_prompt";
    public static final String TYPE_CONTACT_GUIDE = "ds_guide";

    public String getItemId();
    public int getIsSystemPost();
}
