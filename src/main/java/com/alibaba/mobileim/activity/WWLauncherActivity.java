/*
 * Launcher screen that decides where a start leads, driven by one Handler whose messages carry a
 * step code in arg1. Code 1 builds an AliwwLoginUtil that is given the same handler. Codes 2000
 * and 2001 check the bound IM service and branch on the login status code: local login (4),
 * bound-account fetch (3), the welcome view, or restarting login. Codes 5555 and 5556 settle the
 * account fetch. The busy flag swallows back presses while work is pending. The activity registers
 * itself as login-status and offline listener on the shared AccountManager and removes itself in
 * onDestroy.
 */
package com.alibaba.mobileim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.LoginStatusListener;
import com.alibaba.mobileim.listener.OfflineListener;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AccountManager;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.AliLog;
import com.alibaba.mobileim.util.AliwwLoginUtil;
import com.alibaba.mobileim.util.IMServiceMgr;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.ResourceHelper;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;

public class WWLauncherActivity extends AliActivity implements Handler.Callback,
    LoginStatusListener, OfflineListener {

  private static final String TAG = "WWLauncherActivity";

  /**
   * Holds the most recently created launcher so the next onCreate can finish the older one;
   * onDestroy clears it only if it still points at that activity.
   */
  public static WWLauncherActivity instance = null;

  RelativeLayout loginingLayout;
  TextView infoText;
  TextView welcomeText;
  TextView accountTypeText;
  TextView statusText;
  Button changeButton;
  Handler handler;

  /**
   * True while back presses are swallowed; only the welcome paths set it false, and error, logout
   * and change callbacks set it back to true.
   */
  boolean busy = true;
  /**
   * Makes only one of the bound-account reply (5555) and its timeout (5556) take effect, whichever
   * arrives first; code 3 resets it before each fetch.
   */
  boolean accountRequested = false;
  /**
   * Limits codes 2000 and 2001 to one run per layout; onConfigurationChanged clears it so the
   * check can run again.
   */
  boolean serviceReady = false;
  AliwwLoginUtil loginUtil = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Only one launcher stays alive: the previous one is finished before this one becomes the
    // shared instance.
    if (instance != null) {
      instance.finish();
    }
    instance = this;

    AppManager.getInstance(this);
    super.onCreate(savedInstanceState);

    // When restartPending is set, no layout or handler is created, so no step message is ever
    // posted.
    if (restartPending) {
      return;
    }

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(ResourceHelper.getLauncherLayout(this));
    initViews();

    handler = new Handler(this);
    Message m = handler.obtainMessage();
    m.arg1 = 1;

    // Status 0 delays the first step (code 1) by 2000 ms; any other status posts it at once.
    int accountState = AliwwLoginUtil.getLoginStatusCode();
    if (accountState == 0) {
      handler.sendMessageDelayed(m, 2000);
    } else {
      handler.sendMessage(m);
    }

    // Notifications are kept only for status 2, which handleMessage later answers by restarting
    // login.
    if (accountState != 2) {
      NotifyManager.cancelAllNotifications();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Loading the layout again replaces every view reference, so serviceReady is cleared and code
    // 1 rebuilds the login util to run the flow again.
    setContentView(ResourceHelper.getLauncherLayout(this));
    initViews();
    serviceReady = false;
    sendStatus(1);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean interceptBack() {
    // Back is consumed while busy; otherwise the base class decides.
    return busy ? true : super.interceptBack();
  }

  private void showErrorResource(int id) {
    showErrorDialog(getString(id));
  }

  /**
   * Cleans up the current account manager first; confirming and cancelling both restart login, so
   * each caller of this dialog ends on the login screen.
   */
  private void showErrorDialog(String msg) {
    if (AppManager.aliwwInstance != null) {
      AppManager.aliwwInstance.CleanUp();
    }
    AlertDialog.Builder build = new AlertDialog.Builder(this);
    build.setMessage(msg).setCancelable(true).setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        UIHelper.restartLogin(WWLauncherActivity.this, true);
      }
    });
    build.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        UIHelper.restartLogin(WWLauncherActivity.this, true);
      }

    });
    build.create().show();
  }

  @Override
  public void onOffline() {
    busy = true;
    // The listener is removed before the dialog so this activity gets no further offline callbacks
    // while it is shown.
    AppManager.aliwwInstance.setOfflineListener(null);
    showErrorResource(R.string.SForceDisconnect);
  }

  @Override
  public void onOfflineReset() {
    busy = true;
    AppManager.aliwwInstance.setOfflineListener(null);
    showErrorResource(R.string.SNetworkError);
  }

  @Override
  public void onOfflineTimeout() {
  }

  /**
   * Unlike showErrorDialog, confirming here finishes the launcher, while cancelling still restarts
   * login.
   */
  @Override
  public void onOfflineLogout() {
    if (AppManager.aliwwInstance != null) {
      AppManager.aliwwInstance.CleanUp();
    }
    AlertDialog.Builder build = new AlertDialog.Builder(this);
    build.setMessageId(R.string.IMService_Failed_Notify_Text).setCancelable(true)
        .setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
    build.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        UIHelper.restartLogin(WWLauncherActivity.this, true);
      }

    });
    build.create().show();
  }

  @Override
  public void onLoginStatusChanged(final String resultCode, final int mode) {
    busy = true;
    // The result code string itself becomes the dialog message.
    showErrorDialog(resultCode);
  }

  @Override
  public void onLoginError(String resultCode, int mode) {
    // Only mode 2 is handled: it opens login with update_flag 2; other modes are ignored.
    if (mode == 2) {
      Intent it = new Intent();
      it.putExtra("update_flag", 2);
      UIHelper.startLogin(this, true, it);
    }
  }

  @Override
  public void onLogoutStatus(String resultCode, int mode) {
    busy = true;
    UIHelper.restartLogin(this, true);
  }

  // Util functions
  protected void showWelcome() {
    // Needs aliwwInstance with a current account. Each label is extended only when its value is
    // non-null, e.g. a contact name x gives the welcome string followed by ":x".
    loginingLayout.setVisibility(View.VISIBLE);
    infoText.setVisibility(View.GONE);
    String welcomeTxt = getString(R.string.LWelcome);

    String name = AppManager.aliwwInstance.getmCurrentAccount().getContactName();
    if (name != null) {
      welcomeTxt = welcomeTxt + ":" + name;
    }
    welcomeText.setText(welcomeTxt);

    accountTypeText.setText(null);

    String accoutType = AppManager.aliwwInstance.getmCurrentAccount().getContactType().displayName;
    if (accoutType != null) {
      accoutType = getString(R.string.LAccountType) + ":" + accoutType;
      accountTypeText.setText(accoutType);
    }
    setProgressBarVisibility(true);
    // The change button marks busy and posts code 6, which cleans up and reopens login with the
    // previous contact.
    changeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        busy = true;
        sendStatus(6);

      }
    });
  }

  private void initViews() {
    // Exceptions from view lookup are ignored, so fields after the failing lookup keep their
    // earlier values.
    try {
      RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.bg_lauch_back);
      backLayout.setBackgroundResource(ResourceHelper.getLoginBackgroundRes(ResourceHelper
          .getScreenType(this)));
      loginingLayout = (RelativeLayout) findViewById(R.id.logining_layout);
      infoText = (TextView) findViewById(R.id.lancher_info);
      welcomeText = (TextView) findViewById(R.id.logining_welcome_textview);
      accountTypeText = (TextView) findViewById(R.id.logining_account_type_textview);
      statusText = (TextView) findViewById(R.id.logining_logining_status_textview);
      changeButton = (Button) findViewById(R.id.logining_change_button);
    } catch (Exception e) {
    }
  }

  /**
   * Posting instead of calling handleMessage runs each step on a later turn of the message loop;
   * handler must already exist, which onCreate guarantees unless it returned early.
   */
  void sendStatus(int status) {
    Message m = handler.obtainMessage();
    m.arg1 = status;
    handler.sendMessage(m);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Returns true only for code 1, and for code 4 when no service util exists; every other code
    // returns false.
    boolean result = false;
    switch (msg.arg1) {
      case 1:
        AliLog.log(TAG, "LUNCHER_ACTION");
        loginUtil = new AliwwLoginUtil(handler);
        result = true;
        break;

      case 4:
        AliLog.log(TAG, "LUNCHER_LOCAL_LOGIN");
        AppManager.aliwwInstance.setLoginStatusListener(this);
        AppManager.aliwwInstance.setOfflineListener(this);

        // Without a service util, local login stops here and posts nothing.
        if (AppManager.aliwwInstance.mAliwwServiceUtil == null) {
          result = true;
          break;
        }
        // A connected service goes straight to the welcome view; otherwise the account is cleaned
        // up and code 5 restarts login.
        if (AppManager.aliwwInstance.mAliwwServiceUtil.isConnected()) {
          busy = false;
          showWelcome();
        } else {
          AppManager.aliwwInstance.CleanUp();
          sendStatus(5);
        }
        break;

      case 3:
        AliLog.log(TAG, "LUNCHER_NOTLOCAL_LOGIN");
        accountRequested = false;
        // Clearing accountRequested first lets the reply or timeout of this fetch be handled.
        loginUtil.startBoundAccountFetch(handler);
        break;

      case 2000:
        if (!serviceReady) {
          serviceReady = true;
          AliLog.log(TAG, "SERVICE_READY");
          // An unbound service ends the launcher; serviceReady stays true, so a later 2000 does
          // nothing.
          if (!IMServiceMgr.isBound()) {
            UIHelper.notifyServiceNotReadyAndFinish((Activity) this);
            break;
          }
          int state = AliwwLoginUtil.getLoginStatusCode();
          // Status 0 fetches the bound account (3); 2 and 5 restart login; 4 tries local login if
          // the account can log in, otherwise cleans up and fetches; 3 registers the listeners and
          // shows the welcome view. Other statuses do nothing.
          switch (state) {
            case 0:
              sendStatus(3);
              break;

            case 2:
              UIHelper.restartLogin(this, true);
              break;

            case 4:
              if (AppManager.aliwwInstance.getmCurrentAccount().isCanLogin()) {
                sendStatus(4);
              } else {
                AppManager.aliwwInstance.CleanUp();
                sendStatus(3);
              }
              break;

            case 3:
              AppManager.aliwwInstance.setLoginStatusListener(this);
              AppManager.aliwwInstance.setOfflineListener(this);
              busy = false;
              showWelcome();
              break;

            case 5:
              UIHelper.restartLogin(this, true);
              break;
          }
        }
        break;

      case 5:
        AliLog.log(TAG, "LUNCHER_NEW_LOGIN");
        UIHelper.restartLogin(this, true);
        break;

      case 7:
        AliLog.log(TAG, "LUNCHER_REG_LOGIN");
        UIHelper.startRegister(this, true);
        break;

      case 2001:
        if (!serviceReady) {
          // 2001 forwards to 2000 only when the service is bound and returned; otherwise it shows
          // a toast and finishes.
          if (!IMServiceMgr.isBound() || IMServiceMgr.getService() == null) {
            NotifyManager.showShortToast(getString(R.string.IMService_Not_Ready_Notify_Text));
            finish();
          } else {
            sendStatus(2000);
          }
        }
        break;

      case 5555:
        AliLog.log(TAG, "GET_BOUND_ACCOUNT_RET");
        if (!accountRequested) {
          accountRequested = true;
          // A null account with arg2 1 leads to registration (7), and a null account otherwise
          // leads to a new login (5). A non-null account becomes the current account of a fresh
          // AccountManager, followed by local login (4).
          Account account = (Account) msg.obj;
          if (account == null)
            if (msg.arg2 == 1) {
              sendStatus(7);
            } else
              sendStatus(5);
          else {
            AppManager.aliwwInstance = new AccountManager();
            AppManager.aliwwInstance.setmCurrentAccount(account);
            sendStatus(4);
          }
        }
        break;

      case 5556:
        AliLog.log(TAG, "GET_AUTO_ACCOUNT_TIMEOUT");
        if (!accountRequested) {
          accountRequested = true;
          sendStatus(5);
        }
        break;

      case 6:
        AliLog.log(TAG, "LUNCHER_CANCLE_LOGIN");
        String accont = null;
        if (AppManager.aliwwInstance != null) {
          // The current contact is read before cleanup so login can reopen with it as
          // point_send_from; this assumes a current account exists.
          accont = AppManager.aliwwInstance.getmCurrentAccount().contact;
          AppManager.aliwwInstance.CleanUp();
        }
        Intent intent = new Intent();
        if (accont != null) {
          intent.putExtra("point_send_from", accont);
        }
        UIHelper.startLogin(this, true, intent);
        break;

      default:
        break;
    }
    return result;
  }

  @Override
  protected void onDestroy() {
    // Clears the static reference only if no newer launcher has replaced it.
    if (instance == this) {
      instance = null;
    }

    UIHelper.removeOfflineListener((OfflineListener) this);
    UIHelper.removeLoginStatusListener((LoginStatusListener) this);

    if (handler != null) {
      // Drops pending step messages, including the delayed first one, so none runs after
      // destruction.
      handler.removeCallbacksAndMessages(null);
    }

    super.onDestroy();
  }
}
