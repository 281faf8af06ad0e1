package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.utility.UserContext;
import java.util.HashMap;
import java.util.Map;

public interface IXTribeChattingReplyBar {
    void init(ChattingReplayBar chattingReplayBar, String userLongId, Activity context, UserContext usercontext);

    AtTarget prepareAtTarget(String text);

    void handleAtMembers(UserContext mUserContext, Map<String, String> atMembersMap, boolean isEditAt);

    void handleMemberSelectRequestCode(UserContext mUserContext, Intent data);

    void handleAtMsg(UserContext mUserContext, String content, HashMap<String, String> atMemberMapCopy);

    void handleTribeAtSpan(UserContext mUserContext, SpannableStringBuilder spannableString, int start, int end, int digLength);

    YWMessage createTribeTextMessage(String text);

    void handleTribeDeleteCaseAtText(Editable s, int mPreviewEditText, String mPreviewEditTextString, boolean isSpacekeypass);

    void clearTribeAtDatas();

    EditText getCurrentEditText();

    void listScrollToBottom();

    void setContentText();

    void showKeyboard();

    boolean checkSelectPeople(String content, boolean AtAll);

    void hideRecordWindow();
}
