/*
 * Shows a paged list of feedback entries for the activity and owner ids given in the intent. A
 * first page can arrive with the intent; otherwise LsFeedbackPresenter is asked for pages of 10.
 * The list view's paging listener and reFresh request page mPager, and mFeedbackCallback posts
 * each result to the main thread, where it advances mPager and feeds the list view. Loading states
 * go through the base class's notifyLsLoadFinished, with 1 after data arrives and 3 when the first
 * page fails.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackResponse;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsFeedbackPresenter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsFeedbackAdaper;

import java.util.ArrayList;

/**
 * 反馈列表页面
 */
public class LightServiceFeedbackListActivity extends LsCommonLoadingActivity implements AdapterView.OnItemClickListener {
    /**
     * 反馈列表
     */
    public static final String FEEDBACKLIST = "feedbackList";

    /**
     * 还有拉取，默认true
     */
    public static final String HasMore = "hasMore";

    /**
     * 是否由意图跳转，默认true
     */
    public static final String HasIntent = "HasIntent";
    /**
     * 显示活动的标题
     */
    public static final String ShowActTitle = HasIntent;

    private LsCustomListView mListView;
    private LsFeedbackAdaper mAdaper;
    private LsFeedbackPresenter mLsFeedbackPresenter;
    private ArrayList<FeedbackContent> mFeedbackContentList;

    private String mActivityId;
    private String mOwnId;
    /**
     * The next page to request, counting from 1; it rises by one after each successful page.
     */
    private int mPager = 1;
    private boolean mHasIntent;
    private boolean mShowActTitle;
    private boolean mHasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is set up only outside debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("");
        }
        setContentView(R.layout.light_service_feedback_list);
        setLoadingActivityTitle(setLsHeadView(R.layout.common_simple_title, (int) getResources().getDimension(R.dimen.title_bar_height)));

        Intent mIntent = getIntent();
        if (mIntent != null) {
            mActivityId = mIntent.getStringExtra("activityId");
            mOwnId = mIntent.getStringExtra("ownerId");
            mFeedbackContentList = mIntent.getParcelableArrayListExtra(FEEDBACKLIST);
            mHasMore = mIntent.getBooleanExtra(HasMore, true);
            mPager = 1;
            mHasIntent = mIntent.getBooleanExtra(HasIntent, true);
            // ShowActTitle is the same key as HasIntent, so both flags come from one extra. When
            // the extra is absent, mHasIntent defaults to true and mShowActTitle to false.
            mShowActTitle = mIntent.getBooleanExtra(HasIntent, false);
            // both ids are parsed below, so neither may be missing
            if (mActivityId == null || mOwnId == null) {
                finish();
                return;
            }
        }
        // The presenter is bound to the current account.
        mLsFeedbackPresenter = new LsFeedbackPresenter(WangXinApi.getInstance().getAccount());

        // A list of exactly 10 counts as a full first page, so more may follow and the next
        // request is page 2. A list of 1 to 9 is treated as the only page whatever the hasMore
        // extra says, and null or empty triggers a server request for page 1.
        if (mFeedbackContentList != null && mFeedbackContentList.size() == 10) {
            notifyLsLoadFinished(1);
            mPager = 2;
            mListView.onFinishLoading(mHasMore, mFeedbackContentList);

        } else if (mFeedbackContentList != null && mFeedbackContentList.size() > 0) {
            notifyLsLoadFinished(1);
            mListView.onFinishLoading(false, mFeedbackContentList);

        } else {
            mFeedbackContentList = new ArrayList<FeedbackContent>();
            mLsFeedbackPresenter.queryFeedbackList(Long.parseLong(mActivityId), mPager, Long.parseLong(mOwnId), 10, mFeedbackCallback);
        }
    }

    private void init() {
        setTitle(R.string.all_activity_feedback);
        setBackListener();
        mListView = (LsCustomListView) findViewById(R.id.paging_list_view);
        // The adapter gets mShowActTitle to choose how rows are drawn.
        mAdaper = new LsFeedbackAdaper(this, mShowActTitle);

        mListView.setAdapter(mAdaper);
        mListView.setTransitionEffect(new SlideInEffect());
        // Row clicks are wired only when mHasIntent is true.
        if (mHasIntent) {
            mListView.setOnItemClickListener(this);
        }
        ((TextView) findViewById(R.id.title_back)).setText("");
        mAdaper.notifyDataSetChanged();

        // Each scroll to the end asks for page mPager, 10 items at a time.
        mListView.setPagingableListener(new LsCustomListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                mLsFeedbackPresenter.queryFeedbackList(Long.parseLong(mActivityId), mPager, Long.parseLong(mOwnId), 10,
                        mFeedbackCallback);

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position >= 0 && position < mAdaper.getCount() && mAdaper.getItem(position) != null) {
        }

    }

    @Override
    protected void initLsViews() {
        init();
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
        return null;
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
        // Restarts at page 1; a success then moves mPager to 2.
        mPager = 1;
        mLsFeedbackPresenter.queryFeedbackList(Long.parseLong(mActivityId), mPager, Long.parseLong(mOwnId), 10,
                mFeedbackCallback);
    }

    /**
     * Styles the header from setLsHeadView: a white background, a blank back label that closes the
     * page, the title text and a blank button.
     */
    private void setLoadingActivityTitle(View v) {
        v.setBackgroundColor(Color.WHITE);
        ((TextView) v.findViewById(R.id.title_back)).setText("");
        v.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) v.findViewById(R.id.title_text)).setText(getResources().getString(R.string.all_activity_feedback));
        ((TextView) v.findViewById(R.id.title_button)).setText("");
    }

    private IWxCallback mFeedbackCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            // Only a single FeedbackResponse is accepted; any other result shape is ignored, and
            // the loading state stays as it was.
            if (result != null && result.length == 1 && result[0] instanceof FeedbackResponse) {
                final FeedbackResponse t = (FeedbackResponse) result[0];
                if (t != null) {
                    // Views are touched only on the handler's thread, because the callback thread
                    // is not fixed here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLsLoadFinished(1);
                            // This local shadows the field, so each page goes straight to the list
                            // view and the field is not updated.
                            ArrayList<FeedbackContent> mFeedbackContentList = (ArrayList<FeedbackContent>) t.getDataList();
                            // Paging continues only when the string is exactly "true"; null or any
                            // other text ends it.
                            boolean mHasMore = "true".equals(t.getHasMore());
                            // For example, after page 1 arrives mPager becomes 2, and the next
                            // scroll requests page 2.
                            mPager++;
                            mListView.onFinishLoading(mHasMore, mFeedbackContentList);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(int errCode, String description) {
            // A failed first page shows the failure view with its refresh; a failed later page ends
            // the loading, and the next scroll asks for it again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPager == 1) {
                        notifyLsLoadFinished(3);
                    } else {
                        mListView.onFinishLoading(true, new ArrayList<FeedbackContent>());
                    }
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }
    };


    /**
     * Created during field initialisation on the thread that builds the activity, so posts run on
     * that thread's looper.
     */
    private Handler mHandler = new Handler();
}
