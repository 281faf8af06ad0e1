/*
 * Request object for input suggestions, sent with session and ecode, keyed by seller nick and
 * typed keywords.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 联想输入
 */
public class MtopTaobaoCbinteractionAssociationQueryRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.cbinteraction.association.query";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String sellerNick = null;
    public String keywords = null;
}
