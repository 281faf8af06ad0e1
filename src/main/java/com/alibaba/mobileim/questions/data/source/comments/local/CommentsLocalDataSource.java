/*
 * Caches comment lists per user in a local DAO table and serves them back as single-item
 * Observables. saveComments serialises a response to JSON and stores it under the request's key,
 * tagged with the user id. getComments reads the first row for a key back into a CommentsResponse.
 * deleteComment removes every row tagged with the user id. Instances are shared per user id
 * through get, so all callers for one user reach the same object and the same DaoUtil session.
 * Exceptions during reads and deletes become responses built from freshly constructed entities
 * rather than Observable errors.
 */
package com.alibaba.mobileim.questions.data.source.comments.local;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.FavorComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getcommentlist.CommentsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.comments.CommentsDataSource;
import com.alibaba.mobileim.questions.data.source.dao.Comments;
import com.alibaba.mobileim.questions.data.source.dao.CommentsDao;
import com.alibaba.mobileim.questions.data.source.dao.DaoSession;
import com.alibaba.mobileim.questions.data.source.dao.DaoUtil;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class CommentsLocalDataSource implements CommentsDataSource {

    /**
     * Registry of instances keyed by user id. get synchronizes on this map before reading or
     * adding, and nothing in this class removes an entry.
     */
    private static Map<String,CommentsLocalDataSource> store = new HashMap<>();
    private String userId;

    /**
     * Private so that instances only come from get, which keeps one instance per user id.
     */
    private CommentsLocalDataSource(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the single instance for a user id, creating and registering it on first use. HashMap
     * accepts a null key, so a null id also maps to one shared instance.
     */
    public static CommentsLocalDataSource get(String userId) {
        synchronized (store) {
            CommentsLocalDataSource ds = store.get(userId);
            if (null == ds) {
                ds = new CommentsLocalDataSource(userId);
                store.put(userId, ds);
            }
            return ds;
        }

    }

    @Override
    public Observable<FavorX.ResponseValue> favorComment(FavorComment.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<CreateComment.ResponseValue> createComment(CreateComment.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<DeleteComment.ResponseValue> deleteComment(DeleteComment.RequestValues requestValues) {
        try {
            // Deletion matches the extra column against this user id, which saveComments writes
            // into every row. So all of this user's cached comment lists are removed, not one key;
            // the request values are not read.
            DaoSession daoSession = DaoUtil.getQuestionsDaosession(userId);
            List<Comments> comments = daoSession.getCommentsDao().queryBuilder().where(CommentsDao.Properties.Extra.eq(userId)).build().list();
            if (comments != null && !comments.isEmpty()){
                for (Comments comment : comments) {
                    daoSession.getCommentsDao().delete(comment);
                }
            }
            // The success path and both catch paths return the same shape: a response wrapping a
            // newly constructed BooleanResponse.
            DeleteComment.ResponseValue result =  new DeleteComment.ResponseValue(new BooleanResponse());
            return Observable.just(result);
        } catch(Exception ex) {
            return Observable.just(new DeleteComment.ResponseValue(new BooleanResponse()));
        } catch(Throwable ex) {
            return Observable.just(new DeleteComment.ResponseValue(new BooleanResponse()));
        }
    }

    @Override
    public Observable<GetComments.ResponseValue> getComments(GetComments.RequestValues requestValues) {

        Observable<GetComments.ResponseValue> result = null;
        try {
            DaoSession daoSession = DaoUtil.getQuestionsDaosession(userId);
            String key = requestValues.getKey();

            // Rows are matched on the request's key, and only the first matching row is decoded.
            List<Comments> comments =
                    daoSession.getCommentsDao().queryBuilder().where(CommentsDao.Properties.Key.eq(key)).build().list();

            if (comments != null && comments.size() > 0) {
                String json = comments.get(0).getValue();
                // The stored value is the JSON written by saveComments, parsed back into the same
                // entity type.
                CommentsResponse commentsResponse = JSONUtil.make(json, CommentsResponse.class);
                result = Observable.just(new GetComments.ResponseValue(commentsResponse));
            } else {
                // A missing cache entry, or an exception in the catch below, still yields one item
                // wrapping an empty CommentsResponse, so subscribers never get an empty stream for
                // these cases.
                result = Observable.just(new GetComments.ResponseValue(new CommentsResponse()));
            }
        } catch(Exception ex) {
            result = Observable.just(new GetComments.ResponseValue(new CommentsResponse()));
        }
        return result;
    }

    @Override
    public void saveComments(GetComments.RequestValues requestValues, GetComments.ResponseValue responseValue) {

        // Not wrapped in try/catch, so DAO or JSON failures here reach the caller, unlike in the
        // read and delete paths.
        DaoSession daoSession = DaoUtil.getQuestionsDaosession(userId);
        String key = requestValues.getKey();
        String json = JSONUtil.toString(responseValue.getComments());

        Comments comments = new Comments();
        comments.setKey(key);
        comments.setValue(json);
        // The extra column gets the user id because deleteComment finds this user's rows by it.
        comments.setTime(System.currentTimeMillis());
        comments.setExtra(userId);

        daoSession.getCommentsDao().insertOrReplace(comments);
    }

}
