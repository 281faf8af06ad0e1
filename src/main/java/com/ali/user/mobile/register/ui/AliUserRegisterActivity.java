/*
 * Drives the first registration step. The page shows the calling code, lets the user pick another
 * region, and once the terms box is ticked sends the trimmed mobile number with that code to
 * RegisterService.preVerify. The code starts as 86 and is replaced by the SIM's region when it
 * appears in the region list, or by the region that the region page returns. A passing result
 * opens the SMS page with the number and code as extras, and a failing one shows its memo. A
 * result that carries a check-code URL instead shows the picture code row and loads it. init uses
 * every view field, so all of them must be assigned before it runs.
 */
package com.ali.user.mobile.register.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.register.RegisterService;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAbsTableView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUCheckboxWithLinkText;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegPreVerifyRes;

import java.io.InputStream;
import java.net.URL;

/**
 * First page of registering: the region and the mobile number that the account is made for, and
 * the agreement to the terms. A number that the service accepts goes on to the SMS page.
 */
public class AliUserRegisterActivity extends BaseFragmentActivity {

    /**
     * Ties the region page's answer to onActivityResult.
     */
    static final int REQUEST_REGION = 1;
    static final String EXTRA_MOBILE = "mobile";
    static final String EXTRA_COUNTRY_CODE = "countryCode";
    static final String EXTRA_REGION_NAME = "regionName";
    /**
     * Carries the registration token from the SMS page to the password page.
     */
    static final String EXTRA_TOKEN = "token";

    protected AUCheckCodeGetter mCheckCode;
    protected TextView mTaobaoProtocol;
    protected Button mBindConfirm;
    protected AUCheckboxWithLinkText mCheckBox;
    protected AUInputBox mInputBox;
    protected AUAbsTableView mChoiceRegion;
    protected View mRegisterView;
    protected AUTitleBar mRegisterTitle;

    /**
     * Digits of the calling code without the plus; it goes to preVerify, where 86 adds the
     * 11-digit rule.
     */
    private String mCountryCode = "86";
    /**
     * The last check-code URL from the service; it stays null until one arrives, and reloading the
     * picture needs it.
     */
    private String mCheckCodeUrl;

    protected void init() {
        mRegisterTitle.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChoiceRegion.setLeftText(getString(R.string.alimember_region));
        // Shows only "+86" until the SIM or a picked region adds a name in front.
        mChoiceRegion.setRightText("+" + mCountryCode);
        mChoiceRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliUserRegisterChoiceRegionActivity_.intent(AliUserRegisterActivity.this).startForResult(REQUEST_REGION);
            }
        });
        mCheckBox.getLinkTextView().setText(R.string.alimember_agree);
        mTaobaoProtocol.setText(R.string.alimember_protocol);
        // The picture code row starts hidden and shows only when a result carries a check-code
        // URL.
        mCheckCode.setVisibility(View.GONE);
        mCheckCode.setOnImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the picture shows the loading state and reloads from the last URL.
                changeButtonStatus(true);
                getCheckCodeUrlThread();
            }
        });
        mBindConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the terms box is ticked.
                if (!mCheckBox.getCheckBox().isChecked()) {
                    toast(getString(R.string.alimember_agree_first), Toast.LENGTH_SHORT);
                    return;
                }
                showProgress(getString(R.string.alimember_wait));
                doPreSms();
            }
        });
        // Runs last, so a SIM region overwrites the default that was shown above.
        getCountryCode();
    }

    /**
     * The region of the SIM card, when it is one of the list, is the one offered first.
     */
    public void getCountryCode() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // With no telephony service iso stays null, and equalsIgnoreCase(null) is false, so the
        // default region stays.
        String iso = manager == null ? null : manager.getSimCountryIso();
        for (String region : getResources().getStringArray(R.array.alimember_regions)) {
            // The pipe is escaped because split takes a regex. parts[1] is shown as the name,
            // parts[2] is the calling code and parts[3] is matched against the SIM ISO code, so
            // each entry needs at least four parts or this throws.
            final String[] parts = region.split("\\|");
            if (parts[3].equalsIgnoreCase(iso)) {
                // Every matching entry posts an update, so with several matches the last one in
                // the array wins.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCountryCode = parts[2];
                        mChoiceRegion.setRightText(parts[1] + " +" + parts[2]);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer with data to the region request changes the region; leaving that page
        // another way keeps the current one.
        if (requestCode == REQUEST_REGION && resultCode == RESULT_OK && data != null) {
            mCountryCode = data.getStringExtra(EXTRA_COUNTRY_CODE);
            mChoiceRegion.setRightText(data.getStringExtra(EXTRA_REGION_NAME) + " +" + mCountryCode);
        }
    }

    public void doPreSms() {
        // The number is trimmed here and again for the SMS intent, so preVerify and the next page
        // see the same digits.
        afterDoPreSms(RegisterService.getInstance().preVerify(mCountryCode, mInputBox.getInputedText().trim()));
    }

    public void afterDoPreSms(RegPreVerifyRes tRes) {
        dismissProgress();
        // A check-code URL wins over the status: the row is shown and loaded, and the user stays
        // on this page.
        if (tRes.checkCodeUrl != null) {
            mCheckCodeUrl = tRes.checkCodeUrl;
            changeButtonStatus(true);
            getCheckCodeImage(mCheckCodeUrl);
        } else if (tRes.resultStatus == RegisterService.SUCCESS) {
            // The SMS page receives the trimmed number and the calling code in use now.
            Intent intent = AliUserRegisterSMSActivity_.intent(this).get();
            intent.putExtra(EXTRA_MOBILE, mInputBox.getInputedText().trim());
            intent.putExtra(EXTRA_COUNTRY_CODE, mCountryCode);
            startActivity(intent);
        } else {
            toast(tRes.memo, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the picture check code row, loading, or hides it.
     */
    public void changeButtonStatus(boolean hasCheckcode) {
        mCheckCode.setVisibility(hasCheckcode ? View.VISIBLE : View.GONE);
        // Showing the row also starts its loading state, and hiding it stops that state.
        mCheckCode.showLoading(hasCheckcode);
    }

    public void getCheckCodeUrlThread() {
        // Without a URL there is nothing to load, so only the loading state ends.
        if (mCheckCodeUrl != null) {
            getCheckCodeImage(mCheckCodeUrl);
        } else {
            stopAnimation();
        }
    }

    public void getCheckCodeImage(String url) {
        try {
            // The stream is closed in finally whether or not decoding works; any failure, such as
            // a bad URL, only ends the loading state.
            InputStream in = new URL(url).openStream();
            try {
                afterSetImage(Drawable.createFromStream(in, "checkcode"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            stopAnimation();
        }
    }

    public void afterSetImage(Drawable drawable) {
        mCheckCode.setImage(drawable);
        // Loading ends once the picture is set.
        stopAnimation();
    }

    public void stopAnimation() {
        mCheckCode.showLoading(false);
    }
}
