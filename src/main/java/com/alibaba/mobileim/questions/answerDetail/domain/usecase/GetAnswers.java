/*
 * Fetches a page of answers for a question and passes the request unchanged to the answers
 * repository. RequestValues holds the question id, its source, paging values, a flag for also
 * loading the question, and an optional list of answer ids. getKey turns every one of those fields
 * into a single string, so requests with equal fields give equal strings.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.getanswerlist.AnswersResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;

import java.util.List;

import rx.Observable;

/**
 * 获取回复(列表)
 */
public class GetAnswers extends UseCase<GetAnswers.RequestValues, GetAnswers.ResponseValue> {

    private final AnswersRepository mAnswersRepository;

    public GetAnswers(AnswersRepository repository) {
        mAnswersRepository = repository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        return mAnswersRepository.getAnswers(requestValues);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public long id;// 问题id
        public int source;// 问题的来源
        public int pageNo;
        public int pageSize;
        public boolean withQuestion;
        /**
         * Raw List; getKey reads the elements only through get(i) and string concatenation, so any
         * element type is accepted.
         */
        public List answerIds;// 回答的id列表，可为null

        public RequestValues(long id, int source, int pageNo, int pageSize, boolean withQuestion, List answerIds) {
            this.id = id;
            this.source = source;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.withQuestion = withQuestion;
            this.answerIds = answerIds;
        }


        /**
         * Each id is written with a comma before it, so ids 7 and 9 give "[,7,9]". A null list and
         * an empty list both give "[]", so both produce the same key.
         */
        public String getKey() {
            StringBuilder sb = new StringBuilder("[");
            if (this.answerIds != null) {
                for (int i = 0; i < this.answerIds.size(); i++) {
                    sb.append("," + this.answerIds.get(i));
                }
            }
            sb.append("]");
            return "GetAnswers.RequestValues{"
                    + "id="
                    + id
                    + ", source="
                    + source
                    + ", pageNo="
                    + pageNo
                    + ", pageSize="
                    + pageSize
                    + ", withQuestion =" + withQuestion + ",answerIds ="
                    + sb.toString()
                    + "}";
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final AnswersResponse answers;

        /**
         * The parameter is named comments, but it holds the AnswersResponse that getAnswers
         * returns.
         */
        public ResponseValue(@NonNull AnswersResponse comments) {
            answers = comments;
        }

        public AnswersResponse getAnswers() {
            return answers;
        }
    }
}
