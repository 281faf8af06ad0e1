/*
 * Runs the question search screen. Typed text is throttled and passed to the presenter as a new
 * search, and scrolling to the bottom of the list asks for the next page or adds a footer. Tapping
 * a result opens its question detail. The presenter calls back through the View methods:
 * updateSearchList copies its results into mList, the list the adapter reads, and shows either the
 * list or the empty layout. Typing, scrolling and onDestroy use the presenter without a null
 * check, so setPresenter must run first. Event-bus registration happens in setPresenter or
 * onCreate and is undone in onDestroy.
 */
package com.alibaba.mobileim.questions.questionsearch;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.StringUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class QuestionSearchFragment extends BaseFragment implements View.OnClickListener, QuestionSearchContract.View {

    private TextView mCancelOrSearch;
    private View mClearIcon;
    private View mSearchEmptyLayout;
    private TextView mFailTv;
    private EditText mSearchInput;
    private RecyclerView mSearchListRv;
    private QuestionSearchAdapter mQuestionSearchAdapter;
    private View mSearchAskBtnLayout;

    /**
     * Holds the time in milliseconds of the last immediate search. 0 means the next search runs at
     * once.
     */
    private long mLastSearchTime;
    private QuestionSearchContract.Presenter mQuestionSearchPresenter;
    /**
     * The same instance is given to the adapter, so it must be changed in place and never
     * replaced.
     */
    private List<Question> mList = new ArrayList<>();
    private View mQuestionFooterView;
    /**
     * Holds the page number last requested for the current keyword. It is set to 1 on every new
     * search and raised by load-more.
     */
    private int mPage = 1;

    public static QuestionSearchFragment newInstance() {

        return new QuestionSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage("Page_ATS_Search");

        // A fragment restored with its activity is created before the activity sets the presenter;
        // setPresenter registers it then. The matching unregister is in onDestroy.
        if (mQuestionSearchPresenter != null) {
            mQuestionSearchPresenter.registerEventBus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.question_search_layout, container, false);
        mClearIcon = parentView.findViewById(R.id.clear_icon);
        mClearIcon.setOnClickListener(this);
        mCancelOrSearch = (TextView) parentView.findViewById(R.id.cancel_or_search);
        mCancelOrSearch.setOnClickListener(this);

        mSearchInput = ((EditText) parentView.findViewById(R.id.search_input));
        // Every text change, including the clearing done by the clear icon, goes through
        // afterTextChanged below.
        mSearchInput.addTextChangedListener(new TextWatcher() {
            // Searches the text as it stands once the throttle window is over.
            private final Runnable mDeferredSearch = new Runnable() {
                @Override
                public void run() {
                    // With the time reset to 0, the re-run afterTextChanged takes the immediate
                    // branch instead of posting another delay.
                    mLastSearchTime = 0;
                    afterTextChanged(mSearchInput.getText());
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw text, so it appears even for whitespace that is
                // never searched.
                if (s != null && s.length() > 0) {
                    mClearIcon.setVisibility(View.VISIBLE);
                } else {
                    mClearIcon.setVisibility(View.GONE);
                }
                String text = mSearchInput.getText().toString();
                // Empty or whitespace-only text sends no search and leaves the current results on
                // screen.
                if (TextUtils.isEmpty(text) || StringUtils.isBlank(text)) {
                    return;
                }

                // Throttle: a search runs only if more than 1000 ms passed since the last one. For
                // example, typing "abc" within one second searches "a" at once and "abc" when the
                // second is over. Later keystrokes in that window are deferred to its end.
                long currentTime = System.currentTimeMillis();
                // This drops any pending deferred search, so at most one is waiting and it uses
                // the newest text.
                mSearchInput.removeCallbacks(mDeferredSearch);
                if ((currentTime - mLastSearchTime) > 1000) {
                    mLastSearchTime = currentTime;
                    // A new keyword drops the old footer and restarts paging, so load-more counts
                    // from page 1 again.
                    mQuestionSearchPresenter.removeFooter();
                    mPage = 1;
                    mQuestionSearchPresenter.searchQuestion(text);
                } else {
                    // The delay is the rest of the window. Typing 300 ms after a search posts a
                    // 700 ms delay.
                    mSearchInput.postDelayed(mDeferredSearch, 1000 - (currentTime - mLastSearchTime));
                }
            }
        });

        mSearchEmptyLayout = parentView.findViewById(R.id.search_empty_layout);
        mFailTv = (TextView) mSearchEmptyLayout.findViewById(R.id.fail_tv);
        // Taps on the empty layout, and on the container below, only dismiss the keyboard through
        // onClick.
        mSearchEmptyLayout.setOnClickListener(this);

        mSearchAskBtnLayout = parentView.findViewById(R.id.search_ask_btn_layout);
        mSearchAskBtnLayout.setOnClickListener(this);

        parentView.findViewById(R.id.container).setOnClickListener(this);

        mQuestionFooterView = inflater.inflate(R.layout.question_footer_view, container, false);

        mSearchListRv = (RecyclerView) parentView.findViewById(R.id.search_list_rv);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mSearchListRv.setLayoutManager(linearLayoutManager);
        // Load-more runs when scrolling stops with the last row fully visible, and only if the
        // last scroll moved toward the end.
        mSearchListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                    // 判断是否滚动到底部，并且是向下滑动
                    if (lastVisibleItem == (linearLayoutManager.getItemCount() - 1)  && isSlidingToLast) {
                        //加载更多功能的代码
                        WxLog.d("test", "load more: " + lastVisibleItem);
                        // With no keyword there is nothing to page through.
                        String text = mSearchInput.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        // The page is raised before asking the presenter. After page 1, reaching
                        // the bottom asks about page 2.
                        mPage++;
                        if (mQuestionSearchPresenter.hasMoreQuestions(mPage)) {
                            mQuestionSearchPresenter.searchMoreQuestion(mPage, text);
                        } else if (mQuestionSearchPresenter.getTotalPage() > 1) {
                            // The list is redrawn only when addFooter reports a change, which
                            // avoids redundant refreshes at the bottom.
                            if (mQuestionSearchPresenter.addFooter()) {
                                updateSearchList();
                            }
                        }
                    }

                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the content moved toward the end of the list. Any other
                // scroll clears the flag.
                if (dy > 0) {
                    // 大于0表示向上滚动
                    isSlidingToLast = true;
                } else {
                    // 小于0表示向下滚动
                    isSlidingToLast = false;
                }
            }
        });

        mSearchListRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod();
                // Returning false lets the RecyclerView still handle the touch after the keyboard
                // is hidden.
                return false;
            }
        });

        // The adapter keeps the mList reference; updateSearchList fills it later.
        mQuestionSearchAdapter = new QuestionSearchAdapter(getActivity(), mList);
        mSearchListRv.setAdapter(mQuestionSearchAdapter);

        mQuestionSearchAdapter.setOnItemClickLitener(new QuestionSearchAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row index is looked up in the presenter's list, not mList, so both lists
                // must hold the same order.
                List<Question> list = mQuestionSearchPresenter.getSearchQuestionList();
                if (list == null) {
                    return;
                }
                TBS.Adv.ctrlClicked("Page_ATS_Search", CT.Button, "相关问题点击");
                Question question = list.get(position);
                CardContent content = question.getCardContent();
                // The footer row carries no card, so a tap on it opens nothing.
                if (content == null) {
                    return;
                }

                // Every card field the detail screen needs is passed directly, including both
                // share links.
                QuestionTransGate.gotoQuestionDetailActivity(getActivity(), content.getId(), content.getCreaterId(), content.getCreaterNick(),
                        content.getCreaterAvator(), content.getAnon(), content.getContent(), content.getIsFavor(),
                        content.getFavorNu(), content.getAnswerNu(), content.getPicList(), content.getUrlShareQuestionToWeChatOnly(), content.getUrlShareQuestionToPlatformOtherThanWeChat());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        return parentView;
    }

    @Override
    public boolean onBackPressed() { //处理返回键的点击方法
        return false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void clearGestureLayout() {

    }

    /**
     * One click handler serves the clear icon, cancel button, container, empty layout and ask
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_icon:
                // Clearing the text runs afterTextChanged, which hides the icon but sends no
                // search for empty text. The next lines are what empty the visible results.
                mSearchInput.setText("");
                hideInputMethod();
                mSearchListRv.setVisibility(View.GONE);
                mList.clear();
                mQuestionSearchAdapter.notifyDataSetChanged();
                break;
            case R.id.cancel_or_search:
                // Cancel closes the whole activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.container:
            case R.id.search_list_rv:
            case R.id.search_empty_layout:
                hideInputMethod();
                break;
            case R.id.search_ask_btn_layout:
                // The ask button opens the question-ask screen while this search screen stays
                // open.
                QuestionTransGate.gotoQuestionAskActivity(getActivity());
                TBS.Adv.ctrlClicked("Page_ATS_Search", CT.Button, "去提问点击");

                break;
            default:
                break;
        }
    }

    /**
     * The keyboard is hidden from the window that currently has focus, and only while the input
     * method reports itself active.
     */
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void updateSearchList() {
        // A null or empty result shows the empty layout; otherwise mList is replaced in place and
        // the adapter is notified.
        List<Question> list = mQuestionSearchPresenter.getSearchQuestionList();
        if (list != null && list.size() > 0) {
            mSearchListRv.setVisibility(View.VISIBLE);
            mSearchEmptyLayout.setVisibility(View.GONE);
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
            mQuestionSearchAdapter.notifyDataSetChanged();
        } else {
            showEmptyView();
        }
    }

    /**
     * The list and the empty layout are shown one at a time, never both.
     */
    private void showEmptyView() {
        mSearchListRv.setVisibility(View.GONE);
        mSearchEmptyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Before the fragment is added, registration waits for onCreate, so each presenter is
     * registered once.
     */
    @Override
    public void setPresenter(QuestionSearchContract.Presenter presenter) {
        mQuestionSearchPresenter = presenter;
        if (isAdded()) {
            presenter.registerEventBus();
        }
    }

    @Override
    public void showFail(String text) {
        // This only changes the text. The empty layout stays hidden until showEmptyView runs.
        mFailTv.setText(text);
    }

    @Override
    public void setEmptyBtn(boolean iscanGoQuestionAskActivity) {
        if (iscanGoQuestionAskActivity) {
            mSearchAskBtnLayout.setVisibility(View.VISIBLE);
        } else {
            mSearchAskBtnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the registration done in setPresenter or onCreate.
        mQuestionSearchPresenter.unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void refreshListView() {
        // The null check covers calls that arrive before onCreateView has created the adapter.
        if (mQuestionSearchAdapter != null) {
            mQuestionSearchAdapter.notifyDataSetChanged();
        }
    }
}
