/*
 * Shows the profile card of a public-platform account and lets the user open its chat, view its
 * large avatar, send its card or remove it. onCreate resolves the contact from the intent or the
 * account's pub account manager, and closes at once if none is found. init then wires the views
 * and draws them from mPubUser, and the presenter is asked for fresh details. Results arrive
 * through callbacks that post to mHandler, replace or change mPubUser and redraw through
 * refreshInfo(). Back navigation returns the current contact as a RESULT_OK extra.
 */
package com.alibaba.mobileim.ui.pub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.OffsetScrollView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.mtop.mtopInvalidTokenNotify;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.pub.presenter.PubAccountInfoCallback;
import com.alibaba.mobileim.ui.pub.presenter.PublicPlatformAccountInfoPresenter;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedList;
import java.util.List;

/**
 * 查看公众账号信息界面
 */
public class PublicPlatformAccountInfoActivity extends BaseActivity implements View.OnClickListener, mtopInvalidTokenNotify,
        PubAccountInfoCallback {

    /**
     * Set by getPubUser; when it is null the activity finishes before init, so every later use can
     * assume it is present.
     */
    protected IWangXinAccount mAccount;

    /**
     * Extra holding the contact's lid; it is read only when no parcelable contact was passed.
     */
    public static final String PUBLIC_PLATFORM_USERID = "public_platform_userid";
    /**
     * Extra carrying the PubContact, both into this screen and back out in the result of back
     * navigation and removal.
     */
    public static final String PUBLIC_PLATFORM_USERINFO = "public_platform_userinfo";
    public static final String FROM_FRIENDS = "from_friends";
    public static final int InfoRequestCode = 888;
    private Button mBottomButton;
    /**
     * The contact on display; it is replaced by refreshInfo(PubContact) and by addPubAccount, and
     * every draw reads it.
     */
    private PubContact mPubUser;
    private TextView mNameView;
    private TextView mSelfDescView;
    private ImageView mHeadView;
    private View mSettingsLayout;
    private ImageView mBigHeadImageView;
    private RelativeLayout mRootLayout;
    private PopupWindow mImagePopupWindow;
    private Context mContext;
    private IConversationManager mConversationManager;

    private TextView mNameInHeadBlock;
    private RelativeLayout mHeadBlockLayout;
    private ImageView mHeadBlockBg;


    private int mHeadBlockHeight = 0;
    /**
     * Loaded from the head_block_height dimension in init.
     */
    private int defaultHeadBlockHeight = 0;

    /**
     * 30dp converted to pixels in init, e.g. 60px on a display with density 2.0.
     */
    private int mHeadmargin=0;

    private View mMoreFucView;
    private PublicPlatformAccountInfoPresenter pubAccountInfoPresenter;
    /**
     * Created with the activity, so it posts to the thread that built it; the callbacks use it so
     * that all view updates run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Loading overlay that the add and remove callbacks hide when they finish.
     */
    private FrameLayout mLoadLayout;
    private Toast mToast;
    private TextView mToastTextView;
    private OffsetScrollView mOffsetScrollView;

    /**
     * The order matters: the layout must be set before init looks up views, and init must create
     * the presenter before the info request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("公众帐号名片");
        }
        // The check is strictly greater than 11, so hardware acceleration is requested from API 12
        // upward.
        if (Build.VERSION.SDK_INT > 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.public_platform_account_info);
        mPubUser = getPubUser();
        if (mPubUser == null) {
            finish();
        } else {
            mContext = this;
            init();
            // Requests fresh details keyed by the short form of the lid; any reply comes back
            // through the callback methods.
            pubAccountInfoPresenter.getInfoByNick(AccountUtils.getShortUserID(mPubUser.getLid()));
            // The callbacks post through mHandler and so run after onCreate returns, by which time
            // the toast that showToast needs already exists.
            initToast();
        }
    }
    
    /**
     * Builds the custom toast used by showToast: a text view with the follow-success background
     * and 18.67 white text, centred, short duration. The Toast kept in mToast is the one built on
     * the application context.
     */
    private void initToast() {
        mToast = new Toast(this);
        mToastTextView = new TextView(mContext);
        mToastTextView.setBackgroundResource(R.drawable.pubinfo_follow_success_bg);
        mToastTextView.setTextColor(getResources().getColor(R.color.white));
        mToastTextView.setTextSize(18.67f);
        mToastTextView.setText(R.string.follow_success);
        mToast = new Toast(getApplicationContext());
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(mToastTextView);
    }

    /**
     * Resolution order: no account gives null. Otherwise the parcelable contact extra wins.
     * Failing that, the lid extra is looked up in the pub account manager. With neither extra, or
     * an unknown lid, the result is null and onCreate finishes.
     */
    private PubContact getPubUser() {
    	mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount == null) {
            return null;
        }
        PubContact pubContact = getIntent().getParcelableExtra(PUBLIC_PLATFORM_USERINFO);
        String lid = getIntent().getStringExtra(PUBLIC_PLATFORM_USERID);
        if (pubContact == null) {
            if (lid == null)
                return null;
            pubContact = mAccount.getPubAccountManager().getPubAccount(lid);
            if (pubContact == null)
                return null;
        }
        return pubContact;
    }

    /**
     * Must run after setContentView and after mPubUser is set. The head block is looked up after
     * profileUIAdapter because setOffSet may replace that block in the layout.
     */
    private void init() {
        mConversationManager = mAccount.getConversationManager();
        pubAccountInfoPresenter = new PublicPlatformAccountInfoPresenter(this, this);
 
        mOffsetScrollView=(OffsetScrollView)findViewById(R.id.parallax_scroll_view);
        profileUIAdapter();
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mHeadBlockBg = (ImageView) findViewById(R.id.block_bg);

        mLoadLayout = (FrameLayout) findViewById(R.id.public_platform_loading_layout);

        defaultHeadBlockHeight = getResources().getDimensionPixelSize(
                R.dimen.head_block_height);
        
        // Uses the system display metrics rather than the activity's resources to convert 30dp.
        mHeadmargin=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());

        mHeadBlockLayout = (RelativeLayout) findViewById(R.id.head_block);
        mNameInHeadBlock = (TextView)mHeadBlockLayout.findViewById(R.id.title_text);

        mHeadView = (ImageView) findViewById(R.id.people_head);
	        mHeadView.setOnClickListener(this);
        mNameView = (TextView) findViewById(R.id.people_name);
        mSelfDescView = (TextView) findViewById(R.id.people_desc);
        // The signature is shown in description_text by refreshInfo; this view stays hidden.
        mSelfDescView.setVisibility(View.GONE);
        mBottomButton = (Button) findViewById(R.id.bottom_btn);
        mBottomButton.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        mMoreFucView = findViewById(R.id.title_more);
        // Only the initial state; refreshInfo recomputes the menu's visibility straight after.
        if (mPubUser.isFollowed()) {
            mMoreFucView.setVisibility(View.VISIBLE);
        }

        mSettingsLayout = findViewById(R.id.setting_layout);
        mSettingsLayout.setVisibility(View.GONE);

        mMoreFucView.setOnClickListener(this);
        mBottomButton.setOnClickListener(this);

        refreshInfo();
      
    }
    /**
     * Below API 11 it always swaps in the old head block. Otherwise it shifts the scroll view by
     * -240 pixels, and if the runtime scroll view lacks setOffsetPixel, the NoSuchMethodError
     * makes it fall back to the same swap.
     */
    private void profileUIAdapter() {
    	if(mOffsetScrollView==null)
    	  mOffsetScrollView=(OffsetScrollView)findViewById(R.id.parallax_scroll_view);
    	if(android.os.Build.VERSION.SDK_INT < 11){
    		this.setOffSet();
    	}else{
    		try{
    			mOffsetScrollView.setOffsetPixel(-240);
    		}catch(NoSuchMethodError e){
    			this.setOffSet();
    		}
    	}
    }
    
    /**
     * Removes the head block from contact_profile_layout and inserts the old-style block at index
     * 0, sized to full width by head_block_height. It then tries to reset the scroll offset to
     * zero.
     */
    private void setOffSet() {
    	LinearLayout contactProfileLayout = (LinearLayout) findViewById(R.id.contact_profile_layout);
        contactProfileLayout.removeView(findViewById(R.id.head_block));
        RelativeLayout headBlock  = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.people_head_block_old, null);
        headBlock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.head_block_height)));
        contactProfileLayout.addView(headBlock, 0);
        try {
            mOffsetScrollView.setOffsetPixel(0);
        } catch (NoSuchMethodError e) {
            // This scroll view has no offset to turn off.
        }
    }

    /**
     * Draws everything from mPubUser. An empty or null signature becomes "". The name is hidden in
     * mNameView and shown in the head block. The avatar comes from the shared cache when present;
     * otherwise a circle-cropped default is shown while an async task loads the path into the same
     * view. Follow state picks the button text and menu visibility, and a public helper account
     * always hides the menu.
     */
    private void refreshInfo() {
        String desc = mPubUser.getSignatures();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        ((TextView) findViewById(R.id.description_text)).setText(desc);
        mNameView.setText(mPubUser.getShowName());
        mNameView.setVisibility(View.GONE);
        mNameInHeadBlock.setText(mPubUser.getShowName());
        ((TextView)findViewById(R.id.taobaoid_text)).setText(mPubUser.getWangwang());
        String headPath = mPubUser.getAvatarPath();

        BitmapCache cache = BitmapCache.getInstance(4);
        Bitmap headBitmap = cache.get(headPath);
        if (headBitmap != null) {
            mHeadView.setImageBitmap(headBitmap);
        } else {
            // The default image is cropped with a radius of half its width, and the decoded source
            // is recycled once the cropped copy is set.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
            mHeadView.setImageBitmap(ImageUtils.getCircleBitmap(bitmap, bitmap.getWidth()/2));
            bitmap.recycle();
            AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(cache, mHeadView, mAccount.getWXContext(), true, 2);
            task.execute(headPath);
        }
        if (mPubUser.isFollowed()) {
            mBottomButton.setText(R.string.check_msg);
            mMoreFucView.setVisibility(View.VISIBLE);
        } else {
            mBottomButton.setText(R.string.follow);
            mMoreFucView.setVisibility(View.GONE);
        }
        // Checked last so that it overrides the visibility chosen from the follow state.
        if (mPubUser.isPublicHelper()) {
            mMoreFucView.setVisibility(View.GONE);
        }        
    }
    
    /**
     * May be called off the main thread, so both the field swap and the redraw are posted to
     * mHandler.
     */
    @Override
    public void refreshInfo(final PubContact pubContact) {
        mHandler.post(new Runnable() {
            public void run() {
                mPubUser = pubContact;
                refreshInfo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the full-screen popup lazily. It shows only when the contact has an avatar path. It
     * tries a large image at the path with the last underscore suffix removed, then the original
     * path, then the default drawable, and starts an async load of the large path in the last two
     * cases.
     */
    private void showBigHeadWindow() {
        if (mImagePopupWindow == null || mBigHeadImageView == null) {
            View popupView = View.inflate(this, R.layout.aliwx_imageview_popup, null);
            mBigHeadImageView = (ImageView) popupView.findViewById(R.id.big_head_view);
            mBigHeadImageView.setOnClickListener(this);
            mImagePopupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        if (mPubUser != null && mPubUser.getAvatarPath() != null) {
            String path = mPubUser.getAvatarPath();
            // The suffix is cut only when the underscore falls after the last slash:
            // "/sd/img/123_small" becomes "/sd/img/123", while "/sd/a_b/123" is left unchanged.
            int index = path.lastIndexOf("_");
            int index2 = path.lastIndexOf("/");
            if (index > 0 && index > index2)
                path = path.substring(0, index);
            Bitmap bigBitmap = ImageUtils.getImageFromSD(path);
            if (bigBitmap != null) {
                mBigHeadImageView.setImageBitmap(bigBitmap);
            } else {
                Bitmap smallBitmap = ImageUtils.getImageFromSD(mPubUser.getAvatarPath());
                if (smallBitmap != null) {
                    mBigHeadImageView.setImageBitmap(smallBitmap);
                } else {
                    mBigHeadImageView.setImageResource(R.drawable.head_default);
                }
                // 开启异步加载大图服务
                AsyncLoadBigHeadTask task = new AsyncLoadBigHeadTask(new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

                    @Override
                    public void onLoadFinished(Bitmap bitmap) {
                        // A failed load returns null and leaves the fallback image in place.
                        if (bitmap != null) {
                            mBigHeadImageView.setImageBitmap(bitmap);
                        }
                    }
                });
                task.execute(path);
            }
            mImagePopupWindow.setAnimationStyle(R.style.image_show_style);
            mImagePopupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Dispatches by view id. The bottom button opens a chat only for followed accounts; the
     * conversation id arrives asynchronously in mCreateConversionResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_more) {
            TBS.Adv.ctrlClicked("WangXin_AllsparkCard", CT.Button, "Menu");
            showMoreFuncDlg();
        } else if (id == R.id.bottom_btn) {
            if (mPubUser.isFollowed()) {
                TBS.Adv.ctrlClicked("WangXin_AllsparkCard", CT.Button, "Message");
                mConversationManager.createPubConversation(mPubUser.getLid(), mCreateConversionResult);
            }
        } else if (id == R.id.people_head) {
            showBigHeadWindow();
        } else if (id == R.id.big_head_view) {
            hideBigHeadWindow();
        } else if (id == R.id.title_back) {
            Intent intent = new Intent();
            intent.putExtra(PUBLIC_PLATFORM_USERINFO, mPubUser);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * On success, result[0] is the conversation id string, which opens the chat. Progress and
     * errors leave the screen unchanged.
     */
    private IWxCallback mCreateConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            String cID = (String) result[0];
            startConversion(cID);
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int code, String info) {

        }

    };

    /**
     * CLEAR_TOP reuses an existing chat screen in the task; the type extra marks the conversation
     * as public.
     */
    private void startConversion(String conversationId) {
        Intent intent = ChattingUtil.getIntent(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("conversationType", ConversationType.WxConversationType.Public.getValue());
        startActivity(intent);
    }

    /**
     * The first back press closes an open avatar popup; only a later one returns the contact and
     * leaves.
     */
    @Override
    public void onBackPressed() {
        if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
            hideBigHeadWindow();
        } else {
            Intent intent = new Intent();
            intent.putExtra(PUBLIC_PLATFORM_USERINFO, mPubUser);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    /**
     * The popup and its image view are created together, so a non-null popup implies a non-null
     * image view.
     */
    private void hideBigHeadWindow() {
        if (mImagePopupWindow != null) {
            mBigHeadImageView.setBackgroundResource(R.color.transparent_color);
            mImagePopupWindow.dismiss();
        }
    }

    /**
     * Builds a profile card message from the contact's lid, avatar, signature and name, then hands
     * it to the friend picker. Nothing opens when the factory returns null.
     */
    private void sendProfileCard() {
        Intent intent = new Intent(this, SelectFriendsActivity.class);
        setMyAction(intent, "send_profile_card");
        IMessage message = MessageFactory.createProfileCardMessage(mPubUser.getLid(), mPubUser.getAvatarPath(), mPubUser.getSignatures(), mPubUser.getShowName());
        if (message != null) {
            intent.putExtra("message", message);
            startActivity(intent);
        }
    }

    /**
     * Offers send card, delete and cancel. Choosing delete opens a confirmation dialog with the
     * account name filled in, and the delete click is logged once that dialog is shown.
     */
    private void showMoreFuncDlg() {
        List<String> list = new LinkedList<String>();
        list.add(getString(R.string.send_profile_card));
        list.add(getString(R.string.delete_pub_plat_user));
        list.add(getString(R.string.cancel));
        final String[] items = new String[list.size()];
        list.toArray(items);
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.more_func)).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its text, not its index, so reordering the list keeps
                // the actions intact as long as the three strings differ; cancel matches nothing
                // and only dismisses.
                String selectItem = items[which];
                if (getString(R.string.send_profile_card).equals(selectItem)) {
                    TBS.Adv.ctrlClicked("WangXin_AllsparkCard", CT.Button, "SendCard");
                    sendProfileCard();
                } else if (getString(R.string.delete_pub_plat_user).equals(selectItem)) {
                    new WxAlertDialog.Builder(mContext)
                    .setMessage(String.format(getResources().getString(R.string.delete_pub_plat_user_confirm),
                            mPubUser.getShowName()))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton(R.string.delete_pub_plat_user, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create().show();                    
                    TBS.Adv.ctrlClicked("WangXin_AllsparkCard", CT.Button, "Delete");
                }
                dialog.dismiss();
            }
        });
        CoAlertDialog alert = builder.create();
        if (!alert.isShowing()) {
            alert.show();
        }
    }
    
    /**
     * Invalid-token notifications are ignored on this screen.
     */
    @Override
    public void nofityMtopTokenInvalid() {}
    
    /**
     * Reuses the single toast made by initToast, replacing its text each time.
     */
    public void showToast(String message) {
        mToastTextView.setText(message);
        mToast.show();
    }

    /**
     * Runs on the main thread via mHandler and always hides the loading overlay first. On success
     * it marks the contact unfollowed, redraws, returns it as RESULT_OK and finishes; on failure
     * it shows a toast and stays.
     */
    @Override
    public void removePubAccount(final boolean isSuc) {
        mHandler.post(new Runnable() {
            public void run() {
                mLoadLayout.setVisibility(View.GONE);
                if (isSuc) {
                    mPubUser.setFollowed(false);
                    refreshInfo();
                    Intent intent = new Intent();
                    intent.putExtra(PUBLIC_PLATFORM_USERINFO, mPubUser);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    NotificationUtils.showToast(getResources().getString(R.string.public_platform_account_delete_failed),
                            PublicPlatformAccountInfoActivity.this);
                }
            }
        });
        
    }

    /**
     * On success it re-reads the contact from the pub account manager by lid, so the follow state
     * comes from the manager's copy. It then redraws, shows the follow-success toast and reapplies
     * the same button and menu rules as refreshInfo.
     */
    @Override
    public void addPubAccount(final boolean isSuc) {
        mHandler.post(new Runnable() {
            public void run() {
                mLoadLayout.setVisibility(View.GONE);
                if (isSuc) {
                	mPubUser = mAccount.getPubAccountManager().getPubAccount(mPubUser.getLid());
                    refreshInfo();
                    showToast(getString(R.string.follow_success));
                    if (mPubUser.isFollowed()) {
                    	mBottomButton.setText(R.string.check_msg);
                    	mMoreFucView.setVisibility(mPubUser.isPublicHelper() ? View.GONE : View.VISIBLE);
                    }else{
                    	mBottomButton.setText(R.string.follow);
                    	mMoreFucView.setVisibility(View.GONE);
                    }
                } else {
                    // Failure shows the same failure string that removePubAccount uses.
                    NotificationUtils.showToast(mContext.getResources().getString(
                            R.string.public_platform_account_delete_failed), mContext);
                }
            }
        });
    }


}
