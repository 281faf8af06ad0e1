/*
 * Builds a vertical settings menu from a list of SettingItem objects, creating one child view per
 * item in list order so a child's index matches its list index. initSettingItems must run first:
 * it stores the list that notifyDataSetChanged rebuilds from, that notifyDataItemChanged reads by
 * index, and that onClick searches to report a position. For nav and switch rows, the top and
 * bottom divider lines and their left margins depend on the neighbouring rows, so a change to one
 * row's title or annotation can alter other rows. SettingItem marks itself dirty when those texts
 * change, and that makes notifyDataItemChanged fall back to a full rebuild.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;

import java.util.List;

/**
 * 组件： 菜单列表页面 Cell Setting Item List View
 * 
 * 结构： 根据设置列表数据源，动态生成设置View并展现。
 * 
 */
public class CoMenuItemListView extends LinearLayout implements View.OnClickListener{
	/**
	 * The list last passed to initSettingItems, held by reference, so edits made to it show up on
	 * the next notifyDataSetChanged.
	 */
	private List<SettingItem> settingsItemList;
	private OnItemClickListener onItemClickListener;
	
	public CoMenuItemListView(Context context) {
		this(context, null);
	}

	public CoMenuItemListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoMenuItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Vertical orientation stacks the rows top to bottom in list order.
		setOrientation(LinearLayout.VERTICAL);
	}

	public void initSettingItems(List<SettingItem> settingItems) {
		this.settingsItemList = settingItems;
		initItemViews(settingItems);
	}

	private void initItemViews(List<SettingItem> settingItems) {
		// Old rows are cleared first so a rebuild never adds duplicates. Every row view is created
		// anew, so state held only in an old view is lost.
		removeAllViews();

		Context context = getContext();
		int length = settingItems.size();

		for (int i = 0; i < length; i++) {
			View itemView = null;
			// Equals length. The first-row checks below use it to decide whether the next row is
			// the last one.
			int rawCount = settingItems.size();
			SettingItem item = settingItems.get(i);
			switch (item.getType()) {
			case SettingItem.TYPE_SWITCH:
				itemView = new CoMenuSwitchView(context);
				break;
			case SettingItem.TYPE_NAV:
				itemView = new CoMenuNavView(context);
				break;
			case SettingItem.TYPE_NORMAL:
				itemView = new CoMenuNormalView(context);
				break;
			case SettingItem.TYPE_DIVIDER:
				itemView = new CeDivider(context);
			default:
				break;
			}

			// The item is kept on the view so onClick can recover it from the clicked row.
			itemView.setTag(R.id.co_menu_item_setting_tag, item);

			// Divider lines are set in three passes by position: first row, middle rows, last row.
			// A one-item list hits both the first and last passes, and the last pass runs after,
			// so that row ends with both top and bottom lines shown.
			if (itemView instanceof CoMenuNavView) {
				((CoMenuNavView) itemView).setIconText(item.getIconFontText());
				((CoMenuNavView) itemView).setIconTextColor(item.getIconFontTextColor());
				((CoMenuNavView) itemView).setIconDrawable(item.getIcon());
				((CoMenuNavView) itemView).setTitleText(item.getTitleText());
				((CoMenuNavView) itemView).setText(item.getSettingText());
				((CoMenuNavView) itemView).setSubText(item.getSettingSubText());
				((CoMenuNavView) itemView).setRightTextLeftIcon(item.getSettingRightTextLeftIcon());
				((CoMenuNavView) itemView).setRightTextLeftIconText(item.getSettingRightTextLeftIconFontText());
				((CoMenuNavView) itemView).setRightTextLeftIconTextColor(item.getSettingRightTextLeftIconFontTextColor());
				((CoMenuNavView) itemView).setRightText(item.getSettingRightText());
				((CoMenuNavView) itemView).setRightImageDrawable(item.getSettingRightDrawable());
				((CoMenuNavView) itemView).setRightTextBackground(item.getSettingRightTextBg());
				((CoMenuNavView) itemView).setAnnotationText(item.getAnnotationText());
				((CoMenuNavView) itemView).needShowRightImage(item.isNeedShowRightImage());
		
				//首项不需要顶部分割线；下一项是分割线或有标题时才加底部分割线
				if ( (i == 0) && item.getType() != SettingItem.TYPE_DIVIDER) {
					((CoMenuNavView) itemView).setNeedTopLine(false);
					// The next row counts only when it is not the last row. With 3 items, i + 1 =
					// 1 < 2, so a divider or titled second row gives a bottom line. With 2 items,
					// 1 < 1 is false, so the first row gets no bottom line.
					if (i + 1 < (rawCount - 1) && (settingItems.get(i + 1).getType() == SettingItem.TYPE_DIVIDER ||
							!TextUtils.isEmpty(settingItems.get(i + 1).getTitleText()))) {
						((CoMenuNavView) itemView).setNeedBottomLine(true);
					} else {
						((CoMenuNavView) itemView).setNeedBottomLine(false);
					}
				}

				//不是首项及不是末项的处理. 下一项是分割线、有标题或本项有annotation时需要BottomLine；
				//上一项是分割线或有annotation且本项没有标题时不需要TopLine
				if ( (i > 0) && (i < settingItems.size() - 1)) {
					((CoMenuNavView) itemView).setNeedTopLine(true);

					// A bottom line is shown when the next row is a divider, or the next row has a
					// title, or this row has an annotation.
					if (settingItems.get(i + 1).getType() == SettingItem.TYPE_DIVIDER || 
							!TextUtils.isEmpty(settingItems.get(i + 1).getTitleText()) || 
							!TextUtils.isEmpty(settingItems.get(i).getAnnotationText())) {
						((CoMenuNavView) itemView).setNeedBottomLine(true);
					} else {
						((CoMenuNavView) itemView).setNeedBottomLine(false);
					}

					// A row that continues a plain group gets an indented, lighter top line. Here
					// the previous row is not a divider and has no annotation, and this row has no
					// title.
					if (settingItems.get(i - 1).getType() != SettingItem.TYPE_DIVIDER && 
							TextUtils.isEmpty(settingItems.get(i - 1).getAnnotationText()) && 
							TextUtils.isEmpty(item.getTitleText())) {
						((CoMenuNavView) itemView).needTopLineLeftMargin(true);
						//设置分割线颜色
						((CoMenuNavView) itemView).setTopLineColor(getResources().getColor(R.color.qui_line_light));
					} else {
						// Otherwise the top line is dropped when the previous row already closes a
						// block (a divider or an annotation) and this row has no title. A titled
						// row keeps a full-width top line.
						if ((settingItems.get(i - 1).getType() == SettingItem.TYPE_DIVIDER || 
								!TextUtils.isEmpty(settingItems.get(i - 1).getAnnotationText())) && 
								TextUtils.isEmpty(settingItems.get(i).getTitleText())) {
							((CoMenuNavView) itemView).setNeedTopLine(false);
						}
						((CoMenuNavView) itemView).needTopLineLeftMargin(false);
					}

					//下一项有标题时，底部分割线需要左边距
					if (!TextUtils.isEmpty(settingItems.get(i + 1).getTitleText())) {
						((CoMenuNavView) itemView).needBottomLineLeftMargin(true);
						//设置分割线颜色
						((CoMenuNavView) itemView).setBottomLineColor(getResources().getColor(R.color.qui_line_light));
					}

					// This runs after the margin step above, so a titled row's bottom line stays
					// full width even when the next row is titled too.
					if (!TextUtils.isEmpty(settingItems.get(i).getTitleText())) {
						//本项有标题；
						((CoMenuNavView) itemView).needBottomLineLeftMargin(false);
					}
				}

				//最后一项的处理：上一项不是分割线且没有annotation时，top Line需要左边距；
				if ( i == settingItems.size() - 1) {
					((CoMenuNavView) itemView).setNeedTopLine(true);
					// The i - 1 >= 0 guard stops a single-item list from reading index -1. In that
					// case the top line stays full width.
					if  ((i - 1 >= 0) && (settingItems.get(i - 1).getType() != SettingItem.TYPE_DIVIDER) && TextUtils.isEmpty(settingItems.get(i - 1).getAnnotationText())) {
						((CoMenuNavView) itemView).needTopLineLeftMargin(true);
					} else {
						((CoMenuNavView) itemView).needTopLineLeftMargin(false);
					}
					((CoMenuNavView) itemView).setNeedBottomLine(true);
				}

				// setOnClickListener makes the view clickable, so setClickable must follow it for
				// item.isClickable() false to take effect.
				itemView.setOnClickListener(this);
				itemView.setClickable(item.isClickable());
				
			} else if (itemView instanceof CoMenuSwitchView) {
				
				((CoMenuSwitchView) itemView).setTitleText(item.getTitleText());
				((CoMenuSwitchView) itemView).setText(item.getSettingText());
				((CoMenuSwitchView) itemView).setChecked(item.isChecked());
				((CoMenuSwitchView) itemView).setAnnotationText(item.getAnnotationText());
				
				//首项不需要顶部分割线；下一项是分割线时才加底部分割线
				if (i == 0 && item.getType() != SettingItem.TYPE_DIVIDER) {
					((CoMenuSwitchView) itemView).setNeedTopLine(false);
					// Unlike nav rows, a switch first row gets a bottom line only when the next
					// row is a divider, not when it has a title. The same not-last limit on i + 1
					// applies.
					if (i + 1 < (rawCount - 1) && (settingItems.get(i + 1).getType() == SettingItem.TYPE_DIVIDER) ) {
						((CoMenuSwitchView) itemView).setNeedBottomLine(true);
					} else {
						((CoMenuSwitchView) itemView).setNeedBottomLine(false);
					}
				}
				
				//不是首项及不是末项的处理. 下一项是分割线、有标题或本项有annotation时需要BottomLine；
				//上一项是分割线或有annotation且本项没有标题时不需要TopLine
				if ( (i > 0) && (i < settingItems.size() - 1)) {
					((CoMenuSwitchView) itemView).setNeedTopLine(true);

					// Same bottom-line rule as for nav rows: a divider or title below, or an
					// annotation on this row.
					if (settingItems.get(i + 1).getType() == SettingItem.TYPE_DIVIDER || 
							!TextUtils.isEmpty(settingItems.get(i + 1).getTitleText()) || 
							!TextUtils.isEmpty(settingItems.get(i).getAnnotationText())) {
						((CoMenuSwitchView) itemView).setNeedBottomLine(true);
					} else {
						((CoMenuSwitchView) itemView).setNeedBottomLine(false);
					}

					// A row that continues a plain group gets an indented, lighter top line, as
					// for nav rows.
					if (settingItems.get(i - 1).getType() != SettingItem.TYPE_DIVIDER && 
							TextUtils.isEmpty(settingItems.get(i - 1).getAnnotationText()) && 
							TextUtils.isEmpty(item.getTitleText())) {
						((CoMenuSwitchView) itemView).needTopLineLeftMargin(true);
						//设置分割线颜色
						((CoMenuSwitchView) itemView).setTopLineColor(getResources().getColor(R.color.qui_line_light));
					} else {
						// The top line is hidden after a divider or an annotated row, unless this
						// row has a title.
						if ((settingItems.get(i - 1).getType() == SettingItem.TYPE_DIVIDER || 
								!TextUtils.isEmpty(settingItems.get(i - 1).getAnnotationText())) && 
								TextUtils.isEmpty(settingItems.get(i).getTitleText())) {
							((CoMenuSwitchView) itemView).setNeedTopLine(false);
						}
						((CoMenuSwitchView) itemView).needTopLineLeftMargin(false);
					}

					//下一项有标题时，底部分割线需要左边距
					if (!TextUtils.isEmpty(settingItems.get(i + 1).getTitleText())) {
						((CoMenuSwitchView) itemView).needBottomLineLeftMargin(true);
						//设置分割线颜色
						((CoMenuSwitchView) itemView).setBottomLineColor(getResources().getColor(R.color.qui_line_light));
					}

					// Here an annotation on this row, not a title, resets the bottom line to full
					// width. This overrides the next-row-title step just above.
					if (!TextUtils.isEmpty(settingItems.get(i).getAnnotationText())) {
						//本项有annotation；
						((CoMenuSwitchView) itemView).needBottomLineLeftMargin(false);
					}
				}

				//最后一项的处理：上一项不是分割线且没有annotation时，top Line需要左边距；
				if ( i == settingItems.size() - 1) {
					((CoMenuSwitchView) itemView).setNeedTopLine(true);
					// Guards index -1 for a single-item list, as in the nav branch.
					if  ((i - 1 >= 0) && (settingItems.get(i - 1).getType() != SettingItem.TYPE_DIVIDER) && TextUtils.isEmpty(settingItems.get(i - 1).getAnnotationText())) {
						((CoMenuSwitchView) itemView).needTopLineLeftMargin(true);
					} else {
						((CoMenuSwitchView) itemView).needTopLineLeftMargin(false);
					}
					((CoMenuSwitchView) itemView).setNeedBottomLine(true);
				}
				
				// The listener is set before clickability for the same reason as in the nav
				// branch.
				itemView.setOnClickListener(this);
				itemView.setClickable(item.isClickable());
			} else if (itemView instanceof CeDivider) {
				// Divider rows are transparent gaps of a fixed height. They get no click listener,
				// so clicks on them never reach onClick.
				itemView.setBackgroundColor(getResources().getColor(R.color.transparent));
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.setting_item_divider_height)));
				itemView.setClickable(false);
			}

			// Rows are added in list order, so getChildAt(index) in notifyDataItemChanged finds
			// the row for settingsItemList.get(index).
			addView(itemView);
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	@Override
	public void onClick(View v) {
		// Without a listener nothing happens, and that includes the checked write-back below.
		if (onItemClickListener != null) {
			SettingItem item = (SettingItem) v.getTag(R.id.co_menu_item_setting_tag);
			// Copies the switch's current state into the item so the listener and later rebuilds
			// see it. A rebuild calls setChecked(item.isChecked()), which would otherwise bring
			// back the old value.
			if (v instanceof CoMenuSwitchView) {
				boolean checked = ((CoMenuSwitchView) v).isChecked();
				item.checked = checked;
			}
			// The position comes from indexOf. SettingItem does not override equals, so this finds
			// the first occurrence of this same object, and an item added twice always reports its
			// first index.
			onItemClickListener.onItemClick(v, item, settingsItemList.indexOf(item));
		}
	}

	/**
	 * Rebuilds every row from the stored list and recomputes all divider lines, so
	 * initSettingItems must have run first.
	 */
	public void notifyDataSetChanged() {
		initItemViews(settingsItemList);
	}
	
    /**
     * index must be valid for both the list and the child views. These match only while the list
     * has not changed size since the last rebuild.
     */
    public void notifyDataItemChanged(int index){
    	SettingItem item = settingsItemList.get(index);
    	// A changed title or annotation can change the divider lines of this row and its
    	// neighbours, so it forces a full rebuild. The flag is cleared afterwards, and only for
    	// this item.
    	if (item.dirty) {
			notifyDataSetChanged();
			item.dirty = false;
		}else{
			// Otherwise only the content is refreshed in place. Divider lines and their margins
			// keep their current state.
			View view = getChildAt(index);
			if (view instanceof CoMenuNavView) {
				((CoMenuNavView) view).setIconText(item.getIconFontText());
				((CoMenuNavView) view).setIconTextColor(item.getIconFontTextColor());
				((CoMenuNavView) view).setIconDrawable(item.getIcon());
				((CoMenuNavView) view).setTitleText(item.getTitleText());
				((CoMenuNavView) view).setText(item.getSettingText());
				((CoMenuNavView) view).setSubText(item.getSettingSubText());
				((CoMenuNavView) view).setRightTextLeftIconText(item.getSettingRightTextLeftIconFontText());
				((CoMenuNavView) view).setRightTextLeftIconTextColor(item.getSettingRightTextLeftIconFontTextColor());
				((CoMenuNavView) view).setRightTextLeftIcon(item.getSettingRightTextLeftIcon());
				((CoMenuNavView) view).setRightText(item.getSettingRightText());
				((CoMenuNavView) view).setRightImageDrawable(item.getSettingRightDrawable());
				((CoMenuNavView) view).setRightTextBackground(item.getSettingRightTextBg());
				((CoMenuNavView) view).setAnnotationText(item.getAnnotationText());
				((CoMenuNavView) view).needShowRightImage(item.isNeedShowRightImage());
			} else if (view instanceof CoMenuSwitchView) {
				((CoMenuSwitchView) view).setTitleText(item.getTitleText());
				((CoMenuSwitchView) view).setText(item.getSettingText());
				((CoMenuSwitchView) view).setChecked(item.isChecked());
				((CoMenuSwitchView) view).setAnnotationText(item.getAnnotationText());
			}
			view.setClickable(item.isClickable());
		}
    }
    
	/**
	 * position is the item's index in the list passed to initSettingItems.
	 */
	public static interface OnItemClickListener {
		public void onItemClick(View view, SettingItem item, int position);
	}

	/**
	 * Plain data for one row. Most setters return this so calls can be chained, while setClickable
	 * and both setTag overloads return nothing.
	 */
	public static class SettingItem {
		/**
		 * Type codes read by the switch in initItemViews, which matches no case for any other
		 * value.
		 */
		public static final int TYPE_SWITCH = 0;
		public static final int TYPE_NAV = 1;
		public static final int TYPE_NORMAL = 2;
		public static final int TYPE_DIVIDER = 3;
		private int itemId;
		private int itemType;
		private CharSequence titleText;
		private CharSequence annotationText;
		private CharSequence settingText;
		private CharSequence settingSubText;
		private CharSequence iconFontText;
		private int iconFontTextColor;
		private int settingRightTextLeftIconFontTextColor;
		private Drawable settingRightTextLeftIcon;
		private Drawable icon;
		private CharSequence settingRightTextLeftIconFontText;
		private CharSequence settingRightText;
		private Drawable settingRightDrawable;
		private Drawable settingRightTextBg;
		private boolean needShowRightImage;
		private boolean checked;
		/**
		 * Rows are clickable unless setClickable(false) is called before the views are built or
		 * refreshed.
		 */
		private boolean clickable = true;
		private Object tag;
		private SparseArray<Object> tagMap;
		/**标题或annotation是否有变化*/
		private boolean dirty;
		
		public SettingItem() {
		}

		public int getId(){
			return itemId;
		}
		
		public int getType(){
			return itemType;
		}
		
		public Drawable getIcon(){
			return icon;
		}
		
		public CharSequence getIconFontText(){
			return iconFontText;
		}
		
		public CharSequence getTitleText(){
			return titleText;
		}
		
		public CharSequence getAnnotationText(){
			return annotationText;
		}
		
		public CharSequence getSettingText(){
			return settingText;
		}
		
		public CharSequence getSettingSubText(){
			return settingSubText;
		}
		
		public Drawable getSettingRightTextLeftIcon(){
			return settingRightTextLeftIcon;
		}
		
		public CharSequence getSettingRightTextLeftIconFontText(){
			return settingRightTextLeftIconFontText;
		}
		
		public CharSequence getSettingRightText(){
			return settingRightText;
		}
		
		public Drawable getSettingRightDrawable(){
			return settingRightDrawable;
		}
		
		public Drawable getSettingRightTextBg(){
			return settingRightTextBg;
		}
		
		public boolean isChecked(){
			return checked;
		}
		
		public int getIconFontTextColor(){
			return iconFontTextColor;
		}
		
		public int getSettingRightTextLeftIconFontTextColor(){
			return settingRightTextLeftIconFontTextColor;
		}
		
		public boolean isNeedShowRightImage(){
			return needShowRightImage;
		}
		
		public void setTag(Object tag) {
			this.tag = tag;
		}

		/**
		 * The map is created on the first keyed set, with room for two keys. Until then
		 * getTag(int) returns null.
		 */
		public void setTag(int key, Object tag) {
			if (tagMap == null) {
				tagMap = new SparseArray<Object>(2);
			}
			tagMap.put(key, tag);
		}

		public Object getTag() {
			return tag;
		}

		public Object getTag(int key) {
			return (tagMap == null) ? null : tagMap.get(key);
		}
		
		public SettingItem setId(int id){
			this.itemId = id;
			return this;
		}
		
		public SettingItem setType(int type){
			itemType = type;
			return this;
		}
		
		public SettingItem setIconFontText(CharSequence iconFontText){
			this.iconFontText = iconFontText;
			return this;
		}
		
		public SettingItem setIconFontTextColor(int iconFontTextColor){
			this.iconFontTextColor = iconFontTextColor;
			return this;
		}
		
		public SettingItem setIcon(Drawable icon){
			this.icon = icon;
			return this;
		}
		
		public SettingItem setTitleText(CharSequence titleText){
			// dirty only accumulates: changing the text and then setting it back still leaves it
			// true. TextUtils.equals compares content, so setting an equal string leaves dirty as
			// it was.
			dirty |= !TextUtils.equals(titleText, this.titleText);
			this.titleText = titleText;
			return this;
		}
		
		public SettingItem setAnnotationText(CharSequence annotationText){
			dirty |= !TextUtils.equals(annotationText, this.annotationText);
			this.annotationText = annotationText;
			return this;
		}
		
		public SettingItem setSettingText(CharSequence settingText){
			this.settingText = settingText;
			return this;
		}
		
		public SettingItem setSettingSubText(CharSequence settingSubText){
			this.settingSubText = settingSubText;
			return this;
		}
		
		public SettingItem setSettingRightTextLeftIcon(Drawable settingRightTextLeftIcon){
			this.settingRightTextLeftIcon = settingRightTextLeftIcon;
			return this;
		}
		
		public SettingItem setSettingRightTextLeftIconFontText(CharSequence settingRightTextLeftIconFontText){
			this.settingRightTextLeftIconFontText = settingRightTextLeftIconFontText;
			return this;
		}
		
		public SettingItem setSettingRightTextLeftIconFontTextColor(
				int settingRightTextLeftIconFontTextColor) {
			this.settingRightTextLeftIconFontTextColor = settingRightTextLeftIconFontTextColor;
			return this;
		}
		
		public SettingItem setSettingRightText(CharSequence settingRightText){
			this.settingRightText = settingRightText;
			return this;
		}
		
		/**
		 * This also sets needShowRightImage from whether the drawable is null. A
		 * needShowRightImage call must come after this one to override it.
		 */
		public SettingItem setSettingRightDrawable(Drawable settingRightDrawable){
			this.settingRightDrawable = settingRightDrawable;
			if (settingRightDrawable != null) {
				needShowRightImage = true;
			}else{
				needShowRightImage = false;
			}
			return this;
		}
		
		public SettingItem setChecked(boolean checked){
			this.checked = checked;
			return this;
		}
		
		public SettingItem setSettingRightTextBg(Drawable settingRightTextBg){
			this.settingRightTextBg = settingRightTextBg;
			return this;
		}
		
		public SettingItem needShowRightImage(boolean needShowRightImage){
			this.needShowRightImage = needShowRightImage;
			return this;
		}

		public boolean isClickable() {
			return clickable;
		}

		public void setClickable(boolean clickable) {
			this.clickable = clickable;
		}
	}
}
