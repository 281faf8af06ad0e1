package com.alibaba.mobileim.xblink.view;

public class PopupWindowController {
}
