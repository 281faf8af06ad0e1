/*
 * Turns device messages from two sources into MessageItem objects: packed binary bodies for
 * offline delivery, and JSON bodies from cloud sync. The binary path decodes through ImDeviceMsg
 * and keeps only service type 10001. The JSON path reads subType, serviceType and data from a
 * "msg" object, and its boolean result tells the caller whether the input was a device message.
 * Both paths set custom subtype 1 on the item.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.itf.mimsc.ImDeviceMsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMsgBProcesser {

    private static String TAG = "DeviceProtocalProcesser";

    public static final String TAG_DEVICE = "@dv";

    public static final String WW_MY_DEVICE_KEY_SERVICE_TYPE = "serviceType";
    public static final int WW_MY_DEVICE_VALUE_SERVICE_TYPE_DEVICE = 10001;

    public static final String WW_MY_DEVICE_KEY_SUB_TYPE = "subType";
    public static final String WW_MY_DEVICE_KEY_DATA = "data";


    /**
     * Unpacks an offline device message and appends it to the list stored under the receiver's key.
     */
    public static void handleOfflineQianniuDeviceMsg(Map<String, List<MessageItem>> contactMap,
                                                     String userId, String receiverId, long orgTime, long msgId, byte[] array) {
        // Messages are grouped under the converted receiver id, which also becomes the author id.
        String key = AccountUtils.tbIdToHupanId(receiverId);
        // The time is integer-divided by 1000, e.g. 1234567 becomes 1234.
        MessageItem msg = unpackDeviceMessage(array, msgId, key, userId, orgTime / 1000);
        if (msg != null) {
            msg.setIsOffline(true);
            // A message that fails to decode or has another service type is dropped. Otherwise it
            // is appended to the key's existing list, or a new one-item list is stored, which
            // later calls for the same key then extend.
            List<MessageItem> list = new ArrayList<MessageItem>();
            list.add(msg);
            List<MessageItem> dbList = contactMap.get(key);
            if (dbList != null) {
                dbList.addAll(list);
            } else {
                contactMap.put(key, list);
            }
        }
    }

    /**
     * 解包
     */
    public static MessageItem unpackDeviceMessage(byte[] buffer, long msgId, String key,
                                                  String userId, long time) {
        MessageItem msg = null;
        ImDeviceMsg deviceMsg = new ImDeviceMsg();
        // A non-zero result from unpackData means decoding failed; the failure is logged with the
        // message id and null is returned.
        if (deviceMsg.unpackData(buffer) != 0) {
            WxLog.e(TAG, "deviceMessage unpackData fails:" + msgId);
        } else {
            int serviceType = deviceMsg.getServiceType();
            // Any other service type also returns null, with nothing logged.
            if(serviceType == WW_MY_DEVICE_VALUE_SERVICE_TYPE_DEVICE){
                int subType = deviceMsg.getSubType();
                msg = new MessageItem(msgId);
                msg.setSubType(subType);
                msg.setContent(deviceMsg.getData());
                msg.setAuthorId(key);
                msg.setAuthorName(userId);
                msg.setTime(time);
                msg.setServiceType(serviceType);
                msg.setCustomMsgSubType(1);
            }
        }
        return msg;
    }

    /**
     * Returns false when parsing throws or no message is found, which callers take as "custom but not device"
     * message.
     */
    public static boolean handleCloudSyncDeviceMsg(JSONObject jsonObj, List<IMsg> msgList, long msgId,
                                                   String userId, long time) {
        // Starts true and turns false on a null result or a JSONException, so true means a message
        // was added to msgList.
        boolean isDeviceMsg = true;
        try {
            MessageItem msg = processDeviceMsg(jsonObj, msgId, time, userId);
            if (msg != null) {
                msgList.add(msg);
            } else {
                isDeviceMsg = false;
            }
        } catch (JSONException e) {
            isDeviceMsg = false;
            if (SysUtil.isDebug()) {
                WxLog.d(TAG + TAG_DEVICE, "is custom msg but not device msg");
            }
        }
        return isDeviceMsg;
    }

    /**
     * @param jsonObj
     * @return
     * @throws org.json.JSONException 抛异常表明不是这种类型
     */
    public static MessageItem processDeviceMsg(JSONObject jsonObj, long msgId, long time,
                                               String userId) throws JSONException {
        MessageItem msg = null;
        JSONObject msgObj = null;
        if (jsonObj != null && jsonObj.has("msg")) {
            // A null object or a missing "msg" returns null. A "msg" that lacks subType,
            // serviceType or data, or holds a value that can't be read as that type, throws
            // JSONException instead. The serviceType value is not checked here, unlike in the
            // binary path.
            msgObj = jsonObj.getJSONObject("msg");
            int subType = msgObj.getInt(DeviceMsgBProcesser.WW_MY_DEVICE_KEY_SUB_TYPE);
            int serviceType = msgObj.getInt(DeviceMsgBProcesser.WW_MY_DEVICE_KEY_SERVICE_TYPE);
            String data = msgObj.getString(DeviceMsgBProcesser.WW_MY_DEVICE_KEY_DATA);
            msg = new MessageItem(msgId);
            msg.setSubType(subType);
            msg.setMsgId(msgId);
            msg.setContent(data);
            msg.setAuthorId(userId);
            // The author id keeps the full user id; the name uses its short form.
            msg.setAuthorName(AccountUtils.getShortUserID(userId));
            msg.setTime(time);
            msg.setServiceType(serviceType);
            msg.setCustomMsgSubType(1);
        }
        return msg;
    }

    public static void setMsgTypeForQianniuDeviceMsg(ImReqSendimmessage message) {
        // Only the message type byte is set; the request's other fields are left as they are.
        message.setMsgType((byte) 0x20);
    }

}
