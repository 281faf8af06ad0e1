package com.alibaba.mobileim.kit.chat.widget.qucikpick;

public class PhotoQuickPickDialogFragment {
}
