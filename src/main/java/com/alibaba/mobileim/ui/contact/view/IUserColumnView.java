/*
 * Extends IColumnView with one setter that passes an int gender code to the view.
 */
package com.alibaba.mobileim.ui.contact.view;

import com.alibaba.mobileim.ui.common.IColumnView;

public interface IUserColumnView extends IColumnView {

	public void setGender(int gender);
}
