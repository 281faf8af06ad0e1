/*
 * Checks the profile settings screens against the HTTP API server. Each test signs in, opens the
 * profile screen and clicks a row by its position in the row list, with the gender row at index 3,
 * the head at 1 and the region at 4, then follows the screen that row starts. Results are read
 * back from the account, or from a freshly built profile screen when the displayed text is
 * checked.
 */
package com.alibaba.mobileim.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.taobao.qui.component.menuitem.CoMenuNavView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile settings open with their rows, and a gender chosen from the gender row reads back
 * on the account and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void genderChangeReadsBack() throws Exception {
        final IWangXinAccount account = SignedIn.app("profileuser", "secret");
        SettingProfileActivity profile = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) profile.findViewById(R.id.profile_setting_list_view);
        // Index 3 of the row list is the gender row; the gender screen is built from the intent
        // its click started.
        rows.getChildAt(3).performClick();
        SettingGenderActivity gender = Robolectric.buildActivity(SettingGenderActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        gender.findViewById(R.id.profile_gender_male).performClick();
        // Choosing male makes the account report gender 1 once the change is saved.
        SignedIn.waitFor(() -> account.getGender() == 1);

        // A new profile screen is built so the gender row shows the saved value rather than the
        // old screen's state.
        profile = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
        rows = (ViewGroup) profile.findViewById(R.id.profile_setting_list_view);
        assertTrue(texts(rows.getChildAt(3)).contains(profile.getString(R.string.male)));
    }

    @Test
    public void accountWithoutAvatarShowsTheDefaultHead() throws Exception {
        SignedIn.app("profilenohead", "secret");
        SettingProfileActivity profile = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) profile.findViewById(R.id.profile_setting_list_view);
        // Row 1 is a nav row whose right image is the head; without an avatar it must still hold a
        // non-null bitmap.
        Drawable head = ((CoMenuNavView) rows.getChildAt(1)).getRightImageView().getDrawable();
        assertTrue(head instanceof BitmapDrawable && ((BitmapDrawable) head).getBitmap() != null);
    }

    @Test
    public void aCityChangeKeepsTheProvince() throws Exception {
        final IWangXinAccount account = SignedIn.app("profilearea", "secret");
        saveRegion("浙江", "杭州");
        SignedIn.waitFor(() -> "杭州".equals(account.getCity()));
        // Only the city is typed this time, so the province must keep the value saved before.
        saveRegion(null, "宁波");
        SignedIn.waitFor(() -> "宁波".equals(account.getCity()));
        assertEquals("浙江", account.getProvince());
    }

    /** the region row of the profile: the province typed unless null, the city typed, then save */
    private static void saveRegion(String province, String city) throws Exception {
        SettingProfileActivity profile = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
        ((ViewGroup) profile.findViewById(R.id.profile_setting_list_view)).getChildAt(4).performClick();
        Activity region = Robolectric.buildActivity(SettingAddressActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // The region form is the first child of the content view; its children are the province
        // field, the city field and the save button, in that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) region.findViewById(android.R.id.content)).getChildAt(0);
        // With a null province the field is left as the screen filled it in.
        if (province != null) {
            ((EditText) form.getChildAt(0)).setText(province);
        }
        ((EditText) form.getChildAt(1)).setText(city);
        form.getChildAt(2).performClick();
    }

    /**
     * Depth-first: the view's own text comes first, then each child's texts in order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
