/*
 * Keeps one Dagger component per user id for each data area (questions, answers, comments, users,
 * plus a combined common component) and builds each one lazily on first request. Every getter
 * locks its own map and looks up the user id. On a miss it builds a component from the stored
 * Application and a UserIdModule for that id, then stores it, so later calls with the same id
 * return the same instance. initApplicationContext must run before any getter, because the
 * Application is read when a component is built. Nothing ever removes entries, so a cached
 * component lives as long as the class does.
 */
package com.alibaba.mobileim.questions.data.source;

import android.app.Application;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepositoryModule;
import com.alibaba.mobileim.questions.data.source.answers.DaggerAnswersRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepositoryModule;
import com.alibaba.mobileim.questions.data.source.comments.DaggerCommentsRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.questions.DaggerQuestionsRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryModule;
import com.alibaba.mobileim.questions.data.source.users.DaggerUsersRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.users.UsersRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.users.UsersRepositoryModule;

import java.util.HashMap;
import java.util.Map;

/**
 * questions数据仓库的调解器
 * 客户可能会采取两种方案来使用数据仓库：<br>
 * <li>包含诸如Dagger这样的依赖注入技术<br>
 * <li>不包含依赖注入技术的POJO
 */
public class QuestionsMediator {

    /**
     * Cache keyed by user id and guarded by synchronizing on the map itself. HashMap accepts a
     * null key, so a null id gets its own component.
     */
    private static Map<String, QuestionsRepositoryComponent> mQuestionsRepositoryComponentStore =
            new HashMap<String, QuestionsRepositoryComponent>();
    /**
     * Same per-user cache pattern for answers components, with its own lock.
     */
    private static Map<String, AnswersRepositoryComponent> mAnswersRepositoryComponentStore =
            new HashMap<String, AnswersRepositoryComponent>();
    /**
     * Per-user cache for comments components, with its own lock.
     */
    private static Map<String, CommentsRepositoryComponent> mCommentsRepositoryComponentStore =
            new HashMap<String, CommentsRepositoryComponent>();
    /**
     * Per-user cache for users components, with its own lock.
     */
    private static Map<String, UsersRepositoryComponent> mUsersRepositoryComponentStore =
            new HashMap<String, UsersRepositoryComponent>();
    /**
     * Per-user cache for the combined component, kept apart from the four per-area caches.
     */
    private static Map<String, CommonRepositoryComponent> mCommonRepositoryComponentStore =
            new HashMap<String, CommonRepositoryComponent>();

    /**
     * Read at each component build, not at init. A component built while this is still null keeps
     * a null Application in its ApplicationModule.
     */
    private static Application sApplicationContext;

    /**
     * 数据仓库的构造需要Application类型的Context。
     */
    public static void initApplicationContext(Application context) {
        // Only builds after this call see the new value. Components already cached keep the
        // Application they were built with.
        sApplicationContext = context;
    }

    /**
     * 获取指定用户的 QuestionsRepositoryComponent，按用户缓存
     */
    public static QuestionsRepositoryComponent getQuestionsRepositoryComponent(String userId) {
        // Locking the map makes the get-then-put atomic, so two threads asking for the same user
        // cannot each build a component. Each area has its own lock, so requests for different
        // areas do not block each other.
        synchronized (mQuestionsRepositoryComponentStore) {
            QuestionsRepositoryComponent component = mQuestionsRepositoryComponentStore.get(userId);
            if (component == null) {
                // Example: the first call for "u1" builds a component and stores it under "u1". A
                // second call for "u1" skips this branch and returns that stored object.
                component = DaggerQuestionsRepositoryComponent.builder()
                        .applicationModule(new ApplicationModule(sApplicationContext))
                        .userIdModule(new UserIdModule(userId))
                        .questionsRepositoryModule(new QuestionsRepositoryModule())
                        .build();
                mQuestionsRepositoryComponentStore.put(userId, component);
            }
            return component;
        }
    }

    /**
     * 获取指定用户的 AnswersRepositoryComponent，按用户缓存
     */
    public static AnswersRepositoryComponent getAnswersRepositoryComponent(String userId) {
        synchronized (mAnswersRepositoryComponentStore) {
            AnswersRepositoryComponent component = mAnswersRepositoryComponentStore.get(userId);
            if (component == null) {
                component = DaggerAnswersRepositoryComponent.builder()
                        .applicationModule(new ApplicationModule(sApplicationContext))
                        .userIdModule(new UserIdModule(userId))
                        .answersRepositoryModule(new AnswersRepositoryModule())
                        .build();
                mAnswersRepositoryComponentStore.put(userId, component);
            }
            return component;
        }
    }

    /**
     * 获取指定用户的 CommentsRepositoryComponent，按用户缓存
     */
    public static CommentsRepositoryComponent getCommentsRepositoryComponent(String userId) {
        synchronized (mCommentsRepositoryComponentStore) {
            CommentsRepositoryComponent component = mCommentsRepositoryComponentStore.get(userId);
            if (component == null) {
                component = DaggerCommentsRepositoryComponent.builder()
                        .applicationModule(new ApplicationModule(sApplicationContext))
                        .userIdModule(new UserIdModule(userId))
                        .commentsRepositoryModule(new CommentsRepositoryModule())
                        .build();
                mCommentsRepositoryComponentStore.put(userId, component);
            }
            return component;
        }
    }

    /**
     * 获取指定用户的 UsersRepositoryComponent，按用户缓存
     */
    public static UsersRepositoryComponent getUsersRepositoryComponent(String userId) {
        synchronized (mUsersRepositoryComponentStore) {
            UsersRepositoryComponent component = mUsersRepositoryComponentStore.get(userId);
            if (component == null) {
                component = DaggerUsersRepositoryComponent.builder()
                        .applicationModule(new ApplicationModule(sApplicationContext))
                        .userIdModule(new UserIdModule(userId))
                        .usersRepositoryModule(new UsersRepositoryModule())
                        .build();
                mUsersRepositoryComponentStore.put(userId, component);
            }
            return component;
        }
    }

    /**
     * Combines all four repository modules in one component, cached per user exactly like the
     * per-area getters.
     */
    public static CommonRepositoryComponent getCommonRepositoryComponent(String userId) {
        synchronized (mCommonRepositoryComponentStore) {
            CommonRepositoryComponent component = mCommonRepositoryComponentStore.get(userId);
            if (component == null) {
                // The builder receives fresh instances of all four repository modules together
                // with the shared application and user-id modules.
                component = DaggerCommonRepositoryComponent.builder()
                        .applicationModule(new ApplicationModule(sApplicationContext))
                        .userIdModule(new UserIdModule(userId))
                        .answersRepositoryModule(new AnswersRepositoryModule())
                        .questionsRepositoryModule(new QuestionsRepositoryModule())
                        .commentsRepositoryModule(new CommentsRepositoryModule())
                        .usersRepositoryModule(new UsersRepositoryModule())
                        .build();
                mCommonRepositoryComponentStore.put(userId, component);
            }
            return component;
        }
    }
}
