/*
 * Registration screen with two buttons. One sets AliwwLoginUtil.loggedIn and returns to login. The
 * other requests an account by SMS to a number picked from the SIM subscriber id, then returns to
 * login. Both listeners are bound again when the configuration changes.
 */
package com.alibaba.mobileim.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.widget.Button;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.AliwwLoginUtil;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.ResourceHelper;
import com.alibaba.mobileim.util.UIHelper;

public class WWRegisterActivity extends AliActivity {

  Button loginButton;
  Button freeCreateButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When restartPending is set, no views are built.
    if (restartPending) {
      return;
    }

    setContentView(ResourceHelper.getRegisterLayout(this));
    initViews();
  }

  private void initViews() {
    loginButton = (Button) findViewById(R.id.register_login_button);
    freeCreateButton = (Button) findViewById(R.id.register_free_create_button);

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The shared loggedIn flag is set before login restarts.
        AliwwLoginUtil.loggedIn = true;
        UIHelper.restartLogin(WWRegisterActivity.this, true);
      }
    });
    
    freeCreateButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imlsi = telephonyManager.getSubscriberId();
        // Without a readable subscriber id, only a toast is shown.
        if (imlsi == null) {
          NotifyManager.showShortToast(getString(R.string.RegisterSimMiss));
        } else {
          // The digit at index 4 is read before the prefix check.
          char c = imlsi.charAt(4);
          String number = null;
          // The SMS number depends on the network code of a "460" subscriber id
          if (imlsi.charAt(0) == '4' && imlsi.charAt(1) == '6' && imlsi.charAt(2) == '0') {
            // Digits 0, 2 and any unlisted digit share one number, while 1 and 3 each get their
            // own; e.g. an id starting 46001 selects 10600000002.
            switch (c) {
              case '0':
              case '2':
                number = "10600000001";
                break;
              case '1':
                number = "10600000002";
                break;
              case '3':
                number = "10600000003";
                break;
              default:
                number = "10600000001";
                break;
            }
            SmsManager smsManager = SmsManager.getDefault();
            PendingIntent sentIntent = PendingIntent.getBroadcast(WWRegisterActivity.this, 0,
                new Intent(), 0);
            // The body is TB with no delivery intent, and login restarts right away without
            // waiting for the send result.
            smsManager.sendTextMessage(number, null, "TB", sentIntent, null);
            NotifyManager.showShortToast(getString(R.string.RegisterSendSms));
            UIHelper.restartLogin(WWRegisterActivity.this, true);
          } else {
            NotifyManager.showShortToast(getString(R.string.RegisterNotOpen));
          }
        }
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // initViews must run again after loading the layout so both buttons get their listeners back.
    setContentView(ResourceHelper.getRegisterLayout(this));
    initViews();
    super.onConfigurationChanged(newConfig);
  }

}
