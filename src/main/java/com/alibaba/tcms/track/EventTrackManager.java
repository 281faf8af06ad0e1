package com.alibaba.tcms.track;

public class EventTrackManager {
}
