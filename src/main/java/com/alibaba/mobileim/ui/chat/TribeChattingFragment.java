/*
 * Runs the chat screen for a tribe (group) conversation. The Android fragment lifecycle drives it,
 * and a TribeChattingDetailPresenter owns the data and its rules. onAttach keeps the host activity
 * as an IChattingActivityCallback, and onCreateView calls init only when an account exists. init
 * creates the presenter and, if presenter.initView succeeds, the ChattingReplayBar used for input.
 * The message list is built later: the first onResume calls onShow, which inflates the list from a
 * ViewStub, gives the presenter an IListView callback and wires the adapter. The side menu is
 * inflated when it first opens, and its widgets are handed to the presenter through an
 * ITribeMenuView.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.TribeAnnouceTextView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.ui.chat.presenter.TribeChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.view.ITribeChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.ITribeMenuView;
import com.alibaba.mobileim.ui.chat.viewmanager.ProfileCardManager;
import com.alibaba.mobileim.ui.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.widget.IWxChattingReply;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.HeadViewOnClickListener;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * Acts as the presenter's view (ITribeChattingDetailView) and the reply bar's host
 * (IWxChattingReply). It also listens for clicks, touches, scrolling and long clicks on the list
 * and the menu widgets.
 */
public class TribeChattingFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, ITribeChattingDetailView,
        IWxChattingReply {
	/**
	 * Page name passed to createPage and used for the menu-opened statistics event.
	 */
	private static final String PAGE_NAME = "WangXin_GroupChat";
    public static final String TAG = "TribeChattingFragment";
    /**
     * Delay in milliseconds between a pull-to-refresh gesture and the presenter's loadMoreMsg
     * call.
     */
    private static final int POST_DELAYED_TIME = 100;
    /**
     * Read from the activity intent extra "enableChatHead". When it is false, the back button is
     * shown; when it is true, the title bar is shown or hidden as the list scrolls.
     */
    private boolean mEnableChatHead;
    private Activity mActivity;
    /** 目前点击的登录的账号 **/
    private IWangXinAccount mAccount;
    /**
     * Input bar, created in init only after presenter.initView returns true. Lifecycle and
     * back-press handling are forwarded to it.
     */
    private ChattingReplayBar replyBar;
    private View mMenuView;
    private ITribeMenuView mTribeMenuView;
	private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private View mTitleBar;
    private View mTitleBarShadowView;
	private View earpieceView;
    private View earpieceBackground;
    private TextView title;
    private Handler handler = new Handler();
    /**
     * Largest visibleItemCount seen in onScroll; it only grows. The adapter and the smiley cache
     * receive it as their limits.
     */
    private int maxVisibleItemCount;
    private IChattingActivityCallback mChattingCallback;
    private TribeChattingDetailPresenter presenter;
    /**
     * Set by showTitleWithAnim and hideTitleWithAnim. The delayed runnables re-check it, so only
     * the most recent of the two calls takes effect.
     */
    private boolean isAtBottom ;
	/**
	 * True only after init has run. onDestroy skips the presenter and adapter cleanup while it is
	 * false.
	 */
	private boolean mInitOk;
	/** 弹出的dialog **/
	private Dialog alertDialog;
	private ProgressDialog progress;
	/**
	 * Rebuilds or refreshes the side menu every time the sliding menu starts to open.
	 */
	private SlidingMenu.OnOpenListener mOnpenListener = new SlidingMenu.OnOpenListener() {
		@Override
		public void onOpen() {
			initSlidingMenu();
		}
	};
	private TextView toastText;
	/**
	 * Set to false after the first finishLoadMsg.
	 */
	private boolean isFirst = true;
	/**
	 * Message list returned by presenter.loadInfo and shared with the adapter and
	 * ProfileCardManager. The item click handlers check positions against its size.
	 */
	private List<IMessage> list;
	private TribeChattingDetailAdapter adapter;
	private IMSmilyCache smilyCache ;
	/**选择成员activity返回的结果码**/
	public static final int MEMBER_SELECT_REQUEST_CODE = 7778;
	/**返回的结果码中选择的成员names的key*/
	public static final String MEMBER_SELECT_NAME = "name";
	/**
	 * Turns horizontal flings on the list into onRightFling/onLeftFling calls on the host. Created
	 * in onShow, so onTouch checks it for null.
	 */
	private FlingGestureDetector rightFlingReturnGestureDetector;
	private ProfileCardManager mProfileCardManager;
    /**
     * Height of the first non-header row, recorded just before older messages are loaded.
     * setListToPosition uses it to keep the visible content steady.
     */
    private int previousItemHeight;

	/**
	 * The callback stays null when the host activity does not implement IChattingActivityCallback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IChattingActivityCallback) {
		    mChattingCallback = (IChattingActivityCallback) activity;
		}
	}

    /**
     * Handles back in order: an open side menu is closed first, then the reply bar gets a chance
     * to hide. The method returns false only when neither one acted, so the activity then handles
     * back itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (mChattingCallback != null && mChattingCallback.isMenuShowing()) {
            mChattingCallback.showContent();
        } else if (!replyBar.hideReplyBar()) {
            handled = false;
        }
        return handled;
    }

    /**
     * The presenter sends the message. The adapter is refreshed and the list jumps to the newest
     * row so the outgoing message is visible.
     */
    @Override
    public void sendMessage(IMessage msg) {
        presenter.sendMsg(msg);
        if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		scrollToBottom();
        WxLog.d(TAG, "replyMessage" + msg.getContent() + " type"
                + msg.getSubType());
    }

    @Override
    public void onReplyBarClick() {
        scrollToBottom();
        WxLog.d(TAG, "onReplyBarClick");
    }

    /**
     * 当列表任务执行完毕和发送消息后会触发此操作
     */
    private void scrollToBottom() {
  	  if (listView != null) {
			listView.post(new Runnable() {
				public void run() {
					listView.setSelection(listView.getCount() - 1);
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.setSelection(listView.getCount() - 1);
						}
					}, 150);
				}
			});
		}
    }

    @Override
    public void onPrepareMsg(int type) {
        WxLog.d(TAG, "onPrepareMsg" + type);
    }

    @Override
    public void stopPrepareMsg(int type) {
        WxLog.d(TAG, "stopPrepareMsg" + type);
    }

    @Override
    public void clearGestureLayout() {
    }

    /**
     * Only successful results are handled. Request code 71 with the extra
     * "action_roaming_password" set to true closes the password dialog, cancels the pending load
     * without its callback and starts loading older messages again. Every other request code goes
     * to the reply bar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 71) {
                if (result != null && result.getBooleanExtra("action_roaming_password", false)) {
                    dismissPwdDialog();
                    presenter.cancelLoadMessage("CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK", null);
                    presenter.loadMoreMsg();
                }
            } else {
                replyBar.onActivityResult(requestCode, result);
            }
        }
    }
    
    private void dismissPwdDialog() {
        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            mPwdDialog.dismiss();
        }
    }
    
    private AlertDialog mPwdDialog;

    /**
     * Dispatches by view id. The ids come from the title bar, the toast banner and the side-menu
     * widgets wired in initSlidingMenu.
     */
    @Override
    public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.chat_add) {
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "More");
			replyBar.hideWindow();
			showMenu();
		} else if (i == R.id.chat_back) {
			getActivity().finish();
		} else if (i == R.id.btn_title) {
            TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupMember");
            presenter.onTitleClick();
		} else if (i == R.id.clear_msg) {
            TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupMessageEmpty");
            presenter.clearTribeMsg();
		} else if (i == R.id.receive_tribe_msg) {
            presenter.setRecCheckClick();
		} else if (i == R.id.toast_info) {
		    TBS.Adv.ctrlClicked("群聊天界面", CT.Button, "开启接收群消息1");
            presenter.toastOnclick();
		} else if (i == R.id.tribe_quit) {
            presenter.quiteTribe();
		} else if (i == R.id.tribe_announce) {
			// The announcement view exists only once the menu has been inflated, which is also the
			// only place this click can come from. Each click toggles its height between
			// WRAP_CONTENT (fully expanded) and the fixed bulletin height.
			ViewGroup.LayoutParams layoutParams = tribeAnnounce.getLayoutParams();
			if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				layoutParams.height = getResources()
						.getDimensionPixelSize(
								R.dimen.tribe_chatting_menu_bulletin_height);
			} else {
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			tribeAnnounce.setLayoutParams(layoutParams);
		}
		else if (i == R.id.conversation_top) {
			presenter.onSetConversationTop();
		} else if (i == R.id.receive_tribe_at_msg) {
		    presenter.setAtMsgRecCheckClick();
		}
	}
	
	@Override
	public void onProfileCardClick(boolean isVisible) {
	}

    @Override
	public void setConversationName(String conversationName) {
		title.setText(conversationName);
		if (mProfileCardManager != null) {
		    mProfileCardManager.setTitle(conversationName);
		}
	}

	/**
	 * Any touch on the list closes the keyboard and the reply bar popup before the fling detector
	 * sees the event. Returning false when there is no detector lets the list handle the touch
	 * normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		replyBar.hideKeyBoard();
		replyBar.hideWindow();
        if (rightFlingReturnGestureDetector != null) {
            return rightFlingReturnGestureDetector.onTouch(v, event);
        }
        return false;
	}
	
	/**
	 * Deferred adapter work runs only when scrolling stops, not on every scroll frame.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter!=null) {
			    adapter.loadAsyncTask();
            }
	}

	/**
	 * The presenter is told whether the last row is roughly in view. For example, first=10,
	 * visible=5, total=16 gives 15 >= 15, which counts as at the end (the last row may be hidden
	 * by one).
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		maxVisibleItemCount = maxVisibleItemCount > visibleItemCount ? maxVisibleItemCount
				: visibleItemCount;
		if (adapter != null) {
			adapter.setMaxVisibleItemCount(maxVisibleItemCount);
		}
		if(smilyCache != null){
			smilyCache.setMaxGifCount(maxVisibleItemCount);
		}
		if (presenter != null) {
            // The minus one lets the check pass when the final row is just below the visible area.
            presenter.setLastVisible(firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
	}

	/**
	 * Shows a banner asking the user to turn on receiving tribe messages. A click on the banner
	 * reaches onClick under the toast_info id and calls presenter.toastOnclick.
	 */
	@Override
	public void setTribeReceiveToastVisible(boolean isToastVisible) {
			if(isToastVisible){
				toastText.setVisibility(View.VISIBLE);
				toastText.setText(R.string.hint_receive_tribe_msg);
				toastText.setOnClickListener(this);
			}else{
				toastText.setVisibility(View.GONE);
			}
		}

	@Override
	public void showEarmode(boolean hasEarmode) {
		if (hasEarmode) {
			earpieceView.setVisibility(View.VISIBLE);
		}else{
			earpieceView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showEarpieceBackground(boolean show) {
	}

    /**
     * ListView positions include header rows, so the header count is subtracted to get an index
     * into the message list. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        presenter.onItemLongClick(position-listView.getHeaderViewsCount(),view);
        return false;
    }
	
	
	@Override
	public void onPause() {
		super.onPause();
		if(replyBar !=null){
		    replyBar.onPause();
		}
		if(presenter!=null){
		    presenter.onPause();
		}
	}

	/**
	 * The "async_render_fragment" argument makes onShow run on the first resume only. Because the
	 * flag is written into the arguments bundle, it stays with the fragment across later resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (replyBar != null) {
		    replyBar.onResume();
		}
		if (presenter != null) {
		    presenter.onResume();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (!getArguments().getBoolean("async_render_fragment", false)) {
			onShow();
			getArguments().putBoolean("async_render_fragment", true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		presenter.onCreateOptionsMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		presenter.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

    /**
     * Cleanup runs only when init ran. Otherwise the presenter and adapter may not exist.
     */
    @Override
    public void onDestroy() {
		super.onDestroy();
        if (mInitOk) {
            presenter.onDestroy();
            if (adapter != null)
                adapter.recycle();
        }
    }
	
    @Override
    public void onCreate(Bundle data) {
		super.onCreate(data);
	    setHasOptionsMenu(true);
			}

	/**
	 * When no account is available, the activity is finished and the bare inflated view is
	 * returned without init. mInitOk then stays false.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createPage(PAGE_NAME);
		View view = inflater.inflate(R.layout.chatting_detail, container,
				false);
		mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount == null) {
			getActivity().finish();
        } else {
			init(view);
			mInitOk = true;
        }
		return view;
	}

    /**
     * Does nothing while the activity is missing or finishing. The dialog is built once and
     * reused, so later calls show the message from the first call. Confirming finishes the
     * activity.
     */
    @Override
    public void showKickDialog(String content) {
		if(getActivity()==null||getActivity().isFinishing()){
			return;
		}
        if (alertDialog == null) {
            alertDialog = new WxAlertDialog.Builder(getActivity())
            .setIcon(R.drawable.icon)
            .setMessage(content)
            .setNegativeButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).create();
        }
        alertDialog.show();
    }

	@Override
	public void onSelectPeople() {
		presenter.onMemberSelect();
	}

	/**
	 * Reads the chat-head flag, finds the title widgets and creates the presenter from the
	 * fragment arguments. Only when presenter.initView succeeds are the smiley cache, reply bar
	 * and menu-open listener set up. The list itself is set up later in onShow.
	 */
	public void init(View view) {
        if (getActivity().getIntent() != null) {
            mEnableChatHead = getActivity().getIntent().getBooleanExtra("enableChatHead", false);
        }
    			mActivity = getActivity();
				title = (TextView) view.findViewById(R.id.chat_title);
				earpieceView = view.findViewById(R.id.earpiece_mode);
				earpieceBackground = view
						.findViewById(R.id.earpiece_background);
				earpieceBackground.setOnClickListener(null);
        // Without chat-head mode, the back button is visible and finishes the activity when
        // clicked.
        if (!mEnableChatHead) {
            View backView = view.findViewById(R.id.chat_back);
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
        }
				view.findViewById(R.id.chat_add).setOnClickListener(this);
				toastText = (TextView) view.findViewById(R.id.toast_info);
        mTitleBar = view.findViewById(R.id.title);
        mTitleBarShadowView = view.findViewById(R.id.title_bar_shadow_view);
				presenter = new TribeChattingDetailPresenter(mActivity,
						getArguments(), this,view,ConversationType.WxConversationType.Tribe.getValue());
				if(presenter.initView()){
					smilyCache = IMSmilyCache.getInstance();
					// The conversation id comes from the "conversationId" argument. Audio input is
					// turned off right after construction, before initReplyBar.
					replyBar = new ChattingReplayBar(getActivity(), mAccount, this, view, this,getArguments().getString("conversationId"),ConversationType.WxConversationType.Tribe.getValue());
					replyBar.setAudioEnable(false);
					replyBar.initReplyBar();
					presenter.initView();
					isAtBottom = true;
					if (mChattingCallback != null) {
	                    mChattingCallback.setMenuOnOpenListener(mOnpenListener);
					}
        }
    }
    
    private TribeAnnouceTextView tribeAnnounce;
    private SlidingMenu.OnOpenedListener mOpenedListener;
    private SlidingMenu.OnTouchAllowedListener mTouchAllowedListener;

    /** 绘制右滑菜单 **/
    private void initSlidingMenu() {
		if (mChattingCallback != null) {
			if (mMenuView == null) {
				mMenuView = View.inflate(getActivity(),R.layout.tribe_chatting_menu, null);
				final TextView tribeName = (TextView) mMenuView
						.findViewById(R.id.tribe_name);
				final ImageView tribeIcon = (ImageView) mMenuView
						.findViewById(R.id.tribe_logo);
				final TextView tribeNumber = (TextView) mMenuView.findViewById(R.id.tribe_id);
				final TextView tribeDesc = (TextView) mMenuView
						.findViewById(R.id.tribe_desc);
				tribeAnnounce = (TribeAnnouceTextView) mMenuView.findViewById(R.id.tribe_announce);
				tribeAnnounce.setMovementMethod(LinkMovementMethod.getInstance());
				tribeAnnounce.setOnTouchListener(new MsgContentOntouchListener());
				mMenuView.findViewById(R.id.btn_title).setOnClickListener(this);
				mMenuView.findViewById(R.id.clear_msg).setOnClickListener(this);
				mMenuView.findViewById(R.id.tribe_quit).setOnClickListener(this);
				final Button receivetribe = (Button) mMenuView
						.findViewById(R.id.receive_tribe_msg);
				receivetribe.setOnClickListener(this);
				final Button receiveTribeAtMsg = (Button) mMenuView.findViewById(R.id.receive_tribe_at_msg);
				receiveTribeAtMsg.setOnClickListener(this);
				mMenuView.findViewById(R.id.conversation_top).setOnClickListener(this);
				final Button conversationTopState = (Button) mMenuView
						.findViewById(R.id.conversation_top);
				// Opening the menu logs a statistics event and closes the keyboard.
				mOpenedListener = new SlidingMenu.OnOpenedListener() {
					@Override
					public void onOpened() {
						TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "SlideLefttoMessage");
						hideKeyBoard();
					}
				};
				// Menu swiping is blocked while the reply bar's popup is showing, so the two do
				// not compete for the gesture.
				mTouchAllowedListener = new SlidingMenu.OnTouchAllowedListener() {
					@Override
					public boolean onThisTouchAllowed(MotionEvent ev) {
						return !replyBar.isPopupWindowShow();
					}
				};
				mChattingCallback.setMenu(mMenuView);
				mChattingCallback.setMenuOnOpenedListener(mOpenedListener);
				mChattingCallback.setMenuOnTouchAllowedListener(mTouchAllowedListener);
				// Wrapper the presenter writes tribe details into. It captures the menu widgets
				// found above, so it stays valid only with this inflated mMenuView.
				mTribeMenuView = new ITribeMenuView() {

					@Override
					public void setName(String name) {
						if (tribeName != null) {
							tribeName.setText(name);
						}
					}

					@Override
					public void setImage(Bitmap image) {
						tribeIcon.setImageBitmap(image);
					}

					@Override
					public void setContent(String desc) {
						if (TextUtils.isEmpty(desc)) {
							tribeDesc.setVisibility(View.GONE);
							tribeDesc.setText("");
						} else {
							tribeDesc.setVisibility(View.VISIBLE);
							tribeDesc
									.setText(String.format(
											mActivity.getResources().getString(
													R.string.tribe_desc),
											desc));
						}
					}

					@Override
					public void setConversationTopState(boolean isTop) {
					    // In debug builds a missing toggle button fails loudly. In other builds
					    // the text update is simply skipped.
					    if (IMChannel.DEBUG && conversationTopState==null) {
					        throw new RuntimeException("null pointer");
					    }
						if (conversationTopState != null) {
							if (isTop) {
								conversationTopState.setText(R.string.conversation_untop);
							} else {
								conversationTopState.setText(R.string.conversation_top);
							}
						}
					}

					@Override
					public void setTribeAtMsgReceiveState(int state) {
					    // State 1 shows the "block" label and 0 shows the "receive" label; any
					    // other value leaves the text unchanged.
					    if (state == 1) {
					        receiveTribeAtMsg.setText(R.string.block_tribe_at_msg);
					    } else if (state == 0) {
					        receiveTribeAtMsg.setText(R.string.receive_tribe_at_msg);
					    }
					}

                    @Override
                    public void setTribeReceiveState(boolean isnoRec) {
						// true means messages are currently received, so the button offers to
						// block them.
						if (isnoRec) {
							receivetribe
									.setText(R.string.block_tribe);
						} else {
							receivetribe.setText(R.string.receive_tribe);
						}
                    }

					@Override
					public void setTribeNumber(String number) {
						tribeNumber.setText(number);
					}

					// Does nothing for null content or when the fragment is detached. The raw HTML
					// is stored on the custom view, then parsed with an image getter. Images the
					// smiley cache knows become squares sized to the smiley column width. Any
					// other image gets one shared default drawable, created on first use with
					// fixed bulletin dimensions.
					@Override
					public void setTribeAnnounce(String content) {
					    if (content == null || isDetached()) {
					        return;
					    }
						tribeAnnounce.setContent(content);
						Spanned span = Html.fromHtml(content,
								new Html.ImageGetter() {

									@Override
									public Drawable getDrawable(String source) {
                                        Drawable smilyDrawable = smilyCache
                                                .getSmilyDrawable(mActivity,
                                                        source);
										if (smilyDrawable != null) {
												int size = mActivity
												.getResources()
												.getDimensionPixelSize(
														R.dimen.smily_column_width);
												smilyDrawable
														.setBounds(0, 0, size, size);
										} else {
										    // The default drawable is created lazily and kept in a
										    // field, so every unknown image across announcements
										    // shares one instance and its bounds.
										    if (defaultDrawable == null) {
										        defaultDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(
										                mActivity.getResources(), R.drawable.tribe_bulletin_default));
										        defaultDrawable
										                .setBounds(0, 0, mActivity.getResources().getDimensionPixelSize(
														R.dimen.tribe_bulletin_default_width), mActivity.getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_height));
                                            }
										    smilyDrawable = defaultDrawable;
										}
										return smilyDrawable;
									}
								}, null);
						// 重新绘制spannable加上对应的颜色和字体大小
						if (!mActivity.isFinishing()){
							Spannable spannable = new SpannableStringBuilder(span);
							TextAppearanceSpan colorfulSpan = new TextAppearanceSpan(null, Typeface.NORMAL, mActivity.getResources()
									.getDimensionPixelSize(R.dimen.font_second_grade), mActivity.getResources().getColorStateList(
									R.color.right_sliding_small_text_color), mActivity.getResources().getColorStateList(
									R.color.right_sliding_small_text_color));
							spannable.setSpan(colorfulSpan, 0,
									span.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tribeAnnounce.setText(spannable,
									TextView.BufferType.SPANNABLE);
					}
					}
				};
			}
			presenter.showMenuInfo(mTribeMenuView);
		}
	}
    
    /**
     * Shared fallback image for announcement pictures the smiley cache does not know. Built on
     * first use in setTribeAnnounce.
     */
    private Drawable defaultDrawable;
	@Override
	public void showMenu() {
        if (mChattingCallback != null) {
        mChattingCallback.showMenu();
    }
	}

	@Override
	public void hidKeyBoard() {
        replyBar.hideKeyBoard();
    }

	@Override
	public void showClothingSizeEditView(String clothingSize, boolean sizeCheck) {
		
	}
	/**
	 * Only in chat-head mode with the title hidden: the title and its shadow appear after 200 ms
	 * unless hideTitleWithAnim runs first. For example, show then hide within 200 ms sets
	 * isAtBottom back to true, so the pending runnable does nothing.
	 */
	@Override
	public void showTitleWithAnim() {
        isAtBottom = false;
        if (mTitleBar.getVisibility() == View.GONE && mEnableChatHead) {
			handler.postDelayed(new Runnable() {
		
				@Override
				public void run() {
 					if (!isAtBottom) {
                        mTitleBarShadowView.setVisibility(View.VISIBLE);
                        mTitleBar.setVisibility(View.VISIBLE);
					}
				}
			}, 200);
		}
	}

	/**
	 * Mirror of showTitleWithAnim. It hides the title after 200 ms unless showTitleWithAnim set
	 * isAtBottom to false in the meantime.
	 */
	@Override
	public void hideTitleWithAnim() {
		isAtBottom = true;
 		if (mTitleBar.getVisibility() == View.VISIBLE && mEnableChatHead) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAtBottom) {
                        mTitleBar.setVisibility(View.GONE);
                        mTitleBarShadowView.setVisibility(View.GONE);
					}
				}
			}, 200);
		}
	}

	/**
	 * Installs this fragment's menu and listeners on the host every time, since the host's sliding
	 * menu may have been set up for another screen. The list is inflated from its ViewStub only on
	 * the first call, guarded by mPullRefreshListView being null.
	 */
	@Override
	public void onShow() {
	    if (mMenuView != null) {
	        mChattingCallback.setMenu(mMenuView);
	    }
        mChattingCallback.setMenuOnOpenedListener(mOpenedListener);
        mChattingCallback.setMenuOnTouchAllowedListener(mTouchAllowedListener);
		mChattingCallback.setMenuOnOpenListener(mOnpenListener);
		mChattingCallback.setMenuTouchEventListener(null);
		if(mPullRefreshListView ==null){
		mPullRefreshListView = (PullToRefreshListView) ((ViewStub) getView().findViewById(R.id.chat_list_stub)).inflate();
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setDisableScrollingWhileRefreshing(false); 
	    mPullRefreshListView.setDisableLoadingImage(true);
        // Pulling down loads older messages 100 ms later and logs a statistics event for manual
        // roaming.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
            		handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							presenter.loadMoreMsg();
						}
					}, POST_DELAYED_TIME);
            		TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "群下拉手动漫游");
			}
		});
        mPullRefreshListView.setNeedAutoSetSelection(false);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);
		// Callbacks the presenter uses to drive the list: refresh indicators, progress dialog,
		// scrolling and keeping the position when older messages are inserted.
		IListView listViewCallback = new IListView() {

			@Override
			public void showCloudView() {
                mPullRefreshListView.setStartRefreshing();
                if (mChattingCallback != null && mChattingCallback.isMenuShowing()) {
                    mChattingCallback.showContent();
				}
			}
			
			@Override
			public void hideCloudView() {
		          mPullRefreshListView.setStartRefreshingOver();
		          mPullRefreshListView.onRefreshComplete(false, true);
		          if (mChattingCallback != null && mChattingCallback.isMenuShowing()) {
	                    mChattingCallback.showContent();
	            }
			}
			
            @Override
            public void scollListToPosition(int position) {
                scrollToBottom();
            }

            @Override
            public void onNoMoreMsg() {
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.setDisableRefresh(true);
                }
            }

            @Override
            public void onLoadMsg() {
				// Only one progress dialog is created, and only while the activity is alive. It
				// can be cancelled by the user.
				if (progress == null && getActivity() != null && !mActivity.isFinishing()) {
					progress = ProgressDialog.show(getActivity(), null, mActivity.getResources()
							.getString(R.string.loading), false, true);
                }
            }

            // Keeps the previously top row in the same place after older rows are inserted above
            // it. For example, previousItemHeight=120 and a new row height of 80 at position give
            // an offset of 40 plus the refresh header height.
            @Override
            public void setListToPosition(int position) {
                if (listView == null || listView.getAdapter() == null) {
                    return;
                }
                int distanceToTop = previousItemHeight - getListItemHeight(position);
                listView.setSelectionFromTop(position, distanceToTop + mPullRefreshListView.getHeaderHeight());
            }

            @Override
            public void setListAutoScroll(boolean isAuto) {
                mPullRefreshListView.setNeedAutoSetSelection(isAuto);
            }
            
            @Override
            public void onSyncContactMsg() {
            }

            // Must run before older messages are inserted, so the height measured belongs to the
            // row that was on top.
            @Override
            public void onloadMoreMsg() {
                previousItemHeight = getListItemHeight(listView.getHeaderViewsCount());
            }

            // Dismisses the progress dialog if the activity is alive. The refresh-complete call is
            // posted so it runs after the pending list updates.
            @Override
            public void finishLoadMsg() {
				if (progress != null && getActivity() != null && !getActivity().isFinishing()) {
					progress.dismiss();
				}
				handler.post(new Runnable() {
				    
				    @Override
				    public void run() {
				        if (isFirst) {
				            mPullRefreshListView.onRefreshComplete(false, true);
				        } else {
				            mPullRefreshListView.onRefreshComplete(false, true);
				        }
				        isFirst = false;
				    }
				});
            }
         
		};
        // The presenter returns the backing message list and keeps the callback for later list
        // events.
        list = presenter.loadInfo(listViewCallback);
		
		// Resend and re-fetch buttons carry their message in the view tag. Tags of any other type
		// are ignored.
		View.OnClickListener resendClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof IMessage) {
					IMessage message = (IMessage) v.getTag();
					presenter.resendMsg(message);
				}
			}
		};

		HeadViewOnClickListener avatarAndNickNameClickListener = new HeadViewOnClickListener(getActivity(), mAccount, ConversationType.WxConversationType.Tribe.getValue());
		rightFlingReturnGestureDetector = new FlingGestureDetector(getActivity(), new FlingGestureDetector.FlingCallback() {
            
            @Override
            public void onRightFling() {
                WxLog.d(TAG, "onRightFiling");
                if (mChattingCallback != null) {
                    mChattingCallback.onRightFling();
                }
            }
            
            @Override
            public void onLeftFling() {
                WxLog.d(TAG, "onLeftFiling");
                if (mChattingCallback != null) {
                    mChattingCallback.onLeftFling();
                }
            }
        }, getDisplayMetrics());
        
        mProfileCardManager = new ProfileCardManager(list, getActivity(), mAccount, presenter, avatarAndNickNameClickListener, resendClickListener, presenter.getConversation());
        mProfileCardManager.setTitle(title.getText().toString());
        // Shared touch handler for message content. The long-click listener sets its flag so it
        // can tell a long press from a tap.
        final MsgContentOntouchListener contentTouchListener = new MsgContentOntouchListener();
		contentTouchListener.setRightFlingReturnGestureDetector(rightFlingReturnGestureDetector);
        
        // Rows carry their list index as an Integer tag. Out-of-range indexes are ignored, so a
        // stale tag after the list shrinks does nothing.
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int position = (Integer) v.getTag();
                if (position<0 || position >= list.size()) {
                    return;
                }
                replyBar.hideKeyBoard();
                presenter.onItemClick(position, v);
            }
        };
        
        // Returns true after handling, which consumes the event so no click follows the long
        // press.
        View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                boolean ret = false;
                int position = (Integer) v.getTag();
                if (position<0 || position >= list.size()) {
                    return ret;
                }
                presenter.onItemLongClick(position, v);
                contentTouchListener.setIsLongClick(true);
                ret = true;
                return ret;
            }
        };
        
        // The adapter gets the presenter, the tribe conversation, the shared list and all the row
        // listeners built above. It is then attached to both the ListView and the presenter so
        // both refer to the same instance.
        adapter = new TribeChattingDetailAdapter(getActivity(), presenter, (ITribeConversation)presenter.getConversation(), list, resendClickListener, new View.OnClickListener() {
			// the onclickListener to regetMsg
			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof IFileMessage) {
					IFileMessage message = (IFileMessage) v.getTag();
                    presenter.regetMsg(message);
				}
			}
		},
                itemClickListener,
                itemLongClickListener ,
                contentTouchListener, 
                avatarAndNickNameClickListener,
                mProfileCardManager,
                true,
                rightFlingReturnGestureDetector);
        adapter.notifyDataSetChangedWithAsyncLoad();
		listView.setAdapter(adapter);
		presenter.setAdapter(adapter);
					adapter.setTitle(title.getText().toString());
				setBackToListTop(listView, R.id.title);
			}
			}

    @Override
    public void onNeedAuthCheck(final long timeAuthStart,final String fromAccount, final String typeByUser) {
    }
    
    /**
     * Measures a row by building a fresh view from the adapter rather than reading one on screen.
     * It returns 0 for a negative index, a missing adapter or an index past the end. Rows without
     * layout params get MATCH_PARENT by WRAP_CONTENT params before measuring.
     */
    private int getListItemHeight(int index) {
        int height = 0;
        if (index >= 0) {
            if (listView.getAdapter() == null || index >= listView.getAdapter().getCount()) {
                return height;
            }
            View view = listView.getAdapter().getView(index, null, null);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
                view.setLayoutParams(params);
            }
            // The parent spec 0 is UNSPECIFIED, so the resulting width spec is also unspecified
            // and the row is measured without a width limit.
            int width = ViewGroup.getChildMeasureSpec(0, params.width, AbsListView.LayoutParams.WRAP_CONTENT);
            int height0 = params.height;
            // A fixed positive height is measured exactly. WRAP_CONTENT or MATCH_PARENT falls back
            // to an unspecified height.
            if (height0 > 0) {
                height0 = View.MeasureSpec.makeMeasureSpec(height0, View.MeasureSpec.EXACTLY);
            } else {
                height0 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            view.measure(width, height0);
            height = view.getMeasuredHeight();
        }
        return height;
    }
    
    /**
     * Cloud-sync prompt, built once and shown again on later calls.
     */
    private CoAlertDialog mSettingDialog;
    
    /**
     * Cancelling the dialog cancels the pending message load. Confirming turns cloud sync on. "Do
     * not prompt" turns it off and shows a long toast about cloud messages.
     */
    @Override
    public void showSettingDialog() {
        if (mSettingDialog == null) {
            mSettingDialog = new WxAlertDialog.Builder(getActivity()).setTitle(R.string.setting_hint)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            presenter.cancelLoadMessage(null, null);
                        }
                    }).setMessage(R.string.cloud_chat_setting_hint).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.setSyncCloudState(true, false);
                }
            }).setNegativeButton(R.string.do_not_prompt_any_more, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.setSyncCloudState(false, false);
                            NotificationUtils.showToast(R.string.cloud_msg_mention, getActivity(), Toast.LENGTH_LONG);
                        }
                    }).create();
        }
        if (mSettingDialog != null) {
            mSettingDialog.show();
        }
    }
}
