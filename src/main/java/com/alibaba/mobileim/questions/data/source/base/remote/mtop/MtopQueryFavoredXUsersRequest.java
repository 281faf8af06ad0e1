/*
 * Request object for the favored-users query, carrying the target id and type plus pageNo and
 * pageSize for paging.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavoredXUsers;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopQueryFavoredXUsersRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.counselcomm.favor.target.queryFavoredUserIds";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true; // 需要带上ecode参数
    public boolean NEED_SESSION = true; // 需要带上session

    public long targetId = (long)0;
    public int targetType = 0;
    public long pageNo = (long)0;
    public long pageSize = (long)0;

    /**
     * Copies the four parameters as given, with no range checks, so a zero pageSize or a negative
     * pageNo is sent unchanged.
     */
    public MtopQueryFavoredXUsersRequest(GetFavoredXUsers.RequestValues values) {
        targetId = values.targetId;
        targetType = values.targetType;
        pageNo = values.pageNo;
        pageSize = values.pageSize;
    }
}
