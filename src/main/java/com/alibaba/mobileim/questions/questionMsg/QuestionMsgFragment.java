/*
 * Shows the notification messages of one plugin conversation in a pull-up-to-load list and sends
 * each tap to that message's click action. onCreate finds the account and conversation manager,
 * creates and looks up the plugin conversation, marks it read, registers a listener and starts the
 * first page load into mMsgList. onCreateView then wraps that same list in the adapter. Page
 * loads, incoming items and updates all end in refreshUI, which redraws the list and closes the
 * pull gesture. On the first tap of an invite message, an animated invite panel is shown, and a
 * per-account preference makes later taps go straight to the action.
 */
package com.alibaba.mobileim.questions.questionMsg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.gifimageview.GifImageView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.IPluginConversation;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.PrefsTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class QuestionMsgFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,GifImageView.OnAnimationStop{

    private static final String TAG = "QuestionMsgFragment";

    /**
     * Read from the fragment arguments; 0 is used when the key is absent.
     */
    private long mPluginId;
    /**
     * The list returned by the conversation; the adapter reads this same object, so both always
     * see the same messages.
     */
    private List<IMessage> mMsgList;
    private IPluginConversation mPluginConversation;
    private IConversationManager mConversationManager;
    private IWangXinAccount mWangXinAccount;
    private String mConversationId;
    private CustomImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private QuestionMsgAdapter mQuestionMsgAdapter ;
    private View rootView;
    /**
     * Page size used for the first load and for each load-more request.
     */
    private int ONCE_READ_LENGHT = 10;

    /**
     * Records the list size just before each load-more request.
     */
    private int mLastMsgCount = 0;
    /**
     * Created with the fragment, so runnables posted here run on the thread that built it.
     */
    private Handler mHandler = new Handler();
    private WxNetworkCircleImageView mMsgAvatarIv;
    private TextView mInviteTv;
    private TextView mCloseTv;
    private TextView mAnswerTv;
    private View mInviteLayout;
    /**
     * Avatar URL of the tapped invite message, normalised in showInviteView and loaded once the
     * animation stops.
     */
    private String mLogoUrl;

    public static QuestionMsgFragment newInstance(){
        return  new QuestionMsgFragment();
    }

    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPluginId = getArguments().getLong(QuestionMsgActivity.PLUGIN_ID,0);
        //需要判断账号是否有效
        mWangXinAccount = WangXinApi.getInstance().getAccount();
        // Each failed lookup from here on finishes the host activity and returns before mMsgList
        // and the image loader are assigned.
        if(mWangXinAccount == null){
            WxLog.w(TAG,"pluginId = " + mPluginId + " mWangXinAccount is null");
            getActivity().finish();
            return;
        }

        mConversationManager = mWangXinAccount.getConversationManager();
        if(mConversationManager == null){
            WxLog.w(TAG,"pluginId == " + mPluginId + " mConversationManager is null ");
            getActivity().finish();
            return;
        }
        //conversationId 由 syspluginoperationmsg+pluginId 组成
        mConversationId = "syspluginoperationmsg" + mPluginId;
        // The conversation is created by plugin id and then fetched by the derived string id; a
        // null result ends the screen.
        mConversationManager.createPluginConversation(mPluginId,null);
        mPluginConversation = (IPluginConversation) mConversationManager.getConversation(mConversationId);
        if(mPluginConversation != null){
            // This listener is removed again in onDestroy.
            mPluginConversation.addListener(cvsListener);
            //进入会话 设置所有消息已读
            mConversationManager.markAllRead(mPluginConversation);
        }else{
            WxLog.w(TAG,"pluginId == " + mPluginId + " mPluginConversation is null ");
            getActivity().finish();
            return;
        }
        //从最新接受的消息往前读
        mMsgList = mPluginConversation.getMessages(ONCE_READ_LENGHT, loadMsgCallBack);

        // This queue is stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(),
                Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mRequestQueue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);//立即加载本地缓存数据
    }


    @Override
    public View onCreateView( final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.question_msg_layout,container,false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.question_msg_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        // Only pulling up is enabled, and it is used to load older messages.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When more messages exist, the current size is recorded and the next page is
                // requested; otherwise the gesture is closed and pulling is disabled after 500 ms.
                if(mPluginConversation.hasMoreMessage()){
                    mLastMsgCount = mMsgList.size();

                    mPluginConversation.loadMoreMessage(ONCE_READ_LENGHT,loadMsgCallBack);
                }else{
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mPullToRefreshListView != null){
                                mPullToRefreshListView.onRefreshComplete(false,true);
                                mPullToRefreshListView.setDisableRefresh(true);
                            }
                        }
                    },500);

                }
            }
        });
        // The adapter receives the list loaded in onCreate, so later loads into it appear on the
        // next refreshUI.
        mQuestionMsgAdapter = new QuestionMsgAdapter(getActivity(),mMsgList);
        mListView.setAdapter(mQuestionMsgAdapter);
        View emptyView = inflater.inflate(R.layout.list_emtpy_view,container,false);
        // The empty view appears whenever the adapter reports zero rows.
        mListView.setEmptyView(emptyView);


        /**
         * 标题栏的调整
         */
        TextView titleTv= (TextView) rootView.findViewById(R.id.title_text);
        titleTv.setText(R.string.question_name);
        View backView = rootView.findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view) {
                getActivity().finish();
            }
        });

        TextView titleButtonView = (TextView) rootView.findViewById(R.id.title_button);
        if(!TextUtils.isEmpty("清空")){
            titleButtonView.setText("清空");
        }
        titleButtonView.setVisibility(View.VISIBLE);
        titleButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view) {
                AlertDialog alertDialog = new WxAlertDialog.Builder(getActivity())
                        .setMessage("确定删除所有消息？")
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( final DialogInterface dialogInterface,  final int i) {
                                //删除本会话的消息并移除会话
                                mPluginConversation.delMessage();
                                mConversationManager.removeConversation(mConversationId);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( final DialogInterface dialogInterface,  final int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                // Showing a dialog for an activity that is finishing can throw, so the dialog is
                // skipped in that case.
                if(!getActivity().isFinishing() && !alertDialog.isShowing()){
                    alertDialog.show();
                }
            }
        });

        return rootView;
    }
    // 邀请回答问题的具体逻辑
    // 默认隐藏 点击 收回隐藏
    private void showInviteView(IPluginNotifyMessage message){
           // Captured as final so the answer button's listener can run the same action later.
           final String action =  message.getClickParam();
           String detailContent = message.getDetailContent();
          QuestionMsgItem msgItem = new QuestionMsgItem();
            msgItem.unpack(detailContent);
            mLogoUrl = msgItem.avatar;
        if(!TextUtils.isEmpty(mLogoUrl)){
            if(!mLogoUrl.startsWith("http")){
                mLogoUrl = "http:" + mLogoUrl;
            }
        }
        mInviteLayout = rootView.findViewById(R.id.invite_layout);
        mInviteTv = (TextView) rootView.findViewById(R.id.invite_tv);
        mCloseTv = (TextView) rootView.findViewById(R.id.close_tv);
        mAnswerTv = (TextView) rootView.findViewById(R.id.answer_tv);
        mMsgAvatarIv = (WxNetworkCircleImageView) rootView.findViewById(R.id.msg_invite_avatar_iv);
        // The avatar, text and buttons stay hidden until onAnimationStop reveals them after the
        // one-shot animation.
        mInviteTv.setVisibility(View.GONE);
        mCloseTv.setVisibility(View.GONE);
        mAnswerTv.setVisibility(View.GONE);
        mMsgAvatarIv.setVisibility(View.GONE);

        mInviteLayout.setVisibility(View.VISIBLE);
        // An empty listener makes the panel consume taps so they do not reach the list underneath.
        mInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view) {

            }
        });
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mInviteLayout.setVisibility(View.GONE);
            }
        });
        mAnswerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ActionUtils.callSingleAction(getActivity(),action);

            }
        });
        GifImageView animaView = (GifImageView) rootView.findViewById(R.id.gif_loading);
        InputStream inputStream = getActivity().getResources().openRawResource(R.raw.question_invite);
        // If reading the raw animation fails, the stack trace is printed and the animation setup
        // below still runs.
        try {
            byte[] readBytes = convertStreamToByteArray(inputStream);
            animaView.setBytes(readBytes);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each frame shows for 50 ms and the animation plays once, then onAnimationStop fires.
        animaView.setFramesDisplayDuration(50);
        animaView.setOnAnimationStop(this);
        animaView.setPlayOnlyOnce(true);
        animaView.startAnimation();

    }

    /**
     * Reads the stream fully in 10240-byte chunks until read returns 0 or -1; a 25000-byte
     * resource takes reads of 10240, 10240 and 4520.
     */
    private byte[] convertStreamToByteArray(InputStream inputStream) throws IOException{

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[10240];
        int i = Integer.MAX_VALUE;
        while ((i = inputStream.read(buff, 0, buff.length)) > 0) {
            baos.write(buff, 0, i);
        }

        return baos.toByteArray();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void clearGestureLayout() {

    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long l) {

        // Header rows are subtracted first; with one header, list position 1 becomes data position
        // 0.
        int position = pos - mListView.getHeaderViewsCount();
        if (mMsgList != null) {
            if(position >=0 && position < mMsgList.size()){
                // Uses the same reversal as the adapter: with 10 messages, data position 0 is
                // index 9.
                int aimPos = mMsgList.size() - 1 - position;
                IPluginNotifyMessage message = (IPluginNotifyMessage) mMsgList.get(aimPos);
                String action =  message.getClickParam();
                String detailContent = message.getDetailContent();
                QuestionMsgItem msgItem = new QuestionMsgItem();
                msgItem.unpack(detailContent);
                // Only a click parameter exactly equal to invite=true enters the invite flow.
                if("invite=true".equals(action)){
                    String account = mWangXinAccount.getAccount();
                    // The key is the account plus a fixed suffix, so each account sees the invite
                    // panel once; the default false covers first use.
                    boolean isClicked = PrefsTools.getBooleanPrefs(getActivity(),account+"QuestionInviteMsgClicked",false);
                    if(!isClicked){
                        showInviteView(message);
                        // The flag is set right after the panel opens, so the next tap runs the
                        // action directly.
                        PrefsTools.setBooleanPrefs(getActivity(),account+"QuestionInviteMsgClicked",true);
                    }else{
                        //执行跳转
                        ActionUtils.callSingleAction(getActivity(),action);
                    }



                }else{
                    ActionUtils.callSingleAction(getActivity(),action);
                }


            }
        }

    }

    /**
     * Both outcomes end in refreshUI so the pull gesture is closed even when loading fails.
     */
    private IWxCallback loadMsgCallBack = new IWxCallback() {
        @Override
        public void onSuccess( final Object... objects) {

            int laterCount = mMsgList.size();

            refreshUI();
        }

        @Override
        public void onError( final int i, final String s) {
            WxLog.w(TAG,"load message error code = " + i + " msg = " + s);
            refreshUI();
        }

        @Override
        public void onProgress( final int i) {

        }
    };

    /**
     * Arrivals, updates and changes all redraw the list; onNoMoreMessage turns off pulling.
     */
    private IConversation.IConversationListener cvsListener = new IConversation.IConversationListener() {
        @Override
        public void onInputStatus( final byte b) {

        }

        @Override
        public void onItemComing() {

            refreshUI();
        }

        @Override
        public void onItemUpdated() {
            refreshUI();
        }

        @Override
        public void onItemChanged() {
            refreshUI();
        }


        @Override
        public void onNoMoreMessage() {
            if(mPullToRefreshListView != null){
                //没有更多消息了
                mPullToRefreshListView.setDisableRefresh(true);
            }
        }

        @Override
        public void onNeedAuthCheck( final long l,  final String s,  final String s1) {

        }

        @Override
        public void onItemError( final int i) {

        }
    };

    /**
     * The first load starts in onCreate, before onCreateView builds the adapter and list, so
     * either may still be null when a callback arrives.
     */
    private void refreshUI() {
        if(mQuestionMsgAdapter != null){
            mQuestionMsgAdapter.notifyDataSetChanged();
        }
        if(mPullToRefreshListView != null){
            mPullToRefreshListView.onRefreshComplete(false,true);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener and stopping the queue stops further conversation and network
        // callbacks from reaching this fragment after it is destroyed.
        if(mPluginConversation != null){
            mPluginConversation.removeListener(cvsListener);
        }
        if(mRequestQueue != null){
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onAnimationStop() {
        WxLog.d("test","OnAnimationStop ");
        // The reveal is posted to mHandler, so the view changes run on that handler's thread
        // whichever thread reports the stop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMsgAvatarIv.setVisibility(View.VISIBLE);
                mMsgAvatarIv.setDefaultImageResId(R.drawable.head_default);
                mMsgAvatarIv.setErrorImageResId(R.drawable.head_default);
                // Loads the avatar URL that showInviteView stored, with the default head image as
                // both placeholder and error image.
                mMsgAvatarIv.setImageUrlEnabled(mLogoUrl,mImageLoader);
                mInviteTv.setVisibility(View.VISIBLE);
                mCloseTv.setVisibility(View.VISIBLE);
                mAnswerTv.setVisibility(View.VISIBLE);
            }
        });

    }
}
