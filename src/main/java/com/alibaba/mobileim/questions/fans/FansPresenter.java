/*
 * Drives a paged list of one user's fans and their follow toggles for a FansContract.View. A
 * first-page load replaces the list and resets the page cursor to 2. Load-more calls append later
 * pages until the cursor passes the server's total page count, and the isFansLoading flag keeps
 * one load-more in flight at a time. mFansList mirrors what the view shows, so follow results and
 * follow events from the user detail screen patch it and push it back to the view whole. Requests
 * run on the io scheduler and report on the main thread, and registerEventBus must be called
 * before follow changes made elsewhere reach this list.
 */
package com.alibaba.mobileim.questions.fans;

import android.app.Activity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.base.domain.entity.getfanlist.User;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;
import com.alibaba.mobileim.questions.eventbus.event.FollowUserEvent;
import com.alibaba.mobileim.questions.fans.domain.usecase.GetFans;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.wxlib.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FansPresenter implements FansContract.Presenter {

    private FansContract.View mFansView;

    private UseCaseHandler mUseCaseHandler;

    /**
     * Next page for load-more to request, counted from 1; every first-page result sets it to 2,
     * whether that page was empty or not.
     */
    private int mCurrentPage = 1;

    private static final int PAGE_SIZE = 20;

    /**
     * Copy of the rows shown in the view, kept so a fan's follow state can be patched and the
     * whole list redrawn.
     */
    private List<User> mFansList = new ArrayList<>();

    /**
     * Last total page count read from a response; it starts at 1, so a load-more before any
     * first-page result still asks for page 1.
     */
    private long totalFansPage = 1L;
    /**
     * True while a load-more request is out; cleared by that request's callbacks, or by a
     * first-page result that cancels it.
     */
    private boolean isFansLoading = false;

    /**
     * The load-more request in flight, if any. A first-page response cancels it.
     */
    private Subscription mMorePageSubscription;

    /**
     * Sent as the operator id in follow events posted from this list; it stays 0 until setMySelfId
     * is called.
     */
    private long mySelfId;

    private final AnswersRepository mAnswersRepository;
    private final CommentsRepository mCommentsRepository;
    private final BaseRepository mBaseRepository;
    private final UsersRepository mUsersRepository;

    /**
     * With a null view, both the view and the handler stay null, so setupListeners and every
     * request need a non-null view.
     */
    @Inject
    public FansPresenter(UseCaseHandler useCaseHandler, FansContract.View fansView,
                         AnswersRepository answersRepository,
                         CommentsRepository commentsRepository,
                         BaseRepository baseRepository,
                         UsersRepository usersRepository) {
        if (fansView != null) {
            this.mFansView = fansView;
            this.mUseCaseHandler = useCaseHandler;
        }
        mAnswersRepository = answersRepository;
        mCommentsRepository = commentsRepository;
        mBaseRepository = baseRepository;
        mUsersRepository = usersRepository;
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setMySelfId(long selfId) {
        mySelfId = selfId;
    }

    /**
     * Run by the members injector right after construction, so the view gets its presenter before
     * any request.
     */
    @Inject
    void setupListeners() {
        mFansView.setPresenter(this);
    }

    @Override
    public void start() {
        mFansView.setTitle("粉丝列表");
    }

    @Override
    public void getFirstPageFans(long userId) {
        // Without a network only a message is shown; no request is made and the current list stays
        // as it was.
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mFansView.showMsg(R.string.question_net_null);
            return;
        }

        GetFans.RequestValues requestValues =
                new GetFans.RequestValues(userId, 1, PAGE_SIZE);

        mUseCaseHandler.execute(new GetFans(mUsersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetUsers.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mFansView.showMsg(R.string.question_load_error);
                    }

                    @Override
                    public void onNext(GetUsers.ResponseValue responseValue) {
                        // Cancels an outstanding load-more so an older later page is not appended
                        // after the list is replaced; the cancelled subscriber then gets no
                        // callbacks, which is why the loading flag is cleared here.
                        if (mMorePageSubscription != null) {
                            mMorePageSubscription.unsubscribe();
                        }
                        isFansLoading = false;
                        try {
                            // A null anywhere along the response chain, or any exception while
                            // reading the total page, lands in the catch and shows the load error.
                            if (!responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                mFansView.replaceFanList(
                                        responseValue.getUsersResponse().getModule().getList());
                                mFansList.clear();
                                mFansList.addAll(
                                        responseValue.getUsersResponse().getModule().getList());
                                // 下一次加载从第二页开始
                                mCurrentPage = 2;
                            } else if (responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                // 第一页的粉丝列表为空，显示空白页
                                mFansList.clear();
                                // Set to 2 even for an empty first page; with a total page count
                                // of 0 or 1, the next load-more then shows no more without a
                                // request.
                                mCurrentPage = 2;
                                mFansView.showEmptyView();
                            }
                            // 总页码
                            totalFansPage =
                                    Long.valueOf(responseValue.
                                            getUsersResponse().getModule().getTotalPage());
                        } catch (Exception e) {
                            // 考虑到请求时刻API返回为空的情况，这里需要捕获这个异常
                            mFansView.showMsg(R.string.question_load_error);
                        }
                    }
                });

    }

    @Override
    public void getMorePageFans(long userId) {
        // A call made while a load-more is out is dropped without any message.
        if (!isFansLoading) {
            if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
                mFansView.showMsg(R.string.question_net_null);
                return;
            }

            // With totalFansPage 3, load-more fetches pages 2 and 3; after page 3 the cursor is 4,
            // and since 4 > 3 the next call shows no more.
            if (mCurrentPage > totalFansPage) {
                mFansView.showNoMore();
                return;
            }
            // Set before subscribing; onNext's finally, onCompleted and onError each clear it, so
            // one result, one failure or completion reopens loading.
            isFansLoading = true;

            GetFans.RequestValues requestValues =
                    new GetFans.RequestValues(userId, mCurrentPage, PAGE_SIZE);

            // Kept so a first-page result can cancel this request.
            mMorePageSubscription = mUseCaseHandler.execute(new GetFans(mUsersRepository), requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetUsers.ResponseValue>() {
                        @Override
                        public void onCompleted() {
                            isFansLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            mFansView.showMsg(R.string.question_load_error);
                            isFansLoading = false;
                        }

                        @Override
                        public void onNext(GetUsers.ResponseValue responseValue) {
                            try {
                                // Exceptions here go to an empty catch, so a bad page shows
                                // nothing, but the finally still clears the loading flag so the
                                // next load-more can run.
                                if (!responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                    mFansView.addFanList(
                                            responseValue.getUsersResponse().getModule().getList());
                                    mFansList.addAll(
                                            responseValue.getUsersResponse().getModule().getList());
                                    // 页码后移
                                    mCurrentPage++;
                                } else if (responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                    // 当前页为空列表，同样跳到下一页
                                    mCurrentPage++;
                                }
                                // 总页码
                                totalFansPage =
                                        Long.valueOf(responseValue.
                                                getUsersResponse().getModule().getTotalPage());
                            } catch (Exception e) {
                                // 考虑到请求时刻API返回为空的情况，这里需要捕获这个异常
                            } finally {
                                // 在请求回来之后，重置请求状态
                                isFansLoading = false;
                            }
                        }
                    });
        }
    }

    @Override
    public void favorFans(long userId) {
        // The flag passed is isDisFavor, so false here asks to follow and true in disfavorFans
        // asks to unfollow.
        favorOrDisFavorFans(userId, false);
    }

    @Override
    public void disfavorFans(long userId) {
        favorOrDisFavorFans(userId, true);
    }

    /**
     * On success this flips isFavor on the first fan with the given id, posts a FAN_LIST
     * FollowUserEvent and redraws the list; otherwise it shows the server's error message. Request
     * failures reach an empty onError and show nothing.
     */
    void favorOrDisFavorFans(long userId, boolean isDisFavor) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mFansView.showMsg(R.string.question_net_null);
            return;
        }

        final FollowUser.RequestValues requestValues =
                new FollowUser.RequestValues(userId, isDisFavor);

        mUseCaseHandler.execute(new FavorAnswer(mBaseRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FavorX.ResponseValue responseValue) {
                        // Success depends on the result's module value reading as true; any other
                        // value goes to the error message branch.
                        if (Boolean.valueOf(responseValue.getResult().getModule())) {
                            // If the id is not in mFansList, no event is posted, but the list is
                            // still redrawn.
                            for (User user1 : mFansList) {
                                if (user1.getUserId().longValue() == userId) {
                                    user1.setIsFavor(!isDisFavor);

                                    EventBus.getDefault().post(
                                            new FollowUserEvent(mySelfId, userId, FollowUserEvent.FROM_TYPE.FAN_LIST, !isDisFavor)
                                    );
                                    break;
                                }
                            }

                            mFansView.replaceFanList(mFansList);
                        } else {
                            mFansView.showMsg(responseValue.getResult().getErrMsg());
                        }

                    }
                });
    }

    @Override
    public void openUserDetail(Activity mActivity, Long targetUserId) {
        QuestionTransGate.gotoUserDetailActivity(mActivity, targetUserId);
    }

    /**
     * EventBus calls this on the main thread once registerEventBus has run. Only USER_DETAIL
     * events apply, so the FAN_LIST events this presenter posts itself are ignored. Only when
     * operatorId is -1L does the matching fan take the event's follow state and the list get
     * redrawn.
     */
    public void onEventMainThread(FollowUserEvent event) {
        if (event.type == FollowUserEvent.FROM_TYPE.USER_DETAIL) {
            long targetId = event.targetId;
            if (event.operatorId == -1L) {
                for (User user1 : mFansList) {
                    if (user1.getUserId().longValue() == targetId) {
                        user1.setIsFavor(event.isFavor);
                        mFansView.replaceFanList(mFansList);
                        break;
                    }
                }
            }
        }
    }

}
