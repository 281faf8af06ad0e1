/*
 * Long-press handler that offers a one-item delete menu; choosing it removes the message from the
 * store by plugin id and message id, then from the page's list, then refreshes the adapter.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 长按插件消息可删除它
 */
public class PluginItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final PluginSecondPageActivity mActivity;

    public PluginItemLongClickListener(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof PluginMessage)) {
            // Returning false leaves non-message rows to default handling.
            return false;
        }
        final PluginMessage msg = (PluginMessage) item;
        new AlertDialog.Builder(mActivity).setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PluginMessageManager.getInstance().delete(msg.getPluginId(), msg.getMsgId());
                mActivity.mMsgList.remove(msg);
                mActivity.myAdapter.notifyDataSetChanged();
            }
        }).show();
        // Consuming the long press keeps a normal item click from firing afterwards.
        return true;
    }
}
