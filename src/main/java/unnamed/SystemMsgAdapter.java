/*
 * List adapter for system messages. Each NotifyContactOperate item becomes a two-line row showing
 * the peer name and the message text. Rows come from the list given at construction, or from the
 * activity's list when none was given. As a list listener, the adapter reposts change notices to
 * the main looper before notifying the view. destroy detaches it and drops the activity, after
 * which getCount reports zero.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.SystemMsgHelperActivity;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;

/**
 * 系统消息列表：对方和消息内容，列表变化时刷新
 */
public class SystemMsgAdapter extends BaseAdapter implements BaseContactList.Listener {

    private SystemMsgHelperActivity mActivity;

    private final ContactList mList;

    /**
     * Bound to the main looper, so onListChanged may be called from any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param list 为null时用界面的列表
     */
    public SystemMsgAdapter(SystemMsgHelperActivity activity, ContactList list) {
        mActivity = activity;
        mList = list;
    }

    /**
     * Reads the activity's field on each call, so a list replaced there is picked up. When mList
     * is null, this needs a non-null activity.
     */
    private ContactList list() {
        return mList != null ? mList : mActivity.list;
    }

    @Override
    public int getCount() {
        // Zero after destroy nulls the activity, so the view asks for no rows.
        return mActivity == null ? 0 : list().getCount();
    }

    @Override
    public Object getItem(int position) {
        return list().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Rows use the platform two-line item layout and are reused through convertView.
            view = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
        }
        Object item = getItem(position);
        // Only NotifyContactOperate items set the row's text.
        if (item instanceof NotifyContactOperate) {
            NotifyContactOperate msg = (NotifyContactOperate) item;
            // A null peer name is replaced by AccountFormatter's short form of the peer id.
            String name = msg.getPeerName();
            ((TextView) view.findViewById(android.R.id.text1)).setText(name != null ? name
                    : AccountFormatter.toShortId(msg.getPeerId()));
            ((TextView) view.findViewById(android.R.id.text2)).setText(msg.getMessage());
        }
        return view;
    }

    @Override
    public void onListChanged() {
        // Posted rather than called directly, so notifyDataSetChanged runs on the main thread
        // whatever thread changed the list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 系统消息没有要异步加载的图片
     */
    public void loadAsyncTask() {
    }

    public void destroy() {
        // list() is called before mActivity is nulled, because it may need the activity's list.
        list().removeListener(this);
        mActivity = null;
    }
}
