package com.alibaba.mobileim.model;

/**
 * Marker interface shared by all event payloads. It declares no methods.
 */
public interface DownEventtype$DownEventType {
}
