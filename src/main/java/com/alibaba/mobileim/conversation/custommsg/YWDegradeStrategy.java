/*
 * Serializable holder with no state beyond its serialVersionUID.
 */
package com.alibaba.mobileim.conversation.custommsg;

import java.io.Serializable;

/**
 * 自定义消息在不支持它的客户端上的降级展示
 */
public class YWDegradeStrategy implements Serializable {

    private static final long serialVersionUID = 1L;
}
