/*
 * Reuses the FavorX use case to follow a user. RequestValues fixes the favorite type, so callers
 * supply only the user id and the isDelete flag, and both are passed on unchanged.
 */
package com.alibaba.mobileim.questions.userDetail.domain.usecase;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;

/**
 * 关注用户
 */
public class FollowUser extends FavorX {


    public FollowUser(BaseRepository baseRepository) {
        super(baseRepository);
    }

    public final static class RequestValues extends FavorX.RequestValues {

        public RequestValues(long userId,boolean isDelete) {
            // 50: 关注用户的收藏类型
            super(userId, 50, isDelete);
        }
    }

}
