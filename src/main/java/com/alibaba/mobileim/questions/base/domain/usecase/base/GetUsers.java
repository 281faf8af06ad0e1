/*
 * Fetches one page of a user's fans or followed users through the injected UsersRepository, with
 * the bFans flag choosing which list. The response wraps a UsersResponse. A request can also
 * render itself as a text key built from all four of its fields.
 */
package com.alibaba.mobileim.questions.base.domain.usecase.base;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.getfanlist.UsersResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import rx.Observable;

/**
 * 获取粉丝列表或关注列表用例.
 */
public class GetUsers extends UseCase<GetUsers.RequestValues, GetUsers
        .ResponseValue> {


    private UsersRepository mUsersRepository;

    public GetUsers(UsersRepository usersRepository) {
        mUsersRepository = usersRepository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(
            final RequestValues values) {
        // The user id, paging and list choice are passed through unchanged, and the repository
        // decides how to load them.
        return mUsersRepository.getUsers(values);
    }

    public static class RequestValues implements UseCase.RequestValues {

        // 根据bFans的值,获取粉丝列表/关注列表
        public long userId;
        public int pageNo;
        public int pageSize;
        public boolean bFans = false;// false:获取关注列表,true:获取粉丝列表

        public RequestValues(long userId, int pageNo, int pageSize, boolean bFans) {
            this.userId = userId;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.bFans = bFans;
        }

        /**
         * Equal field values give equal strings, so the key identifies a request by its content.
         * For userId 7, page 1, size 20 and fans, the key is GetUsers.RequestValues{userId=7,
         * pageNo=1, pageSize=20, bFans=true}.
         */
        public String getKey() {
            return "GetUsers.RequestValues{" +
                    "userId=" + userId +
                    ", pageNo=" + pageNo +
                    ", pageSize=" + pageSize +
                    ", bFans=" + bFans +
                    '}';
        }
    }

    /**
     * Data received from a request.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final UsersResponse usersResponse;

        public ResponseValue(@NonNull UsersResponse usersResponse) {
            this.usersResponse = usersResponse;
        }

        public UsersResponse getUsersResponse() {
            return usersResponse;
        }
    }
}
