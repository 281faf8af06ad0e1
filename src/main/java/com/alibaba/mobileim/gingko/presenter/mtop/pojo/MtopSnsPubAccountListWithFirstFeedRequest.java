/*
 * Request object for the followed public accounts page, with each account's first feed, sent with
 * session and ecode.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 关注的公共账号列表
 */
public class MtopSnsPubAccountListWithFirstFeedRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sns.pubAccount.listWithFirstFeed";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    /**
     * Paged by timestamp and direction as well as page number; all start at 0.
     */
    public long timestamp = 0;
    public int direction = 0;
    public int pageSize = 0;
    public int curPage = 0;
}
