/*
 * Shows a settings snapshot passed in as a string extra. start puts the text into the launch
 * intent. After inflating the layout, onCreate drops the text's first line, parses the rest as a
 * JSON object and adds one row per key to the container. Boolean values become switch rows checked
 * to match the value, String values become label-and-value rows, and values of any other type are
 * skipped.
 */
package com.alibaba.mobileim.utility.assisttool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.uicommon.SettingNormalView;
import com.alibaba.mobileim.ui.uicommon.SettingSwitchView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置的详细信息Activity
 *
 */
public class UserSettingInfoActivity extends BaseActivity {
    /**
     * Intent extra key written by start and read by initContent.
     */
    private static final String SETTING_INFO_EXTRA = "settingInfo";
    private LinearLayout container;
    private String info;

    public static void start(Context context, String simpleInfo) {
        Intent intent = new Intent(context, UserSettingInfoActivity.class);
        intent.putExtra(SETTING_INFO_EXTRA, simpleInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting_info);

        // The container must be looked up before initContent runs, because initContent adds rows
        // to it.
        container = (LinearLayout) findViewById(R.id.container);
        initTitle();
        initContent();
    }

    private void initTitle() {
        setTitle("设置诊断信息");
        setBackListener();
    }

    private void initContent() {
        if (getIntent() != null) {
            info = getIntent().getStringExtra(SETTING_INFO_EXTRA);
            if (!TextUtils.isEmpty(info)) {
                // With no newline, indexOf returns -1 and substring(0) keeps the whole text; for
                // "header\n{...}" only the JSON part remains.
                info = info.substring(info.indexOf('\n') + 1);
                try {
                    JSONObject jsonInfo = new JSONObject(info);

                    Iterator iterator = jsonInfo.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();

                        if (jsonInfo.get(key) instanceof Boolean) {
                            SettingSwitchView switchView = new SettingSwitchView(this);
                            switchView.setButtonDrawable(R.drawable.common_check_bg_new);
                            switchView.setText(key);
                            switchView.setChecked(jsonInfo.getBoolean(key));

                            // Every row except the last has its bottom line turned off, so only
                            // the final row draws one.
                            if (iterator.hasNext()) {
                                switchView.setNeedBottomLine(false);
                            }
                            container.addView(switchView);
                        } else if (jsonInfo.get(key) instanceof String) {
                            SettingNormalView normalView = new SettingNormalView(this);
                            normalView.setText(key);
                            normalView.setRightText(jsonInfo.getString(key));

                            if (iterator.hasNext()) {
                                normalView.setNeedBottomLine(false);
                            }
                            container.addView(normalView);
                        }
                    }
                } catch (JSONException e) {
                    // The JSONObject constructor is the likely point of failure, so a parse error
                    // usually leaves the screen with no rows.
                    e.printStackTrace();
                }
            }
        }
    }
}
