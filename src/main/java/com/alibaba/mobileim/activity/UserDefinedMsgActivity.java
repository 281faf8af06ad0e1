/*
 * Shows the saved quick-reply messages in a list, lets the user add, edit or delete them, and
 * hands a tapped message back to the caller as a result. Row 0 of fastReplyList is a built-in
 * "add" entry, and the stored replies follow it. Each row is a HashMap whose "fast_reply_msg" key
 * holds a FastReplyModel. Long-press and selection listeners record selectedPosition, which the
 * context menu, options menu and edit/delete dialogs then read. Each change goes through
 * AppManager.aliwwInstance.mFastReplyMgr, followed by loadFastReplies, which rebuilds the list in
 * place.
 */
package com.alibaba.mobileim.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.FastReplyModel;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDefinedMsgActivity extends AliActivityEx {

	/**
	 * Gates onCreateContextMenu; it becomes true only after setupViews registers the list for
	 * context menus.
	 */
	private boolean contextMenuEnabled = false;
	/**
	 * Row last long-pressed or selected, -1 before any. Edit and delete require a value above 0,
	 * because row 0 is the add entry.
	 */
	int selectedPosition = -1;
	/**
	 * Counts list rows including the add row, so three saved replies give 4.
	 */
	int fastReplyCount = 0;
	List fastReplyList = new ArrayList();
	private SimpleAdapter adapter = null;
	int maxFastReplyCount = 20;
	/**
	 * Holds the most recent add or edit dialog; the positive-button handlers find the EditText
	 * through this field rather than their own parameter.
	 */
	AlertDialog dialog = null;

	/**
	 * Needs the content view already set, since it looks up the title bar and list by id; onCreate
	 * calls it after setContentView.
	 */
	private void setupViews() {
		initTitleBar();
		leftButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText(R.string.UDTitle);
		rightButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserDefinedMsgActivity.this);
				builder.setMessage(getString(R.string.UDDeleteAll));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After removing everything, onOffline reloads the list and builds a fresh
						// adapter.
						AppManager.aliwwInstance.mFastReplyMgr.RemoveAllFastReplyMsg();
						onOffline();
					}
				});
				builder.setNegativeButton(R.string.CCancle, null);
				builder.create().show();
			}
		});

		listView = (ListView) findViewById(R.id.list_defined_msg_listview);
		// 设置ListView的选择器
		listView.setSelector(R.drawable.list_selector_background);
		// 为ListView注册一个上下文菜单
		registerForContextMenu(listView);
		contextMenuEnabled = true;
		// Records the row and returns false so the long press is not consumed and the context menu
		// still opens with selectedPosition already set.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
				selectedPosition = position;
				return false;
			}
		});

		// 设置接收和处理列表选项事件的 listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Tapping row 0 opens the add dialog; tapping any other row returns that reply's
				// text under "fast_reply_msg" with RESULT_OK and closes the screen.
				if (position == 0) {
					if (fastReplyCount <= maxFastReplyCount)
						showAddDialog();
					else
						NotifyManager.showShortToast(getString(R.string.UDMsgFull));
				} else if (fastReplyCount > 0 && position < fastReplyCount) {
					Intent intent = new Intent();
					intent.putExtra("fast_reply_msg",
							((FastReplyModel) ((HashMap) fastReplyList.get(position)).get("fast_reply_msg")).mContext);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
	}

	/**
	 * 读出所有常用语,并加入fastReplyList.
	 */
	final void loadFastReplies() {
		// Clears and refills the same List the adapter was built on, so notifyDataSetChanged is
		// enough to refresh an existing adapter.
		fastReplyList.clear();
		HashMap map = new HashMap();
		// 为Map对象添加一个键值对
		map.put("fast_reply_msg", new FastReplyModel(-1L, getString(R.string.UDADDTitle)));
		fastReplyList.add(map);
		// A null result leaves only the add row, so fastReplyCount becomes 1.
		List result = AppManager.aliwwInstance.mFastReplyMgr.GetFastReplyList();
		if (result != null) {
			for (Object o : result) {
				fastReplyList.add((HashMap) o);
			}
		}
		fastReplyCount = fastReplyList.size();
		// The delete-all button appears only when at least one real reply exists.
		if (fastReplyCount > 1) {
			rightButton.setVisibility(View.VISIBLE);
		} else
			rightButton.setVisibility(View.GONE);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Confirming with non-empty text stores the reply and reloads the list; empty text shows a
	 * toast and stores nothing.
	 */
	final void showAddDialog() {
		View view = LayoutInflater.from(UserDefinedMsgActivity.this).inflate(R.layout.add_user_msg_dialog, null);
		dialog = new AlertDialog.Builder(UserDefinedMsgActivity.this).setTitle(R.string.UDADDTitle)
				.setView(view, 20, 0, 20, 0).setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = ((EditText) (((AlertDialog) UserDefinedMsgActivity.this.dialog)
								.findViewById(R.id.add_user_edit_text))).getText().toString();
						if (s != null && s.length() > 0) {
							AppManager.aliwwInstance.mFastReplyMgr.AddFastReply(s);
							loadFastReplies();
						} else {
							NotifyManager.showShortToast(getString(R.string.UDMsgEmpty));
						}
					}
				}).setNegativeButton(R.string.CCancle, null).create();
		dialog.show();
	}

	/**
	 * 弹出提示删除常用语消息的对话框
	 */
	private void showDeleteDialog() {
		// Skips row 0 and any position beyond the list, for example a stale selection after the
		// list shrank.
		if (selectedPosition > 0 && selectedPosition < fastReplyList.size()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(UserDefinedMsgActivity.this);
			builder.setMessage(getString(R.string.UDDeleteAsk));
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
				// Raised before the removal and lowered after it, so the removal runs only when no
				// other click is in progress, that is, when the counter reads 1.
				private int clickCount = 0;
				public void onClick(DialogInterface dialog, int which) {
					clickCount++;
					if (clickCount == 1) {
						// Reads selectedPosition when the button is pressed, not when the dialog
						// was opened.
						FastReplyModel model = (FastReplyModel) ((HashMap) fastReplyList.get(selectedPosition))
								.get("fast_reply_msg");
						AppManager.aliwwInstance.mFastReplyMgr
								.RemoveFastReply(model.mId);
						loadFastReplies();
					}
					clickCount--;
				}
			});
			builder.setNegativeButton(R.string.CCancle, null);
			builder.create().show();
		}
	}

	private ListView listView;

	/*
	 * Intialize window title - leftButton - rightButton - titleImage - titleText
	 */
	@Override
	public void initTitleBar() {
		// link objects
		leftButton = (Button) findViewById(R.id.list_title_left_button);
		rightButton = (Button) findViewById(R.id.list_title_right_button);
		titleImage = (ImageView) findViewById(R.id.list_title_image);
		titleText = (TextView) findViewById(R.id.list_title_text);
	}

	/**
	 * Reloads the data, then binds each row's "fast_reply_msg" value to User_Defined_TextView
	 * through a new SimpleAdapter.
	 */
	protected void onOffline() {
		loadFastReplies();
		adapter = null;
		adapter = new SimpleAdapter(UserDefinedMsgActivity.this, fastReplyList,
				R.layout.user_defined_msg_item, new String[] { "fast_reply_msg" },
				new int[] { R.id.User_Defined_TextView });
		listView.setAdapter(adapter);
	}

	public void showEditDialog() {
		// Prefills the editor with the selected reply and puts the cursor at the end. Confirming
		// updates that reply by its mId; empty text only shows a toast.
		if (selectedPosition > 0 && selectedPosition < fastReplyList.size()) {
			View view = LayoutInflater.from(UserDefinedMsgActivity.this).inflate(R.layout.add_user_msg_dialog, null);
			EditText editText = (EditText) view.findViewById(R.id.add_user_edit_text);
			editText.setText(
					((FastReplyModel) ((HashMap) fastReplyList.get(selectedPosition)).get("fast_reply_msg")).mContext);
			UIHelper.moveCursorToEnd(editText.getEditableText());

			dialog = new AlertDialog.Builder(UserDefinedMsgActivity.this).setTitle(R.string.UDEditTitle)
					.setView(view, 20, 0, 20, 0).setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String s = ((EditText) (((AlertDialog) UserDefinedMsgActivity.this.dialog)
									.findViewById(R.id.add_user_edit_text))).getText().toString();
							if (s != null && s.length() > 0) {
								FastReplyModel model = (FastReplyModel) ((HashMap) fastReplyList
										.get(selectedPosition)).get("fast_reply_msg");
								AppManager.aliwwInstance.mFastReplyMgr
										.EditFastReply(model.mId, s);
								loadFastReplies();
							} else {
								NotifyManager.showShortToast(getString(R.string.UDMsgEmpty));
							}
						}
					}).setNegativeButton(R.string.CCancle, null).create();
			dialog.show();
		}
	}

	/** CALLBACK ROUTINES FOR THIS CLASS * */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only when the superclass has not flagged a pending restart.
		if (!restartPending) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// set view
			setContentView(R.layout.user_defined_msg);

			// Every list operation dereferences aliwwInstance, so the screen closes before
			// setupViews if it is missing.
			if (AppManager.aliwwInstance == null) {
				finish();
				return;
			}

			setupViews();
			// Publishes this instance on TalkingActivity; onDestroy clears it again.
			TalkingActivity.quickReplyActivity = this;
		}

	}

	/**
	 * The add id is used only in the options menu, while edit and delete appear in both the
	 * options menu and the context menu.
	 */
	private static final int addMenuId = Menu.FIRST;
	private static final int editMenuId = Menu.FIRST + 1;
	private static final int deleteMenuId = Menu.FIRST + 2;

	/**
	 * 当用户按住某个常用语消息 进入onCreateContextMenu()方法，供进一步操作；
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// must longclick and not click at invalide row(first
		// row)
		if (contextMenuEnabled && selectedPosition > 0 && selectedPosition < fastReplyList.size()) {
			// Only edit and delete are offered here; onMenuItemSelected routes them to the
			// dialogs.
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle(R.string.UDTitle);

			menu.add(0, editMenuId, 0, R.string.UDEDIT);

			menu.add(0, deleteMenuId, 0, R.string.UDDELETE);
		}
	}

	@Override
	protected void onDestroy() {
		// The list and adapter are released before the superclass teardown, and the static
		// reference is cleared afterwards.
		fastReplyList.clear();
		adapter = null;
		super.onDestroy();
		TalkingActivity.quickReplyActivity = null;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem mi) {
		switch (mi.getItemId()) {
		case addMenuId:
			showAddDialog();
			break;
		case editMenuId:
			showEditDialog();
			break;
		case deleteMenuId:
			showDeleteDialog();
			break;
		}

		// The superclass handler still runs after the dialog is shown.
		return super.onMenuItemSelected(featureId, mi);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items in group 0 are cleared first; the findItem checks below then prevent duplicates.
		menu.removeGroup(0);
		// Add is offered under the same limit check as tapping row 0.
		if (fastReplyCount <= maxFastReplyCount) {
			if (menu.findItem(addMenuId) == null) {
				UIHelper.addMenuItem(menu, addMenuId, R.string.UDADD, R.drawable.list_add_user, this);
			}
		}

		// ListView reports -1 when nothing is selected, so edit and delete are shown only while a
		// reply row (position 1 or more) has focus.
		int curSelectdItem = listView.getSelectedItemPosition();

		if (curSelectdItem != -1 && curSelectdItem != 0) {
			if (menu.findItem(editMenuId) == null) {
				UIHelper.addMenuItem(menu, editMenuId, R.string.UDEDIT, R.drawable.other_edit, this);
			}
			if (menu.findItem(deleteMenuId) == null) {
				UIHelper.addMenuItem(menu, deleteMenuId, R.string.UDDELETE, R.drawable.other_delete, this);
			}
		}else {
			if (menu.findItem(editMenuId) != null) {
				menu.removeItem(editMenuId);
			}
			if (menu.findItem(deleteMenuId) != null) {
				menu.removeItem(deleteMenuId);
			}
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding on each start refreshes the list with any changes made while the screen was
		// stopped.
		onOffline();
	}
}
