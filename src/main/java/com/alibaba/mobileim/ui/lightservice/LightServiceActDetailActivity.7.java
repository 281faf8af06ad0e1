package com.alibaba.mobileim.ui.lightservice;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LsPojoCommonUtil;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.RecommentActivity;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailChatAdapter;
import com.alibaba.mobileim.ui.lightservice.widget.VerticalScrollView;
import com.alibaba.mobileim.ui.model.ChatMsgItem;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener {
    private static final String TAG = "LightServiceActDetailActivity";
    /*** Minimum interval between two chat message loads, in milliseconds **/
    private static final int GET_MESSAGE_INTERVAL = 60000;

    /*** 聊天记录**/
    private VerticalScrollView mChatLastMsgLayout;
    private View mChatLastMsgEmptyTv;
    private boolean mIsTribeInfoInited = false;

    /*** 推荐布局**/
    private View mActivityRecommandLayout;
    private WXNetworkImageView mActivityRecommandIv;
    private TextView mActivityRecommandTitle;
    private View mActivityRecommandTv;
    private TextView mActivityRecommandTimeTv, mActivityRecommandAddrTv;
    private TextView mActivityRecommandNumTv;
    private View mLsDivider4;

    /*** 数据**/
    private ActivityDetail mActivityDetail;
    private ImageLoader mImageLoader;
    private YWConversation mConversation;
    private List<ChatMsgItem> mChatMsgList = new ArrayList<ChatMsgItem>();
    private IYWTribeService mYWTribeService;
    private YWConversationManager mConversationManager;
    private Handler mHandler = new Handler();
    private long mLastGetChatMsgTime = 0;

    private IYWMessageListener mYWMessageListener = new IYWMessageListener() {

        @Override
        public void onInputStatus(byte i) {
        }

        @Override
        public void onItemUpdated() {

        }

        @Override
        public void onItemComing() {

        }
    };

    /**
     * Synchronized so the once-only tribe fetch and the throttled message load are checked and
     * updated as one step. Both halves silently skip while the detail or its base info is null.
     */
    private synchronized void initChatting() {

        if (mYWTribeService != null && mActivityDetail != null && mActivityDetail.getBaseInfo() != null && !mIsTribeInfoInited) {
            String tribeId = mActivityDetail.getBaseInfo().getTribeId();
            if (tribeId != null) {
                // Set before the request so the tribe info is fetched at most once, whatever the
                // outcome. The tribe id must be a decimal number, or Long.parseLong throws.
                mIsTribeInfoInited = true;
                mYWTribeService.getTribeFromServer(mTribeInfoCallback, Long.parseLong(tribeId));
            }
        }

        // Throttles reloads to one per GET_MESSAGE_INTERVAL. The time is recorded even when the
        // tribe id is null, so the next attempt still waits the full interval.
        if (mConversationManager != null && mActivityDetail != null && mActivityDetail.getBaseInfo() != null && System.currentTimeMillis() - mLastGetChatMsgTime > GET_MESSAGE_INTERVAL) {
            String tribeId = mActivityDetail.getBaseInfo().getTribeId();
            mLastGetChatMsgTime = System.currentTimeMillis();
            if (tribeId != null) {
                // For example, tribe id "123" gives the conversation id "tribe123".
                String conversationId = "tribe" + tribeId;
                if (mConversation == null) {
                    // The conversation is looked up once and then kept in the field. A custom
                    // HJTribe conversation is created only when none exists yet.
                    mConversation = mConversationManager.getConversationByConversationId(conversationId);
                }
                if (mConversation == null) {
                    mConversation = mConversationManager.getConversationCreater().createCustomConversation("tribe" + tribeId, YWConversationType.HJTribe);
                }
                if (mConversation != null) {
                    mConversation.getMessageLoader().addMessageListener(mYWMessageListener);
                    // Asks the loader for 10 messages. The result comes back through
                    // mMsgLoadCallback.
                    mConversation.getMessageLoader().loadMessage(10, mMsgLoadCallback);
                }
            }
        }

    }

    /**
     * 初始化最近聊天消息view
     */
    private void initChatLastMsgView() {
        // Posted to mHandler, which is bound to the looper of the thread that created this
        // activity. The width read below is 0 if the view has not been laid out yet.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // A non-empty list gets the auto-scrolling view and the empty hint is hidden. An
                // empty list only shows the hint.
                if (mChatMsgList.size() > 0) {
                    int size = mChatLastMsgLayout.getWidth();
                    LsActDetailChatAdapter adapter = new LsActDetailChatAdapter(R.layout.ls_act_detail_chat_item, mChatMsgList, size);
                    adapter.setOnClickListener(LightServiceActDetailActivity.this);
                    mChatLastMsgLayout.setTabAdapter(adapter);
                    mChatLastMsgLayout.startAutoScroll();
                    if (mChatLastMsgEmptyTv != null) {
                        mChatLastMsgEmptyTv.setVisibility(View.GONE);
                    }
                } else {
                    if (mChatLastMsgEmptyTv != null) {
                        mChatLastMsgEmptyTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 初始化推荐活动
     */
    private void initRecommendView() {
        // Does nothing without a detail, so the recommend views keep their previous visibility.
        if (mActivityDetail != null) {
            final RecommentActivity recommentActivity = mActivityDetail.getRecommentActivity();
            if (recommentActivity != null) {
                mLsDivider4.setVisibility(View.VISIBLE);
                mActivityRecommandLayout.setVisibility(View.VISIBLE);
                mActivityRecommandTv.setVisibility(View.VISIBLE);
                String mainPicUrl = recommentActivity.getMainPicture();
                if (Util.isCdnImage(mainPicUrl)) {
                    // The size suffix is appended to the whole URL. For example, "a.jpg" becomes
                    // "a.jpg_200x200.jpg", which matches the default width of 200 set below.
                    mainPicUrl += "_200x200.jpg";
                }

                mActivityRecommandIv.setEnable(true);
                mActivityRecommandIv.setPlaceHoldImageResId(R.drawable.pic_loading);
                mActivityRecommandIv.setErrorImageResId(R.drawable.pic_loading);
                mActivityRecommandIv.setDefaultWidth(200);
                final String recommendPicString = mainPicUrl;
                // The image URL is applied one second later instead of immediately.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivityRecommandIv.setImageUrl(recommendPicString, mImageLoader);
                    }
                }, 1000);


                mActivityRecommandTitle.setText(recommentActivity.getTitle());
                String time = recommentActivity.getActiveBeginTime();
                if (!TextUtils.isEmpty(time)) {
                    // The begin time is parsed as Unix time. A parse failure is only logged, and
                    // the time text is left unchanged.
                    try {
                        String timeString = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(time), false, true);
                        mActivityRecommandTimeTv.setText(String.format(getString(R.string.time_prefix_string),timeString));

                    } catch (Exception e) {
                        WxLog.w(TAG, "initRecommendView: ", e);
                    }
                }

                String addr = CommonUtil.getCommonLocationAddr(recommentActivity.getLbsLocation(), LsPojoCommonUtil.unpackLocationAddr(recommentActivity.getLocation()));
                mActivityRecommandAddrTv.setText(String.format(getString(R.string.address_prefix_string),addr));

                String formatString = getResources().getString(R.string.ls_act_detail_recommend_num);
                String fanNum = recommentActivity.getFanCount();
                // A missing fan count is shown as "0".
                fanNum = fanNum == null ? "0" : fanNum;
                String string = String.format(formatString, fanNum);
                mActivityRecommandNumTv.setText(string);
            } else {
                mLsDivider4.setVisibility(View.GONE);
                mActivityRecommandLayout.setVisibility(View.GONE);
                mActivityRecommandTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关注/取消
     */
    public void favorArtistOrActivity(long itemId, String type, boolean isfavorite) {
        LsCommonRest.favorArtistOrActivity(itemId, type, isfavorite, new OnAsyncMtopUICallback<Boolean>() {
            @Override
            public void onUpdateUI(Boolean result) {
                // A null result leaves the favourite state untouched.
                if (result != null) {
                    updateDataFromFavorActivity(result);
                }
            }
        });
    }

}
