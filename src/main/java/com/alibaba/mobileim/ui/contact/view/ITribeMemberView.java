/*
 * Adds no members to IProcessView; it only gives implementers a distinct type.
 */
package com.alibaba.mobileim.ui.contact.view;

import com.alibaba.mobileim.ui.systemmsg.view.IProcessView;

public interface ITribeMemberView extends IProcessView{
}
