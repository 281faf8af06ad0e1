/*
 * Shows a pull-to-refresh list of system messages for one conversation type, either friend
 * requests and recommendations or group (tribe) notices, and lets the user accept, reject, open,
 * long-press or clear them. The activity reads the conversation type from the intent and builds a
 * SystemMsgHelperPresenter with itself as the ISystemMsgView. It then takes the message list
 * reference from the presenter and gives the presenter the inner adapter that draws that list.
 * Rows and their buttons carry their position under the tag R.id.head, and clicks are forwarded to
 * the presenter with that position. Head images load through ContactHeadLoadHelper when scrolling
 * stops or the last row comes into view.
 */
package com.alibaba.mobileim.ui.systemmsg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IFriendSysMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.systemmsg.presenter.SystemMsgHelperPresenter;
import com.alibaba.mobileim.ui.systemmsg.view.ISystemMsgView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 
 * 系统消息<br>
 */
public class SystemMsgHelperActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, ISystemMsgView {

	/**
	 * Intent extra key holding the conversation type value; onCreate falls back to 0 when it is
	 * absent.
	 */
	public static final String CVS_TYPE = "cvs_type";
	private Activity context;
	private ListView listview;
	private FriendReqsAdapter adapter;
	private SystemMsgHelperPresenter presenter;
	/**
	 * List reference taken from the presenter once in init; the adapter reads rows from it, and
	 * null counts as an empty list.
	 */
	private List<IMessage> list;
	private IWangXinAccount mAccount;
	private ITribeManager mTribeMgr;
	private IContactManager mContactManager;
	private int mCvsType;
	/**
	 * Largest visibleItemCount seen by onScroll; loadAsyncTask passes it to the head loader.
	 */
	private int maxVisibleItemCount = 0;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * List size recorded by onProcess at the start of a load.
	 */
	private int preSize;
	/**
	 * Chooses how getView draws rows: 0 gives friend rows, and any other value gives tribe rows.
	 * It is set through setMsgType.
	 */
	private int type;// 0:单聊系统消息 1:群系统消息
	/**
	 * Bitmap decoded in onCreate and used as the fallback head for tribe rows; onDestroy recycles
	 * it.
	 */
	private Bitmap mDefalultTribeIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the type is 0, which matches neither branch below, so no statistics page
		// is created.
		mCvsType = getIntent().getIntExtra(
				CVS_TYPE,
				0);
		// Page statistics are recorded only in non-debug builds, and only for the friend-request
		// and tribe conversation types.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			if (mCvsType == ConversationType.WxConversationType.SysFrdReq.getValue()) {
				createPage("WangXin_RecommendFriend");
			} else if (mCvsType == ConversationType.WxConversationType.SysTribe.getValue()) {
				createPage("WangXin_GroupSystemMessage");
			}
		}
		context = this;
		// The layout must be set before init, because init looks up the title button and the list
		// view.
		setContentView(R.layout.system_msg_list);
		init();
		mDefalultTribeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lxr_icon_discussion_group);
	}

	private void init() {
		setBackListener();
		setButtonListener(this,
				getResources().getString(R.string.sysmsg_clear));
		// Clears the background drawable of the title button, which was given the clear label just
		// above.
		findViewById(R.id.title_button).setBackgroundDrawable(null);
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account the activity closes before presenter and adapter exist, which is why
		// onDestroy checks them for null.
		if (mAccount == null) {
			finish();
			return;
		}
		mTribeMgr = mAccount.getTribeManager();
		mContactManager = mAccount.getContactManager();
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
		// Pulling the list asks the presenter for more messages; finishProcess ends the refresh
		// indicator.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						presenter.loadMore();
					}
				});
		presenter = new SystemMsgHelperPresenter(this, this, getIntent(),
				mCvsType, listview);
		// The list is fetched from the presenter only after loadInfo has run, and the adapter is
		// created after that.
		presenter.loadInfo();
		list = presenter.getList();
		adapter = new FriendReqsAdapter();
		listview.setAdapter(adapter);
		listview.setOnScrollListener(this);

		// The presenter gets the same adapter the list view uses.
		presenter.setAdapter(adapter);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		presenter.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Head images load only once scrolling has stopped, so a fling starts no loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			if (adapter != null) {
				adapter.loadAsyncTask();
			}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the running maximum, so if 6 rows and later 8 rows are visible, the value stays 8.
		maxVisibleItemCount = (visibleItemCount > maxVisibleItemCount) ? visibleItemCount
				: maxVisibleItemCount;
		// Loads when the last row is visible. For example, with first 10, 8 visible and 18 in
		// total, 18 >= 18 loads. An empty list (0 + 0 >= 0) also triggers a load.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			adapter.loadAsyncTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks cover the case where init returned early for a missing account.
		if (presenter != null)
			presenter.onDestroy();
		if (adapter != null)
			adapter.recycle();
		// The default tribe icon is recycled once and the field is cleared, so a second pass skips
		// it.
		if (mDefalultTribeIcon != null && !mDefalultTribeIcon.isRecycled()) {
			mDefalultTribeIcon.recycle();
			mDefalultTribeIcon = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity comes back, the list jumps to the top and every row is redrawn
		// from the current list state.
		listview.setSelection(0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the title button is handled. It asks for confirmation with the presenter's clear
		// hint before anything is removed.
		if (v.getId() == R.id.title_button) {
			new WxAlertDialog.Builder(this)
					.setMessage(presenter.getClearHint())
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The clear action is logged under the page that matches the
									// conversation type, and clearMsg runs for every type.
									if (mCvsType == ConversationType.WxConversationType.SysFrdReq
											.getValue()) {
										TBS.Adv.ctrlClicked(
												"WangXin_RecommendFriend",
												CT.Button, "Clear");
									} else if (mCvsType == ConversationType.WxConversationType.SysTribe
											.getValue()) {
										TBS.Adv.ctrlClicked(
												"WangXin_GroupSystemMessage",
												CT.Button, "Clear");
									}
									presenter.clearMsg();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond the dialog closing.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode and data reach the presenter, so it cannot tell requests apart by
		// requestCode.
		presenter.onActivityResult(resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setTitleText(String text) {
		setTitle(text);
	}

	@Override
	public void onProcess() {
		// Records the row count before a load starts, using 0 when the list is null.
		if (list != null) {
			preSize = list.size();
		} else {
			preSize = 0;
		}
	}

	@Override
	public void finishProcess() {
		// Stops the pull-to-refresh indicator and returns the list to its first row.
		mPullRefreshListView.onRefreshComplete(false, true);
		listview.setSelection(0);
	}

	/**
	 * Adapter that draws each message row. It also serves as the click and long-click listener for
	 * rows and their accept and reject buttons.
	 */
	private class FriendReqsAdapter extends WwAsyncBaseAdapter implements
			View.OnClickListener, View.OnLongClickListener {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		/**
		 * Head loader bound to this adapter; loadAsyncTask and recycle drive it.
		 */
		private ContactHeadLoadHelper mHelper = new ContactHeadLoadHelper(
				context, this, 0);

		@Override
		public int getCount() {
			return ((list != null) ? list.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions or a null list give null rather than an exception.
			if (list != null && position < list.size()) {
				return list.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so ids change when the list shifts.
			return position;
		}

		/**
		 * Holds a row's child views so a recycled row does not look them up again; it is stored as
		 * the row's default tag.
		 */
		private class ViewHolder {
			public ViewHolder() {

			}

			public ImageView head;
			public TextView message;
			public TextView name;
			public TextView time;
			public Button accept;
			public Button reject;
			public TextView hint;
			public View divider_line;
			public View item_title_rela;
			public TextView item_title;
			public TextView name_action;
			public TextView message_pre;
			public LinearLayout bottom_layout;
			public View bottom_layout_line;
		}

		/**
		 * Hides the time view when the message has no visible time text, and shows it otherwise.
		 * Recycled rows therefore never keep a stale time.
		 */
		private void setTime(IMessage msg, ViewHolder v) {
			if (v != null) {
				TextView time = v.time;
				String text = msg.getMessageTimeVisable();
				if (TextUtils.isEmpty(text)) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
					time.setText(text);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Listeners are attached only when a row is inflated. Clicks read the position from
			// the tag at click time, so reused rows still report the right item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_req_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.message = (TextView) convertView
						.findViewById(R.id.message);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.show_time);
				viewHolder.accept = (Button) convertView
						.findViewById(R.id.accept);
				viewHolder.divider_line = convertView
						.findViewById(R.id.divider_line);
				viewHolder.item_title_rela = convertView
						.findViewById(R.id.item_title_rela);
				viewHolder.name_action = (TextView) convertView
						.findViewById(R.id.name_action);
				viewHolder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				viewHolder.message_pre = (TextView) convertView
						.findViewById(R.id.message_pre);
				viewHolder.bottom_layout = (LinearLayout) convertView
						.findViewById(R.id.bottom_layout);
				viewHolder.bottom_layout_line = convertView
						.findViewById(R.id.bottom_layout_line);
				viewHolder.accept.setOnClickListener(this);
				viewHolder.reject = (Button) convertView
						.findViewById(R.id.reject);
				viewHolder.reject.setOnClickListener(this);
				viewHolder.hint = (TextView) convertView
						.findViewById(R.id.hint);
				convertView.setTag(viewHolder);
				convertView.setOnClickListener(this);
				convertView.setOnLongClickListener(this);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Resets the message text to a placeholder first, because a recycled row may still
			// show another message's text.
			viewHolder.message.setText("无");
			// Row position tag read by onClick and onLongClick; the buttons get their own position
			// tags only in the pending branches.
			convertView.setTag(R.id.head, position);
			if (list != null && position < list.size()) {
				IMessage message = (IMessage) list.get(position);
				if (message != null) {
					setTime(message, viewHolder);
					// Every optional view is reset first; each branch below then turns on only
					// what it needs.
					hideViewsInit(viewHolder);
					if (type == 0) {
						// The author id is set as the head tag before the helper is asked to load
						// that author's head.
						viewHolder.head.setTag(R.id.head, message.getAuthorId());
						message.getAuthorId();
						mHelper.setHeadView(viewHolder.head,
								message.getAuthorId(), false);
						IContact IContact = mContactManager
								.getContact(message.getAuthorId());
						String title = IContact.getShowName();
						viewHolder.name.setText(title);
					} else {
						// The tribe title starts as the author id. A digits-only id is looked up
						// as a tribe for its icon and name, and a SystemMessage tribe name
						// overrides both. For example, author "12345" with tribe name "Team" and
						// message tribe name "Team B" shows "Team B".
						String ImagePath = "";
						String title = message.getAuthorId();
						if (TextUtils.isDigitsOnly(message.getAuthorId())) {
							ITribe tribe = mTribeMgr.getSingleTribe(Long
									.valueOf(message.getAuthorId()));
							if (tribe != null) {
								if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
									ImagePath = tribe.getTribeIcon();
								}
								if (!TextUtils.isEmpty(tribe.getTribeName())) {
									title = tribe.getTribeName();
								}
							}
						}
						if(message instanceof SystemMessage){
							SystemMessage systemMessage = (SystemMessage) message;
							if(!TextUtils.isEmpty(systemMessage.getTribeName())){
								title = systemMessage.getTribeName();
							}
						}
						viewHolder.item_title.setText(title);
						viewHolder.item_title_rela.setVisibility(View.VISIBLE);
						viewHolder.name.setText(message.getContent());
						viewHolder.name.setVisibility(View.VISIBLE);
						mHelper.setHeadViewWithPath(
								viewHolder.head,
								ImagePath,
								mDefalultTribeIcon,
								0);
					}
					// Content replaces the placeholder only when it is non-empty; visibility is
					// decided in the branches below.
					if (!TextUtils.isEmpty(message.getContent()))
						viewHolder.message.setText(message.getContent());
					if (type == 0) {
						String hint = "";
						// Friend rows assume every message implements IFriendSysMessage.
						IFriendSysMessage frdMessage = (IFriendSysMessage) message;
						IWxContact IContact = mAccount.getContactManager()
								.getContact(frdMessage.getAuthorId());
						// The request counts as handled if the author is already a friend or the
						// message was accepted or ignored. A handled request shows a status hint
						// instead of buttons.
						if (IContact.isCnhhupanFriend()
								|| frdMessage.isAccepted()
								|| frdMessage.isIgnored()) {
							viewHolder.bottom_layout_line
									.setVisibility(View.VISIBLE);
							// Blocked is checked first. Otherwise, being a friend or not ignored
							// shows "added". Only ignored requests from non-friends reach the
							// ignore hint, so an accepted request from a non-friend shows "added".
							if (IContact.isBlocked()) {
								hint = SystemMsgHelperActivity.this.context
										.getResources().getString(
												R.string.has_add_to_black);
								viewHolder.hint.setText(hint);
								if (!TextUtils.isEmpty(message.getContent())) {
									viewHolder.message_pre
											.setVisibility(View.VISIBLE);
									viewHolder.message
											.setVisibility(View.VISIBLE);
									viewHolder.message.setText(message
											.getContent());
								}
							} else if (IContact.isCnhhupanFriend()
									|| !frdMessage.isIgnored()) {
								hint = SystemMsgHelperActivity.this.context
										.getResources().getString(
												R.string.has_add_to_friend);
								viewHolder.hint.setText(hint);
								String text = SystemMsgHelperActivity.this.context
										.getResources()
										.getString(
												R.string.request_add_rec_friend);
								viewHolder.name_action.setText(text);
								viewHolder.name_action
										.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(message.getContent())) {
									viewHolder.message_pre
											.setVisibility(View.VISIBLE);
									viewHolder.message
											.setVisibility(View.VISIBLE);
									viewHolder.message.setText(message
											.getContent());
								}
							} else {
								hint = SystemMsgHelperActivity.this.context
										.getResources().getString(
												R.string.has_ignore);
								viewHolder.hint.setText(hint);
								String text = SystemMsgHelperActivity.this.context
										.getResources()
										.getString(
												R.string.request_add_rec_friend);
								viewHolder.name_action.setText(text);
								viewHolder.name_action
										.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(message.getContent())) {
									viewHolder.message_pre
											.setVisibility(View.VISIBLE);
									viewHolder.message
											.setVisibility(View.VISIBLE);
									viewHolder.message.setText(message
											.getContent());
								}
							}
							viewHolder.hint.setVisibility(View.VISIBLE);
							viewHolder.reject.setVisibility(View.GONE);
							viewHolder.accept.setVisibility(View.GONE);
							viewHolder.bottom_layout_line
									.setVisibility(View.VISIBLE);
							viewHolder.bottom_layout.setVisibility(View.VISIBLE);
							viewHolder.divider_line.setVisibility(View.GONE);
						} else {
							// Pending requests show accept and reject buttons, each tagged with
							// the row position for onClick.
							viewHolder.accept.setVisibility(View.VISIBLE);
							viewHolder.accept.setTag(R.id.head, position);
							viewHolder.bottom_layout_line
									.setVisibility(View.VISIBLE);
							viewHolder.bottom_layout.setVisibility(View.VISIBLE);
							// Recommended friends get their own accept label and action text and
							// hide the message prefix. Plain requests show the prefix and the
							// request text.
							if (frdMessage.isRecFriend()) {
								String acceptButtonText = SystemMsgHelperActivity.this.context
										.getResources().getString(
												R.string.accept_add_rec_friend);
								viewHolder.accept.setText(acceptButtonText);
								if (!TextUtils.isEmpty(message.getContent())) {
									viewHolder.message.setText(message.getContent());
								}
								viewHolder.message_pre.setVisibility(View.GONE);
								String text = SystemMsgHelperActivity.this.context
										.getResources().getString(R.string.recommend_add_rec_friend);
								viewHolder.name_action.setText(text);
								viewHolder.name_action
										.setVisibility(View.VISIBLE);
							} else {
								String acceptButtonText = SystemMsgHelperActivity.this.context
										.getResources().getString(
												R.string.accept_friend_add_req);
								viewHolder.accept.setText(acceptButtonText);
								viewHolder.message_pre
										.setVisibility(View.VISIBLE);
								viewHolder.message.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(message.getContent())) {
									viewHolder.message.setText(message
											.getContent());
								}
								String text = SystemMsgHelperActivity.this.context
										.getResources()
										.getString(
												R.string.request_add_rec_friend);
								viewHolder.name_action.setText(text);
								viewHolder.name_action
										.setVisibility(View.VISIBLE);
							}
							viewHolder.reject.setVisibility(View.VISIBLE);
							viewHolder.reject.setTag(R.id.head, position);
							viewHolder.divider_line.setVisibility(View.VISIBLE);
						}

					} else {
						// Tribe rows assume every message is a SystemMessage.
						SystemMessage tribeMessage = (SystemMessage) message;
						int subType = tribeMessage.getSubType();
						// Messages that are hints get no bottom bar, hint text or buttons.
						if (!tribeMessage.isHint()) {
							// Subtype 3 with extra info shows that info as the message text.
							if (subType == 3
									&& !TextUtils.isEmpty(tribeMessage
											.getTribeExtraInfo())) {
								viewHolder.message_pre
										.setVisibility(View.VISIBLE);
								viewHolder.message.setVisibility(View.VISIBLE);
								viewHolder.message.setText(tribeMessage
										.getTribeExtraInfo());
							}

							// A handled tribe message either hides the whole bottom bar, for
							// errors and the refusal subtypes, or shows a status hint without
							// buttons.
							if (tribeMessage.isAccepted()
									|| tribeMessage.isIgnored()) {
								if (tribeMessage.isError()
										|| subType == WXType.WXTribeMsgType.sysRefuseJoin
												.getValue()
										|| subType == WXType.WXTribeMsgType.sysRefuseJoinSpam
												.getValue()
										|| subType == WXType.WXTribeMsgType.sysRefuseAsk
												.getValue()) {
									viewHolder.accept.setVisibility(View.GONE);
									viewHolder.reject.setVisibility(View.GONE);
									viewHolder.hint.setVisibility(View.GONE);
									viewHolder.bottom_layout_line
											.setVisibility(View.GONE);
									viewHolder.bottom_layout
											.setVisibility(View.GONE);
									viewHolder.divider_line
											.setVisibility(View.GONE);
								} else {
									viewHolder.accept.setVisibility(View.GONE);
									viewHolder.reject.setVisibility(View.GONE);
									viewHolder.divider_line
											.setVisibility(View.GONE);
									viewHolder.hint.setVisibility(View.VISIBLE);
									viewHolder.bottom_layout_line
											.setVisibility(View.VISIBLE);
									viewHolder.bottom_layout
											.setVisibility(View.VISIBLE);

									// Ignored wins over accepted. An accepted message of subtype
									// 19 uses the agree text, and other accepted subtypes use the
									// joined text.
									if (tribeMessage.isIgnored()) {
										viewHolder.hint
												.setText(SystemMsgHelperActivity.this.context
														.getResources()
														.getString(
																R.string.has_ignore));
									} else if (tribeMessage.isAccepted()) {
										if (subType == 19) {
											viewHolder.hint
													.setText(SystemMsgHelperActivity.this.context
															.getResources()
															.getString(
																	R.string.has_agree));
										} else {
											viewHolder.hint
													.setText(SystemMsgHelperActivity.this.context
															.getResources()
															.getString(
																	R.string.has_join_tribe));
										}
									}
								}
							} else {
								// A pending tribe message shows agree and reject buttons tagged
								// with the row position.
								viewHolder.accept.setVisibility(View.VISIBLE);
								viewHolder.accept.setTag(R.id.head, position);
								String acceptButtonText = "";
								acceptButtonText = SystemMsgHelperActivity.this.context
										.getResources().getString(
												R.string.agree_to_join_tribe);
								viewHolder.accept.setText(acceptButtonText);
								viewHolder.reject.setVisibility(View.VISIBLE);
								viewHolder.reject.setTag(R.id.head, position);
								viewHolder.bottom_layout_line
										.setVisibility(View.VISIBLE);
								viewHolder.bottom_layout
										.setVisibility(View.VISIBLE);
								viewHolder.divider_line
										.setVisibility(View.VISIBLE);
							}
						} else {
							viewHolder.hint.setText("");
							viewHolder.hint.setVisibility(View.GONE);
							viewHolder.bottom_layout.setVisibility(View.GONE);
							viewHolder.bottom_layout_line
									.setVisibility(View.GONE);
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * Default state for every bound row: optional views are hidden, while the bottom bar and
		 * its line are visible until a branch hides them.
		 */
		public void hideViewsInit(ViewHolder viewHolder) {
			viewHolder.hint.setVisibility(View.GONE);
			viewHolder.message.setVisibility(View.GONE);
			viewHolder.accept.setVisibility(View.GONE);
			viewHolder.reject.setVisibility(View.GONE);
			viewHolder.divider_line.setVisibility(View.GONE);
			viewHolder.item_title_rela.setVisibility(View.GONE);
			viewHolder.name_action.setVisibility(View.GONE);
			viewHolder.message_pre.setVisibility(View.GONE);
			viewHolder.bottom_layout.setVisibility(View.VISIBLE);
			viewHolder.bottom_layout_line.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void loadAsyncTask() {
			mHelper.setMaxVisible(maxVisibleItemCount);
			mHelper.loadAyncHead();
			mHelper.loadLazyImage();
		}

		/**
		 * Releases the helper's resources; onDestroy calls it.
		 */
		public void recycle() {
			mHelper.recycle();
		}

		@Override
		public void onClick(View v) {
			// Passes the clicked position with the view id, so the presenter can tell a row click
			// from an accept or reject click.
			presenter.onViewClick((Integer) v.getTag(R.id.head), v.getId());
		}

		/**
		 * A long press on a row hands its position to the presenter.
		 */
		@Override
		public boolean onLongClick(View v) {
			presenter.onItemLongClick((Integer) v.getTag(R.id.head));
			// Returning true consumes the long press, so no normal click follows on release.
			return true;
		}

	}

	@Override
	public void setMsgType(int type) {
		this.type = type;

	}

}
