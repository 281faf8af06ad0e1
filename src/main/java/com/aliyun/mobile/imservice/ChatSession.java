package com.aliyun.mobile.imservice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one native conversation handle for one contact. Every public call locks the owning
 * ConnectionAdapter. A handle of 0 means the session was left or never obtained, and it is fetched
 * again by contact id.
 */
public class ChatSession extends IChatSession.Stub{


    private static native byte[] nGetContactId(int sessionId);

    private static native int nGetHistoryCount(int sessionId);

    /**
     * History is paged from a message id; unread messages are paged from a position.
     */
    private static native int[] nGetHistoryHandle(int sessionId, long messageId, int count);

    private static native int nGetUnreadCount(int sessionId);

    private static native int[] nGetUnreadHandle(int sessionId, int from, int count);

    private static native void nLeave(int sessionId);

    private static native void nMarkMessageRead(int sessionId, long messageId);

    private static native void nReleaseMsgs(int sessionId, int[] idArray);

    private static native void nRemoveMessage(int sessionId, long messageId);

    private static native void nSendMsg(int sessionId, byte[] msg, int shouldNotify);

    int handle = 0;
    ConnectionAdapter connection = null;
    String contactId = null;

    /**
     * Throws when native gives no contact id, because contactId is the key for fetching the handle
     * again and for the sessions map.
     */
    ChatSession(int conversationHandle, ConnectionAdapter connection){
        this.handle = conversationHandle;
        this.connection = connection;
        byte []data = nGetContactId(handle);
        if(data == null){
            throw new RuntimeException("no contactId");
        }else{
            try {
                contactId = new String(data,"GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Does nothing unless the handle is 0. If the connection has no handle, it returns and the
     * handle stays 0. On success this object is put back into connection.sessions under contactId.
     */
    private void reGetChatSession() {
        if(handle != 0)
            return;

        byte[] buf = null;
        try {
            buf = contactId.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int hconn = connection.getHandle();
        if(hconn == 0)
            return;

        handle = connection.nGetChatSession(hconn, buf, true);
        if(handle != 0) {
            connection.sessions.put(contactId, this);
        }
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public List getHistoryMsg(long offsetId, int windowSize) {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();

            int[] handles = nGetHistoryHandle(handle, offsetId, windowSize);
            // A null array from native is passed on as null, not as an empty list.
            if(handles == null)
                return null;

            List list = new ArrayList();
            int cnt = handles.length;
            for(int i = 0; i < cnt; i++) {
                list.add(ConnectionAdapter.getNativeMessage(handles[i], false));
            }
            // Handles are released only after every message has been built from them, and only
            // when the array was not null.
            nReleaseMsgs(handle, handles);
            return list;
        }
    }

    @Override
    public int getHistoryMsgCount() {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();
            return nGetHistoryCount(handle);
        }
    }

    @Override
    public List getUnreadMsg(int startPos, int windowSize) {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();

            int[] handles = nGetUnreadHandle(handle, startPos, windowSize);
            if(handles == null)
                return null;

            List list = new ArrayList();
            int cnt = handles.length;
            for(int i = 0; i < cnt; i++) {
                list.add(ConnectionAdapter.getNativeMessage(handles[i], false));
            }
            nReleaseMsgs(handle, handles);
            return list;
        }
    }

    @Override
    public int getUnreadMsgCount() {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();
            return nGetUnreadCount(handle);
        }
    }

    @Override
    public void leave() {
        synchronized (connection) {
            // A second leave does nothing. The entry leaves the sessions map before the native
            // leave, and handle 0 makes later calls fetch a new session.
            if(handle != 0) {
                connection.sessions.remove(contactId);
                nLeave(handle);
                handle = 0;
            }
        }
    }

    @Override
    public void markMessageRead(long messageId) {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();

            // Skipped when fetching the session again left the handle at 0.
            if(handle != 0)
                nMarkMessageRead(handle, messageId);
        }
    }

    @Override
    public void removeMessage(long messageId) {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();

            if(handle != 0)
                nRemoveMessage(handle, messageId);
        }
    }

    @Override
    public void sendMessage(String msg, boolean setShouldNotify) {
        synchronized (connection) {
            if(handle == 0)
                reGetChatSession();

            try {
                // The notify flag crosses to native as 1 or 0.
                nSendMsg(handle,msg.getBytes("GBK") , setShouldNotify ? 1 : 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
