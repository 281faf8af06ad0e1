/*
 * Request object for the bad-report call, holding its API name, version, session and ecode flags,
 * and the reported item's id and type.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopDoBadReportRequest implements IMTOPDataObject {
    public final String API_NAME = "com.taobao.counselcomm.badReport";
    public final String VERSION = "1.0";
    public boolean NEED_ECODE = true; // 需要带上ecode参数
    public boolean NEED_SESSION = true; // 需要带上session


    private long id = 0;
    private long type = 0;

    /**
     * Copies id and type when it is built, so later changes to values are not seen; a null values
     * throws NullPointerException.
     */
    public MtopDoBadReportRequest(BadReport.RequestValues values) {
        id = values.id;
        type = values.type;
    }
}
