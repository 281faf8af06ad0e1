/*
 * Parses the JSON text of a transferred file into fields that the getters then expose; unpackData
 * must run first, or each getter returns its default of 0 or null. Only longUserId has a setter,
 * so it can be filled in after parsing when the JSON lacked it.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file sent through the file transfer service (message subtype 113), read from its JSON: the
 * file's node in the sender's storage, its size, type and checksum.
 */
public class FileTransferMsg {

    private long nodeId;
    private long parentId;
    private String nodeName;
    private long nodeSize;
    private String nodeType;
    private String md5;
    private String unqId;
    private String unqName;
    private String longUserId;

    /**
     * 0 when the text held a file, -1 otherwise.
     */
    public int unpackData(String text) {
        try {
            // Text that is not a JSON object throws JSONException here, which is logged below and
            // turned into -1 before any field changes.
            JSONObject json = new JSONObject(text);
            // optLong and optString do not throw on a missing key: absent numbers read as 0 and
            // absent strings as the empty string.
            nodeId = json.optLong("nodeId");
            parentId = json.optLong("parentId");
            nodeName = json.optString("nodeName");
            nodeSize = json.optLong("nodeSize");
            nodeType = json.optString("nodeType");
            md5 = json.optString("md5");
            unqId = json.optString("unqId");
            // Falls back to nodeName when unqName is absent; for example {"nodeName":"a.txt"}
            // gives unqName "a.txt".
            unqName = json.optString("unqName", nodeName);
            // Checked with has so that a missing key keeps any earlier value, such as one from
            // setLongUserId, instead of overwriting it with an empty string.
            if (json.has("longUserId")) {
                longUserId = json.optString("longUserId");
            }
            return 0;
        } catch (JSONException e) {
            WxLog.w("FileTransferMsg", "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    public long getNodeId() {
        return nodeId;
    }

    public long getParentId() {
        return parentId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public long getNodeSize() {
        return nodeSize;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getMd5() {
        return md5;
    }

    public String getUnqId() {
        return unqId;
    }

    public String getUnqName() {
        return unqName;
    }

    public String getLongUserId() {
        return longUserId;
    }

    public void setLongUserId(String longUserId) {
        this.longUserId = longUserId;
    }
}
