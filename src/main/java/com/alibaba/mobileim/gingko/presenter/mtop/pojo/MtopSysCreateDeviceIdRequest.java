/*
 * Request object for the device id creation call, sent with neither session nor ecode; its eight
 * string fields start null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 生成设备id
 */
public class MtopSysCreateDeviceIdRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sys.createDeviceId";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String c0 = null;
    public String c1 = null;
    public String c2 = null;
    public String c3 = null;
    public String c4 = null;
    public String c5 = null;
    public String c6 = null;
    public String c7 = null;
}
