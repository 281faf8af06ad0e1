package com.alibaba.mobileim.ui.lightservice;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.OwnerInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.ui.model.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Detail screen for one activity. initStatus lays out the bottom bar and state hint from
 * mfrontStatus, with separate branches for the owner and for visitors. Feedback and Q&A lists are
 * built lazily.
 */
public class LightServiceActDetailActivity extends LsCommonLoadingActivity
        implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener {

    private LightServiceManager mLightServiceManager;
    private int mUserStatus;
    private int mfrontStatus;
    private ActivityDetail mActivityDetail;
    private View mLsSignUpLayout;
    private TextView mSignUpButton;
    private ImageView mSignUpIv;
    private View mLsDivider;
    private TextView mInterestButton;
    private ImageView mInterestIv;
    private View mLsInterestLayout;
    private TextView mActStateHintTv;
    private View mLsQaBottomLayout;
    private View mLsStudentLayout;
    private Handler mHandler = new Handler();
    private View mBottomLayout;
    private LinearLayout mOwnPhoneLayout;
    private View mSeekCommonButtonLayout;
    private View mLsDividerPhone;
    private View mLsCancelActLayout;
    private View mLsBtnDivider2;
    private boolean isOwner = false;
    private Set<String> applist;
    private TextView mLsDetailFeedbackTab;
    private TextView mLsSecondDetailFeedbackTab;
    /**
     * initFeedback builds content only while this is 2.
     */
    private int currentTab = 1;
    private TextView mViewMoreFeedBackTv;
    private LinearLayout mActivityFeedbackLayout;
    private boolean isFeedbackInited = false;
    private ArrayList<FeedbackContent> feedbackContentList;
    private LayoutInflater mlayoutInflater;
    private View mFeedbackEmptyView;
    private View mActStateHintIv;
    private String mFeedbackTotalCount;
    private ImageLoader mImageLoader;
    private List<QueryQuestionItem> mQueryQuestionList = new ArrayList<>();
    private LinearLayout mLsQaLayout;
    private boolean mIsQaInited = false;
    private TextView mLsAllQaTv;
    private ImageView mShareIv;
    private int mQuestionTotalCount;

    /**
     * Requires mActivityDetail and all bound views to be non-null. Visibility is set cumulatively,
     * so a later branch can override an earlier one.
     */
    private void initStatus() {
        try {
            String frontStatus = mActivityDetail.getFrontStatus();
            VisitorInfo vistorInfo = mActivityDetail.getVisitorInfo();
            // If this parse throws, the visitor status below is skipped too. Both fields then keep
            // their previous values, which start at 0. For an owner, 0 selects the first layout
            // branch.
            mfrontStatus = Integer.parseInt(frontStatus);
            if (vistorInfo != null) {
                String userStatus = vistorInfo.getUserStatus();
                mUserStatus = Integer.parseInt(userStatus);
            }

        } catch (Exception ex) {
            WxLog.e("test", ex.getMessage(), ex);
        }
        OwnerInfo ownerInfo = mActivityDetail.getOwnerInfo();
        try {
            long userId = mLightServiceManager.getUserId();
            if (ownerInfo != null) {
                String ownerId = ownerInfo.getUserId();
                // The owner ID is compared to the current user numerically. An empty or
                // unparseable ID leaves isOwner unchanged. Nothing here resets isOwner to false.
                if (!TextUtils.isEmpty(ownerId) && Long.parseLong(ownerId) == userId) {
                    isOwner = true;
                }
            }
        } catch (Exception e) {
            WxLog.e("test", e.getMessage(), e);
        }
        if (!isOwner) {
            mOwnPhoneLayout.setVisibility(View.VISIBLE);
            mLsDividerPhone.setVisibility(View.VISIBLE);
            mSignUpButton.setText(R.string.sign_up);
            // These are separate ifs rather than else-ifs, but they test distinct values, so at
            // most one runs.
            if (mfrontStatus == 2) {
                mSignUpButton.setVisibility(View.VISIBLE);
                mActStateHintTv.setVisibility(View.GONE);
                mActStateHintIv.setVisibility(View.GONE);
                mSignUpButton.setText(R.string.sign_up);
            }
            if (mfrontStatus == 3) {
                BaseInfo baseInfo = mActivityDetail.getBaseInfo();
                // With no base info, status 3 changes nothing and the defaults set above stay in
                // place.
                if (baseInfo != null) {
                    String actType = baseInfo.getActivityType();
                    if (!TextUtils.isEmpty(actType) && actType.equals("1")) {
                        mSignUpButton.setText(R.string.sign_up);
                        mSignUpButton.setVisibility(View.VISIBLE);
                        mActStateHintTv.setVisibility(View.GONE);
                        mActStateHintIv.setVisibility(View.GONE);
                    } else {
                        mSignUpButton.setVisibility(View.GONE);
                        mSignUpIv.setVisibility(View.GONE);
                        mLsDivider.setVisibility(View.GONE);
                        mLsSignUpLayout.setVisibility(View.GONE);
                        mSeekCommonButtonLayout.setVisibility(View.GONE);
                        mActStateHintTv.setText("活动进行中");
                        mActStateHintTv.setVisibility(View.VISIBLE);
                        mActStateHintIv.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (mfrontStatus == 4) {
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已结束");
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            }
            if (mfrontStatus == 8) {
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已取消");
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mShareIv.setVisibility(View.INVISIBLE);
            }
            if (mfrontStatus == 7) {
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintTv.setText("活动已取消");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            }

            if (mfrontStatus == 5) {
                mActStateHintTv.setText("报名已截止");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mSeekCommonButtonLayout.setVisibility(View.GONE);
            }
        } else {
            mOwnPhoneLayout.setVisibility(View.GONE);
            mLsDividerPhone.setVisibility(View.GONE);
            // A null applist shows the share icon and only an empty set hides it. Status branches
            // below may still hide it again.
            if (applist != null && applist.size() == 0) {
                mShareIv.setVisibility(View.INVISIBLE);
            } else {
                mShareIv.setVisibility(View.VISIBLE);
            }
            mLsCancelActLayout.setVisibility(View.GONE);
            mLsBtnDivider2.setVisibility(View.GONE);
            mSeekCommonButtonLayout.setVisibility(View.GONE);
            mLsStudentLayout.setVisibility(View.GONE);
            if (mfrontStatus == 0) {
                mBottomLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("正在审核中，请耐心等待^^");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mShareIv.setVisibility(View.INVISIBLE);
                // These casts require the hint and its icon to sit directly in a RelativeLayout.
                // The new rule edits the existing params in place, after the bottom bar has been
                // hidden.
                RelativeLayout.LayoutParams actStatelp = (RelativeLayout.LayoutParams) mActStateHintTv.getLayoutParams();
                actStatelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                RelativeLayout.LayoutParams actStateIvlp = (RelativeLayout.LayoutParams) mActStateHintIv.getLayoutParams();
                actStateIvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            } else if (mfrontStatus == 6) {
                final String canEdit = mActivityDetail.getCanEdit();
                // Only the exact string "false" disables the button; null, empty or other values
                // leave it enabled.
                if(!TextUtils.isEmpty(canEdit) && canEdit.equals("false")){
                    mInterestButton.setEnabled(false);
                }
                mShareIv.setVisibility(View.INVISIBLE);
                mInterestButton.setText(R.string.activity_edit);
                mInterestButton.setVisibility(View.GONE);
                mInterestIv.setImageResource(R.drawable.ico_detail_toolbar_edit);
                mInterestIv.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams actStatelp = (RelativeLayout.LayoutParams) mActStateHintTv.getLayoutParams();
                actStatelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLsSignUpLayout.setVisibility(View.GONE);
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mActStateHintTv.setText("审核未通过，请登录电脑端重新编辑 ");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams actStateIvlp = (RelativeLayout.LayoutParams) mActStateHintIv.getLayoutParams();
                actStateIvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (mfrontStatus == 2 || mfrontStatus == 1 || mfrontStatus == 5) {
                mSignUpButton.setText(R.string.activity_edit);
                mSignUpButton.setVisibility(View.VISIBLE);
                // This replaces the sign-up layout's params with weight 1, so its parent must be a
                // LinearLayout for the weight to apply.
                LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                mLsSignUpLayout.setLayoutParams(lp);
                mLsSignUpLayout.setBackgroundDrawable(null);
                mSignUpButton.setTextColor(getResources().getColor(R.color.ls_text_color));
                mSignUpButton.setTextSize(15);
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpIv.setImageResource(R.drawable.ico_detail_toolbar_edit);
                mActStateHintTv.setText("审核通过，恭喜发布成功，请关注学员报名^^");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mLsCancelActLayout.setVisibility(View.VISIBLE);
                mLsBtnDivider2.setVisibility(View.VISIBLE);

            } else if (mfrontStatus == 3) {
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                final String canEdit = mActivityDetail.getCanEdit();
                // Only the exact string "true" shows the edit entry; null, empty or any other
                // value hides the whole sign-up group.
                if (!TextUtils.isEmpty(canEdit) && canEdit.equals("true")) {
                    mSignUpButton.setText(R.string.activity_edit);
                    mSignUpButton.setVisibility(View.VISIBLE);
                    mSignUpIv.setVisibility(View.VISIBLE);
                    mSignUpIv.setImageResource(R.drawable.ico_detail_toolbar_edit);
                    mSignUpButton.setTextColor(getResources().getColor(R.color.ls_text_color));
                    mSignUpButton.setTextSize(15);
                    mLsSignUpLayout.setVisibility(View.VISIBLE);
                    mLsDivider.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                    mLsSignUpLayout.setLayoutParams(lp);
                    mLsSignUpLayout.setBackgroundDrawable(null);
                } else {
                    mSignUpButton.setVisibility(View.GONE);
                    mSignUpIv.setVisibility(View.GONE);
                    mLsSignUpLayout.setVisibility(View.GONE);
                    mLsDivider.setVisibility(View.GONE);
                }
                mActStateHintTv.setText("活动进行中");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            } else if (mfrontStatus == 4) {
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已结束");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            } else if (mfrontStatus == 7) {
                mShareIv.setVisibility(View.INVISIBLE);
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已取消");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            } else if (mfrontStatus == 8) {
                mShareIv.setVisibility(View.INVISIBLE);
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已删除，违反活动发布规范。");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            }
        }
        // Runs only while the button still shows the sign-up label. A non-owner always gets that
        // label above, so this is where visitors lose enrolment. The owner's edit label skips the
        // block. A label that comes back as a non-String CharSequence also skips it.
        CharSequence charSequence = mSignUpButton.getText();
        if (charSequence instanceof String) {
            String name = (String) charSequence;
            if (getResources().getString(R.string.sign_up).equals(name)) {
                final String canEnroll = mActivityDetail.getCanEnroll();
                if (!TextUtils.isEmpty(canEnroll) && canEnroll.equals("false")) {
                    mSignUpButton.setEnabled(false);
                    mSignUpButton.setClickable(false);
                    mSignUpButton.setVisibility(View.GONE);
                    mLsDivider.setVisibility(View.GONE);
                    mSignUpIv.setVisibility(View.GONE);
                    mLsSignUpLayout.setVisibility(View.GONE);
                    mSeekCommonButtonLayout.setVisibility(View.GONE);
                    final String reason = mActivityDetail.getNoEnrollReason();
                    // A server-supplied reason is shown only when no status hint is already
                    // visible, so the status texts above take precedence over it.
                    if (mActStateHintTv.getVisibility() == View.GONE && !TextUtils.isEmpty(reason)) {
                        mActStateHintTv.setText(reason);
                        mActStateHintTv.setVisibility(View.VISIBLE);
                        mActStateHintIv.setVisibility(View.VISIBLE);
                        // A reason containing the literal "预览" also hides the share icon.
                        if(reason.contains("预览"))
                            mShareIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    @Override
    public boolean onLongClick(View view) {
        // Long clicks on the two answer views are always consumed by returning true, even when no
        // dialog opens. Other views return false.
        boolean result = false;
        switch (view.getId()) {
            case R.id.ls_qa_answer_layout:
            case R.id.ls_answer_content_tv:
                WxLog.d("test", "onLongClick");
                Object tag = view.getTag();
                if (tag instanceof QueryQuestionItem) {
                    final QueryQuestionItem queryQuestionItem = (QueryQuestionItem) tag;
                    // Deletion is offered only for the first reply, and only when its nick equals
                    // the current account's short user ID.
                    if (queryQuestionItem.getReplyList() != null && queryQuestionItem.getReplyList().size() > 0) {
                        QueryQuestionReply queReply = (QueryQuestionReply) queryQuestionItem.getReplyList().get(0);
                        final String replyName = queReply.getNick();
                        final String myName = AccountUtils.getShortUserID(mAccount.getLid());

                        if (replyName != null && replyName.equals(myName)) {
                            new WxAlertDialog.Builder(this)
                                    .setMessage("确定删除回复")
                                    .setPositiveButton(R.string.confirm_blank, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // IDs are parsed when the user confirms, from the
                                                // reply still at index 0. A parse failure is logged
                                                // and no delete request is sent. The question ID is
                                                // passed as a string.
                                                final long actid = Long.parseLong(queryQuestionItem.getActivityId());
                                                final long replyId = Long.parseLong(((QueryQuestionReply) queryQuestionItem.getReplyList().get(0)).getFeedbackId());
                                                final String qestionId = queryQuestionItem.getFeedbackId();
                                                LsActRest.deleteAnswer(actid, replyId, qestionId, mDeleteAnswercallback);
                                            } catch (Throwable e) {
                                                WxLog.e("Throwable", e.getMessage(), e);
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel_blank, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).create().show();
                        }
                    }
                }
                result = true;
                break;

        }
        return result;
    }

    /**
     * Builds the feedback list once, while the feedback tab is current. The empty-state branch has
     * no such guard and runs on every call.
     */
    private synchronized void initFeedback() {
        if (currentTab == 2 && !isFeedbackInited && feedbackContentList != null && feedbackContentList.size() > 0) {
            // The flag is set before the views are built, so any later call skips the rebuild.
            isFeedbackInited = true;
            mActivityFeedbackLayout.removeAllViews();
            // Shows at most 5 items. The last-item flag goes to index 4 or the list's final
            // element. For example, 3 items flag index 2 and 8 items flag index 4.
            for (int i = 0; i < 5; i++) {
                if (feedbackContentList.size() > i) {
                    ViewHelper.initFeedbackItem(mActivityFeedbackLayout, mlayoutInflater, feedbackContentList.get(i), mImageLoader, false,
                            null, null, i == 4 || i == feedbackContentList.size() - 1, null, i, mFeedbackImageListener, mFeedbackHeadClickListener, mHandler, mAccount,true);
                }
            }
            if (!TextUtils.isEmpty(mFeedbackTotalCount)) {
                String temp = String.format(getResources().getString(R.string.ls_act_detail_all_feedback_num), mFeedbackTotalCount);
                mViewMoreFeedBackTv.setText(temp);
            }
            if (mViewMoreFeedBackTv != null) {
                mViewMoreFeedBackTv.setVisibility(View.VISIBLE);
            }
            if (mActivityFeedbackLayout != null) {
                mActivityFeedbackLayout.setVisibility(View.VISIBLE);
            }
            int total = 0;
            if (!TextUtils.isEmpty(mFeedbackTotalCount)) {
                // Must be numeric when non-empty, since Integer.parseInt throws otherwise.
                total = Integer.parseInt(mFeedbackTotalCount);
            }
            if (total > 0) {
                String temp = "";
                // Counts above 99 are capped for the tab label. For example, "150" shows as (99+)
                // and "7" shows as (7). A zero or empty total leaves both tab labels unchanged.
                if (total > 99) {
                    temp = "99+";
                } else {
                    temp = String.valueOf(total);
                }
                if (mLsDetailFeedbackTab != null) {
                    mLsDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" + temp + ")");
                }
                if (mLsSecondDetailFeedbackTab != null) {
                    mLsSecondDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" + temp + ")");
                }
            }
        } else if (currentTab == 2 && mActivityFeedbackLayout != null && (feedbackContentList == null || (feedbackContentList != null && feedbackContentList.size() == 0))) {
            // removeAllViews first detaches the reused empty view, so it can be added again on a
            // later call.
            mActivityFeedbackLayout.removeAllViews();
            mActivityFeedbackLayout.setVisibility(View.VISIBLE);
            // The empty view is inflated once and kept for reuse.
            if (mFeedbackEmptyView == null) {
                mFeedbackEmptyView = mlayoutInflater.inflate(R.layout.ls_act_feedback_empty_layout, null, false);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mActivityFeedbackLayout.addView(mFeedbackEmptyView, layoutParams);
            mViewMoreFeedBackTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Q&A list once. A null list falls through to the empty state on every call. The
     * list starts non-null, so that happens only after it has been reassigned.
     */
    private void initQaView() {
        if (!mIsQaInited && mQueryQuestionList != null && mLsQaLayout != null) {
            mIsQaInited = true;
            mLsQaLayout.setVisibility(View.VISIBLE);
            mLsQaLayout.removeAllViews();
            if (mQueryQuestionList.size() > 0) {
                // Shows at most 10 questions. The last-item flag is set only on the list's final
                // element, so with more than 10 questions no shown item carries it.
                for (int i = 0; i < 10; i++) {
                    if (mQueryQuestionList.size() > i) {
                        ViewHelper.initQaItem(mLsQaLayout, mlayoutInflater, mQueryQuestionList.get(i), mImageLoader, i == mQueryQuestionList.size() - 1, i, isOwner, this, this, this, this, this, mAccount);
                    }
                }
                String temp = "";
                // The label uses the server total rather than the list size, capped as 99+. For
                // example, 120 shows as (99+).
                if (mQuestionTotalCount > 99) {
                    temp = "99+";
                } else {
                    temp = String.valueOf(mQuestionTotalCount);
                }
                mLsAllQaTv.setText("所有提问(" + temp + ")");
                mLsAllQaTv.setVisibility(View.VISIBLE);
            } else {
                // Inflating against mLsQaLayout without attaching gives the view that parent's
                // layout params. Then addView attaches it.
                View empty_qa_view = mlayoutInflater.inflate(R.layout.ls_act_qa_empty_layout, mLsQaLayout, false);
                mLsQaLayout.setVisibility(View.VISIBLE);
                mLsQaLayout.removeAllViews();
                mLsQaLayout.addView(empty_qa_view);
                mLsAllQaTv.setVisibility(View.GONE);
            }
            // hide the bottom Q&A bar when the current user is the activity owner
            if (mAccount != null && mActivityDetail.getOwnerInfo() != null && mActivityDetail.getOwnerInfo().getNick() != null) {
                // mActivityDetail must be non-null here. The owner's nick is matched against the
                // account's short user ID, the same test used for deleting replies.
                String myName = AccountUtils.getShortUserID(mAccount.getLid());
                String replyName = mActivityDetail.getOwnerInfo().getNick();
                if (replyName.equals(myName)) {
                    mLsQaBottomLayout.setVisibility(View.GONE);
                }
            }
        } else if (mQueryQuestionList == null && mLsQaLayout != null) {
            View empty_qa_view = mlayoutInflater.inflate(R.layout.ls_act_qa_empty_layout, mLsQaLayout, false);
            mLsQaLayout.setVisibility(View.VISIBLE);
            mLsQaLayout.removeAllViews();
            mLsQaLayout.addView(empty_qa_view);
            mLsAllQaTv.setVisibility(View.GONE);
        }
    }

}
