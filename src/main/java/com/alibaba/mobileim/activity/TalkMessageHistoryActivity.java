/*
 * Displays one contact's stored message history a page at a time, with a clear-all action and a
 * copy context menu. onCreate reads the contact id from the intent, or from saved state when the
 * activity is recreated. It then binds the views and calls refreshMessages, which loads a page
 * from the global account manager and redraws the list, title and navigation bar. The two page
 * buttons move currentPage around a wrap-around range and reload. The activity registers itself as
 * the manager's message listener, so new messages for this contact also trigger a reload; it
 * clears that registration on back, on the title back button and on destroy.
 */
package com.alibaba.mobileim.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.MessageListener;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactMessageModel;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.SystemMessageMgr;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.MessageShowAdapter;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkMessageHistoryActivity extends AliActivityEx implements View.OnClickListener, MessageListener {
    public static final String CONTACT_ID_EXTRA = "ContactID";
    private static final int MENU_COPY_ID = 1;
    MessageShowAdapter adapter;
    private ListView listView;
    /**
     * Holder passed to every page load; the loader fills in pageCount and currentPageCount, and
     * refreshMessages reads both right after each load.
     */
    private SystemMessageMgr.MarkFlag pageInfo;
    /**
     * Pages count from 1; -1 means no page has been chosen yet and is passed as is on the first
     * load.
     */
    private int currentPage = -1;
    String contactId = null;
    List messages;
    /**
     * Row index recorded by the long-click listener and read by the context menu and the copy
     * action; stays -1 until the first long-click.
     */
    int selectedPosition = -1;
    private boolean contextMenuEnabled = false;
    LinearLayout navigationBar = null;
    Button firstButton;
    Button secondButton;
    TextView emptyText;

    /**
     * Needs initTitleBar to have run first, since leftButton, rightButton and titleText are bound
     * there.
     */
    private void initViews() {

        navigationBar = (LinearLayout) findViewById(R.id.list_sub_menu_navigate);
        // Leaving through the title button also drops the listener registration, so messages stop
        // reaching a finishing screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                AppManager.aliwwInstance.setMessageListener(null);
            }
        });

        titleText.setText(R.string.SMessageSimpleTitle);

        // Kept hidden until refreshMessages finds at least one page; the clear confirmation opens
        // only when the service still reports stored history for the contact.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil.getHistoryMsgCount(contactId) > 0) {
                    onOffline();
                }
            }
        });
        listView = (ListView) findViewById(R.id.list_sub_menu_listview);
        listView.setSelector(R.drawable.list_selector_background);
        listView.setDivider(getResources().getDrawable(R.drawable.singleline));

        // The flag set next gates both the context menu and the copy handler.
        registerForContextMenu(listView);
        contextMenuEnabled = true;

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView arg0, View arg1, int position, long arg3) {
                selectedPosition = position;
                return false; // Set to false for transporting long-click event to the system for showing context menu
            }
        });

        emptyText = (TextView) findViewById(R.id.list_info_text);
        firstButton = (Button) findViewById(R.id.button_first);
        secondButton = (Button) findViewById(R.id.button_second);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    /**
     * Loads the page in currentPage and rebuilds the adapter; it does nothing without a contact id
     * or account manager, and navigationBar and emptyText must already be bound. Example: on the
     * first call currentPage is -1, and if the loader reports pageCount 3, the view is set to page
     * 3.
     */
    private void refreshMessages() {
        if (contactId == null || AppManager.aliwwInstance == null) {
            return;
        }
        messages = AppManager.aliwwInstance.mContactMessageMgr.getMessageByPageNumber(contactId, currentPage, pageInfo);
        // On the first load, the total page count is adopted as the current page.
        if (currentPage == -1) {
            currentPage = pageInfo.pageCount;
        }

        // A null result is replaced by an empty list, so the adapter and the size checks below
        // always get a list.
        if (messages == null) {
            messages = new ArrayList();
        }
        // With no pages, the clear button is hidden and the empty-history text is shown instead of
        // the list.
        if (pageInfo.pageCount == 0) {
            rightButton.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.RListEmptyTalkMsg);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        // Navigation appears only with two or more pages. The labels match the wrap in onClick:
        // with 3 pages, "prior" on page 1 goes to 0 and wraps to 3, so it reads as last page. On
        // page 3, "next" goes to 4 and wraps to 1, so it reads as first page.
        if (pageInfo.pageCount <= 1) {
            navigationBar.setVisibility(View.GONE);
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
        } else {
            navigationBar.setVisibility(View.VISIBLE);
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            if (currentPage == 1) {
                firstButton.setText(R.string.MHLastPage);
                secondButton.setText(R.string.MHNextPage);
            } else if (currentPage == pageInfo.pageCount) {
                firstButton.setText(R.string.MHPriorPage);
                secondButton.setText(R.string.MHFirstPage);
            } else {
                firstButton.setText(R.string.MHPriorPage);
                secondButton.setText(R.string.MHNextPage);
            }
        }
        // The title shows the position as current/total, for example "(2/3)".
        titleText.setText(getString(R.string.SMessageSimpleTitle) + "(" + pageInfo.currentPageCount + "/" + pageInfo.pageCount + ")");
        // Takes the page the loader actually returned, so the next prior or next step starts from
        // the page on screen.
        currentPage = pageInfo.currentPageCount;

        adapter = new MessageShowAdapter(this, messages, this, AppManager.aliwwInstance.getmCurrentAccount().contact, 1);
        listView.setAdapter(adapter);
        // Scrolls to the last row of the loaded page.
        if (messages.size() > 0) {
            listView.setSelection(messages.size() - 1);
        }

    }

    @Override
    public void onMessageReceived(ContactModel contactModel, ContactMessageModel message) {
        if (contactModel.contact.equals(contactId)) {
            refreshMessages();
            setResult(1);
            AppManager.aliwwInstance.resetUnreadForContact(contactId);
        }
    }

    @Override
    public void onMessageReceivedWithFlag(ContactModel contactModel, ContactMessageModel message, boolean localFlag) {
        if (contactModel.contact.equals(contactId)) {
            refreshMessages();
            setResult(1);
        }
    }

    @Override
    public boolean interceptBack() {
        finish();
        AppManager.aliwwInstance.setMessageListener(null);

        return super.interceptBack();
    }

    @Override
    public void onMessageStatus(String id, int status) {
    }

    @Override
    public void onMessageNotify(String sound) {
    }

    @Override
    public void initTitleBar() {
        leftButton = (Button) findViewById(R.id.list_title_left_button);
        rightButton = (Button) findViewById(R.id.list_title_right_button);
        titleImage = (ImageView) findViewById(R.id.list_title_image);
        titleText = (TextView) findViewById(R.id.list_title_text);
    }

    /**
     * Asks for confirmation, then deletes all messages for the contact. The screen is reset to the
     * empty state by hand rather than reloaded, and setResult(1) tells the caller the history
     * changed.
     */
    protected void onOffline() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater.from(this);
        builder.setMessage(R.string.TClear);
        builder.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (AppManager.aliwwInstance != null) {
                    AppManager.aliwwInstance.removeContactAllMessage(contactId);
                    // The list is the adapter's data, so clearing it and notifying empties the
                    // rows on screen.
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    rightButton.setVisibility(View.INVISIBLE);
                    titleText.setText(getString(R.string.SMessageSimpleTitle) + "(0/0)");
                    navigationBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.RListEmptyTalkMsg);
                    firstButton.setEnabled(false);
                    secondButton.setEnabled(false);
                    setResult(1);
                }
            }
        });
        builder.setNegativeButton(R.string.CCancle, null);
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        if (view == firstButton) {
            currentPage--;
            if (currentPage <= 0) {
                currentPage = pageInfo.pageCount;
            }
            refreshMessages();
        } else if (view == secondButton) {
            currentPage++;
            if (currentPage > pageInfo.pageCount) {
                currentPage = 1;
            }
            refreshMessages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns early when a restart is pending, and finishes when no account manager exists.
        super.onCreate(savedInstanceState);
        if (restartPending) {
            return;
        }

        if (AppManager.aliwwInstance == null) {
            finish();

            return;
        }

        // requestWindowFeature has to come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.talk_message_history);
        if (savedInstanceState == null) {
            contactId = getIntent().getStringExtra(CONTACT_ID_EXTRA);
        } else {
            contactId = savedInstanceState.getString(CONTACT_ID_EXTRA);
        }

        // Opening the history counts as reading this contact's messages.
        AppManager.aliwwInstance.resetUnreadForContact(contactId);

        initTitleBar();
        initViews();
        // The page holder must exist before the first refreshMessages, which reads its counts.
        pageInfo = new SystemMessageMgr.MarkFlag(false, false, false);
        refreshMessages();
        // Registered last, so incoming messages cannot reach the screen before its views and first
        // page are ready.
        AppManager.aliwwInstance.setMessageListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the contact id so a recreated activity reopens the same history.
        outState.putString(CONTACT_ID_EXTRA, contactId);
    }

    @Override
    protected void onDestroy() {
        // Clears the listener only if it is still this activity, so another screen that registered
        // later keeps its registration.
        if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.getMessageListener() == this) {
            AppManager.aliwwInstance.setMessageListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuEnabled) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(R.string.TSelectMsgOP);

            menu.add(0, MENU_COPY_ID, 0, R.string.TCopyMsgOP);

            if (selectedPosition >= 0 && selectedPosition < messages.size()) {
                ContactMessageModel messageModel = (ContactMessageModel) ((Map) messages.get(selectedPosition)).get("Msg");
                TalkingActivity.addUrlMenuItems(menu, messageModel.body);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case MENU_COPY_ID: // Copy the current message string
            {
                if (!contextMenuEnabled) {
                    result = true;
                } else if (selectedPosition == -1) {
                    result = false;
                } else {
                    ContactMessageModel messageModel = (ContactMessageModel) ((Map) messages.get(selectedPosition)).get("Msg");
                    if (messageModel == null) {
                        result = false;
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) TalkMessageHistoryActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard == null) {
                            result = false;
                        } else {
                            clipboard.setText(messageModel.body);
                            result = true;
                        }
                    }
                }
            }
            break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen cannot work without the global account manager, so it closes if that has
        // gone.
        if (AppManager.aliwwInstance == null) {
            finish();

            return;
        }
    }

}
