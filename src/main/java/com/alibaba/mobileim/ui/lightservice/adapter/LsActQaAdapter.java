/*
 * Binds question-and-answer items into list rows, showing each question's asker, avatar, time,
 * text, an optional activity title and only the first reply. Taps on row views are routed by view
 * id to the customer page, the activity detail page, or the LsQaMenuPresenter popup, which opens
 * in mode 2 when no reply exists and mode 3 when one does. Long-pressing a reply written by the
 * logged-in user asks for confirmation and then calls LsActRest.deleteAnswer. Two callbacks write
 * server results back into the shared item list: a successful delete clears the matching item's
 * replies, and a successful reply replaces them with a one-element list, after which
 * notifyDataSetChanged redraws the rows. mIsOwnerQuestion is fixed in the constructor and chooses
 * one of two row layouts, which have different answer views.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.DeleteAnswerResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.widget.ExpandableTextView;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The adapter itself is the click and long-click listener for every row's child views. Each view
 * tells it which item to act on through its tag, which is either an Integer position or the
 * QueryQuestionItem itself.
 */
public class LsActQaAdapter extends PagingBaseAdapter<QueryQuestionItem> implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private IWangXinAccount mAccount;
    private int mPadding;
    private CustomImageLoader mImageLoader;
    private LsQaMenuPresenter mLsQaMenuPresenter;

    private String mOwnerNick;
    private boolean mIsOwner;
    private int mType;
    private long mActivityId;
    /**
     * Holds the question feedback ids that QueryQuestionReplyCallback saw a successful reply for.
     * Entries are only ever added here, and callers read the set through getFeedbackIdSet.
     */
    private Set<String> mFeedbackIdSet = new HashSet<String>();

    /**
     * Chooses the row layout. In the plain layout only answerContentTv is filled in the holder; in
     * the owner layout only lsAnswerContentLayout is, so code must check this flag before touching
     * either one.
     */
    private boolean mIsOwnerQuestion;

    /**
     * The constructor builds a separate Volley queue and image loader for avatars over the shared
     * IMImageCache. It sets mIsOwner by comparing the logged-in user's short id with ownerName,
     * using case-sensitive equals.
     */
    public LsActQaAdapter(Activity context, View view, long activityId, String ownerName, int type, boolean isOwnerQuestion) {
        mContext = context;
        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(
                IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(queue, cache);
        // A delay of 0 passes each batched image response on without waiting to group it with
        // others.
        mImageLoader.setBatchedResponseDelay(0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAccount = WangXinApi.getInstance().getAccount();
        // A text-size dimension is reused here as the left and right padding of every row.
        mPadding = (int) mContext.getResources().getDimension(R.dimen.ls_fifth_grade_text_size);

        this.mOwnerNick = ownerName;
        // This is computed once, so the visibility of the reply link in getView follows the
        // account that was logged in at construction.
        this.mIsOwner = (AccountUtils.getShortUserID(mAccount.getLid())).equals(mOwnerNick);
        this.mType = type;
        this.mActivityId = activityId;

        this.mIsOwnerQuestion = isOwnerQuestion;

        //初始化评论的布局
        mLsQaMenuPresenter = new LsQaMenuPresenter(context, view, mAccount);
        // Replies sent from the popup come back through this callback instance and are merged into
        // the list by its onUpdateUI.
        mLsQaMenuPresenter.initQaView(String.valueOf(activityId), null, null, new QueryQuestionReplyCallback());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View view) {
        // Each case reads the tag that getView set on the clicked view. Views that carry a tag of
        // an unexpected type do nothing.
        switch (view.getId()) {
            case R.id.ls_qa_name_tv:
            // The name and avatar views carry the row position. Tapping either opens the customer
            // page of the user who asked the question.
            case R.id.ls_qa_head_iv:{//调转至个人页
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    QueryQuestionItem item = (QueryQuestionItem) getItem((Integer) tag);
                    if (item != null) {
                        String customerId = item.getNick();
                        LsTransGate.gotoLsCustomerActivity(mContext, customerId, false);
                    }
                }
                break;
            }
            case R.id.ls_answer_content_layout:
            // Answer views carry the item itself. When the first reply's nick equals the current
            // user's short id, or when the list shows owner questions, the popup opens in mode 3
            // with the reply's id and content. Otherwise the replier's customer page opens.
            // Example: reply nick "abc" with current short id "abc" opens the popup.
            case R.id.ls_answer_content_tv:{//调转至个人页

                Object tag = view.getTag();
                if (tag instanceof QueryQuestionItem) {
                    QueryQuestionItem item = (QueryQuestionItem) tag;
                    List<QueryQuestionReply> replyList = item.getReplyList();
                    if (replyList != null && replyList.size() > 0 && replyList.get(0) != null) {
                        String nick = replyList.get(0).getNick();
                        String currentUserNick = AccountUtils.getShortUserID(mAccount.getLid());
                        if (!TextUtils.isEmpty(nick) && nick.equals(currentUserNick)){ //回复来自于当前登录用户，则不需要进入页面, 提示删除回复
                            mLsQaMenuPresenter.showPopMenu(3, item.getName(), item.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());
                        } else if(mIsOwnerQuestion) {//作为MM回复自己的问题，不需要进入页面
                            mLsQaMenuPresenter.showPopMenu(3, item.getName(), item.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());
                        } else {
                            LsTransGate.gotoLsCustomerActivity(mContext, replyList.get(0).getNick(), false);
                        }
                    }
                }

                break;
            }
            // Tapping the question text does something only for the activity owner, that is, when
            // mOwnerNick equals the current short id. The presenter's activity id is set first so
            // the reply goes to this item's activity.
            case R.id.ls_qa_content_tv:{//评论
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    QueryQuestionItem item = (QueryQuestionItem) getItem((Integer) tag);
                    if (item != null) {
                        //只有活动所有者才有权回复
                        String currentUserNick = AccountUtils.getShortUserID(mAccount.getLid());
                        if (!TextUtils.isEmpty(mOwnerNick) && mOwnerNick.equals(currentUserNick)) {

                            List<QueryQuestionReply> replyList = item.getReplyList();
                            mLsQaMenuPresenter.setActivityId(item.getActivityId());
                            if (replyList != null && replyList.size() > 0) {
                                mLsQaMenuPresenter.showPopMenu(3, item.getName(), item.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());
                            } else {
                                mLsQaMenuPresenter.showPopMenu(2, item.getName(), item.getFeedbackId(), null, null);
                            }

                        }
                    }
                }

                break;
            }
            // This case repeats the content-tap logic without the owner check. The link is shown
            // in getView only when mIsOwner is true, and mIsOwner is built from the same
            // comparison.
            case R.id.ls_qa_reply_tv: {//点击回复
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    QueryQuestionItem item = (QueryQuestionItem) getItem((Integer) tag);
                    if (item != null) {
                        List<QueryQuestionReply> replyList = item.getReplyList();
                        mLsQaMenuPresenter.setActivityId(item.getActivityId());
                        if (replyList != null && replyList.size() > 0) {
                            mLsQaMenuPresenter.showPopMenu(3, item.getName(), item.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());
                        } else {
                            mLsQaMenuPresenter.showPopMenu(2, item.getName(), item.getFeedbackId(), null, null);
                        }
                    }
                }

                break;
            }
            // Opens the activity detail page for the item's activity id and user id.
            case R.id.ls_qa_act_title_tv: {//点击活动标题
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    final QueryQuestionItem item = (QueryQuestionItem) getItem((Integer) tag);
                    if (item != null) {
                        LsTransGate.viewLsActivityDetail(mContext, item.getActivityId(), item.getUserId());
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The answer cases report the long press as handled even when no dialog is shown. Only the
        // default case returns false, which leaves the event to other handlers.
        boolean hasHandled = true;

        switch (v.getId()) {
            case R.id.ls_qa_answer_layout:
            case R.id.ls_answer_content_tv:
            case R.id.ls_answer_content_layout:{
                Object tag = v.getTag();
                if (tag instanceof QueryQuestionItem) {
                    final QueryQuestionItem queryQuestionItem = (QueryQuestionItem) tag;
                    // Items without a reply consume the long press and show nothing.
                    if (queryQuestionItem.getReplyList() == null || queryQuestionItem.getReplyList().size() <= 0) {
                        return true;
                    }
                    String replyNick = queryQuestionItem.getReplyList().get(0).getNick();
                    String currentUserNick = AccountUtils.getShortUserID(mAccount.getLid());
                    // Only the author of the first reply is offered deletion.
                    if (replyNick != null && replyNick.equals(currentUserNick)) {
                        new WxAlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("确定删除回复")
                                .setPositiveButton(R.string.confirm_blank, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The activity id and reply id are parsed as longs,
                                            // and the question's feedback id is passed as a
                                            // string. Any parse or request error is caught and
                                            // logged, and then no delete request is made. The
                                            // result arrives at mDeleteAnswercallback.
                                            LsActRest.deleteAnswer(Long.parseLong(queryQuestionItem.getActivityId()), Long.parseLong(queryQuestionItem.getReplyList().get(0).getFeedbackId()), queryQuestionItem.getFeedbackId(), mDeleteAnswercallback);
                                        } catch (Throwable e) {
                                            WxLog.e("Throwable", e.getMessage(), e);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel_blank, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(true)
                                .create()
                                .show();
                    }
                }
                break;
            }
            default:{
                hasHandled = false;
                break;
            }
        }

        return hasHandled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the holder pattern. Because mIsOwnerQuestion never changes, recycled views always
        // have the layout this adapter inflates.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (!mIsOwnerQuestion) {
                convertView = mInflater.inflate(R.layout.ls_qa_item_layout, parent, false);
                holder.headIv = (WxNetworkCircleImageView) convertView.findViewById(R.id.ls_qa_head_iv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.ls_qa_name_tv);
                holder.nameTv.setOnClickListener(this);
                holder.timeTv = (TextView) convertView.findViewById(R.id.ls_qa_time_tv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.ls_qa_content_tv);
                holder.answerContentTv = (TextView) convertView.findViewById(R.id.ls_answer_content_tv);
                holder.answerContentTv.setOnClickListener(this);
                holder.answerContentTv.setOnLongClickListener(this);
                holder.answerTimeTv = (TextView) convertView.findViewById(R.id.ls_answer_time_tv);
                holder.lsQaAnswerLayout = convertView.findViewById(R.id.ls_qa_answer_layout);
                holder.lsQaAnswerLayout.setOnLongClickListener(this);
                holder.lsQaReplyTv = convertView.findViewById(R.id.ls_qa_reply_tv);
                holder.lsQaReplyTv.setOnClickListener(this);
                holder.lsQaActTitleTv = (TextView) convertView.findViewById(R.id.ls_qa_act_title_tv);
                holder.lsQaActTitleTv.setOnClickListener(this);
            } else {
                convertView = mInflater.inflate(R.layout.ls_qa_item_owner_layout, parent, false);
                holder.headIv = (WxNetworkCircleImageView) convertView.findViewById(R.id.ls_qa_head_iv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.ls_qa_name_tv);
                holder.nameTv.setOnClickListener(this);
                holder.timeTv = (TextView) convertView.findViewById(R.id.ls_qa_time_tv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.ls_qa_content_tv);
                holder.lsAnswerContentLayout = (ExpandableTextView) convertView.findViewById(R.id.ls_answer_content_layout);
                holder.lsAnswerContentLayout.setOnClickListener(this);
                holder.lsAnswerContentLayout.setOnLongClickListener(this);
                holder.answerTimeTv = (TextView) convertView.findViewById(R.id.ls_answer_time_tv);
                holder.lsQaAnswerLayout = convertView.findViewById(R.id.ls_qa_answer_layout);
                holder.lsQaAnswerLayout.setOnLongClickListener(this);
                holder.lsQaReplyTv = convertView.findViewById(R.id.ls_qa_reply_tv);
                holder.lsQaReplyTv.setOnClickListener(this);
                holder.lsQaActTitleTv = (TextView) convertView.findViewById(R.id.ls_qa_act_title_tv);
                holder.lsQaActTitleTv.setOnClickListener(this);
            }

            // Padding is applied only when the view is created, and recycled views keep it.
            convertView.setPadding(mPadding, 0, mPadding, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every tag, listener, text and visibility below is set again on each call, because
        // recycled views still carry the values of their previous row.
        QueryQuestionItem item = (QueryQuestionItem) getItem(position);
        if (item != null) {
            // Positions are re-tagged so that taps resolve to the row now being shown.
            holder.nameTv.setTag(position);
            holder.headIv.setTag(position);
            holder.nameTv.setOnClickListener(this);
            holder.headIv.setOnClickListener(this);

            holder.contentTv.setOnClickListener(this);
            holder.contentTv.setTag(position);
            holder.lsQaReplyTv.setTag(position);
            holder.lsQaActTitleTv.setTag(position);

            holder.contentTv.setText(item.getContent());
            holder.nameTv.setText(item.getName());
            // The answer container gets the item so that a long press on it can read the reply
            // list.
            holder.lsQaAnswerLayout.setTag(item);
            if (!mIsOwnerQuestion) {
                // The position tag is overwritten by the item on the next line. The item is what
                // the answer cases in onClick and onLongClick check for.
                holder.answerContentTv.setTag(position);
                holder.answerContentTv.setOnClickListener(this);
                holder.answerContentTv.setTag(item);
            } else {
                holder.lsAnswerContentLayout.setTag(position);
                holder.lsAnswerContentLayout.setOnClickListener(this);
                holder.lsAnswerContentLayout.setTag(item);
            }


            try {
                // gmtCreate is parsed as epoch-style millis and formatted relative to the
                // account's server time. If parsing throws, the error is logged and the time view
                // keeps whatever text it already had.
                String timeStr = CommonUtil.convertTime(Long.parseLong(item.getGmtCreate()), mAccount.getServerTime());
                holder.timeTv.setText(timeStr);
            } catch (Exception e) {
                WxLog.e("Exception", e.getMessage(), e);
            }

            // The reply link is visible only to the activity owner.
            if (mIsOwner) {
                holder.lsQaReplyTv.setVisibility(View.VISIBLE);
            } else {
                holder.lsQaReplyTv.setVisibility(View.GONE);
            }

            String activityTitle = item.getActivityTitle();
            // The activity title appears only when mType is 1 and the title is non-empty;
            // otherwise it is hidden.
            if (!TextUtils.isEmpty(activityTitle) && mType == 1) {
                holder.lsQaActTitleTv.setText(activityTitle);
                holder.lsQaActTitleTv.setVisibility(View.VISIBLE);
            } else {
                holder.lsQaActTitleTv.setVisibility(View.GONE);
            }

            String avatar = item.getAvatar();
            // The loading drawable serves as both the placeholder and the error image. A CDN
            // thumbnail URL is requested only when an avatar string exists.
            holder.headIv.setDefaultImageResId(R.drawable.pic_loading);
            holder.headIv.setErrorImageResId(R.drawable.pic_loading);
            if (!TextUtils.isEmpty(avatar)) {
                holder.headIv.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(holder.headIv, avatar, 80), mImageLoader);
            }

            // Only the first reply is shown. It renders as the replier's name in colored font,
            // followed by "回复：" and the content, parsed with Html.fromHtml.
            List<QueryQuestionReply> replyList = item.getReplyList();
            if (replyList != null && replyList.size() > 0) {
                QueryQuestionReply reply = replyList.get(0);
                String content = reply.getContent();
                String name = reply.getName();

                holder.lsQaAnswerLayout.setVisibility(View.VISIBLE);

                if (!mIsOwnerQuestion){
                    holder.answerContentTv.setText(Html.fromHtml("<font color='#1fb4fc'>" + name + "</font>回复：" + content));
                }else {
                    holder.lsAnswerContentLayout.setText(Html.fromHtml("<font color='#1fb4fc'>" + name + "</font>回复：" + content));
                }

                try {
                    // Owner-question rows never show a reply time.
                    if (!mIsOwnerQuestion){
                        String timeStr = CommonUtil.convertTime(Long.parseLong(reply.getGmtCreate()), mAccount.getServerTime());
                        holder.answerTimeTv.setText(timeStr);
                        holder.answerTimeTv.setVisibility(View.VISIBLE);
                    }else {
                        holder.answerTimeTv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    WxLog.e("Exception", e.getMessage(), e);
                }
            } else {
                // Rows without replies hide the whole answer area.
                holder.lsQaAnswerLayout.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    /**
     * The response's feedId is compared with each question's feedback id, which is the third
     * argument given to deleteAnswer. The first match has its replies cleared. A null model is
     * ignored, and a response that matches no item still triggers a redraw.
     */
    private OnAsyncMtopUICallback<DeleteAnswerResponse> mDeleteAnswercallback = new OnAsyncMtopUICallback<DeleteAnswerResponse>() {
        @Override
        public void onUpdateUI(DeleteAnswerResponse model) {
            if (model != null) {
                String feedId = model.getFeedId();
                List<QueryQuestionItem> queryQuestionItems = getData();
                for (QueryQuestionItem item : queryQuestionItems) {
                    if (feedId != null && feedId.equals(item.getFeedbackId())) {
                        item.setReplyList(null);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Caches a row's child views so that getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private class ViewHolder{
        WxNetworkCircleImageView headIv;
        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        TextView answerContentTv;
        ExpandableTextView lsAnswerContentLayout;
        TextView answerTimeTv;
        TextView lsQaActTitleTv;
        View lsQaAnswerLayout;
        View lsQaReplyTv;
    }

    /**
     * A reply counts as successful when it is non-null and its getErrorRet is null. On success the
     * popup is hidden, the id is recorded, the matching item's replies become a list holding just
     * this reply, and a toast saying "发布成功" is shown. On failure the server's error text is shown
     * as a toast, and a null response is ignored.
     */
    public class QueryQuestionReplyCallback implements OnAsyncMtopUICallback<QueryQuestionReply>{

        /**
         * This must be set through setFeedbackId before the response arrives to match a question.
         * While it is null, no item matches, but null is still added to mFeedbackIdSet.
         */
        private String mFeedbackId;

        public void setFeedbackId(String feedbackId) {
            this.mFeedbackId = feedbackId;
        }

        @Override
        public void onUpdateUI(QueryQuestionReply queryQuestionReply) {
            if (queryQuestionReply != null
                    && queryQuestionReply.getErrorRet() == null) {
                mLsQaMenuPresenter.hidePopMenu();

                List<QueryQuestionItem> queryQuestionItems = getData();
                // The id is recorded before the matching loop, so it is added even when no item in
                // the list has that id.
                mFeedbackIdSet.add(mFeedbackId);
                for (QueryQuestionItem item : queryQuestionItems) {
                    if (mFeedbackId != null && mFeedbackId.equals(item.getFeedbackId())) {
                        List<QueryQuestionReply> replies = new ArrayList<QueryQuestionReply>();
                        replies.add(queryQuestionReply);
                        item.setReplyList(replies);
                        notifyDataSetChanged();
                        break;
                    }
                }
                NotificationUtils.showToast("发布成功", mContext);
            } else if (queryQuestionReply != null
                    && queryQuestionReply.getErrorRet() != null) {
                NotificationUtils.showToast(queryQuestionReply.getErrorRet(), IMChannel.getApplication());
            }
        }
    }


    /**
     * Returns the adapter's own set object, so callers see ids added later.
     */
    public Set<String> getFeedbackIdSet(){
        return mFeedbackIdSet;
    }
}
