/*
 * Defines the use case that submits a video answer to a question. executeUseCase hands the whole
 * RequestValues bundle to the answers repository and returns that repository's Observable
 * unchanged. RequestValues carries the target question id and the video's name, source URL,
 * preview picture, height, width, size and duration. ResponseValue wraps the LongResponse that the
 * caller reads back.
 */
package com.alibaba.mobileim.questions.questionDetail.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.LongResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;

import rx.Observable;

public class CreateAnswer extends UseCase<CreateAnswer.RequestValues, CreateAnswer.ResponseValue>{
    /**
     * Final and set only in the constructor, so each instance talks to one repository for its
     * whole life.
     */
    private final AnswersRepository mAnswersRepository;

    public CreateAnswer( AnswersRepository answersRepository) {
        mAnswersRepository = answersRepository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        // The request object is passed through as it is, and nothing is added here; the repository
        // reads the fields it needs from it.
        return mAnswersRepository.createAnswer(requestValues);
    }

    public static class RequestValues implements UseCase.RequestValues {
        public String videoName;
        public String videoOriUrl;
        public String prePic;
        public long questionId;
        public long videoHeight;
        public long videoWidth;
        public long videoSize;
        /**
         * Duration is the only fractional field; height, width and size are whole longs.
         */
        public double videoTime;

        public RequestValues( String videoName, String videoOriUrl, String prePic, long questionId, long videoHeight, long videoWidth, long videoSize, double videoTime) {
            this.videoName = videoName;
            this.videoOriUrl = videoOriUrl;
            this.prePic = prePic;
            this.questionId = questionId;
            this.videoHeight = videoHeight;
            this.videoWidth = videoWidth;
            this.videoSize = videoSize;
            this.videoTime = videoTime;
        }
    }

    public final static class ResponseValue implements UseCase.ResponseValue {
        private final LongResponse result;

        public ResponseValue(@NonNull LongResponse result) {
            this.result = result;
        }

        public LongResponse getResult() {
            return result;
        }
    }
}
