/*
 * Contract shared by the local answer source, the remote answer source and the repository that
 * combines them. Each read or write returns an rx Observable carrying the matching use-case
 * response. The exception is saveAnswers, which stores an already fetched result for a given
 * request and returns nothing.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;

import rx.Observable;

/**
 * Answers数据源接口
 */
public interface AnswersDataSource {

    /**
     * 根据问题的ID 获取 回答
     * @param getAnswers
     * @return
     */
    Observable<GetAnswers.ResponseValue> getAnswers(GetAnswers.RequestValues getAnswers);

    /**
     * 新增回答
     * @param getAnswers
     * @return
     */
    Observable<CreateAnswer.ResponseValue> createAnswer(CreateAnswer.RequestValues getAnswers);

    /**
     * 删除回答
     * @param getAnswers
     * @return
     */
    Observable<DeleteAnswer.ResponseValue> deleteAnswer(DeleteAnswer.RequestValues getAnswers);

    /**
     * 点赞回答
     * @param getAnswers
     * @return
     */
    Observable<FavorX.ResponseValue> favorAnswer(FavorAnswer.RequestValues getAnswers);
    /**
     * Stores a response under the request that produced it. The repository calls this for each
     * non-null remote result when its strategy says caching applies.
     */
    void saveAnswers (GetAnswers.RequestValues requestValues, GetAnswers.ResponseValue responseValue);
}
