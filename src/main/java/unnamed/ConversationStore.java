/*
 * Persists conversations in a private SharedPreferences file keyed by conversation id, each value
 * a JSON object with title, last message, last time and per-source unread counts. save overwrites
 * an entry, delete removes it, and loadAll rebuilds every stored conversation, skipping entries
 * that fail to parse.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会话保存在本地，每个会话一条JSON
 */
public class ConversationStore {

    private static final String PREFS = "conversations";

    private static SharedPreferences prefs() {
        // Takes SessionManager's context, whereas loadAll uses the context it is given.
        return SessionManager.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(Conversation conversation) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", conversation.getTitle());
            obj.put("lastMessage", conversation.getLastMessage());
            obj.put("lastTime", conversation.getLastTime());
            // JSONObject.put with a null value removes the key, so a null title or message is
            // simply absent in the stored JSON.
            obj.put("unread", new JSONObject(conversation.getUnRead()));
        } catch (JSONException e) {
            // On a JSON error nothing is written and the old entry stays.
            return;
        }
        // commit writes synchronously on the calling thread.
        prefs().edit().putString(conversation.getId(), obj.toString()).commit();
    }

    public static void delete(String conversationId) {
        prefs().edit().remove(conversationId).commit();
    }

    public static List<Conversation> loadAll(Context context) {
        List<Conversation> list = new ArrayList<Conversation>();
        Map<String, ?> all = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                JSONObject obj = new JSONObject(String.valueOf(entry.getValue()));
                Conversation conversation = new Conversation(entry.getKey());
                // Absent keys read as null, matching how save drops null fields.
                conversation.setTitle(obj.optString("title", null));
                conversation.setLastMessage(obj.optString("lastMessage", null));
                // A missing lastTime reads as 0.
                conversation.setLastTime(obj.optLong("lastTime"));
                JSONObject unread = obj.optJSONObject("unread");
                if (unread != null) {
                    Iterator<String> keys = unread.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // A count that is not a number reads as 0.
                        conversation.setUnRead(key, unread.optInt(key));
                    }
                }
                list.add(conversation);
            } catch (JSONException e) {
                // A bad entry is printed and skipped; the rest still load.
                e.printStackTrace();
            }
        }
        return list;
    }
}
