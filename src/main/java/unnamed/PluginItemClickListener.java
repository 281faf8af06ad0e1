/*
 * Item-click handler for the plugin message list: it marks the tapped message read, refreshes the
 * list so the unread mark clears, and opens the detail page with the message's content type, title
 * and content as extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.PluginThirdPageActivity;

/**
 * 点开插件消息：标为已读，进消息详情页
 */
public class PluginItemClickListener implements AdapterView.OnItemClickListener {

    private final PluginSecondPageActivity mActivity;

    public PluginItemClickListener(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Any row whose item is not a message, for example a header, is ignored.
        if (!(item instanceof PluginMessage)) {
            return;
        }
        PluginMessage msg = (PluginMessage) item;
        // Marking before notifyDataSetChanged makes the redraw show the new read state.
        mActivity.updateUnReadToRead(msg);
        mActivity.myAdapter.notifyDataSetChanged();
        Intent intent = new Intent(mActivity, PluginThirdPageActivity.class);
        intent.putExtra(PluginThirdPageActivity.EXR_CONTENT_TYPE, msg.getContentType());
        intent.putExtra(PluginThirdPageActivity.EXR_PLUGINTITLE, msg.getName());
        intent.putExtra(PluginThirdPageActivity.EXR_PLUGINCONTENT, msg.getContent());
        mActivity.startActivity(intent);
    }
}
