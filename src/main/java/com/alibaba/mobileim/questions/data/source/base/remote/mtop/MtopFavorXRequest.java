/*
 * Request object for the favor call, carrying the target id and type and the doCancel flag copied
 * from FavorX.RequestValues.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopFavorXRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.counselcomm.favor.user.doFavor";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true; // 需要带上ecode参数
    public boolean NEED_SESSION = true; // 需要带上session

    public long targetId = (long)0;
    public int targetType = 0;
    public boolean doCancel = false;
    /**
     * Overwrites the field defaults, so each request holds exactly the values passed in when it
     * was built.
     */
    public MtopFavorXRequest(FavorX.RequestValues values) {
        targetId = values.targetId;
        targetType = values.targetType;
        doCancel = values.doCancel;
    }
}
