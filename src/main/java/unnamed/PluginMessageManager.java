/*
 * Singleton store for plugin messages in a per-account content-provider table. Writes run
 * synchronously on the caller's thread under the instance lock. Loading is asynchronous: load adds
 * a message-kind filter chosen from the registered plugin message page, queries on a new thread,
 * then posts the list to the main thread and hands it to that page as command 1. The page is
 * looked up again when results arrive, so results are dropped if it has gone.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.BaseActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract.PluginNotifys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 插件消息即登录账号收到的插件与运营消息（其插件通知表）；历史读出后以命令1交给插件消息页
 */
public class PluginMessageManager {

    private static PluginMessageManager sInstance;

    /**
     * Main-looper handler that carries query results back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized PluginMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginMessageManager();
        }
        return sInstance;
    }

    /**
     * Needs a logged-in account; the URI follows the current account's lid, so each call rebuilds
     * it.
     */
    private static Uri table() {
        return Uri.withAppendedPath(PluginNotifys.CONTENT_URI, WangXinApi.getInstance().getAccount().getLid());
    }

    private static Context context() {
        return SessionManager.getContext();
    }

    /**
     * 同一msgId的消息替换旧的；operation为运营消息
     */
    public synchronized void save(PluginMessage msg, boolean operation) {
        // Deleting first makes save an upsert on (pluginId, msgId): a repeated message gets a
        // fresh row and so a larger _id, which moves it to the front of id-ordered loads.
        delete(msg.getPluginId(), msg.getMsgId());
        ContentValues values = new ContentValues();
        values.put("pluginid", msg.getPluginId());
        values.put("msgid", msg.getMsgId());
        values.put("title", msg.getName());
        values.put("content", msg.getContent());
        values.put("logourl", msg.getIcon());
        values.put("recvtime", msg.getTime());
        values.put("readed", msg.getReadStatus());
        values.put("notifytype", msg.getType());
        values.put("clicktype", msg.getContentType());
        values.put("msgtype", (operation ? WXType.WXPluginMsgType.operation_msg : WXType.WXPluginMsgType.plugin_msg).getValue());
        Uri row = context().getContentResolver().insert(table(), values);
        if (row != null) {
            // The returned row URI ends with the new _id, so a last segment of 42 sets id 42; if
            // insert returns null the id is left as it was.
            msg.setId(Long.parseLong(row.getLastPathSegment()));
        }
    }

    public synchronized void markRead(long pluginId, String[] msgIds) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        // One update per id; an empty array changes nothing, and a null array throws
        // NullPointerException.
        for (String msgId : msgIds) {
            context().getContentResolver().update(table(), values, "pluginid=? AND msgid=?",
                    new String[] { String.valueOf(pluginId), msgId });
        }
    }

    public synchronized void clearUnRead(long pluginId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        context().getContentResolver().update(table(), values, "pluginid=?", new String[] { String.valueOf(pluginId) });
    }

    public synchronized void delete(long pluginId, String msgId) {
        context().getContentResolver().delete(table(), "pluginid=? AND msgid=?", new String[] { String.valueOf(pluginId), msgId });
    }

    public synchronized void clearMessages(long pluginId) {
        context().getContentResolver().delete(table(), "pluginid=?", new String[] { String.valueOf(pluginId) });
    }

    /**
     * id小于minId的消息，新的在前；minId为0时从最新读起
     */
    public void loadHistoryByTime(long pluginId, boolean fromServer, long minId, String count) {
        if (minId > 0) {
            // Paging by _id: passing the smallest id of the last page, say 120, fetches rows with
            // ids below 120, newest first.
            load("pluginid=? AND _id<?", new String[] { String.valueOf(pluginId), String.valueOf(minId) }, "_id DESC", count);
        } else {
            load("pluginid=?", new String[] { String.valueOf(pluginId) }, "_id DESC", count);
        }
    }

    /**
     * 早于beforeTime的消息，新的在前；beforeTime为0时从最新读起
     */
    public void loadHistory(long pluginId, boolean fromServer, long beforeTime, String count) {
        if (beforeTime > 0) {
            // The comparison is strict, so a row whose recvtime equals beforeTime is not returned.
            load("pluginid=? AND recvtime<?", new String[] { String.valueOf(pluginId), String.valueOf(beforeTime) }, "recvtime DESC", count);
        } else {
            load("pluginid=?", new String[] { String.valueOf(pluginId) }, "recvtime DESC", count);
        }
    }

    /**
     * 只读插件消息页那一类的消息：运营消息页读运营消息，其余页读插件的其它消息
     */
    private void load(String selection, String[] args, final String order, final String count) {
        BaseActivity page = ActivityRegistry.getInstance().get(PluginSecondPageActivity.class.getName());
        // With no registered page, or without the extra, the load is for plugin (non-operation)
        // messages.
        boolean operation = page != null && page.getIntent().getBooleanExtra(PluginSecondPageActivity.EXR_IS_OPERATIONMSG, false);
        final String kindSelection = selection + (operation ? " AND msgtype=?" : " AND msgtype<>?");
        // Both filters use the same extra argument, the operation type value: equals for the
        // operation page, not-equals for the others.
        final String[] kindArgs = Arrays.copyOf(args, args.length + 1);
        kindArgs[args.length] = String.valueOf(WXType.WXPluginMsgType.operation_msg.getValue());
        // The query runs off the UI thread; each load starts its own thread, so overlapping loads
        // can deliver in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PluginMessage> list = query(kindSelection, kindArgs, order, count);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity page = ActivityRegistry.getInstance().get(PluginSecondPageActivity.class.getName());
                        if (page != null) {
                            page.invalidate(1, list);
                        }
                    }
                });
            }
        }, "PluginMessageLoad").start();
    }

    private synchronized List<PluginMessage> query(String selection, String[] args, String order, String count) {
        List<PluginMessage> list = new ArrayList<PluginMessage>();
        // count must be a decimal integer string; it is parsed here and appended as a LIMIT, so
        // "20" returns at most 20 rows, and a non-number throws NumberFormatException on the
        // loader thread.
        Cursor c = context().getContentResolver().query(table(), null, selection, args, order + " LIMIT " + Integer.parseInt(count));
        if (c == null) {
            return list;
        }
        try {
            // Columns are read by name; msgtype is not read back, so loaded messages do not carry
            // their kind.
            while (c.moveToNext()) {
                PluginMessage m = new PluginMessage();
                m.setId(c.getLong(c.getColumnIndex("_id")));
                m.setPluginId(c.getLong(c.getColumnIndex("pluginid")));
                m.setMsgId(c.getString(c.getColumnIndex("msgid")));
                m.setName(c.getString(c.getColumnIndex("title")));
                m.setContent(c.getString(c.getColumnIndex("content")));
                m.setIcon(c.getString(c.getColumnIndex("logourl")));
                m.setTime(c.getLong(c.getColumnIndex("recvtime")));
                m.setReadStatus(c.getInt(c.getColumnIndex("readed")));
                m.setType(c.getInt(c.getColumnIndex("notifytype")));
                m.setContentType(c.getInt(c.getColumnIndex("clicktype")));
                list.add(m);
            }
        } finally {
            // Closing in finally releases the cursor even if a column read throws.
            c.close();
        }
        return list;
    }
}
