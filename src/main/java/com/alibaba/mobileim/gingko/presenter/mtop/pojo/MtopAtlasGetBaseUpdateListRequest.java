/*
 * Request object for the base update list call, sent with neither session nor ecode; its other
 * public fields are the call's values.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 底库更新包列表
 */
public class MtopAtlasGetBaseUpdateListRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.atlas.getBaseUpdateList";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String androidVersion = null;
    /**
     * An int, so 0 is sent until set.
     */
    public int netStatus = 0;
    public String version = null;
    public String group = null;
    public String name = null;
    public String userId = null;
}
