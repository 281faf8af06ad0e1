/*
 * View holder caching one list row's icon and text views for adapter reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 插件消息列表项的控件
 */
public class PluginItemHolder {

    public ImageView head;

    public TextView name;

    public TextView content;

    public TextView time;

    public TextView unread;
}
