/*
 * A comment on a post that is stored in the local database and linked to a feel and an avatar.
 * initFromCursor and getContentValues round-trip seven columns: commentId, dsId, content, type,
 * avatarId, lastModified and readed. The feel, avatar and poster are never persisted and must be
 * set separately after loading.
 */
package com.alibaba.mobileim.gingko.model.corner;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.gingko.model.base.BaseHttpParam;
import com.alibaba.mobileim.gingko.model.message.MessageType;

public class DsComment extends BaseHttpParam implements IDsComment {
    /**
     * 评论id
     */
    private long commentId;
    /**
     * 动心id
     */
    private long dsId;
    /**
     * 评论内容
     */
    private String content;
    /**
     * 类型
     */
    private int type;
    /**
     * 最后修改时间
     */
    private long lastModified;

    /**
     * 评论者id
     */
    private long avatarId;

    /**
     * Filled only through setDsFeel and not saved by getContentValues.
     */
    private IDsFeel dsFeel;

    /**
     * Filled only through setDsAvatar. The avatar id itself is persisted separately in avatarId.
     */
    private IDsAvatar dsAvatar;

    /**
     * Stored as the raw read-state int. isReaded turns it into a boolean.
     */
    private int readed;
    
    /**
     * Not persisted and not part of IDsComment.
     */
    private String poster;

    /**
     * The cursor must be positioned on a row that has all seven columns. Feel, avatar and poster
     * keep whatever values they already had.
     */
    public void initFromCursor(Cursor cursor) {

        commentId = cursor.getLong(cursor.getColumnIndex("commentId"));
        dsId = cursor.getLong(cursor.getColumnIndex("dsId"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        avatarId = cursor.getLong(cursor.getColumnIndex("avatarId"));
        lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        readed = cursor.getInt(cursor.getColumnIndex("readed"));

    }

    /**
     * Keys match the column names that initFromCursor reads.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("commentId", commentId);
        values.put("dsId", dsId);
        values.put("content", content);
        values.put("type", type);
        values.put("avatarId", avatarId);
        values.put("lastModified", lastModified);
        values.put("readed", readed);
        return values;
    }
    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }
    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setDsId(long dsId) {
        this.dsId = dsId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public long getCommentId() {
        return commentId;
    }

    @Override
    public long getDsId() {
        return dsId;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public IDsFeel getFeel() {
        return dsFeel;
    }
    public void setDsAvatar(IDsAvatar entity) {
        dsAvatar = entity;
    }
    public void setDsFeel(IDsFeel entity) {
        dsFeel = entity;
    }
    @Override
    public IDsAvatar getAvatar() {
        return dsAvatar;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
    /**
     * True only when the stored int equals the value of ReadState.read. The default of 0 counts as
     * unread unless that value is 0.
     */
    @Override
    public boolean isReaded() {
        return readed == MessageType.ReadState.read.getValue();
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    /**
     * @return the poster
     */
    public String getPoster() {
        return poster;
    }

    /**
     * @param poster the poster to set
     */
    public void setPoster(String poster) {
        this.poster = poster;
    }
}
