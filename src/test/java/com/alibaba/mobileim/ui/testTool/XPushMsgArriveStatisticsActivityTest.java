/*
 * Records two push arrivals for the app key through the statistics manager. It then polls the TCMS
 * content provider until a record with a total of two is stored, opens the statistics screen and
 * reads its list. The stored helper runs the count query and closes its cursor each time. Both
 * waits poll up to 300 times at 20 ms, about six seconds. The second wait also idles the main
 * looper, so that work the screen posts there can run.
 */
package com.alibaba.mobileim.ui.testTool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.tcms.database.TcmsDataContract;
import com.alibaba.tcms.database.TcmsProvider;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticDataManager;
import com.alibaba.wxlib.util.SysUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two push messages counted for the app's key show as a day's row with a total of two in the
 * push arrival statistics screen.
 */
@RunWith(RobolectricTestRunner.class)
public class XPushMsgArriveStatisticsActivityTest {

    private static boolean stored(int total) {
        // Counts rows of the push message data whose msgTotalCount equals the given total; only
        // recordId is asked for, since just the row count matters.
        Cursor c = SysUtil.sApp.getContentResolver().query(TcmsDataContract.XPushMsgData.CONTENT_URI,
                new String[]{"recordId"}, "msgTotalCount=?", new String[]{String.valueOf(total)}, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void countedMessagesShowInTheStatistics() throws Exception {
        // a device creates the manifest's providers as the app starts; the host does it on first use
        Robolectric.setupContentProvider(TcmsProvider.class);
        // Puts the current second in the upper 32 bits; the +1 and +2 below change only the low
        // bits, so both ids share that second.
        long sentNow = (System.currentTimeMillis() / 1000) << 32;
        XPushMsgStatisticDataManager.getInstance().updateMsgData(SysUtil.getAppkey(), sentNow + 1);
        XPushMsgStatisticDataManager.getInstance().updateMsgData(SysUtil.getAppkey(), sentNow + 2);
        for (int i = 0; i < 300 && !stored(2); i++) {
            Thread.sleep(20);
        }

        XPushMsgArriveStatisticsActivity screen = Robolectric.buildActivity(XPushMsgArriveStatisticsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.xpush_msg_data_listview);
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two rows, and the row at position 1 carries the total of the two counted messages.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.msg_total_count)).getText().toString());
    }
}
