package com.alibaba.tcms.notice;

public class NotificationAppConfig {
}
