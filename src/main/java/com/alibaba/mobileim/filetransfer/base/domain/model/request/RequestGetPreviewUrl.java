/*
 * Immutable input of GetPreviewUrl, which passes it unchanged to
 * FileTransferRepository.getPreviewUrl. It names the account and describes one node of the file
 * store by its id, parent, name, size, type and MD5.
 */
package com.alibaba.mobileim.filetransfer.base.domain.model.request;

import com.alibaba.mobileim.channel.EgoAccount;

/**
 * Which stored file to preview: its node in the file store and its content checks.
 */
public class RequestGetPreviewUrl {

    private final EgoAccount wxContext;
    private final long nodeId;
    private final long parentId;
    private final String nodeName;
    private final long nodeSize;
    private final String nodeType;
    private final String md5;

    /**
     * Takes the seven values in the order they are stored. nodeId and parentId are both long and
     * sit next to each other, so swapping them still compiles.
     */
    public RequestGetPreviewUrl(EgoAccount wxContext, long nodeId, long parentId, String nodeName, long nodeSize,
                                String nodeType, String md5) {
        this.wxContext = wxContext;
        this.nodeId = nodeId;
        this.parentId = parentId;
        this.nodeName = nodeName;
        this.nodeSize = nodeSize;
        this.nodeType = nodeType;
        this.md5 = md5;
    }

    public EgoAccount getWxContext() {
        return wxContext;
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
}
