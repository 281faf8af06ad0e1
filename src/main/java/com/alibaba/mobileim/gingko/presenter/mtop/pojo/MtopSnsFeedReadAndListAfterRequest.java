/*
 * Request object for reading a public account's feed page, sent with session and ecode; numeric
 * fields default to 0 until set.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 公共账号feed列表
 */
public class MtopSnsFeedReadAndListAfterRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sns.feed.readAndListAfter";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long snsId = 0;
    public long timestamp = 0;
    /**
     * An int direction code; its values are not defined here.
     */
    public int direction = 0;
    public int pageSize = 0;
    public int curPage = 0;
}
