package com.cyrarex.kakalib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.UserTrackHelper;

/**
 * The scan SDK's screens: each reports its page's life to the user track under its page name,
 * when it has one and tracking is on.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private String pageName;

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private boolean tracked() {
        return pageName != null && KaKaLibConfig.needUserTrack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tracked()) {
            UserTrackHelper.onCreatePage(pageName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tracked()) {
            UserTrackHelper.onResumePage(pageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tracked()) {
            UserTrackHelper.onPausePage(pageName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tracked()) {
            UserTrackHelper.onDestroyPage(pageName);
        }
    }
}
