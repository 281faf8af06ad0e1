/*
 * Signs in, waits for the account's plugin list to hold three catalogue plugins, and checks that
 * the manager shows all three as uninstalled. Two are installed from their detail screens, each
 * reached by tapping the manager row, and a freshly built manager then lists them as installed.
 * Uninstalling one goes through a confirm dialog, after which a new manager lists only the other.
 * The names helper reads a group's clickable rows and the detail helper clicks a named row and
 * builds the detail screen that click started.
 */
package com.alibaba.mobileim.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plugins of the gateway's catalogue: two install from their detail screens, show in the manager's
 * installed group, and one uninstalls after its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManageTest {

    @Test
    public void twoCataloguePluginsInstallShowInTheManagerAndOneUninstalls() throws Exception {
        final IWangXinAccount account = SignedIn.app("pluginuser", "secret");
        // Waits until the list fetched with argument 4 holds three plugins, so the manager is
        // built from the full catalogue.
        SignedIn.waitFor(() -> account.getPluginItemManager().getWXPluginItemList(4).size() == 3);
        PluginManageActivity manage = Robolectric.buildActivity(PluginManageActivity.class).setup().get();
        assertEquals(Arrays.asList("物流助手", "已买宝贝", "淘宝系统通知"), names(manage, R.id.plugin_uninstalled_layout));

        // Each install waits for the state button's label to turn to the uninstall caption, which
        // marks that plugin as installed before the next one starts.
        for (String name : new String[] {"物流助手", "已买宝贝"}) {
            final Button change = (Button) detail(manage, name).findViewById(R.id.plugin_changestate);
            change.performClick();
            SignedIn.waitFor(() -> change.getText().toString().equals("Plugin uninstall"));
        }
        // A new manager instance is built so its groups are laid out from the state after both
        // installs.
        manage = Robolectric.buildActivity(PluginManageActivity.class).setup().get();
        assertEquals(Arrays.asList("物流助手", "已买宝贝"), names(manage, R.id.plugin_installed_layout));

        // Uninstalling, unlike installing, first shows a confirm dialog, read here as the latest
        // AlertDialog.
        final Button change = (Button) detail(manage, "物流助手").findViewById(R.id.plugin_changestate);
        change.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uninstall this plugin?", shadowOf(confirm).getMessage().toString());
        // Confirming starts the uninstall; the label returning to the install caption marks it
        // done.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(() -> change.getText().toString().equals("Plugin install"));
        manage = Robolectric.buildActivity(PluginManageActivity.class).setup().get();
        assertEquals(Arrays.asList("已买宝贝"), names(manage, R.id.plugin_installed_layout));
    }

    /** the names of a group's rows */
    private static List<String> names(Activity manage, int group) {
        // Collects names in child order, skipping rows that have no name view or whose item view
        // has no click listener, so only clickable plugin rows count.
        List<String> names = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) manage.findViewById(group);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.plugin_manage_name);
            if (name != null && rows.getChildAt(i).findViewById(R.id.plugin_manage_item).hasOnClickListeners()) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /** taps the manager's row of the plugin and opens the detail screen that it starts */
    private static Activity detail(Activity manage, String name) throws Exception {
        // Looks through the installed group first, then the uninstalled one, and clicks every row
        // whose name matches; if none matches, nothing is started and the detail is built from a
        // null intent.
        for (int group : new int[] {R.id.plugin_installed_layout, R.id.plugin_uninstalled_layout}) {
            ViewGroup rows = (ViewGroup) manage.findViewById(group);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.plugin_manage_name);
                if (row != null && name.equals(row.getText().toString())) {
                    rows.getChildAt(i).findViewById(R.id.plugin_manage_item).performClick();
                }
            }
        }
        // The detail screen is built from the intent the row click started, so it receives
        // whatever plugin extras the manager put there.
        return Robolectric.buildActivity(PluginDetailActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
    }
}
