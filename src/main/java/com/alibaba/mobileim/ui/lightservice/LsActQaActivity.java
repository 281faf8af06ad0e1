/*
 * Lists the questions of a light-service activity in a paging list, in two modes set by the Type
 * extra. Type 3 loads all questions of the activity by page number, and type 1 loads the user's
 * questions awaiting a reply, using the creation time of the last loaded item as the cursor.
 * onCreate reads the extras and initData sends the first request, while initLsViews builds the
 * list, adapter, title button and question popup presenter. Every query response goes through
 * mtopUICallback, which moves the cursors forward, updates the loading state and hands the items
 * to the list. On back, the remaining question count is returned as the activity result.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingListView;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionsResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActQaAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.List;

public class LsActQaActivity extends LsCommonLoadingActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; QTotalCount is the key of the result extra set in
     * onBackPressed.
     */
    public static final String ActivityId = "ActivityId";
    public static final String QTotalCount = "QTotalCount";
    public static final String Type = "Type";
    public static final String OwnerNick = "OwnerNick";
    public static final String OwnerId = "OwnerId";
    public static final String IsOwnerQuestion = "IsOwnerQuestion";

    private long mActivityId;
    private String mOwnerNick;
    private String mOwnerId;
    private PagingListView mPagingListView;
    private LsActQaAdapter mLsActQaAdapter;
    private LsQaMenuPresenter mLsQaMenuPresenter;

    private int mType;
    private boolean mIsOwnerQuestion;
    /**
     * Paging state: mTotalCount is -1 until a response arrives, mNextPage is the cursor for type
     * 3, and mLastTime is the cursor for type 1.
     */
    private boolean mHasMore = true;
    private int mTotalCount = -1;
    private int mNextPage = 1;
    private long mLastTime = 0; // 已加载的最后一条提问的创建时间

    /**
     * Number of questions asked for in each request, in both modes.
     */
    private static int PageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNeedTBS and createPage run only when IMChannel.DEBUG is false.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("");
        }
        setContentView(R.layout.ls_act_qa_layout);
        ViewGroup rootView = (ViewGroup) setLsHeadView(R.layout.ls_common_title, (int)getResources().getDimension(R.dimen.ls_title_bar_height));
        View backBtn = rootView.findViewById(R.id.title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        Intent intent = getIntent();
        // The activity id and type default to 0; a type other than 1 or 3 makes initData send no
        // request.
        mActivityId = intent.getLongExtra(ActivityId, 0);
        mOwnerNick = intent.getStringExtra(OwnerNick);
        mOwnerId = intent.getStringExtra(OwnerId);
        mType = intent.getIntExtra(Type, 0);
        mIsOwnerQuestion = intent.getBooleanExtra(IsOwnerQuestion, false);
        
        initData();
    }

    private void initData() {
        if (mType == 3) {
            // Long.parseLong throws for a null or non-numeric owner id; the catch logs it and no
            // request is sent.
            try {
                // 查询所有提问
                LsActRest.queryQuestions(mActivityId, Long.parseLong(mOwnerId), mNextPage, PageSize, mType,  mtopUICallback);
            } catch (Throwable e) {
                WxLog.e("Throwable", e.getMessage(), e);
            }
        } else if (mType == 1) {
            // 查询待回复的提问
            LsArtistRest.queryMyQuestions(0, 0, PageSize, mType, mtopUICallback);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Returns mTotalCount minus the size of the adapter's feedback id set; for example, 12
            // total and 2 ids give 10. Nothing is returned before the first response (-1) or when
            // the difference is negative. Any exception is logged and the activity is finished.
            if (mTotalCount >= 0) {
                int size = mLsActQaAdapter.getFeedbackIdSet().size();
                int lastTotalCount = mTotalCount - size;
                if (lastTotalCount >= 0) {
                    Intent data = new Intent();
                    data.putExtra(QTotalCount, lastTotalCount);
                    setResult(RESULT_OK, data);
                }
            }
            super.onBackPressed();
        } catch (Exception e) {
            WxLog.w("Exception", e);
            finish();
        }
    }

    @Override
    protected void initLsViews() {
        mPagingListView = (PagingListView) findViewById(R.id.container);
        // The list starts out expecting more items; onLoadMoreItems sends a request only while the
        // last response reported more, by page number for type 3 or by mLastTime for type 1.
        mPagingListView.setHasMoreItems(true);
        mPagingListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (mHasMore) {
                    if (mType == 3) {
                        // 查询所有提问
                        LsActRest.queryQuestions(mActivityId, Long.parseLong(mOwnerId), mNextPage, PageSize, 3, mtopUICallback);
                    } else if (mType == 1) {
                        // 查询待回复的提问
                        LsArtistRest.queryMyQuestions(0, mLastTime, PageSize, mType, mtopUICallback);
                    }
                }
            }
        });
        mLsActQaAdapter = new LsActQaAdapter(LsActQaActivity.this, mPagingListView, mActivityId, mOwnerNick, mType, mIsOwnerQuestion);
        mPagingListView.setAdapter(mLsActQaAdapter);
        
        // The title button opens the question popup; it is hidden for type 1 and when
        // mIsOwnerQuestion is set.
        TextView tv = (TextView) findViewById(R.id.title_button);
        tv.setText("我要提问");
        tv.setOnClickListener(this);
        tv.setBackgroundDrawable(null);
        tv.setVisibility(View.VISIBLE);
        if (mType == 3) {
            setTitle("所有提问");
        } else if (mType == 1) {
            setTitle(R.string.ls_my_questions);
            tv.setVisibility(View.GONE);
        }
        
        if (mIsOwnerQuestion) {
            tv.setVisibility(View.GONE);
        }
        
        // New questions posted through the presenter come back through mQaOnAsyncMtopUICallback.
        mLsQaMenuPresenter =  new LsQaMenuPresenter(LsActQaActivity.this, mPagingListView, mAccount);
        mLsQaMenuPresenter.initQaView(String.valueOf(mActivityId), mQaOnAsyncMtopUICallback, null, null);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    protected SpannableString getFailTextString() {
        return null;
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        return true;
    }

    @Override
    protected String getEmptyTextString() {
        return "您还没有待回复的提问哦~";
    }

    @Override
    protected String getEmptyTextActionString() {
        return null;
    }

    @Override
    protected View.OnClickListener getEmptyTextActionClickListener() {
        return null;
    }

    @Override
    protected void reFresh() {
        // Both cursors are reset before the first page is asked for again, so the empty and fail
        // checks in mtopUICallback treat the result as a first load.
        mLastTime = 0;
        mNextPage = 1;
        if (mType == 3) {
            // 查询所有提问
            LsActRest.queryQuestions(mActivityId, Long.parseLong(mOwnerId), mNextPage, PageSize, 3, mtopUICallback);
        } else if (mType == 1) {
            // 查询待回复的提问
            LsArtistRest.queryMyQuestions(0, mLastTime, PageSize, mType, mtopUICallback);
        }
    }
    
    /**
     * A non-empty page moves mNextPage forward, sets mLastTime from the last item's gmtCreate, and
     * reports state 1. An empty list reports 2 and a null response reports 3, but only on the
     * first load (page still 1 for type 3, or time still 0 for type 1). Later pages that are empty
     * or fail do not replace the list with the empty or fail view.
     */
    private OnAsyncMtopUICallback<QueryQuestionsResponse> mtopUICallback = new OnAsyncMtopUICallback<QueryQuestionsResponse>() {
        @Override
        public void onUpdateUI(QueryQuestionsResponse response) {
            if (response != null) {
                List<QueryQuestionItem> list = response.getDataList();
                mHasMore = response.isHasMore();
                mTotalCount = response.getTotalCount();
                if (list != null && list.size() > 0) {
                    mNextPage++;
                    String sGmtCreat = list.get(list.size() -1).getGmtCreate();
                    if (sGmtCreat != null) {
                        mLastTime = Long.parseLong(sGmtCreat);
                    }
                    notifyLsLoadFinished(1);
                    // For type 1 the title shows the total, for example "待回复的提问(5)".
                    if (mType == 1 && mTotalCount > 0) {
                        LsActQaActivity.this.setTitle("待回复的提问(" + mTotalCount + ")");
                    }
                } else {
                    if (mType == 3 && mNextPage == 1) {
                        notifyLsLoadFinished(2);
                    } else if (mType == 1 && mLastTime == 0) {
                        notifyLsLoadFinished(2);
                    }
                }
                if (mPagingListView != null) {
                    // The list gets the has-more flag and the page even when the list is null or
                    // empty, which ends its loading indicator.
                    mPagingListView.onFinishLoading(mHasMore, list);
                }
            } else {
                if (mType == 3 && mNextPage == 1) {
                    notifyLsLoadFinished(3);
                } else if (mType == 1 && mLastTime == 0) {
                    notifyLsLoadFinished(3);
                }
            }
        }
    };
    
    private OnAsyncMtopUICallback<QueryQuestionItem> mQaOnAsyncMtopUICallback = new OnAsyncMtopUICallback<QueryQuestionItem>() {
        // On success the popup is closed and the new question goes to the top of the adapter's
        // data; an error text is shown as a toast, and a null response is ignored.
        @Override
        public void onUpdateUI(QueryQuestionItem response) {
            if (response != null && response.getErrorRet() == null) {
                mLsQaMenuPresenter.hidePopMenu();
                mLsActQaAdapter.getData().add(0, response);
                mLsActQaAdapter.notifyDataSetChanged();
            } else if (response != null && response.getErrorRet() != null) {
                NotificationUtils.showToast(response.getErrorRet(), IMChannel.getApplication());
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back button goes through onBackPressed so the remaining count is set as the result;
        // the title button opens the popup in mode 1.
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_button:
                mLsQaMenuPresenter.showPopMenu(1, null, null, null, null);
                break;
        }
    }
}
