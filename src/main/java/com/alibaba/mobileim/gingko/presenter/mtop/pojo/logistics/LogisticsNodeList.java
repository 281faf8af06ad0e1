/*
 * One tracking step of a shipment, with description, time, flag and publisher kept as strings plus
 * a free-form map; DataList holds these in a list.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogisticsNodeList implements Serializable{

    private String nodeDesc;
    /**
     * nodeTime stays the text as received; nothing here parses or compares it, so any ordering by
     * time is left to callers.
     */
    private String nodeTime;
    private String flag;
    private String publisher;
    /**
     * A value here that is not serializable makes serializing this node, and any DataList holding
     * it, fail.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The nodeDesc
     */
    public String getNodeDesc() {
        return nodeDesc;
    }

    /**
     *
     * @param nodeDesc
     * The nodeDesc
     */
    public void setNodeDesc(String nodeDesc) {
        this.nodeDesc = nodeDesc;
    }

    /**
     *
     * @return
     * The nodeTime
     */
    public String getNodeTime() {
        return nodeTime;
    }

    /**
     *
     * @param nodeTime
     * The nodeTime
     */
    public void setNodeTime(String nodeTime) {
        this.nodeTime = nodeTime;
    }

    /**
     *
     * @return
     * The flag
     */
    public String getFlag() {
        return flag;
    }

    /**
     *
     * @param flag
     * The flag
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     *
     * @return
     * The publisher
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     *
     * @param publisher
     * The publisher
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Put overwrites any value already stored under that name.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return "LogisticsNodeList{" +
                "nodeDesc='" + nodeDesc + '\'' +
                ", nodeTime='" + nodeTime + '\'' +
                ", flag='" + flag + '\'' +
                ", publisher='" + publisher + '\'' +
                '}';
    }
}
