/*
 * Presents the list of users that a given user follows. It loads pages of followed users through
 * the UseCaseHandler, keeps a local copy in mInterestedPeopleList and pushes that copy to the
 * view. Follow and unfollow requests go through the same handler. On success the matching user's
 * favor flag is flipped, a FollowUserEvent is posted and the whole list is redrawn. While
 * registered on EventBus, the presenter also applies follow changes made on a user detail screen.
 * Calling getFirstPageInterested first moves the page counter to 2 for later getMorePageInterested
 * calls.
 */
package com.alibaba.mobileim.questions.interestedPeople;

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
import com.alibaba.mobileim.questions.interestedPeople.domain.usecase.GetFollowedUsers;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.wxlib.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class InterestedPeoplePresenter implements InterestedPeopleContract.Presenter{
    /**
     * Local mirror of every user shown. Follow results and incoming events change entries here,
     * and then the whole list is sent to the view again.
     */
    private List<User> mInterestedPeopleList = new ArrayList<>();

    /**
     * Next page that getMorePageInterested will request. Pages start at 1.
     */
    private int mCurrentPage = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Last page count reported by the server. It starts at 1, so before any response only page 1
     * counts as loadable.
     */
    private long totalPage = 1 ;
    /**
     * Stops getMorePageInterested from sending overlapping requests. Only that method sets or
     * clears this flag.
     */
    private boolean isPageLoading = false ;
    /**
     * Operator id put into posted FollowUserEvents. It stays 0 until setMySelfId is called.
     */
    private long mySelfId ;

    private InterestedPeopleContract.View mInterestedPeopleView;
    private UseCaseHandler mUseCaseHandler;

    private AnswersRepository mAnswersRepository;
    private CommentsRepository mCommentsRepository;
    private BaseRepository mBaseRepository;
    private final UsersRepository mUsersRepository ;

    @Inject
    public InterestedPeoplePresenter(UseCaseHandler useCaseHandler, InterestedPeopleContract.View interestedPeopleView
            , AnswersRepository answersRepository
            , CommentsRepository commentsRepository
            , BaseRepository baseRepository
            , UsersRepository usersRepository
            ){
        // The handler is kept only together with a non-null view. The repositories are stored in
        // every case.
        if (interestedPeopleView != null) {
            mInterestedPeopleView = interestedPeopleView;
            mUseCaseHandler = useCaseHandler;
        }

        mAnswersRepository = answersRepository;
        mCommentsRepository = commentsRepository;
        mBaseRepository = baseRepository;
        mUsersRepository = usersRepository ;
    }

    /**
     * Runs from the members injector right after construction, so the view receives the presenter
     * only once all fields are assigned.
     */
    @Inject
    void setupListeners() {
        mInterestedPeopleView.setPresenter(this);
    }
    @Override
    public void start() {
        mInterestedPeopleView.setTitle("\u5173\u6ce8\u7684\u4eba");
    }

    @Override
    public void registerEventBus() {
        // onEventMainThread below receives FollowUserEvents only between this call and
        // unregisterEventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Following maps to doCancel false and unfollowing to doCancel true. The Long id is unboxed on
     * the way, so a null id throws before any network check.
     */
    @Override
    public void favorInterestedPeople(Long userId) {
        favorOrDisFavorInterestedPeople(userId, false);
    }

    @Override
    public void disfavorInterestedPeople(Long userId) {
        favorOrDisFavorInterestedPeople(userId, true);
    }

    /**
     * With no network it shows a message and sends nothing. Otherwise it sends one follow or
     * unfollow request for userId and updates the list only when the server reports success.
     */
    void favorOrDisFavorInterestedPeople(final long userId, final boolean doCancel){
        if(!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())){
            mInterestedPeopleView.showMsg(R.string.question_net_null);
            return;
        }
        //调用接口，成功之后刷新界面
        FollowUser.RequestValues requestValues = new FollowUser.RequestValues(userId,doCancel);
        // The request runs on an io thread and results arrive on the main thread, so the list and
        // the view are only touched on the main thread.
        mUseCaseHandler.execute(new FavorAnswer(mBaseRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error shows a generic system error and leaves the list unchanged.
                        mInterestedPeopleView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(FavorX.ResponseValue responseValue) {
                        // Only a module that Boolean.valueOf turns into true counts as success.
                        // Anything else shows a network error and changes nothing locally.
                        Boolean result = Boolean.valueOf(responseValue.getResult().getModule());
                        if(result){
                            // Only the first user with a matching id is updated, and only one
                            // event is posted. If the id is not in the list, no event is posted,
                            // but the view is still redrawn with the unchanged list.
                            for(User user: mInterestedPeopleList){
                                if(user.getUserId().longValue() == userId){
                                    user.setIsFavor(!doCancel);
                                    // The last argument is the new follow state (!doCancel). The
                                    // FOLLOWED_LIST type means onEventMainThread, which only
                                    // handles USER_DETAIL, ignores this presenter's own events.
                                    EventBus.getDefault().post(new FollowUserEvent(mySelfId, userId, FollowUserEvent.FROM_TYPE.FOLLOWED_LIST, doCancel?false:true));
                                    break;
                                }
                            }
                            mInterestedPeopleView.replaceInterestedPeople(mInterestedPeopleList);
                        }else{
                            mInterestedPeopleView.showMsg(R.string.fail_with_net_error);
                        }
                    }
                });
    }

    @Override
    public void openUserDetail(Activity activity, Long userId) {
        QuestionTransGate.gotoUserDetailActivity(activity, userId);
    }

    @Override
    public void getMorePageInterested(final long userId) {
        // Drops the call silently while a page is in flight, so repeated triggers never ask for
        // the same page twice.
        if(isPageLoading){
            return;
        }

        if(!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())){
            mInterestedPeopleView.showMsg(R.string.question_net_null);
            return;
        }

        // For example, with totalPage 3, pages 2 and 3 load, mCurrentPage then becomes 4, and
        // every further call only shows the no-more view.
        if(mCurrentPage > totalPage){
            mInterestedPeopleView.showNoMore();
            return;
        }

        // Set only after every early return, so a rejected call never leaves the flag stuck on.
        isPageLoading = true ;

        GetFollowedUsers.RequestValues requestValues = new  GetFollowedUsers.RequestValues(userId, mCurrentPage, PAGE_SIZE);
        mUseCaseHandler.execute(new GetFollowedUsers(mUsersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetUsers.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted, onError and the finally block in onNext all clear the flag,
                        // so any outcome allows the next load.
                        isPageLoading = false ;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mInterestedPeopleView.showMsg(R.string.question_load_error);
                        isPageLoading = false ;
                    }

                    @Override
                    public void onNext(GetUsers.ResponseValue responseValue) {
                        try{
                            // A non-empty page is appended to both the view and the local list. An
                            // empty page still advances the counter, so the next call asks for the
                            // following page instead of repeating this one. A null list throws and
                            // lands in the catch without advancing.
                            if (!responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                mInterestedPeopleView.addInterestedPeople(responseValue.getUsersResponse().getModule().getList());
                                mInterestedPeopleList.addAll(responseValue.getUsersResponse().getModule().getList()) ;
                                mCurrentPage++;
                            }else if (responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                mCurrentPage++;
                            }
                            // totalPage is refreshed from every response. If anything above
                            // throws, a load error is shown and totalPage keeps its old
                            // value.
                            totalPage = Long.valueOf(responseValue.getUsersResponse().getModule().getTotalPage()) ;
                        }catch(Exception e) {
                            mInterestedPeopleView.showMsg(R.string.question_load_error);
                        }
                        finally {
                            isPageLoading = false ;
                        }
                    }
                });
    }

    @Override
    public void getFirstPageInterested(final long userId) {
        if(!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())){
            mInterestedPeopleView.showMsg(R.string.question_net_null);
            return ;
        }

        // Always requests page 1, whatever mCurrentPage holds.
        GetFollowedUsers.RequestValues requestValues = new  GetFollowedUsers.RequestValues(userId, 1, PAGE_SIZE);
        mUseCaseHandler.execute(new GetFollowedUsers(mUsersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetUsers.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mInterestedPeopleView.showMsg(R.string.question_load_error);
                    }

                    @Override
                    public void onNext(GetUsers.ResponseValue responseValue) {
                        try {
                            // A non-empty first page replaces both the view contents and the local
                            // list and moves paging to page 2. An empty list shows the empty view
                            // and keeps the old list. A null list does neither.
                            if((responseValue.getUsersResponse().getModule().getList() != null) && !responseValue.getUsersResponse().getModule().getList().isEmpty()){
                                mInterestedPeopleView.replaceInterestedPeople(responseValue.getUsersResponse().getModule().getList());
                                mInterestedPeopleList.clear();
                                mInterestedPeopleList.addAll(responseValue.getUsersResponse().getModule().getList()) ;
                                mCurrentPage = 2;
                            }else if ((responseValue.getUsersResponse().getModule().getList() != null) && responseValue.getUsersResponse().getModule().getList().isEmpty()) {
                                mInterestedPeopleView.showEmptyView();
                            }
                            // Updated even when the list is empty or null, so the next-page check
                            // uses the server's latest count.
                            totalPage = Long.valueOf(responseValue.getUsersResponse().getModule().getTotalPage()) ;
                        }catch(Exception e) {
                            // A null anywhere in the response chain ends here as a load error.
                            mInterestedPeopleView.showMsg(R.string.question_load_error);
                        }
                    }
                });
    }

    @Override
    public void setMySelfId(long selfId) {
        // Used as the operator id in events posted after a successful follow change.
        mySelfId = selfId ;
    }

    /**
     * EventBus calls this on the main thread for each FollowUserEvent while the presenter is
     * registered. It applies only events of type USER_DETAIL whose operatorId is -1. The first
     * user matching targetId takes the event's favor flag, and the list is redrawn. If no user
     * matches, nothing happens.
     */
    public void onEventMainThread(FollowUserEvent ev) {
        if (ev.type == FollowUserEvent.FROM_TYPE.USER_DETAIL) {
            long targetId = ev.targetId ;
            if (ev.operatorId == -1) {
                for (User user : mInterestedPeopleList) {
                    if (user.getUserId().longValue() == targetId) {
                        user.setIsFavor(ev.isFavor);
                        mInterestedPeopleView.replaceInterestedPeople(mInterestedPeopleList);
                        break;
                    }
                }
            }
        }
    }
}
