package com.alibaba.mobileim.ui.lightservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.eventbus.lightservice.GotoChatRoomFromActDetailEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LsPojoCommonUtil;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ExtendInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.OwnerInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.RecommentActivity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsHJTribeConversationPresenter;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.tribe.WxTribe;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.ui.model.ActivityCardVO;
import com.alibaba.mobileim.ui.processor.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one activity. Every clickable view is handled by the single onClick switch,
 * keyed by view id. Each case checks only the parts of mActivityDetail it reads itself.
 */
public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener,
        YScrollView.OnScrollListener, OnPageViewerClickListener {

    /**
     * This constant shares its name with the imported LbsLocation class. Java resolves the name by
     * context, so declarations such as "LbsLocation locationVO" below still refer to the class.
     */
    static public final String LbsLocation = "LbsLocation";
    private LayoutInflater mlayoutInflater;

    private LsPopupWindow mLsPopupWindow;

    private ActivityDetail mActivityDetail;
    private String mActivityId;
    private PopupWindow mCancelActPopupWindow;
    private boolean mHasMore;
    private int mImageSize;
    private TextView mInterestButton;
    private EditText mLsCancelActDialogEditText;
    private View mLsDetailSecondTab;
    private View mLsDetailTabLayout;
    private LsQaMenuPresenter mLsQaMenuPresenter;
    private YScrollView mScrollView;
    private TextView mSignUpButton;
    private LsSignUpMenuPresenter mSignupPresenter;
    private WxTribe mWxTribe;
    private int mfrontStatus;
    private Handler mHandler = new Handler();
    private int mVideoPosision = 0;
 
    private boolean isOwner = false;
 
    private int currentTab = 1;
 
    private ArrayList<FeedbackContent> feedbackContentList;
    private List<QueryQuestionItem> mQueryQuestionList = new ArrayList<QueryQuestionItem>();
    private String uniqueKey = null;

    /**
     * Sent to the feedback list as a string, so it arrives as "0" until something assigns a real
     * id.
     */
    private Long FEEDBACK_ACTIVITY_ID = 0l;
 

    /**
     * The sign-up case disables mSignUpButton before opening the sign-up popup, so a second tap
     * cannot open another one. This listener is passed to that popup and is where the button gets
     * enabled again when the popup closes.
     */
    private PopupMenuPresenter.PopupWindowCloseListener closeListener = new PopupMenuPresenter.PopupWindowCloseListener() {

        @Override
        public void onClose() {
            if (mSignUpButton != null) {
                mSignUpButton.setEnabled(true);
            }
        }
    };
 

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.ls_act_addr_tv:
            BaseInfo baseInfo = mActivityDetail.getBaseInfo();
            if (baseInfo != null) {
                LbsLocation locationVO = baseInfo.getLbsLocation();

                if (locationVO != null) {
                    Intent intent = new Intent(LightServiceActDetailActivity.this, GoogleMapActivity.class);
                    // Lat and lng must be decimal strings. parseDouble throws on null or
                    // non-numeric text, and this case has no try.
                    intent.putExtra("latitude", Double.parseDouble(locationVO.getLat()));
                    intent.putExtra("longitude", Double.parseDouble(locationVO.getLng()));
                    intent.setAction("viewAction");
                    intent.putExtra("isNavigation", true);
                    intent.putExtra("addressName", LsPojoCommonUtil.unpackLocation(baseInfo.getLocation()));
                    startActivity(intent);
                }
            }
            // Logged on every tap, even when no map is opened.
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_GoToHere");

            break;
        case R.id.ls_chat_layout:
        case R.id.chat_avatar_iv:
        case R.id.chat_last_msg_tv:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Chat");

            if (mActivityDetail == null || mActivityDetail.getBaseInfo() == null) {
                break;
            }

            String tribeId = mActivityDetail.getBaseInfo().getTribeId();
            String chatRoomId = null;
            if (mActivityDetail.getVisitorInfo() != null) {
                chatRoomId = mActivityDetail.getVisitorInfo().getInChatRoom();
            }

            // With an empty tribe id nothing opens; only the QFW_Click_Chat event above is logged.
            if (!TextUtils.isEmpty(tribeId)) {
                // Catches Throwable, so any parse or lookup failure while building the chat intent
                // leaves the user on this screen with only a stack trace.
                try {
                    // The conversation map is keyed by "tribe" plus the id, e.g. tribe id "123" is
                    // looked up as "tribe123". The unread-count event is posted only when such a
                    // conversation exists, and before the chat screen starts.
                    HJTribeConversation conversation = (HJTribeConversation)LsHJTribeConversationPresenter.getInstance().
                            getHJTribeConversationMap().get("tribe" + tribeId);
                    if (conversation != null) {
                        EventBus.getDefault().post(new GotoChatRoomFromActDetailEvent(tribeId, conversation.getUnreadCount()));
                    }
                    // The tribe id must be a numeric string for parseLong.
                    long mTribeId = Long.parseLong(tribeId);
                    Intent intent = new Intent(this, WxChattingActvity.class);
                    intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
                    intent.putExtra("extraTribeId", mTribeId);
                    intent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
                    intent.putExtra("activityId", mActivityId);
                    intent.putExtra("ownerId",mActivityDetail.getOwnerInfo().getUserId());
                    intent.putExtra("inChatRoom", chatRoomId);
                    String chatTitle = mActivityDetail.getBaseInfo().getTitle();
                    if (mWxTribe != null) {
                        String memberCount = "...(" + mWxTribe.getMemberCount() + ")";
                        //限制标题总长度，超出时截断后再拼接人数
                        final int maxAppendLength = 15;
                        // Worked example: with 8 members the suffix "...(8)" is 6 characters, so
                        // subIndex is 9. A 12-character title keeps its first 9 characters plus
                        // the suffix, giving 15 in total. A title of 9 or fewer characters just
                        // gets the suffix appended.
                        int subIndex = maxAppendLength - memberCount.length();
                        if (chatTitle.length() > subIndex) {
                            chatTitle = chatTitle.substring(0, subIndex) + memberCount;
                        } else {
                            chatTitle = chatTitle + memberCount;
                        }
                    }

                    // The account's short user id is compared with the owner's nick, not the
                    // owner's user id. Only a match keeps needQuitRoom false; an empty short id
                    // always yields true.
                    String shortId  = AccountUtils.getShortUserID(mAccount.getLid());
                    String shortOwnerId = mActivityDetail.getOwnerInfo().getNick();
                    if(!TextUtils.isEmpty(shortId) && shortId.equals(shortOwnerId)){
                        intent.putExtra("needQuitRoom", false);
                    }else {
                        intent.putExtra("needQuitRoom", true);
                    }

                    intent.putExtra("chatTitle", chatTitle);
                    // Both chat entry points use request code 124, so their results arrive under
                    // the same code.
                    startActivityForResult(intent, 124);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;

        case R.id.owner_layout:
            if (mActivityDetail == null) {
                break;
            }
            OwnerInfo ownerInfo = mActivityDetail.getOwnerInfo();

            if (ownerInfo == null) {
                break;
            }
            //服务者已隐退时给出提示，不进行跳转
            if (ownerInfo.getStatus() != null && ownerInfo.getStatus().equals("0")) {
                NotificationUtils.showToast("该服务者已隐退", this);
                break;
            }

            if (ownerInfo != null) {
                LsTransGate.viewLsArtistDetail(this, ownerInfo.getUserId());
            }

            break;

        case R.id.owner_favor_button:

            // isOwner stops the owner following themselves; only other users reach
            // onInterestArtist.
            if (isOwner) {
                //不能关注自己
                NotificationUtils.showToast("您不能关注自己，去看看其他行家吧", this);
            } else {
                onInterestArtist();
            }

            break;
        case R.id.ls_all_qa_tv:

            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AllQ");

            // All-questions opens only when at least one question is loaded. With an empty list
            // the tap does nothing beyond logging. mActivityId must also be numeric for the
            // parseLong below.
            if (mActivityId != null && mQueryQuestionList != null && mQueryQuestionList.size() > 0) {
                if (mActivityDetail != null) {
                    Intent intent = new Intent(this, LsActQaActivity.class);
                    intent.putExtra("ActivityId", Long.parseLong(mActivityId));
                    if (mActivityDetail != null && mActivityDetail.getOwnerInfo() != null) {
                        intent.putExtra("OwnerNick", mActivityDetail.getOwnerInfo().getNick());
                    }

                    if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                        intent.putExtra("OwnerId", mActivityDetail.getBaseInfo().getOwnerId());
                    }

                    intent.putExtra("Type", 3);
                    OwnerInfo owner = mActivityDetail.getOwnerInfo();
                    // IsOwnerQuestion is put only when both owner and account are present;
                    // otherwise the extra is absent, not false.
                    if (owner != null && mAccount != null) {
                        String ownerId = owner.getNick();
                        String shortId  = AccountUtils.getShortUserID(mAccount.getLid());
                        if(shortId != null && shortId.equals(ownerId)){
                            intent.putExtra("IsOwnerQuestion", true);
                        }else {
                            intent.putExtra("IsOwnerQuestion", false);
                        }
                    }
                    startActivity(intent);
                }
            }
            break;
        case R.id.ls_question_tv:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_IASK");
            // Mode 1 carries no question. The question-row cases below use mode 2 for a question
            // without a reply and mode 3 for a question plus its first reply.
            mLsQaMenuPresenter.showPopMenu(1, null, null, null, null);
            break;
        case R.id.activity_recommand_layout:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RecommendAct");
            if (mActivityDetail != null && mActivityDetail.getRecommentActivity() != null) {
                RecommentActivity act = mActivityDetail.getRecommentActivity();
                LsTransGate.viewLsActivityDetail(this, act.getActivityId(), act.getOwnerId());
            }
            break;
        case R.id.view_more_feed_back_tv:
            Intent intent = new Intent(LightServiceActDetailActivity.this, LightServiceFeedbackListActivity.class);
            intent.putParcelableArrayListExtra("feedbackList", feedbackContentList);
            intent.putExtra("hasMore", mHasMore);
            intent.putExtra("activityId", String.valueOf(FEEDBACK_ACTIVITY_ID));
            intent.putExtra("ownerId", mActivityDetail.getOwnerInfo().getUserId());
            intent.putExtra("HasIntent", false);
            intent.putExtra("HasIntent", true);
            startActivity(intent);
            break;

        case R.id.back_iv:
            onBackPressed();
            break;

        case R.id.share_iv:
            // Offline, the toast is shown and the case breaks before the QFW_Click_Share event, so
            // failed share attempts are not logged.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                NotificationUtils.showToast(R.string.net_null, this);
                break;
            }

            // The share view is inflated first so initShareData can fill both it and syncData
            // before the share data is built.
            View shareView = mlayoutInflater.inflate(R.layout.ls_act_detail_share_layout_new, null, false);

            ShareSyncData syncData = new ShareSyncData();
            initShareData(shareView, syncData);
            if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null){
                BaseInfo shareBaseInfo = mActivityDetail.getBaseInfo();

                //设置配图
                String imageUrl = shareBaseInfo.getMainPicture();
                String title = shareBaseInfo.getTitle();
                String extendUrl = shareBaseInfo.getH5Url();
                String extendWXUrl = shareBaseInfo.getH5ForWeixinUrl();
                // The thumbnail URL is sized by mImageSize and its local file path is what the
                // share uses as the image; the full image URL is stored separately via
                // setImageUrl.
                String mThumbUrl    = CommonUtil.getCdnThumbURL(null,
                        imageUrl, mImageSize);
                String mThumbFileName = CommonUtil.getLocalImagePath(mThumbUrl);
                // Falls back to a fixed summary when the activity has no recommend text.
                String summary = TextUtils.isEmpty(mActivityDetail.getBaseInfo().getRecommend()) ? "旺信行家，带你体验不一样的生活" : mActivityDetail.getBaseInfo().getRecommend();

                ShareData shareData = new ShareData(title,
                        summary, // summary
                        extendUrl, // target url
                        mThumbFileName, // image path
                        shareView, // share view
                        extendUrl, // wxSession share
                        mThumbFileName, //微信好友分享图片路径
                        extendWXUrl);
                shareData.setExtraShareStringForWeixinTitle(title);
                shareData.setActivityId(mActivityId);
                shareData.setImageUrl(imageUrl);
                // The Weibo title is a fixed prefix, then the activity title, then "@" and the
                // account name.
                shareData.setExtraShareStringForWeiboTitle("#旺信行家#我在旺信行家上发现一个有意思的活动: " + title + "@" + "旺信行家");

                LsTransGate.popupShareWindowForActivity(this, mScrollView, shareData, null,
                        2, "Page_QFW_Activity_Detail", false, syncData, true);

            }
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Share");
            break;

        case R.id.ls_interest_layout:

            // For the owner the button text selects the action, matched against resource strings,
            // so the text set on mInterestButton and these checks must stay in sync. A non-String
            // CharSequence, such as styled text, makes the tap a no-op. This branch breaks before
            // QFW_Click_Fav, so only visitors log that event.
            if (isOwner) {
                CharSequence charSeq = mInterestButton.getText();

                if (!(charSeq instanceof String)) {
                    break;
                }

                String charString = (String)charSeq;
                if (getResources().getString(R.string.activity_edit).equals(charString)) {

                    // When mfrontStatus is 6, editing is refused here and the user is told to use
                    // a computer.
                    if (mfrontStatus == 6) {
                        NotificationUtils.showToast("请登录电脑编辑活动", this);
                    } else {

                        if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                            LsTransGate.gotoLsActivityEdit(this, mActivityId);
                        }
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_EditActivity");
                    }

                } else if (getResources().getString(R.string.student_management).equals(charString)) {
                    LsTransGate.gotoLsStudentManagmant(this, mActivityId,
                            Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit()));
                    TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AudienceManagement");
                }
                break;

            } else {
                if (mActivityDetail != null) {
                    VisitorInfo visitorInfo = mActivityDetail.getVisitorInfo();
                    if (visitorInfo != null) {
                        String fanStr = visitorInfo.getFan();

                        // Only the exact strings "true" and "false" act. A null, empty or any
                        // other fan value does nothing, and the current fan flag is passed through
                        // unchanged.
                        if (!TextUtils.isEmpty(fanStr) && fanStr.equals("true")) {
                            favorArtistOrActivity(Long.parseLong(mActivityId), "activity", true);
                        } else if (!TextUtils.isEmpty(fanStr) && fanStr.equals("false")) {
                            favorArtistOrActivity(Long.parseLong(mActivityId), "activity", false);
                        }
                    }
                }
            }
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Fav");
            break;
        case R.id.ls_student_layout:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AudienceManagement");
            LsTransGate.gotoLsStudentManagmant(this, mActivityId,
                    Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit()));
            break;
        case R.id.seek_common_button_layout:

            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Together");

            if (mActivityDetail == null) {
                break;
            }

            // Stored per activity id in ActDetailPref. A missing entry reads as false, so the
            // dialog shows on each tap until true is stored for this id.
            Boolean hasCommon = PrefsTools.getPreferences(IMChannel.getApplication(), "ActDetailPref")
                                    .getBoolean(mActivityId, false);

            if (!hasCommon) {
                showSeekCommonDialog();
            } else {
                if (mActivityDetail == null || mActivityDetail.getBaseInfo() == null) {
                    break;
                }

                // tribeId and chatRoomId are declared in the chat case above. Switch cases share
                // one scope, but those assignments do not run on this path, so both must be
                // assigned here before use.
                tribeId = mActivityDetail.getBaseInfo().getTribeId();
                chatRoomId = null;
                if (mActivityDetail.getVisitorInfo() != null) {
                    chatRoomId = mActivityDetail.getVisitorInfo().getInChatRoom();
                }

                if (!TextUtils.isEmpty(tribeId)) {
                    try {
                        HJTribeConversation conversation = (HJTribeConversation)LsHJTribeConversationPresenter.getInstance().
                                getHJTribeConversationMap().get("tribe" + tribeId);
                        if (conversation != null) {
                            EventBus.getDefault().post(new GotoChatRoomFromActDetailEvent(tribeId, conversation.getUnreadCount()));
                        }
                        long mTribeId = Long.parseLong(tribeId);
                        Intent tribeIntent = new Intent(this, WxChattingActvity.class);
                        tribeIntent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
                        tribeIntent.putExtra("extraTribeId", mTribeId);
                        tribeIntent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
                        tribeIntent.putExtra("activityId", mActivityId);
                        tribeIntent.putExtra("ownerId",mActivityDetail.getOwnerInfo().getUserId());
                        tribeIntent.putExtra("inChatRoom", chatRoomId);

                        //只有活动创建者本人不退群
                        String shortId  = AccountUtils.getShortUserID(mAccount.getLid());
                        String shortOwnerId = mActivityDetail.getOwnerInfo().getNick();
                        if (!TextUtils.isEmpty(shortId) && shortId.equals(shortOwnerId)) {
                            tribeIntent.putExtra("needQuitRoom", false);
                        } else {
                            tribeIntent.putExtra("needQuitRoom", true);
                        }

                        // Unlike the chat-icon path, the title is not cut to 15 characters; the
                        // count goes in parentheses, e.g. "Yoga(8)".
                        String chatTitle = mActivityDetail.getBaseInfo().getTitle();
                        if(mWxTribe != null){
                            chatTitle += "("+mWxTribe.getMemberCount()+")";
                        }
                        tribeIntent.putExtra("chatTitle",chatTitle);
                        startActivityForResult(tribeIntent, 124);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case R.id.owner_phone_button_layout:
            //判断服务者是否有电话
            String phoneNumber = mActivityDetail.getOrganizerTel();
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Phone");

            if (TextUtils.isEmpty(phoneNumber)) {
                //都没有电话给警告提示
                NotificationUtils.showToast("该服务者还没有填写电话哦~", this);
            } else {
                // The organizer phone field is comma-separated, and each part becomes one dialog
                // item: "111,222" gives two choices. split drops trailing empty parts, and an
                // empty field never gets here.
                final String[] phoneItem = phoneNumber.split(",");

                if (phoneItem != null && phoneItem.length > 0) {

                    AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
                    builder.setTitle("选择电话").setCancelable(true).setItems(phoneItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Bounds check on the picked index before reading phoneItem.
                            if (which >= 0 && which < phoneItem.length) {

                                String tel = phoneItem[which];

                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // and places no call. The catch covers devices where no
                                    // activity handles it.
                                    Intent intent8 = new Intent(Intent.ACTION_DIAL);
                                    intent8.setData(Uri.parse("tel:" + tel));
                                    startActivity(intent8);
                                } catch (Exception e) {
                                    WxLog.e("LightServiceActDetailActivity", e.getMessage(), e);

                                }
                            }

                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog seekCommonDialog = builder.create();

                    seekCommonDialog.show();
                }

            }
            break;
        case R.id.ls_sign_up_layout:

            // A disabled button ignores taps; it stays disabled from the sign-up tap until
            // closeListener runs.
            if (mSignUpButton.isEnabled()) {
                CharSequence charSeq = mSignUpButton.getText();

                if (charSeq != null) {
                    String charString = charSeq.toString();

                    if (getResources().getString(R.string.sign_up).equals(charString)) {
                        //这里设置sign_up的状态
                        mSignUpButton.setEnabled(false);

                        // Compares the city saved under ls_city (default "") with the activity's
                        // city. TextUtils.equals treats two nulls as equal. On a mismatch the user
                        // must confirm before the same popup code as the else-branch runs.
                        if (!TextUtils.equals(PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile")
                                             .getString("ls_city", ""), mActivityDetail.getBaseInfo().getCity())) {
                            new WxAlertDialog.Builder(LightServiceActDetailActivity.this).setMessage("活动举办地在 " +
                                    mActivityDetail.getBaseInfo().getCity() + " , 是否继续报名？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean hasAddress = false;
                                    ExtendInfo extendInfo = mActivityDetail.getExtendInfo();
                                    if (extendInfo != null) {
                                        hasAddress = extendInfo.isHasOrderAddress();
                                    }

                                    Bundle bundle = new Bundle();
                                    if(!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getPriceType())) {
                                        // priceType is put only when non-empty, and it must then
                                        // be an integer string or Integer.valueOf throws.
                                        bundle.putInt("priceType", Integer.valueOf(mActivityDetail.getBaseInfo().getPriceType()));
                                    }

                                    // A non-empty discount price is sent in place of the regular
                                    // price.
                                    if (TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountPrice())) {
                                        mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(),
                                                mActivityDetail.getBaseInfo().getActivityId(), mActivityDetail.getBaseInfo().getOwnerRealName(),
                                                mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getPrice(), uniqueKey, mActivityDetail.getTags(),
                                                mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                                    } else {
                                        mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(),
                                                mActivityDetail.getBaseInfo().getActivityId(), mActivityDetail.getBaseInfo().getOwnerRealName(),
                                                mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getDiscountPrice(), uniqueKey, mActivityDetail.getTags(),
                                                mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                        } else {
                            boolean hasAddress = false;
                            ExtendInfo extendInfo = mActivityDetail.getExtendInfo();
                            if (extendInfo != null) {
                                hasAddress = extendInfo.isHasOrderAddress();
                            }

                            Bundle bundle = new Bundle();
                            if(!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getPriceType())) {
                                bundle.putInt("priceType", Integer.valueOf(mActivityDetail.getBaseInfo().getPriceType()));
                            }

                            if (TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountPrice())) {
                                mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(), mActivityDetail.getBaseInfo().getActivityId(),
                                        mActivityDetail.getBaseInfo().getOwnerRealName(), mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getPrice(),
                                        uniqueKey, mActivityDetail.getTags(), mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                            } else {
                                mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(), mActivityDetail.getBaseInfo().getActivityId(),
                                        mActivityDetail.getBaseInfo().getOwnerRealName(), mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getDiscountPrice(),
                                        uniqueKey, mActivityDetail.getTags(), mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                            }
                        }

                        // Logged as soon as sign-up is tapped, before the city confirmation is
                        // answered.
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RegisterButton");

                    } else if (getResources().getString(R.string.cancel_registration).equals(charString)) {
                        //这里弹出要取消注册的dialog
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_UnRegister");

                        showCancelRegistrationDialog();

                    } else if (getResources().getString(R.string.add_feedback).equals(charString)) {
                        Intent intent8 = new Intent(this, LsCourseFeedbackActivity.class);
                        // Any parse failure here, or an empty cover list, leaves ACTIVITY_CARD_VO
                        // unset. The feedback screen still opens with only the two ids below.
                        try {
                            ActivityCardVO vo = new ActivityCardVO();
                            BaseInfo baseInfo8 = mActivityDetail.getBaseInfo();
                            // The begin time is carried as a string and must hold a whole number.
                            vo.activityDate = Long.parseLong(baseInfo8.getActiveBeginTime());
                            vo.activityId = Long.parseLong(mActivityId);
                            vo.address = LsPojoCommonUtil.unpackLocation(baseInfo8.getLocation());
                            vo.title = baseInfo8.getTitle();
                            vo.h5Url = (mActivityDetail.getBaseInfo() == null) ? null : mActivityDetail.getBaseInfo().getH5Url();
                            vo.count = Integer.parseInt(mActivityDetail.getEnrollCount());
                            vo.fanCount = Integer.parseInt(mActivityDetail.getFanCount());
                            LbsLocation lbsLocationVO = baseInfo8.getLbsLocation();
                            vo.lat = Double.parseDouble(lbsLocationVO.getLat());
                            vo.lng = Double.parseDouble(lbsLocationVO.getLng());
                            vo.activityPic = (mActivityDetail == null) ? null : (mActivityDetail.getCoverPictures() == null) ? null : mActivityDetail.getCoverPictures().get(0);
                            intent8.putExtra("ACTIVITY_CARD_VO", vo);
                        } catch (Exception e) {
                            WxLog.e("test",e.getMessage(),e);
                        }
                        // These two parses are outside the try; the owner user id and mActivityId
                        // must both be numeric.
                        intent8.putExtra("SERVANT_ID", Long.parseLong(mActivityDetail.getOwnerInfo().getUserId()));
                        intent8.putExtra("ACTIVITY_ID", Long.parseLong(mActivityId));
                        startActivityForResult(intent8, 100);
                    } else if(getResources().getString(R.string.student_management).equals(charString)) {
                        //跳到学员管理界面
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AudienceManagement");
                        LsTransGate.gotoLsStudentManagmant(this, mActivityId, Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit()));

                    } else if(getResources().getString(R.string.activity_edit).equals(charString)) {
                        if (mfrontStatus == 6) {
                            NotificationUtils.showToast("请登录电脑编辑活动", this);
                        } else {

                            if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                                LsTransGate.gotoLsActivityEdit(this, mActivityId);
                            }
                            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_EditActivity");
                        }

                    }
                }
            }
            break;

        case R.id.ls_cancel_act_layout:
            showCancelActDialog();
            break;

        case R.id.ls_detail_second_content_tab_layout:
        case R.id.ls_detail_second_content_tab:
        case R.id.ls_detail_content_tab_layout:
        case R.id.ls_detail_content_tab:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Detail");
            currentTab = 1;
            showDetailContentTab();

            // Checked 50 ms after the tab switch. If the main tab bar's top is on screen (y > 0),
            // the duplicate second tab bar is hidden.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mLsDetailTabLayout.getLocationOnScreen(location);
                    if (location[1] > 0) {
                        mLsDetailSecondTab.setVisibility(View.GONE);
                    }
                }
            }, 50);
            break;

        case R.id.ls_detail_second_feedback_tab_layout:
        case R.id.ls_detail_second_feedback_tab:
        case R.id.ls_detail_feedback_tab_layout:
        case R.id.ls_detail_feedback_tab:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Memo");
            currentTab = 2;
            // Feedback is initialised before the tab is shown.
            initFeedback();
            showFeedbackTab();
            
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mLsDetailTabLayout.getLocationOnScreen(location);
                    if (location[1] > 0) {
                        mLsDetailSecondTab.setVisibility(View.GONE);
                    }
                }
            }, 50);
            break;

        case R.id.ls_cancel_act_bg_layout:
            if (mCancelActPopupWindow != null) {
                mCancelActPopupWindow.dismiss();
            }
            break;

        case R.id.ls_cancel:
            if (mCancelActPopupWindow != null) {
                mCancelActPopupWindow.dismiss();
            }
            break;

        case R.id.ls_confirm:
            // The popup is dismissed first. The reason text, possibly empty, is then sent, but
            // only when mActivityId is set.
            if (mCancelActPopupWindow != null) {
                mCancelActPopupWindow.dismiss();
            }

            if (mLsCancelActDialogEditText != null) {
                String reason = mLsCancelActDialogEditText.getText().toString();

                if (!TextUtils.isEmpty(mActivityId)) {
                    TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_CancelActivity");
                    LsActRest.cancelIlifeActivity(Long.parseLong(mActivityId), reason, mCancelActOnAsyncMtopUICallback);
                }
            }

            break;

        case R.id.buylist_layout:
            // A non-numeric owner id or activity id is caught and logged, and the buy list does
            // not open.
            try {
                TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RegisterList");
                if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                    Intent buyIntent = new Intent(this, LsActBuylistActivity.class);
                    long ownerId = Long.parseLong(mActivityDetail.getBaseInfo().getOwnerId());

                    buyIntent.putExtra("activityId", Long.parseLong(mActivityId));
                    buyIntent.putExtra("artistId", ownerId);
                    startActivity(buyIntent);
                }
            } catch (Exception e) {
            	WxLog.e("test",e.getMessage(),e);
            }
            break;

            case R.id.cancel_view_video:
                if (mLsPopupWindow != null) {
                    mLsPopupWindow.hidePopUpWindow();
                }
                break;
            case R.id.continue_view_video:
                // Reopens the page at the position saved in mVideoPosision.
                onPageClick(mVideoPosision, 2);
            break;
        case R.id.ls_qa_head_iv:
        case R.id.ls_qa_name_tv:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Portrait");
            // The tag holds the question's index in mQueryQuestionList. A non-Integer tag or an
            // out-of-range index is ignored. The last argument tells the profile screen whether it
            // is the viewer's own.
            Object nameTag = view.getTag();
            if (nameTag instanceof Integer) {
                int index = (Integer)nameTag;
                if (index >= 0 && index < mQueryQuestionList.size()) {
                    String clickNameId = mQueryQuestionList.get(index).getNick();
                    String shortId = AccountUtils.getShortUserID(mAccount.getLid());
                    if (!TextUtils.isEmpty(shortId) && shortId.equals(clickNameId)) {
                        LsTransGate.gotoLsCustomerActivity(this, clickNameId, true);
                    } else {
                        LsTransGate.gotoLsCustomerActivity(this, clickNameId, false);
                    }
                }
            }
            break;
        case R.id.ls_qa_reply_tv:
        case R.id.ls_qa_content_tv:
            Object tag2 = view.getTag();
            // Only the activity owner (short id equal to the owner nick) gets the menu. Mode 3 is
            // used when a reply exists, and only the first reply is passed.
            if (tag2 instanceof Integer && mActivityDetail.getOwnerInfo() != null) {
                int index = (Integer)tag2;
                String nick = mActivityDetail.getOwnerInfo().getNick();
                String shortId = AccountUtils.getShortUserID(mAccount.getLid());
                if (index >= 0 && index < mQueryQuestionList.size() && shortId != null && shortId.equals(nick)) {

                    QueryQuestionItem queation = mQueryQuestionList.get(index);
                    if (queation != null) {
                        List<QueryQuestionReply> replyList = queation.getReplyList();
                        if (replyList != null && replyList.size() > 0) {
                            mLsQaMenuPresenter.showPopMenu(3, queation.getName(), queation.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());
                        } else {
                            mLsQaMenuPresenter.showPopMenu(2, queation.getName(), queation.getFeedbackId(), null, null);
                        }

                    }
                }
            }
            break;
        case R.id.ls_answer_content_tv:
        case R.id.ls_qa_answer_layout:
            Object tag3 = view.getTag();
            // Here the tag is the question object itself, not an index. If the viewer wrote the
            // first reply the menu opens in mode 3; otherwise the replier's profile opens.
            if (tag3 instanceof QueryQuestionItem) {
                QueryQuestionItem question = (QueryQuestionItem)tag3;
                List<QueryQuestionReply> replyList = question.getReplyList();
                if (replyList != null && replyList.size() > 0 && replyList.get(0)!= null) {
                    String reply = replyList.get(0).getNick();
                    String shortId = AccountUtils.getShortUserID(mAccount.getLid());
                    if (!TextUtils.isEmpty(reply) && reply.equals(shortId)) {
                        mLsQaMenuPresenter.showPopMenu(3, question.getName(), question.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());

                    } else {
                        LsTransGate.gotoLsCustomerActivity(this, replyList.get(0).getNick(), false);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

}
