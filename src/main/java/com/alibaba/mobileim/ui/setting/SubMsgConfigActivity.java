/*
 * Shows the subscription-message settings under one parent id taken from the intent, and writes
 * cleared new flags back to storage when the screen pauses. The settings are held in the shared
 * MsgConfigManager singleton. If it is not yet initialised, the config is loaded through a
 * content-provider DAO on a worker thread, and the list is filled back on the main thread. A
 * progress dialog covers the load. The back view returns the same parent id as the result, and a
 * result for request code 100 from a child screen redraws the list.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAO;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAOImpl;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigInfo;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.List;

public class SubMsgConfigActivity extends BaseActivity {

    /**
     * Matches the literal 100 the adapter uses to open a child settings screen, so only those
     * returns refresh the list.
     */
    private static final int REQUEST_CODE = 100;
    private static final String PID = "pid";
    private Integer pid;
    /**
     * Bound to the main looper so that results from the worker thread touch views only on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
    private SubMsgConfigDAO configDao;
    private ListView listView;
    private MsgConfigManager configManager = MsgConfigManager.getInstance();
    private Dialog dataLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sub_msg_config);
        setTitle(R.string.setting_subscribe_msg);
        View backView = findViewById(R.id.title_back);
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    // The result intent carries the parent id this screen was opened with.
                    Intent intent = new Intent(
                            SubMsgConfigActivity.this,
                            SubMsgConfigActivity.class);
                    intent.putExtra(PID, pid);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        // The provider URI ends in the account's lid, so each account reads and writes its own
        // stored config row.
        String wxSubMsgUrl = String
                .format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s",
                        WangXinApi.getInstance().getAccount().getLid());
        configDao = new SubMsgConfigDAOImpl(this, wxSubMsgUrl);
        // The intent must carry an extras bundle; a missing pid inside it falls back to 0.
        pid = getIntent().getExtras().getInt(PID, 0);
        listView = (ListView) findViewById(R.id.sub_msg_config_setting_layout);
        dataLoadDialog = new Dialog(this, R.style.data_load_dialog);
        dataLoadDialog.setContentView(new ProgressBar(this));
        dataLoadDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before the manager is checked; when data is already loaded it is
        // dismissed straight after the adapter is set.
        dataLoadDialog.show();
        if (configManager.getInited()) {
            List<SubMsgConfig> configList = configManager
                    .querySubMsgConfigsByPid(pid);
            SubMsgConfigAdapter adapter = new SubMsgConfigAdapter(this,
                    configList);
            listView.setAdapter(adapter);
            dataLoadDialog.dismiss();
        } else {
            WXThreadPoolMgr.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The DAO read and initContent both run on the worker thread; only the boolean
                    // result and list building cross back to the main thread.
                    final SubMsgConfigInfo info = configDao.loadConfigInfo();
                    final boolean inited = configManager.initContent(info);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the dialog is closed and an error toast shown, and the
                            // list is left without an adapter.
                            if (!inited) {
                                // The post may run after the screen closed, so the dialog is
                                // dismissed only while the activity is not finishing.
                                if (dataLoadDialog.isShowing() && SubMsgConfigActivity.this != null && !SubMsgConfigActivity.this.isFinishing()){
                                    dataLoadDialog.dismiss();
                                }
                                Toast.makeText(SubMsgConfigActivity.this,"获取数据出错了",Toast.LENGTH_SHORT).show();
                            } else {
                                List<SubMsgConfig> configList = configManager
                                        .querySubMsgConfigsByPid(pid);
                                SubMsgConfigAdapter adapter = new SubMsgConfigAdapter(
                                        SubMsgConfigActivity.this, configList);
                                listView.setAdapter(adapter);
                                if (dataLoadDialog.isShowing() && SubMsgConfigActivity.this != null && !SubMsgConfigActivity.this.isFinishing()){
                                    dataLoadDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause, new flags are cleared for rows the user has now seen. A child item always
        // loses its flag, and a parent loses it only when none of its children is still new. For
        // example, a parent whose children are A (new) and B (not new) keeps its flag. A parent
        // with no children is cleared at the empty check and then again after the loop, because
        // hasNewChild stays false.
        final boolean inited = configManager.getInited();
        if (inited) {
            List<SubMsgConfig> configList = configManager
                    .querySubMsgConfigsByPid(pid);
            // Nothing is cleared or written when the manager is not initialised or this parent has
            // no configs.
            if (configList != null && !configList.isEmpty()) {
                for (SubMsgConfig config : configList) {
                    if (config.isNew) {
                        if (config.isChild)
                            configManager.disableNewFlag(config.id);
                        else {
                            List<SubMsgConfig> childList = config
                                    .getChildConfigList();
                            // getChildConfigList must not return null here, since isEmpty is
                            // called on it directly.
                            if (childList.isEmpty())
                                configManager.disableNewFlag(config.id);
                            boolean hasNewChild = false;
                            for (SubMsgConfig cChild : childList) {
                                if (cChild.isNew) {
                                    hasNewChild = true;
                                    break;
                                }
                            }
                            if (!hasNewChild)
                                configManager.disableNewFlag(config.id);
                        }
                    }
                }
                WXThreadPoolMgr.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The write stores the manager's whole JSON content under its DB id, not
                        // only the rows for this pid, and it runs off the main thread.
                        configDao.updateSubMsgConfig(configManager.getDBId(),
                                configManager.getJsonString());
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter keeps its own copy of the list, so this redraw shows changes to the config
        // objects themselves but not configs added or removed in the manager.
        switch (requestCode) {
            case REQUEST_CODE:
                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
