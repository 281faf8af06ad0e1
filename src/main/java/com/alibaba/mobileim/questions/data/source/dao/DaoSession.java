/*
 * Holds one DAO for each cache table of a single database. Each DAO gets its own DaoConfig over
 * the shared SQLiteDatabase and is registered under its entity class, so the session's generic
 * calls reach the matching table.
 */
package com.alibaba.mobileim.questions.data.source.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The four cache DAOs of one user's Q&A database.
 */
public class DaoSession extends AbstractDaoSession {

    private final QuestionsDao questionsDao;
    private final AnswersDao answersDao;
    private final CommentsDao commentsDao;
    private final UsersDao usersDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        questionsDao = new QuestionsDao(new DaoConfig(db, QuestionsDao.class), this);
        answersDao = new AnswersDao(new DaoConfig(db, AnswersDao.class), this);
        commentsDao = new CommentsDao(new DaoConfig(db, CommentsDao.class), this);
        usersDao = new UsersDao(new DaoConfig(db, UsersDao.class), this);
        // registerDao maps an entity class to its DAO, which lets AbstractDaoSession methods such
        // as insert(entity) find the table from the object's class.
        registerDao(Questions.class, questionsDao);
        registerDao(Answers.class, answersDao);
        registerDao(Comments.class, commentsDao);
        registerDao(Users.class, usersDao);
    }

    public QuestionsDao getQuestionsDao() {
        return questionsDao;
    }

    public AnswersDao getAnswersDao() {
        return answersDao;
    }

    public CommentsDao getCommentsDao() {
        return commentsDao;
    }

    public UsersDao getUsersDao() {
        return usersDao;
    }
}
