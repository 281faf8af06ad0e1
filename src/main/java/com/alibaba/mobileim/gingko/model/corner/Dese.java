/*
 * Holds one post record that moves between the local database and the IDese read interface.
 * getContentValues and initFromCursor use the same fourteen column names, so a row written by one
 * reads back through the other. setDeseInfo and setDeseContent merge another instance into this
 * one, each covering a different set of fields. The plain setters fill in values one at a time.
 */
package com.alibaba.mobileim.gingko.model.corner;

import android.content.ContentValues;
import android.database.Cursor;

public class Dese implements IDese {

    private int commentCount;
    private String content;
    private int feelCount;

    private long feelId;
    private long dsId;
    private String type;
    private String link;
    private String linkDesc;
    private String title;
    private long lastModified;
    private String poster;
    private String relation;
    private String itemId;
    /**
     * Kept as a raw int and stored and read unchanged.
     */
    private int isSystemPost;

    /**
     * Writes every field as a column keyed by the same name that initFromCursor reads back.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("commentCount", commentCount);
        values.put("content", content);
        values.put("dsId", dsId);
        values.put("feelCount", feelCount);
        values.put("feelId", feelId);
        values.put("link", link);
        values.put("linkDesc", linkDesc);
        values.put("poster", poster);
        values.put("relation", relation);
        values.put("title", title);
        values.put("type", type);
        values.put("lastModified", lastModified);
        values.put("itemId", itemId);
        values.put("isSystemPost", isSystemPost);
        return values;
    }

    /**
     * The cursor must already be on a row and must contain all fourteen columns, because each
     * value is looked up by column name.
     */
    public void initFromCursor(Cursor cursor) {
        commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        dsId = cursor.getLong(cursor.getColumnIndex("dsId"));
        feelCount = cursor.getInt(cursor.getColumnIndex("feelCount"));
        feelId = cursor.getLong(cursor.getColumnIndex("feelId"));
        link = cursor.getString(cursor.getColumnIndex("link"));
        linkDesc = cursor.getString(cursor.getColumnIndex("linkDesc"));
        poster = cursor.getString(cursor.getColumnIndex("poster"));
        relation = cursor.getString(cursor.getColumnIndex("relation"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        isSystemPost = cursor.getInt(cursor.getColumnIndex("isSystemPost"));
    }
    
    /**
     * Copies every field except dsId, so this instance keeps its own id while taking the other's
     * content, counts and timestamp.
     */
    public void setDeseInfo(Dese entity) {
        commentCount = entity.getCommentCount();
        content = entity.getContent();
        feelCount = entity.getFeelCount();
        feelId = entity.getFeelId();
        lastModified = entity.getLastModified();
        link = entity.getLink();
        linkDesc = entity.getLinkDesc();
        poster = entity.getPoster();
        relation = entity.getRelation();
        title = entity.getTitle();
        type = entity.getType();
        itemId = entity.getItemId();
        isSystemPost = entity.getIsSystemPost();
    }
    
    /**
     * Copies only the displayed content fields. commentCount, feelCount, feelId, relation,
     * lastModified and dsId stay as they were.
     */
    public void setDeseContent(Dese entity) {
        link = entity.getLink();
        linkDesc = entity.getLinkDesc();
        poster = entity.getPoster();
        title = entity.getTitle();
        content = entity.getContent();
        type = entity.getType();
        itemId = entity.getItemId();
        isSystemPost = entity.getIsSystemPost();
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setFeelCount(int feelCount) {
        this.feelCount = feelCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }


    public void setFeelId(long feelId) {
        this.feelId = feelId;
    }

    /**
     * Apart from initFromCursor, this is the only way dsId changes, because neither merge method
     * copies it.
     */
    public void setDsId(long id) {
        dsId = id;
    }
    
    public void setType(String type) {
        this.type = type;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
    public void setLinkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
    }

    @Override
    public String getRelation() {
        return relation;
    }

    @Override
    public String getContent() {
        return content;
    }
    
    @Override
    public String getType() {
        return type;
    }


    @Override
    public String getPoster() {
        return poster;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public int getFeelCount() {
        return feelCount;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public long getFeelId() {
        return feelId;
    }

    @Override
    public long getDsId() {
        return dsId;
    }

    @Override
    public String getLinkDesc() {
        return linkDesc;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public int getIsSystemPost() {
        return isSystemPost;
    }

    public void setIsSystemPost(int isSystemPost) {
        this.isSystemPost = isSystemPost;
    }
}
