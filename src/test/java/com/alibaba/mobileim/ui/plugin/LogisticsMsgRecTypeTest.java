/*
 * Opens the logistics message setting for plugin id 1 with ONLY_RECEIVE as its current type and
 * checks that the matching radio button is checked. Tapping not_receive is expected to finish the
 * screen with the NOT_RECEIVE type as its result code. It also leaves push 0 in the cached plugin
 * setting for id 1 under the account's lid.
 */
package com.alibaba.mobileim.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The logistics message setting shows the current choice and keeps a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsMsgRecTypeTest {

    @Test
    public void aNewChoiceIsKept() throws Exception {
        IWangXinAccount account = SignedIn.app("28msgrec", "secret");
        // The current choice comes in as an extra, alongside the plugin id that the saved setting
        // is later looked up by.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsMsgRecTypeActivity.class)
                .putExtra(LogisticsMsgRecTypeActivity.PLUGIN_ID, 1L)
                .putExtra(LogisticsMsgRecTypeActivity.MSG_REC_TYPE, YWTribeMsgRecType.ONLY_RECEIVE.type);
        final LogisticsMsgRecTypeActivity screen = Robolectric.buildActivity(LogisticsMsgRecTypeActivity.class, intent).setup().get();
        RadioGroup choices = (RadioGroup) screen.findViewById(R.id.msg_rec_set_radio_group);
        // Runs posted main-thread work so the radio group reflects the passed type before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.only_receive, choices.getCheckedRadioButtonId());

        // A single tap on a different choice is enough; the screen saves it and finishes without a
        // further confirm.
        choices.findViewById(R.id.not_receive).performClick();
        SignedIn.waitFor(screen::isFinishing);
        assertEquals(YWTribeMsgRecType.NOT_RECEIVE.type, shadowOf(screen).getResultCode());
        // The personal settings are keyed by the account's lid, and the plugin setting within them
        // by the same id 1 passed to the screen.
        assertEquals(0, YWIMPersonalSettings.getInstance(account.getLid()).getPluginSettingsCache().get(1L).getItems().getPush());
    }
}
