/*
 * Holds the state of one chat account and turns service events into model updates, toasts,
 * notifications and listener calls. handleLoginStatus with 0 sets mLoginStatus to 1;
 * handleContactData then loads groups and contacts off the main thread and sets 2 before
 * afterLogin; DoOffline sets 3 and CleanUp resets it to 0. Outgoing text is held per contact until
 * login completes or a stranger's verify type arrives, and the verify handlers then send it or
 * drop it. UI refreshes go through refreshAllData, either at once or merged into one run a second
 * later.
 */
package com.alibaba.mobileim.model;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.activity.ListTab;
import com.alibaba.mobileim.activity.TalkingActivity;
import com.alibaba.mobileim.listener.ContactInfoListener;
import com.alibaba.mobileim.listener.DataRefreshListener;
import com.alibaba.mobileim.listener.LoginStatusListener;
import com.alibaba.mobileim.listener.MessageListener;
import com.alibaba.mobileim.listener.OfflineListener;
import com.alibaba.mobileim.listener.OpContactListener;
import com.alibaba.mobileim.listener.StatusNotifyListener;
import com.alibaba.mobileim.util.ALiConfig;
import com.alibaba.mobileim.util.AliHashMap;
import com.alibaba.mobileim.util.AliLog;
import com.alibaba.mobileim.util.AliWakeLock;
import com.alibaba.mobileim.util.AliwwServiceUtil;
import com.alibaba.mobileim.util.InputVerifyAlertDialog;
import com.alibaba.mobileim.util.LoginErrorParse;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.SearchAdapter;
import com.alibaba.mobileim.util.SignatureUpdateUtil;
import com.alibaba.mobileim.util.TrustWebListMgr;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.util.UnsendMessageMgr;
import com.alibaba.mobileim.util.VolumeHelper;
import com.alibaba.mobileim.util.WindowManager;
import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.SetttingManager;
import com.alibaba.mobileim.xml.StatusType;
import com.aliyun.mobile.imservice.Contact;
import com.aliyun.mobile.imservice.Group;
import com.aliyun.mobile.imservice.Presence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountManager
{
  /**
   * The logged-in account; CleanUp sets it to null, and most handlers below dereference it without
   * a check, so they rely on a login being under way or complete.
   */
  Account mCurrentAccount;
  public AliwwServiceUtil mAliwwServiceUtil;
  /**
   * Login state as this class sets it: 0 after construction or CleanUp, 1 once the server accepts
   * the login, 2 after handleContactData has loaded contacts, 3 after DoOffline. Background tasks
   * poll it so they can abandon work once the account leaves the state they expect.
   */
  public int mLoginStatus;
  public UserEnginer mUsers;
  public GroupEnginer mGroups;
  LoginStatusListener mLoginStatusListener;
  StatusNotifyListener mStatusNotifyListener;
  OfflineListener mOfflineListener;
  OpContactListener mOpContactListener;
  /**
   * Four slots, indexed 0 to 3, each called with onDataRefresh by refreshAllData;
   * setDataRefreshListener ignores any other index.
   */
  DataRefreshListener[] mDataRefreshListeners;
  public FastReplyMgr mFastReplyMgr;
  public ContactList mContactList;
  public SetttingManager mSettingMgr;
  MessageListener mMessageListener;
  public TalkingContactMgr mTalkingContactMgr;
  public RecentContactMgr mRecentContactMgr;
  public SystemMessageMgr mSystemMessageMgr;
  public ContactMessageMgr mContactMessageMgr;
  /**
   * Bound to the main looper in the constructor, so the delayed refresh in refreshAllData always
   * runs on the UI thread.
   */
  public Handler refreshHandler;
  /**
   * True while a delayed refresh is posted and has not yet run; further delayed requests in that
   * window are dropped, so a burst collapses into one refresh.
   */
  public boolean isHasUndoRefresh;
  /**
   * Time of the last sound or vibration for an incoming chat or system message; alerts within 2000
   * ms of it are skipped.
   */
  public long currentMsgRecvTime;
  /**
   * The same 2000 ms throttle, for the toast and sound shown when a contact moves into a status
   * whose parentId is 1.
   */
  public long currentFriednOnlineTime;
  /**
   * Contact id to a LinkedList of ContactMessageModel, holding text written before mLoginStatus
   * reached 2; sendMessage and clearUnsendMessage lock on the map itself.
   */
  public HashMap shouldSendMsgAfterLoginScuess;
  /**
   * Contact id to a LinkedList of messages for strangers whose verify type is not yet known;
   * sendUnsendMessage drains an entry and clearUnsendMessage drops it.
   */
  public HashMap unSendStrangerMsgs;
  private ContactInfoListener mContactInfoListener;
  public SignatureUpdateUtil mSignatureUpdateUtil;

  /**
   * Takes the account offline. It sets status 3 first so polling tasks stop, drops the service
   * connection, resets the account's status type and releases its wake lock, then replaces all
   * notifications with the offline one. With needCleanup, CleanUp also clears the models and the
   * account; without it they stay, so an offline listener can still use them.
   */
  private void DoOffline(boolean needCleanup)
  {
    AliLog.debug("AccountManager", "DoOffline");
    this.mLoginStatus = 3;

    if (this.mAliwwServiceUtil != null) {
      this.mAliwwServiceUtil.disconnect();
      // refreshAllData checks AppManager.aliwwInstance.mAliwwServiceUtil, so when this manager is
      // that instance, listener refreshes stop after this assignment.
      this.mAliwwServiceUtil = null;
      AliLog.debug("AliwwServiceUtil", 
        "mAliwwServiceUtil = null --- Thread Id: " + 
        Thread.currentThread().getId());
    }

    if (this.mCurrentAccount != null) {
      this.mCurrentAccount.statusType = StatusType.defaultType;
      // Released under the same contact id that handleLoginStatus used to acquire it.
      AliWakeLock.release(this.mCurrentAccount.contact);
    }

    NotifyManager.cancelAllNotifications();
    NotifyManager.showUserNotification(R.drawable.ww_offline, 
      AppManager.appContext.getString(R.string.strAliwwTitle), 
      AppManager.appContext
      .getString(R.string.strNotifyInAliwwInfo), false, null);

    if (needCleanup)
      CleanUp();
  }

  /**
   * Builds the model for a server group. The blacklist and stranger groups take their names from
   * app resources; any other group keeps the server's name. The group id is carried over
   * unchanged.
   */
  final GroupModel ParseGroupModel(Group group)
  {
    String groupName;

    if (group.groupId == GroupModel.BLACK_GROUP_ID) {
      groupName = AppManager.appContext.getString(
        R.string.GroupNameForBlack);
    } else if (group.groupId == GroupModel.STRANGER_GROUP_ID) {
      groupName = AppManager.appContext.getString(
        R.string.GroupNameForStranger);
    } else {
      groupName = group.getName();
    }
    return new GroupModel(group.groupId, groupName);
  }

  /**
   * Last step of a login, called from handleContactData's onPostExecute once status is 2. It
   * reports statistics only for a taobaoType account with statistics enabled, resends the messages
   * UnsendMessageMgr kept, refreshes the trust list and starts the signature updater.
   */
  final void afterLogin()
  {
    AliLog.debug("AccountManager", "afterLogin");

    if ((this.mCurrentAccount.contactType == AccountType.taobaoType) && 
      (ALiConfig.enableStatistic)) {
      UIHelper.reportStatistic(this.mCurrentAccount.getContactName());
    }
    UnsendMessageMgr.resendAfterLogin(this);
    TrustWebListMgr.refresh();
    this.mSignatureUpdateUtil.start();
  }

  /**
   * Background variant of SyncChangeSignature. doInBackground applies the signatures,
   * onProgressUpdate reports each changed contact to the status listener on the UI thread, and
   * onPostExecute shows the toast and forces a refresh. Each phase returns early once mLoginStatus
   * is 0 or 3.
   */
  private void ASyncChangeSignature(final Presence[] presences)
  {
    new AsyncTask<Void, SignatureModel, SignatureModel>()
    {
      private boolean checkExit()
      {
        return (AccountManager.this.mLoginStatus == 0) || 
          (AccountManager.this.mLoginStatus == 3);
      }

      protected SignatureModel doInBackground(Void[] params)
      {
        try
        {
          if (checkExit()) {
            return null;
          }

          ContactModel lastContact = null;

          for (int i = 0; i < presences.length; i++) {
            // The account's own signature is updated in place and is never reported as a contact
            // change.
            if (presences[i].contactId.equals(AccountManager.this
              .getmCurrentAccount().contact)) {
              AccountManager.this.getmCurrentAccount().accountRemark = UIHelper
                .unescapeXml(presences[i].signature);
              continue;
            }
            if (checkExit()) {
              return null;
            }
            // Unknown ids are skipped, so lastContact ends as the last known contact in the batch.
            lastContact = AccountManager.this.mUsers
              .getUser(presences[i].contactId);
            if (lastContact == null)
              continue;
            String oldSign = lastContact.accountRemark;
            lastContact.accountRemark = 
              UIHelper.unescapeXml(presences[i].signature);

            // Published one model at a time so the listener sees the old and new text for each
            // contact.
            publishProgress(new SignatureModel[] { 
              new SignatureModel(oldSign, 
              lastContact.accountRemark, lastContact) });
          }

          if (checkExit()) {
            return null;
          }

          // Only the first presence's flag decides whether a toast is shown. The model carries
          // just the contact, because its remark already holds the new text.
          if ((lastContact != null) && 
            (presences[0].flag == 1)) {
            SignatureModel signatureModel = new SignatureModel(
              null, null, lastContact);

            return signatureModel;
          }
        } catch (Exception e) {
        }
        return null;
      }

      protected void onPostExecute(SignatureModel model) {
        try {
          if (checkExit()) {
            return;
          }

          if (model != null) {
            String string = null;

            // A non-empty remark gives the change text with the new signature; a null or empty one
            // gives the removal text, e.g. remark "" produces the removal message carrying only
            // the show name.
            if ((model.lastContact.accountRemark != null) && 
              (model.lastContact.accountRemark.length() >= 1))
            {
              string = String.format(AppManager.getAppContext()
                .getString(R.string.Change_Sign_Notify_Text), new Object[] { model.lastContact.getShowText(), model.lastContact.accountRemark });
            }
            else
            {
              string = String.format(AppManager.getAppContext()
                .getString(R.string.Change_Sign_Remove_Notify_Text), new Object[] { model.lastContact.getShowText() });
            }

            NotifyManager.showShortToast(string);
          }

          if (checkExit()) {
            return;
          }
          // An immediate refresh, unlike the delayed one at the end of SyncChangeSignature.
          AccountManager.this.refreshAllData(true);
        }
        catch (Exception e)
        {
        }

        super.onPostExecute(model);
      }

      protected void onProgressUpdate(SignatureModel[] values)
      {
        try {
          if (checkExit()) {
            return;
          }

          // values[0] is the single model that each publishProgress call passes.
          if (AccountManager.this.mStatusNotifyListener != null)
            AccountManager.this.mStatusNotifyListener
              .onStatusWithText(values[0].lastContact.contact, 
              values[0].newSign, values[0].oldSign);
        }
        catch (Exception e) {
        }
        super.onProgressUpdate(values);
      }
    }
    .execute(new Void[0]);
  }

  /**
   * Applies a batch of signature presences on the calling thread. The account's own entry updates
   * accountRemark. Each known contact gets its new unescaped remark and a status-listener call
   * with old and new text, and unknown ids are ignored. The method ends with a delayed refresh.
   */
  private void SyncChangeSignature(Presence[] presences) {
    ContactModel lastContact = null;
    boolean currentUserFlag = false;

    for (int i = 0; i < presences.length; i++) {
      if (presences[i].contactId.equals(this.mCurrentAccount.contact)) {
        this.mCurrentAccount.accountRemark = UIHelper
          .unescapeXml(presences[i].signature);
        currentUserFlag = true;
      } else {
        lastContact = this.mUsers.getUser(presences[i].contactId);
        if (lastContact != null) {
          String oldSign = lastContact.accountRemark;
          lastContact.accountRemark = 
            UIHelper.unescapeXml(presences[i].signature);
          if (this.mStatusNotifyListener != null) {
            this.mStatusNotifyListener.onStatusWithText(
              lastContact.contact, lastContact.accountRemark, oldSign);
          }
        }
      }
    }
    // The toast needs flag 1 on the first presence, a known contact and the account's own entry in
    // the batch: for [self, A] with flag 1 the toast names A, while [A, B] shows none.
    if ((lastContact != null) && 
      (presences[0].flag == 1) && (currentUserFlag)) {
      String string = null;

      if ((lastContact.accountRemark != null) && 
        (lastContact.accountRemark.length() >= 1))
      {
        string = String.format(AppManager.getAppContext()
          .getString(R.string.Change_Sign_Notify_Text), new Object[] { lastContact.getShowText(), lastContact.accountRemark });
      }
      else
      {
        string = String.format(AppManager.getAppContext()
          .getString(R.string.Change_Sign_Remove_Notify_Text), new Object[] { lastContact.getShowText() });
      }
      NotifyManager.showShortToast(string);
    }
    refreshAllData(false);
  }

  /**
   * Background variant of SyncChangeStatus. doInBackground stores status changes through
   * changeContactStatus off the UI thread, onProgressUpdate updates group online counts and the
   * listener, and onPostExecute refreshes and shows the throttled toast. Each phase stops once
   * mLoginStatus is 0 or 3.
   */
  private void ASyncChangeStatus(final Presence[] presences) {
    new AsyncTask<Void, StatusModel, StatusModel>()
    {
      private boolean checkExit()
      {
        return (AccountManager.this.mLoginStatus == 0) || 
          (AccountManager.this.mLoginStatus == 3);
      }

      protected StatusModel doInBackground(Void[] params)
      {
        try {
          if (checkExit()) {
            return null;
          }
          ContactModel lastContact = null;
          StatusType statusTypeTmp = null;

          for (int i = 0; i < presences.length; i++) {
            if (checkExit()) {
              return null;
            }
            ContactModel cm = AccountManager.this.mUsers
              .getUser(presences[i].contactId);
            if (cm != null) {
              StatusType newType = StatusType
                .findById(presences[i].status);
              StatusType oldType = cm.statusType;
              // A contact qualifies for the toast only when its status family changes and the new
              // family's parentId is 1; moves within one family are stored but never announced.
              if ((cm.statusType.parentId != newType.parentId) && 
                (newType.parentId == 1)) {
                lastContact = cm;
                statusTypeTmp = newType;
              }
              oldType = cm.statusType;
              // oldType is captured before this call, so the published model still carries the
              // previous status.
              AccountManager.this.mContactList.changeContactStatus(cm, 
                newType);

              publishProgress(new StatusModel[] { 
                new StatusModel(oldType, newType, 
                cm) });
            }
          }

          if (checkExit()) {
            return null;
          }
          if ((lastContact != null) && 
            (presences[0].flag == 1)) {
            long now = System.currentTimeMillis();
            // Throttle: with the last toast at time t, a new one is allowed only after t + 2000
            // ms. The timestamp advances here on the background thread, before the UI shows
            // anything.
            if (now - AccountManager.this.currentFriednOnlineTime > 2000L) {
              AccountManager.this.currentFriednOnlineTime = now;
              StatusModel statusModel = new StatusModel(
                null, statusTypeTmp, 
                lastContact);

              return statusModel;
            }
          }
        } catch (Exception e) {
        }
        return null;
      }

      protected void onPostExecute(StatusModel result) {
        try {
          if (checkExit()) {
            return;
          }

          AccountManager.this.refreshAllData(false);
          if (result != null) {
            // The sound depends on the setting; the toast is shown either way.
            if (AccountManager.this.mSettingMgr.isSoundNotice()) {
              VolumeHelper.playSound(3);
            }
            NotifyManager.showShortToast(result.lastContact
              .getShowText() + 
              result.newStatusType.info);
          }
        }
        catch (Exception e)
        {
        }
        super.onPostExecute(result);
      }

      protected void onProgressUpdate(StatusModel[] values)
      {
        try
        {
          if (checkExit()) {
            return;
          }

          if (AccountManager.this.mStatusNotifyListener != null) {
            AccountManager.this.mStatusNotifyListener
              .onContactStatusTypeChanged(
              values[0].lastContact.contact, 
              values[0].oldStatusType, values[0].newStatusType);
          }

          // The contact's own group may be missing from GroupEnginer, so the delta below is
          // applied only when it is found.
          GroupModel group = AccountManager.this.mGroups
            .getGroup(values[0].lastContact.groupId);
          // The same delta is applied to the contact's own group and, for a blacklisted contact,
          // also to the blacklist group, so such a contact is counted in both.
          int tmp = StatusType.compareByParent(
            values[0].oldStatusType, values[0].newStatusType);
          if (group != null) {
            group.mOnlineCount += tmp;
          }

          if (values[0].lastContact.isBlack) {
            GroupModel group2 = AccountManager.this.mGroups
              .getGroup(GroupModel.BLACK_GROUP_ID);
            if (group2 != null) {
              group2.mOnlineCount += tmp;
            }
          }
        }
        catch (Exception e) {
        }
        super.onProgressUpdate(values);
      }
    }
    .execute(new Void[0]);
  }

  /**
   * Applies a batch of status presences on the calling thread. For each known contact it shifts
   * group online counts by StatusType.compareByParent of the old and new status, stores the new
   * status and tells the listener; unknown ids are only logged. When the first presence's flag is
   * 1, a throttled toast and optional sound announce the last contact whose family changed to
   * parentId 1. The method ends with a delayed refresh.
   */
  private void SyncChangeStatus(Presence[] presences) {
    ContactModel lastContact = null;
    StatusType statusTypeTmp = null;

    for (int i = 0; i < presences.length; i++) {
      ContactModel cm = this.mUsers.getUser(presences[i].contactId);
      if (cm != null) {
        StatusType newType = StatusType.findById(presences[i].status);
        StatusType oldType = cm.statusType;

        if ((cm.statusType.parentId != newType.parentId) && (newType.parentId == 1)) {
          lastContact = cm;
          statusTypeTmp = newType;
        }
        oldType = cm.statusType;

        // Counts are adjusted before changeContactStatusEx stores the new type, so the delta is
        // computed from the real old status. A blacklisted contact shifts both its own group and
        // the blacklist group.
        GroupModel group = this.mGroups.getGroup(cm.groupId);
        int tmp = StatusType.compareByParent(oldType, newType);
        if (group != null) {
          group.mOnlineCount += tmp;
        }
        if (cm.isBlack) {
          GroupModel group2 = this.mGroups.getGroup(GroupModel.BLACK_GROUP_ID);
          if (group2 != null) {
            group2.mOnlineCount += tmp;
          }
        }
        this.mContactList.changeContactStatusEx(cm, newType);

        if (this.mStatusNotifyListener != null)
          this.mStatusNotifyListener.onContactStatusTypeChanged(
            cm.contact, oldType, newType);
      }
      else {
        AliLog.debug("SyncChangeStatus", "User Not Found");
      }
    }

    // e.g. contacts coming online within 2000 ms of the previous toast still update their state,
    // but produce no second toast or sound.
    if ((lastContact != null) && (presences[0].flag == 1)) {
      long now = System.currentTimeMillis();
      if (now - this.currentFriednOnlineTime > 2000L) {
        this.currentFriednOnlineTime = now;
        if (this.mSettingMgr.isSoundNotice()) {
          VolumeHelper.playSound(3);
        }
        NotifyManager.showShortToast(lastContact.getShowText() + 
          statusTypeTmp.info);
      }
    }
    refreshAllData(false);
  }

  /**
   * Alerts for one system message: a status-bar notification when notifications are enabled, sound
   * and vibration throttled to one per 2000 ms through currentMsgRecvTime, and a delayed refresh
   * on every path.
   */
  private void SystemMessageNotify(SysHistoryMessageModel message)
  {
    if (this.mSettingMgr.isEnabled()) {
      NotifyManager.showSysMessageNotification(message);
    }

    // With both sound and vibration off, the throttle timestamp is left untouched.
    if ((!this.mSettingMgr.isSoundNotice()) && 
      (!this.mSettingMgr
      .isShakeNotice())) {
      refreshSystemMessage();
      return;
    }

    long now = System.currentTimeMillis();
    if (now - this.currentMsgRecvTime > 2000L) {
      this.currentMsgRecvTime = now;

      if (this.mSettingMgr.isShakeNotice()) {
        UIHelper.vibrate2();
      }

      if (this.mSettingMgr.isSoundNotice())
        VolumeHelper.playSound(1);
    }
    refreshSystemMessage();
  }

  /**
   * Handles the server's login answer. nStatus 0 marks the login accepted (status 1), passes the
   * account to the service, copies its user id, mute and vibrate flags into SetttingManager and
   * takes a wake lock. Any other value takes the account fully offline, reports info to the login
   * listener (or to a notification if there is none), then drops the login, offline and message
   * listeners and refresh slots 0 to 2; slot 3 keeps its listener.
   */
  public void handleLoginStatus(int nStatus, String info)
  {
    AliLog.debug("AccountManager", "handleLoginStatus");
    AliLog.debug("Performance ", "handleLoginStatus");

    if (nStatus == 0)
    {
      this.mLoginStatus = 1;

      AliLog.debug("AliwwServiceUtil", 
        "Use mAliwwServiceUtil --- Thread Id" + Thread.currentThread().getId());
      this.mAliwwServiceUtil.updateCurrentAccount(getmCurrentAccount());
      this.mSettingMgr.setUserId(this.mCurrentAccount.contact);
      // isMute is inverted because the setting stores whether sound is on.
      this.mSettingMgr.setSoundNotice(!getmCurrentAccount().isMute);
      this.mSettingMgr.setShakeNotice(getmCurrentAccount().isViberate);
      AliWakeLock.acquire(AppManager.appContext, 
        getmCurrentAccount().contact);
      return;
    }

    AliLog.debug("handleLoginStatus", info);

    // Captured before DoOffline(true), whose CleanUp sets mCurrentAccount to null, because the
    // notification below still needs the account's show text and contact id.
    Account account = this.mCurrentAccount;
    // Without an account nothing is taken offline and no listener is told.
    if (account == null) {
      return;
    }
    DoOffline(true);

    if (this.mLoginStatusListener != null) {
      this.mLoginStatusListener.onLoginStatusChanged(info, nStatus);
    }
    else {
      NotifyManager.showUserNotification(R.drawable.ww_offline, 
        AppManager.appContext.getString(R.string.strAliwwTitle) + 
        account.getShowText(), info, false, 
        account.contact);
    }

    this.mLoginStatusListener = null;
    this.mOfflineListener = null;
    this.mDataRefreshListeners[0] = null;
    this.mDataRefreshListeners[1] = null;
    this.mDataRefreshListeners[2] = null;
    this.mMessageListener = null;
  }

  /**
   * With an offline listener the account goes offline but keeps its data for the listener's
   * onOffline; without one, everything is cleaned up.
   */
  public void handleForcedisconnect()
  {
    AliLog.debug("AccountManager", "handleForcedisconnect");

    if (this.mOfflineListener != null) {
      DoOffline(false);
      this.mOfflineListener.onOffline();
    } else {
      AliLog.warn("AccountManager", "handleForcedisconnect no OfflineListener");
      DoOffline(true);
    }
  }

  /**
   * Always a full cleanup. CleanUp does not clear mOfflineListener, so the listener is still set
   * here and receives onOfflineTimeout.
   */
  public void handleSelfLogout()
  {
    AliLog.debug("AccountManager", "handleSelfLogout");
    DoOffline(true);
    if (this.mOfflineListener != null)
      this.mOfflineListener.onOfflineTimeout();
  }

  /**
   * Marks a contact as blacklisted, creating a model for an unknown id; a contact that is already
   * blacklisted returns unchanged. The contact is also dropped from the talking list, and the UI
   * refreshes at once.
   */
  public void handleAddBlackForData(String contactId)
  {
    AliLog.debug("AccountManager", "handleAddBlackForData");

    ContactModel cm = this.mUsers.getUser(contactId);
    if (cm != null)
    {
      if (cm.isBlack) {
        return;
      }
    }
    else {
      cm = new ContactModel(contactId);
      this.mUsers.addUser(cm);
    }

    cm.isBlack = true;
    // isBlack is already true here, so the unread count is also subtracted from the blacklist group.
    resetUnreadForContact(contactId);
    // Passes true here; handleContactData passes false for the same call while bulk loading.
    this.mContactList.addBlackContactEx(cm, true);
    this.mTalkingContactMgr.removeTalkingContact(cm.contact);
    refreshAllData(true);
  }

  /**
   * Only a known contact that is currently marked black changes; any other id returns at once.
   */
  public void handleRemoveBlackForData(String contactId)
  {
    AliLog.debug("AccountManager", "handleRemoveBlackForData");

    ContactModel cm = this.mUsers.getUser(contactId);
    if ((cm == null) || (!cm.isBlack)) {
      return;
    }
    cm.isBlack = false;

    this.mContactList.removeBlackContactEx(contactId);
    refreshMainList();
  }

  /**
   * Removes a contact from a group; a null id does nothing. The talking entry is removed and the
   * message listener told when no chat is open, when the open chat is this contact, or when the
   * chat screen is not visible; only another contact's visible chat keeps the entry.
   */
  public void handleRemoveContactForData(long groupId, String contactId)
  {
    AliLog.debug("AccountManager", "handleRemoveContactForData");

    if (contactId != null) {
      this.mContactList.removeContactEx(groupId, contactId, true);
      if ((TalkingActivity.current == null) || 
        (contactId.equals(TalkingActivity.current.contactId)) || (!TalkingActivity.current.visible))
      {
        this.mTalkingContactMgr.removeTalkingContact(contactId);

        if (this.mMessageListener != null) {
          this.mMessageListener.onMessageNotify(contactId);
        }
      }
      ContactModel cm = this.mUsers.getUser(contactId);
      if (cm != null) {
        // INVALID_GROUP_ID marks a contact that belongs to no group
        cm.groupId = GroupModel.INVALID_GROUP_ID;
      }
      refreshAllData(true);
    }
  }

  /**
   * A null id is ignored; otherwise the model is found or created and placed in groupId.
   */
  public void handleAddContactForData(long groupId, String contactId) {
    AliLog.debug("AccountManager", "handleAddContactForData");

    if (contactId != null) {
      ContactModel cm = ParseContactModel(contactId);
      cm.groupId = groupId;
      this.mContactList.addContactEx(cm, true);
      refreshMainList(); }
  }

  /**
   * Same as handleAddContactForData, with the stranger group as the target.
   */
  public void handleAddStrangerForData(String contactId) {
    AliLog.debug("AccountManager", "handleAddStrangerForData");

    if (contactId != null) {
      ContactModel cm = ParseContactModel(contactId);
      cm.groupId = GroupModel.STRANGER_GROUP_ID;
      this.mContactList.addContactEx(cm, true);
      refreshMainList(); }
  }

  /**
   * Mirrors handleRemoveContactForData for the stranger group, but leaves the talking list alone
   * and refreshes only the main list.
   */
  public void handleRemoveStrangerForData(String contactId) {
    AliLog.debug("AccountManager", "handleRemoveStrangerForData");

    if (contactId != null) {
      this.mContactList.removeContactEx(GroupModel.STRANGER_GROUP_ID, contactId, true);
      ContactModel cm = this.mUsers.getUser(contactId);
      if (cm != null)
        cm.groupId = GroupModel.INVALID_GROUP_ID;
      refreshMainList();
    }
  }

  /**
   * Loads all groups and their contacts from the service on a background thread, rebuilds
   * ContactList and GroupEnginer, and then completes the login in onPostExecute. The work runs
   * only while mLoginStatus is 1 and stops as soon as it changes. Exceptions are swallowed and the
   * result is always 0, so success shows in the status, not in the return value.
   */
  public void handleContactData() {
    AliLog.debug("AccountManager", "handleContactData");

    new AsyncTask<Void, Void, Integer>()
    {
      private boolean checkExit()
      {
        return AccountManager.this.mLoginStatus != 1;
      }

      protected Integer doInBackground(Void[] params) {
        try {
          AliLog.debug("Performance ", "handleContactData Begin");

          if (checkExit()) {
            return Integer.valueOf(0);
          }
          List<Group> groups = AccountManager.this.mAliwwServiceUtil
            .getAllGroupList();
          // A null group list leaves the previous contact list untouched, because reset has not
          // yet run.
          if (groups == null) {
            return Integer.valueOf(0);
          }
          if (checkExit()) {
            return Integer.valueOf(0);
          }
          // Cleared only after a group list has arrived, so the list is rebuilt from scratch.
          AccountManager.this.mContactList.reset();

          boolean hasBlackGroup = false;
          for (Group group : groups) {
            if (checkExit()) {
              return Integer.valueOf(0);
            }

            // The recent group is never shown or stored.
            if (group.groupId == GroupModel.RECENT_GROUP_ID)
              continue;
            GroupModel gm = AccountManager.this.ParseGroupModel(group);
            AccountManager.this.mContactList.addGroupEx(gm);
            AccountManager.this.mGroups.addGroup(gm);

            AliLog.debug("Performance ", "getGroupContact Begin");
            List<Contact> contacts = AccountManager.this.mAliwwServiceUtil
              .getContactList(group.groupId);
            AliLog.debug("Performance ", "getGroupContact End");
            if (contacts != null) {
              AliLog.debug("Performance ", "loadGroupContact Create Data Begin");
              List cmForAddToGroupList = 
                new ArrayList(
                contacts.size());
              for (Contact item : contacts) {
                ContactModel cm = null;
                if (checkExit()) {
                  return Integer.valueOf(0);
                }
                // Blacklist members are parsed by id alone, so an existing model keeps its group
                // and fields; other contacts are overwritten with server data.
                if (group.groupId == GroupModel.BLACK_GROUP_ID)
                  cm = AccountManager.this.ParseContactModel(item.getContactId());
                else {
                  cm = AccountManager.this.ParseContactModel(item);
                }
                // Set from the group being loaded, so a contact that appears in several groups
                // ends with the value from the last one.
                cm.isBlack = (group.groupId == GroupModel.BLACK_GROUP_ID);

                cmForAddToGroupList.add(cm);
                if (group.groupId == GroupModel.BLACK_GROUP_ID)
                  AccountManager.this.mContactList.addBlackContactEx(cm, false);
              }
              AliLog.debug("Performance ", "loadGroupContact Create Data End and Start Insert Data");
              // Blacklist members go only into the black list, not through loadGroupContact.
              if (group.groupId != GroupModel.BLACK_GROUP_ID)
                AccountManager.this.mContactList.loadGroupContact(cmForAddToGroupList, 
                  group.groupId);
              AliLog.debug("Performance ", "loadGroupContact End Insert Data");
            }
            if (group.groupId == GroupModel.BLACK_GROUP_ID) {
              hasBlackGroup = true;
            }
          }

          if (checkExit())
            return Integer.valueOf(0);
          GroupModel emptyGm;
          // Adds an empty blacklist group when the server sent none, so lookups of it still
          // find a model.
          if (!hasBlackGroup) {
            emptyGm = new GroupModel(GroupModel.BLACK_GROUP_ID, "黑名单");
            AccountManager.this.mContactList
              .addGroupEx(emptyGm);
            AccountManager.this.mGroups.addGroup(emptyGm);
          }

          if (checkExit()) {
            return Integer.valueOf(0);
          }
          // Recent contacts are refreshed inside the task, while status is still 1.
          AccountManager.this.mRecentContactMgr.Refersh(true);

          AliLog.debug("Performance ", "handleContactData End1");
        }
        catch (Exception e)
        {
        }
        return Integer.valueOf(0);
      }

      protected void onPostExecute(Integer result) {
        try {
          super.onPostExecute(result);

          // The login completes only if the status did not change during loading. It then becomes
          // 2, which sendMessageAfterLogin requires, and afterLogin runs last.
          if (!checkExit()) {
            NotifyManager.showUserNotification(
              AppManager.aliwwInstance.getmCurrentAccount().statusType.iconId, 
              AppManager.aliwwInstance.getmCurrentAccount().getShowText(), 
              AppManager.appContext.getString(R.string.strNotifyInAliwwInfo), 
              false, null);

            AccountManager.this.mLoginStatus = 2;
            if (AccountManager.this.mLoginStatusListener != null) {
              AccountManager.this.mLoginStatusListener.onLogoutStatus(
                getmCurrentAccount().contact, 0);
            }
            AliLog.debug("Performance ", "handleContactData End2");
            AccountManager.this.mAliwwServiceUtil.flushPendingMessages();

            AccountManager.this.afterLogin();
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    .execute(new Void[0]);
  }

  /**
   * When NotifyManager.context is set, the message is shown as a dialog at once after a refresh;
   * otherwise it goes through the notification path.
   */
  public void handleAddContactVerify(String contactId, long id, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleAddContactVerify");

    if (this.mOpContactListener != null) {
      this.mOpContactListener.onContactUpdated(contactId);
    }
    if (NotifyManager.context != null) {
      refreshSystemMessage();
      message.ShowMessageDialog(NotifyManager.context);
    }
    else {
      SystemMessageNotify(message);
    }
  }

  public void handleBeAddedContactVerify(String contactId, String verifyInfo, long id, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleBeAddedContactVerify");

    if (this.mOpContactListener != null) {
      this.mOpContactListener.onContactUpdatedInGroup(contactId, 
        verifyInfo);
    }
    SystemMessageNotify(message);
  }

  /**
   * Handles a rejected add request. The listener is told first, then any queued messages to the
   * contact are dropped. If that contact's chat is visible, a finish dialog gives the reason and
   * the system message is marked read, with the notification path as a fallback if the dialog
   * cannot be shown. Otherwise a dialog on NotifyManager.context is used, or else the notification
   * path.
   */
  public void handleAddCntNtfNoStatus(String contactId, String verifyInfo, long id, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleAddCntNtfNoStatus");

    if (this.mOpContactListener != null) {
      this.mOpContactListener.onContactRemovedFromGroup(contactId, 
        verifyInfo);
    }

    clearUnsendMessage(contactId);

    if ((TalkingActivity.current != null) && 
      (TalkingActivity.current.contactId.equals(contactId)) && 
      (TalkingActivity.current.visible)) {
      String format = AppManager.appContext.getString(R.string.SysText_AddContactRejected, new Object[] { ContactNode.getShowText(contactId), verifyInfo });

      boolean shown = UIHelper.showFinishDialog(TalkingActivity.current, format);
      this.mAliwwServiceUtil.markSystemMessageRead(id);
      if (!shown)
        SystemMessageNotify(message);
    }
    else if (NotifyManager.context != null) {
      refreshSystemMessage();
      message.ShowMessageDialog(NotifyManager.context);
    }
    else {
      SystemMessageNotify(message);
    }
  }

  public void handleAddCntNtfAdded(String contactId, long id, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleAddCntNtfAdded");

    if (this.mOpContactListener != null) {
      this.mOpContactListener.onContactRemoved(contactId);
    }
    SystemMessageNotify(message);
  }

  public void handleAddBlackStatus(String contactId, int result, long quickReplyId, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleAddBlackStatus");

    if (this.mStatusNotifyListener != null) {
      this.mStatusNotifyListener.onContactStatusChanged(contactId, result);
    }
    NotifyManager.showShortToast(
      NotifyManager.getAddBlackMessage(contactId, result));
  }

  public void handleRemoveBlackStatus(String contactId, int result, long quickReplyId, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleRemoveBlackStatus");

    if (this.mStatusNotifyListener != null) {
      this.mStatusNotifyListener.onStatusNotify(contactId, result);
    }
    NotifyManager.showShortToast(
      NotifyManager.getRemoveBlackMessage(contactId, result));
  }

  public void handleRemoveContactStatus(String contactId, int result, long quickReplyId, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleRemoveContactStatus");
    if (this.mStatusNotifyListener != null) {
      this.mStatusNotifyListener.onStatusUpdate(contactId, result);
    }
    NotifyManager.showShortToast(
      NotifyManager.getRemoveContactMessage(contactId, result));
  }

  /**
   * Result 0 tells the listener the contact was added and sends that contact's held stranger
   * messages; result 1 reports the error text for errorType. Any non-zero result clears the queued
   * messages. The UI path follows handleAddCntNtfNoStatus, except that a success in the visible
   * chat shows the system message itself as a dialog.
   */
  public void handleAddContactStatus(String contactId, int result, int errorType, long quickReplyId, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleAddContactStatus");

    if (this.mOpContactListener != null) {
      if (result == 0)
        this.mOpContactListener.onContactAdded(contactId);
      else if (result == 1) {
        this.mOpContactListener.onContactAddedToGroup(contactId, 
          LoginErrorParse.getAddErrorMessage(errorType));
      }
    }

    if ((TalkingActivity.current != null) && 
      (TalkingActivity.current.contactId.equals(contactId)) && 
      (TalkingActivity.current.visible))
    {
      if (result != 0) {
        String format = AppManager.appContext.getString(R.string.SysText_AddContactFailed, new Object[] { ContactNode.getShowText(contactId), LoginErrorParse.getAddErrorMessage(errorType)
        });

        if (!UIHelper.showFinishDialog(TalkingActivity.current, format))
          SystemMessageNotify(message);
      }
      else
      {
        message.ShowMessageDialog(TalkingActivity.current);
      }
      // Marked read only in the visible-chat branch, where the user has just seen it.
      this.mAliwwServiceUtil.markSystemMessageRead(quickReplyId);
    }
    else if (NotifyManager.context != null) {
      refreshSystemMessage();
      message.ShowMessageDialog(NotifyManager.context);
    }
    else {
      SystemMessageNotify(message);
    }

    if (result == 0)
      sendUnsendMessage(contactId);
    else
      clearUnsendMessage(contactId);
  }

  /**
   * Answer to whether messages may go to contactId, recorded in RecentContactMgr first. A
   * friend-group contact or result 0 sends the held messages. Result 1 asks the service for the
   * verify type, which handlerContactVerifyType receives. Result 3 reports status 2, shows the
   * not-exist error and drops the queue. Other results leave the queue as it is.
   */
  public void handleGetContactSendVerify(String contactId, int result)
  {
    this.mRecentContactMgr.addCanSendContact(contactId, result == 0);
    ContactModel cm = ParseContactModel(contactId);

    if (GroupModel.isFriendGroup(cm.groupId))
      sendUnsendMessage(contactId);
    else if (result == 0)
      sendUnsendMessage(contactId);
    else if (result == 1)
      this.mAliwwServiceUtil.getContactVerify(contactId, 0);
    else if (result == 3) {
      if (this.mMessageListener != null) {
        this.mMessageListener.onMessageStatus(contactId, 2);
      }
      if ((TalkingActivity.current != null) && 
        (TalkingActivity.current.contactId.equals(contactId)) && 
        (TalkingActivity.current.visible)) {
        String format = cm.getShowText() + AppManager.appContext.getString(R.string.Specify_Send_User_Not_Exit_Notify_Text);

        if (!UIHelper.showFinishDialog(TalkingActivity.current, format))
          NotifyManager.showShortToast(format);
      }
      else {
        NotifyManager.showSendErrorNotification(cm, 
          R.string.Send_Message_Error_Inject_Send_Text);
      }
      clearUnsendMessage(contactId);
    }
  }

  /**
   * Acts on the contact's verify type only when result is 0. A friend, or type 0, sends the held
   * messages, and type 0 also marks the contact sendable. Type 1 needs a verification request:
   * InputVerifyAlertDialog when a UI context exists, addContact otherwise. Types 2 and 3 report
   * message status 1 or 2, show an error and drop the queue.
   */
  public void handlerContactVerifyType(int result, final String contactId, int type)
  {
    AliLog.debug("AccountManager", "handlerContactVerifyType");

    if (result == 0) {
      ContactModel cm = ParseContactModel(contactId);

      if (GroupModel.isFriendGroup(cm.groupId))
        sendUnsendMessage(contactId);
      else if (type == 0) {
        this.mRecentContactMgr.addCanSendContact(contactId, true);
        sendUnsendMessage(contactId);
      } else if (type == 1)
      {
        // Exceptions from building or showing the dialog are swallowed, and the messages stay
        // queued.
        if (NotifyManager.context != null)
          try {
            new InputVerifyAlertDialog(cm, NotifyManager.context, 
              new DialogInterface.OnClickListener()
            {
              // This listener clears the held messages and closes the open chat when it belongs to
              // this contact.
              public void onClick(DialogInterface dialog, int id) {
                AccountManager.this.clearUnsendMessage(contactId);

                if ((TalkingActivity.current != null) && 
                  (TalkingActivity.current.contactId.equals(contactId))) {
                  TalkingActivity.current.finish();
                }
              }
            }).show(); } catch (Exception e) {
          }
        else
          this.mAliwwServiceUtil.addContact(contactId);
      }
      else if (type == 2) {
        if (this.mMessageListener != null) {
          this.mMessageListener.onMessageStatus(
            contactId, 
            1);
        }
        if ((TalkingActivity.current != null) && 
          (TalkingActivity.current.contactId.equals(contactId)) && 
          (TalkingActivity.current.visible)) {
          String format = cm.getShowText() + AppManager.appContext.getString(R.string.Specify_Send_Inject_Send_Notify_Text);

          if (!UIHelper.showFinishDialog(TalkingActivity.current, format))
            NotifyManager.showShortToast(format);
        }
        else {
          NotifyManager.showSendErrorNotification(cm, 
            R.string.Send_Message_Error_Inject_Send_Text);
        }
        clearUnsendMessage(contactId);
      }
      else if (type == 3) {
        if (this.mMessageListener != null) {
          this.mMessageListener.onMessageStatus(
            contactId, 
            2);
        }
        if ((TalkingActivity.current != null) && 
          (TalkingActivity.current.contactId.equals(contactId)) && 
          (TalkingActivity.current.visible)) {
          String format = cm.getShowText() + AppManager.appContext.getString(R.string.Specify_Send_User_Not_Exit_Notify_Text);

          if (!UIHelper.showFinishDialog(
            TalkingActivity.current, 
            cm.getShowText() + 
            AppManager.appContext.getString(R.string.Specify_Send_User_Not_Exit_Notify_Text)))
          {
            NotifyManager.showShortToast(format);
          }
        }
        else {
          NotifyManager.showSendErrorNotification(cm, 
            R.string.Send_Message_Error_Inject_Send_Text);
        }
        clearUnsendMessage(contactId);
      }
    }
  }

  /**
   * Sends every message held for a stranger in unSendStrangerMsgs, removing the list first so each
   * is sent once, and marks the contact as recent. Only this map is drained;
   * shouldSendMsgAfterLoginScuess is not touched. A null id or an empty list returns without
   * telling the listener.
   */
  private void sendUnsendMessage(String contactId) {
    if (contactId != null) {
      List msgList = 
        (LinkedList)this.unSendStrangerMsgs.remove(contactId);
      if ((msgList == null) || (msgList.size() <= 0)) {
        return;
      }
      ContactModel cm = ParseContactModel(contactId);

      this.mRecentContactMgr.addRecentContact(cm);

      for (ContactMessageModel item : (List<ContactMessageModel>) msgList) {
        this.mAliwwServiceUtil.sendMessage(contactId, item.body);
      }

      if (this.mMessageListener != null)
        this.mMessageListener.onMessageStatus(contactId, 0);
    }
  }

  /**
   * Drops both queues for a contact, each under its own map's lock, and returns true if either
   * held at least one message; null returns false. notifyBlackTalkingContact uses this result to
   * decide on an error notification.
   */
  final boolean clearUnsendMessage(String contactId)
  {
    boolean result = false;

    if (contactId == null) {
      result = false;
    } else {
      synchronized (this.shouldSendMsgAfterLoginScuess) {
        List msgList = 
          (List)this.shouldSendMsgAfterLoginScuess
          .remove(contactId);

        if ((msgList != null) && (msgList.size() > 0)) {
          result = true;
        }

      }

      synchronized (this.unSendStrangerMsgs) {
        List msgList = 
          (List)this.unSendStrangerMsgs
          .remove(contactId);

        if ((msgList != null) && (msgList.size() > 0)) {
          result = true;
        }

      }

    }

    return result;
  }

  /**
   * Applies a change only when type differs from the account's current value. Status 1 also shows
   * a toast built from My_Info_Sign_Change_Error_Text and the type's entry in verify_type_strings;
   * the toast is skipped when type falls outside that array.
   */
  public void handleChangeVerifyStatus(int status, int type)
  {
    AliLog.debug("AccountManager", "handleChangeVerifyStatus");

    if (getmCurrentAccount().mVerifyType != type) {
      getmCurrentAccount().mVerifyType = type;
      if (this.mStatusNotifyListener != null) {
        this.mStatusNotifyListener.onStatusCodeChanged(type);
      }
      this.mSettingMgr.setVerifyType(type);

      if (status == 1) {
        String[] strArray = AppManager.appContext.getResources()
          .getStringArray(R.array.verify_type_strings);

        if ((strArray != null) && (type < strArray.length) && 
          (type >= 0)) {
          NotifyManager.showShortToast(
            String.format(AppManager.appContext.getString(R.string.My_Info_Sign_Change_Error_Text), new Object[] { strArray[type] }));
        }
      }
    }
  }

  /**
   * Only status 0 stores the new signature locally; the listener receives the unescaped text and
   * the status either way.
   */
  public void handleChangeSignature(int status, String signature)
  {
    String newSignature = UIHelper.unescapeXml(signature);

    if (status == 0) {
      this.mCurrentAccount.accountRemark = newSignature;
      refreshAllData(false);
    }

    if (this.mStatusNotifyListener != null)
      this.mStatusNotifyListener
        .onStatusWithSource(null, newSignature, status);
  }

  /**
   * Status 1 reports failure with null text and a toast. Any other status syncs the signature: a
   * null newSign counts as empty, and the listener is told only when it differs from the stored
   * remark, e.g. stored "a" with newSign null becomes "" and fires with old "a".
   */
  public void handleChangeSignatrueStatus(String newSign, int status)
  {
    AliLog.debug("AccountManager", "handleChangeSignatrueStatus");

    if (status == 1) {
      if (this.mStatusNotifyListener != null) {
        this.mStatusNotifyListener.onStatusWithSource(null, 
          null, status);
      }
      NotifyManager.showShortToast(
        AppManager.appContext.getString(R.string.My_Info_Sign_Change_Error_Text));
    }
    else
    {
      AliLog.debug("AccountManager", "handleChangeSignatrueStatus");

      String oldSign = newSign == null ? "" : UIHelper.unescapeXml(newSign);
      if (!oldSign.equals(getmCurrentAccount().accountRemark)) {
        String tmpOld = getmCurrentAccount().accountRemark;
        getmCurrentAccount().accountRemark = oldSign;

        if (this.mStatusNotifyListener != null)
          this.mStatusNotifyListener.onStatusWithSource(tmpOld, 
            oldSign, status);
      }
    }
  }

  public void handleSystemMessage(String contactId, long currentStamp, SysHistoryMessageModel message)
  {
    AliLog.debug("AccountManager", "handleSystemMessage");

    SystemMessageNotify(message);
  }

  /**
   * Handles an incoming chat message; null arguments and blacklisted senders are dropped with no
   * effect. The unread count and message notification apply only when that contact's chat is not
   * open and visible. The talking and recent lists, the message listener, the throttled sound or
   * vibration and a delayed refresh apply in every remaining case.
   */
  public void handleRecvContactMsg(String contactId, ContactMessageModel message)
  {
    AliLog.debug("AccountManager", "handleRecvContactMsg");

    if ((contactId == null) || (message == null)) {
      return;
    }
    ContactModel cm = ParseContactModel(contactId);

    if ((cm.groupId == GroupModel.BLACK_GROUP_ID) || (cm.isBlack))
    {
      return;
    }
    // Records the sender as sendable with RecentContactMgr before any UI work.
    this.mRecentContactMgr.addCanSendContact(contactId, true);

    cm.recentMessage = message.body;
    if ((TalkingActivity.current == null) || 
      (!TalkingActivity.current.contactId.equals(contactId)) || 
      (!TalkingActivity.current.visible))
    {
      this.mContactList.addGroupUnreadCount(cm.groupId, 1);
      cm.unreadCnt++;

      if (this.mSettingMgr.isEnabled()) {
        NotifyManager.showMessageNotification(cm, message);
      }
    }

    this.mTalkingContactMgr.addTalkingContact(cm);

    this.mRecentContactMgr.addRecentContact(cm);

    if (this.mMessageListener != null) {
      this.mMessageListener.onMessageReceived(cm, message);
    }
    if ((this.mSettingMgr.isSoundNotice()) || 
      (this.mSettingMgr
      .isShakeNotice())) {
      long now = System.currentTimeMillis();
      // The same 2000 ms throttle as SystemMessageNotify, sharing currentMsgRecvTime, so a chat
      // message right after a system alert plays no sound.
      if (now - this.currentMsgRecvTime > 2000L) {
        this.currentMsgRecvTime = now;

        if (this.mSettingMgr.isShakeNotice()) {
          UIHelper.vibrate2();
        }

        if (this.mSettingMgr.isSoundNotice())
          VolumeHelper.playSound(2);
      }
    }
    refreshAllData(false);
  }

  /**
   * Every error goes to the login listener, but only errorType 2 forces a full offline.
   */
  public void handleErrorVersion(int errorType, String info)
  {
    AliLog.debug("AccountManager", "handleErrorVersion");

    if (this.mLoginStatusListener != null) {
      this.mLoginStatusListener.onLoginError(info, errorType);
    }
    if (errorType == 2)
      DoOffline(true);
  }

  /**
   * Same split as handleForcedisconnect, ending in onOfflineReset.
   */
  public void handleNetworkError()
  {
    AliLog.debug("AccountManager", "handleNetworkError");

    if (this.mOfflineListener != null) {
      DoOffline(false);
      this.mOfflineListener.onOfflineReset();
    } else {
      AliLog.warn("AccountManager", "handleNetworkError no OfflineListener");
      DoOffline(true);
    }
  }

  public void handlerImLevel(int level) {
    this.mCurrentAccount.mImLevel = level;
  }

  /**
   * info is a comma-separated list whose first field is read as the level, e.g. "3,x" gives 3; a
   * non-numeric first field throws NumberFormatException. The cached ContactDetailInfo is created
   * if missing, given the nickname as show name if it has none, and stored back with the new
   * liveness.
   */
  public void handleGetContactLevel(String contactId, String info)
  {
    if ((contactId == null) || (info == null)) {
      return;
    }
    String[] levelInfo = info.split(",");
    int level = Integer.parseInt(levelInfo[0]);

    ContactModel cm = ParseContactModel(contactId);
    ContactDetailInfo cd = ContactDetailInfo.getContactDetailInfo(contactId);

    if (cd == null) {
      cd = new ContactDetailInfo(cm.contact, level, cm.nickName);
    }
    if (cd.ContactInfo_ShowName == null) {
      cd.ContactInfo_ShowName = cm.nickName;
    }
    cd.ContactInfo_Liveness = level;
    ContactDetailInfo.contactDetailInfos.put(contactId, cd);

    if (this.mContactInfoListener != null)
      this.mContactInfoListener.onContactInfoWithCode(
        contactId, level);
  }

  /**
   * Parses a full info string into a new object keyed by account name, merges any existing cache
   * entry into it through increaseSet, and then replaces that entry.
   */
  public void handleContactInfo(String newInfo)
  {
    ContactDetailInfo cd = new ContactDetailInfo(newInfo);

    ContactDetailInfo oldCD = (ContactDetailInfo)ContactDetailInfo.contactDetailInfos
      .get(cd.ContactInfo_AccountName);

    if (oldCD != null) {
      cd.increaseSet(oldCD);
    }
    ContactDetailInfo.contactDetailInfos.put(cd.ContactInfo_AccountName, cd);

    if (this.mContactInfoListener != null)
      this.mContactInfoListener
        .onContactInfo(cd.ContactInfo_AccountName);
  }

  /**
   * Dispatches a presence batch by the first element's type: 0 is status, 1 is signature, and
   * anything else is ignored. Null or empty arrays return at once, and both paths run on the
   * caller's thread.
   */
  public void hanldleContactStatus(Presence[] array)
  {
    AliLog.debug("AccountManager", "hanldleContactStatus");

    if ((array == null) || (array.length < 1)) {
      return;
    }
    byte type = array[0].type;

    if (type == 0)
      SyncChangeStatus(array);
    else if (type == 1)
      SyncChangeSignature(array);
  }

  /**
   * Runs only for an account flagged isEAccount. hangup is the inverse of the stored flag. Flag 0
   * stores that inverse and shows it as a toast. Any other flag leaves the state as it is and
   * shows the matching failure text, as a dialog, only when NotifyManager.context is set.
   */
  public void handlerHangUp(int flag)
  {
    AliLog.debug("AccountManager", "handlerHangUp");

    if (!getmCurrentAccount().isEAccount) {
      return;
    }
    boolean hangup = !getmCurrentAccount().isHangup;
    if (flag == 0) {
      getmCurrentAccount().isHangup = hangup;
    }
    if (this.mStatusNotifyListener != null) {
      this.mStatusNotifyListener.onStatusFlagChanged(hangup, flag);
    }
    if (flag == 0) {
      NotifyManager.showShortToast(NotifyManager.getHangupMessage(
        hangup, flag));
    } else {
      String message = hangup ? AppManager.appContext.getString(
        R.string.SysText_HangupYesFailed) : 
        AppManager.appContext
        .getString(R.string.SysText_HangupNoFailed);

      if (NotifyManager.context != null)
        UIHelper.showAlertDialog(NotifyManager.context, message);
    }
  }

  /**
   * Values outside 0 to 2 fall back to 0, e.g. 5 becomes 0, before both the account and the
   * settings are updated.
   */
  public void handlerVerifyType(int type)
  {
    getmCurrentAccount().mVerifyType = (type >= 0) && (type < 3) ? type : 0;
    this.mSettingMgr.setVerifyType(getmCurrentAccount().mVerifyType);
  }

  public void handlerSubscribeMsg(String msg, long currentStamp, SysHistoryMessageModel smsg)
  {
    AliLog.debug("AccountManager", "handlerSubscribeMsg");

    if (this.mStatusNotifyListener != null) {
      this.mStatusNotifyListener
        .onSubscribeMessage(SubscribeMsgModel.getSystemMessageModel(msg));
    }
    SystemMessageNotify(smsg);
  }

  public void handleHelpEAccountLogin()
  {
    getmCurrentAccount().isEAccount = true;
  }

  /**
   * The same status does nothing. Otherwise the local status and notification icon change first,
   * then the request goes to the service.
   */
  public void ChangeStatus(int statusId) {
    if (this.mCurrentAccount.statusType.statusId == statusId) {
      return;
    }
    this.mCurrentAccount.statusType = StatusType.findById(statusId);
    NotifyManager.showUserNotification(
      this.mCurrentAccount.statusType.iconId, 
      AppManager.aliwwInstance.getmCurrentAccount().getShowText(), 
      AppManager.appContext.getString(R.string.strNotifyInAliwwInfo), 
      false, null);
    this.mAliwwServiceUtil.changeStatus(statusId);
  }

  /**
   * now true runs every registered listener at once. false posts one run 1000 ms later on the main
   * thread and ignores further false calls until that run, e.g. ten presence updates in half a
   * second cause one refresh. Both paths run listeners only while AppManager.aliwwInstance and its
   * service util exist, and an immediate call does not cancel a pending delayed one.
   */
  public void refreshAllData(boolean now)
  {
    if (now) {
      if ((AppManager.aliwwInstance != null) && (AppManager.aliwwInstance.mAliwwServiceUtil != null))
      {
        if (this.mDataRefreshListeners[0] != null) {
          this.mDataRefreshListeners[0].onDataRefresh();
        }
        if (this.mDataRefreshListeners[1] != null) {
          this.mDataRefreshListeners[1].onDataRefresh();
        }
        if (this.mDataRefreshListeners[2] != null) {
          this.mDataRefreshListeners[2].onDataRefresh();
        }
        if (this.mDataRefreshListeners[3] != null)
          this.mDataRefreshListeners[3].onDataRefresh();
      }
    }
    else
    {
      // a delayed refresh is already pending
      if (this.isHasUndoRefresh)
      {
        return;
      }

      this.isHasUndoRefresh = true;
      this.refreshHandler.postDelayed(new Runnable()
      {
        public void run() {
          if ((AppManager.aliwwInstance != null) && (AppManager.aliwwInstance.mAliwwServiceUtil != null))
          {
            if (AccountManager.this.mDataRefreshListeners[0] != null) {
              AccountManager.this.mDataRefreshListeners[0].onDataRefresh();
            }
            if (AccountManager.this.mDataRefreshListeners[1] != null) {
              AccountManager.this.mDataRefreshListeners[1].onDataRefresh();
            }
            if (AccountManager.this.mDataRefreshListeners[2] != null) {
              AccountManager.this.mDataRefreshListeners[2].onDataRefresh();
            }
            if (AccountManager.this.mDataRefreshListeners[3] != null)
              AccountManager.this.mDataRefreshListeners[3].onDataRefresh();
          }
          // Cleared after the run, even when the guard skipped the listeners, so later requests
          // can post again.
          AccountManager.this.isHasUndoRefresh = false;
        }
      }
      , 1000L);
    }
  }

  /**
   * These three names all map to refreshAllData; only refreshSystemMessage uses the delayed path.
   */
  public void refreshMainList()
  {
    refreshAllData(true);
  }

  public void refreshRecentList() {
    refreshAllData(true);
  }
  public void refreshSystemMessage() {
    refreshAllData(false);
  }

  public int getUnreadContactMessageCount() {
    return this.mContactList.getUnreadContactMessageCount();
  }

  /**
   * Finds or creates the model for a server contact and overwrites its group, recent message,
   * unread count, nickname, status and unescaped signature with the server's values; the black
   * mark is left to the caller.
   */
  public ContactModel ParseContactModel(Contact item) {
    ContactModel cm = this.mUsers.getUser(item.getContactId());
    if (cm == null)
    {
      cm = new ContactModel(item.getContactId());
      this.mUsers.addUser(cm);
    }
    cm.groupId = item.getGroupId();
    cm.recentMessage = item.getRecentMessage();
    cm.unreadCnt = item.getUnreadCount();
    cm.setNickName(item.getNickname());
    cm.statusType = StatusType.findById(item.getPresence());
    cm.accountRemark = UIHelper.unescapeXml(item.signature);

    return cm;
  }

  /**
   * Get-or-create by id. It never returns null, and for an unknown id it adds a fresh model with
   * default fields to mUsers.
   */
  public ContactModel ParseContactModel(String contactId) {
    ContactModel cm = this.mUsers.getUser(contactId);
    if (cm == null)
    {
      cm = new ContactModel(contactId);
      this.mUsers.addUser(cm);
    }
    return cm;
  }

  /**
   * Clears all messages on the service. Then, under each engine's lock, it zeroes every contact's
   * unread count and recent message and every group's unread count, cancels message and contact
   * notifications, and refreshes at once.
   */
  public void deleteAllMsg()
  {
    this.mAliwwServiceUtil.removeAllMessages();
    ContactModel cm;
    synchronized (this.mUsers) {
      for (Map.Entry userIter : (Set<Map.Entry>) this.mUsers.getContacts().entrySet()) {
        cm = (ContactModel)userIter.getValue();
        cm.unreadCnt = 0;
        cm.recentMessage = null;
      }
    }

    synchronized (this.mGroups) {
      for (Map.Entry groupIter : (Set<Map.Entry>) this.mGroups.getGroups().entrySet()) {
        GroupModel gm = (GroupModel)groupIter.getValue();
        gm.mUnreadMsgCnt = 0;
      }
    }
    NotifyManager.cancelMessageNotification(0L);
    NotifyManager.cancelContactNotification((String) null);

    refreshAllData(true);
  }

  public long getContactPosition(ContactModel cm) {
    // contacts outside any group (and not blacklisted) have no position in the list
    if ((cm.groupId != GroupModel.INVALID_GROUP_ID) || (cm.isBlack))
    {
      int groupPosition = this.mContactList.getGroupPosition(
        cm.groupId, cm.isBlack);
      long childPosition = this.mContactList.getContactPositionInGroup(
        groupPosition - 2, cm);
      return ExpandableListView.getPackedPositionForChild(
        groupPosition, (int)childPosition);
    }

    return ExpandableListView.getPackedPositionForChild(-1, -1);
  }

  public void setMessageListener(MessageListener listener)
  {
    this.mMessageListener = listener;
  }

  public void setOpContactListener(OpContactListener listener) {
    this.mOpContactListener = listener;
  }
  public MessageListener getMessageListener() {
    return this.mMessageListener;
  }

  public void setLoginStatusListener(LoginStatusListener listener)
  {
    if (listener == null)
      AliLog.debug("AccountManager", "set LoginStatusListener null");
    else {
      AliLog.debug("AccountManager", "set LoginStatusListener" + 
        listener.getClass().getName());
    }
    this.mLoginStatusListener = listener;
  }

  /**
   * Clears what is kept per login: users, the signature updater, the service connection, the
   * contact list and then the account. It also clears AppManager.aliwwInstance and the server-time
   * offset and cancels notifications; mGroups and the listeners are not cleared here.
   */
  public void CleanUp() {
    AliLog.debug("AccountManager", "CleanUp");

    this.mUsers.clear();

    if (this.mSignatureUpdateUtil != null) {
      this.mSignatureUpdateUtil.stop();
      this.mSignatureUpdateUtil = null;
    }

    if (this.mAliwwServiceUtil != null) {
      this.mAliwwServiceUtil.disconnect();
      this.mAliwwServiceUtil = null;
    }

    if (this.mContactList != null) {
      this.mContactList.mChildData.clear();
      this.mContactList.mGroupData.clear();
      this.mContactList = null;
    }
    setmCurrentAccount(null);
    this.mLoginStatus = 0;

    AppManager.aliwwInstance = null;
    AppManager.dxServerTime = 0L;
    NotifyManager.cancelAllNotifications();
  }

  /**
   * Closes the list tab and all tracked windows, asks the service to log out, then goes offline
   * with full cleanup.
   */
  public void Exit() { if (ListTab.instance != null) {
      ListTab.instance.finish();
    }
    WindowManager.finishAll();

    if (this.mAliwwServiceUtil != null)
      this.mAliwwServiceUtil.logout();
    DoOffline(true);
  }

  public LoginStatusListener getLoginStatusListener() {
    return this.mLoginStatusListener;
  }

  public OfflineListener getOfflineListener() {
    return this.mOfflineListener;
  }

  /**
   * Falls back to ContactNode's text for ids without a model; this lookup never creates one.
   */
  public String getShowText(String contactId) {
    String showName = contactId;
    ContactModel cm = this.mUsers.getUser(contactId);
    if (cm != null) {
      showName = cm.getShowText();
    } else {
      showName = ContactNode.getShowText(contactId);
    }
    return showName;
  }

  public void setStatusNotifyListener(StatusNotifyListener listener)
  {
    this.mStatusNotifyListener = listener;
  }

  /**
   * Slots 0 to 3 match the array made in the constructor; other indexes are ignored, and null
   * clears a slot.
   */
  public void setDataRefreshListener(DataRefreshListener listener, int index)
  {
    if ((index < 0) || (index >= 4)) {
      return;
    }
    this.mDataRefreshListeners[index] = listener;
  }

  public StatusNotifyListener getStatusNotifyListener() {
    return this.mStatusNotifyListener;
  }

  public void setOfflineListener(OfflineListener listener) {
    if (listener == null)
      AliLog.debug("AccountManager", "Set mOfflineListener = null");
    else {
      AliLog.debug("AccountManager", 
        "Set mOfflineListener = " + 
        listener.getClass().getName());
    }
    this.mOfflineListener = listener;
  }

  public void setmCurrentAccount(Account mCurrentAccount) {
    this.mCurrentAccount = mCurrentAccount;
  }
  public void setmContactInfoListener(ContactInfoListener mContactInfoListener) {
    this.mContactInfoListener = mContactInfoListener;
  }

  public ContactInfoListener getmContactInfoListener() {
    return this.mContactInfoListener;
  }

  /**
   * Wraps each known contact in an AliHashMap under the key "user" and adds it to the list handed
   * to the adapter, holding the users lock while reading.
   */
  public SearchAdapter getSearchAdapter(Context context, ExpandableListView exListView, View searchListView)
  {
    List data = new ArrayList();

    SearchAdapter adapter = new SearchAdapter(context, data, 
      R.layout.search_list_item, 
      exListView, searchListView);
    synchronized (this.mUsers) {
      for (Map.Entry item : (Set<Map.Entry>) this.mUsers.getContacts().entrySet()) {
        AliHashMap map = new AliHashMap();

        ContactModel cm = (ContactModel)item.getValue();
        cm.getContactName();
        cm.getNickName();
        map.put("user", cm);
        data.add(map);
      }
    }
    return adapter;
  }

  /**
   * Used when messaging a blacklisted contact. It drops that contact's queued messages and returns
   * true if the contact's chat is visible and a finish dialog appears. Otherwise it returns false,
   * after showing an error notification only if something had been queued.
   */
  public boolean notifyBlackTalkingContact(ContactModel cm)
  {
    boolean result = clearUnsendMessage(cm.contact);

    if ((TalkingActivity.current != null) && 
      (TalkingActivity.current.contactId.equals(cm.contact)) && 
      (TalkingActivity.current.visible)) {
      String format = cm.getShowText() + AppManager.appContext.getString(R.string.Black_Talking_Error_Text);

      if (UIHelper.showFinishDialog(TalkingActivity.current, cm.getShowText() + 
        AppManager.appContext.getString(R.string.Black_Talking_Error_Text))) {
        return true;
      }
    }

    if (result) {
      NotifyManager.showSendErrorNotification(cm, 
        R.string.TErrorForTalkWithBlack);
    }

    return false;
  }

  public Account getmCurrentAccount() {
    return this.mCurrentAccount;
  }

  /**
   * Entry point for sending text; a null id or body returns false. At status 2 the text goes
   * straight to sendMessageAfterLogin with listener notification. Before that, it is held in
   * shouldSendMsgAfterLoginScuess, the listener sees it marked unsent, and true means accepted,
   * not sent.
   */
  public boolean sendMessage(String toUserId, String body) {
    if ((toUserId == null) || (body == null)) {
      return false;
    }
    ContactModel cm = ParseContactModel(toUserId);

    if (this.mLoginStatus == 2) {
      return sendMessageAfterLogin(toUserId, body, true);
    }

    // not fully logged in yet: queue the message until login completes
    ContactMessageModel message = new ContactMessageModel(toUserId, 0L, body, 
      AppManager.dxServerTime + SystemClock.elapsedRealtime(), 
      0);
    synchronized (this.shouldSendMsgAfterLoginScuess) {
      List msgList = 
        (LinkedList)this.shouldSendMsgAfterLoginScuess
        .get(toUserId);
      if (msgList == null) {
        msgList = new LinkedList();
        this.shouldSendMsgAfterLoginScuess.put(toUserId, msgList);
      }
      msgList.add(message);
    }

    if (this.mMessageListener != null) {
      this.mMessageListener.onMessageReceivedWithFlag(cm, message, 
        false);
    }
    return true;
  }

  /**
   * Sends a message the caller already shows, so the message listener is not told again.
   */
  public boolean sendImMessage(ContactMessageModel message) {
    return message != null && sendMessageAfterLogin(message.contatId, message.body, false);
  }

  /**
   * Sends only at status 2; any other status returns false with no effect. A contact in a friend
   * group, or one marked sendable in RecentContactMgr, is sent at once; any other contact is
   * treated as an unknown stranger. Either way the recent message is updated and the UI refreshed
   * at once, and with showNotify the listener learns whether it was sent. Only an immediate send
   * returns true.
   */
  public boolean sendMessageAfterLogin(String toUserId, String body, boolean showNotify)
  {
    if (this.mLoginStatus != 2) {
      return false;
    }

    // Stamped with server time: the elapsedRealtime clock shifted by AppManager.dxServerTime.
    ContactMessageModel message = new ContactMessageModel(toUserId, 0L, body, 
      AppManager.dxServerTime + SystemClock.elapsedRealtime(), 
      0);
    boolean sendSuccess = false;
    ContactModel cm = ParseContactModel(toUserId);

    boolean kownStranger = GroupModel.isFriendGroup(cm.groupId);

    kownStranger = (kownStranger) || (this.mRecentContactMgr.isContactCanSentMsg(toUserId));

    if (!kownStranger) {
      // unknown stranger: ask for the verify type and hold the message until it is known
      sendSuccess = false;
      this.mAliwwServiceUtil.getContactVerify(toUserId, 0);

      List msgList = (LinkedList)this.unSendStrangerMsgs.get(toUserId);
      if (msgList == null) {
        msgList = new LinkedList();
        this.unSendStrangerMsgs.put(toUserId, msgList);
      }
      msgList.add(message);
    } else {
      sendSuccess = true;
      this.mRecentContactMgr.addRecentContact(cm);
      this.mAliwwServiceUtil.sendMessage(toUserId, body);
    }
    cm.recentMessage = body;
    refreshAllData(true);

    if ((showNotify) && (this.mMessageListener != null)) {
      this.mMessageListener.onMessageReceivedWithFlag(cm, message, 
        sendSuccess);
    }

    return sendSuccess;
  }

  /**
   * Unread counts are subtracted from the contact's group and, for blacklisted contacts, also from
   * the blacklist group. Unknown ids and null do nothing.
   */
  public void resetUnreadForContact(String contactId) {
    if (contactId != null) {
      ContactModel cm = this.mUsers.getUser(contactId);
      if (cm != null) {
        this.mContactList.subtractGroupUnreadCount(cm.groupId, 
          cm.unreadCnt);
        if (cm.isBlack) {
          this.mContactList.subtractGroupUnreadCount(GroupModel.BLACK_GROUP_ID, 
            cm.unreadCnt);
        }
        cm.unreadCnt = 0;
        NotifyManager.cancelContactNotification(contactId);
        refreshAllData(true);
      }
    }
  }

  /**
   * Unlike deleteAllMsg, which sets recentMessage to null, this leaves an empty string. Unread is
   * reset first, so group counts drop before the service clears the history.
   */
  public void removeContactAllMessage(String contactId) {
    if (contactId != null) {
      resetUnreadForContact(contactId);
      ContactModel cm = this.mUsers.getUser(contactId);
      if (cm != null) {
        cm.recentMessage = "";
      }
      this.mAliwwServiceUtil.clearChatHistory(contactId);
    }
  }

  /**
   * Only asks the service for the change; mVerifyType itself is assigned in
   * handleChangeVerifyStatus and handlerVerifyType. A null Integer throws on unboxing.
   */
  public void setVerifyType(Integer verifyType) {
    if (this.mCurrentAccount.mVerifyType != verifyType.intValue())
      this.mAliwwServiceUtil.changeVerifyType(verifyType);
  }

  /**
   * Builds the per-connection managers on the current service util's connection, so it must run
   * while mAliwwServiceUtil is set; CleanUp nulls it.
   */
  public void initConnection()
  {
    AliLog.debug("AccountManager", "initConnection");
    this.mFastReplyMgr = new FastReplyMgr(this.mAliwwServiceUtil.connection);
    this.mTalkingContactMgr = new TalkingContactMgr(this.mAliwwServiceUtil.connection, this);
    this.mRecentContactMgr = new RecentContactMgr(this.mAliwwServiceUtil.connection, this);
    this.mSystemMessageMgr = new SystemMessageMgr(this.mAliwwServiceUtil.connection, this);
    this.mContactMessageMgr = new ContactMessageMgr(this.mAliwwServiceUtil.connection, this);
  }

  /**
   * Creates empty engines, the four refresh slots, a main-thread Handler and the two message
   * queues, then the contact list, service util, settings and signature updater, each of which
   * except the settings receives this manager.
   */
  public AccountManager()
  {
    this.mCurrentAccount = null;

    this.mLoginStatus = 0;

    this.mUsers = new UserEnginer();
    this.mGroups = new GroupEnginer();

    this.mLoginStatusListener = null;
    this.mStatusNotifyListener = null;
    this.mOfflineListener = null;
    this.mOpContactListener = null;

    this.mDataRefreshListeners = new DataRefreshListener[4];

    this.refreshHandler = new Handler(Looper.getMainLooper());
    this.isHasUndoRefresh = false;

    this.currentMsgRecvTime = 0L;
    this.currentFriednOnlineTime = 0L;

    this.shouldSendMsgAfterLoginScuess = new HashMap();
    this.unSendStrangerMsgs = new HashMap();

    this.mContactInfoListener = null;
    AliLog.debug("AccountManager", "AccountManager");

    this.mContactList = new ContactList(this);
    this.mAliwwServiceUtil = new AliwwServiceUtil(this);
    this.mSettingMgr = new SetttingManager(AppManager.appContext);
    this.mSignatureUpdateUtil = new SignatureUpdateUtil(this);
  }

  /**
   * Carries one signature change from doInBackground to ASyncChangeSignature's UI-thread
   * callbacks; in the final result only lastContact is set.
   */
  class SignatureModel
  {
    String oldSign;
    String newSign;
    ContactModel lastContact;

    public SignatureModel(String oldSign, String newSign, ContactModel lastContact)
    {
      this.oldSign = null;
      this.newSign = null;
      this.lastContact = null;

      this.oldSign = oldSign;
      this.newSign = newSign;
      this.lastContact = lastContact;
    }
  }

  /**
   * Carries one status change from doInBackground to ASyncChangeStatus's UI-thread callbacks; the
   * final result has no old type.
   */
  class StatusModel
  {
    StatusType oldStatusType;
    StatusType newStatusType;
    ContactModel lastContact;

    public StatusModel(StatusType oldStatusType, StatusType newStatusType, ContactModel lastContact)
    {
      this.oldStatusType = null;
      this.newStatusType = null;
      this.lastContact = null;

      this.oldStatusType = oldStatusType;
      this.newStatusType = newStatusType;
      this.lastContact = lastContact;
    }
  }
}
