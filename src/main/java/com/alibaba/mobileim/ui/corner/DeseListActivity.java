/*
 * Shows a pull-to-refresh feed of Dese posts for the current account. An IDeseManager answers
 * every query through asynchronous callbacks, and their results replace the shared mList on the UI
 * thread. onCreate wires up the title bar, the unread-message banner, the list, both pull gestures
 * and a local broadcast receiver; initList, the gestures and the broadcasts then refresh mList and
 * notify the inner DeseAdapter. The adapter draws normal text or audio posts, a contact-upload
 * prompt row and a posting-guide row, offers quick "feel" reactions through a popup, and plays
 * cached audio on one shared ChattingPlayer whose active row is held in currentAudioPosition.
 * Audio URLs met while binding rows are downloaded only once scrolling stops.
 */
package com.alibaba.mobileim.ui.corner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.FadeTextView;
import com.alibaba.mobileim.fundamental.widget.PopupWindowTips;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.corner.Dese;
import com.alibaba.mobileim.gingko.model.corner.DsFeel;
import com.alibaba.mobileim.gingko.model.corner.IDese;
import com.alibaba.mobileim.gingko.model.corner.IDsFeel;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.corner.DeseManagerImpl;
import com.alibaba.mobileim.gingko.presenter.corner.IDeseManager;
import com.alibaba.mobileim.ui.common.AsyncLoadAudioTask;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.setting.SettingPrivacyActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.DiskImageCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * 角的主页面
 * 
 */
public class DeseListActivity extends BaseActivity implements OnClickListener,

OnScrollListener, OnItemClickListener {

    /**
     * Used as the log tag, as the statistics page name, and as the extra_ds_from value when a row
     * opens the detail screen.
     */
    private static final String TAG = "DeseTab";

    /**
     * Sent as the extra_ds_from value when a row's comment count is tapped; a tap anywhere else on
     * the row sends TAG instead.
     */
    public static final String DESE_COMMENT = "dese_comment";

    /**
     * Text posts longer than this are cut to their first 110 characters plus "...", so a
     * 150-character post shows 110 characters followed by three dots.
     */
    private static final int MAX_DESE_CONTENT_LENGTH = 110;

    /**
     * Wrapper that owns the pull gestures and the refresh indicator; the rows live in mListView,
     * its inner refreshable view.
     */
    private PullToRefreshListView mRefreshView;

    /**
     * Header rows inside this list shift adapter positions, so item clicks and scroll checks
     * subtract getHeaderViewsCount() to get an mList index.
     */
    private ListView mListView;

    /**
     * Used only by the contact-upload dialog to push the phone's contacts.
     */
    private IContactManager mContactManager;

    /**
     * A new manager is built per activity instance in onCreate from the account's context; all
     * list, feel and unread-count queries go through it.
     */
    private IDeseManager mDeseManager;

    private LayoutInflater mlayoutInflater;

    /**
     * Reads mList directly, so every change to mList must be followed by one of its notify calls
     * on the UI thread.
     */
    private WwAsyncBaseAdapter mAdapter;

    private IWangXinAccount mAccount;

    /**
     * Unread-comment banner: shown with a count when the unread total is above zero, hidden
     * otherwise.
     */
    private RelativeLayout newMsgLayout;

    /**
     * Fade-in animation restarted each time the banner is shown and cleared when it is hidden.
     */
    private Animation animation;

    /**
     * Found and hidden in onCreate; initList attaches it to the list the first time it runs.
     */
    private View mEmptyView;

    /**
     * Shared by the activity callbacks and the adapter. It is only changed inside UI-thread
     * runnables or in the receiver, which LocalBroadcastManager calls on the main thread.
     */
    private List<IDese> mList;

    /**
     * Created in the adapter's constructor; one player serves every audio row.
     */
    private ChattingPlayer mPlayer;

    private Context mContext;

    /**
     * 设定当前音频播放显示
     */
    private int currentAudioPosition = -1;

    private static final int ONE_PAGE_COUNT = 20;

    /**
     * Bound to the main looper so the unread-count callback can update views from whatever thread
     * it runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set just before the contact dialog is shown and not cleared in this class, so each activity
     * instance builds that dialog at most once.
     */
    private boolean isShowDialog = false;

    /**
     * 获取屏幕上音频播放器显示的最大数目
     */
    private int maxVisibleItemCount;

    /**
     * 广播接收者,针对角列表的刷新,未读消息的显示更新以及上传联系人后的界面更新
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Dispatches on the action string. An unread-count change refreshes the banner, and the
        // two refresh actions reload the first page with or without jumping to the top. An upload
        // state of 1 drops the row whose id is -12345, and the prompt action shows the contact
        // dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.alibaba.mobileim.deseUnreadMsgChangeAction".equals(action)) {
                    WxLog.d("DeseTab", "onReceive dese msg count change ");
                    refreshUnreadMsgUI();
                } else if ("com.alibaba.mobileim.deseListNeededRefreshAction".equals(action)) {
                    initList(true);
                } else if ("com.alibaba.mobileim.deseListNeededRefreshNotTopAction".equals(action)) {
                    initList(false);
                } else if ("ContactUploadStateAction".equals(action)) {
                    // A missing extra reads as 0, so only an explicit state of 1 removes the row.
                    int uploadState = intent.getIntExtra("state", 0);
                    if (uploadState == 1) {
                        // The iterator's own remove lets the list change during the walk; the loop
                        // stops at the first match, so at most one row is dropped and the adapter
                        // is notified once.
                        for (Iterator<IDese> iterator = mList.iterator(); iterator.hasNext();) {
                            IDese dese = iterator.next();
                            if (dese != null && dese.getDsId() == -12345L) {
                                iterator.remove();
                                mAdapter.notifyDataSetChangedWithAsyncLoad();
                                break;
                            }
                        }
                    }
                } else if ("com.alibaba.mobileim.deseListShowContactPromptAction".equals(action)) {
                    showContactAllowDialog();
                }
            }
        }
    };

    /**
     * The account check comes first because the manager, the contact manager and every later
     * callback need it; with no account the activity finishes before any layout is set.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount == null) {
            finish();
            return;
        }
        mDeseManager = new DeseManagerImpl(mAccount.getWXContext(), this);
        mContactManager = mAccount.getContactManager();

        // Statistics page tracking is turned on only outside debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG);
        }
        animation = AnimationUtils.loadAnimation(this, R.anim.new_msg_fade_in);
        setContentView(R.layout.corner_dese_layout);
        TextView title_back = (TextView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.tab_corner);
        View mPublishDeseBtn = findViewById(R.id.title_button);
        mPublishDeseBtn.setOnClickListener(this);

        // Tapping the banner stops its animation and hides it before opening the message list; it
        // stays hidden until refreshUnreadMsgUI finds unread comments again.
        newMsgLayout = (RelativeLayout) findViewById(R.id.new_msg_layout);
        newMsgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newMsgLayout.clearAnimation();
                newMsgLayout.setVisibility(View.GONE);
                TBS.Adv.ctrlClicked(TAG, CT.Button, "Open");
                Intent deseMsgListIntent = new Intent(mContext, DeseMsgListActivity.class);
                startActivity(deseMsgListIntent);
            }
        });
        // Runs after newMsgLayout and animation are assigned, because its callback uses both.
        refreshUnreadMsgUI();
        mlayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // mList and mAdapter must exist before initList runs below, since its callback fills the
        // list and notifies the adapter.
        mList = new ArrayList<IDese>();
        mAdapter = new DeseAdapter();
        mRefreshView = (PullToRefreshListView) findViewById(R.id.dese_list);
        mRefreshView.setShowIndicator(false);
        // BOTH enables pull-down and pull-up, handled by the two callbacks of the listener below.
        mRefreshView.setMode(Mode.BOTH);
        mRefreshView.setDisableScrollingWhileRefreshing(true);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                // Pull-down asks for mode 2, the same argument initList uses, and the result
                // replaces the whole list instead of being merged into it.
                mDeseManager.queryDeseList(2, ONE_PAGE_COUNT,
                        new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing and refilling inside the UI-thread runnable
                                        // keeps every change to mList on the thread the adapter
                                        // reads it from; the newest-item time is saved before the
                                        // redraw.
                                        mList.clear();
                                        mList.addAll((List<IDese>) result[0]);
                                        setLastestDaseTime();
                                        mAdapter.notifyDataSetChangedWithAsyncLoad();
                                    }
                                });
                                WxLog.d(TAG, "QUERY_DESE_LIST_SUCCESS_FROM_PULL_DOWN");
                                // Ends the refresh indicator. Success passes (false, true) and
                                // failure passes (true, false); on failure mList keeps its old
                                // rows.
                                mRefreshView.onRefreshComplete(false, true);
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onError(int code, String info) {
                                WxLog.d(TAG, "QUERY_DESE_LIST_FAILED_FROM_PULL_DOWN");
                                mRefreshView.onRefreshComplete(true, false);
                            }
                        });
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up asks for mode 1 with the same page size; its result also replaces mList
                // wholesale, and it redraws with plain notifyDataSetChanged instead of the
                // async-load variant.
                mDeseManager.queryDeseList(1, ONE_PAGE_COUNT, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mList.clear();
                                mList.addAll((List<IDese>) result[0]);
                                setLastestDaseTime();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        WxLog.d(TAG, "QUERY_DESE_LIST_SUCCESS_FROM_PULL_UP");
                        mRefreshView.onRefreshComplete(false, true);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {
                        WxLog.d(TAG, "QUERY_DESE_LIST_FAILED_FROM_PULL_UP");
                        mRefreshView.onRefreshComplete(true, false);
                    }
                });
            }
        });
        mListView = mRefreshView.getRefreshableView();
        // Turns off the list's scrolling drawing cache for these rows.
        mListView.setScrollingCacheEnabled(false);
        // The empty view is hidden here and is only attached to the list inside initList.
        mEmptyView = findViewById(R.id.list_empty_view);
        ImageView emptyIcon = (ImageView) findViewById(R.id.empty_image);
        emptyIcon.setImageResource(R.drawable.ds_empty_ico);
        mEmptyView.setVisibility(View.GONE);
        // First load of the feed, without jumping to the top.
        initList(false);
        // 上传状态获取,默认是未上传,如果未上传则显示上传
        int contactUploadState = PrefsTools.getContactUploadState(this);
        // Any stored state other than 1 offers the upload dialog, limited to once per instance by
        // isShowDialog.
        if (contactUploadState != 1) {
            showContactAllowDialog();
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The five actions match the branches in onReceive. Registration goes through the
        // application-level LocalBroadcastManager, and onDestroy unregisters from that same
        // instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.mobileim.deseUnreadMsgChangeAction");
        intentFilter.addAction("com.alibaba.mobileim.deseListNeededRefreshAction");
        intentFilter.addAction("com.alibaba.mobileim.deseListNeededRefreshNotTopAction");
        intentFilter.addAction("ContactUploadStateAction");
        intentFilter.addAction("com.alibaba.mobileim.deseListShowContactPromptAction");
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, intentFilter);
        WxLog.d(TAG, "create");
    }

    /**
     * Attaches the empty view with its hint once, checking getEmptyView so repeated calls do not
     * redo it. It then loads the first page with mode 2; on success it replaces mList, stores the
     * newest-item time and redraws. On error it only logs and keeps the old rows.
     */
    private void initList(final boolean needToTop) {
        if (mListView.getEmptyView() == null) {
            TextView emptyText = (TextView) mEmptyView.findViewById(R.id.empty_text);
            emptyText.setText(R.string.dese_empty_hint);
            mListView.setEmptyView(mEmptyView);
        }
        mDeseManager.queryDeseList(2, ONE_PAGE_COUNT, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                DeseListActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mList.clear();
                        mList.addAll((List<IDese>) result[0]);
                        setLastestDaseTime();
                        mAdapter.notifyDataSetChangedWithAsyncLoad();
                        if (needToTop) {
                            // Posted to the list so the jump to the top runs after the current UI
                            // message, once the adapter change has been handed to the list; focus
                            // is requested from touch first so setSelection(0) takes effect while
                            // in touch mode.
                            mListView.post(new Runnable() {
                                @Override public void run() {
                                    mListView.requestFocusFromTouch();
                                    mListView.setSelection(0);
                                }
                            });
                        }
                    }
                });
                WxLog.d(TAG, "QUERY_DESE_LIST_SUCCESS_FROM_INIT");
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG, "QUERY_DESE_LIST_FAILED_FROM_INIT");
            }
        });
    }

    /**
     * The static flag on DeseManagerImpl is set on each resume and cleared only in onDestroy, not
     * on pause. A final redraw re-reads the saved feel icons from preferences, so reactions made
     * on other screens show up here.
     */
    @Override
    protected void onResume() {
        WxLog.d(TAG, "resume");
        super.onResume();
        DeseManagerImpl.IS_AT_DESE_LIST_ACTIVITY = true;
        // 上传状态获取,默认是未上传,如果未上传则显示上传
        int contactUploadState = PrefsTools.getContactUploadState(this);
        // Once contacts are uploaded, the empty view is re-attached, hidden and carrying the
        // normal hint, each time the activity resumes.
        if (contactUploadState == 1) {
            View emptyView = findViewById(R.id.list_empty_view);
            emptyView.setVisibility(View.GONE);
            TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
            emptyText.setText(R.string.dese_empty_hint);
            mListView.setEmptyView(emptyView);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        WxLog.d(TAG, "onSaveInstanceState");
        // Stores a single false flag under the key "onSaveInstanceState"; nothing about the list
        // or playback is saved.
        if (outState != null) {
            outState.putBoolean("onSaveInstanceState", false);
        }
    }

    /**
     * Clears currentAudioPosition along with pausing, so the redraw in onResume leaves no row
     * showing a flipping audio icon.
     */
    @Override
    protected void onPause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            WxLog.d(TAG, "pause");
            currentAudioPosition = -1;
            mPlayer.pause();
        }
        super.onPause();
    }

    /**
     * Three buttons arrive here. The prompt row's button opens the privacy settings; the title
     * button and the guide row's button both open PickItemActivity unless the account is flagged
     * as an employee, which shows a toast instead. The two posting branches differ only in the
     * statistics label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button:
            TBS.Adv.ctrlClicked(TAG, CT.Button, "UploadContact");
            Intent settingIntent = new Intent(this, SettingPrivacyActivity.class);
            startActivity(settingIntent);
            break;
        case R.id.title_button:
            TBS.Adv.ctrlClicked("DeseAdd", CT.Button, "Add");
            if (mAccount != null && mAccount.isAliEmployee()) {
                Toast.makeText(this, R.string.ds_aliemployee_fail, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PickItemActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.start_ds_btn:
            TBS.Adv.ctrlClicked(TAG, CT.Button, "PoAdd");
            if (mAccount != null && mAccount.isAliEmployee()) {
                Toast.makeText(this, R.string.ds_aliemployee_fail, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PickItemActivity.class);
                startActivity(intent);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Positions count header rows, so the header count is subtracted to index mList; with one
     * header, position 3 maps to mList index 2, and taps on headers give a negative index and are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position - mListView.getHeaderViewsCount() >= 0) {
            IDese dese = mList.get(position - mListView.getHeaderViewsCount());
            long dsId = dese.getDsId();
            // System posts with id -12345 or -123456 act as shortcuts and return early; every
            // other post, system ones included, falls through to the detail screen.
            if (dese.getIsSystemPost() != 0) {
                if (dsId == -12345L) {
                    TBS.Adv.ctrlClicked(TAG, CT.Button, "Uploadcontract");
                    Intent settingIntent = new Intent(this, SettingPrivacyActivity.class);
                    startActivity(settingIntent);
                    return;
                } else if (dsId == -123456L) {
                    TBS.Adv.ctrlClicked(TAG, CT.Button, "PoAdd");
                    if (mAccount.isAliEmployee()) {
                        Toast.makeText(this, R.string.ds_aliemployee_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, PickItemActivity.class);
                        startActivity(intent);
                    }
                    return;

                }
            }
            // The detail screen receives the post id and TAG as its origin.
            TBS.Adv.ctrlClicked(TAG, CT.Button, "Detail");
            Intent intent = new Intent(this, DeseDetailActivity.class);
            intent.putExtra("extra_ds_id", dese.getDsId());
            intent.putExtra("extra_ds_from", TAG);
            startActivity(intent);
        }
    }

    /**
     * Audio downloads are held back while the list moves and start only when scrolling goes idle,
     * covering the URLs bound since the last idle state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mAdapter != null) {
            mAdapter.loadAsyncTask();
        }
    }

    /**
     * Records the largest visible-row count seen so far, which later caps the audio download
     * batch.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount > maxVisibleItemCount) {
            maxVisibleItemCount = visibleItemCount;
        }
        // Pauses playback when the playing row leaves the screen. With one header, first visible 5
        // and 4 visible rows, mList indices 4 to 7 are on screen, so a playing index of 3 or 8
        // gets paused.
        if (currentAudioPosition != -1
                && (firstVisibleItem - mListView.getHeaderViewsCount() > currentAudioPosition || currentAudioPosition > firstVisibleItem
                        + visibleItemCount - 1 - mListView.getHeaderViewsCount())) {
            WxLog.d(TAG, "come in");
            if (mPlayer != null && mPlayer.isPlaying()) {
                WxLog.d(TAG, "pause");
                currentAudioPosition = -1;
                mPlayer.pause();
            }
        }

    }

    /**
     * Binds mList rows to three layouts and owns the image loader and the set of audio URLs
     * waiting for download. It also listens for audio-icon clicks and for playback completion,
     * keeping currentAudioPosition and the icon animations in step.
     */
    private class DeseAdapter extends WwAsyncBaseAdapter implements OnCompletionListener, OnClickListener {
        /**
         * Constants 0 to 2 chosen by getItemViewType from each post's type string.
         */
        private static final int ViewType_Simple = 0;

        private static final int ViewType_PROMPT = 1;

        private static final int ViewType_GUIDE = 2;

        /**
         * Volley loader backed by a disk cache under Constants.newImageRootPath; a batched
         * response delay of 0 hands each image to its view as soon as it arrives.
         */
        private ImageLoader mImageLoader;

        /**
         * Audio URLs, each the content of an audio post, collected by getView since the last
         * download pass; the HashSet keeps duplicates out.
         */
        private Set<String> set = new HashSet<String>();

        /**
         * mPlayer comes into being here, so it exists only once onCreate has built the adapter;
         * that is why onPause and onScroll check it for null.
         */
        private DeseAdapter() {
            RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
            DiskImageCache diskImageCache = DiskImageCache.findOrCreateCache(DeseListActivity.this, Constants.newImageRootPath);
            mImageLoader = new ImageLoader(requestQueue, diskImageCache);
            mImageLoader.setBatchedResponseDelay(0);
            mPlayer = new ChattingPlayer();
            mPlayer.setOnCompletionListener(this);
        }

        /**
         * Passes the set and maxVisibleItemCount to Util.removeLinkedHashSet, then starts a
         * download for each non-empty URL that is not already loading. A
         * RejectedExecutionException from the executor is only logged, and the set is cleared so
         * each batch is tried once.
         */
        @Override
        public void loadAsyncTask() {
            if (set.size() > 0) {
                Util.removeLinkedHashSet(set, maxVisibleItemCount);
                for (String url : set) {
                    if (!TextUtils.isEmpty(url) && !AsyncLoadAudioTask.isPathInLoading(url)) {
                        try {
                            AsyncLoadAudioTask downloadTask = new AsyncLoadAudioTask(mAccount.getWXContext());
                            downloadTask.execute(url);
                        } catch (RejectedExecutionException e) {
                            WxLog.w(TAG, e);
                        }
                    }
                }
                set.clear();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are post ids, so the -12345 and -123456 system rows get those ids too.
            return mList.get(position).getDsId();
        }

        /**
         * A new view is built by type when none is recycled, and only normal posts are then bound
         * to data. Prompt and guide rows have fixed content, and every row type is made square by
         * setting its height to the screen width.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Dese dese;
            int viewType = getItemViewType(position);
            if (convertView == null) {
                switch (viewType) {
                case ViewType_Simple: {
                    ViewHolder viewHolder;
                    viewHolder = new ViewHolder();
                    convertView = createConvertView(viewHolder);
                    break;
                }
                case ViewType_PROMPT: {
                    convertView = View.inflate(DeseListActivity.this, R.layout.corner_ds_list_top_layout, null);
                    View buttonLayout = convertView.findViewById(R.id.button);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources()
                            .getDisplayMetrics().widthPixels));
                    buttonLayout.setOnClickListener(DeseListActivity.this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each side of the background bitmap, a quarter of
                    // the pixels. The drawable is decoded once and shared by every prompt row
                    // through a field on the activity.
                    options.inSampleSize = 2;
                    if (dsTipBackground1Drawable == null) {
                        Bitmap dsTipBackground1Bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ds_tip_background, options);
                        dsTipBackground1Drawable = new BitmapDrawable(getResources(), dsTipBackground1Bitmap);
                    }
                    convertView.setBackgroundDrawable(dsTipBackground1Drawable);
                    PromptViewHolder promptViewHolder = new PromptViewHolder();
                    LayoutParams layoutParams = convertView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources()
                                .getDisplayMetrics().widthPixels);
                    } else {
                        layoutParams.height = getResources().getDisplayMetrics().widthPixels;
                    }
                    convertView.setLayoutParams(layoutParams);
                    convertView.setTag(promptViewHolder);
                    break;
                }
                // Guide rows get the same treatment with a second background drawable and wire
                // their start button to the activity's onClick.
                case ViewType_GUIDE: {
                    convertView = mlayoutInflater.inflate(R.layout.corner_ds_guide_item, parent, false);
                    convertView.findViewById(R.id.start_ds_btn).setOnClickListener(DeseListActivity.this);
                    GuideViewHolder guideViewHolder = new GuideViewHolder();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    if (dsTipBackground2Drawable == null) {
                        Bitmap dsTipBackground2Bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ds_tip_background_2, options);
                        dsTipBackground2Drawable = new BitmapDrawable(getResources(), dsTipBackground2Bitmap);
                    }
                    convertView.setBackgroundDrawable(dsTipBackground2Drawable);
                    LayoutParams layoutParams = convertView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources()
                                .getDisplayMetrics().widthPixels);
                    } else {
                        layoutParams.height = getResources().getDisplayMetrics().widthPixels;
                    }
                    convertView.setLayoutParams(layoutParams);
                    convertView.setTag(guideViewHolder);
                    break;
                }

                }
            }
            // Casts every element to Dese, the same cast getItemViewType makes.
            dese = (Dese) mList.get(position);
            switch (viewType) {
            case ViewType_PROMPT:
                if (!(convertView.getTag() instanceof PromptViewHolder)) {
                    WxLog.d("test", "convertView.getTag() not instanceof PromptViewHolder");
                }
                break;
            case ViewType_GUIDE:
                if (!(convertView.getTag() instanceof GuideViewHolder)) {
                    WxLog.d("test", "convertView.getTag() not instanceof GuideViewHolder");
                }
                break;
            case ViewType_Simple:
                ViewHolder viewHolder;
                // A recycled view whose tag is not a ViewHolder is discarded and a fresh item view
                // is inflated in its place.
                if (!(convertView.getTag() instanceof ViewHolder)) {
                    viewHolder = new ViewHolder();
                    convertView = createConvertView(viewHolder);
                    WxLog.d("test", "convertView.getTag() not instanceof ViewHolder");
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                WxLog.d(TAG, " id " + dese.getDsId() + " content" + dese.getContent() + " lastModify"
                        + dese.getLastModified() + "poster" + dese.getPoster() + " relation" + dese.getRelation()
                        + " title " + dese.getTitle() + " type" + dese.getType());

                viewHolder.friendTag.setText(dese.getRelation());
                viewHolder.itemIcon.setImageUrl(dese.getPoster(), mImageLoader);
                viewHolder.itemIcon.setDefaultImageResId(R.drawable.ds_empty_ico);
                viewHolder.feedCount.setText(String.valueOf(dese.getCommentCount()));
                // The post id rides on the comment count view, so its listener reads the id at
                // click time instead of holding a position.
                viewHolder.feedCount.setTag(dese.getDsId());
                viewHolder.feedCount.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long dsId = (Long) v.getTag();
                        Intent intent = new Intent(mContext, DeseDetailActivity.class);
                        intent.putExtra("extra_ds_id", dsId);
                        intent.putExtra("extra_ds_from", DESE_COMMENT);
                        startActivity(intent);
                    }
                });
                viewHolder.quickFeedCount.setText(String.valueOf(dese.getFeelCount()));

                // Final copies of the row's views are captured by the popup and publish callbacks
                // below.
                final WXNetworkImageView quickFeelIconView = viewHolder.quickFeelIcon;
                final TextView quickFeedCountView = viewHolder.quickFeedCount;
                final FadeTextView dingTextView = viewHolder.dingText;
                // The layout is tagged with the post so the click listener reads the post at click
                // time.
                viewHolder.quickFeelLayout.setTag(dese);
                // The icon is found in three steps: first the per-account, per-post preference
                // (lid + "dese_self_comment" + post id) written after a successful reaction, then
                // the icon of the post's own feel id, then the default face.
                String selectedTopicIcon = PrefsTools.getStringPrefs(mContext, mAccount.getLid()
                        + "dese_self_comment" + dese.getDsId());
                if (TextUtils.isEmpty(selectedTopicIcon)) {
                    IDsFeel feel = mDeseManager.queryFeel(dese.getFeelId());
                    if (feel != null) {
                        selectedTopicIcon = feel.getIcon();
                    }
                }
                if (!TextUtils.isEmpty(selectedTopicIcon)) {
                    viewHolder.quickFeelIcon.setImageUrl(selectedTopicIcon, mImageLoader);
                } else {
                    viewHolder.quickFeelIcon.setDefaultImageResId(R.drawable.ds_ico_face);
                    viewHolder.quickFeelIcon.setErrorImageResId(R.drawable.ds_ico_face);
                    // An empty URL, together with the default and error ids set just above, makes
                    // the view show the face drawable.
                    viewHolder.quickFeelIcon.setImageUrl("", mImageLoader);
                }
                // The click repeats the icon lookup and opens the reaction popup only when no icon
                // is found; if either source gives an icon, the tap does nothing.
                viewHolder.quickFeelLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final IDese tag = (IDese) v.getTag();
                        if (tag == null) {
                            return;
                        }
                        String selectedTopicIcon = PrefsTools.getStringPrefs(mContext, mAccount.getLid()
                                + "dese_self_comment" + tag.getDsId());
                        if (TextUtils.isEmpty(selectedTopicIcon)) {
                            IDsFeel feel = mDeseManager.queryFeel(tag.getFeelId());
                            if (feel != null) {
                                selectedTopicIcon = feel.getIcon();
                            }
                        }
                        if (TextUtils.isEmpty(selectedTopicIcon)) {
                            PopupWindowTips mPopupWindowTips = new PopupWindowTips(mContext);
                            // Icons are copied in the manager's list order, so popup item i always
                            // maps to feelItemList element i.
                            final List feelItemList = mDeseManager.queryAllFeel();

                            List<String> feelIconList = new ArrayList<String>();
                            for (DsFeel feel : (List<DsFeel>) feelItemList) {
                                feelIconList.add(feel.getIcon());
                            }
                            // With no feel types available the manager's init is called and no
                            // popup is shown for this tap.
                            if (feelIconList.isEmpty()) {
                                mDeseManager.init();
                            } else {
                                mPopupWindowTips.setItem(feelIconList.toArray(new String[feelIconList.size()]), new PopupWindowTips.OnItemClickListener() {
                                    @Override
                                    public void onClick(int position, View view) {
                                        // The chosen name fades in on the row at once, before the
                                        // server answers the publish call.
                                        String dingStr = ((DsFeel) feelItemList.get(position)).getName();
                                        long type = ((DsFeel) feelItemList.get(position)).getFeelId();
                                        TBS.Adv.ctrlClicked(TAG, CT.Button, "QuickComment", "type=" + type);
                                        final String icon = ((DsFeel) feelItemList.get(position)).getIcon();
                                        dingTextView.setText(dingStr);
                                        dingTextView.startFade();
                                        if (mDeseManager == null) {
                                            return;
                                        }
                                        // Publishes with kind 1 and the feel id as a string. On
                                        // success the row shows the new icon and
                                        // tag.getFeelCount() as it stands after publishing, and
                                        // the icon is saved to preferences. Later bindings then
                                        // show it and the popup is no longer offered for this
                                        // post.
                                        mDeseManager.publishComment(tag, 1, type + "", new IWxCallback() {
                                            @Override
                                            public void onSuccess(Object... result) {


                                                // 更新动画结束后显示的角标图标和评论数目
                                                quickFeelIconView.setImageUrl(icon, mImageLoader);
                                                quickFeedCountView.setText(tag.getFeelCount() + "");
                                                PrefsTools.setStringPrefs(mContext, mAccount.getLid()
                                                        + "dese_self_comment" + tag.getDsId(), icon);
                                            }

                                            @Override
                                            public void onProgress(int progress) {

                                            }

                                            @Override
                                            public void onError(int code, String info) {
                                                // A missing network wins over any code; 1009 shows
                                                // its own string, 1008 and 1013 to 1015 show the
                                                // server's info text, and any other code shows a
                                                // generic failure string.
                                                if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                                                    Toast.makeText(DeseListActivity.this, R.string.net_not_work_well, Toast.LENGTH_SHORT).show();
                                                } else if(code == 1009) {
                                                    Toast.makeText(DeseListActivity.this, R.string.ds_had_feel_comment, Toast.LENGTH_SHORT).show();
                                                } else if (code == 1008 || code == 1013
                                                        || code == 1014 || code == 1015) {
                                                    Toast.makeText(DeseListActivity.this, info, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(DeseListActivity.this, R.string.ds_feel_comment_fail, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }

                                });

                                // Shifted left by popwindow_tips_xoff and up by the anchor's
                                // height plus popwindow_tips_height, which places the popup above
                                // the reaction button instead of below it.
                                mPopupWindowTips.showAsDropDown(v, -mContext.getResources()
                                        .getDimensionPixelSize(R.dimen.popwindow_tips_xoff), -v.getHeight()
                                                                                                     - mContext.getResources()
                                                                                                               .getDimensionPixelSize(
                                                                                                                   R.dimen.popwindow_tips_height));
                            }

                        }
                    }
                });

                if ("text".equals(dese.getType())) {
                    viewHolder.audioIcon.setVisibility(View.GONE);
                    String content = dese.getContent();
                    // A null content skips trimming and is passed to setText as is.
                    if (content != null && content.length() > MAX_DESE_CONTENT_LENGTH) {
                        content = content.substring(0, MAX_DESE_CONTENT_LENGTH) + "...";
                    }
                    viewHolder.content.setText(content);
                    viewHolder.content.setVisibility(View.VISIBLE);
                } else if ("audio".equals(dese.getType())) {
                    viewHolder.audioIcon.setVisibility(View.VISIBLE);
                    // The row position is stored on the icon for the adapter's onClick, which uses
                    // it as an mList index.
                    viewHolder.audioIcon.setTag(position);
                    viewHolder.content.setVisibility(View.GONE);
                    // Only the row equal to currentAudioPosition animates; other audio rows stop
                    // flipping and show the flipper's fourth child.
                    if (position == currentAudioPosition) {
                        if (!viewHolder.audioIcon.isFlipping()){
                            viewHolder.audioIcon.startFlipping();
                        }

                    } else {
                        viewHolder.audioIcon.stopFlipping();
                        viewHolder.audioIcon.setDisplayedChild(3);
                    }
                    // Queued for download, which starts at the next idle scroll state.
                    set.add(dese.getContent());
                } else {
                    viewHolder.audioIcon.setVisibility(View.GONE);
                    viewHolder.content.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
            return convertView;
        }

        /**
         * Inflates the post layout, caches its child views in the holder, makes the adapter the
         * audio icon's click listener, turns on both network image views and sets the square
         * height.
         */
        private View createConvertView(ViewHolder viewHolder) {
            View convertView;
            convertView = View.inflate(DeseListActivity.this, R.layout.corner_dese_item, null);
            viewHolder.audioIcon = (ViewFlipper) convertView.findViewById(R.id.audio_icon);
            viewHolder.audioIcon.setOnClickListener(this);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.feedCount = (TextView) convertView.findViewById(R.id.feed_count);
            viewHolder.quickFeedCount = (TextView) convertView.findViewById(R.id.quick_feed_count);
            viewHolder.quickFeelLayout = convertView.findViewById(R.id.quick_feel_layout);
            viewHolder.quickFeelIcon = (WXNetworkImageView) convertView.findViewById(R.id.quick_feel_icon);
            viewHolder.quickFeelIcon.setEnable(true);
            viewHolder.friendTag = (TextView) convertView.findViewById(R.id.friend_tag);
            viewHolder.itemIcon = (WXNetworkImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.itemIcon.setEnable(true);
            viewHolder.dingText = (FadeTextView) convertView.findViewById(R.id.ding_text);
            convertView.setTag(viewHolder);
            LayoutParams layoutParams = convertView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels);
            } else {
                layoutParams.height = getResources().getDisplayMetrics().widthPixels;
            }
            convertView.setLayoutParams(layoutParams);
            return convertView;
        }

        private class ViewHolder {
            WXNetworkImageView itemIcon;

            TextView friendTag;

            TextView content;

            ViewFlipper audioIcon;

            TextView feedCount;

            TextView quickFeedCount;

            WXNetworkImageView quickFeelIcon;

            FadeTextView dingText;

            View quickFeelLayout;

        }

        /**
         * Unknown type strings and positions outside mList both fall back to the normal post
         * layout.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = ViewType_Simple;
            if (mList != null && position >= 0 && position < mList.size()) {
                Dese dese = (Dese) mList.get(position);

                if ("text".equals(dese.getType()) || "audio".equals(dese.getType())) {
                    viewType = ViewType_Simple;
                } else if ("contact_prompt".equals(dese.getType())) {
                    viewType = ViewType_PROMPT;
                } else if ("ds_guide".equals(dese.getType())) {
                    viewType = ViewType_GUIDE;
                } else {
                    viewType = ViewType_Simple;
                }
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType only returns 0 to 2, all below this count, as ListView requires.
            return 5;
        }

        /**
         * Tapping the playing row stops it; tapping another row stops the current clip first,
         * because stopPlay resets currentAudioPosition, and only then records the new position.
         * The redraw moves the flipping animation to match.
         */
        @Override
        public void onClick(View v) {
            int position;
            switch (v.getId()) {
            case R.id.audio_icon:

                position = (Integer) v.getTag();
                final IDese dese = mList.get(position);
                final String audioId = dese.getContent();
                if (currentAudioPosition == position) {
                    stopPlay();
                } else {
                    stopPlay();
                    currentAudioPosition = position;
                    startPlay(audioId);
                }
                notifyDataSetChanged();
                break;
            default:
                break;
            }
        }

        /**
         * Always resets currentAudioPosition and returns true only if the player was playing and
         * got paused.
         */
        private boolean stopPlay() {
            boolean hasStoped = false;
            currentAudioPosition = -1;
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    hasStoped = true;
                    mPlayer.pause();
                }

            }
            return hasStoped;
        }

        /**
         * Plays only a file already cached as Constants.audioRootPath plus the MD5 file name of
         * the URL. An empty URL, a download still in progress or a missing file shows a toast and
         * resets currentAudioPosition, so the caller's redraw does not animate that row.
         */
        private void startPlay(String url) {
            if (TextUtils.isEmpty(url)) {
                NotificationUtils.showToast("语音文件有误", DeseListActivity.this);
                currentAudioPosition = -1;
            } else if (AsyncLoadAudioTask.isPathLoading(url)) {
                NotificationUtils.showToast("语音文件正在下载，请稍候", DeseListActivity.this);
                currentAudioPosition = -1;
            } else {

                File cacheFile = new File(Constants.audioRootPath, WXUtil.getMD5FileName(url));
                if (cacheFile != null && cacheFile.exists()) {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                        mPlayer.play(cacheFile.getAbsolutePath());
                    }
                } else {
                    currentAudioPosition = -1;
                    NotificationUtils.showToast("语音文件没有下载成功", DeseListActivity.this);
                }
            }

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Playback finished: no row is marked as playing and the redraw stops its animation.
            currentAudioPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Empty marker class set as the tag of prompt views so getView can tell their type on
         * reuse.
         */
        private class PromptViewHolder {
        }

        /**
         * Empty marker class set as the tag of guide views so getView can tell their type on
         * reuse.
         */
        private class GuideViewHolder {
        }

    }

    /**
     * 刷新未读消息UI
     */
    private void refreshUnreadMsgUI() {
        // The count comes back on the manager's callback and is applied through the main-looper
        // handler. Over 99 shows "99+", so 150 appears as "99+" and 7 as "7"; an error leaves the
        // banner unchanged.
        mDeseManager.queryUreadDeseCommentCount(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                final int count = (Integer) result[0];
                WxLog.d("deselog", "refreshUnreadMsgUI" + count);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            newMsgLayout.setVisibility(View.VISIBLE);
                            TextView countText = (TextView) findViewById(R.id.new_msg_count);
                            countText.setText(count > 99 ? "99+" : "" + count);
                            newMsgLayout.startAnimation(animation);
                        } else {
                            newMsgLayout.clearAnimation();
                            newMsgLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same application-level manager used in onCreate and clears the
        // static flag set in onResume.
        super.onDestroy();
        DeseManagerImpl.IS_AT_DESE_LIST_ACTIVITY = false;
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);

    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so one of its buttons must be
     * chosen. Allow saves state 1 right away, before the upload callback reports, starts the phone
     * contact upload and reloads the list. Cancel only dismisses it, leaving the state unchanged.
     */
    private void showContactAllowDialog() {
        if (!isShowDialog) {
            isShowDialog = true;
            AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.contact_upload_hint))
                    .setTitle(getResources().getString(R.string.contact_upload_title))
                    .setCancelable(false)
                    .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            TBS.Adv.ctrlClicked(TAG, CT.Button, "Uploadcontract");
                            // 跟随联系人设置更改收到状态
                            PrefsTools.setContactUploadState(DeseListActivity.this, 1);
                            mContactManager.updatePhoneContacts(new IWxCallback() {

                                @Override
                                public void onSuccess(Object... result) {
                                    if (result != null && result.length == 1) {

                                    }
                                }

                                @Override
                                public void onProgress(int progress) {
                                }

                                @Override
                                public void onError(int code, String info) {
                                }
                            }, true);
                            initList(false);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onBackPressed() {
        // When hosted inside a parent activity, back is handed to the parent instead of finishing
        // this one.
        if (getParent() == null) {
            super.onBackPressed();
        } else {
            this.getParent().onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cached on the activity so the prompt and guide backgrounds are decoded once and shared by
     * every row of their type.
     */
    private BitmapDrawable dsTipBackground1Drawable;

    private BitmapDrawable dsTipBackground2Drawable;

    /**
     * 保存广场最新的时间
     */
    private void setLastestDaseTime() {
        // Takes the first element as the newest post and stores its lastModified under lid +
        // "dese_lastest_item_time"; an empty list leaves the stored value untouched.
        if (mList.size() > 0) {
            IDese lastDese = mList.get(0);
            PrefsTools.setLongPrefs(mContext, mAccount.getLid() + "dese_lastest_item_time", lastDese.getLastModified());
        }
    }

}
