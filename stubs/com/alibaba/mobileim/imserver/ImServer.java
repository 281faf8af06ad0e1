package com.alibaba.mobileim.imserver;

import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfConfig;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqFwdMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetServerTime;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSearchLatentContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSetMsgReaded;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetServerTime;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsReqRoomidlist;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsRspRoomidlist;
import com.alibaba.mobileim.itfpack.MimscPacker.ChgContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.CntReqChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.CntRspChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfOperationtip;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqChgstatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetContactsFlag;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetToken;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetContactsFlag;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSearchLatentContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.UserGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;
import com.alibaba.wxlib.util.Base64Util;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the IM server behind the channel's native library. It runs in this process and
 * keeps accounts, contacts, black lists, tribes and undelivered messages in memory; it answers
 * each command that the channel sends with the protocol class that the channel reads back, and
 * pushes messages to the signed-in receiver, or keeps them until the receiver signs in. Its
 * address is a setting (system property imserver.address, this machine unless set); nothing else
 * is called.
 */
public final class ImServer {

    public static final String ADDRESS_PROPERTY = "imserver.address";

    /** login states, as InetIO names them */
    public static final int IDLE = 0;
    public static final int LOGINED = 1;

    /** login failures: wrong password, and a command the server does not serve */
    public static final int ERR_PASSWORD = 1;
    public static final int ERR_UNKNOWN_CMD = 3;

    private static final ImServer sInstance = new ImServer();

    /** the channel side of one signed-in account: how the server talks back to it */
    public interface Client {
        void loginSuccess(String account, String nick, String token, long serverTime, String address);

        void loginFail(String account, int code, String reason);

        /** a pushed command, as the native library hands it to InetIO.doAction */
        void push(int cmdId, byte[] body, long msgId);
    }

    /** the answer to one request */
    public interface Reply {
        void success(byte[] body);

        void fail(int code);
    }

    private static class Account {
        String id;
        String password;
        String nick;
        String token;
        byte status;
        Client client;
        final Map<String, String> contacts = new LinkedHashMap<String, String>();
        final Map<String, Long> contactGroups = new HashMap<String, Long>();
        final Map<Long, String> groups = new LinkedHashMap<Long, String>();
        final List<String> blacks = new ArrayList<String>();
        /** what was sent to the account while it was signed out, each command with its body, in order */
        final List<Map.Entry<Integer, byte[]>> pending = new ArrayList<Map.Entry<Integer, byte[]>>();
    }

    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final TribeService mTribes = new TribeService(this);
    private final NearbyService mNearby = new NearbyService(this);
    private final SipProxy mSipProxy = new SipProxy(this);
    private final AtomicLong mMsgIds = new AtomicLong(System.currentTimeMillis() * 1000);
    private final ExecutorService mWire = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "imserver");
            thread.setDaemon(true);
            return thread;
        }
    });
    private int mTimestamp = (int) (System.currentTimeMillis() / 1000);
    private final List<Runnable> mOutbox = new ArrayList<Runnable>();

    /**
     * the client settings pushed to each account as it signs in (ImNtfConfig): per section a sign
     * and its data; im.android's cloudMessageABTest of 100 (above every client's draw of 0..99)
     * has each client load a chat's history through its roaming loader
     */
    private final Map<String, String> mConfigs = new LinkedHashMap<String, String>();

    {
        mConfigs.put("im.android", "{\"cloudMessageABTest\":\"100\"}");
    }

    public static ImServer getInstance() {
        return sInstance;
    }

    public static String address() {
        String address = System.getProperty(ADDRESS_PROPERTY);
        return address == null || address.length() == 0 ? "127.0.0.1" : address;
    }

    /**
     * Registers an account; an account that signs in unknown is registered with the password it
     * gives.
     */
    public synchronized void addAccount(String id, String password, String nick) {
        Account account = new Account();
        account.id = id;
        account.password = password;
        account.nick = nick;
        mAccounts.put(id, account);
    }

    /**
     * Puts a contact into one of the owner's friend groups, as the owner arranged them on another
     * client; both accounts are registered when unknown.
     */
    public synchronized void addContact(String owner, String contactId, String nick, long groupId, String groupName) {
        for (String id : new String[]{owner, contactId}) {
            if (account(id) == null) {
                addAccount(id, null, id.length() > 8 ? id.substring(8) : id);
            }
        }
        Account account = account(owner);
        account.contacts.put(resolve(contactId), nick);
        account.contactGroups.put(resolve(contactId), groupId);
        account.groups.put(groupId, groupName);
        mTimestamp++;
    }

    /** the account that an id names, given plain or in the channel's encoded form (once or twice) */
    public synchronized String resolve(String id) {
        for (String name = id; name != null; name = decoded(name)) {
            if (mAccounts.containsKey(name)) {
                return name;
            }
        }
        return id;
    }

    /** the id that an encoded id stands for, or null when it is no encoded id */
    static String decoded(String id) {
        String plain = Base64Util.fetchDecodeLongUserId(id);
        return plain != null && !plain.equals(id) && id.equals(Base64Util.fetchEcodeLongUserId(plain)) ? plain : null;
    }

    private synchronized Account account(String id) {
        return mAccounts.get(resolve(id));
    }

    public synchronized int loginState(String id) {
        Account account = account(id);
        return account != null && account.client != null ? LOGINED : IDLE;
    }

    public void login(final String id, final String password, final Client client) {
        mWire.execute(new Runnable() {
            @Override
            public void run() {
                List<Map.Entry<Integer, byte[]>> pending;
                Account account;
                synchronized (ImServer.this) {
                    String name = resolve(id);
                    account = mAccounts.get(name);
                    if (account == null) {
                        // the channel signs in with the account in its encoded form
                        name = decoded(id) != null ? decoded(id) : id;
                        addAccount(name, password, name.length() > 8 ? name.substring(8) : name);
                        account = mAccounts.get(name);
                    } else if (account.password != null && !account.password.equals(password)) {
                        client.loginFail(account.id, ERR_PASSWORD, "wrong password");
                        return;
                    }
                    account.client = client;
                    account.token = UUID.randomUUID().toString();
                    pending = new ArrayList<Map.Entry<Integer, byte[]>>(account.pending);
                    account.pending.clear();
                }
                client.loginSuccess(account.id, account.nick, account.token, System.currentTimeMillis() / 1000, address());
                client.push(ImNtfConfig.CMD_ID, PackerCodec.pack(configs()), mMsgIds.incrementAndGet());
                for (Map.Entry<Integer, byte[]> kept : pending) {
                    client.push(kept.getKey(), kept.getValue(), mMsgIds.incrementAndGet());
                }
            }
        });
    }

    public synchronized void logout(String id) {
        Account account = account(id);
        if (account != null) {
            account.client = null;
        }
    }

    public void request(final String id, final int cmdId, final byte[] body, final Reply reply) {
        mWire.execute(new Runnable() {
            @Override
            public void run() {
                Object answer;
                List<Runnable> pushes = new ArrayList<Runnable>();
                Account account = account(id);
                if (account == null || account.client == null) {
                    answer = null;
                } else {
                    synchronized (ImServer.this) {
                        answer = handle(account, cmdId, body);
                        pushes.addAll(mOutbox);
                        mOutbox.clear();
                    }
                }
                for (Runnable push : pushes) {
                    push.run();
                }
                if (reply == null) {
                    return;
                }
                if (answer instanceof byte[]) {
                    reply.success((byte[]) answer);
                } else if (answer instanceof Integer) {
                    reply.fail((Integer) answer);
                } else if (answer != null) {
                    reply.success(PackerCodec.pack(answer));
                } else {
                    reply.fail(ERR_UNKNOWN_CMD);
                }
            }
        });
    }

    /** the answer to one command: a protocol object, raw bytes, an error code, or null when it is not served */
    private Object handle(Account account, int cmdId, byte[] body) {
        switch (cmdId) {
            case ImReqSendimmessage.CMD_ID: {
                ImReqSendimmessage req = PackerCodec.read(ImReqSendimmessage.class, body);
                return req == null ? null : send(account, req);
            }
            case ImReqGetServerTime.CMD_ID:
                return fill(new ImRspGetServerTime(), "serverTime_", System.currentTimeMillis() / 1000);
            case ImReqChgstatus.CMD_ID: {
                ImReqChgstatus req = PackerCodec.read(ImReqChgstatus.class, body);
                account.status = req == null ? 0 : req.getBasicStatus();
                return new byte[0];
            }
            case ImReqGetToken.CMD_ID: {
                ImReqGetToken req = PackerCodec.read(ImReqGetToken.class, body);
                // an app token of type signToken (3) is the HTTP API server's tokens
                String token = req != null && req.getType() == 3 ? HttpApiServer.getInstance().issueTokens(account.id) : account.token;
                return fill(new ImRspGetToken(), "type_", req == null ? 0 : req.getType(), "token_", token,
                        "clientusedata_", req == null ? null : req.getClientusedata());
            }
            case ImReqGetUnionContact.CMD_ID: {
                // after the contact list, the friends that its friends have
                final String id = account.id;
                mWire.execute(new Runnable() {
                    @Override
                    public void run() {
                        byte[] recommended = recommendations(account(id));
                        if (recommended != null) {
                            push(id, ImNtfOperationtip.CMD_ID, recommended);
                        }
                    }
                });
                return fill(new ImRspGetUnionContact(), "contactList_", contacts(account), "timestamp_", mTimestamp);
            }
            case ImReqGetWwGroup.CMD_ID:
                return fill(new ImRspGetWwGroup(), "groupList_", groups(account), "timestamp_", mTimestamp);
            case ImReqAddcontactNew.CMD_ID: {
                ImReqAddcontactNew req = PackerCodec.read(ImReqAddcontactNew.class, body);
                Account other = req == null ? null : account(req.getContact().getContactId());
                if (other == null) {
                    return null;
                }
                ContactInfo added = new ContactInfo();
                added.setContactId(other.id);
                added.setNickName(other.nick);
                if (HttpApiServer.getInstance().refusesFriends(other.id)) {
                    // the other account lets nobody add it
                    return fill(new ImRspAddcontactNew(), "retcode_", 9, "type_", req.getType(), "contact_", added);
                }
                if (req.getType() == 0 && HttpApiServer.getInstance().verifiesFriends(other.id)) {
                    // the other account verifies who adds it: the request goes with a message (type 1)
                    return fill(new ImRspAddcontactNew(), "retcode_", 5, "type_", req.getType(), "contact_", added);
                }
                if (req.getType() != 1) {
                    String nick = req.getContact().getNickName();
                    account.contacts.put(other.id, nick != null && nick.length() > 0 ? nick : other.nick);
                }
                // the other account hears of it: asked to verify (1) or added (4)
                notifyContact(other, req.getType() == 1 ? 1 : 4, account, req.getMessage());
                return fill(new ImRspAddcontactNew(), "type_", req.getType(), "contact_", added, "timestamp_", ++mTimestamp);
            }
            case ImReqAddcntackNew.CMD_ID: {
                ImReqAddcntackNew req = PackerCodec.read(ImReqAddcntackNew.class, body);
                Account other = req == null ? null : account(req.getContactId());
                if (other == null) {
                    return null;
                }
                if (req.getOpcode() == 2) {
                    account.contacts.put(other.id, other.nick);
                    other.contacts.put(account.id, account.nick);
                    // the one who asked hears that it was accepted
                    notifyContact(other, 2, account, req.getMessage());
                }
                return fill(new ImRspAddcntackNew(), "opcode_", req.getOpcode(), "contactId_", other.id,
                        "timestamp_", ++mTimestamp);
            }
            case ImReqDelcontact.CMD_ID: {
                ImReqDelcontact req = PackerCodec.read(ImReqDelcontact.class, body);
                ArrayList<String> removed = new ArrayList<String>();
                for (Object id : req == null ? new ArrayList<Object>() : req.getContactList()) {
                    String name = resolve(String.valueOf(id));
                    if (account.contacts.remove(name) != null) {
                        removed.add(name);
                    }
                }
                return fill(new ImRspDelcontact(), "contactList_", removed, "timestamp_", ++mTimestamp);
            }
            case CntReqChgContact.CMD_ID: {
                CntReqChgContact req = PackerCodec.read(CntReqChgContact.class, body);
                ArrayList<ChgContactInfo> changed = new ArrayList<ChgContactInfo>();
                for (Object o : req == null ? new ArrayList<Object>() : req.getContactList()) {
                    ChgContactInfo info = (ChgContactInfo) o;
                    String name = resolve(info.getContactId());
                    if (account.contacts.containsKey(name)) {
                        account.contacts.put(name, info.getNickName());
                        changed.add(info);
                    }
                }
                return fill(new CntRspChgContact(), "contactList_", changed, "timestamp_", ++mTimestamp);
            }
            case ImReqGetContactsFlag.CMD_ID: {
                ImReqGetContactsFlag req = PackerCodec.read(ImReqGetContactsFlag.class, body);
                ArrayList<String> flagged = new ArrayList<String>();
                for (Object id : req == null ? new ArrayList<Object>() : req.getContactList()) {
                    if (account.contacts.containsKey(resolve(String.valueOf(id)))) {
                        flagged.add(String.valueOf(id));
                    }
                }
                return fill(new ImRspGetContactsFlag(), "contactList_", flagged);
            }
            case ImReqSearchLatentContact.CMD_ID: {
                ImReqSearchLatentContact req = PackerCodec.read(ImReqSearchLatentContact.class, body);
                return fill(new ImRspSearchLatentContact(), "contactList_", req == null ? new ArrayList<Object>()
                        : mNearby.search(account.id, req.getType(), req.getLongitude(), req.getLatitude()));
            }
            case CntReqAddblack.CMD_ID: {
                CntReqAddblack req = PackerCodec.read(CntReqAddblack.class, body);
                String name = resolve(req.getBlackId());
                if (!account.blacks.contains(name)) {
                    account.blacks.add(name);
                }
                // a blacked account is no longer a friend
                account.contacts.remove(name);
                return fill(new CntRspAddblack(), "blackId_", req.getBlackId(), "timestamp_", ++mTimestamp);
            }
            case CntReqDelblack.CMD_ID: {
                CntReqDelblack req = PackerCodec.read(CntReqDelblack.class, body);
                account.blacks.remove(resolve(req.getBlackId()));
                return fill(new CntRspDelblack(), "blackId_", req.getBlackId(), "timestamp_", ++mTimestamp);
            }
            case CntReqGetblack.CMD_ID:
                return fill(new CntRspGetblack(), "blackList_", new ArrayList<String>(account.blacks),
                        "totalCount_", account.blacks.size(), "timestamp_", mTimestamp);
            case ImReqSetMsgReaded.CMD_ID:
                return new byte[0];
            case MpcsReqRoomidlist.CMD_ID:
                return fill(new MpcsRspRoomidlist(), "roomsId_", new ArrayList<String>());
            case ImReqTribe.CMD_ID: {
                ImReqTribe req = PackerCodec.read(ImReqTribe.class, body);
                return req == null ? null : mTribes.handle(account.id, req);
            }
            case ImReqFwdMsg.CMD_ID: {
                ImReqFwdMsg req = PackerCodec.read(ImReqFwdMsg.class, body);
                return req == null ? null : mSipProxy.forward(account.id, req);
            }
            default:
                return null;
        }
    }

    /** keeps or hands on one message; the sender gets an empty answer */
    private Object send(Account from, ImReqSendimmessage req) {
        Account to = account(req.getTargetId());
        if (to == null || to.blacks.contains(from.id)) {
            return null;
        }
        if (req.getType() == 1) {
            // a copy for the sender's other devices, and this server keeps one device per account
            return new ImRspSendimmessage();
        }
        ImNtfImmessage ntf = new ImNtfImmessage();
        ntf.setSendId(from.id);
        ntf.setSendTime((int) (System.currentTimeMillis() / 1000));
        ntf.setMsgType(req.getMsgType());
        ntf.setMsgId(req.getMsgId() != 0 ? req.getMsgId() : mMsgIds.incrementAndGet());
        ntf.setMessage(req.getMessage());
        ntf.setNickName(req.getNickName() != null ? req.getNickName() : from.nick);
        fill(ntf, "msgToId_", to.id);
        deliver(to.id, PackerCodec.pack(ntf));
        return new ImRspSendimmessage();
    }

    /** pushes a packed ImNtfImmessage, or keeps it until the receiver signs in */
    public void deliver(String id, byte[] message) {
        keep(id, ImNtfImmessage.CMD_ID, message);
    }

    /** tells an account what another did about it as a contact (NotifyContactOperate in an operation tip) */
    private void notifyContact(Account to, int optype, Account peer, String message) {
        NotifyContactOperate operate = new NotifyContactOperate();
        operate.setOptype((byte) optype);
        operate.setPeerId(peer.id);
        operate.setPeerName(peer.nick);
        operate.setMessage(message == null ? "" : message);
        ImNtfOperationtip tip = fill(new ImNtfOperationtip(), "sendId_", peer.id, "sendTime_",
                (int) (System.currentTimeMillis() / 1000), "msgType_", (byte) 1, "message_", PackerCodec.pack(operate));
        keep(to.id, ImNtfOperationtip.CMD_ID, PackerCodec.pack(tip));
    }

    /**
     * The accounts that the account's friends have as friends and it has not, as the operation tip
     * of friend recommendations (type 3) that the channel reads; null when there are none.
     */
    private synchronized byte[] recommendations(Account account) {
        ArrayList<FriendRecommendItem> items = new ArrayList<FriendRecommendItem>();
        List<String> seen = new ArrayList<String>();
        for (String friend : account.contacts.keySet()) {
            Account other = mAccounts.get(friend);
            for (String id : other == null ? new ArrayList<String>() : other.contacts.keySet()) {
                if (!id.equals(account.id) && !account.contacts.containsKey(id) && !seen.contains(id)) {
                    seen.add(id);
                    FriendRecommendItem item = new FriendRecommendItem();
                    item.setContactId(id);
                    item.setNickName(nick(id) != null ? nick(id) : id);
                    item.setPhoneMd5("");
                    item.setReason(friend);
                    item.setRecommendIndex(String.valueOf(items.size()));
                    item.setAvatar("");
                    items.add(item);
                }
            }
        }
        if (items.isEmpty()) {
            return null;
        }
        FriendRecommendList list = new FriendRecommendList();
        list.setItems(items);
        return PackerCodec.pack(fill(new ImNtfOperationtip(), "sendId_", account.id, "sendTime_",
                (int) (System.currentTimeMillis() / 1000), "msgType_", (byte) 3, "message_", PackerCodec.pack(list)));
    }

    /** pushes a command to a signed-in account, or keeps it until the account signs in */
    void keep(String id, int cmdId, byte[] body) {
        Account to = account(id);
        if (to != null && to.client == null) {
            to.pending.add(new AbstractMap.SimpleEntry<Integer, byte[]>(cmdId, body));
        } else if (to != null) {
            push(to.client, cmdId, body);
        }
    }

    /** pushes any command to a signed-in account; one that counts only while it happens (a call's signalling) */
    void push(String id, int cmdId, byte[] body) {
        Account to = account(id);
        if (to != null && to.client != null) {
            push(to.client, cmdId, body);
        }
    }

    /** hands a command to a client; one that a request gives waits until this server's lock is let go, as the client may be asking it */
    private void push(final Client client, final int cmdId, final byte[] body) {
        Runnable push = new Runnable() {
            @Override
            public void run() {
                client.push(cmdId, body, mMsgIds.incrementAndGet());
            }
        };
        if (Thread.holdsLock(this)) {
            mOutbox.add(push);
        } else {
            push.run();
        }
    }

    private synchronized ImNtfConfig configs() {
        StringBuilder data = new StringBuilder("{");
        for (Map.Entry<String, String> e : mConfigs.entrySet()) {
            data.append(data.length() > 1 ? "," : "").append(org.json.JSONObject.quote(e.getKey())).append(":{\"sign\":")
                    .append(org.json.JSONObject.quote(Integer.toHexString(e.getValue().hashCode()))).append(",\"data\":")
                    .append(org.json.JSONObject.quote(e.getValue())).append("}");
        }
        ImNtfConfig config = new ImNtfConfig();
        config.setData(data.append("}").toString());
        return config;
    }

    /**
     * Another service's side (the light service's gateway keeps an activity's chat group): a new
     * tribe of the type (as the app's tribe types number them) named so, hosted by host; its id.
     */
    public synchronized long createTribe(String host, String name, int type) {
        return mTribes.create(resolve(host), name, type);
    }

    /** Another service's side: the account joins the tribe. */
    public synchronized void addTribeMember(long tid, String account) {
        mTribes.add(tid, resolve(account));
    }

    public synchronized String nick(String id) {
        Account account = account(id);
        return account != null ? account.nick : null;
    }

    /** whether token is the one that the account's last sign-in was given */
    public synchronized boolean hasToken(String id, String token) {
        Account account = account(id);
        return account != null && account.token != null && account.token.equals(token);
    }

    long nextId() {
        return mMsgIds.incrementAndGet();
    }

    private ArrayList<ContactInfo> contacts(Account account) {
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        for (Map.Entry<String, String> e : account.contacts.entrySet()) {
            ContactInfo info = new ContactInfo();
            info.setContactId(e.getKey());
            info.setNickName(e.getValue());
            Long groupId = account.contactGroups.get(e.getKey());
            info.setGroupId(groupId != null ? groupId : 0);
            list.add(info);
        }
        return list;
    }

    private static ArrayList<UserGroup> groups(Account account) {
        ArrayList<UserGroup> list = new ArrayList<UserGroup>();
        for (Map.Entry<Long, String> e : account.groups.entrySet()) {
            UserGroup group = new UserGroup();
            group.setGroupId(e.getKey());
            group.setGroupName(e.getValue());
            list.add(group);
        }
        return list;
    }

    /** sets fields of a protocol object by name: the answer classes are only read by the channel */
    static <T> T fill(T packer, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            try {
                Field f = packer.getClass().getDeclaredField((String) namesAndValues[i]);
                f.setAccessible(true);
                f.set(packer, namesAndValues[i + 1]);
            } catch (Exception e) {
                throw new IllegalArgumentException(namesAndValues[i] + " of " + packer.getClass().getName(), e);
            }
        }
        return packer;
    }
}
