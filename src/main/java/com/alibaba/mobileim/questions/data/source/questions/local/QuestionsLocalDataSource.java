/*
 * Serves question lists from a per-user local database cache and writes them back. Each user id
 * gets one instance, created lazily under a lock and kept in a static map, so every caller asking
 * for that id shares the same object. getQuestions finds a row by the request's key, parses its
 * stored JSON into a QuestionsResponse and wraps it in an Observable that emits at once.
 * saveQuestions serializes a response and writes it under the same key with insertOrReplace, so a
 * later get with an equal key reads back what was stored.
 */
package com.alibaba.mobileim.questions.data.source.questions.local;

import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.dao.DaoSession;
import com.alibaba.mobileim.questions.data.source.dao.DaoUtil;
import com.alibaba.mobileim.questions.data.source.dao.Questions;
import com.alibaba.mobileim.questions.data.source.dao.QuestionsDao;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsDataSource;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Concrete implementation of a data source as a db.
 */
public class QuestionsLocalDataSource implements QuestionsDataSource {

    private String userId;

    /**
     * Static registry shared across all users. It is only read and written while synchronized on
     * the map itself, inside get.
     */
    private static Map<String, QuestionsLocalDataSource> store = new HashMap<String, QuestionsLocalDataSource>();

    private QuestionsLocalDataSource(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the registered instance for userId, or creates and registers one. The lock makes the
     * check-then-put atomic, so two threads asking for the same id get one instance. A null userId
     * is a legal HashMap key and maps to its own instance.
     */
    public static QuestionsLocalDataSource get(String userId) {
        synchronized (store) {
            QuestionsLocalDataSource dataSource = store.get(userId);
            if (dataSource == null) {
                dataSource = new QuestionsLocalDataSource(userId);
                store.put(userId, dataSource);
            }

            return dataSource;
        }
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
        Observable<GetQuestions.ResponseValue> observable = null;

        try {
            DaoSession daoSession = DaoUtil.getQuestionsDaosession(userId);
            String key = requestValues.getKey();
            // If several rows share the key, only the first one returned is read.
            List<Questions> arr = daoSession.getQuestionsDao().queryBuilder().where(QuestionsDao.Properties.Key.eq(key)).build().list();
            if (arr != null && arr.size() > 0) {
                QuestionsResponse response = JSONUtil.make(arr.get(0).getValue(), QuestionsResponse.class);
                observable = Observable.just(new GetQuestions.ResponseValue(response));
            } else {
                // With no stored row, subscribers get an empty QuestionsResponse instead of an
                // error.
                observable = Observable.just(new GetQuestions.ResponseValue(new QuestionsResponse()));
            }
        } catch (Exception e) {

            // Any failure in opening the session, querying or parsing also produces an empty
            // response, so each subscription emits exactly one value and never calls onError.
            observable = Observable.just(new GetQuestions.ResponseValue(new QuestionsResponse()));
        }

        return observable;
    }

    @Override
    public void saveQuestions(GetQuestions.RequestValues requestValues, GetQuestions.ResponseValue responseValue) {
        DaoSession daoSession = DaoUtil.getQuestionsDaosession(userId);
        String key = requestValues.getKey();
        String value = JSONUtil.toString(responseValue.getQuestions());
        Questions questions = new Questions();
        questions.setKey(key);
        questions.setValue(value);
        // Stores the write time in epoch milliseconds next to the serialized payload. Unlike
        // getQuestions, nothing here is caught, so a database or serialization failure reaches the
        // caller.
        questions.setTime(System.currentTimeMillis());
        daoSession.getQuestionsDao().insertOrReplace(questions);
    }

}
