/*
 * Manages @-mentions for a tribe chat reply bar: it keeps the mentioned members in mAtMembers,
 * writes "@name " text into the input box, drops a member when a whole mention is deleted, and
 * builds the outgoing message with at-flag 2 for @all or 1 for single members. Two key schemes are
 * chosen by AccountUtils.isAliGroupAccount(mUserLongId): for Ali groups the key is the userId, the
 * value is the uid, and the mention text shows the key; otherwise the key is the uid, the value is
 * the tribe nick, and the text shows the nick. A picker result flows through
 * handleMemberSelectRequestCode, handleAtMembers and addAtTexts, and at send time
 * createTribeTextMessage calls prepareAtTarget. init must run first, because all input-box access
 * goes through the reply bar it stores.
 */
package com.alibaba.mobileim.xplugin.tribe;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingReplyBar;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 此接口抽取出ChattingReplyBar中与群@相关的接口
 */
public class XTribeChattingReplyBarImpl implements IXTribeChattingReplyBar {

    /**
     * Reply bar that owns the input box; every UI call here delegates to it, so it is null until
     * init.
     */
    private ChattingReplayBar mChattingReplayBar;
    private LinkedHashMap<String, String> mAtMembers = new LinkedHashMap<String, String>();
    /**
     * Rebuilt from mAtMembers on every ordinary-group prepareAtTarget, keyed by uid, with each
     * value holding "uid" and "displayName".
     */
    private LinkedHashMap<String, HashMap<String, String>> atMembersWithNick = new LinkedHashMap<String, HashMap<String, String>>();
    /**
     * Passed to AccountUtils.isAliGroupAccount to pick between the two mention schemes.
     */
    private String mUserLongId;
    private Activity context;
    private UserContext mUserContext;

    
    /**
     * Must be called before any other method; it stores the reply bar, account id, activity and
     * user context used later.
     */
    @Override
    public void init(ChattingReplayBar chattingReplayBar, String userLongId,
            Activity context, UserContext usercontext) {
        mChattingReplayBar = chattingReplayBar;
        mUserLongId = userLongId;
        this.context = context;
        mUserContext = usercontext;
    }

    private String TAG = "XTribeChattingReplyBarImpl";


    @Override
    public AtTarget prepareAtTarget(String text) {
        AtTarget atTarget = new AtTarget();
        boolean atAll = false;
        // The pattern needs the trailing space, so "@all" at the very end of the text without a
        // space does not count.
        Pattern p = Pattern.compile("@all ");
        Matcher m = p.matcher(text);
        while (m.find()) {
            atAll = true;
        }
        // @all needs both the text and a stored "all" pick; typing "@all " by hand without
        // choosing it in the picker falls through to the member cases.
        if (atAll && mAtMembers.containsKey("all")) {// 群@所有人的情况
            atTarget.setAtAll(true);
        } else if (AccountUtils.isAliGroupAccount(mUserLongId)) {// 群@单人的情况,
                                                                 // 阿里群特殊处理，遍历text寻找@,组装@信息
            Pattern pattern = Pattern.compile("@[^@^ ^\\n]+ ");
            // The class excludes '@', '^', space and newline, so "hi @abc x @d " yields "@abc "
            // and "@d ", and then "abc" and "d" after stripping.
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String atMember = text.substring(matcher.start(), matcher.end()).replace("@", "");
                atMember = atMember.replace(" ", "");
                // Only tokens that are keys of mAtMembers count, and the stored uid value is what
                // gets sent.
                if (mAtMembers.containsKey(atMember)) {
                    String longid = mAtMembers.get(atMember);
                    atTarget.getAtMembers().add(longid);
                }
            }
            WxLog.d(TAG + "@tribe", "atTarget.getAtMembers():" + atTarget.getAtMembers());
        } else {// 普通群@单人的情况，先更新atMembersWithNick，之后发送atMembersWithNick里的消息
            // The text is not scanned here; every stored member goes into the target, keyed by uid
            // with its nick as displayName.
            atMembersWithNick.clear();
            for (String longid : mAtMembers.keySet()) {
                HashMap<String, String> atMemberMap = new HashMap<String, String>();
                atMemberMap.put("uid", longid);
                atMemberMap.put("displayName", mAtMembers.get(longid));
                atMembersWithNick.put(longid, atMemberMap);
            }
            if (mAtMembers == null || mAtMembers.size() == 0) {
                atMembersWithNick.clear();
            }
            // 把所有@成员的信息都放入atTarget
            atTarget.getAtMembersWithNick().addAll(atMembersWithNick.values());
            WxLog.d(TAG + "@tribe",
                "atTarget.getAtMembersWithNick():" + atTarget.getAtMembersWithNick());
        }
        return atTarget;
    }

    @Override
    public void handleAtMembers(UserContext mUserContext, Map<String, String> atMembersMap,
            boolean isEditAt) {
        // A null map is ignored.
        if (atMembersMap != null) {
            // 先要去掉已经存的atMembersMap中的数据，防止atMembersMap中有数据存在在当前atMembers中，出现一个人@两次的情况
            HashMap<String, String> atMembersMapTemp = new LinkedHashMap<String, String>(
                    atMembersMap);
            String text = getCurrentEditText().getText().toString();
            for (String longId : atMembersMap.keySet()) {
                // A picked member already stored is skipped only while its mention is still in the
                // text (the key is searched for Ali groups, the nick otherwise); e.g. with u1 ->
                // Tom stored and text "@Tom hi", picking Tom again adds nothing.
                if (mAtMembers.containsKey(longId)) {
                    // 阿里群特殊处理，输入的时候直接输入到输入框的阿里群@信息是longid
                    if (AccountUtils.isAliGroupAccount(mUserLongId) && text.contains(longId)) {
                        atMembersMapTemp.remove(longId);
                        continue;
                    }
                    if (text.contains(atMembersMap.get(longId)))
                        atMembersMapTemp.remove(longId);
                }
            }
            // putAll also rewrites stored members whose mention text was gone, so they are
            // inserted again below.
            mAtMembers.putAll(atMembersMapTemp);
            // 有新增的@成员时，添加@文本
            if (atMembersMapTemp.size() > 0) {
                // Text is written into the edit box before setContentText, so the reply bar works
                // on the updated content.
                addAtTexts(atMembersMapTemp, isEditAt);
                setContentText();
            }
            // 所选成员都已经@过，去掉末尾的@
            else if (atMembersMapTemp.size() == 0 && atMembersMap.size() > 0) {
                // Every pick was already mentioned, so only the '@' typed to open the picker is
                // removed, e.g. "hi @" becomes "hi ", and the cursor moves to the end.
                EditText currEditText = getCurrentEditText();
                CharSequence currText = currEditText.getText();
                if (currText.length() >= 1 && currText.charAt(currText.length() - 1) == '@') {
                    currText = currText.subSequence(0, currText.length() - 1);
                }
                currEditText.setText(currText);
                currEditText.setSelection(currText.length());
            }
        }
    }

    /**
     * 添加@文本到输入框
     * 
     * @param atMemberHashMap
     *            key为selfId(uid), value为displayName
     * @param isEditAt
     */
    public void addAtTexts(HashMap<String, String> atMemberHashMap, boolean isEditAt) {
        // Appends "@display " per entry in map order; with current text "hi @" and {u1:Tom,
        // u2:Ann} in an ordinary group and isEditAt true, the box becomes "hi @Tom @Ann ".
        EditText currentEditText = getCurrentEditText();
        // 群@多人的情况下设置最大行数
        getInputText().setMaxLines(getEdittextMaxLines());
        // Guards the substring below against a null current text.
        if (getCurrentText() == null)
            setCurrentText("");
        if (isEditAt) {
            // With isEditAt the last character (the '@' that opened the picker) is cut, but only
            // when there is something to insert.
            if (getCurrentText().length() >= 1 && atMemberHashMap.size() > 0) {
                setCurrentText(getCurrentText().substring(0, getCurrentText().length() - 1));
            }
            currentEditText.setText(getCurrentText());
        }
        // Starts from the box content, which after the isEditAt branch is the trimmed current
        // text.
        StringBuilder builder = new StringBuilder(currentEditText.getText());
        for (String key : atMemberHashMap.keySet()) {
            if (!AccountUtils.isAliGroupAccount(mUserLongId)) {
                builder.append("@").append(atMemberHashMap.get(key)).append(" ");
            } else {
                builder.append("@").append(key).append(" ");
            }
        }
        currentEditText.setText(builder.toString());
    }

    @Override
    public void handleMemberSelectRequestCode(UserContext mUserContext, Intent data) {
        // An @all pick becomes the single pair "all" -> "all", so both schemes write "@all ".
        boolean atAll = data.getBooleanExtra("atAll", false);
        if (atAll) {// 群@全部人的情况
            HashMap<String, String> atMemberHashMap = new HashMap<String, String>();
            atMemberHashMap.put("all", "all");
            handleAtMembers(mUserContext, atMemberHashMap, true);
        } else {
            ArrayList<YWTribeMember> members = (ArrayList<YWTribeMember>) data
                    .getSerializableExtra("atMemberMap");
            // Ordinary groups map uid to tribe nick and skip the call when the list is null; Ali
            // groups map userId to uid and call even with an empty map, which changes nothing.
            if (!AccountUtils.isAliGroupAccount(mUserLongId)) {
                WxLog.d(TAG, "atMembersMap:" + members);
                if (members != null) {
                    LinkedHashMap<String, String> atMembersMap = new LinkedHashMap<String, String>();
                    for (YWTribeMember member : members) {
                        atMembersMap.put(((IXTribeMember) member).getUid(), member.getTribeNick());
                    }
                    handleAtMembers(mUserContext, atMembersMap, true);
                }
            } else {
                LinkedHashMap<String, String> atMembersMap = new LinkedHashMap<String, String>();
                if (members != null) {
                    // 阿里群单人群@特殊处理，key为userId，value为uid
                    for (YWTribeMember member : members) {

                        atMembersMap.put(member.getUserId(), ((IXTribeMember) member).getUid());
                    }
                }
                handleAtMembers(mUserContext, atMembersMap, true);
            }
        }
        // The keyboard is reopened after a 150 ms delay on every path, once the input text has
        // been updated.
        getInputText().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard();
            }
        }, 150);
    }

    @Override
    public void handleAtMsg(UserContext mUserContext, String content,
            HashMap<String, String> atMemberMapCopy) {
        if (atMemberMapCopy != null) {
            // isEditAt is false, so no trailing character is cut before the mentions are appended;
            // the bar then switches to text input and hides the recording window.
            handleAtMembers(mUserContext, atMemberMapCopy, false);

            setCurrentTextInput(true);
            hideRecordWindow();
        }
    }

    @Override
    public void handleTribeAtSpan(UserContext mUserContext, SpannableStringBuilder spannableString,
            int start, int end, int digLength) {

        // Chooses the last argument for IMUtility.generateAtSpans: end - start when end lies in
        // (0, digLength), e.g. digLength 300, end 100, start 10 gives 90; otherwise digLength
        // minus 20 dp in pixels minus start.
        if (digLength != 0 && digLength > end && end > 0) {
            IMUtility.generateAtSpans(mUserContext, spannableString, context, 0,
                mAtMembers, end - start);
        } else {
            IMUtility.generateAtSpans(mUserContext, spannableString, context, 0,
                mAtMembers,
                digLength - DensityUtil.dip2px(context, 20) - start);
        }
    }

    @Override
    public YWMessage createTribeTextMessage(String text) {
        AtTarget atTarget = prepareAtTarget(text);
        YWMessage msg = null;
        // @all uses flag 2 with no member list, and the flag is set again on the Message instance.
        if (atTarget.atAll) {
            msg = YWMessageChannel.createTribeAtMessage(text, null, 2);
            if (msg instanceof Message) {
                ((Message) msg).setAtFlag(2);
            }
        } else if (atTarget.getAtMembers().size() > 0
                   || atTarget.getAtMembersWithNick().size() > 0) {
            // Ordinary groups send the nick maps via createTribeAtMessageWithNick; Ali groups send
            // the uid list; with no mentions a plain text message is made.
            if (!AccountUtils.isAliGroupAccount(mUserLongId)) {
                // 普通群群@单人，带上所有@成员的信息生成消息
                msg = createTribeAtMessageWithNick(text, atTarget.getAtMembersWithNick(),
                    1);
            } else {
                msg = YWMessageChannel.createTribeAtMessageForWangXin(text, atTarget.getAtMembers(),
                    1);
            }
        } else {
            msg = YWMessageChannel.createTextMessage(text);
        }
        return msg;
    }

    /**
     * 创建群@消息，并设置 @列表
     * 
     * @param msg
     * @param atMembers
     *            群@人的selfId(uid）
     * @param atFlag
     *            2为@所有人，1为@单人
     * @return YWMessage
     */
    public static YWMessage createTribeAtMessageWithNick(String msg,
            List<HashMap<String, String>> atMembers, int atFlag) {
        // Flag 2 only sets the at-flag; flag 1 with a non-empty list also sets read count 0,
        // unread count equal to the member count (3 members give 3) and the member list; any other
        // case leaves a plain text message.
        YWMessage message = YWMessageChannel.createTextMessage(msg);
        if (message != null) {
            switch (atFlag) {
            case 2:
                if (message instanceof Message) {
                    ((Message) message).setAtFlag(atFlag);
                }
                break;
            case 1:
                if (atMembers != null && atMembers.size() > 0) {
                    if (atFlag == 1 && message instanceof Message) {
                        ((Message) message).setAtFlag(atFlag);
                        ((Message) message).setReadCount(0);
                        ((Message) message).setUnreadCount(atMembers.size());
                        // 通过YWMessageChannel生成的消息列表，没填充atMemberList。此处补上
                        ((Message) message).setAtMemberList(atMembers);
                    }
                }
                break;
            }
        }
        return message;
    }

    @Override
    public void handleTribeDeleteCaseAtText(Editable s, int mPreviewEditText,
            String mPreviewEditTextString, boolean isSpacekeypass) {
        // 删除的是完整的@文本时，移除对应的@成员
        int curStringLength = s.length();
        // A deletion is assumed to be at the end: the removed part is the old string from the new
        // length to the old length, e.g. old "hi @Tom " (8) and new "hi " (3) give "@Tom ".
        if (curStringLength < mPreviewEditText && isSpacekeypass) {
            String str = mPreviewEditTextString.substring(curStringLength, mPreviewEditText);
            // Only a removed run longer than one character that ends in a space is treated as a
            // whole mention; substring(1, ...) drops its first character and the trailing space.
            if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == ' '
                && str.length() > 1) {

                String nick = str.substring(1, str.length() - 1);

                String key = "";
                // Ordinary groups match the nick against values, Ali groups match against keys;
                // when several entries match, the last one iterated wins and only it is removed.
                for (Map.Entry<String, String> entry : mAtMembers.entrySet()) {
                    if (!AccountUtils.isAliGroupAccount(mUserLongId)) {
                        if (nick.equals(entry.getValue())) {
                            key = entry.getKey();
                        }
                    }
                    if (AccountUtils.isAliGroupAccount(mUserLongId)) {
                        if (nick.equals(entry.getKey())) {
                            key = entry.getKey();
                        }
                    }
                }

                // key stays empty when nothing matched, so nothing is removed.
                if (!TextUtils.isEmpty(key)) {
                    mAtMembers.remove(key);
                }
            }
        }
    }

    @Override
    public void clearTribeAtDatas() {
        // Resets both mention maps, e.g. when the input is cleared after sending.
        mAtMembers.clear();
        atMembersWithNick.clear();
    }

    @Override
    public EditText getCurrentEditText() {
        return mChattingReplayBar.getCurrentEditText();
    }

    @Override
    public void listScrollToBottom() {
        mChattingReplayBar.listScrollToBottom();
    }

    @Override
    public void setContentText() {
        mChattingReplayBar.setContentText();
    }

    @Override
    public void showKeyboard() {
        mChattingReplayBar.showKeyboard();
    }

    @Override
    public boolean checkSelectPeople(String content, boolean AtAll) {
        boolean needCheckAtSomePeople = true;
        // Returns true when content ends with '@' and either is just "@", or the character before
        // it is not a digit or an ASCII letter (codes 65-90, 97-122) and AtAll is false; "hi @"
        // gives true, "abc@" gives false.
        if (content != null && !TextUtils.isEmpty(content) && content.endsWith("@")) {
            if (content != null && !TextUtils.isEmpty(content) && content.length() >= 2) {
                String atTemp = content.substring(content.length() - 2, content.length() - 1);
                char atTags = atTemp.charAt(0);
                if (Character.isDigit(atTags)) {
                    needCheckAtSomePeople = false;
                }

                if (atTags >= 65 && atTags <= 90 || atTags >= 97 && atTags <= 122) {
                    needCheckAtSomePeople = false;
                }
                if (content.endsWith("@") && AtAll) {
                    needCheckAtSomePeople = false;
                }
            }
        } else {
            needCheckAtSomePeople = false;
        }
        return needCheckAtSomePeople;
    }

    @Override
    public void hideRecordWindow() {
        mChattingReplayBar.hideRecordWindow();

    }
    
    /**
     * These accessors forward to the reply bar stored by init.
     */
    public String getCurrentText(){
        return mChattingReplayBar.getCurrentText();
    }
    
    public void setCurrentText(String text){
        mChattingReplayBar.setCurrentText(text);
    }
    
    public ClipboardEditText getInputText(){
        return mChattingReplayBar.getInputText();
    }
    
    public void setCurrentTextInput(boolean show){
        mChattingReplayBar.setCurrentTextInput(show);
    }
    
    public int getEdittextMaxLines(){
        return  mChattingReplayBar.getEdittextMaxLines();
    }

}
