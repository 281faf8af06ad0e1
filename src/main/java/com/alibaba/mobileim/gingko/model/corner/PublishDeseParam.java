package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.BaseHttpParam;

/**
 * A post to publish: its type (text or audio), its content, the item it is about and that item's
 * picture, title and link.
 */
public class PublishDeseParam extends BaseHttpParam {

    private String type;

    private String itemId;

    private String content;

    private String poster;

    private String title;

    private String link;

    public PublishDeseParam(String type, String itemId, String content, String poster, String title, String link) {
        this.type = type;
        this.itemId = itemId;
        this.content = content;
        this.poster = poster;
        this.title = title;
        this.link = link;
    }
}
