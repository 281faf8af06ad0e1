/*
 * Read-only comment. getType returns an int matching the TYPE_ constants declared here.
 */
package com.alibaba.mobileim.gingko.model.corner;

public interface IDsComment {
    public static final int TYPE_FEEL = 1;
    public static final int TYPE_NOR = 2;

    public long getCommentId();

    public long getDsId();

    public String getContent();

    public int getType();

    public long getLastModified();

    public IDsFeel getFeel();

    public IDsAvatar getAvatar();

    public boolean isReaded();

}
