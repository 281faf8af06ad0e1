package com.alibaba.mobileim.ui.chat.view;

import com.alibaba.mobileim.ui.common.IColumnView;

/**
 * 会话菜单界面需要处理的方法
 * 
 */
public interface IMenuView extends IColumnView{
    /**
     * 置顶该会话
     * @param isTop
     */
    public void setConversationTopState(boolean isTop);

}
