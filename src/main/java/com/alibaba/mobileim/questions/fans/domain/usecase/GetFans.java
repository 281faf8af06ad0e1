/*
 * Reuses the GetUsers use case over a UsersRepository. Its RequestValues passes the user id, page
 * number and page size to the base request and always sets the base request's boolean flag to
 * true.
 */
package com.alibaba.mobileim.questions.fans.domain.usecase;

import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

public class GetFans extends GetUsers{

    public GetFans(UsersRepository usersRepository) {
        super(usersRepository);
    }

    public static final class RequestValues  extends GetUsers.RequestValues {

        public int pageNo;
        public int pageSize;
        public long userId;

        public RequestValues(long userId, int pageNo, int pageSize) {
            super(userId,pageNo, pageSize, true);
        }
    }
}
