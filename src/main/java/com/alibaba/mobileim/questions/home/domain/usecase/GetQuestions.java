/*
 * Fetches questions. Callers fill RequestValues with paging, filters and a user id, executeUseCase
 * forwards it unchanged to QuestionsRepository.getQuestions, and the Observable yields a
 * ResponseValue wrapping a QuestionsResponse. getKey turns every request field into one string, so
 * requests with equal field values share a key.
 */
package com.alibaba.mobileim.questions.home.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import java.util.List;

import rx.Observable;

/**
 * 获取问答列表
 */

public class GetQuestions extends UseCase<GetQuestions.RequestValues, GetQuestions.ResponseValue> {



    private final QuestionsRepository mQuestionRepository;

    public GetQuestions(QuestionsRepository questionRepository) {
        mQuestionRepository = questionRepository;
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public long userId;
        /**
         * The single constructor assigns every field, so these initial values are always
         * overwritten.
         */
        public int pageNo = 0;
        public int pageSize = 0;
        public String keyWord = null;
        public boolean hasAnswer = false;
        public String source = null;
        public String tag = null;
        public String cardTypes = null;
        /**
         * Raw List; getKey prints it with toString, so element order and each element's toString
         * affect the key.
         */
        public List questionIds;


        /**
         * Argument order differs from field order: userId and questionIds come last, after
         * cardTypes.
         */
        public RequestValues(int pageNo, int pageSize,String keyWord,boolean hasAnswer,String source,String tag,String cardTypes,long userId,List questionIds) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.keyWord = keyWord;
            this.hasAnswer = hasAnswer;
            this.source = source;
            this.tag = tag;
            this.cardTypes = cardTypes;
            this.userId = userId;
            this.questionIds = questionIds;
        }

        public String getKey() {
            // Null strings print as the text null, so a null keyWord yields keyWord='null', the
            // same as a keyword of the literal text null; a null questionIds prints
            // questionIds=null.
            return "GetQuestions.RequestValues{" +
                    "pageNo=" + pageNo +
                    ", pageSize=" + pageSize +
                    ", keyWord='" + keyWord + '\'' +
                    ", hasAnswer=" + hasAnswer +
                    ", source='" + source + '\'' +
                    ", tag='" + tag + '\'' +
                    ", cardTypes='" + cardTypes + '\'' +
                    ", userId=" + userId +
                    ", questionIds=" + questionIds +
                    '}';
        }
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(RequestValues requestValues) {
        // No checks happen here: a pageSize of 0 or null filters reach the repository as given.
        return mQuestionRepository.getQuestions(requestValues);
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final QuestionsResponse questions;

        public ResponseValue(@NonNull QuestionsResponse questions) {
            this.questions = questions;
        }

        public QuestionsResponse getQuestions() {
            return questions;
        }
    }

}
