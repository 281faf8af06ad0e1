package com.alibaba.tcms;

public class WakeupAlarmManager {
}
