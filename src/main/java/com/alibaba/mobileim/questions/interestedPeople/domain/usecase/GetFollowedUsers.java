/*
 * Use case that fetches users through the shared GetUsers base and the given repository, adding
 * only a request type whose constructor forwards its values to the base request.
 */
package com.alibaba.mobileim.questions.interestedPeople.domain.usecase;

import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

/**
 * 关注成员
 */

public class GetFollowedUsers extends GetUsers {

    public GetFollowedUsers(UsersRepository usersRepository) {
        super(usersRepository);
    }

    public final static class RequestValues extends GetUsers.RequestValues{

        public int pageNo;
        public int pageSize;
        public long userId;

        /**
         * Passes the user id, page number and page size on to the base request, with its last
         * argument always fixed to false.
         */
        public RequestValues(long userId, int pageNo, int pageSize) {
            super(userId, pageNo, pageSize , false);
        }
    }
}
