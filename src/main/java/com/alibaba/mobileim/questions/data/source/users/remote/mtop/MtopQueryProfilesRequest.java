/*
 * Request body for the profile API, carrying the user id list and nick list from
 * GetProfiles.RequestValues. It also holds the public API name, version and flags. The lists are
 * kept by reference, so later changes to the request's lists show up here.
 */
package com.alibaba.mobileim.questions.data.source.users.remote.mtop;

import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopQueryProfilesRequest implements IMTOPDataObject {

    public String API_NAME = "com.taobao.counselcomm.usersProfile";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    List<Long> userIds;
    List<String> userNicks;

    public MtopQueryProfilesRequest(GetProfiles.RequestValues requestValues){
        this.userIds = requestValues.userIds;
        this.userNicks = requestValues.userNicks;
    }
}
