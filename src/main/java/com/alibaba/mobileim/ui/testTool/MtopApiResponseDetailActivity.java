/*
 * Shows an API response text passed in by intent, re-indented by a character-based JSON
 * pretty-printer, and lets the user forward the raw text as a chat text message after picking
 * friends. The text is read once in onCreate and kept in a field, so the menu action can send it
 * later.
 */
package com.alibaba.mobileim.ui.testTool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;

public class MtopApiResponseDetailActivity extends Activity {

    /**
     * Holds the unformatted text, so a forwarded message carries the original response rather than
     * the indented copy.
     */
    String responseDetail;
    String sendResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtop_api_response_detail);      
        TextView view = (TextView) findViewById(R.id.MtopApiResponseDetai);
        // The launching intent must carry a "text" extra; if the extras or that key are missing,
        // this chain dereferences null and throws.
        responseDetail = getIntent().getExtras().get("text").toString();
        
        view.setText(format(responseDetail));
        
        view.setVerticalScrollBarEnabled(true); 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mtop_api_response_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // 将响应内容作为文本消息转发给好友
            Intent intent = new Intent();
            intent.setClass(this, SelectFriendsActivity.class);
            BaseActivity.setMyAction(intent, "FORWARD_MSG");
            intent.putExtra("message",
                    YWMessageChannel.createTextMessage(responseDetail));

            startActivity(intent);
        }

        // The super result is returned even after the forward is started, so a handled click still
        // goes on to the default handling.
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * Walks the input one character at a time, breaking the line after each brace, bracket and
     * comma and indenting with one tab per open level. For {"a":[2]} the output lines are {, tab
     * "a":[, two tabs 2, tab ], }.
     */
    public static String format(String json) {
        StringBuffer result = new StringBuffer();
        int level = 0;
        for (int index = 0; index < json.length(); index++) {
            char c = json.charAt(index);
            // 是否大括号和中括号后添加回车符
            if (level > 0 && '\n' == result.charAt(result.length() - 1)) {
                result.append(getLevelStr(level));
            }
            switch (c) {
            case '{':
            case '[':
                // 大括号中括号为增加缩进
                result.append(c).append("\n");
                level++;
                break;
            case ',':
                result.append(c).append("\n");
                break;
            case '}':
            case ']':
                result.append("\n");
                // The level is lowered before indenting so the closing bracket lines up with the
                // line holding its opener.
                level--;
                // 大括号中括号前的缩进应该为小一层级
                result.append(getLevelStr(level));
                result.append(c);
                break;
            default:
                result.append(c);
                break;
            }
        }
        return result.toString();
    }
    
    /**
     * Returns one tab per level, so a level of zero or below yields an empty string.
     */
    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        // 根据缩进层级生成缩进字符串
        for (int i = 0; i < level; i++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

}
