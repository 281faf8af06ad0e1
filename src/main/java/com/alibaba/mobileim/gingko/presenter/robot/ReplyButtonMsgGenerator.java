/*
 * Turns a robot response's action list into a single custom message of subtype 66 carrying a
 * reply-button menu. A fixed header JSON is built first, then one menu entry per Action is
 * collected and attached under "internal.menus". The whole JSON string becomes the message
 * content. Parse or encoding failures are reported to AppMonitorWrapper and produce an empty list.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import android.util.Base64;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.Action;
import com.alibaba.mobileim.gingko.model.robot.ChatRobotResponse;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyButtonMsgGenerator extends AbstractRobotMsgGenerator {
    @Override
    public int getLevel() {
        return 3;
    }

    @Override
    public String getType() {
        return "ReplyButton";
    }

    @Override
    public List<MessageItem> parseMessageFromData(ChatRobotResponse chatRobotResponse) {
        List<MessageItem> messageItemList = new ArrayList<MessageItem>();
        MessageItem msg;
        JSONObject summaryJson;
        JSONArray menuArray;

        // A null response or an empty action list yields an empty list without creating a message.
        if (chatRobotResponse != null && chatRobotResponse.getAction() != null && chatRobotResponse.getAction().size() > 0) {
            try
            {
                // Base JSON with header, degrade text and customType 50001 in "internal"; the
                // menus array is attached to "internal" after the loop.
                summaryJson = new JSONObject("{\"header\":{" +
                        "    \"summary\":\"\"," +
                        "    \"cstmMsgTrans\":\"0\"," +
                        "    \"degrade\":{" +
                        "        \"alternative\":\"该消息不支持显示\"," +
                        "        \"strategy\":{" +
                        "            \"default\":\"0\"" +
                        "        }" +
                        "    }" +
                        "}," +
                        "\"internal\":{" +
                        "    \"customType\":\"50001\"" +
                        "}}");

                menuArray = new JSONArray();

                Action action;

                List<Action> actionList = chatRobotResponse.getAction();

                // Every action becomes one menu entry, but all entries share one message.
                for (int i = 0; i < actionList.size(); ++i)
                {
                    action = actionList.get(i);

                    JSONObject menuItem = new JSONObject();
                    menuItem.put("name", action.getActionStr());

                    JSONArray menuItemArray = new JSONArray();
                    // Flag 0 is Base64.DEFAULT; getBytes("utf-8") declares a checked exception,
                    // which the catch below handles.
                    String encodeTitle = new String(Base64.encode(action.getActionStr().getBytes("utf-8"), 0));
                    String encodeEmpty = new String(Base64.encode("".getBytes("utf-8"), 0));
                    // First action entry: the encoded title and encoded empty value joined into
                    // one string ending with "&asLocal=1".
                    menuItemArray.put("" + encodeTitle + "" + encodeEmpty + "&asLocal=1");

                    // Second action entry is a wangwang menuaction URL with this action's type,
                    // the response's action id and next page, and a fixed count of 9.
                    String more = "wangwang://bot/menuaction?action=" + action.getActionType() + "&action_id=" + chatRobotResponse.getActionId() + "" + encodeEmpty + "&page=" + chatRobotResponse.getNextPage() + "&count=9";
                    menuItemArray.put(more);

                    menuItem.put("actions", menuItemArray);

                    menuArray.put(menuItem);
                }

                JSONObject internalObj = summaryJson.getJSONObject("internal");
                internalObj.put("menus", menuArray);

                msg = new MessageItem(WXUtil.getUUID());
                // Server time is divided by 1000, storing seconds rather than milliseconds.
                msg.setTime(WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime()/1000);
                msg.setAuthorId("");
                msg.setAuthorName(AccountUtils.getShortUserID(""));
                msg.setSubType(66);
                msg.setPreviewUrl(null);
                msg.setPlayTime(0);
                msg.setFileSize(0);
                // The content is the whole JSON text, menus included.
                msg.setContent(summaryJson.toString());
                messageItemList.add(msg);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                // Counts each failure once under "chatRobot"/"ReplyButtonParseError" with the
                // exception text; the returned list stays empty.
                AppMonitorWrapper.counterCommit("chatRobot", "ReplyButtonParseError",ex.toString(),1.0);
            }
        }

        return messageItemList;
    }
}
