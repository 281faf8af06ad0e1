/*
 * Request object for the favors query, carrying the target type and paging values; unlike the
 * favored-users request it has no targetId.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopQueryFavorsRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.counselcomm.favor.user.queryFavoredTargetIds";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true; // 需要带上ecode参数
    public boolean NEED_SESSION = true; // 需要带上sessionId

    public int targetType = 0;
    public long pageNo = (long)0;
    public long pageSize = (long)0;

    /**
     * Copies the type and paging values from values; a null values throws NullPointerException.
     */
    public MtopQueryFavorsRequest(GetFavors.RequestValues values) {
        targetType = values.targetType;
        pageNo = values.pageNo;
        pageSize = values.pageSize;
    }
}
