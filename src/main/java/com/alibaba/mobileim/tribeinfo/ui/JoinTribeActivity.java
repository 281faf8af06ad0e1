/*
 * Shows a screen for joining one group chat whose id arrives in the launching intent, and sends
 * the join request. onCreate sets the layout and title theme, then initView reads the extras.
 * Unless the id is missing or the enterprise check fails, it fetches the group, drawing the cached
 * copy first and the server copy later. setViews builds the title, head, name, id label and
 * verification input from mTribe and stores the check mode. joinTribe reads that mode to validate
 * and send the input. The service callbacks hop to the main thread to dismiss progress and either
 * open the chat or show an error.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.ui.hongbao.YScrollView;
import com.alibaba.sdk.android.tribe.R;
import com.taobao.qui.component.titlebar.CoTitleBar;

/**
 *
 * 加入群页面
 *
 */
public class JoinTribeActivity extends TribeBaseActivity {
    /**
     * Read from the "tribe_id" extra, where 0 means the extra was absent. It is shown in the id
     * label, passed to the join request and used to build the chat intent.
     */
    private long mTribeId;
    private LinearLayout rootLayout;
    private YScrollView scrollView;

    private boolean isEnterprise;// 是否是店铺中发起的企业群入口
    private boolean isQianniu;// 是否是千牛发起的店铺入口
    private boolean isSameEnterprise;// 是否网站的企业id号跟当前登录的企业id号一致

    private UserContext mUserContext;
    private IYWTribeService mTribeService;
    private YWContactHeadLoadHelper mTribeHeadLoadHelper;

    private YWTribe mTribe;
    private EditComponent mVerifyInfoEditComponent; // 输入组件
    private TextView mJoinTribeButton;
    private ProgressDialog mProgressView;

    /**
     * Starts as NOBODY_JOIN and is replaced in setViews by the mode of the loaded group. joinTribe
     * reads it to decide what to validate and send, and the error handler reads it when deciding
     * how to report code 8.
     */
    private YWTribeCheckMode mTribeCheckMode = YWTribeCheckMode.NOBODY_JOIN;

    private CoTitleBar coTitleBar;

    private ImageView hint_image;

    /**
     * Bound to the main looper so the server-fetch callbacks can post their view updates onto the
     * UI thread, whichever thread calls them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliwx_join_tribe_activity);
        //设置titlebar风格
        setTitleTheme();
        initView();
    }

    private void initView() {
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        rootLayout = (LinearLayout) this.findViewById(R.id.join_tribe_root_view);
        scrollView = (YScrollView) this.findViewById(R.id.scroll_view);

        Intent intent = getIntent();
        // This user context is handed to ContactHeadParser in setViews when the group head URL is
        // resolved.
        mUserContext = (UserContext) getIntent().getParcelableExtra("user_context");
        mTribeService = getIMKit().getTribeService();
        mTribeId = intent.getLongExtra("tribe_id", 0);
        isEnterprise = intent.getBooleanExtra("isEnterprise", false);
        isQianniu = intent.getBooleanExtra("isQianniu", false);
        // Defaults to true, so an enterprise entry is blocked only when the caller explicitly
        // passes false.
        isSameEnterprise = intent.getBooleanExtra("isSameEnterprise", true);
        mTribeNotPossibleToJoin = (RelativeLayout) findViewById(R.id.tribe_not_possible_to_join_layout);
        tribe_not_possible_to_join1 = (TextView) findViewById(R.id.tribe_not_possible_to_join1);
        tribe_not_possible_to_join2 = (TextView) findViewById(R.id.tribe_not_possible_to_join2);
        hint_image = (ImageView) findViewById(R.id.hint_image);
        // The hint image depends only on the isQianniu extra and is set before any group data is
        // loaded.
        if (isQianniu)
            hint_image.setImageResource(R.drawable.qn_hint);
        else
            hint_image.setImageResource(R.drawable.aliwx_room_head_default);
        // The missing-id case is tested first, so an enterprise entry without an id shows the
        // not-found text rather than the enterprise text.
        if (mTribeId == 0) {
            tribe_not_possible_to_join1.setText(R.string.search_tribe_not_found);
            tribe_not_possible_to_join2.setText(R.string.search_tribe_not_found_message);
            mTribeNotPossibleToJoin.setVisibility(View.VISIBLE);
        } else if (isEnterprise && !isSameEnterprise) {
            tribe_not_possible_to_join1.setText(R.string.enterprise_tribe_not_possible_to_join1);
            tribe_not_possible_to_join2.setText(R.string.enterprise_tribe_not_possible_to_join2);
            mTribeNotPossibleToJoin.setVisibility(View.VISIBLE);
        } else {
            // Shows the locally cached tribe at once, then redraws from the server copy. setViews
            // runs up to twice, and if the cache is empty and the server call fails, the error is
            // shown.
            mTribe = mTribeService.getTribe(mTribeId);
            mTribeService.getTribeFromServer(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // A null or empty result is ignored, so whatever the cached copy drew stays on
                    // screen.
                    if (result != null && result[0] != null) {
                        mTribe = (YWTribe) result[0];
                        //这里需要在主线程执行，所以用handler
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setViews();
                            }
                        });

                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(final int code, String info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTribe == null) {
                                TribeErrorToast.show(JoinTribeActivity.this, JoinTribeActivity.this.getString(R.string.joint_tribe), code);
                            }
                        }
                    });
                }
            }, mTribeId);
            // Runs right after the request is started, so a cached group is drawn while the server
            // call is still pending.
            setViews();
            // 设置EditText获取焦点时自动滑动到页面底部
            ViewTreeObserver viewTree = rootLayout.getViewTreeObserver();

            // Fires on every layout pass, so the scroll to the bottom repeats for as long as the
            // height gap stays large.
            viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 根视图与根布局的高度差
                    int rect = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                    // 若高度差超过150，说明可能有软件盘被打开
                    if (rect > 150) {
                        if (scrollView != null) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }
                }
            });
        }
    }

    /**
     * Both initView (not-found and enterprise cases) and setViews (NOBODY_JOIN case) fill this
     * shared panel with different texts.
     */
    private RelativeLayout mTribeNotPossibleToJoin;
    private TextView tribe_not_possible_to_join1;
    private TextView tribe_not_possible_to_join2;

    /**
     * Rebuilds every group-dependent view from mTribe and may run twice, first for the cached copy
     * and then for the server copy. Each pass recomputes the check mode and resets the controls,
     * so the second pass reflects the server data.
     */
    private void setViews() {
        // 本地无群信息时，等待服务端返回后再刷新
        if (mTribe == null)
            return;
        // Hidden first, so a redraw for a joinable group clears any panel shown earlier.
        mTribeNotPossibleToJoin.setVisibility(View.GONE);
        // Only the four known types set a title, so any other type keeps the layout's default
        // title.
        if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP)
            coTitleBar.setTitle("加入讨论组");
        else if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE)
            coTitleBar.setTitle("加入群");
        else if (mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE)
            coTitleBar.setTitle("加入企业内部群");
        else if (mTribe.getTribeType() == YWTribeType.CHATTING_WORK)
            coTitleBar.setTitle("加入工作群");
        WXNetworkImageView headView = (WXNetworkImageView) this.findViewById(R.id.tribe_icon_iv);   //群头像


        //获取群头像路径并显示
        new ContactHeadParser(this, null, 1, 4, mUserContext).parse(mTribe, new ContactHeadParser.ContactHeadParserCallback() {
            @Override
            public void onSuccess(String url, boolean isInner) {
                headView.setDefaultImageResId(R.drawable.aliwx_head_default);
                headView.setIMErrorImageResId(R.drawable.aliwx_head_default);
                headView.setIMImageUrl(url);
            }

            @Override
            public void onError(Bitmap bitmap) {
                headView.setImageBitmap(bitmap);
            }
        });
        if (mTribe != null) {
            TextView tribeNameTV = (TextView) this.findViewById(R.id.tribe_name_tv);
            tribeNameTV.setText(mTribe.getTribeName());
        }
        // The id label is hidden for discussion groups. For the other three types it shows the
        // prefix string followed by mTribeId from the intent, for example the prefix plus "12345"
        // when the id is 12345.
        if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
            TextView tribeidTV = (TextView) this.findViewById(R.id.tribeid_tv);
            tribeidTV.setVisibility(View.GONE);
        } else if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
            TextView tribeidTV = (TextView) this.findViewById(R.id.tribeid_tv);
            tribeidTV.setText(this.getResources().getString(R.string.join_tribe_tribeid) + mTribeId);
            tribeidTV.setVisibility(View.VISIBLE);
        } else if (mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE) {
            TextView tribeidTV = (TextView) this.findViewById(R.id.tribeid_tv);
            tribeidTV.setText(this.getResources().getString(R.string.join_tribe_tribeid) + mTribeId);
            tribeidTV.setVisibility(View.VISIBLE);
        } else if (mTribe.getTribeType() == YWTribeType.CHATTING_WORK) {
            TextView tribeidTV = (TextView) this.findViewById(R.id.tribeid_tv);
            tribeidTV.setText(this.getResources().getString(R.string.join_tribe_tribeid) + mTribeId);
            tribeidTV.setVisibility(View.VISIBLE);
        }
        mVerifyInfoEditComponent = (EditComponent) findViewById(R.id.join_tribe_pwd_edit_component);
        mJoinTribeButton = (TextView) findViewById(R.id.join_tribe_tv);
        // A fresh listener replaces the previous one on each setViews pass, so a click always
        // calls joinTribe with the latest check mode.
        mJoinTribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinTribe();
            }
        });
        if (mTribe != null)
            mTribeCheckMode = mTribe.getTribeCheckMode();
        // Both controls are hidden before the switch, so a mode that needs no input or no button
        // never leaves a stale control from an earlier pass visible.
        mVerifyInfoEditComponent.setVisibility(View.GONE);
        mJoinTribeButton.setVisibility(View.GONE);
        // NO_VERIFICATION shows only the button. PWD_VERIFICATION and ID_VERIFICATION show the
        // 20-character input with different hints and flags, and ID changes the button text.
        // NOBODY_JOIN shows no button, so joinTribe cannot be triggered.
        switch (mTribeCheckMode) {
            case NO_VERIFICATION:
                mJoinTribeButton.setVisibility(View.VISIBLE);
                break;
            case PWD_VERIFICATION:
                mVerifyInfoEditComponent.setHint(R.string.join_tribe_pwd_verification);
                mVerifyInfoEditComponent.setMaxLength(20, false);
                mVerifyInfoEditComponent.setVisibility(View.VISIBLE);
                mJoinTribeButton.setVisibility(View.VISIBLE);
                break;
            case ID_VERIFICATION:
                mVerifyInfoEditComponent.setHint(R.string.join_tribe_id_verification);
                mVerifyInfoEditComponent.setMaxLength(20, true);
                mVerifyInfoEditComponent.setVisibility(View.VISIBLE);
                mJoinTribeButton.setText(R.string.join_tribe_button_need_id_verification);
                mJoinTribeButton.setVisibility(View.VISIBLE);
                break;
            case NOBODY_JOIN:
                tribe_not_possible_to_join1.setVisibility(View.GONE);
                tribe_not_possible_to_join2.setText(R.string.join_tribe_forbidden);
                mTribeNotPossibleToJoin.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }


    }

    /**
     * The button is disabled first so a second tap cannot send a duplicate request while one is
     * pending. The dialog is built once, and its message is chosen from the group type at that
     * first build only.
     */
    public void showProgress() {
        mJoinTribeButton.setEnabled(false);
        if (mProgressView == null) {
            mProgressView = new ProgressDialog(this);
            if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP)
                mProgressView.setMessage(this.getResources().getString(R.string.join_group_progress));
            else if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE)
                mProgressView.setMessage(this.getResources().getString(R.string.join_tribe_progress));
            else if (mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE)
                mProgressView.setMessage(this.getResources().getString(R.string.join_enterprise_tribe_progress));
            else if (mTribe.getTribeType() == YWTribeType.CHATTING_WORK)
                mProgressView.setMessage(this.getResources().getString(R.string.join_work_tribe_progress));
            mProgressView.setIndeterminate(true);
            // Back can dismiss the dialog, but touching outside it cannot.
            mProgressView.setCancelable(true);
            mProgressView.setCanceledOnTouchOutside(false);
        }
        mProgressView.show();
    }

    /**
     * Re-enables the button for a retry. The dismiss is guarded, so this also works when the
     * dialog was never created or is already closed.
     */
    public void cancelProgress() {
        mJoinTribeButton.setEnabled(true);
        if (mProgressView != null && mProgressView.isShowing())
            mProgressView.dismiss();
    }

    private void joinTribe() {
        // Stays empty for NO_VERIFICATION and for any mode without a case, and is then sent as is.
        String verifyInfo = "";
        switch (mTribeCheckMode) {
            case NO_VERIFICATION:
                break;
            case PWD_VERIFICATION:
                verifyInfo = mVerifyInfoEditComponent.getText();
                // An empty entry gets the enter-password toast. A length of 1 to 5 or above 20
                // gets the format toast. For example, 5 characters is rejected and 6 to 20
                // characters are accepted. Either rejection returns before any progress is shown.
                int length = verifyInfo.length();
                if (length == 0) {
                    Toast.makeText(this, R.string.input_tribe_password, Toast.LENGTH_SHORT).show();
                    return;
                } else if (length < 6 || length > 20) {
                    Toast.makeText(this, R.string.tribe_password_format_notify, Toast.LENGTH_SHORT).show();//密码格式不正确
                    return;
                }
                break;
            case ID_VERIFICATION:
                // Taken as typed, with no length check beyond the input's own limit.
                verifyInfo = mVerifyInfoEditComponent.getText();
                //允许申请入群验证信息为空
                break;
            default:
                break;
        }
        showProgress();
        // The arguments go as callback, group id, the check mode stored by setViews, and the
        // verification text gathered above.
        mTribeService.joinTribe(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // A new main-looper handler is used because the callback may run off the UI
                // thread. After dismissing progress, the chat screen for mTribeId opens and this
                // screen finishes, so Back does not return here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        Intent intent = getIMKit().getTribeChattingActivityIntent(mTribeId);
                        JoinTribeActivity.this.startActivity(intent);
                        JoinTribeActivity.this.finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(final int errCode, String info) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        // Only code 11 closes the screen. Code 8 gets the wrong-password toast
                        // only in password mode, and in other modes it falls through to the
                        // generic error toast. Every other failure keeps the screen open so the
                        // user can retry.
                        if (errCode == 11) {//已发送入群申请，待审批
                            Toast.makeText(JoinTribeActivity.this, R.string.tribe_join_request_send, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (errCode == 8 && mTribeCheckMode == YWTribeCheckMode.PWD_VERIFICATION) {
                            Toast.makeText(JoinTribeActivity.this, R.string.tribe_password_error, Toast.LENGTH_SHORT).show();//群密码错误
                        } else {
                            TribeErrorToast.show(JoinTribeActivity.this, JoinTribeActivity.this.getString(R.string.joint_tribe), errCode);
                        }
                    }
                });
            }
        }, mTribeId, mTribeCheckMode, verifyInfo);
    }
}
