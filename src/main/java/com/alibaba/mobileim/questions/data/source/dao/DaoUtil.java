/*
 * Keeps one DaoSession per user id in a static map. It opens that user's database file on the
 * first request and reuses the session after that, and the nested helper creates all four cache
 * tables when the file is new.
 */
package com.alibaba.mobileim.questions.data.source.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens each user's Q&A cache database once and keeps its session.
 */
public class DaoUtil {

    private static final int SCHEMA_VERSION = 1;

    private static final Map<String, DaoSession> sSessions = new HashMap<String, DaoSession>();

    public static DaoSession getQuestionsDaosession(String userId) {
        // Locking the map makes the lookup and the insert one step, so two threads asking for the
        // same user cannot open two sessions.
        synchronized (sSessions) {
            DaoSession session = sSessions.get(userId);
            if (session == null) {
                // For user id 42 the file is questions_42.db in the application's database folder,
                // opened writable.
                SQLiteDatabase db = new OpenHelper(IMChannel.getApplication(), "questions_" + userId + ".db").getWritableDatabase();
                session = new DaoSession(db);
                sSessions.put(userId, session);
            }
            return session;
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            QuestionsDao.createTable(db, true);
            AnswersDao.createTable(db, true);
            CommentsDao.createTable(db, true);
            UsersDao.createTable(db, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
