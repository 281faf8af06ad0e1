package com.alibaba.util;

public class MsgArriveRateStatisticsManager {
}
