package com.alibaba.mobileim.questions.base.domain.entity.getprofilelist;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;

import java.util.List;

/**
 * Reply of the profile query: one profile for each user id asked.
 */
public class ProfilesResponse extends BaseResponse {
    private List<Profile> module;

    public List<Profile> getModule() {
        return module;
    }

    public void setModule(List<Profile> module) {
        this.module = module;
    }
}
