/*
 * Enumerates the pointcut keys for the UI and configuration extension points, each constant
 * carrying a string name read through getName. The constants are grouped by screen: chatting,
 * conversation list, notification, contacts, global config, tribe, mtop, expression, file transfer
 * and skin. Enum constants are single shared instances, so setName changes the name for every user
 * of that constant in the process.
 */
package com.alibaba.mobileim.aop;

/**
 * 枚举切入点相关的字段
 *<br>
 */
public enum PointCutEnum {

    //////////聊天界面切面/////////////
    CHATTING_FRAGMENT_POINTCUT("ChattingFragment")// 聊天界面fragment切面
    , CHATTING_FRAGMENT_UI_POINTCUT("ChattingFragmentUI")// 聊天界面fragment UI布局切面
    , CHATTING_FRAGMENT_OPERATION_POINTCUT("ChattingFragmentOperation")//聊天界面fragment事件切面

    //////////消息Tab界面切面/////////////
    , CONVERSATION_FRAGMENT_POINTCUT("WxConversationFragment")//消息pager切面
    , CONVERSATION_FRAGMENT_UI_POINTCUT("ConversationFragmentUI")//消息pager UI布局切面
    , CONVERSATION_FRAGMENT_OPERATION_POINTCUT("ConversationFragmentOperation")//消息pagerfragment事件切面

    //////////消息通知栏////////
    , NOTIFICATION_POINTCUT("IMPushNotificationHandler")

    /////////通用控件//////////////
    , COMMON_WIDGET_POINTCUT("CommonWidget")

    ///////////联系人/好友界面//////////////
    , FRIENDS_POINTCUT("FriendsFragment")
    , CONTACTS_UI_POINTCUT("ContactsFragmentUI")
    , CONTACTS_OP_POINTCUT("ContactsFragmentOP")

    /************* 全局配置 ************/
    , YWSDK_GLOBAL_CONFIG_POINTCUT("YWSDKGlobalConfig")//全局通用配置
    , REDPACKAGE_GLOBAL_DI_POINTCUT("RedPackageGlobalDI")//红包相关

    /************* 群相关切面 ************/
    , TRIBE_QRCODE_POINTCUT("TribeQrCodeActivity")//群二维码
    , TRIBE_ACTIVITY_AT_MSG_LIST("AtMsgListActivity")//@消息列表
    , TRIBE_ACTIVITY_AT_MSG_LIST_OP("AtMsgListActivityOP")//@消息列表 OP 切面
    , TRIBE_FRAGMENT_AT_MSG_DETAIL("SendAtMessageDetailFragment")//@详情
    , TRIBE_ACTIVITY_SELECT_AT_MEMBER("SelectTribeAtMemberActivity")//选择@成员页面

    /************* mtop ************/
    , YWSDK_MTOP_POINTCUT("YWSDKMtopAdvice")

    /************** 表情  **********/
    , EXPRESSION_POINTCUT("EXPRESSION_POINTCUT")

    /************** 文件传输自定义  **********/
    , FILETRANSFER_POINTCUT("FILETRANSFER_POINTCUT")

    /** 皮肤切面 **/
    , YWKIT_CUSTOMIZER_POINTCUT("YWKIT_CUSTOMIZER_POINTCUT")

    ;

    /**
     * Holds the name given in the constant's declaration, for example "ChattingFragment" for
     * CHATTING_FRAGMENT_POINTCUT. It is not final, so it can change after the enum is loaded.
     */
    private String name;

    PointCutEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces the name on the shared constant, so later getName calls anywhere see the new value.
     */
    public void setName(String name) {
        this.name = name;
    }
}
