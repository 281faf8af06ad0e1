package com.alibaba.tcms.hwpush;

public class HWBroadcastReceiver {
}
