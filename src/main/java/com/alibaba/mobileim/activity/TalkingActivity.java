/*
 * Runs the chat screen for one contact. The screen holds a history list of up to 50 entries, an
 * input box with a smiley panel, the contact's status in the title bar, and a row of image markers
 * for the other open conversations. onCreate reads selfId, contactId and launchMode, builds the
 * listeners before the views, and registers this screen with the shared AppManager.aliwwInstance.
 * It refreshes again 500 ms later. Incoming callbacks, sends and queued messages all go through
 * addMessage, which appends maps keyed "Msg" and "flag" to the messages list backing the adapter.
 * Lifecycle methods attach and detach the service listeners and store the unsent draft in the
 * contact's editBoxMessage.
 */
package com.alibaba.mobileim.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.LoginStatusListener;
import com.alibaba.mobileim.listener.MessageListener;
import com.alibaba.mobileim.listener.OfflineListener;
import com.alibaba.mobileim.listener.StatusNotifyListener;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactMessageModel;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.ContactNode;
import com.alibaba.mobileim.model.GroupModel;
import com.alibaba.mobileim.model.SubscribeMsgModel;
import com.alibaba.mobileim.util.ALiConfig;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.AliLog;
import com.alibaba.mobileim.util.MessageShowAdapter;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.SmileyParser;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.xml.StatusType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The static current field holds the most recently created instance, and onCreate finishes any
 * earlier one, so one chat screen stays open at a time.
 */
public class TalkingActivity extends AliActivity implements LoginStatusListener, MessageListener, OfflineListener,
	StatusNotifyListener{

	/**
	 * Request codes that let onActivityResult tell a fast-reply pick from a pick in the
	 * unread-contacts screen.
	 */
	private static final int REQUEST_FAST_REPLY = 1111;
	private static final int REQUEST_NEXT_TALKING = 2222;
	private static final int MENU_GROUP_ID = 0;
	/**
	 * Menu item ids counted up from Menu.FIRST. onMenuItemSelected switches on these, so each one
	 * must stay distinct.
	 */
	private static final int MENU_ID_ADD_FRIEND = Menu.FIRST + 0;
	private static final int MENU_ID_INSERT_SMILE = Menu.FIRST + 1;
	private static final int MENU_ID_PRE_DEFINED_MSG = Menu.FIRST + 2;
	private static final int MENU_ID_MESSAGE_HISTORY = Menu.FIRST + 3;
	private static final int MENU_ID_TALKING_MODEL = Menu.FIRST + 4;
	private static final int MENU_ID_BACK_TO_LIST = Menu.FIRST + 5;
	private static final int MENU_ID_CLOSE_TALKING = Menu.FIRST + 6;
	private static final int MENU_ID_COPY_MSG = Menu.FIRST + 7;
	public static final String CONTACT_ID_EXTRA = "ContactID";
	/**
	 * The most recently created chat screen. onDestroy and interceptBack clear it only while it
	 * still points at this instance.
	 */
	public static TalkingActivity current = null;
	public static UserDefinedMsgActivity quickReplyActivity = null;
	private TextView talkPageText;
	RelativeLayout smileLayout;
	private RelativeLayout talkInfoLayout;
	private GridView smileGrid;
	private OnItemClickListener smileItemClickListener;
	private OnClickListener sendClickListener, smileButtonClickListener,
			leftTitleClickListener, rightTitleClickListener, titleClickListener,titleImageClickListener, backClickListener;
	private OnTouchListener editTouchListener, historyTouchListener;
	private OnItemLongClickListener historyLongClickListener;
	GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener;

	MessageShowAdapter messageAdapter;
	ContactModel contactModel;
	public String contactId;
	private String selfId;
	private int launchMode;
	private StatusType statusType;
	EditText inputEdit;
	Button sendButton;
	private ImageButton smileButton;
	TextView wordCountText;
	private Button leftTitleButton;
	private Button rightTitleButton;
	private TextView infoText;
	private ImageView titleImage2;
	private TextView titleText2;
	private ListView historyList;
	/**
	 * Backing list shared with MessageShowAdapter. Each element is a map holding the model under
	 * "Msg" and the display flag under "flag"; the context menu and the copy action read it back
	 * by position.
	 */
	private List messages = new ArrayList();
	/**
	 * Row of the last long press, set by historyLongClickListener. -1 means no row, and then the
	 * copy action returns false.
	 */
	int selectedIndex = -1;
	/**
	 * Set true at the end of onCreate. The touch, long-click and context-menu handlers do nothing
	 * while it is false.
	 */
	private boolean initialized = false;

	/**
	 * Makes the smiley panel visible on the main thread after delay milliseconds. toggleSmilePanel
	 * uses it so the panel appears after the soft keyboard has been asked to hide.
	 */
	private void scheduleRefresh(long delay){
		Handler h = new Handler(Looper.getMainLooper(),new Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				smileLayout.setVisibility(View.VISIBLE);
				return false;
			}
			
		});
		h.sendEmptyMessageDelayed(0, delay);
	}
	/**
	 * In refreshView, 0 selects the slide-in-from-left animation and any other value slides in
	 * from the right. onCreate reads it from the "animation_type" extra.
	 */
	int animationType = 1;
	/**
	 * Display style passed to MessageShowAdapter. 1 draws a single-line divider between rows;
	 * other values set the divider height to zero. refreshView loads it from settings, and the
	 * menu toggles it between 1 and 2.
	 */
	public int talkingMode = 2;

	/**
	 * Adds one menu item per URL found in the text. Each item carries a VIEW intent whose scheme
	 * is ensured by addHttpPrefix. Nothing is added when findUrls returns null.
	 */
	public static void addUrlMenuItems(ContextMenu menu, String url) {
	        ArrayList urlList = findUrls(url);
	        if (urlList != null)
	        {
	        	for (int i = 0; i < urlList.size(); i++)
	        	{
	        		Intent intent = new Intent();
		            intent.setData(Uri.parse(addHttpPrefix((String) urlList.get(i))));
		            intent.setAction(Intent.ACTION_VIEW);
		            menu.add(1, 0, 0, "打开" + (String) urlList.get(i)).setIntent(intent);
	        	}
	        }
	}

	/**
	 * Looks up the nickname among the loaded users first, then through ContactNode. Falls back to
	 * the invalid-user string when the service instance is absent or neither source knows the id.
	 */
	public static String getDisplayName(String id){
		if (AppManager.aliwwInstance == null) {
			return AppManager.appContext.getString(R.string.TInvalidUser);
		}

		ContactModel c = AppManager.aliwwInstance.mUsers.getUser(id);

		if (c != null) {
			return c.getNickName();
		}

		ContactNode node = ContactNode.getContactNode(id);
		if (node == null) {
			return AppManager.appContext.getString(R.string.TInvalidUser);
		}
		return node.getNickName();
		
	}
	
	static public String addHttpPrefix(String url) {
	        final String[] prefix = {"http://", "https://"};
	        boolean hasPrefix = false;
	        for (int i = 0; i < prefix.length; i++) {
	            if (url.regionMatches(true, 0, prefix[i], 0, prefix[i].length())) {
	                hasPrefix = true;
	                // Normalize the prefix to lower case
	                if (!url.regionMatches(false, 0, prefix[i], 0, prefix[i].length())) {
	                    url = prefix[i] + url.substring(prefix[i].length());
	                }
	                break;
	            }
	        }
	        if (!hasPrefix) {
	            url = prefix[0] + url;
	         }
	        return url;
	 }
        /**
         * Returns every match of ALiConfig.URL_PATTERN in order. Returns null when msg is null or
         * nothing matches, so callers check for null rather than for an empty list.
         */
        public static ArrayList findUrls(String msg) {
                if (msg == null)
                        return null;
                Pattern urlPattern = ALiConfig.URL_PATTERN;
                Matcher urlMatcher = urlPattern.matcher(msg);
                if (urlMatcher.find())
                {
                        ArrayList urlList = new ArrayList();
                        do
                        {
                                urlList.add(urlMatcher.group(0));
                        } while (urlMatcher.find());

                        return urlList;
                }
                return null;
        }

	/**
	 * Closes the screen with a toast and returns true when the contact is the current account,
	 * matched by contact id or by the account's phone number; callers then stop their own work.
	 * Returns false without checking when the service or the contact model is missing.
	 */
	private boolean finishIfSelfChat() {
		if (AppManager.aliwwInstance == null || contactModel == null) {
			return false;
		}

		Account account = AppManager.aliwwInstance.getmCurrentAccount();
		if ((account.contact.equals(contactModel.contact))
				|| (account.phoneNumer != null && contactModel.contact
						.equals(account.phoneNumer))) {
			NotifyManager.showAppToast("不能和自己聊天", true);
			finish();
			return true;
		}

		return false;
	}

	/**
	 * Runs refreshView and initListeners on the main thread 500 ms after onCreate. initListeners
	 * builds only the listeners that are still null, so this second call keeps the instances
	 * already attached to views.
	 */
	private void scheduleDelayedInit(){
		Handler h = new Handler(Looper.getMainLooper(),new Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				refreshView();
				synchronized(TalkingActivity.this){
					AliLog.log("TalkingActivity", "scheduleDelayedInit");
					initListeners();
				}
				return false;
			}
			
		});
		h.sendEmptyMessageDelayed(0, 500);
	}
	/**
	 * Only contacts whose groupId is INVALID_GROUP_ID are removed from the talking list on destroy.
	 */
	private void removeTalkingContact() {
		// The null checks on the service and its manager cover onDestroy running after the service
		// instance is gone.
		if (contactModel != null) {
			if (contactModel.groupId == GroupModel.INVALID_GROUP_ID) {
				if (AppManager.aliwwInstance != null
						&& AppManager.aliwwInstance.mTalkingContactMgr != null) {
					AppManager.aliwwInstance.mTalkingContactMgr
							.removeTalkingContact(contactModel.contact);
				}
			}
		}
	}

	/**
	 * Picks the title icon from the contact's current status type. Without a service instance,
	 * statusType is cleared and the default icon is shown.
	 */
	private void refreshTitle() {
		if (AppManager.aliwwInstance != null){
			ContactModel node = AppManager.aliwwInstance.ParseContactModel(contactId);
			statusType = node.statusType;
			titleImage2.setBackgroundResource(statusType.iconId);
		} else {
			statusType = null;
			titleImage2.setBackgroundResource(StatusType.defaultType.iconId);
		}

		titleText2.setText(getDisplayName(contactId));
	}
	private final int defaultState = 1;
	/**
	 * Finds the views and attaches the listener fields built by initListeners; a field that is
	 * still null leaves its view without a listener. The info bar shows only when launchMode is 1
	 * and login status is not 2.
	 */
	private void initViews() {
		setProgressBarVisibility(true);
		talkInfoLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_TalkInfo);

		if (launchMode == 1 && AppManager.aliwwInstance.mLoginStatus != 2)
			talkInfoLayout.setVisibility(View.VISIBLE);
		else
			talkInfoLayout.setVisibility(View.GONE);

		infoText = (TextView) findViewById(R.id.Talk_info_textview);
		inputEdit = (EditText) findViewById(R.id.EditText_talk);
		sendButton = (Button) findViewById(R.id.Button_talk);
		smileButton = (ImageButton) findViewById(R.id.Button_Smile);
		wordCountText = (TextView) findViewById(R.id.Talk_Word_Count);
		leftTitleButton = (Button) findViewById(R.id.list_title_left_button);
		rightTitleButton = (Button) findViewById(R.id.list_title_right_button);
		rightTitleButton.setBackgroundResource(R.drawable.more);
		rightTitleButton.setVisibility(View.INVISIBLE);
		titleImage2 = (ImageView) findViewById(R.id.list_title_image);
		titleText2 = (TextView) findViewById(R.id.list_title_text);
		titleText2.setText(getDisplayName(contactId));
		historyList = (ListView) findViewById(R.id.Talk_History_ListView);
		historyList.setSelector(
                R.drawable.transparent);
		historyList.setOnTouchListener(historyTouchListener);
		historyList.setLongClickable(true);
		talkPageText = (TextView) findViewById(R.id.TextView_talk_page);
		talkPageText.setVisibility(View.GONE);
		smileLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_talk_smile);
		smileLayout.setVisibility(View.GONE);

		smileGrid = (GridView) findViewById(R.id.smile_grid);
		smileGrid.setAdapter(new ImageAdapter(this, this));
		smileGrid.setOnItemClickListener(smileItemClickListener);
				
		// The input box starts unfocusable so the keyboard does not open on its own.
		// editTouchListener makes it focusable on touch, and historyTouchListener turns focus off
		// again.
		inputEdit.setFocusable(false);
		inputEdit.setFocusableInTouchMode(false);
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against the 200-character limit, for example "12/200".
				wordCountText.setText(String.valueOf(s.length()) + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Snapshot of the text. The smiley conversion runs 20 ms later and compares the
				// parsed result against the live text at that moment.
				final String strText = s.toString();
				final Handler handler = new Handler();
				Runnable runnable = null;
				runnable = new Runnable() {
					@Override
					public void run() {
						CharSequence ssb = SmileyParser.getInstance()
								.addSmileySpans((CharSequence) strText);
						if (ssb != null) {
							String str = ssb.toString();
							String temp = inputEdit.getText().toString();
							if (str.equals(temp))
								return;
							// Skips the conversion when the cursor sits at position 0 or outside
							// the text.
							int index = inputEdit.getSelectionStart() - 1;
							if (index < 0 || index >= inputEdit.length())
								return;
							// The text is rewritten only when parsing changed its length.
							// Rewriting moves the cursor to the end, so a smiley converted
							// mid-text leaves the cursor at the end.
							if(ssb.length() != strText.length()){
								inputEdit.setText(ssb);
								UIHelper.moveCursorToEnd(inputEdit.getEditableText());
							}
						}

					}
				};
				handler.postDelayed(runnable, 20);
			}
		});

		inputEdit.setOnTouchListener(editTouchListener);

		sendButton.setOnClickListener(sendClickListener);
		smileButton.setOnClickListener(smileButtonClickListener);
		leftTitleButton.setOnClickListener(leftTitleClickListener);
		rightTitleButton.setOnClickListener(rightTitleClickListener);
		titleText2.setOnClickListener(titleImageClickListener);
		titleImage2.setOnClickListener(titleImageClickListener);
		registerForContextMenu(historyList);
		historyList.setOnItemLongClickListener(historyLongClickListener);
	}

	/**
	 * Restores the draft kept in editBoxMessage with smiley images applied and the cursor at the
	 * end. Clears the box when there is no draft.
	 */
	private void restoreEditBoxMessage() {
		if (contactModel != null && contactModel.editBoxMessage != null) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			CharSequence newSb = SmileyParser.getInstance().addSmileySpans(
					(CharSequence) contactModel.editBoxMessage);
			sb.append(newSb);
			inputEdit.setText(sb);
			UIHelper.moveCursorToEnd(inputEdit.getEditableText());
		} else {
			inputEdit.setText(null);
		}
	}
	private SpannableStringBuilder flagText = null;
	/**
	 * Builds one marker per open conversation: '*' for the others and '#' for this contact, each
	 * replaced by an image span. With 4 open conversations and this contact at index 1, the text
	 * is "* # * *", giving history-flag images at offsets 0, 4 and 6 and the current-flag image at
	 * 2. The same builder is reused across calls.
	 */
	private SpannableStringBuilder buildTalkingFlags() {
		int talkingCount = AppManager.aliwwInstance.mTalkingContactMgr
				.getTalkingCount();
		int index = AppManager.aliwwInstance.mTalkingContactMgr
				.getTalkingIndex(contactId);
		String text = "";
		int i = 0;
		while (i < index) {
			text = text + "* ";
			i++;
		}
		text = text + "#";
		i = index + 1;
		while (i < talkingCount) {
			text = text + " *";
			i++;
		}
		
		if (flagText == null) {
			flagText = new SpannableStringBuilder(text);
		} else {
			flagText.clear();
			flagText.append(text);
		}
		char ch;
		for (i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			if (ch == '*') {
				flagText.setSpan(new ImageSpan(this,
						R.drawable.talking_history_flag), i, i + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (ch == '#') {
				flagText.setSpan(new ImageSpan(this,
						R.drawable.talking_flag), i, i + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return flagText;
	}
	/**
	 * The list is cleared and refilled from history only when login status is 2. In any other
	 * status the current entries stay. Queued and unsent stranger messages are appended afterwards
	 * in both cases, skipping any already listed.
	 */
	private void loadRecentMessages() {
		if (messages != null)
			if (AppManager.aliwwInstance.mLoginStatus == 2)
				messages.clear();
		if (AppManager.aliwwInstance.mLoginStatus == 2) {
			// Asks history for up to 50 recent entries, starting at offset 0.
			List list = AppManager.aliwwInstance.mContactMessageMgr
					.getRecentMessage(contactId, 0, 50);
			if (list != null && list.size() > 0) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					HashMap model = (HashMap) it.next();
					messages.add(model);
				}
			}
		}

		// 如果在登录过程中给这个用户发送过消息
		synchronized (AppManager.aliwwInstance.shouldSendMsgAfterLoginScuess) {
			LinkedList list = (LinkedList) AppManager.aliwwInstance.shouldSendMsgAfterLoginScuess
					.get(contactId);
			if (list != null && list.size() > 0) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					ContactMessageModel model = (ContactMessageModel) it.next();
					if (containsMessage(model))
						continue;
					// sendMode 0 gives flag 1. Any other value gives flag 2; onCreate sets it to
					// 2, and a successful send status sets it to defaultState (1).
					if (sendMode == 0) {
						addMessage(model, model.type, 1);
					} else {
						addMessage(model, model.type, 2);
					}
				}
			}
		}

		// 未发成功的陌生人消息
		synchronized (AppManager.aliwwInstance.unSendStrangerMsgs) {
			LinkedList list = (LinkedList) AppManager.aliwwInstance.unSendStrangerMsgs
					.get(contactId);
			if (list != null && list.size() > 0) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					ContactMessageModel model = (ContactMessageModel) it.next();
					if (containsMessage(model))
						continue;
					if (sendMode == 0) {
						addMessage(model, model.type, 1);
					} else {
						addMessage(model, model.type, 2);
					}
				}
			}
		}
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Compares by identity, so a distinct object with equal content is not found. Queued messages
	 * are matched only when they are the same instances already stored in the list.
	 */
	private boolean containsMessage(ContactMessageModel model) {
		for (int i = 0; i < messages.size(); i++) {
			if (((Map) messages.get(i)).get("Msg") == model)
				return true;
		}
		return false;
	}

	/**
	 * Reloads the messages, then builds a new adapter so a talkingMode change takes effect. It
	 * also updates the draft, page markers, title and unread button. Sending is disabled while the
	 * list is non-empty and login status is not 2, the same rule sendClickListener enforces.
	 */
	final void refreshView() {
		loadRecentMessages();
		if (messages == null)
			messages = new ArrayList<Map<String, ?>>();
		else if (messages.size() >= 1
				&& AppManager.aliwwInstance.mLoginStatus != 2)
			sendButton.setEnabled(false);
		else
			sendButton.setEnabled(true);

		talkingMode = AppManager.aliwwInstance.mSettingMgr.getMessageShowType();
		if (messageAdapter != null)
			messageAdapter = null;
		messageAdapter = new MessageShowAdapter(this, messages, this, selfId, talkingMode);
		if (talkingMode == 1) {
			historyList.setDivider(getResources().getDrawable(R.drawable.singleline));
		} else {
			historyList.setDividerHeight(0);
		}
		historyList.setAdapter(messageAdapter);
		// The history list slides in on each refresh, in the direction chosen by animationType.
		Animation animation = null;
		if (animationType == 0) {
			animation = AnimationUtils.loadAnimation(this,
					R.anim.in_from_left);
		} else {
			animation = AnimationUtils.loadAnimation(this,
					R.anim.in_from_right);
		}
		historyList.setAnimation(animation);
		infoText.setText(ContactNode.getShowText(selfId));
		restoreEditBoxMessage();
		updateTalkingCount();
		refreshTitle();
		updateUnreadButton();
	}

	/**
	 * The right title button opens the unread-contacts picker. It shows only while some open
	 * conversation has unread messages.
	 */
	private void updateUnreadButton() {
		int unreadContacts = AppManager.aliwwInstance.mTalkingContactMgr
				.getUnreadTalkingContacts();
		if (unreadContacts > 0) {
			rightTitleButton.setVisibility(View.VISIBLE);
		} else {
			rightTitleButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The markers appear only when more than one conversation is open.
	 */
	private void updateTalkingCount() {
		if (AppManager.aliwwInstance.mTalkingContactMgr.getTalkingCount() > 1) {
			talkPageText.setText(buildTalkingFlags());
			talkPageText.setVisibility(View.VISIBLE);
		} else {
			talkPageText.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds each listener only if its field is still null, so repeated calls keep the existing
	 * instances. It must run before initViews, which attaches these fields to views.
	 */
	private void initListeners() {
		if (backClickListener == null) {
			backClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
		}

		if (sendClickListener == null) {
			sendClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is trimmed, so whitespace-only input is rejected with a toast.
					String strSend = inputEdit.getText().toString().trim();
					if (strSend.length() == 0) {
						NotifyManager.showAppToast("请输入正确的内容！", false);
						return;
					}
					if (messages == null)
						messages = new ArrayList<Map<String, ?>>();
					// Once any entry is listed and login status is not 2, further messages are
					// refused.
					if (messages.size() >= 1
							&& AppManager.aliwwInstance.mLoginStatus != 2) {
						NotifyManager.showShortToast("离线状态下不能发送多条消息，请明天再试");
						return;
					}
					ContactMessageModel msgModel = ContactMessageModel.createTextMsgModel(
							0L, strSend, System.currentTimeMillis(), contactId);

					// 登录过程中，登录成功后再发送
					if (AppManager.aliwwInstance.mLoginStatus == 1) {
						// While login status is 1, the message is queued under this contact in the
						// shared map, with the list created on first use, and shown here with flag
						// 1.
						synchronized (AppManager.aliwwInstance.shouldSendMsgAfterLoginScuess) {
							LinkedList list = (LinkedList) AppManager.aliwwInstance.shouldSendMsgAfterLoginScuess
									.get(contactId);
							if (list == null) {
								list = new LinkedList();
								AppManager.aliwwInstance.shouldSendMsgAfterLoginScuess
										.put(contactId, list);
							}
							list.add(msgModel);
						}
						addMessage(msgModel, msgModel.type, 1);
					} else {
						// Otherwise the entry is shown with flag 2 and handed to the service at
						// once.
						addMessage(msgModel, msgModel.type, 2);
						AppManager.aliwwInstance.sendImMessage(msgModel);
					}
					// 复位编辑框状态
					inputEdit.setText("");
					wordCountText.setText("");
					// Clearing the saved draft stops restoreEditBoxMessage from putting the sent
					// text back on the next refresh.
					contactModel.editBoxMessage = null;
				}
			};
		}

		if (smileButtonClickListener == null) {
			smileButtonClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSmilePanel();
				}
			};
		}

		if (leftTitleClickListener == null) {
			leftTitleClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.backToList(TalkingActivity.this, true);
				}
			};
		}

		if (rightTitleClickListener == null) {
			rightTitleClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TalkingActivity.this,
							UnreadTalkContactsActivity.class);
					// When the picker returns RESULT_OK, onActivityResult calls
					// switchToNextContact.
					startActivityForResult(intent, REQUEST_NEXT_TALKING);
				}
			};
		}
		if (titleImageClickListener == null) {
			titleImageClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TalkingActivity.this,
							ContactInfoActivity.class);
					intent.putExtra(
							ContactInfoActivity.EXTRA_USER,
							contactId);
					intent.putExtra(ContactInfoActivity.EXTRA_TYPE, 2);
					startActivity(intent);
				}
			};
		}

		if (titleClickListener == null) {
			titleClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (initialized == false)
						return;

				}
			};
		}

		if (historyLongClickListener == null) {
			historyLongClickListener = new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (initialized == false)
						return false;
					// Records the row for the context menu. Returning false lets the long press go
					// on, so the registered context menu opens.
					selectedIndex = position;
					return false;
				}
			};
		}

		
		if (editTouchListener == null) {
			editTouchListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the input hides the smiley panel and grants focus so the keyboard
					// can open. Returning false leaves the touch to the EditText.
					smileLayout.setVisibility(View.GONE);
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					inputEdit.requestFocus();
					inputEdit.requestFocusFromTouch();
					return false;
				}
			};
		}

		if (historyTouchListener == null) {
			historyTouchListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (initialized == false)
						return false;
					// Feeds the gesture detector for horizontal flings, hides the smiley panel and
					// drops input focus. Returning false keeps list scrolling and long press
					// working.
					gestureDetector.onTouchEvent(e);
					messageAdapter.notifyDataSetChanged();
					smileLayout.setVisibility(View.GONE);
					inputEdit.setFocusable(false);
					inputEdit.setFocusableInTouchMode(false);
					return false;
				}
			};
		}
		if (gestureListener == null) {
			gestureListener = new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent arg0) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent start, MotionEvent end,
						float velocityX, float velocityY) {
					// Rejects flings with more than 90 of vertical travel in either direction.
					// Each position is the view coordinate plus the raw coordinate, so while the
					// list itself does not move this is about twice the finger's travel.
					int slope = 3;
					if (start.getY() + start.getRawY() - end.getY()
							- end.getRawY() > 30 * slope) {
						return false;
					}
					if (end.getY() + end.getRawY() - start.getY()
							- start.getRawY() > 30 * slope) {
						return false;
					}
					// Horizontal speed must be at least 500 and at least 0.67 of the vertical
					// speed. For vx = -800 and vy = 300, both hold (800 ≥ 500 and 800 ≥ 201); the
					// start lies right of the end and -800 ≤ -400, so the contact switches. Flings
					// in either direction call the same method.
					if (Math.abs(velocityX) < 500
							|| Math.abs(velocityX) < 0.67 * Math
									.abs(velocityY)) {
						return false;
					}
					if (contactModel == null)
						return false;
					if (start.getX() + start.getRawX() - end.getX()
							- end.getRawX() > 0 && velocityX <= -400) {
						switchToNextContact();
					} else if (end.getX() + end.getRawX() - start.getX()
							- start.getRawX() > 0 && velocityX >= 400) {
						switchToNextContact();
					}

					return false;
				}

				@Override
				public void onLongPress(MotionEvent arg0) {

				}

				@Override
				public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
						float arg2, float arg3) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent arg0) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent arg0) {
					return false;
				}

			};

		}

		if (smileItemClickListener == null) {
			smileItemClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// Inserts the text code of the tapped smiley and closes the panel.
					String key = SmileyParser.getInstance().getSmileyText(position);
					UIHelper.appendText2EditText(key, inputEdit);
					smileLayout.setVisibility(View.GONE);
				}
			};
		}
	}

	/**
	 * Saves the current contact's draft, moves to the next open conversation, marks it as the
	 * talking contact, removes the previous contact from the open list and refreshes. With one
	 * conversation or fewer open, it removes the current contact and closes the screen.
	 */
	private void switchToNextContact() {
		if (AppManager.aliwwInstance == null
				|| AppManager.aliwwInstance.mTalkingContactMgr == null) {
			return;
		}
		if (AppManager.aliwwInstance.mTalkingContactMgr.getTalkingCount() > 1) {
			if (inputEdit != null) {
				String msg = inputEdit.getText().toString();
				if (contactModel != null) {
					contactModel.editBoxMessage = msg;
				}
			}
			ContactModel lastContactModel = contactModel;
			contactModel = AppManager.aliwwInstance.mTalkingContactMgr
					.getNextTalkingContact();
			contactId = contactModel.contact;
			AppManager.aliwwInstance.mTalkingContactMgr
					.setTalkingContactId(contactId);
			AppManager.aliwwInstance.mTalkingContactMgr
					.removeTalkingContact(lastContactModel.contact);
			refreshView();
		} else {
			AppManager.aliwwInstance.mTalkingContactMgr
					.removeTalkingContact(contactModel.contact);
			finish();
		}
	}

	/**
	 * Returns to the list with "point_send" set, adding the sender and receiver ids when each is
	 * known.
	 */
	final void openPointSend() {
		Intent intent = new Intent();
		intent.putExtra("point_send", true);
		if (selfId != null) {
			intent.putExtra("point_send_from", selfId);
		}
		if (contactId != null) {
			intent.putExtra("point_send_to", contactId);
		}
		UIHelper.backToListWithIntent(this, true, intent);
	}

	@Override
	public void onStatusCodeChanged(int code) {
		return;
	}

	/**
	 * Wraps the message in a map keyed "Msg" and "flag". It caps the list at 50 by dropping the
	 * oldest entry first: with 50 entries, index 0 is removed and the new one appended, leaving
	 * 50.
	 */
	protected void addMessage(ContactMessageModel message, int type,
			int messageType) {
		HashMap hm = new HashMap();
		hm.put("Msg", message);
		hm.put("flag", messageType);
		if (messages.size() >= 50) {
			messages.remove(0);
		}
		messages.add(hm);
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessageReceived(ContactModel from, ContactMessageModel text) {
		// Only messages from the open contact are listed: type 2 gets flag 4 and other types get
		// flag 3. The markers and unread button update for every sender.
		if (from.contact.equals(contactId)) {
			if (text.type == 2) {
				addMessage(text, text.type, 4);
			} else {
				addMessage(text, text.type, 3);
			}
		}
		updateTalkingCount();
		updateUnreadButton();
	}

	@Override
	public void onMessageReceivedWithFlag(ContactModel from,
			ContactMessageModel text, boolean history) {
		if (AppManager.aliwwInstance == null) {
			return;
		}

		if (!from.contact.equals(contactId))
			return;
		// In launchMode 1, a live message gets defaultState (1) while login status is not 3.
		// History messages, or any message at status 3, get flag 2. Every other launch mode uses
		// flag 2.
		if (launchMode == 1) {
			if (!history
					&& AppManager.aliwwInstance.mLoginStatus != 3) {
				addMessage(text, text.type, defaultState);
			} else
				addMessage(text, text.type, 2);
		} else {
			addMessage(text, text.type, 2);
		}
	}

	@Override
	public void onSubscribeMessage(SubscribeMsgModel text) {
	}

	@Override
	public void onStatusTypeChanged(StatusType typeNew, StatusType typeOld) {
		
	}

	@Override
	public void onMessageNotify(String contact) {
		updateTalkingCount();
		return;
	}

	@Override
	public void onContactStatusChanged(String id, int status) {

	}

	@Override
	public void onContactStatusTypeChanged(String id, StatusType typeNew,
			StatusType typeOld) {
		// When the open contact's status changes, refreshes the title. If the old statusId was 0,
		// it also appends a local system notice (type -2, flag 3). The notice is stamped with the
		// server time offset plus elapsed realtime and formatted by UIHelper.
		if (!id.equals(contactId))
			return;
		if (typeNew != typeOld) {
			refreshTitle();
			if (typeOld.statusId == 0) {
				long date = AppManager.dxServerTime
						+ SystemClock.elapsedRealtime();
				String title = getString(R.string.FSystemMsg);
				String timeStr = UIHelper.formatMessageTime(date);
				String contact = getDisplayName(contactId);
				title += ":    " + timeStr + "\n";
				title += "        " + contact
						+ getString(R.string.SOfflineMessageContext);
				ContactMessageModel returnModel = new ContactMessageModel(null,
						0L, title, 0L, -2);
				addMessage(returnModel,
						-2, 3);
			}
		}
		return;
	}

	@Override
	public void onStatusWithSource(String status, String source, int type) {
		return;
	}

	@Override
	public void onStatusWithText(String status, String text, String textId) {
		return;
	}

	@Override
	public void onStatusFlagChanged(boolean conn, int flag) {
		return;

	}

	@Override
	public boolean interceptBack() {
		// A back press first closes an open smiley panel and is consumed. Otherwise the screen
		// marks itself invisible, clears current if it points here, and defers to the base class.
		if (smileLayout.getVisibility() == View.GONE) {
			visible = false;
			if (current == this)
				current = null;
			return super.interceptBack();
		} else {
			smileLayout.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * Chooses the flag for queued messages re-added by loadRecentMessages: 0 gives flag 1, any
	 * other value gives flag 2.
	 */
	private int sendMode = 0;

	@Override
	public void onMessageStatus(String msgId, int errorCode) {
		// In launchMode 1, a zero error code reloads the list and sets sendMode, so later re-added
		// messages use flag 2.
		if (launchMode == 1 && errorCode == 0) {
			loadRecentMessages();
			sendMode = defaultState;
		}
	}

	@Override
	public void onLoginStatusChanged(String msg, int errorCode) {
		// Shows msg in a dialog. Confirming detaches this listener and returns to the list with
		// update_flag 1, and re-attaches the listener if that throws. Cancelling re-attaches it
		// after 2 seconds. If the dialog cannot be built or shown, a status-bar notification
		// carries the message instead.
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(msg);
			b.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						if (AppManager.aliwwInstance == null) {
							return;
						}

						AppManager.aliwwInstance.setLoginStatusListener(null);

						Intent intent = new Intent();

						intent.putExtra("update_flag", 1);

						UIHelper.backToListWithIntent(TalkingActivity.this, true, intent);

					} catch (Exception e) {
						AppManager.aliwwInstance.setLoginStatusListener(
								TalkingActivity.this);
					}
				}
			});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							AppManager.aliwwInstance.setLoginStatusListener(
									TalkingActivity.this);
						}
					}, 2 * 1000);

				}
			});
			dialog = b.create();

			dialog.show();

		} catch (Exception ee) {
			NotifyManager.showUserNotification(R.drawable.ww_offline,AppManager.appContext.getString(R.string.strAliwwTitle)
							+ ContactNode.getShowText(selfId),
					msg, false, selfId);
			if (ee != null) {
				AliLog.log("onLoginError", ee.getMessage());
			}
		}
	}

	@Override
	public void onStatusNotify(String contact, int errorCode) {
		// Error code 2 sends the user back to the list with update_flag 2. Other codes are
		// ignored.
		if (errorCode == 2) {
			Intent intent = new Intent();
			intent.putExtra("update_flag", 2);
			UIHelper.backToListWithIntent(this, true, intent);
		}
	}

	private int dialogState = 0;

	/**
	 * Shows a message dialog whose confirm and cancel both close the screen. Returns false if
	 * building or showing it throws. The dialog is kept in the field onStop checks.
	 */
	public boolean showResourceDialog(int messageId) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessageId(messageId).setCancelable(true)
					.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener()

					{
						@Override
						public void onClick(DialogInterface dialog, int id) {
							TalkingActivity.this.finish();
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					TalkingActivity.this.finish();
				}
			});
			this.dialog = b.create();
			this.dialog.show();
			return true;
		} catch (Exception ee) {
		}
		return false;
	}

	@Override
	public void onOffline() {
		// The offline listener is cleared before the dialog, so this instance gets no further
		// offline callbacks.
		AppManager.aliwwInstance.setOfflineListener(null);
		showResourceDialog(R.string.SForceDisconnect);
	}

	@Override
	public void onOfflineLogout() {
		// Shows a notice whose button and cancel only dismiss it. Because it is stored in dialog,
		// onStop then runs its cleanup branch.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessageId(R.string.IMService_Failed_Notify_Text)
				.setCancelable(true).setPositiveButton(R.string.CYes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int id) {
							}
						});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}

		});
		dialog = b.create();
		dialog.show();
	}

	/**
	 * Last dialog shown. A non-null value at onStop triggers the service's CleanUp and closes
	 * ListTab.
	 */
	AlertDialog dialog = null;

	@Override
	public void onOfflineReset() {
		AppManager.aliwwInstance.setOfflineListener(null);
		showResourceDialog(R.string.SNetworkError);
	}

	@Override
	public void onStatusUpdate(String arg0, int arg1) {
	}

	@Override
	public void onLogoutStatus(String arg0, int arg1) {
		// Stops early when the contact turns out to be the account itself. Otherwise it re-enables
		// sending, resets reconnectCount, reloads messages in launchMode 1, and hides the info bar
		// and the progress bar.
		if (finishIfSelfChat()) {
			return;
		}

		refreshTitle();
		updateUnreadButton();
		sendButton.setEnabled(true);
		reconnectCount = 0;
		if (launchMode == 1) {
			loadRecentMessages();
			sendMode = defaultState;
		}
		talkInfoLayout.setVisibility(View.GONE);
		setProgressBarVisibility(false);
	}

	int reconnectCount =0;
	@Override
	public void onLoginError(String arg0, int arg1) {
	}

	@Override
	public void onOfflineTimeout() {
	}

	/**
	 * Closing hides the panel at once. Opening hides the soft keyboard first and shows the panel
	 * 100 ms later through scheduleRefresh.
	 */
	protected void toggleSmilePanel() {
		int visibility = smileLayout.getVisibility();
		InputMethodManager manager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (visibility == View.GONE) {
			manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			scheduleRefresh(100L);
		} else {
			smileLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo info) {
		// No menu is shown before onCreate has finished. The menu offers copy, plus one open-link
		// item per URL in the long-pressed message when selectedIndex is in range.
		if (initialized == false)
			return;
		super.onCreateContextMenu(menu, v, info);
		
		menu.setHeaderTitle(R.string.TSelectMsgOP);
		menu.add(0, MENU_ID_COPY_MSG, 0, R.string.TCopyMsgOP);
		if (selectedIndex >= 0 && selectedIndex < messages.size()) {
			Map msg = (Map) messages.get(selectedIndex);
			ContactMessageModel model = (ContactMessageModel) msg.get("Msg");
			addUrlMenuItems(menu, model.body);
		}
	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // 快捷回复
            case REQUEST_FAST_REPLY:
                if (data != null)
                {
                    // Replaces the selected range with the reply and stores the result as the
                    // draft. The cursor goes after the inserted text, capped at 200: with the
                    // cursor at 5 and a 10-character reply, it ends at 15.
                    String msg = data.getStringExtra("fast_reply_msg");
                    int start = inputEdit.getSelectionStart();
                    int end = inputEdit.getSelectionEnd();
                    contactModel.editBoxMessage = inputEdit.getText().replace(start, end, msg).toString();
                    start += msg.length();
                    if (start > 200)
                        start = 200;
                    // 设置光标位置
                    Selection.setSelection(inputEdit.getEditableText(), start);
                }

                break;

            case REQUEST_NEXT_TALKING:
                if (resultCode == RESULT_OK)
                {
                    switchToNextContact();
                }
                break;

            default:
                break;
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// restartPending is a field of the base class. When it is set, nothing else is
		// initialized.
		if(restartPending){
			return;
		}
		
		// requestWindowFeature has to come before setContentView; Android rejects it afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (current != null)
			current.finish();
		current = this;
		// 没有初始化阿里旺旺
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}

		// Platforms older than Donut get a separate layout.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
			setContentView(R.layout.talking15);
		} else {
			setContentView(R.layout.talking);
		}

		Intent intent = getIntent();
		// Saved state takes precedence over the intent extras, so a recreated screen keeps the
		// contact it had.
		Bundle bundle = savedInstanceState;
		if (bundle == null)
			bundle = intent.getExtras();
		selfId = bundle.getString("selfId");
		contactId = bundle.getString("contactId");
		launchMode = bundle.getInt("launchMode");
		// In launchMode 1: status 1 registers for login callbacks, and for offline callbacks if no
		// offline listener is set; status 3 closes the screen; status 2 sets sendMode to 2. selfId
		// is then replaced by the current account's contact.
		if (launchMode == 1) {
			if (AppManager.aliwwInstance.mLoginStatus == 1) {
				AppManager.aliwwInstance.setLoginStatusListener(this);
				if (AppManager.aliwwInstance.getOfflineListener() == null) {
					AppManager.aliwwInstance.setOfflineListener(this);
				}
			} else if (AppManager.aliwwInstance.mLoginStatus == 3) {
				finish();
				return;
			} else if (AppManager.aliwwInstance.mLoginStatus == 2)
				sendMode = 2;
			selfId = AppManager.aliwwInstance.getmCurrentAccount().contact;
		}

		contactModel = AppManager.aliwwInstance
				.ParseContactModel(contactId);

		// Blacklisted contacts close the screen with a toast.
		if (contactModel.isBlack) {
			NotifyManager.showShortToast(getString(R.string.TErrorForTalkWithBlack));
			finish();
			return;
		}

		if (finishIfSelfChat()) {
			return;
		}
		
		animationType = bundle.getInt("animation_type");

		// Listeners are built before the views, and the gesture detector after the listeners, so
		// the fields initViews attaches are already set.
		initListeners();
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(gestureListener);
		}
		initViews();
		initialized = true;
		// Marks this contact as current and adds it to the open list before the delayed refresh
		// reads the count and index.
		AppManager.aliwwInstance.mTalkingContactMgr.setTalkingContactId(contactId);
		// 添加到正在聊天联系人列表中
		AppManager.aliwwInstance.mTalkingContactMgr.addTalkingContact(
				AppManager.aliwwInstance.ParseContactModel(contactId));
		scheduleDelayedInit();
	}

	@Override
	protected void onDestroy() {
		// Removes the contact from the open list only if its group id is invalid, and closes any
		// fast-reply picker. Service listeners are cleared only where this instance is still the
		// one registered, so another screen's registration is left alone.
		removeTalkingContact();
		if (quickReplyActivity != null) {
			quickReplyActivity.finish();
		}

		if (current == this) {
			current = null;
		}

		if (AppManager.aliwwInstance != null){
			if (AppManager.aliwwInstance.getLoginStatusListener() == this) {
				AppManager.aliwwInstance.setLoginStatusListener(null);
			}
			if (AppManager.aliwwInstance.getMessageListener() == this) {
				AppManager.aliwwInstance.setMessageListener(null);
			}
			if (AppManager.aliwwInstance.getStatusNotifyListener() == this) {
				AppManager.aliwwInstance.setStatusNotifyListener(null);
			}
			AppManager.aliwwInstance.mTalkingContactMgr.clearTalkingContactId(contactId);
		}
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_ADD_FRIEND:
			if (AppManager.aliwwInstance == null)
				return true;
			AppManager.aliwwInstance.mAliwwServiceUtil.addContact(contactId);
			break;
		case MENU_ID_INSERT_SMILE:
			toggleSmilePanel();
			break;
		case MENU_ID_PRE_DEFINED_MSG: {
			Intent intent = new Intent();
			intent.setClass(TalkingActivity.this,
					UserDefinedMsgActivity.class);
			startActivityForResult(intent, REQUEST_FAST_REPLY);
			break;
		}
		case MENU_ID_MESSAGE_HISTORY: {
			Intent intent = new Intent();
			intent.putExtra(CONTACT_ID_EXTRA, contactId);
			intent.setClass(TalkingActivity.this,
					TalkMessageHistoryActivity.class);
			startActivity(intent);
			break;
		}
		case MENU_ID_TALKING_MODEL:
			// Toggles the style between 1 and 2, saves it to settings and rebuilds the view. The
			// item title names the style it would switch to next.
			if (talkingMode == 2) {
				talkingMode = 1;
				item.setTitle(R.string.TTalkingModel2);
			} else {
				talkingMode = 2;
				item.setTitle(R.string.TTalkingModel1);
			}
			if (AppManager.aliwwInstance != null){
				AppManager.aliwwInstance.mSettingMgr.setMessageShowType(talkingMode);
				refreshView();
			}
			break;
		case MENU_ID_BACK_TO_LIST:
			UIHelper.backToList(TalkingActivity.this, true);
			break;
		case MENU_ID_CLOSE_TALKING:
			switchToNextContact();
			break;
		case MENU_ID_COPY_MSG:// 复制消息
        {
            // Copies the body of the long-pressed message. Returns false when no row is selected,
            // the entry has no model, or the clipboard service is unavailable.
            if (initialized == false)
                return true;

            if (selectedIndex == -1) {
                return false;
            }
            Map map = (Map) messages.get(selectedIndex);

            ContactMessageModel model = (ContactMessageModel) map.get("Msg");
            if (model == null) {
                return false;
            }

            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            if (cm == null) {
                return false;
            }

            cm.setText(model.body);
            break;
        }
		default:
			return super.onMenuItemSelected(featureId, item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AliLog.log("TalkingActivity", "onPause");

		// The login listener is detached while paused and re-attached in onResume.
		if (AppManager.aliwwInstance != null) {
			if (AppManager.aliwwInstance.getLoginStatusListener() == this)
				AppManager.aliwwInstance.setLoginStatusListener(null);
		}
		smileLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (AppManager.aliwwInstance == null)
			return super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on each opening: group 0 is cleared and items are added from the
		// current state. Add-friend shows for contacts outside friend groups. Fast reply and
		// history show only at login status 2, and back-to-list only in launchMode 1 at status 2.
		menu.removeGroup(MENU_GROUP_ID);
		ContactModel groupModel = AppManager.aliwwInstance
				.ParseContactModel(contactId);
		if (!GroupModel.isFriendGroup(groupModel.groupId)) {
			UIHelper.addMenuItem(menu, MENU_ID_ADD_FRIEND, R.string.TAddFriend,
					R.drawable.list_add_user, this);
		}
		UIHelper.addMenuItem(menu, MENU_ID_INSERT_SMILE, R.string.TInsertSmile,
				R.drawable.other_insert_smile, this);
		if (AppManager.aliwwInstance.mLoginStatus == 2) {
			UIHelper.addMenuItem(menu, MENU_ID_PRE_DEFINED_MSG,
					R.string.TPreDefinedMsg, R.drawable.other_quick_reply, this);
			// 查看消息记录
			UIHelper.addMenuItem(menu, MENU_ID_MESSAGE_HISTORY,
					R.string.SMessageSimpleTitle,
					R.drawable.other_history_msg, this);
		}
		if (talkingMode == 2) {
			UIHelper.addMenuItem(menu, MENU_ID_TALKING_MODEL,
					R.string.TTalkingModel1, R.drawable.other_change_style, this);
		} else {
			UIHelper.addMenuItem(menu, MENU_ID_TALKING_MODEL,
					R.string.TTalkingModel2, R.drawable.other_change_style, this);
		}
		// 不在登录状态下,隐藏返回
		if (launchMode == 1 && AppManager.aliwwInstance.mLoginStatus == 2)
			UIHelper.addMenuItem(menu, MENU_ID_BACK_TO_LIST, R.string.TBackToList,
					R.drawable.login_menu_back, this);

		UIHelper.addMenuItem(menu, MENU_ID_CLOSE_TALKING, R.string.LCloseTalking,
				R.drawable.other_delete, this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AliLog.log("TalkingActivity", "onResume");
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.setLoginStatusListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the keys onCreate reads back from the bundle.
		outState.putInt("launchMode", launchMode);
		outState.putString("contactId", contactId);
		outState.putString("selfId", selfId);
	}

	public boolean visible = false;

	@Override
	protected void onStart() {
		// Hides the smiley panel, clears the unread count for this contact, registers the message
		// and status-notify listeners, marks the screen visible and refreshes.
		super.onStart();
		smileLayout.setVisibility(View.GONE);
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}

		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.resetUnreadForContact(contactId);
			AppManager.aliwwInstance.setMessageListener(this);
			AppManager.aliwwInstance.setStatusNotifyListener(this);
			visible = true;
			refreshView();
			
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		AliLog.log("TalkingActivity", "onStop");
		// Detaches each service listener only while it still points at this instance.
		if (AppManager.aliwwInstance != null
				&& AppManager.aliwwInstance.getOfflineListener() == this)
			AppManager.aliwwInstance.setOfflineListener(null);
		if (AppManager.aliwwInstance != null
		&& AppManager.aliwwInstance.getStatusNotifyListener() == this)
			AppManager.aliwwInstance.setStatusNotifyListener(null);
		if (AppManager.aliwwInstance != null
		&& AppManager.aliwwInstance.getLoginStatusListener() == this)
			AppManager.aliwwInstance.setLoginStatusListener(null);

		// A dialog stored by one of the offline or login handlers leads to the service's CleanUp
		// and closes the list tab.
		if (dialog != null) {
			dialog = null;
			if (AppManager.aliwwInstance != null)
				AppManager.aliwwInstance.CleanUp();
			if (ListTab.instance != null)
				ListTab.instance.finish(); 
		}
		// Saves the current text as the draft that restoreEditBoxMessage puts back on the next
		// refresh.
		if (inputEdit != null) {
			String msg = inputEdit.getText().toString();
			if (contactModel != null) {
				contactModel.editBoxMessage = msg;
			}
		}
		visible = false;
		smileLayout.setVisibility(View.GONE);
	}
}
