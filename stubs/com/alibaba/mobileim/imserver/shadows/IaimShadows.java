package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.imserver.PackerCodec;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqChgstatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;
import com.alibaba.mobileim.model.ContactMessageModel;
import com.aliyun.mobile.imservice.ChatSession;
import com.aliyun.mobile.imservice.ConnectionAdapter;
import com.aliyun.mobile.imservice.IMService;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the old IM service's native library (libiaimapi): the native methods of IMService,
 * ConnectionAdapter and ChatSession. The library's objects (IM instances, groups, contacts,
 * sessions, messages, saved accounts) live here behind int handles. Sign-in, the contact list,
 * black list, contact changes, status and messages go to the in-process ImServer with the
 * protocol classes that the server reads, a text travelling as one text item of a MessageBody;
 * the server's answers and pushes come back through the adapter's own listener entry points
 * (onNativeConnectionListener, onNativeContactListListener, onNativeChatSessionListener,
 * onNativePresenceListener). A text goes to the server as typed, less the library's font markup.
 * Profiles, signatures and the friend-verify setting are the account's profile on the IM's HTTP
 * API server (HttpApiServer), which the newer client reads. Saved accounts with their quick
 * replies, recent contacts and talk history are kept for the life of the process, as the library
 * keeps them in its database.
 */
public final class IaimShadows {

    static final Charset GBK = Charset.forName("GBK");
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String SYSTEM_SESSION = "systemSes";
    static final long FRIENDS = 0L;
    static final long BLACK = -11L;
    static final long RECENT = -111L;

    static final Object LOCK = new Object();
    static int sNextHandle = 1;
    static final Map<Integer, Object> sObjects = new HashMap<Integer, Object>();
    static final Map<String, Saved> sSaved = new LinkedHashMap<String, Saved>();
    static long sNextMsgId = 1;

    /** an account that the account model keeps on this device, with its talks */
    static class Saved {
        String id;
        String password;
        int flag;
        int status;
        final List<String> recents = new ArrayList<String>();
        final Map<String, List<Msg>> history = new HashMap<String, List<Msg>>();
        final List<Msg> fastReplies = new ArrayList<Msg>();
    }

    static class Group {
        long id;
        String name;
        final List<Integer> contacts = new ArrayList<Integer>();
    }

    static class Contact {
        Im im;
        String id;
        String nick;
        String signature;
        long groupId;
    }

    static class Msg {
        int handle;
        long id;
        long time;
        int type;
        byte unread;
        boolean fastReply;
        String contactId;
        String body;
    }

    static class Session {
        Im im;
        String contactId;
    }

    /** one IM instance: a connection of one account to the server */
    static class Im implements ImServer.Client {
        int handle;
        ConnectionAdapter adapter;
        Saved account;
        int status = ConnectionAdapter.STATUS_IDEL;
        String token;
        int currentAccount;
        final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
        final Map<String, Integer> sessions = new HashMap<String, Integer>();

        String id() {
            return account == null ? null : account.id;
        }

        @Override
        public void loginSuccess(String id, String nick, String webToken, long serverTime, String address) {
            synchronized (LOCK) {
                status = ConnectionAdapter.STATUS_LOGINOK;
                token = webToken;
            }
            fire("onNativeConnectionListener", 6, (int) (serverTime / 1000));
            // the account's own presence, with the signature that its profile holds
            fire("onNativePresenceListener", new byte[][] {gbk(id())}, new int[] {1}, new int[] {1},
                    new byte[][] {gbk(escape(HttpApiServer.getInstance().profileOf(id()).optString("signatures")))}, 0);
            ImReqGetUnionContact req = new ImReqGetUnionContact();
            ImServer.getInstance().request(id(), ImReqGetUnionContact.CMD_ID, PackerCodec.pack(req), new ImServer.Reply() {
                @Override
                public void success(byte[] body) {
                    ImRspGetUnionContact rsp = PackerCodec.read(ImRspGetUnionContact.class, body);
                    synchronized (LOCK) {
                        for (Object o : rsp.getContactList()) {
                            ContactInfo info = (ContactInfo) o;
                            addContact(FRIENDS, info.getContactId(), info.getNickName());
                        }
                    }
                    ImServer.getInstance().request(id(), CntReqGetblack.CMD_ID, PackerCodec.pack(new CntReqGetblack()), new ImServer.Reply() {
                        @Override
                        public void success(byte[] body) {
                            CntRspGetblack rsp = PackerCodec.read(CntRspGetblack.class, body);
                            synchronized (LOCK) {
                                for (Object o : rsp.getBlackList()) {
                                    addContact(BLACK, String.valueOf(o), null);
                                }
                            }
                            fire("onNativeContactListListener", 0L, null, 100);
                        }

                        @Override
                        public void fail(int code) {
                            fire("onNativeContactListListener", 0L, null, 100);
                        }
                    });
                }

                @Override
                public void fail(int code) {
                    fire("onNativeConnectionListener", 4, 9);
                }
            });
        }

        @Override
        public void loginFail(String id, int code, String reason) {
            synchronized (LOCK) {
                status = ConnectionAdapter.STATUS_IDEL;
            }
            fire("onNativeConnectionListener", 4, code == ImServer.ERR_PASSWORD ? 2 : 9);
        }

        @Override
        public void push(int cmdId, byte[] body, long msgId) {
            if (cmdId != ImNtfImmessage.CMD_ID) {
                return;
            }
            ImNtfImmessage ntf = PackerCodec.read(ImNtfImmessage.class, body);
            // a chat message is of type 0; a read receipt (18) or an input state (1) is no text
            if (ntf.getMsgType() != 0) {
                return;
            }
            String from = ImServer.getInstance().resolve(ntf.getSendId());
            int[] handles;
            synchronized (LOCK) {
                Msg msg = addMessage(from, 1, text(ntf.getMessage()), ntf.getSendTime());
                msg.unread = 1;
                addRecent(from);
                handles = new int[] {session(from), msg.handle};
            }
            fire("onNativeChatSessionListener", handles[0], handles[1]);
        }

        Group group(long id) {
            Group group = groups.get(id);
            if (group == null) {
                group = new Group();
                group.id = id;
                group.name = id == FRIENDS ? "我的好友" : id == BLACK ? "黑名单" : id == RECENT ? "最近联系人" : "陌生人";
                groups.put(id, group);
                put(group);
            }
            return group;
        }

        int addContact(long groupId, String id, String nick) {
            Group group = group(groupId);
            for (int handle : group.contacts) {
                Contact c = get(handle, Contact.class);
                if (c.id.equals(id)) {
                    return handle;
                }
            }
            Contact contact = new Contact();
            contact.im = this;
            contact.id = id;
            contact.nick = nick;
            contact.groupId = groupId;
            int handle = put(contact);
            group.contacts.add(handle);
            return handle;
        }

        boolean removeContact(long groupId, String id) {
            Group group = group(groupId);
            for (int i = 0; i < group.contacts.size(); i++) {
                if (get(group.contacts.get(i), Contact.class).id.equals(id)) {
                    group.contacts.remove(i);
                    return true;
                }
            }
            return false;
        }

        void addRecent(String id) {
            account.recents.remove(id);
            account.recents.add(0, id);
            removeContact(RECENT, id);
            group(RECENT).contacts.add(0, put(contact(RECENT, id)));
        }

        Contact contact(long groupId, String id) {
            Contact contact = new Contact();
            contact.im = this;
            contact.id = id;
            contact.groupId = groupId;
            return contact;
        }

        List<Msg> history(String contactId) {
            List<Msg> list = account.history.get(contactId);
            if (list == null) {
                list = new ArrayList<Msg>();
                account.history.put(contactId, list);
            }
            return list;
        }

        Msg addMessage(String contactId, int type, String body, long time) {
            Msg msg = new Msg();
            msg.id = sNextMsgId++;
            msg.time = time;
            msg.type = type;
            msg.contactId = contactId;
            msg.body = body;
            msg.handle = put(msg);
            history(contactId).add(msg);
            return msg;
        }

        int session(String contactId) {
            Integer handle = sessions.get(contactId);
            if (handle == null) {
                Session session = new Session();
                session.im = this;
                session.contactId = contactId;
                handle = put(session);
                sessions.put(contactId, handle);
            }
            return handle;
        }

        /** a system message: a notice of the server about a contact, in the system session */
        void system(int type, String contactId, String body) {
            int[] handles;
            synchronized (LOCK) {
                Msg msg = addMessage(SYSTEM_SESSION, type, body, System.currentTimeMillis() / 1000);
                msg.contactId = contactId;
                msg.unread = 1;
                handles = new int[] {session(SYSTEM_SESSION), msg.handle};
            }
            fire("onNativeChatSessionListener", handles[0], handles[1]);
        }

        void send(final String to, String body) {
            synchronized (LOCK) {
                addMessage(to, 0, body, System.currentTimeMillis() / 1000);
                addRecent(to);
            }
            MsgItem item = new MsgItem();
            item.setSubType((byte) 0);
            item.setData(ContactMessageModel.formatMessage(body).getBytes(UTF8));
            ArrayList<MsgItem> items = new ArrayList<MsgItem>();
            items.add(item);
            MessageBody message = new MessageBody();
            message.setMessageList(items);
            ImReqSendimmessage req = new ImReqSendimmessage();
            req.setTargetId(to);
            req.setType((byte) 0);
            req.setMsgType((byte) 0);
            req.setNickName(ImServer.getInstance().nick(id()));
            req.setMessage(PackerCodec.pack(message));
            ImServer.getInstance().request(id(), ImReqSendimmessage.CMD_ID, PackerCodec.pack(req), null);
        }

        /** a request whose answer changes one contact of a group: 101 added, 102 removed */
        void change(final int cmdId, Object req, final long groupId, final String contactId, final boolean add) {
            ImServer.getInstance().request(id(), cmdId, PackerCodec.pack(req), new ImServer.Reply() {
                @Override
                public void success(byte[] body) {
                    int retcode = cmdId == ImReqAddcontactNew.CMD_ID ? PackerCodec.read(ImRspAddcontactNew.class, body).getRetcode() : 0;
                    if (retcode != 0) {
                        system(11, contactId, String.valueOf(retcode));
                        return;
                    }
                    boolean wasFriend;
                    synchronized (LOCK) {
                        if (add) {
                            addContact(groupId, contactId, null);
                        } else {
                            removeContact(groupId, contactId);
                        }
                        // a blacked contact leaves the friends
                        wasFriend = groupId == BLACK && add && removeContact(FRIENDS, contactId);
                    }
                    if (wasFriend) {
                        fire("onNativeContactListListener", FRIENDS, contactId.getBytes(GBK), 102);
                    }
                    fire("onNativeContactListListener", groupId, contactId.getBytes(GBK), add ? 101 : 102);
                    if (groupId == FRIENDS) {
                        system(add ? 10 : 21, contactId, "0");
                    }
                }

                @Override
                public void fail(int code) {
                    if (groupId == FRIENDS) {
                        system(add ? 11 : 22, contactId, "2");
                    }
                }
            });
        }

        void fire(String name, Object... args) {
            ConnectionAdapter target = adapter;
            if (target == null) {
                return;
            }
            for (Method m : ConnectionAdapter.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                    } catch (Exception e) {
                        throw new IllegalStateException(name, e);
                    }
                    return;
                }
            }
        }
    }

    static int put(Object o) {
        synchronized (LOCK) {
            int handle = sNextHandle++;
            sObjects.put(handle, o);
            return handle;
        }
    }

    static <T> T get(int handle, Class<T> cls) {
        synchronized (LOCK) {
            Object o = sObjects.get(handle);
            return cls.isInstance(o) ? cls.cast(o) : null;
        }
    }

    static String str(byte[] bytes) {
        return bytes == null ? null : new String(bytes, GBK);
    }

    static byte[] gbk(String s) {
        return s == null ? null : s.getBytes(GBK);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** the text items of a packed MessageBody */
    static String text(byte[] message) {
        MessageBody body = PackerCodec.read(MessageBody.class, message);
        StringBuilder sb = new StringBuilder();
        if (body != null && body.getMessageList() != null) {
            for (Object o : body.getMessageList()) {
                MsgItem item = (MsgItem) o;
                if (item.getSubType() == 0 && item.getData() != null) {
                    sb.append(new String(item.getData(), UTF8));
                }
            }
        }
        return sb.toString();
    }

    static int[] handles(List<Msg> msgs) {
        int[] out = new int[msgs.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = msgs.get(i).handle;
        }
        return out;
    }

    /** IMService: IM instances and the account model */
    @Implements(IMService.class)
    public static class ShadowIMService {
        @Implementation
        protected static int native_IAIM_Create() {
            Im im = new Im();
            im.handle = put(im);
            return im.handle;
        }

        @Implementation
        protected static void native_IAIM_Destroy(int handle) {
            Im im = get(handle, Im.class);
            if (im != null && im.id() != null) {
                ImServer.getInstance().logout(im.id());
            }
        }

        @Implementation
        protected static int native_IAccountModel_Create() {
            return put(sSaved);
        }

        @Implementation
        protected static int[] nGetAccountHandles(int model) {
            synchronized (LOCK) {
                int[] handles = new int[sSaved.size()];
                int i = 0;
                for (Saved saved : sSaved.values()) {
                    handles[i++] = put(saved);
                }
                return handles;
            }
        }
    }

    /** ConnectionAdapter: one IM instance, its contact list, sessions and messages */
    @Implements(ConnectionAdapter.class)
    public static class ShadowConnectionAdapter {
        @RealObject
        ConnectionAdapter real;

        Im im(int handle) {
            return get(handle, Im.class);
        }

        @Implementation
        protected int nRegisterListener(int handle) {
            Im im = im(handle);
            if (im != null) {
                im.adapter = real;
            }
            return 0;
        }

        @Implementation
        protected int nUnregisterListener(int handle) {
            Im im = im(handle);
            if (im != null) {
                im.adapter = null;
            }
            return 0;
        }

        @Implementation
        protected void nLoginEx(int handle, byte[] userId, byte[] pwd, boolean useSaved, int status, boolean savePwd,
                boolean mute, boolean vibrate, boolean isPwdChecked, byte[] ttid) {
            Im im = im(handle);
            String id = str(userId);
            String password;
            synchronized (LOCK) {
                Saved saved = sSaved.get(id);
                if (saved == null) {
                    saved = new Saved();
                    saved.id = id;
                    sSaved.put(id, saved);
                }
                password = pwd != null ? str(pwd) : saved.password;
                saved.password = savePwd ? password : null;
                saved.flag = (savePwd ? 1 : 0) | (mute ? 2 : 0) | (vibrate ? 4 : 0);
                saved.status = status;
                im.account = saved;
                im.currentAccount = put(saved);
                im.status = ConnectionAdapter.STATUS_NETOK;
                for (String recent : saved.recents) {
                    im.group(RECENT).contacts.add(put(im.contact(RECENT, recent)));
                }
            }
            ImServer.getInstance().login(id, password, im);
        }

        @Implementation
        protected void nLogin(int handle, byte[] userId, byte[] pwd, boolean useSaved, int status, boolean savePwd,
                boolean mute, boolean vibrate, boolean isPwdChecked) {
            nLoginEx(handle, userId, pwd, useSaved, status, savePwd, mute, vibrate, isPwdChecked, null);
        }

        @Implementation
        protected void nLogout(int handle) {
            Im im = im(handle);
            if (im != null && im.id() != null) {
                ImServer.getInstance().logout(im.id());
                im.status = ConnectionAdapter.STATUS_IDEL;
            }
        }

        @Implementation
        protected int nGetImStatus(int handle) {
            Im im = im(handle);
            return im == null ? ConnectionAdapter.STATUS_IDEL : im.status;
        }

        @Implementation
        protected int nGetCurrentAccount(int handle) {
            Im im = im(handle);
            return im == null ? 0 : im.currentAccount;
        }

        @Implementation
        protected byte[] nGetCurrentToken(int handle) {
            Im im = im(handle);
            return im == null ? null : gbk(im.token);
        }

        @Implementation
        protected byte[] nGetWebSession(int handle) {
            return nGetCurrentToken(handle);
        }

        @Implementation
        protected int[] nGetTopGroupHandles(int handle) {
            Im im = im(handle);
            if (im == null) {
                return null;
            }
            synchronized (LOCK) {
                return new int[] {put(im.group(FRIENDS)), put(im.group(BLACK))};
            }
        }

        @Implementation
        protected static int nGetGrpHandle(int handle, long groupId) {
            Im im = get(handle, Im.class);
            if (im == null) {
                return 0;
            }
            synchronized (LOCK) {
                return put(im.group(groupId));
            }
        }

        @Implementation
        protected static long nGetGrpID(int handle) {
            Group group = get(handle, Group.class);
            return group == null ? 0 : group.id;
        }

        @Implementation
        protected static byte[] nGetGrpName(int handle) {
            Group group = get(handle, Group.class);
            return group == null ? null : gbk(group.name);
        }

        @Implementation
        protected static int[] nGetCntList(int handle) {
            Group group = get(handle, Group.class);
            if (group == null) {
                return null;
            }
            synchronized (LOCK) {
                int[] out = new int[group.contacts.size()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = group.contacts.get(i);
                }
                return out;
            }
        }

        @Implementation
        protected static int nGetOnlineNum(int handle) {
            Group group = get(handle, Group.class);
            int online = 0;
            if (group != null) {
                for (int contact : new ArrayList<Integer>(group.contacts)) {
                    online += nGetCntStatus(contact) != 0 ? 1 : 0;
                }
            }
            return online;
        }

        @Implementation
        protected static byte[] nGetCntID(int handle) {
            Contact contact = get(handle, Contact.class);
            return contact == null ? null : gbk(contact.id);
        }

        @Implementation
        protected static byte[] nGetCntNick(int handle) {
            Contact contact = get(handle, Contact.class);
            // the server is asked outside this library's lock, which the server's pushes take
            return contact == null ? null : gbk(contact.nick != null ? contact.nick : ImServer.getInstance().nick(contact.id));
        }

        @Implementation
        protected static byte[] nGetSignature(int handle) {
            Contact contact = get(handle, Contact.class);
            return contact == null ? null : gbk(contact.signature);
        }

        @Implementation
        protected static long ngetCntGrpID(int handle) {
            Contact contact = get(handle, Contact.class);
            return contact == null ? 0 : contact.groupId;
        }

        /** 1 (online) while the contact is signed in to the server, else 0 */
        @Implementation
        protected static int nGetCntStatus(int handle) {
            Contact contact = get(handle, Contact.class);
            return contact != null && ImServer.getInstance().loginState(contact.id) == ImServer.LOGINED ? 1 : 0;
        }

        @Implementation
        protected static byte[] nGetCntLastMsg(int handle) {
            Contact contact = get(handle, Contact.class);
            if (contact == null) {
                return null;
            }
            synchronized (LOCK) {
                List<Msg> list = contact.im.history(contact.id);
                return list.isEmpty() ? null : gbk(list.get(list.size() - 1).body);
            }
        }

        /** the unread messages from the contact */
        @Implementation
        protected static int nGetCntFlag(int handle) {
            Contact contact = get(handle, Contact.class);
            int unread = 0;
            synchronized (LOCK) {
                for (Msg msg : contact == null ? new ArrayList<Msg>() : contact.im.history(contact.id)) {
                    unread += msg.unread;
                }
            }
            return unread;
        }

        @Implementation
        protected static byte[] nGetAcntID(int handle) {
            Saved saved = get(handle, Saved.class);
            return saved == null ? null : gbk(saved.id);
        }

        @Implementation
        protected static int nGetAcntFlag(int handle) {
            Saved saved = get(handle, Saved.class);
            return saved == null ? 0 : saved.flag;
        }

        @Implementation
        protected static int nGetAcntStatus(int handle) {
            Saved saved = get(handle, Saved.class);
            return saved == null ? 0 : saved.status;
        }

        @Implementation
        protected static boolean nIsPwdNull(int handle) {
            Saved saved = get(handle, Saved.class);
            return saved == null || saved.password == null;
        }

        @Implementation
        protected static int nGetUnreadMsgCnt(int handle) {
            Im im = get(handle, Im.class);
            int unread = 0;
            synchronized (LOCK) {
                for (List<Msg> list : im == null ? new ArrayList<List<Msg>>() : im.account.history.values()) {
                    for (Msg msg : list) {
                        unread += msg.contactId.equals(SYSTEM_SESSION) ? 0 : msg.unread;
                    }
                }
            }
            return unread;
        }

        @Implementation
        protected static long nMsgGetId(int handle) {
            Msg msg = get(handle, Msg.class);
            return msg == null ? 0 : msg.id;
        }

        @Implementation
        protected static byte[] nMsgGetCntId(int handle) {
            Msg msg = get(handle, Msg.class);
            return msg == null ? null : gbk(msg.contactId);
        }

        @Implementation
        protected static long nMsgGetTime(int handle) {
            Msg msg = get(handle, Msg.class);
            return msg == null ? 0 : msg.time;
        }

        @Implementation
        protected static byte[] nMsgGetBody(int handle) {
            Msg msg = get(handle, Msg.class);
            return msg == null ? null : msg.type == 5 || msg.type == 42 || msg.fastReply ? msg.body.getBytes(UTF8) : gbk(msg.body);
        }

        @Implementation
        protected static int nMsgGetType(int handle) {
            Msg msg = get(handle, Msg.class);
            return msg == null ? 0 : msg.type;
        }

        @Implementation
        protected static byte nMsgGetUnread(int handle) {
            Msg msg = get(handle, Msg.class);
            return msg == null ? 0 : msg.unread;
        }

        @Implementation
        protected int nGetChatSession(int handle, byte[] recipient, boolean includePending) {
            Im im = im(handle);
            if (im == null) {
                return 0;
            }
            synchronized (LOCK) {
                return im.session(str(recipient));
            }
        }

        @Implementation
        protected void nSendMessageEx(int handle, byte[] contactId, byte[] body, int offline) {
            Im im = im(handle);
            if (im != null) {
                im.send(str(contactId), str(body));
            }
        }

        @Implementation
        protected void nAddContact(int handle, byte[] name) {
            Im im = im(handle);
            String id = str(name);
            ContactInfo info = new ContactInfo();
            info.setContactId(id);
            ImReqAddcontactNew req = new ImReqAddcontactNew();
            req.setContact(info);
            im.change(ImReqAddcontactNew.CMD_ID, req, FRIENDS, id, true);
        }

        @Implementation
        protected void nRemoveContact(int handle, byte[] name) {
            Im im = im(handle);
            String id = str(name);
            ImReqDelcontact req = new ImReqDelcontact();
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(id);
            req.setContactList(ids);
            im.change(ImReqDelcontact.CMD_ID, req, FRIENDS, id, false);
        }

        @Implementation
        protected void nAddBlack(int handle, byte[] name) {
            CntReqAddblack req = new CntReqAddblack();
            req.setBlackId(str(name));
            im(handle).change(CntReqAddblack.CMD_ID, req, BLACK, str(name), true);
        }

        @Implementation
        protected void nRemoveBlack(int handle, byte[] name) {
            CntReqDelblack req = new CntReqDelblack();
            req.setBlackId(str(name));
            im(handle).change(CntReqDelblack.CMD_ID, req, BLACK, str(name), false);
        }

        @Implementation
        protected void nChangeStatus(int handle, int status) {
            Im im = im(handle);
            ImReqChgstatus req = new ImReqChgstatus();
            req.setBasicStatus((byte) status);
            ImServer.getInstance().request(im.id(), ImReqChgstatus.CMD_ID, PackerCodec.pack(req), null);
        }

        /** the signature (XML-escaped by the client) is stored plain in the account's profile (system message 26) */
        @Implementation
        protected void nChangeSignature(int handle, byte[] signature) {
            HttpApiServer.getInstance().store(im(handle).id(), "signatures", unescape(str(signature)), false);
            im(handle).system(26, im(handle).id(), str(signature));
        }

        /** the signatures of the contacts (ids joined by char 1), answered as presences of type 1 */
        @Implementation
        protected void nGetContactSignature(int handle, byte[] ids, int count) {
            List<String> known = new ArrayList<String>();
            List<String> signatures = new ArrayList<String>();
            for (String id : str(ids).split("\u0001")) {
                JSONObject profile = HttpApiServer.getInstance().profileOf(id);
                if (profile != null) {
                    known.add(id);
                    signatures.add(escape(profile.optString("signatures")));
                }
            }
            if (known.isEmpty()) {
                return;
            }
            byte[][] cnts = new byte[known.size()][];
            byte[][] signs = new byte[known.size()][];
            int[] status = new int[known.size()];
            int[] types = new int[known.size()];
            for (int i = 0; i < cnts.length; i++) {
                cnts[i] = gbk(known.get(i));
                signs[i] = gbk(signatures.get(i));
                status[i] = ImServer.getInstance().loginState(known.get(i)) == ImServer.LOGINED ? 1 : 0;
                types[i] = 1;
            }
            im(handle).fire("onNativePresenceListener", cnts, status, types, signs, 0);
        }

        /** 0 anyone, 1 verify, 2 nobody: the account's friendVerify setting (system message 24) */
        @Implementation
        protected void nChangeVerifyType(int handle, int type) {
            HttpApiServer.getInstance().store(im(handle).id(), "friendVerify", type, true);
            im(handle).system(24, im(handle).id(), String.valueOf(type));
        }

        /** the account's profile, as keys and values joined by char 1 (system message 30) */
        @Implementation
        protected void nGetContactUDBProfile(int handle, byte[] contactId) {
            String id = str(contactId);
            JSONObject profile = HttpApiServer.getInstance().profileOf(id);
            StringBuilder sb = new StringBuilder("uid\u0001").append(id);
            if (profile != null) {
                int gender = profile.optInt("gender", 2);
                // the profile's gender (1 male, 0 female, else secret) as the library's sex code
                sb.append("\u0001sex\u0001").append(gender == 1 ? 1 : gender == 0 ? 2 : 0);
                for (String[] field : new String[][] {{"nick", "name"}, {"country", "country"},
                        {"province", "province"}, {"city", "city"}}) {
                    if (profile.optString(field[0]).length() > 0) {
                        sb.append('\u0001').append(field[1]).append('\u0001').append(profile.optString(field[0]));
                    }
                }
            }
            im(handle).system(30, id, sb.toString());
        }

        @Implementation
        protected long nAddFastReply(int handle, byte[] msg) {
            Im im = im(handle);
            synchronized (LOCK) {
                Msg reply = new Msg();
                reply.id = sNextMsgId++;
                reply.fastReply = true;
                reply.body = new String(msg, Charset.defaultCharset());
                reply.handle = put(reply);
                im.account.fastReplies.add(reply);
                return reply.id;
            }
        }

        @Implementation
        protected int[] nGetFastReplyList(int handle) {
            synchronized (LOCK) {
                return handles(im(handle).account.fastReplies);
            }
        }

        @Implementation
        protected void nModifyFastReply(int handle, long id, byte[] msg) {
            synchronized (LOCK) {
                for (Msg reply : im(handle).account.fastReplies) {
                    if (reply.id == id) {
                        reply.body = str(msg);
                    }
                }
            }
        }

        /** id 0 removes them all */
        @Implementation
        protected void nRemoveFastReply(int handle, long id) {
            synchronized (LOCK) {
                List<Msg> replies = im(handle).account.fastReplies;
                for (int i = replies.size() - 1; i >= 0; i--) {
                    if (id == 0 || replies.get(i).id == id) {
                        replies.remove(i);
                    }
                }
            }
        }

        /** whether a message may go to the contact: 0 to any account the server knows, 3 otherwise */
        @Implementation
        protected void nGetContactVerify(int handle, byte[] contactId, int type) {
            String id = str(contactId);
            im(handle).system(28, id, ImServer.getInstance().nick(id) != null ? "0" : "3");
        }

        @Implementation
        protected void nRemoveRecentContact(int handle, byte[] name) {
            Im im = im(handle);
            synchronized (LOCK) {
                if (name == null) {
                    im.account.recents.clear();
                    im.group(RECENT).contacts.clear();
                } else {
                    im.account.recents.remove(str(name));
                    im.removeContact(RECENT, str(name));
                }
            }
        }

        @Implementation
        protected int nRemoveAllMessage(int handle) {
            synchronized (LOCK) {
                im(handle).account.history.clear();
            }
            return 0;
        }
    }

    /** ChatSession: the messages of one contact, or of the system session */
    @Implements(ChatSession.class)
    public static class ShadowChatSession {
        static Session session(int handle) {
            return get(handle, Session.class);
        }

        static List<Msg> messages(int handle) {
            Session session = session(handle);
            return session == null ? new ArrayList<Msg>() : session.im.history(session.contactId);
        }

        @Implementation
        protected static byte[] nGetContactId(int handle) {
            Session session = session(handle);
            return session == null ? null : gbk(session.contactId);
        }

        @Implementation
        protected static int nGetHistoryCount(int handle) {
            synchronized (LOCK) {
                return messages(handle).size();
            }
        }

        /** count 0 gives the message with this id; else count messages from this position */
        @Implementation
        protected static int[] nGetHistoryHandle(int handle, long offset, int count) {
            synchronized (LOCK) {
                List<Msg> all = messages(handle);
                List<Msg> out = new ArrayList<Msg>();
                if (count == 0) {
                    for (Msg msg : all) {
                        if (msg.id == offset) {
                            out.add(msg);
                        }
                    }
                } else {
                    for (int i = (int) Math.max(offset, 0); i < all.size() && out.size() < count; i++) {
                        out.add(all.get(i));
                    }
                }
                return handles(out);
            }
        }

        @Implementation
        protected static int nGetUnreadCount(int handle) {
            synchronized (LOCK) {
                int unread = 0;
                for (Msg msg : messages(handle)) {
                    unread += msg.unread;
                }
                return unread;
            }
        }

        @Implementation
        protected static int[] nGetUnreadHandle(int handle, int from, int count) {
            synchronized (LOCK) {
                List<Msg> unread = new ArrayList<Msg>();
                for (Msg msg : messages(handle)) {
                    if (msg.unread != 0) {
                        unread.add(msg);
                    }
                }
                return handles(unread.subList(Math.min(from, unread.size()), Math.min(from + count, unread.size())));
            }
        }

        @Implementation
        protected static void nMarkMessageRead(int handle, long messageId) {
            synchronized (LOCK) {
                for (Msg msg : messages(handle)) {
                    if (messageId == 0 || msg.id == messageId) {
                        msg.unread = 0;
                    }
                }
            }
        }

        /** id 0 removes them all */
        @Implementation
        protected static void nRemoveMessage(int handle, long messageId) {
            synchronized (LOCK) {
                List<Msg> all = messages(handle);
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (messageId == 0 || all.get(i).id == messageId) {
                        all.remove(i);
                    }
                }
            }
        }

        @Implementation
        protected static void nSendMsg(int handle, byte[] msg, int notify) {
            Session session = session(handle);
            if (session != null) {
                session.im.send(session.contactId, str(msg));
            }
        }
    }
}
