package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * 切面名称：聊天界面图片预览时，右上角按钮弹出的菜单文字列表和点击事件<br>
 */
public interface CustomImagePreviewTitleAdvice extends Advice {

    /**
     * 判断是否接管事件，如果接管则为true
     * @param fragment fragment实例
     * @param yw YWMessage消息实例
     */
    boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage yw);

    /**
     * 图片预览页面的菜单文案列表
     */
    List<String> getMenuList(IYWContact contact, YWMessage yw);

    /**
     * 某一个菜单项的点击事件
     * @param bitmap 预览的图片
     */
    void onItemClick(IYWContact contact, YWMessage yw, Bitmap bitmap, String title);


    /**
     * 图片保存的本地路径
     */
    String getImageSavePath(Fragment fragment, YWMessage message);


}
