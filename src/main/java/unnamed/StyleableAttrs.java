package unnamed;

/**
 * 控件读取的样式属性
 */
public class StyleableAttrs {

    /** TabWidget2: its divider */
    public static final int[] TAB_WIDGET = {android.R.attr.divider};
}
