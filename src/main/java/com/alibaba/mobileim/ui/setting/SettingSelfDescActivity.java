/*
 * Edits the user's signature. The text box starts with the account's current signature, and a
 * counter shows how many characters remain under the max_selfDesc_length resource. Pressing the
 * title button trims the text and sends it through setSignatures while a progress bar is shown. On
 * success it shows a toast, sets RESULT_OK and closes; on error, or when there is no account, it
 * hides the progress bar and shows a failure toast. With no network it only shows a toast.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SettingSelfDescActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = SettingSelfDescActivity.class.getSimpleName();

    private EditText selfDescText;
    private IWangXinAccount mAccount;
    private ProgressBar settingProfileProgress;

    /**
     * Decoded in init and recycled in onDestroy.
     */
    private Bitmap defaultHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_ExchangeSignature");
        }
        setContentView(R.layout.setting_selfdesc);

        init();
    }

    private void init() {
        defaultHead = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
        mAccount = WangXinApi.getInstance().getAccount();
        setTitle(R.string.setting_selfdesc_title);
        setBackListener();
        setButtonListener(this, getResources().getString(R.string.save));
        ((TextView) findViewById(R.id.title_button)).setBackgroundDrawable(null);

        selfDescText = (EditText) findViewById(R.id.selfDesc);
        settingProfileProgress = (ProgressBar) findViewById(R.id.setting_profile_progress);
        if (mAccount != null) {
            selfDescText.setText(mAccount.getSignatures());
        }
        // Places the cursor at the end of the preloaded signature.
        selfDescText.setSelection(selfDescText.length());

        final int maxCount = this.getResources().getInteger(
                R.integer.max_selfDesc_length);
        final TextView selfDescTextCount = (TextView) this.findViewById(R.id.setting_profile_selfdesc_count);
        // The counter is preset only when a signature exists; otherwise it keeps the layout's text
        // until the first edit.
        if (mAccount != null && mAccount.getSignatures() != null) {
            int count = maxCount - mAccount.getSignatures().length();
            if (count < 0)
                count = 0;
            selfDescTextCount.setText("" + count);
        }
        selfDescText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is the limit minus the current length, clamped at 0. With a
                // limit of 30, a 35-character text shows 0. Input is not truncated here; only the
                // number changes.
                int count = maxCount - s.length();
                if (count < 0)
                    count = 0;
                selfDescTextCount.setText("" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_button) {
            TBS.Adv.ctrlClicked("WangXin_ExchangeSignature", CT.Button, "Exchange");
            // The network check comes first, so no progress is shown when offline.
            if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                NotificationUtils.showToast(R.string.net_null, this);
            } else {
                // Progress becomes visible before the account check and is hidden again if there
                // is no account.
                settingProfileProgress.setVisibility(View.VISIBLE);
                String text = selfDescText.getText().toString();
                if (text != null) {
                    // Leading and trailing spaces are dropped before sending, and an all-space
                    // text is sent as an empty string.
                    text = text.trim();
                    if (mAccount == null) {
                        settingProfileProgress.setVisibility(View.GONE);
                        NotificationUtils.showToast(R.string.set_fail, this);
                        return;
                    }
                    mAccount.setSignatures(text, new IWxCallback() {
                        @Override
                        public void onError(int code, String info) {
                            // UI changes are posted through the progress bar's view so they run on
                            // its UI thread; the error info is logged.
                            settingProfileProgress.post(new Runnable() {
                                @Override
                                public void run() {
                                    settingProfileProgress.setVisibility(View.GONE);
                                    WxLog.w(tag, info);
                                    Toast.makeText(SettingSelfDescActivity.this,
                                            SettingSelfDescActivity.this.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(Object... result) {
                            NotificationUtils.showToast(SettingSelfDescActivity.this.getResources().getString(R.string.save_success), SettingSelfDescActivity.this);
                            // Reports success to a caller that started this screen for a result,
                            // then closes the screen.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap decoded in init, after the superclass teardown.
        if (defaultHead != null) {
            defaultHead.recycle();
        }
    }
}
