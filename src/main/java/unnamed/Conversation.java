/*
 * Holds one conversation's id, title, last message and time, and unread counts kept per source.
 * The unread methods synchronize on the object, and ConversationStore reads and restores the
 * counts through the package-private copy and setter.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件或运营消息的会话：标题、最后一条消息和未读数
 */
public class Conversation {

    private final String mId;

    private String mTitle;

    private String mLastMessage;

    private long mLastTime;

    /**
     * 按来源计的未读数
     */
    private final Map<String, Integer> mUnRead = new HashMap<String, Integer>();

    public Conversation(String id) {
        mId = id;
    }

    /**
     * @param type 0插件消息，1运营消息
     */
    public static String createConversationId(long pluginId, int type) {
        // E.g. plugin 12 gives sysplugin12, or sysoperation12 with type 1; any type other than 1
        // gives the plugin prefix.
        return (type == 1 ? "sysoperation" : "sysplugin") + pluginId;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        mLastMessage = lastMessage;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public void setLastTime(long lastTime) {
        mLastTime = lastTime;
    }

    public synchronized void addUnReadCount(String from) {
        Integer count = mUnRead.get(from);
        // The first unread from a source starts at 1.
        mUnRead.put(from, count == null ? 1 : count + 1);
    }

    public synchronized int getUnReadCount() {
        // Sums every source, e.g. counts 2 and 3 give 5; no sources give 0.
        int sum = 0;
        for (Integer count : mUnRead.values()) {
            sum += count;
        }
        return sum;
    }

    synchronized Map<String, Integer> getUnRead() {
        // Returns a copy so callers can iterate without holding the lock.
        return new HashMap<String, Integer>(mUnRead);
    }

    synchronized void setUnRead(String from, int count) {
        // Overwrites rather than adds; ConversationStore uses it to restore saved counts.
        mUnRead.put(from, count);
    }

    public synchronized void clearUnRead() {
        mUnRead.clear();
    }
}
