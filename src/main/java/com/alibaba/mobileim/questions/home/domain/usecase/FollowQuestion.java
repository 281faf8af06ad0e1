/*
 * Follows or unfollows a question by reusing FavorX and its BaseRepository unchanged; only the
 * request type is specialised.
 */
package com.alibaba.mobileim.questions.home.domain.usecase;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;

/**
 * 关注一个问答
 */

public class FollowQuestion extends FavorX {

    public FollowQuestion(BaseRepository baseRepository) {
        super(baseRepository);
    }

    public static final class RequestValues extends FavorX.RequestValues {

        /**
         * @param id      问题的id
         * @param isFavor 是否关注
         */
        public RequestValues(long id, boolean isFavor) {
            // Every request built here passes the fixed value 51, so callers supply only the
            // question id and the follow flag.
            super(id, 51, isFavor);
        }
    }

}
