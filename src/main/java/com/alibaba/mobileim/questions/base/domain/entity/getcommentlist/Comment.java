/*
 * Holds one comment with the fields named in the side notes, read and written only through plain
 * getters and setters. favour_count starts at 0L and hasFavoured at false, while every other field
 * stays null until set. toString prints all fourteen fields for logging or debugging.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getcommentlist;

public class Comment {

    /**
     * Boxed Long fields default to null. Calling code that unboxes getId, getGmtCreate, getUserId
     * or getAnswerId into a long throws NullPointerException if the value was never set.
     */
    private Long id;              //"id": 0, 评论ID
    private Long gmtCreate;          //"gmtCreate": 0,评论时间
    private String content;   //"content": "string",评论内容
    /**
     * userId is a Long, while repliedUserId below is a String, so comparing the two needs a
     * conversion.
     */
    private Long userId;          //"userId": 0,
    private String nick;      //"nick": "string", 昵称
    private String floor;     //"floor": "string", 楼层
    private String repliedContent;//"repliedContent": "string", 被回复内容
    private String repliedUserId; //"repliedUserId": "string", 被回复人ID
    private String repliedNick;   //"repliedNick": "string", 被回复人昵称
    private String repliedAvatar; //"repliedAvatar": "string", 被回复人头像
    private Long answerId;        //"answerId": 0, 回答ID
    /**
     * This is the only boxed field with a starting value, so getFavour_count returns 0 rather than
     * null on an unset comment. Calling setFavour_count(null) brings null back.
     */
    private Long favour_count = 0L;    //        "favour_count": 0, 点赞数
    private String avatar;         // "avatar": "string", 头像
    /**
     * A primitive field, so it reads false until it is set.
     */
    private boolean hasFavoured;   //        "hasFavoured":true 是否点过赞

    /**
     * Lists the fields in a different order from their declaration and wraps string fields in
     * single quotes; a null field prints as null, inside quotes for strings.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", gmtCreate=" + gmtCreate +
                ", content='" + content + '\'' +
                ", favour_count=" + favour_count +
                ", userId=" + userId +
                ", avatar='" + avatar + '\'' +
                ", nick='" + nick + '\'' +
                ", floor='" + floor + '\'' +
                ", repliedContent='" + repliedContent + '\'' +
                ", repliedUserId='" + repliedUserId + '\'' +
                ", repliedNick='" + repliedNick + '\'' +
                ", repliedAvatar='" + repliedAvatar + '\'' +
                ", answerId=" + answerId +
                ", hasFavoured=" + hasFavoured +
                '}';
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getRepliedContent() {
        return repliedContent;
    }

    public void setRepliedContent(String repliedContent) {
        this.repliedContent = repliedContent;
    }

    public String getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(String repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getRepliedNick() {
        return repliedNick;
    }

    public void setRepliedNick(String repliedNick) {
        this.repliedNick = repliedNick;
    }

    public String getRepliedAvatar() {
        return repliedAvatar;
    }

    public void setRepliedAvatar(String repliedAvatar) {
        this.repliedAvatar = repliedAvatar;
    }

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    /**
     * The getter and setter names keep the underscore from the field name.
     */
    public Long getFavour_count() {
        return favour_count;
    }

    public void setFavour_count(Long favour_count) {
        this.favour_count = favour_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The getter for the boolean hasFavoured takes an is prefix, which gives isHasFavoured.
     */
    public boolean isHasFavoured() {
        return hasFavoured;
    }

    public void setHasFavoured(boolean hasFavoured) {
        this.hasFavoured = hasFavoured;
    }
}
