/*
 * Implements QuestionsDataSource as an in-process double for the network-backed source, so code
 * written against the interface can be wired to it instead. A static LinkedHashMap from string
 * keys to QuestionsResponse values is shared by every instance. Because the map is static, its
 * contents outlive any single instance. LinkedHashMap keeps entries in insertion order, so
 * iterating the map returns them in the order they were added.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote;

import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsDataSource;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

/**
 * Stub implementation of the remote data source.
 */
public class FakeQuestionsRemoteDataSource implements QuestionsDataSource {

    private static final Map<String, QuestionsResponse> TASKS_SERVICE_DATA = new LinkedHashMap<>();

    /**
     * Takes any number of responses as a varargs array. A call with no arguments passes a
     * zero-length array, not null.
     */
    public void addQuestions(QuestionsResponse... answers) {

    }

    @Override
    public Observable<FavorX.ResponseValue> followQuestion(FollowQuestion.RequestValues values) {
        return null;
    }

    @Override
    public Observable<DeleteQuestion.ResponseValue> deleteQuestion(DeleteQuestion.RequestValues values) {
        return null;
    }

    @Override
    public Observable<CreateQuestion.ResponseValue> createQuestion(CreateQuestion.RequestValues values) {
        return null;
    }

    @Override
    public Observable<GetQuestions.ResponseValue> getQuestions(GetQuestions.RequestValues requestValues) {
        return null;
    }

    @Override
    public void saveQuestions(GetQuestions.RequestValues requestValues, GetQuestions.ResponseValue responseValue) {

    }
}
