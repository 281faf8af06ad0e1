package com.alibaba.mobileim.kit.imageviewer;

public class ChattingPicBrowserActivity extends com.alibaba.mobileim.kit.common.IMBaseActivity {
}
