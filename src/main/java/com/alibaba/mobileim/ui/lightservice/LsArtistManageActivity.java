/*
 * Personal center screen showing the avatar, name, gender icon, summary and counters from a
 * Mycenter obtained through LsArtistRest, with each row tap routed to another screen through
 * LsTransGate. reFreshData uses both the Mycenter that getMyCenter returns at once and the one
 * handed to its callback, and onResume redraws from the copy LsArtistRest keeps. A notice button
 * in the title marks the LsNoticeManager conversation read, broadcasts an unread count of 0 and
 * opens the plugin page. A local broadcast carrying an unread count toggles the red dot, and
 * successful favor events from EventBus trigger a reload.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Mycenter;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import de.greenrobot.event.EventBus;

/**
 * 我的信息
 *
 */
public class LsArtistManageActivity extends LsCommonLoadingActivity implements
        View.OnClickListener {

    /**
     * Page name used for page tracking and for every click sent through LsTbsWrapper.
     */
    public static final String TAG = "Page_QFW_B_Center";
    private TextView mModify_self_info;
    private TextView mActivity_management;
    private TextView mInterested_activity;
    private TextView mEnroll_activity;
    private TextView mConcerned_people;
    private TextView mFans;
    private Mycenter mycenter;
    private CustomImageLoader mImageLoader;
    private WxNetworkCircleImageView mImgHeader;
    private TextView mTname;
    private TextView mTsummary;
    private View unReadFlagView;// 未读消息的小红点
    private TextView noticeView;

    public final static String FAVOR_ARTIST_NUM = "favor_artist_num";

    /**
     * Followed-people count handed to the favor list screen; set only from the Mycenter that
     * getMyCenter returns directly, and 0 until then.
     */
    private int mFavorArtistNum;

    /**
     * Binds the content rows; these must be set before inflateContentView adds listeners and
     * before initView writes text into them.
     */
    private void bindViews() {
        mModify_self_info = (TextView) findViewById(R.id.modify_self_info);
        mActivity_management = (TextView) findViewById(R.id.activity_management);
        mInterested_activity = (TextView) findViewById(R.id.interested_activity);
        mEnroll_activity = (TextView) findViewById(R.id.enroll_activity);
        mConcerned_people = (TextView) findViewById(R.id.concerned_people);
        mFans = (TextView) findViewById(R.id.fans);
        mImgHeader = (WxNetworkCircleImageView) findViewById(R.id.imgHeader);
        mTname = (TextView) findViewById(R.id.tname);
        mTsummary = (TextView) findViewById(R.id.tsummary);
    }

    /**
     * Wires every content row to onClick, then builds the avatar image loader from a Volley queue
     * on the application and the image cache under Constants.imageRootPath, with its batch delay
     * set to 0.
     */
    private void inflateContentView() {
        bindViews();

        mModify_self_info.setOnClickListener(this);
        mActivity_management.setOnClickListener(this);
        mInterested_activity.setOnClickListener(this);
        mEnroll_activity.setOnClickListener(this);
        mConcerned_people.setOnClickListener(this);
        mFans.setOnClickListener(this);

        RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(this,
                Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(requestQueue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Sets up the title from the activity's own view tree: the notice button is always made
     * visible here, but the red dot changes only when a conversation exists.
     */
    private void initTitle() {
        unReadFlagView = findViewById(R.id.public_setting_unread);
        noticeView = (TextView) findViewById(R.id.title_button);

        IConversation conversation = LsNoticeManager.getConversation();

        noticeView.setBackgroundResource(R.drawable.ico_notice);
        noticeView.setText("");
        noticeView.setVisibility(View.VISIBLE);
        noticeView.setOnClickListener(this);
        if (conversation != null) {
            if (conversation.getUnreadCount() > 0) {
                unReadFlagView.setVisibility(View.VISIBLE);
            } else {
                unReadFlagView.setVisibility(View.GONE);
            }
        }
        ((TextView) findViewById(R.id.title_text))
                .setText("个人中心");
        setBackListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is switched on only in non-debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG);
        }
        setContentView(R.layout.ls_artist_manager);

        // Also configures the header returned by setLsHeadView: back goes through onBackPressed,
        // and the notice button is hidden when LsNoticeManager has no conversation.
        ViewGroup head = (ViewGroup) setLsHeadView(R.layout.ls_common_title,
                (int) getResources().getDimension(R.dimen.title_bar_height));
        ((TextView) head.findViewById(R.id.title_text))
                .setText("个人中心");
        head.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        unReadFlagView = head.findViewById(R.id.public_setting_unread);
        noticeView = (TextView) head.findViewById(R.id.title_button);

        IConversation conversation = LsNoticeManager.getConversation();

        if (conversation != null) {
            noticeView.setBackgroundResource(R.drawable.ico_notice);
            noticeView.setText("");
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setOnClickListener(this);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        reFreshData();

        // Listens for the same action this class broadcasts after marking notices read;
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("com.alibaba.mobileim.lsUnreadCountAction"));
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A count of 0 or less hides the dot and any positive count shows it; the notice
            // button is made visible again in both cases.
            if (intent.getExtras().getInt("wxUnreadCount") <= 0) {
                unReadFlagView.setVisibility(View.GONE);
            } else {
                unReadFlagView.setVisibility(View.VISIBLE);
            }
            noticeView.setBackgroundResource(R.drawable.ico_notice);
            noticeView.setText("");
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setOnClickListener(LsArtistManageActivity.this);
        }

    };

    /**
     * Reloads only after a successful favor change, so counters such as followed people stay
     * current.
     */
    public void onEventMainThread(FavorArtistOrActivityEvent event) {
        if (event.mSuccess) {
            reFreshData();
        }
    }

    /**
     * getMyCenter returns a Mycenter directly, possibly null, and also hands a result to
     * onUpdateUI. A non-null direct value is drawn at once. The callback draws a non-null result,
     * and for a null result reports state 3 only when the mycenter field is also null.
     */
    private void reFreshData() {
        mycenter = LsArtistRest.getMyCenter(new OnAsyncMtopUICallback<Mycenter>() {

            @Override
            public void onUpdateUI(Mycenter result) {
                if (result != null) {
                    notifyLsLoadFinished(1);
                    initView(result);
                } else {
                    if (mycenter == null) {

                        notifyLsLoadFinished(3);

                    }
                }

            }

        });

        if (null != mycenter) {
            notifyLsLoadFinished(1);
            initView(mycenter);
            if (mycenter.getData() != null) {
                // Only the directly returned value feeds mFavorArtistNum; onUpdateUI does not
                // change it.
                mFavorArtistNum = Integer.valueOf(mycenter.getData().getIntrestedArtistCount());
            }
        }
    }

    /**
     * With a null center or null data, only the back listener is set.
     */
    private void initView(Mycenter mycenter) {
        if (null != mycenter && mycenter.getData() != null) {
            String headImageUrl = mycenter.getData().getAvatar();
            mImgHeader.setDefaultImageResId(R.drawable.ls_default_head);
            mImgHeader.setErrorImageResId(R.drawable.ls_default_head);
            if (!TextUtils.isEmpty(headImageUrl)) {
                // The avatar thumbnail is built at size 120 by the CDN helper; a URL that starts
                // with https has that first https replaced by http before loading.
                int headFaceSize = 120;
                String headFaceUrl = CommonUtil.getCustomCdnThumbURL(mImgHeader,
                        headImageUrl, headFaceSize);
                if (headFaceUrl.startsWith("https")) {
                    headFaceUrl = headFaceUrl.replaceFirst("https", "http");
                }
                mImgHeader.setImageUrlEnabled(headFaceUrl, mImageLoader);

            }
            mTname.setText(mycenter.getData().getName());
            Drawable drawableGender = null;
            // Gender "m" gets the boy icon, "f" the girl icon, anything else no icon; getGender
            // must not return null here, since equals is called on it.
            if (mycenter.getData().getGender().equals("m")) {
                drawableGender = getResources().getDrawable(R.drawable.ico_boy);
            } else if (mycenter.getData().getGender().equals("f")) {
                drawableGender = getResources().getDrawable(R.drawable.ico_girl);
            }
            mTname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGender, null);
            mTsummary.setText(mycenter.getData().getSummary());
            mModify_self_info.setText("修改个人资料");
            // Each row label carries its count in parentheses, e.g. 3 owned activities gives
            // 我的活动管理(3).
            mActivity_management.setText("我的活动管理(" + mycenter.getData().getOwnedActivityCount()
                    + ")");
            mEnroll_activity.setText("我报名的活动(" + mycenter.getData().getEnrolledActivityCount()
                    + ")");
            mInterested_activity.setText("感兴趣的活动("
                    + mycenter.getData().getIntrestedActivityCount() + ")");
            mConcerned_people.setText("我关注的人(" + mycenter.getData().getIntrestedArtistCount()
                    + ")");
            // The fan count is passed through CommonUtil.getFansCount before display, unlike the
            // other counters.
            mFans.setText("粉丝(" + CommonUtil.getFansCount(mycenter.getData()
                    .getFanCount()) + ")");
        }
        setBackListener();
    }

    /**
     * Opens the detail page for the light service manager's own user id, turned into a string.
     */
    public void onClickUserBar(View view) {
        LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_InfoPage");
        LightServiceManager lightServiceManager = WangXinApi.getInstance().getAccount()
                .getLightServiceManager();
        LsTransGate.viewLsArtistDetail(this, lightServiceManager.getUserId() + "");
    }

    @Override
    public void onClick(View v) {
        // Each row records its click under TAG before it navigates.
        switch (v.getId()) {
            case R.id.modify_self_info:
                LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_InfoEditPage");
                startActivity(new Intent(this, LsEditUserInfoActivity.class));
                break;
            case R.id.activity_management:
                LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_MyPublishActivitiesPage");
                LightServiceManager lsModule = WangXinApi.getInstance().getAccount()
                        .getLightServiceManager();
                LsTransGate.gotoActivityListActivity(this, lsModule.getUserId() + "", null, true);
                break;
            case R.id.enroll_activity:
                LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_MyActivitiesPage");
                LsTransGate.gotoLsEnrolledActivity(this);
                break;
            case R.id.interested_activity:
                LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_FavAvtivitiesPage");
                LsTransGate.gotoLsInterestedActivity(this);
                break;
            case R.id.concerned_people:
                LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_MyFollowPage");
                LsTransGate.gotoFavorArtistListActivity(LsArtistManageActivity.this,
                        mFavorArtistNum);
                break;
            case R.id.fans:
                LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_MyFansPage");
                LightServiceManager lightServiceManager = WangXinApi.getInstance().getAccount()
                        .getLightServiceManager();
                // The fans screen opens only when the light service manager is non-null.
                if (null != lightServiceManager) {
                    LsTransGate.gotoLsFans(LsArtistManageActivity.this,
                            lightServiceManager.getUserId(), true);
                }
                break;
            case R.id.title_button:
                // With no conversation a toast is shown and nothing else happens.
                IConversation conversation = LsNoticeManager.getConversation();
                if (conversation == null) {
                    Toast.makeText(LsArtistManageActivity.this, "无活动消息!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marks everything read, then broadcasts a count of 0 so mReceiver hides the red
                // dot, and only after that opens the plugin page with the operation-message flag
                // set.
                WangXinApi.getInstance().getAccount().getConversationManager()
                        .markAllRead(conversation);

                Intent unReadintent = new Intent("com.alibaba.mobileim.lsUnreadCountAction");
                unReadintent.putExtra("wxUnreadCount", 0);
                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(unReadintent);

                Intent activityIntent = new Intent(this, PluginSecondPageActivity.class);
                long packageId = 407L;
                activityIntent.putExtra("KEY_PLUGIN_ID", packageId);
                activityIntent.putExtra(
                        "KEY_IS_OPERATIONMSG",
                        true);
                startActivity(activityIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLsViews() {
        // Binds the title, then the content views, then registers for EventBus; the matching
        // unregister is in onDestroy.
        initTitle();
        inflateContentView();
        EventBus.getDefault().register(this);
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
    protected void onResume() {
        // Each resume shows the page and redraws from the center stored in LsArtistRest, without
        // issuing a request; the center can be stored before the request's answer shows the page.
        Mycenter center = LsArtistRest.getMycenter();
        if (center != null) {
            notifyLsLoadFinished(1);
            initView(center);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are undone after the base class's teardown has run.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void reFresh() {
        // The same path as the first load and the favor events.
        reFreshData();
    }

}
