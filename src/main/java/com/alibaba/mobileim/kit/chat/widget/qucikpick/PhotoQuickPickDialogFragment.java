package com.alibaba.mobileim.kit.chat.widget.qucikpick;

public class PhotoQuickPickDialogFragment extends android.support.v4.app.DialogFragment {
}
