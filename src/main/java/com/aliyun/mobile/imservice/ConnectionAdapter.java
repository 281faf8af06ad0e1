package com.aliyun.mobile.imservice;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.alibaba.mobileim.util.AliLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConnectionAdapter extends IConnection$Stub {
    private int mHandle;
    String accountId;

    private int status;

    public static final int STATUS_INVALID = -1;

    public static final int STATUS_IDEL = 1;

    public static final int STATUS_NETOK = 2;

    public static final int STATUS_NETPUZZLE = 3;

    public static final int STATUS_LOGINOK = 4;

    public static final int STATUS_DATAREADY = 5;

    public static final int STATUS_EXEMPT = -2;

    int refCount = 0;

    HashMap sessions = new HashMap(5);

    final RemoteCallbackList mConnectionListeners = new RemoteCallbackList();

    final RemoteCallbackList mContactListListeners = new RemoteCallbackList();

    final RemoteCallbackList mChatSessionListeners = new RemoteCallbackList();

    final RemoteCallbackList mPresenceListeners = new RemoteCallbackList();

    private static Contact getNativeContact(int handle) {

        if (handle == 0)
            return null;
        Contact cnt = new Contact();

        try {
            byte[] buffer = nGetCntID(handle);
            if (buffer != null) {
                cnt.contactId = new String(buffer, "GBK");
            }

            buffer = nGetCntNick(handle);
            if (buffer != null) {
                cnt.displayName = new String(buffer, "GBK");
            }
            buffer = nGetCntPinyin(handle);
            if (buffer != null) {
                cnt.pinyin = new String(buffer, "GBK");
            }

            buffer = nGetCntLastMsg(handle);
            if (buffer != null) {
                cnt.recentMessage = new String(buffer, "GBK");
            }
            buffer = nGetSignature(handle);
            if (buffer != null) {
                cnt.signature = new String(buffer, "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        cnt.groupId = ngetCntGrpID(handle);
        // contact flag is packed above bit 5, online status into the low bits
        cnt.meta |= nGetCntFlag(handle) << 5;
        cnt.meta |= nGetCntStatus(handle);

        return cnt;
    }

    private static Group getNativeGroup(int handle) {
        if (handle == 0)
            return null;
        Group grp = new Group();

        byte[] buffer = nGetGrpName(handle);
        if (buffer != null)
            try {
                grp.name = new String(buffer, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        grp.groupId = nGetGrpID(handle);
        return grp;
    }

    static Message getNativeMessage(int handle, boolean isFastReply) {
        if (handle == 0)
            return null;

        Message msg = new Message();
        msg.mId = nMsgGetId(handle);
        msg.date = nMsgGetTime(handle);
        msg.type = nMsgGetType(handle);
        msg.unread = nMsgGetUnread(handle);
        try {
            byte[] buf = nMsgGetCntId(handle);
            if (buf != null) {
                if(isFastReply)
                msg.contactId = new String(buf);
                else
                    msg.contactId = new String(buf, "GBK");
            }
            buf = nMsgGetBody(handle);

            if (buf != null) {
                // message types 5 and 42 and fast replies carry UTF-8 bodies
                if (msg.type == 5 || msg.type == 42 || isFastReply)
                    msg.body = new String(buf, "UTF-8");
                else
                    msg.body = new String(buf, "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private native int nRegisterListener(int handle);

    native int nCloseChatSession(int handle, int chatSessionHandle);

    native int nGetChatSession(int handle, byte[] recipient, boolean includePending);

    native int[] nGetAccounts(int handle);

    native int nGetImStatus(int handle);

    native int[] nGetTopGroupHandles(int handle);

    static native int nGetGrpHandle(int handle, long grpId);

    static native long nGetGrpID(int grpHandle);

    static native byte[] nGetGrpName(int grpHandle);

    static native int[] nGetCntList(int grpHandle);

    static native int nGetCntHandle(int grpHandle, byte[] cntName);

    static native byte[] nGetCntID(int cntHandle);

    static native byte[] nGetCntNick(int cntHandle);

    static native byte[] nGetCntPinyin(int cntHandle);

    static native int nGetCntStatus(int cntHandle);

    static native byte[] nGetCntLastMsg(int cntHandle);

    static native byte[] nGetSignature(int cntHandle);

    static native long ngetCntGrpID(int cntHandle);

    static native int nGetCntFlag(int cntHandle);

    static native int nGetCntType(int cnthandle);

    static native int nGetCntParentGrp(int cnthandle);

    static native int[] nGetGrpList(int handle);

    static native void nSetTtid(byte[] ttid);

    private static native long nMsgGetId(int handle);

    private static native byte[] nMsgGetCntId(int handle);

    private static native long nMsgGetTime(int handle);

    private static native byte[] nMsgGetBody(int handle);

    private static native int nMsgGetType(int handle);

    private static native byte nMsgGetUnread(int handle);

    native void nAddContact(int handle, byte[] cntName);

    native void nRemoveContact(int handle, byte[] cntName);

    native int[] nGetBlackList(int handle);

    native void nAddBlack(int handle, byte[] cntName);

    native void nRemoveBlack(int handle, byte[] cntName);

    native void nSendVerifyInfo(int handle, byte[] cntName, byte[] msg, byte[] answer);

    native void nAcceptAddContact(int handle, byte[] cntName);

    native void nRejectAddContact(int handle, byte[] cntName, byte[] reason);

    native void nChangeVerifyType(int handle, int type);

    native void nChangeSignature(int handle, byte[] signature);

    native int[] nGetRecentList(int handle);

    native void nLogin(int handle, byte[] userId, byte[] pwd, boolean isForce,
            int status, boolean autologin, boolean vipchnAppname,
            boolean isAutologinChecked, boolean isPwdChecked);

    native void nLoginEx(int handle, byte[] userId, byte[] pwd, boolean isForce,
            int status, boolean autologin, boolean vipchnAppname,
            boolean isAutologinChecked, boolean isPwdChecked, byte[] ttid);

    native void nLogout(int handle);

    native int nReLogin(int handle);

    static native byte[] nGetOperationMessage(int handle);

    native void nCancel(int handle);

    native byte[] nGetWebSession(int handle);

    static native void nSetMobileImMessage(byte[] pfbuffer);

    native byte[] nGetCurSigXML(int handle);

    native void nSendMessageEx(int handle, byte[] cntId, byte[] msgBody, int offline);

    native void nGetContactVerify(int handle, byte[] cntId, int verifytype);

    native void nGetContactUDBProfile(int handle, byte[] cntId);

    native void nGetContactPortrait(int handle, byte[] cntId);

    native void nGetContactSignature(int handle, byte[] cntIds, int cnt);

    native int nCheckAuth(int handle, int authId, byte[] msg);

    native int nSendFile(int handle, byte[] cntId, byte[] filepath);

    native int nReceiveFile(int handle, byte[] cntId, byte[] authId, byte[] saveMsg);

    native int nCancelAuth(int handle, int id);

    native int nUpdateSetting(int handle, int msgFlag, boolean autoAccept,
            boolean enableOfflineNotify, boolean enableRecentContact);

    static native int nGetUnreadMsgCnt(int handle);

    native int nBlockStranger(int handle, boolean block);

    native void nRemoveRecentContact(int handle, byte[] cntName);

    native int nRemoveAllMessage(int handle);

    native byte[] nGetRemarkMsg(int handle);

    native long nAddFastReply(int handle, byte[] msg);

    native void nRemoveFastReply(int handle, long id);

    native void nModifyFastReply(int handle, long id, byte[] msg);

    native int[] nGetFastReplyList(int handle);

    native byte[] nGetCurrentToken(int handle);

    native byte[] nGetCurrentWebMD5(int handle);

    static native int nGetAcntHandle(int handle, byte[] acntId);

    static native byte[] nGetAcntName(int handle);

    static native byte[] nGetAcntID(int handle);

    static native byte[] nGetAcntPhone(int handle);

    static native int nGetAcntFlag(int handle);

    static native int nGetAcntType(int handle);

    static native int nGetAcntStatus(int handle);

    static native int nGetParentGrp(int handle);

    static native int nGetCntNum(int handle);

    static native int nGetOnlineNum(int handle);

    native void nRemoveStrangerContact(int handle, byte[] cntName);

    native void nChangeStatus(int handle, int status);

    native void nChgServerMode(int handle, boolean bost);

    static native boolean nIsPwdNull(int msgHandle);

    native int nUnregisterListener(int handle);

    ConnectionAdapter(String id, int h) {
        mHandle = h;
        accountId = id;
        status = nGetImStatus(h);
        registerNativeListener();
    }

    private void registerNativeListener() {
        if (mHandle != 0)
            nRegisterListener(mHandle);
    }

    private void onNativeChatSessionListener(int sessionHandle, int msgHandle) {
        ChatSession session = null;
        try {
            String contactID = ((IChatSession) new ChatSession(sessionHandle, this)).getContactId();
            session = getChatSession(contactID);

        } catch (RemoteException e) {
            e.printStackTrace();

        }
        Message msg = getNativeMessage(msgHandle, false);

        int N = mChatSessionListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {

            IChatSessionListener l = (IChatSessionListener) mChatSessionListeners
                    .getBroadcastItem(i);
            try {
                l.onListener(session, msg);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mChatSessionListeners.finishBroadcast();

    }

    private void onNativeConnectionListener(int arg1, int arg2) {
        int N = mConnectionListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IConnectionListener l = (IConnectionListener) mConnectionListeners
                    .getBroadcastItem(i);
            try {
                l.onListener(arg1, arg2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mConnectionListeners.finishBroadcast();
    }

    private void onNativeContactListListener(long grpId, byte[] grpName, int operation) {
        if (operation == 100) {
            status = STATUS_DATAREADY;
        }

        int K = mContactListListeners.beginBroadcast();
        String str = null;
        try {
            if (grpName != null)
                str = new String(grpName, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < K; i++) {
            IContactListListener l = (IContactListListener) mContactListListeners
                    .getBroadcastItem(i);
            try {
                l.onListener(grpId, str, operation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mContactListListeners.finishBroadcast();
    }

    private void onNativePresenceListener(byte[][] cnts, int[] m, int[] s,
            byte[][] signature, int shift) {
        int N = mPresenceListeners.beginBroadcast();
        Presence[] p = new Presence[m.length];
        for (int i = 0; i < m.length; i++) {
            p[i] = new Presence();
            try {
                p[i].contactId = new String(cnts[i], "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            p[i].status = (byte) m[i];
            p[i].type = (byte) s[i];
            p[i].flag = shift;
            if (signature[i] != null)
                try {
                    p[i].signature = new String(signature[i], "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

        }
        for (int i = 0; i < N; i++) {
            IPresenceListener l = (IPresenceListener) mPresenceListeners
                    .getBroadcastItem(i);
            try {
                l.onListener(p);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mPresenceListeners.finishBroadcast();
    }

    public void login(String id, String pwd, boolean isForce, int status, boolean autologin,
            boolean vipchnAppname, boolean isAutologinChecked, boolean isPwdChecked, String ttid) {
        synchronized (this) {
            logout("");

            if(mHandle==0)
            {
                mHandle = IMService.native_IAIM_Create();
                nRegisterListener(mHandle);
            }

            byte[] buf = null, passwd = null;
            try {
                buf = id.getBytes("GBK");
                if (pwd.equals("")) {
                    passwd = null;
                } else {
                    passwd = pwd.getBytes("GBK");
                }
                byte[] somebuf = ttid == null ? null : ttid.getBytes("GBK");
                nLoginEx(mHandle, buf, passwd, isForce,
                        status,
                        autologin, vipchnAppname, isAutologinChecked, isPwdChecked, somebuf);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void logout(String ttid) {
        final int handle;
        synchronized (this) {
            handle = mHandle;
            if (mHandle == 0)
                return;
            mHandle = 0;
            status = STATUS_IDEL;
            sessions.clear();
        }
        // release the native instance off the calling thread
        new Thread() {
            public void run() {
                if (handle != 0) {
                    nUnregisterListener(handle);
                    IMService.native_IAIM_Destroy(handle);
                }
            }

        }.start();
    }

    public void cancel() {
        synchronized (this) {
            if (mHandle != 0)
                nCancel(mHandle);
        }
    }

    public int getStatus() {
        synchronized (this) {
            if (mHandle == 0)
                status = STATUS_INVALID;
            else
                status = nGetImStatus(mHandle);
            return status;
        }
    }

    public List getContactList(long grpId) {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            int grpHandle = nGetGrpHandle(mHandle, grpId);
            if (grpHandle == 0)
                return null;
            int[] cnthandles = nGetCntList(grpHandle);
            if (cnthandles == null)
                return null;
            AliLog.debug("IM Service", "getContactList" + cnthandles.length);
            ArrayList list = new ArrayList();
            for (int i = 0; i < cnthandles.length; i++) {
                list.add(0, getNativeContact(cnthandles[i]));
            }

            return list;
        }
    }

    public void addContact(String contactId) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nAddContact(mHandle, contactId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    public void removeContact(String contactId) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nRemoveContact(mHandle, contactId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    public List getBlackList() {
        if (mHandle == 0)
            return null;
        // the blacklist is kept as a special group
        return getContactList(-11L);
    }

    public List getRecentContactList() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            else
                return getContactList(-111L);
        }

    }

    public void addBlack(String contactId) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nAddBlack(mHandle, contactId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    public void removeBlack(String contactId) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nRemoveBlack(mHandle, contactId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        }
    }

    public void changeStatus(int status) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            nChangeStatus(mHandle, status);
        }

    }

    public void changeSignature(String signature) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nChangeSignature(mHandle, signature.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

        }
    }

    public void sendVerifyInfo(String contactId, String msg, String answer) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                byte[] cntId = contactId.getBytes("GBK");
                byte[] verifyMsg = msg.getBytes("GBK");
                byte[] verifyAnswer = answer.getBytes("GBK");
                nSendVerifyInfo(mHandle, cntId, verifyMsg, verifyAnswer);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    public void acceptAddContact(String contactId) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nAcceptAddContact(mHandle, contactId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    public void rejectAddContact(String contactId, String reason) {

        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nRejectAddContact(mHandle, contactId.getBytes("GBK"), reason.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    public void changeVerifyType(int type) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            nChangeVerifyType(mHandle, type);
        }
    }

    public IAccount getCurrentAccount() {
        synchronized (this) {
            if (mHandle == 0) {
                return null;
            }

            int handle = nGetCurrentAccount(mHandle);
            if (handle == 0)
                return null;
            return new Account(handle);
        }

    }

    native int nGetCurrentAccount(int handle);

    public List getAllGroupList() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            if (mHandle == 0)
                return null;
            int handles[] = nGetTopGroupHandles(mHandle);
            if (handles == null)
                return null;
            ArrayList list = new ArrayList();
            for (int i = 0; i < handles.length; i++) {
                list.add(getNativeGroup(handles[i]));
            }
            return list;
        }
    }

    public List getChatSessions() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            return new ArrayList(sessions.values());
        }
    }

    public ChatSession getChatSession(String cntId) {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            ChatSession session = (ChatSession) sessions.get(cntId);
            if (session == null) {
                try {

                    session = new ChatSession(nGetChatSession(mHandle,
                            cntId.getBytes("GBK"), true),
                            this);
                    sessions.put(cntId, session);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            return session;
        }

    }

    public void registerConnectionListener(IConnectionListener listener) {
        if (listener == null)
            return;
        mConnectionListeners.register(listener);
    }

    public void unregisterConnectionListener(IConnectionListener listener) {
        if (listener == null)
            return;
        mConnectionListeners.unregister(listener);
    }

    public void registerChatSessionListener(IChatSessionListener listener) {
        if (listener == null)
            return;
        mChatSessionListeners.register(listener);
    }

    public void unregisterChatSessionListener(IChatSessionListener listener) {
        if (listener == null)
            return;
        mChatSessionListeners.unregister(listener);
    }

    public void registerContactListListener(IContactListListener listener) {
        if (listener == null)
            return;
        mContactListListeners.register(listener);
    }

    public void unregisterContactListListener(IContactListListener listener) {
        if (listener == null)
            return;
        mContactListListeners.unregister(listener);
    }

    public void registerPresenceListener(IPresenceListener listener) {
        if (listener == null)
            return;
        mPresenceListeners.register(listener);
    }

    public void unregisterPresenceListener(IPresenceListener listener) {
        if (listener == null)
            return;
        mPresenceListeners.unregister(listener);
    }

    public void getContactSignature(List cnts) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            if (cnts.size() == 0) {
                return;
            }
            // ids are joined with \u0001 as separator
            StringBuilder sb = new StringBuilder();
            Iterator iterator = cnts.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                sb.append(key);
                sb.append((char) 1);

            }
            byte[] buffer = null;
            try {
                buffer = sb.toString().getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            nGetContactSignature(mHandle, buffer, cnts.size());

        }

    }

    public int sendFile(String contactId, String filepath) {
        byte[] id = null;
        byte[] path = null;
        try {
            id = contactId.getBytes("GBK");
            path = filepath.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nSendFile(mHandle, id, path);
    }

    public int checkAuth(int autoId, String  msg) {
        byte[] buf = null;
        try {
            buf = msg.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nCheckAuth(mHandle, autoId, buf);
    }

    public int recvFile(String contactId, String autoId, String savePath) {
        byte[] id = null;
        byte[] auth = null;
        byte[] msg = null;
        try {
            id = contactId.getBytes("GBK");
            auth = autoId.getBytes("GBK");
            msg = savePath.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nReceiveFile(mHandle, id, auth, msg);
    }

    public int cancelAuth(int authId) {
        return nCancelAuth(mHandle, authId);
    }

    public int cancelFile(int fileId) {
        return nCancelTrans(mHandle,fileId);
    }

    native int nCancelTrans(int mHandle, int fileId);

    @Override
    public int updateAuth(int authId) {
        return nUpdateAuth(mHandle,authId);
    }

    native int nUpdateAuth(int handle, int authId);

    int getHandle() {
        return mHandle;
    }

    public int getGroupCnt(long groupId) {
        List list = getContactList(groupId);
        return list == null ? 0 : list.size();
    }

    @Override
    public void sendMessage(String recipient, String msg, boolean offline) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nSendMessageEx(mHandle, recipient.getBytes("GBK"), msg.getBytes("GBK"),
                        (offline ? 1 : 0));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getContactVerify(String cntId, int type) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                if (cntId != null)
                    nGetContactVerify(mHandle, cntId.getBytes("GBK"), type);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void getContactUDBProfile(String cntId) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                if (cntId != null)
                    nGetContactUDBProfile(mHandle, cntId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getContactPortrait(String cntId) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                if (cntId != null)
                    nGetContactPortrait(mHandle, cntId.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public byte[] getOperationMessage() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            else
                return nGetOperationMessage(mHandle);
        }
    }

    @Override
    public String getOwner() {
        return accountId;
    }

    @Override
    public int removeAllMessage() {
        synchronized (this) {
            if (mHandle == 0)
                return -1;
            else
                return nRemoveAllMessage(mHandle);
        }

    }

    @Override
    public void setBlockStranger(boolean block) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            nBlockStranger(mHandle, block);
        }
    }

    public void setHandle(int handle) {
        synchronized (this) {
            if (handle == 0) {
                mHandle = handle;
                sessions.clear();
            }
        }
    }

    @Override
    public int getUnreadMsgCnt(long groupId) {
        synchronized (this) {
            if (mHandle == 0)
                return -1;
            else
                return nGetUnreadMsgCnt(mHandle);
        }
    }

    @Override
    public void removeRecent(String cntId) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            if (cntId.equals("")) {
                nRemoveRecentContact(mHandle, null);
            } else
                try {
                    nRemoveRecentContact(mHandle, cntId.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }

    }

    @Override
    public int getGroupOnlineCnt(long groupId) {
        synchronized (this) {
            if (mHandle == 0)
                return -1;
            int handle = nGetGrpHandle(mHandle, (long) groupId);
            if (handle == 0)
                return -1;

            return nGetOnlineNum(handle);
        }
    }

    @Override
    public void chgServerMode(boolean bost) {
        if (mHandle == 0)
            return;
        nChgServerMode(mHandle, bost);
    }

    public void reLogin() {
        synchronized (this) {
            if (mHandle == 0)
                return;
            nReLogin(mHandle);
        }
    }

    public byte[] getRemarkMsg() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            return nGetRemarkMsg(mHandle);
        }
    }

    public void removeStranger(String cntId) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            if (cntId.equals("")) {
                nRemoveStrangerContact(mHandle, null);
            } else
                try {
                    nRemoveStrangerContact(mHandle, cntId.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public List getFastReplyList() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            int[] fastReplyHandles = nGetFastReplyList(mHandle);
            if (fastReplyHandles == null)
                return null;
            List fastReplyList = new ArrayList(fastReplyHandles.length);
            for (int i = 0; i < fastReplyHandles.length; i++) {
                FastReply fastReply = new FastReply();
                Message message = getNativeMessage(fastReplyHandles[i], true);
                fastReply.id = message.getId();
                fastReply.body = message.getBody();
                fastReplyList.add(fastReply);
            }
            return fastReplyList;
        }
    }

    @Override
    public long addFastReply(String msg) {
        synchronized (this) {
            if (mHandle == 0)
                return -1;
            return nAddFastReply(mHandle, msg.getBytes());
        }
    }

    @Override
    public void modifyFastReply(long id, String msg) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            try {
                nModifyFastReply(mHandle, id, msg.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeFastReply(long id) {
        synchronized (this) {
            if (mHandle == 0)
                return;
            nRemoveFastReply(mHandle, id);
        }
    }

    @Override
    public String getWebSession() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            byte[] bs = nGetWebSession(mHandle);
            if (bs != null) {
                try {
                    return new String(bs, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    @Override
    public String getCurrentToken() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            byte[] bs = nGetCurrentToken(mHandle);
            if (bs != null) {
                try {
                    return new String(bs, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    @Override
    public String getCurrentWebMD5() {
        synchronized (this) {
            if (mHandle == 0)
                return null;
            byte[] bs = nGetCurrentWebMD5(mHandle);
            if (bs != null) {
                try {
                    return new String(bs, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    @Override
    public String getCurrSigXML() {
        try {
            if (nGetCurSigXML(mHandle) != null)
                return new String(nGetCurSigXML(mHandle), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }
}
