package com.alibaba.mobileim.model;

/**
 * Event payload for events that carry no arguments.
 */
public class DownEventtype$DownEventVoid implements DownEventtype$DownEventType {
}
