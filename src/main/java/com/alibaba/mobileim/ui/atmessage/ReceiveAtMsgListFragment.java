/*
 * Shows the @ messages received in one tribe conversation as a pull-up list, and lets the user
 * mark them all read or open the chat from a row. onViewCreated resolves the conversation from the
 * arguments in initData, builds the adapter and starts LoadAtMsgTask. That task reads the @
 * messages off the main thread and sorts them with read ones first, then on the main thread
 * queries the read state of the unread ones. Pulling up loads another batch through
 * LoadATMsgCallback, which replaces messageList, merges read flags and sorts again. messageList is
 * shared by the task, the callbacks and the adapter, and UI changes from callbacks are posted to
 * mUIHandler.
 */
package com.alibaba.mobileim.ui.atmessage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.tribe.conversation.TribeConversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.atmessage.adapter.ReceiveAtMessageAdapter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileimexternal.ui.aop.aspectactivity.AspectAtMsgListActivity;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 已@我的消息页面<br>
 * 1、根据tribeId获得关联的conversation<br>
 * 2、从conversation中获取AT消息列表<br>
 * 3、上拉加载更多AT消息
 */
public class ReceiveAtMsgListFragment extends AtMsgListFragment implements ReceiveAtMessageAdapter.OnItemClickListener,
        ReceiveAtMessageAdapter.UpdateUICallback {

  /**
   * Batch size passed to loadAtMessages on each pull-up.
   */
  private static final int ONCE_COUNT = 10;
  public static final String TAG = "ReceiveAtMsgListFragment";

  /**
   * 与于某群相关的Conversation
   */
  protected YWConversation mConversation;
  /**
   * 会话管理器
   */
  protected YWConversationManager mConversationManager;
  /**
   * 绑定的自定义用户UserConext
   */
  private UserContext mUserContext;

  /**
   * 与Conversation关联的群Id
   */
  private Long tribeId;
  /**
   * 会话id
   */
  private String conversationId;
  /**
   * 用户Id
   */
  private String userId;
  /**
   * @消息列表
   */
  private List<YWMessage> messageList = new ArrayList<YWMessage>();
  /**
   * Built in initData around the initial messageList; updateUI and getUnReadAtMsgList later read
   * the adapter's list back into messageList, so the adapter's list is treated as the current one.
   */
  private ReceiveAtMessageAdapter atMessageAdapter;
  /**
   * Started in initData; onStop cancels and clears it only while it is unfinished, so onStart
   * reloads after a stop that interrupted loading but not after one that came later.
   */
  private LoadAtMsgTask loadAtMsgTask;
  /**
   * Bound to the main looper so callbacks from the conversation, the loader and the batch ack can
   * post their adapter and refresh-view work to the UI thread.
   */
  private Handler mUIHandler = new Handler(Looper.getMainLooper());
  private Toast successToast;
  private Toast failedToast;
  /**
   * Keep the last posted toast runnables so a later mark-all-read result, or onStop, can remove
   * one that is still queued.
   */
  private Runnable markSuccessToastRunnable;
  private Runnable markFailedToastRunnable;

  private ListView listView;
  private PullToRefreshListView pullToRefreshListView;
  private TextView loadLabel;

  /**
   * Set by messageListener when a message arrives and cleared in updateUI after the list scrolls
   * to the top.
   */
  private boolean isNewItemComing = false;
  //开发者自定义的空View
  private View customEmptyView;
  private View markAllRead;
  private View divider;

  public static ReceiveAtMsgListFragment newInstance() {
    Bundle args = new Bundle();
    ReceiveAtMsgListFragment fragment = new ReceiveAtMsgListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * initData reads conversationId, extraTribeId (a long) and extraUserId from this bundle.
   */
  public static ReceiveAtMsgListFragment newInstance(Bundle bundle) {
    ReceiveAtMsgListFragment fragment = new ReceiveAtMsgListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.aliwx_fragment_at_msg_list, container, false);
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    markAllRead = contentView.findViewById(R.id.mark_all_read);
    divider = contentView.findViewById(R.id.divider);
    pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.at_msg_listview);
    // Only pull-up gestures start a refresh, so onPullUpToRefresh is the loading path.
    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    pullToRefreshListView.setDisableScrollingWhileRefreshing(false);
    pullToRefreshListView.setPullLabel(getResources().
            getString(R.string.aliwx_pull_up_to_load_more_at_msg_pull));
    pullToRefreshListView.setRefreshingLabel(getResources().
        getString(R.string.aliwx_pull_up_to_load_more_at_msg_loading));
    pullToRefreshListView.setReleaseLabel(getResources().
        getString(R.string.aliwx_pull_up_to_load_more_at_msg_release));

    //初始化ListView
    listView = pullToRefreshListView.getRefreshableView();
    //设置定制信息
    View emptyView = contentView.findViewById(R.id.empty_view);
    loadLabel = (TextView) emptyView.findViewById(R.id.at_msg_load_label);
    loadLabel.setText("数据加载中,请稍后...");
    // The host activity must be an AspectAtMsgListActivity or this cast throws; a null custom view
    // keeps the default empty layout that holds loadLabel.
    customEmptyView = ((AspectAtMsgListActivity) getActivity()).getCustomEmptyView(getContext());
    if (customEmptyView != null) {
      //如果自定义了空View则删除默认的空View
      ((RelativeLayout) emptyView).removeAllViews();
      //自定义空View的布局参数在此处赋予
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      customEmptyView.setLayoutParams(layoutParams);
      ((RelativeLayout) emptyView).addView(customEmptyView);
    }
    listView.setEmptyView(emptyView);
    //获得UserContext
    mUserContext = getUserContext();
    // A missing UserContext is fatal because initData needs its IM core to reach the conversation
    // service.
    if (mUserContext == null) {
      throw new WXRuntimeException("mUserContext is null");
    }

    // initData creates the adapter and conversation, and both are needed by the listener setup
    // and setAdapter that follow, and by the message listener registered in onStart.
    initData();

    setListener();

    listView.setAdapter(atMessageAdapter);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered on each start and removed in onStop.
    if (mConversation != null) mConversation.getMessageLoader().addMessageListener(messageListener);
    // On the first start initData has already started a task, so this is null only after onStop
    // cancelled an unfinished one; it prevents a second concurrent load.
    if (loadAtMsgTask == null) {
      loadAtMsgTask = new LoadAtMsgTask();
      loadAtMsgTask.execute();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // When the underlying Conversation holds no messages, the @ list is emptied to match before
    // the callbacks are set.
    if (mConversation instanceof Conversation && (((Conversation) mConversation).getMessageList() == null || ((Conversation) mConversation).getMessageList().size() == 0)) {
      messageList.clear();
      atMessageAdapter.notifyDataSetChanged();
    }
    // Set on each resume; the adapter exists by now because initData built it in onViewCreated.
    atMessageAdapter.setUpdateUICallback(this);
    atMessageAdapter.setOnItemClickListener(this);
    showHideMarkAllRead();
  }


  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onShow() {
    // Setting the same adapter again makes the list rebind and redraw every row; the null checks
    // cover calls before onViewCreated.
    if (listView != null && atMessageAdapter != null) {
      listView.setAdapter(atMessageAdapter);
    }
  }

  /**
   * 初始化数据：执行异步子线程加载AT消息
   */
  private void initData() {
    Bundle intent = getArguments();
    if (intent != null) {
      conversationId = intent.getString("conversationId");
      // Bundle.getLong returns 0 when the key is absent, so 0 means no tribe; for example tribeId
      // 123 with no conversationId gives "tribe123".
      tribeId = intent.getLong("extraTribeId");
      if (TextUtils.isEmpty(conversationId) && tribeId != 0) {
        conversationId = "tribe" + tribeId;
      }
      userId = intent.getString("extraUserId");

      mConversationManager = mUserContext.getIMCore().getConversationService();
      if (mConversationManager != null) {
        // The conversation is looked up by tribeId even when a conversationId was passed; it stays
        // null if the manager is null or there are no arguments, and later steps check for that.
        mConversation = mConversationManager.getConversation(tribeId);
      }
    }
    //创建@消息列表适配器
    atMessageAdapter = new ReceiveAtMessageAdapter(getActivity(), messageList, mConversation, userId, mUserContext);
    loadAtMsgTask = new LoadAtMsgTask();
    loadAtMsgTask.execute();
  }

  /**
   * 设置监听器
   */
  private void setListener() {
    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
      @Override
      public void onPullDownToRefresh() {
        atMessageAdapter.notifyDataSetChangedWithAsyncLoad();
      }

      @Override
      public void onPullUpToRefresh() {
        // The anchor for the next batch is the earliest shown message; with an empty list a blank
        // Message is passed as the anchor.
        Message message = new Message();
        if (messageList != null && messageList.size() > 0) {
          YWMessage earliestMessage = getEarliestMessage(messageList);
          message.setMsgId(earliestMessage.getMsgId());
          message.setTime(earliestMessage.getTime());
          message.setAuthorId(earliestMessage.getAuthorId());
          message.setAtFlag(earliestMessage.getAtFlag());
        }
        // Retries the lookup because it may have failed in initData; with no conversation the
        // refresh view is closed as failed so the spinner stops.
        if (mConversation == null && mConversationManager != null) {
          mConversation = mConversationManager.getConversation(tribeId);
        }
        // Passes ONCE_COUNT (10) as the batch size; the weakly held callback replaces messageList
        // when the load completes.
        if (mConversation != null)
          mConversation.getMessageLoader().loadAtMessages(message, 1, ONCE_COUNT, new LoadATMsgCallback(ReceiveAtMsgListFragment.this));
        else
          pullToRefreshListView.onRefreshComplete(false, false);
      }
    });
    if (markAllRead != null) {
      markAllRead.setVisibility(View.VISIBLE);
      markAllRead.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only tribe conversations send the batch ack, so a click does nothing for other types.
          // getUnReadAtMsgList returns null when no messages are shown and an empty list when all
          // of them are read.
          if (mConversation instanceof TribeConversation) {
            //获取所有未读@消息的消息
            List<YWMessage> msgList = getUnReadAtMsgList();
            //标记为已读
            /**标记消息为已读：成功、失败、进度提示*/
            mConversation.sendAtMsgReadAckBatch(msgList, new IWxCallback() {
              @Override
              public void onSuccess(Object... result) {
                // Read flags are changed inside the callback, but the redraw is posted to the main
                // thread.
                atMessageAdapter.markAllRead();
                mUIHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    atMessageAdapter.notifyDataSetChanged();
                  }
                });
                // Removes a success toast still queued from an earlier tap so repeated results do
                // not stack.
                if (markSuccessToastRunnable != null) {
                  if (successToast != null)
                    successToast.cancel();
                  mUIHandler.removeCallbacks(markSuccessToastRunnable);
                }

                markSuccessToastRunnable = new Runnable() {
                  @Override
                  public void run() {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_mark_all_at_msg_read_success, getActivity());
                    // Also clears the IM push notification once everything is marked read.
                    IMPushNotificationHandler.getInstance(mUserContext).cancelNotification();
                  }
                };
                mUIHandler.post(markSuccessToastRunnable);

              }

              @Override
              public void onError(int code, String info) {
                if (markFailedToastRunnable != null) {
                  if (failedToast != null)
                    failedToast.cancel();
                  mUIHandler.removeCallbacks(markFailedToastRunnable);
                }

                markFailedToastRunnable = new Runnable() {
                  @Override
                  public void run() {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_mark_all_at_msg_read_failed, getActivity());
                  }
                };

                // Shown 100 ms later on the main thread.
                mUIHandler.postDelayed(markFailedToastRunnable, 100);
              }

              @Override
              public void onProgress(int progress) {
              }
            });
          }
        }
      });
    }
  }

  /**
   * 显示或者隐藏mark_all_read
   */
  private void showHideMarkAllRead() {
    if (markAllRead != null) {
      if (markAllRead.getVisibility() != View.VISIBLE) {
        markAllRead.setVisibility(View.VISIBLE);
      }
    }
    if (divider != null) {
      if (divider.getVisibility() != View.VISIBLE) {
        divider.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 异步子线程：加载所有的AT消息
   */
  class LoadAtMsgTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set in onCancelled; onPostExecute checks it before touching any view.
     */
    private volatile boolean canceled;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
      //判断异步子线程是否被取消
      if (canceled) {
        return;
      }
      //加载不到AT消息
      if (messageList.isEmpty()) {
        loadLabel.setText("还没有@消息");
      }
      if (messageList != null && messageList.size() > 0) {
        //检查AT消息是否已读
        List<YWMessage> msgList = new ArrayList<>();
        // Only unread messages go to the read-state query, so a list that is all read skips it.
        for (YWMessage message : messageList) {
          if (!message.isAtMsgHasRead()) {
            msgList.add(message);
          }
        }
        if (msgList.size() > 0) {
          checkReadOrNot(msgList, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
              //排序并在主线程更新所有@消息
              sortMessageList(messageList);
              mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                  atMessageAdapter.notifyDataSetChanged(messageList);
                }
              });
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
          });
        }
      }
      // Binds the sorted list right away; if the read-state query succeeds, the list is sorted and
      // bound again, moving newly read messages ahead of unread ones.
      atMessageAdapter.notifyDataSetChanged(messageList);
      onShow();
    }

    @Override
    protected Void doInBackground(Void... params) {
      //获取根据会话条件获得Conversation中所有AT消息
      if (mConversation != null) {
        // Replaces messageList with the list from the conversation; the adapter gets it through
        // notifyDataSetChanged(messageList) in onPostExecute, after the sort below, which also
        // runs off the main thread.
        messageList = mConversation.getAtMsgInConversation(userId, 1);
      }
      //对AT消息进行排序
      sortMessageList(messageList);
      return null;
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      canceled = true;
    }
  }

  /**
   * 查询@消息的已读未读状态（仅群会话）
   */
  private void checkReadOrNot(List<YWMessage> messageList, IWxCallback callback) {
    // For other conversation types the callback is never invoked, so nothing is sorted again.
    if (mConversation instanceof TribeConversation) {
      mConversation.getAtMsgReadUnReadCount(messageList, callback);
    }
  }

  /**
   * Undoes onStart's listener registration. It also drops pending toasts and cancels an
   * unfinished load task, so none of them touch the view after stop.
   */
  @Override
  public void onStop() {
    super.onStop();
    //移除监听消息的监听器
    if (mConversation != null) {
      mConversation.getMessageLoader().removeMessageListener(messageListener);
    }
    //移除标记已读吐丝Toast
    if (markFailedToastRunnable != null) {
      if (failedToast != null)
        failedToast.cancel();
      mUIHandler.removeCallbacks(markFailedToastRunnable);
    }
    if (markSuccessToastRunnable != null) {
      if (successToast != null)
        successToast.cancel();
      mUIHandler.removeCallbacks(markSuccessToastRunnable);
    }
    //移除所有异步任务:移除主页面的加载@消息的异步任务
    if (loadAtMsgTask != null && loadAtMsgTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadAtMsgTask.cancel(true);
      // Cleared so the next onStart starts a fresh load.
      loadAtMsgTask = null;
    }
  }

  @Override
  public void updateUI() {
    // Invoked through UpdateUICallback; the adapter's list becomes messageList, and the list
    // scrolls to the top only when messageListener flagged a new message.
    messageList = atMessageAdapter.getMessageList();
    showHideMarkAllRead();
    atMessageAdapter.notifyDataSetChanged();
    if (isNewItemComing) {
      listView.smoothScrollToPosition(0);
      isNewItemComing = false;
    }
  }

  /**
   * 点击列表Item事件处理：跳转到相应的聊天界面
   */
  @Override
  public void onItemClick(View v) {
    // Reads the message tagged on the row under the row's own view id.
    YWMessage msg = (YWMessage) v.getTag(v.getId());
    // The host activity must be an AtMsgListActivity for this cast.
    Class chattingActivityClass = ((AtMsgListActivity) getActivity()).getChattingActivityClass();
    if (chattingActivityClass == null) {
      WxLog.i(TAG, "developer did not set ChattingActivityClass, use default!");
      chattingActivityClass = WxChattingActvity.class;
    }
    WxLog.i(TAG, "getChattingActivityClass: " + chattingActivityClass);
    //优先使用开发者定制的Intent，否则使用默认的群聊天Intent
    Intent intent = ((AtMsgListActivity) getActivity()).getStartChatActivityIntent(getActivity(), AccountInfoTools.getAppkeyFromUserId(userId),
            AccountUtils.getShortUserID(userId), msg);
    // Without a custom intent, the kit's tribe chat intent for tribeId is used; both kinds get the
    // same extras below.
    if (intent == null) {
      intent = mIMKit.getTribeChattingActivityIntent(tribeId);
    } else {
      WxLog.i(TAG, "Use the intent set by developer.");
    }
    intent.putExtra("user_context", mUserContext);
    intent.putExtra("conversationType", YWConversationType.Tribe.getValue());
    intent.putExtra("extraTribeId", tribeId);
    intent.putExtra("conversationId", msg.getConversationId());
    intent.putExtra("atMsg", msg);
    // CLEAR_TOP brings back an existing chat activity in the task by finishing the activities
    // above it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * checkAtMsgHasUnread：用拉取到的消息的已读状态更新本地未读的@消息，始终返回false
   */
  public boolean checkAtMsgHasUnread(List<Message> messages, List<YWMessage> messageList) {
    if (messageList != null && messages != null) {
      //遍历每条消息
      for (YWMessage msgTemp : messageList) {
        //判断某消息是否未读
        if (!msgTemp.isAtMsgHasRead()) {
          //遍历拉取到的消息，检查是否已读
          for (Message atMsg : messages) {
            // Matches on msgId and author together. For example, local id 42 by "a" unread and
            // fetched id 42 by "a" read becomes read, while a fetched id 42 by "b" leaves it
            // alone. Local messages already read are never changed, and the cast needs each local
            // entry to be a Message.
            if (msgTemp.getMsgId() == atMsg.getMsgId() && msgTemp.getAuthorId().equals(atMsg.getAuthorId())) {
              ((Message) msgTemp).setAtMsgHasRead(atMsg.isAtMsgHasRead());
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * 排序@消息: 已读在前、未读在后，同类按照时间先后排列
   */
  private void sortMessageList(List<YWMessage> messageList) {
    //对所有文本消息进行排序:已读消息在前、未读消息在后、消息按照时间先后排序
    if (messageList == null || messageList.isEmpty()) {
      return;
    }
    Collections.sort(messageList, new Comparator<YWMessage>() {
      @Override
      public int compare(YWMessage first, YWMessage second) {
        Message msg1 = (Message) first;
        Message msg2 = (Message) second;
        // Example: read at 200, unread at 100 and read at 50 sort to read 50, read 200, unread
        // 100. Equal times compare as 0, and Collections.sort is stable, so their order is kept.
        if (msg1.isAtMsgHasRead() && msg2.isAtMsgHasRead()) {
          return msg1.getTimeInMillisecond() > msg2.getTimeInMillisecond() ? 1 : (msg1.getTimeInMillisecond() == msg2.getTimeInMillisecond() ? 0 : -1);
        } else if (msg1.isAtMsgHasRead()) {
          return -1;
        } else if (!msg2.isAtMsgHasRead()) {
          return msg1.getTimeInMillisecond() > msg2.getTimeInMillisecond() ? 1 : (msg1.getTimeInMillisecond() == msg2.getTimeInMillisecond() ? 0 : -1);
        }
        return 1;
      }
    });
  }

  /**
   * 在带有消息的列表中，获取最早的消息
   */
  public YWMessage getEarliestMessage(List<YWMessage> messageList) {
    // The list must not be empty, since get(0) on an empty list throws; the strict < keeps the
    // first of equal times, so times 300, 100, 100 give index 1.
    int index = 0;
    long time = Long.MAX_VALUE;
    for (int i = 0; i < messageList.size(); i++) {
      if (messageList.get(i).getTimeInMillisecond() < time) {
        time = messageList.get(i).getTimeInMillisecond();
        index = i;
      }
    }
    return messageList.get(index);
  }

  /**
   * 从表中获取所有未读@消息的消息
   */
  private List<YWMessage> getUnReadAtMsgList() {
    // A different size means the adapter reloaded, so its list replaces messageList before the
    // scan.
    if (messageList.size() != atMessageAdapter.getMessageList().size()) {
      messageList = atMessageAdapter.getMessageList();
    }
    // Stays null when messageList is empty.
    List<YWMessage> unReadMsgList = null;
    if (messageList.size() != 0) {
      unReadMsgList = new ArrayList<>();
      for (int i = 0; i < messageList.size(); i++) {
        YWMessage message = messageList.get(i);
        if (!message.isAtMsgHasRead()) {
          unReadMsgList.add(message);
        }
      }
    }
    return unReadMsgList;
  }

  private static class LoadATMsgCallback implements IWxCallback {

    /**
     * The weak reference keeps a pending load from holding a closed fragment; once the fragment is
     * collected, each callback does nothing.
     */
    private WeakReference<ReceiveAtMsgListFragment> mCallback;

    LoadATMsgCallback(ReceiveAtMsgListFragment callback) {
      mCallback = new WeakReference<ReceiveAtMsgListFragment>(callback);
    }

    @Override
    public void onSuccess(Object... result) {

      final ReceiveAtMsgListFragment callback = mCallback.get();
      if (callback != null) {
        // A single result element is the fetched message list; any other shape closes the refresh
        // as failed.
        if (result != null && result.length == 1) {
          // Rereads the whole @ list from the conversation instead of appending to it, then copies
          // read flags from the fetched batch.
          callback.messageList = callback.mConversation.getAtMsgInConversation(callback.userId, 1);
          callback.checkAtMsgHasUnread((List<Message>) result[0], callback.messageList);
          callback.sortMessageList(callback.messageList);
          // The refresh view and the adapter are updated 500 ms later on the main thread.
          callback.mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              callback.pullToRefreshListView.onRefreshComplete(false, true);
              callback.atMessageAdapter.notifyDataSetChanged(callback.messageList);
            }
          }, 500);
        } else {
          callback.mUIHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.pullToRefreshListView.onRefreshComplete(false, false);
            }
          });

        }
      }
    }

    @Override
    public void onError(int code, String info) {
      final ReceiveAtMsgListFragment callback = mCallback.get();
      if (callback != null) {
        callback.mUIHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.pullToRefreshListView.onRefreshComplete(false, false);
          }
        });
      }
    }

    @Override
    public void onProgress(int progress) {
    }
  }

  /**
   * Added in onStart and removed in onStop; onItemComing triggers the adapter's async reload,
   * which ends in updateUI and its scroll to the top.
   */
  private IYWMessageListener messageListener = new IYWMessageListener() {

    @Override
    public void onItemUpdated() {
    }

    @Override
    public void onItemComing() {
      isNewItemComing = true;
      atMessageAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    @Override
    public void onInputStatus(byte arg0) {
    }
  };

}
