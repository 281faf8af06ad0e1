/*
 * Mutable record for one plugin message, built either from an incoming notification or field by
 * field from a stored row. Its id is the local row id: zero until PluginMessageManager.save fills
 * it from the inserted row, and used as the paging key by loadHistoryByTime.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

/**
 * 一条插件消息，时间以秒计
 */
public class PluginMessage {

    private long id;
    private long pluginId;
    /**
     * Together with pluginId this identifies a message in the store; saving a message with the
     * same pair replaces the old row.
     */
    private String msgId;
    private String name;
    private String content;
    private String icon;
    private long time;
    /**
     * Stored in the readed column; markRead and clearUnRead set it to 1 in the store, and it is 0
     * on a new object until set.
     */
    private int readStatus;
    private int type;
    private int contentType;
    /**
     * Display flag only; it is neither written to nor read from the store.
     */
    private boolean showTime;

    public PluginMessage() {
    }

    /**
     * Copies the notification's fields; read status and id stay 0, and the show-time flag stays
     * false.
     */
    public PluginMessage(NotifyPlugin plugin) {
        pluginId = plugin.getPluginid();
        msgId = plugin.getItemid();
        name = plugin.getTitle();
        content = plugin.getMsgbody();
        icon = plugin.getImageurl();
        time = plugin.getNotifyTime();
        type = plugin.getNotifyType();
        contentType = plugin.getClickType();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPluginId() {
        return pluginId;
    }

    public void setPluginId(long pluginId) {
        this.pluginId = pluginId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * 未读为0
     */
    public int getUnreadCount() {
        return readStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean hasTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
