/*
 * Declares the tribe side of the chat reply bar that the tribe plugin supplies. init binds it to a
 * ChattingReplayBar, the user's long id, the activity and a UserContext. Its methods cover @
 * mentions in the input, building tribe text messages, and reply bar actions such as showing the
 * keyboard and scrolling the list. AtTarget is the value prepareAtTarget returns for a piece of
 * text.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.utility.UserContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IXTribeChattingReplyBar {

    /**
     * Whom a tribe message mentions: everyone, or the listed members (by long id, or with their
     * nicks for ordinary tribes).
     */
    class AtTarget {
        /**
         * Public, so it can be read or set directly as well as through setAtAll; it is false until
         * set.
         */
        public boolean atAll;
        /**
         * Final and created empty, so getAtMembers never returns null, and callers add ids to this
         * very list rather than to a copy.
         */
        private final List<String> atMembers = new ArrayList<String>();
        private final List<HashMap<String, String>> atMembersWithNick = new ArrayList<HashMap<String, String>>();

        public void setAtAll(boolean atAll) {
            this.atAll = atAll;
        }

        public List<String> getAtMembers() {
            return atMembers;
        }

        public List<HashMap<String, String>> getAtMembersWithNick() {
            return atMembersWithNick;
        }
    }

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
