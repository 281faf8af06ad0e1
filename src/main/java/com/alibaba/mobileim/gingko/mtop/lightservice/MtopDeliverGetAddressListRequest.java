/*
 * Address-list request data: the API name, the version and two flags, plus the sortType and
 * addrOption parameters, both 0 unless the caller sets them.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopDeliverGetAddressListRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.mtop.deliver.getAddressList";
    public String VERSION = "2.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long sortType = 0;
    public long addrOption = 0;
}
