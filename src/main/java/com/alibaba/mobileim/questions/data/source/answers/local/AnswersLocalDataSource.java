/*
 * Serves answer lists from a local database cache kept per user. get hands out one shared instance
 * for each user id. getAnswers finds a cached row by the request key and parses its JSON, and
 * saveAnswers turns a response into JSON and writes it under the same key. Both methods open the
 * DAO session for the instance's user id, so rows saved for one user are not seen by another
 * user's instance. A lookup that fails or finds nothing still emits one response, holding an empty
 * AnswersResponse.
 */
package com.alibaba.mobileim.questions.data.source.answers.local;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.base.domain.entity.getanswerlist.AnswersResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.answers.AnswersDataSource;
import com.alibaba.mobileim.questions.data.source.dao.Answers;
import com.alibaba.mobileim.questions.data.source.dao.AnswersDao;
import com.alibaba.mobileim.questions.data.source.dao.DaoSession;
import com.alibaba.mobileim.questions.data.source.dao.DaoUtil;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class AnswersLocalDataSource implements AnswersDataSource {

    /**
     * Holds the instances, keyed by user id. get guards it by synchronizing on the map itself; the
     * public constructor does not use it.
     */
    private static final Map<String, AnswersLocalDataSource> store = new HashMap<>();

    private String userId;

    public AnswersLocalDataSource(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the same instance for repeated calls with an equal user id, creating and registering
     * one on first use. HashMap accepts a null key, so a null id gets its own instance.
     */
    public static AnswersLocalDataSource get(String userId) {
        synchronized (store) {
            AnswersLocalDataSource source = store.get(userId);
            if (source == null) {
                source = new AnswersLocalDataSource(userId);
                store.put(userId, source);
            }
            return source;
        }
    }

    @Override
    public Observable<GetAnswers.ResponseValue> getAnswers(GetAnswers.RequestValues requestValues) {
        Observable<GetAnswers.ResponseValue> responseValueObservable;
        try {
            DaoSession daoSession = DaoUtil.getQuestionsDaosession(this.userId);
            String key = requestValues.getKey();
            // Rows are matched only by key. If several match, only the first is used, and its
            // stored time is not checked, so an old snapshot is returned as it is.
            List<Answers> list = daoSession.getAnswersDao().queryBuilder().where(AnswersDao.Properties.Key.eq(key)).build().list();
            if (list != null && list.size() > 0) {
                String value = list.get(0).getValue();
                AnswersResponse response = JSONUtil.make(value, AnswersResponse.class);
                responseValueObservable = Observable.just(new GetAnswers.ResponseValue(response));
            } else {
                // A miss gives an empty AnswersResponse rather than null, so subscribers can treat
                // it like any other result.
                responseValueObservable = Observable.just(new GetAnswers.ResponseValue(new AnswersResponse()));
            }
        } catch (Exception e) {
            // Any exception from the session, the query or the JSON parse also ends in an empty
            // response, so this Observable emits one item and never an error.
            responseValueObservable = Observable.just(new GetAnswers.ResponseValue(new AnswersResponse()));
        }
        return responseValueObservable;
    }

    @Override
    public Observable<CreateAnswer.ResponseValue> createAnswer(CreateAnswer.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<DeleteAnswer.ResponseValue> deleteAnswer(DeleteAnswer.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<FavorX.ResponseValue> favorAnswer(FavorAnswer.RequestValues requestValues) {
        return null;
    }

    @Override
    public void saveAnswers(GetAnswers.RequestValues requestValues, GetAnswers.ResponseValue responseValue) {
        DaoSession daoSession = DaoUtil.getQuestionsDaosession(this.userId);
        String key = requestValues.getKey();
        // The stored value is the JSON that getAnswers later parses back as AnswersResponse, so
        // getAnswers() here must return that type; time is the write moment in epoch milliseconds.
        String answersJson = JSONUtil.toString(responseValue.getAnswers());
        Answers answers = new Answers();
        answers.setKey(key);
        answers.setValue(answersJson);
        answers.setTime(System.currentTimeMillis());
        daoSession.getAnswersDao().insertOrReplace(answers);
    }
}
