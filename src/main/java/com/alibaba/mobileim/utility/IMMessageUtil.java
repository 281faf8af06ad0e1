/*
 * Sorts incoming push messages and computes time labels and notification decisions from message
 * sub-types and JSON content. getPushMessages splits a batch three ways: transparent messages go
 * to the static mTransMsgs, droppable unsupported messages are removed from the caller's list, and
 * the rest are returned. getShopSystemMessages reads only mTransMsgs, so it reflects the batch
 * passed to the latest getPushMessages call. setMsgTimeIndexer and setMsgTimeIndexerImpl assign
 * time labels to a message sequence, and IMMergedForwardMsgUtil reuses setMsgTimeIndexerImpl. The
 * classification methods parse the content as JSON, and any parse failure yields false.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MsgFeatureUtil;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.message.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageUtil {
    private static final String TAG = "IMMessageUtil";
    /**
     * Holds only the transparent messages of the most recent getPushMessages batch, because each
     * call clears it first.
     */
    private static List<IMsg> mTransMsgs = new ArrayList<IMsg>();
    public static List<IMsg> getPushMessages(List<IMsg> messageList) {
        List<IMsg> result = new ArrayList<IMsg>();
        List<IMsg> shouldRemoveList = new ArrayList<>();
        mTransMsgs.clear();
        for (IMsg msg : messageList) {
            // Transparent messages are neither returned nor removed from messageList.
            // Private-image messages skip this branch even when they match the transparent rules.
            if (isTransParentMessage(msg) && !isPrivateImageMessage(msg)) {
                mTransMsgs.add(msg);
                continue;
            }
            if (shouldDropTheMessage(msg)) {
                shouldRemoveList.add(msg);
                continue;
            }
            result.add(msg);
        }
        // Removal happens after the loop because removing inside the for-each over the same list
        // would throw ConcurrentModificationException. This mutates the caller's list.
        for (IMsg msg : shouldRemoveList) {
            messageList.remove(msg);
        }
        return result;
    }

    public static List<IMsg> getShopSystemMessages() {
        List<IMsg> result = new ArrayList<IMsg>();
        if (mTransMsgs.size() > 0) {
            for (IMsg msg : mTransMsgs) {
                if (isShopSystemMessage(msg)) {
                    result.add(msg);
                }
            }
        }
        return result;
    }

    /**
     * 配置消息的展示时间
     * */
    public static void setMsgTimeIndexer(List<Message> list, long curTime) {
        long lastTime = 0l;
        for (Message message : list) {
            // 同一个时间段的消息，只需再第一条显示时间
            lastTime = setMsgTimeIndexerImpl(message, lastTime, curTime);
        }
    }

    /**
     * Times are in seconds, as the multiplication by 1000 for formatting shows. The gap is
     * measured from the last labelled message, not the previous one. For example, times 1000, 1200
     * and 1400 give a label for 1000, none for 1200 (gap 200) and a label for 1400 (gap 400). The
     * returned value must be passed back in as lastTime for the next message.
     */
    public static long setMsgTimeIndexerImpl(Message message, long lastTime, long curTime) {
        long msgTime = message.getTime();
        // 同一个时间段的消息，只需再第一条显示时间，判断标准为5分钟
        boolean showTime = msgTime - lastTime > 300L;
        if (showTime) {
            String msgTimeShow = IMUtil.getFormatTimeNew(msgTime * 1000, curTime);
            message.setMessageTimeVisable(msgTimeShow);
            lastTime = msgTime;
        } else {
            message.setMessageTimeVisable(null);
        }
        return lastTime;
    }

    private static boolean isShopSystemMessage(IMsg msg) {
        String body = msg.getContent();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject msgJson = new JSONObject(body);
                if (msgJson.has("customize")) {
                    // Here customize is read as a nested object. A string-valued customize, as
                    // isPrivateImageMessage expects, throws and gives false.
                    JSONObject customizeJson = msgJson.getJSONObject("customize");
                    // msg must be present but its value is not used. The result is true only when
                    // msgType is 0 and describe equals "forward".
                    if (customizeJson.has("msgType") && customizeJson.has("describe") && customizeJson.has("msg")) {
                        int msgType = msgJson.getJSONObject("customize").getInt("msgType");
                        String describe = msgJson.getJSONObject("customize").getString("describe");
                        if (msgType == 0 && describe.equals("forward")) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                WxLog.w(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * 依据协议进行透传的消息
     * */
    public static boolean isTransParentMessage(IMsg msg) {
        // Only sub-types 66 and 17 are inspected; every other sub-type returns false.
        if(msg.getSubType() == 66 || msg.getSubType() == 17){
            String body = msg.getContent();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject msgJson = new JSONObject(body);
                    // This inner catch absorbs any error in the internal section, including a
                    // non-numeric customType. The header check below still runs in that case.
                    try{
                        // 按internal中的customType区间判断
                        if(msgJson.has("internal")){
                            String internalStr = msgJson.getString("internal");
                            JSONObject internalObject = new JSONObject(internalStr);
                            if(internalObject != null) {
                                if (internalObject.has("customType")) {
                                    String customType = internalObject.getString("customType");
                                    if (!TextUtils.isEmpty(customType)) {
                                        int cType = Integer.parseInt(customType);
                                        // Four customType ranges count as transparent:
                                        // 10000–10005, 12000–12005, 13000–13005 and 14000–14005,
                                        // with both ends included.
                                        if (cType >= 13000 && cType <= 13005) {
                                            return true;
                                        }
                                        if ((cType >= 10000 && cType <= 10005) || (cType >= 14000 && cType <= 14005) || (cType >= 12000 && cType <= 12005)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (msgJson.has("header")) {
                        JSONObject jsHead = msgJson.getJSONObject("header");
                        // A header flag cstmMsgTrans with the value 1 also marks the message as
                        // transparent, independently of internal.
                        if (jsHead.has("cstmMsgTrans")) {
                            String cstmMsgTrans = jsHead.getString("cstmMsgTrans");
                            int transMsg = Integer.parseInt(cstmMsgTrans);
                            if (transMsg == 1) {
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                }
            }
        }
        return false;
    }

    public static boolean isPrivateImageMessage(IMsg msg) {
        if (msg.getSubType() == 66 || msg.getSubType() == 17) {
            String body = msg.getContent();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // customize is string-encoded JSON here and is parsed in a second step. The
                    // message matches only when customizeMessageType equals "PrivateImage".
                    if (jsonObject.has("customize")) {
                        String customizeStr = jsonObject.getString("customize");
                        JSONObject customizeObj = new JSONObject(customizeStr);
                        if(customizeObj.has("customizeMessageType")){
                            String customMsgType = (String) customizeObj.get("customizeMessageType");
                            if(!TextUtils.isEmpty(customMsgType) && customMsgType.equals("PrivateImage")){
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                }
            }
        }
        return false;
    }

    public static boolean isInternalCustomMessage(IMsg msg){
        // Only sub-type 66 qualifies, and the range 10001–10004 is narrower than the 10000–10005
        // range in isTransParentMessage.
        if(msg.getSubType() == 66){
            String body = msg.getContent();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if(jsonObject.has("internal")){
                        String internalStr = jsonObject.getString("internal");
                        JSONObject internalObj = new JSONObject(internalStr);
                        if(internalObj.has("customType")){
                            String type = internalObj.getString("customType");
                            int customType = Integer.parseInt(type);
                            if(customType >= 10001 && customType <= 10004){
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                }
            }
        }
        return false;
    }
    /**
     * 对于不支持的消息类型，behavior不为空且不是降级展示时丢弃
     * @param msg
     * @return
     */
    private static boolean shouldDropTheMessage(IMsg msg){
        // Supported sub-types are always kept. For unsupported ones, the decision depends on the
        // "unknown_msg" extra info.
        if(IMUtil.isSupportMessageType(msg.getSubType())){
            return false;
        }else{
            String exInfo = (String) msg.getMsgExInfo().get("unknown_msg");
            if(!TextUtils.isEmpty(exInfo)){
                try{
                    JSONObject jsonObject = new JSONObject(exInfo);
                    // A missing behavior key throws and falls to the catch, which keeps the
                    // message. Only a non-empty behavior other than DEGRADE_DISP causes a drop.
                    String behavior = jsonObject.getString("behavior");
                    if(TextUtils.isEmpty(behavior)){
                        return false;
                    }else {
                        return !behavior.equals("DEGRADE_DISP");
                    }
                }catch (JSONException e){
                    WxLog.e(TAG, "json error", e);
                }
            }
            return false;
        }
    }


    /**
     * All conditions must hold to notify. Besides the author and time checks, sub-types 7, 9,
     * 65360 and the update-member-nick tribe type are excluded, as are at-message acknowledgements
     * and messages flagged as no-read.
     */
    public static boolean isNotify(IMsg msg, long mLastMsgTimeInDataBase, String myId) {
        boolean isValid = false;
        // 不是自己发的，并且晚于数据库中最后一条消息的时间
        if (!AccountUtils.equalAccount(msg.getAuthorId(), myId)
                && (msg.getTime() > mLastMsgTimeInDataBase)
                && msg.getSubType() != 7
                && !msg.isAtMsgAck()
                && msg.getSubType() != 9
                && (msg.getSubType() != WXType.WXTribeMsgType.updateMemberNick.getValue()&& msg.getSubType() != 65360)
                && !MsgFeatureUtil.isNoRead(msg)) {
            isValid = true;
        }

        return isValid;
    }

}
