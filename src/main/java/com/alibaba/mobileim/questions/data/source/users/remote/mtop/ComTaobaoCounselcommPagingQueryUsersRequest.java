/*
 * Request body for the paged user-list API, holding the API name, version and flags next to the
 * paging fields. The constructor copies owner id, page number, page size and the fans flag from
 * GetUsers.RequestValues.
 */
package com.alibaba.mobileim.questions.data.source.users.remote.mtop;

import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ComTaobaoCounselcommPagingQueryUsersRequest implements IMTOPDataObject {

    private String API_NAME = "com.taobao.counselcomm.pagingQueryFans";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    private long pageNo = 0;
    private long userId = 0;
    private long pageSize = 0;
    private boolean bFans = false;

    /**
     * Package-private, so only code in this package, such as MtopQueryUsers, builds it; the zero
     * and false defaults are always replaced here.
     */
    ComTaobaoCounselcommPagingQueryUsersRequest(GetUsers.RequestValues requestValues){
        this.userId = requestValues.userId;
        this.pageNo = requestValues.pageNo;
        this.pageSize = requestValues.pageSize;
        this.bFans = requestValues.bFans;
    }
}
