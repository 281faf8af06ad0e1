/*
 * Fetches user profiles. executeUseCase hands the whole RequestValues to
 * UsersRepository.getProfiles and returns that Observable as is, so the repository decides how the
 * id and nick lists are used and emits the ResponseValue wrapping a ProfilesResponse.
 */
package com.alibaba.mobileim.questions.userDetail.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.getprofilelist.ProfilesResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import java.util.List;

import rx.Observable;

public class GetProfiles extends UseCase<GetProfiles.RequestValues, GetProfiles.ResponseValue> {


    private final UsersRepository mUsersRepository;

    public GetProfiles(UsersRepository usersRepository) {

        mUsersRepository = usersRepository ;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(RequestValues requestValues) {

        return mUsersRepository.getProfiles(requestValues);
    }

    public final static class RequestValues implements UseCase.RequestValues {
        /**
         * Both lists are stored as given, with no null check or copy, so later changes the caller
         * makes to them are visible to the repository.
         */
        public List<Long> userIds;
        public List<String> userNicks;

        public RequestValues(List<Long> userIds,List<String> userNicks) {
            this.userIds = userIds ;
            this.userNicks =  userNicks ;
        }
    }

    public final static class ResponseValue implements UseCase.ResponseValue {

        private final ProfilesResponse response;

        public ResponseValue(@NonNull ProfilesResponse profilesResponse) {
            response = profilesResponse;
        }

        public ProfilesResponse getResponse() {
            return response;
        }
    }

}
