/*
 * Reuses the FavorX use case for answers; the nested RequestValues forwards the target id and the
 * cancel flag to FavorX, with the fixed value 54 as its second argument.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;

public class OpposeAnswer extends FavorX {
    public OpposeAnswer(BaseRepository repository) {
        super(repository);
    }

    public static final class RequestValues extends FavorX.RequestValues {
        public RequestValues(long targetId, boolean isCancel) {
            super(targetId, 54, isCancel);
        }
    }
}
