package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.BaseActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件消息存在本地数据库；历史读出后以命令1交给插件消息页
 */
public class PluginMessageManager extends SQLiteOpenHelper {

    private static final String TABLE = "plugin_msg";

    private static PluginMessageManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PluginMessageManager(Context context) {
        super(context, "plugin_msg.db", null, 1);
    }

    public static synchronized PluginMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginMessageManager(SessionManager.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, plugin_id INTEGER,"
                + " msg_id TEXT, name TEXT, content TEXT, icon TEXT, time INTEGER, read_status INTEGER,"
                + " type INTEGER, content_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 同一msgId的消息替换旧的
     */
    public synchronized void save(PluginMessage msg) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "plugin_id=? AND msg_id=?", new String[] { String.valueOf(msg.getPluginId()), msg.getMsgId() });
        ContentValues values = new ContentValues();
        values.put("plugin_id", msg.getPluginId());
        values.put("msg_id", msg.getMsgId());
        values.put("name", msg.getName());
        values.put("content", msg.getContent());
        values.put("icon", msg.getIcon());
        values.put("time", msg.getTime());
        values.put("read_status", msg.getReadStatus());
        values.put("type", msg.getType());
        values.put("content_type", msg.getContentType());
        msg.setId(db.insert(TABLE, null, values));
    }

    public synchronized void markRead(long pluginId, String[] msgIds) {
        ContentValues values = new ContentValues();
        values.put("read_status", 1);
        for (String msgId : msgIds) {
            getWritableDatabase().update(TABLE, values, "plugin_id=? AND msg_id=?",
                    new String[] { String.valueOf(pluginId), msgId });
        }
    }

    public synchronized void clearUnRead(long pluginId) {
        ContentValues values = new ContentValues();
        values.put("read_status", 1);
        getWritableDatabase().update(TABLE, values, "plugin_id=?", new String[] { String.valueOf(pluginId) });
    }

    public synchronized void delete(long pluginId, String msgId) {
        getWritableDatabase().delete(TABLE, "plugin_id=? AND msg_id=?", new String[] { String.valueOf(pluginId), msgId });
    }

    public synchronized void clearMessages(long pluginId) {
        getWritableDatabase().delete(TABLE, "plugin_id=?", new String[] { String.valueOf(pluginId) });
    }

    /**
     * id小于minId的消息，新的在前；minId为0时从最新读起
     */
    public void loadHistoryByTime(long pluginId, boolean fromServer, long minId, String count) {
        if (minId > 0) {
            load("plugin_id=? AND id<?", new String[] { String.valueOf(pluginId), String.valueOf(minId) }, "id DESC", count);
        } else {
            load("plugin_id=?", new String[] { String.valueOf(pluginId) }, "id DESC", count);
        }
    }

    /**
     * 早于beforeTime的消息，新的在前；beforeTime为0时从最新读起
     */
    public void loadHistory(long pluginId, boolean fromServer, long beforeTime, String count) {
        if (beforeTime > 0) {
            load("plugin_id=? AND time<?", new String[] { String.valueOf(pluginId), String.valueOf(beforeTime) }, "time DESC", count);
        } else {
            load("plugin_id=?", new String[] { String.valueOf(pluginId) }, "time DESC", count);
        }
    }

    private void load(final String selection, final String[] args, final String order, final String count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PluginMessage> list = query(selection, args, order, count);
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
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, order, count);
        try {
            while (c.moveToNext()) {
                PluginMessage m = new PluginMessage();
                m.setId(c.getLong(c.getColumnIndex("id")));
                m.setPluginId(c.getLong(c.getColumnIndex("plugin_id")));
                m.setMsgId(c.getString(c.getColumnIndex("msg_id")));
                m.setName(c.getString(c.getColumnIndex("name")));
                m.setContent(c.getString(c.getColumnIndex("content")));
                m.setIcon(c.getString(c.getColumnIndex("icon")));
                m.setTime(c.getLong(c.getColumnIndex("time")));
                m.setReadStatus(c.getInt(c.getColumnIndex("read_status")));
                m.setType(c.getInt(c.getColumnIndex("type")));
                m.setContentType(c.getInt(c.getColumnIndex("content_type")));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
