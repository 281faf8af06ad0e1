/*
 * Reads the last 30 days of stored push-message arrival statistics for one app key and shows them
 * as a table, with a header row followed by one row per record, newest first. Each start builds a
 * fresh list whose first element is a blank placeholder for the header, then runs an AsyncTask
 * that queries the content provider and appends rows to that same list on a background thread. The
 * adapter is attached only in onPostExecute, after every row has been added. Stopping the screen
 * cancels the task, and each row's three rates are derived from its counts.
 */
package com.alibaba.mobileim.ui.testTool;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.tcms.database.DataBaseUtils;
import com.alibaba.tcms.database.TcmsDataContract;
import com.alibaba.tcms.database.TcmsProvider;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticData;
import com.alibaba.wxlib.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * XPush消息到达统计
 */

public class XPushMsgArriveStatisticsActivity extends Activity {
    /**
     * Shared by the loading task, which appends to it, and by the adapter, which renders it; index
     * 0 is always the header placeholder.
     */
    private List<XPushMsgStatisticData> data;
    private ListView listView;
    private MsgAdapter msgAdapter;
    /**
     * Kept so onStop can cancel a load that is still running.
     */
    private LoadDataAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpush_msg_arrive_statistics);
        listView = (ListView) findViewById(R.id.xpush_msg_data_listview);
        ProgressBar progressBar = new ProgressBar(this);
        // The progress bar is shown while the list has no adapter, which lasts until the
        // background load finishes.
        listView.setEmptyView(progressBar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen rebuilds the list and queries again.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so an interrupted load never attaches its
            // adapter.
            task.cancel(true);
        }
    }

    private void initData() {
        // Runs before the task is created, which queries through the provider's content URI.
        TcmsProvider.initAuthority(this);
        data = new ArrayList<>();
        // Placeholder element that gives the adapter a position 0 to render as the column header.
        data.add(new XPushMsgStatisticData());
        msgAdapter = new MsgAdapter(data, this);
        // The same list instance goes to both the adapter and the task, so rows the task adds show
        // up once the adapter is attached.
        task = new LoadDataAsyncTask(this, data);
        task.execute();
    }

    class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        private Context context;
        private List<XPushMsgStatisticData> dataList;

        public LoadDataAsyncTask(Context context, List<XPushMsgStatisticData> data) {
            this.context = context;
            this.dataList = data;
        }

        /**
         * 查询最近30天的统计数据，按时间倒序加入列表并输出日志
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Timestamps are in seconds: the window starts 30 * 24 * 3600 = 2,592,000 seconds
            // before now.
            long endTimestamp = System.currentTimeMillis() / 1000;
            long startTimestamp = endTimestamp - 30 * 24 * 3600;
            String[] projection = new String[]{"recordId"
                    , "appKey"
                    , "xpushVersion"
                    , "powerOnOffDuration"
                    , "networkOnOffDuration"
                    , "tcmsAliveOnOff"
                    , "tcmsConnectOnOff"
                    , "latestTime"
                    , "msgTotalCount"
                    , "msgToAppCount"
                    , "msgTotalCountIncPowerOnOff"
                    , "msgToAppCountIncPowerOnOff"
                    , "msgToNativeCountNetOff"
                    , "msgToAppCountNetOff"
                    , "msgInTimeCount"
                    , "msgInTimeCountNetOff"
                    , "monitorHasSend"
                    , "msgIds"};
            // Matches rows for the given app key whose latestTime is strictly after the window
            // start; the values are bound from selectionArgs in order.
            String selection = "appKey=? and latestTime>?";
            String appKey = "YOUR_APP_KEY";
            String selectionArgs[] = {appKey, String.valueOf(startTimestamp)};
            // Newest first, so the table rows below the header run from the most recent record
            // back.
            String sortOrder = "latestTime desc";
            Cursor c = null;
            try {
                c = DataBaseUtils.query(SysUtil.sApp, TcmsDataContract.XPushMsgData.CONTENT_URI, projection, selection, selectionArgs,
                        sortOrder);
                // moveToFirst returns false on an empty result, leaving the list with only the
                // header placeholder.
                if (null != c && c.moveToFirst()) {
                    do {
                        // Builds one record from the cursor's current row, using the columns named
                        // in the projection.
                        XPushMsgStatisticData data = new XPushMsgStatisticData(c);
                        dataList.add(data);

                        // Logs the same figures the table shows, and any zero denominator falls
                        // back to a rate of 1. The app share here adds msgToAppCountNetOff to
                        // msgToAppCountIncPowerOnOff in the numerator.
                        PushLog.d("XPushMsgArriveStatistics",
                                "日期:" + dateFormat.format(new Date(data.getLatestTime() * 1000L)) + ", 消息总数(不包含关机时段):"
                                        + (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff()) + ", 消息及时到达数:"
                                        + (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff())
                                        + ", 消息到达率(不包含关机时段):" + (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff() == 0 ? 1 :
                                        (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff()) * 1.0f
                                                / (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff())) + ", 消息总数(包含关机时段):"
                                        + data.getMsgTotalCountIncPowerOnOff() + ", 消息到达率(包含关机时段):" +
                                        (data.getMsgTotalCountIncPowerOnOff() == 0 ? 1 : (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff()) * 1.0f / data.getMsgTotalCountIncPowerOnOff())
                                        + ", 消息到达app占比:" + (data.getMsgTotalCountIncPowerOnOff() == 0 ? 1 :
                                        (data.getMsgToAppCountIncPowerOnOff() + data.getMsgToAppCountNetOff()) * 1.0f / data.getMsgTotalCountIncPowerOnOff()));
                    } while (c.moveToNext());
                }
            } finally {
                // Runs whether the query and row reading succeed or throw, so the cursor is closed
                // on every path.
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Attached on the main thread after doInBackground has returned, so the list is never
            // read while rows are still being appended.
            listView.setAdapter(msgAdapter);
            msgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders position 0 as a header of column titles and every later position as a data row, with
     * both kinds using the same item layout.
     */
    static class MsgAdapter extends BaseAdapter {
        final int TYPE_HEAD = 0;
        final int TYPE_ITEM = 1;
        List<XPushMsgStatisticData> dataList;
        LayoutInflater inflater;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

        public MsgAdapter(List<XPushMsgStatisticData> dataList, Context context) {
            this.dataList = dataList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Includes the header placeholder, so an empty query result still shows one row.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            }
            return TYPE_ITEM;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; ids are not used to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            int type = getItemViewType(position);
            // The header fills the item layout's cells with titles instead of numbers, and it
            // stores no ViewHolder tag.
            if (type == TYPE_HEAD) {
                View headView = convertView;
                if (null == headView) {
                    headView = inflater.inflate(R.layout.xpush_statistic_table_item, null, false);
                }
                TextView dateView = (TextView) headView.findViewById(R.id.date);
                dateView.setText("日期");
                TextView msgTotalCountView = (TextView) headView.findViewById(R.id.msg_total_count);
                msgTotalCountView.setText("消息总数\n(不包含关机时段)");
                TextView msgInTimeCountView = (TextView) headView.findViewById(R.id.msg_in_time_count);
                msgInTimeCountView.setText("消息及时到达数");
                TextView msgInTimePercentView = (TextView) headView.findViewById(R.id.msg_in_time_percent);
                msgInTimePercentView.setText("消息到达率\n(不包含关机时段)");
                TextView msgTotalCountIncPowerView = (TextView) headView.findViewById(R.id.msg_total_count_inc_power);
                msgTotalCountIncPowerView.setText("消息总数\n(包含关机时段)");
                TextView msgInTimePercentIncPowerView = (TextView) headView.findViewById(R.id.msg_in_time_percent_inc_power);
                msgInTimePercentIncPowerView.setText("消息到达率\n(包含关机时段)");
                TextView msgToAppPercentView = (TextView) headView.findViewById(R.id.msg_to_app_percent);
                msgToAppPercentView.setText("消息到达app占比");
                convertView = headView;

            } else if (type == TYPE_ITEM) {
                // A new data-row view gets its cell references cached in a ViewHolder tag; a
                // recycled one has its holder read back from the tag.
                if (null == convertView) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.xpush_statistic_table_item, null, false);
                    viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                    viewHolder.msgTotalCount = (TextView) convertView.findViewById(R.id.msg_total_count);
                    viewHolder.msgInTimeCount = (TextView) convertView.findViewById(R.id.msg_in_time_count);
                    viewHolder.msgInTimePercent = (TextView) convertView.findViewById(R.id.msg_in_time_percent);
                    viewHolder.msgTotalCountIncPower = (TextView) convertView.findViewById(R.id.msg_total_count_inc_power);
                    viewHolder.msgInTimePercentIncPower = (TextView) convertView.findViewById(R.id.msg_in_time_percent_inc_power);
                    viewHolder.msgToAppPercent = (TextView) convertView.findViewById(R.id.msg_to_app_percent);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Position 0 never reaches this branch, so the header placeholder is never read as
                // data.
                XPushMsgStatisticData data = dataList.get(position);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.msgTotalCount = (TextView) convertView.findViewById(R.id.msg_total_count);
                viewHolder.msgInTimeCount = (TextView) convertView.findViewById(R.id.msg_in_time_count);
                viewHolder.msgInTimePercent = (TextView) convertView.findViewById(R.id.msg_in_time_percent);
                viewHolder.msgTotalCountIncPower = (TextView) convertView.findViewById(R.id.msg_total_count_inc_power);
                viewHolder.msgInTimePercentIncPower = (TextView) convertView.findViewById(R.id.msg_in_time_percent_inc_power);
                viewHolder.msgToAppPercent = (TextView) convertView.findViewById(R.id.msg_to_app_percent);

                // latestTime is in seconds, hence the multiplication into the milliseconds Date
                // expects.
                viewHolder.date.setText(dateFormat.format(new Date(data.getLatestTime() * 1000L)));
                viewHolder.msgTotalCount.setText(
                        "" + (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff()));
                viewHolder.msgInTimeCount.setText(
                        "" + (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff()));
                // In-time arrivals over the total, both counting the network-off buckets: totals 8
                // + 2 = 10 and in-time 7 + 2 = 9 give "0.9". A zero total picks 1, which the
                // conditional promotes to float, so it shows "1.0".
                viewHolder.msgInTimePercent.setText(
                        (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff() == 0 ? 1 :
                                (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff()) * 1.0f
                                        / (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff())) + ""
                );
                viewHolder.msgTotalCountIncPower.setText(
                        "" + (data.getMsgTotalCountIncPowerOnOff()));
                // Uses the same in-time numerator as above, but the denominator is the total that
                // also covers power-off periods.
                viewHolder.msgInTimePercentIncPower.setText(
                        (data.getMsgTotalCountIncPowerOnOff() == 0 ? 1 :
                                (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff()) * 1.0f / data.getMsgTotalCountIncPowerOnOff()) + ""
                );
                // Share of the power-inclusive total delivered to the app, using only
                // msgToAppCountIncPowerOnOff in the numerator; a zero total again shows "1.0".
                viewHolder.msgToAppPercent.setText((
                        data.getMsgTotalCountIncPowerOnOff() == 0 ? 1 :
                                (data.getMsgToAppCountIncPowerOnOff() * 1.0f / data.getMsgTotalCountIncPowerOnOff())) + "");
            }
            return convertView;
        }

        static class ViewHolder {
            TextView date;
            TextView msgTotalCount;
            TextView msgInTimeCount;
            TextView msgInTimePercent;
            TextView msgTotalCountIncPower;
            TextView msgInTimePercentIncPower;
            TextView msgToAppPercent;
        }
    }
}
