package com.alibaba.mobileim.aop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.internal.ChattingFragmentPointcutManager;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

/**
 * 聊天界面的切点：界面通过这里取开发者的定制
 */
public abstract class AspectChattingFragment extends IMBaseFragment implements Pointcut {

    private final ChattingFragmentPointcutManager pointcutManager = new ChattingFragmentPointcutManager(this);

    public UserContext getUserContext() {
        return mUserContext;
    }

    protected ChattingFragmentPointcutManager getPointcutManager() {
        return pointcutManager;
    }

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }

    public int getCustomLeftLinkTextColorId() {
        return pointcutManager.getCustomLeftLinkTextColorId();
    }

    public int getCustomRightLinkTextColorId() {
        return pointcutManager.getCustomRightLinkTextColorId();
    }

    public int getCustomTextColor(YWConversation conversation, boolean isLeft, int textMsgType) {
        return pointcutManager.getCustomTextColor(conversation, isLeft, textMsgType);
    }

    public boolean onNumberClick(Activity context, String number, View view, boolean canSendSms) {
        return pointcutManager.onNumberClick(context, number, view, canSendSms);
    }

    public boolean onResendMessage(Fragment fragment, YWMessage message, YWConversation conversation) {
        return pointcutManager.onResendMessage(fragment, message, conversation);
    }

    public void onMessageLongClickForShowMenu(Fragment fragment, YWMessage message, List<String> menuList) {
        pointcutManager.onMessageLongClickForShowMenu(fragment, message, menuList);
    }

    public boolean onMessageMenuClick(Fragment fragment, YWMessage message, String menuItem) {
        return pointcutManager.onMessageMenuClick(fragment, message, menuItem);
    }

    /**
     * 开发者先处理选图等返回，返回true时其放进msgList的消息由输入栏发送
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> msgList) {
        return pointcutManager.onActivityResult(requestCode, resultCode, data, msgList);
    }

    public boolean enableCustomFocusAdvice() {
        return pointcutManager.enableCustomFocusAdvice();
    }

    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
        return pointcutManager.onImagePreviewTitleButtonClick(fragment, message);
    }

    public List<String> getMenuList(IYWContact contact, YWMessage message) {
        return pointcutManager.getMenuList(contact, message);
    }

    public void onItemClick(IYWContact contact, YWMessage message, Bitmap bitmap, String menu) {
        pointcutManager.onItemClick(contact, message, bitmap, menu);
    }

    public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> plugins) {
        return pointcutManager.adjustCustomInputViewPlugins(fragment, conversation, plugins);
    }

    public int getCustomChattingReplyBarHeight() {
        return pointcutManager.getCustomChattingReplyBarHeight();
    }

    public int getCustomChattingInputEditTextHeight() {
        return pointcutManager.getCustomChattingInputEditTextHeight();
    }

    public int getExpandViewCheckedBgResId() {
        return pointcutManager.getExpandViewCheckedBgResId();
    }

    public int getExpandViewUnCheckedBgResId() {
        return pointcutManager.getExpandViewUnCheckedBgResId();
    }

    public int getFaceViewBgResId() {
        return pointcutManager.getFaceViewBgResId();
    }

    public int getVoiceViewBgResId() {
        return pointcutManager.getVoiceViewBgResId();
    }

    public int getKeyboardViewBgResId() {
        return pointcutManager.getKeyboardViewBgResId();
    }

    public int getSendButtonBgId() {
        return pointcutManager.getSendButtonBgId();
    }

    public int getGoneViewWhenSendBtnVisible() {
        return pointcutManager.getGoneViewWhenSendBtnVisible();
    }

    public int getFastReplyResId(YWConversation conversation) {
        return pointcutManager.getFastReplyResId(conversation);
    }

    public int getRecordResId(YWConversation conversation) {
        return pointcutManager.getRecordResId(conversation);
    }

    public boolean needHideExpandView(Fragment fragment, YWConversation conversation) {
        return pointcutManager.needHideExpandView(fragment, conversation);
    }

    public boolean needHideFaceView() {
        return pointcutManager.needHideFaceView();
    }

    public boolean needHideVoiceView() {
        return pointcutManager.needHideVoiceView();
    }

    public boolean onlySupportAudio() {
        return pointcutManager.onlySupportAudio();
    }

    public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
        pointcutManager.onCustomDrawRecordButton(canvas, recordButton);
    }

    public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) {
        return pointcutManager.onFastReplyClick(fragment, conversation);
    }

    public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
        return pointcutManager.onRecordItemClick(fragment, conversation);
    }

    public boolean sendMsgOnReturnKeyPressed() {
        return pointcutManager.sendMsgOnReturnKeyPressed();
    }

    public boolean onSendButtonClick(Fragment fragment, YWConversation conversation, String content) {
        return pointcutManager.onSendButtonClick(fragment, conversation, content);
    }
}
