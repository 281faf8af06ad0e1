/*
 * Holds what a chat self-help menu entry needs for display: an icon resource, a title, an action,
 * its sub-items and where the icon sits relative to the title. The constructors that take a
 * MenuItem copy title, action and sub-items from it and default the icon position to top. The
 * four-argument form then applies the caller's position instead.
 */
package com.alibaba.mobileim.ui.selfhelpmenu;

import com.alibaba.mobileim.lib.model.selfhelpmenu.MenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SubMenuItem;

import java.util.ArrayList;

public class ChattingSelfHelpMenu {
	/**
	 * Values for orientation: 0 puts the icon left of the title, 1 above it.
	 */
	public final static int ICON_POSITION_LEFT = 0;
	public final static int ICON_POSITION_TOP = 1;

	private int iconResId;
	private String title;
	private ArrayList<SubMenuItem> subMenuItems;
	private String action;
	private int orientation;
	private MenuItem menuItem;

	public ChattingSelfHelpMenu() {

	}

	public ChattingSelfHelpMenu(int resId, MenuItem item, ArrayList<String> subItems, int orientation) {
		// Runs the two-argument constructor first, so title, action and the top default are
		// already set.
		this(resId, item);
		subMenuItems=item.getSubMenuItems();
		this.orientation = ICON_POSITION_LEFT;
		// The caller's orientation wins over whatever was set before.
		this.orientation = orientation;
	}

	/**
	 * The item must not be null, since its title, action and sub-items are read at once.
	 */
	public ChattingSelfHelpMenu(int resId, MenuItem menuItem) {
		iconResId = resId;
		this.menuItem = menuItem;
		title = menuItem.getTitle();
		action = menuItem.getAction();
		orientation = ICON_POSITION_TOP;
		subMenuItems=menuItem.getSubMenuItems();
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<SubMenuItem> getSubMenuItems() {
		return subMenuItems;
	}

	public void setSubMenuItems(ArrayList<SubMenuItem> subMenuItems) {
		this.subMenuItems = subMenuItems;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}
}
