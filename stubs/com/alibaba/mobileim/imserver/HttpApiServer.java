package com.alibaba.mobileim.imserver;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import mtopsdk.gateway.LogisticsApis;

/**
 * Stands in for the IM's HTTP API server: the services under HttpChannel's base (wxapi, wxops,
 * pluginim, addrbook, image, chunkupload, logistics, config, itemsearch, hotpatch) and the QR code service
 * that the card screens name. It listens on loopback on this machine and does each request's work
 * on data kept in memory, with the accounts of the IM server stand-in (ImServer): profiles and
 * settings that the requests store, uploaded files served back at the URL that the upload's answer
 * gives, and QR codes drawn with ZXing. The kinds of subscription messages that exist are read from
 * submsg.json beside it. There is no SMS gateway: a phone's binding code is shown on the device.
 * {@link #start()} points the app at it: the setting wx.server.base (HttpChannel's base) and the
 * JVM's HTTP proxy settings for the hosts that the code names itself. Nothing leaves this machine:
 * https through the proxy is refused.
 */
public final class HttpApiServer implements Runnable {

    public static final String BASE_PROPERTY = "wx.server.base";
    /** the host of the links that the QR codes carry, as the app's scanner reads them */
    public static final String QR_HOST = "qr.example";
    /** the host of a tribe's link, as the app's scanner reads it */
    public static final String TRIBE_QR_HOST = "interface.im.example";

    private static final int OK = 0;
    /** the phone binding's answers: done, and refused */
    private static final int PHONE_OK = 200;
    private static final int PHONE_REFUSED = 400;
    /** a form upload's answer, as the tribe head's upload reads it */
    private static final int UPLOAD_OK = 200;
    private static final int TOKEN_REFUSED = 410;
    private static final int NOT_FOUND = 404;
    /** the gold tree's answers: nothing of the kind left to shake, and nothing shaken to fetch */
    private static final int GOLDTREE_NOTHING = 211;
    private static final int GOLDTREE_CANNOT_FETCH = 210;
    private static final int QR_SIZE = 300;
    private static final int TOKEN_EXPIRE_SECONDS = 24 * 3600;

    /** the wxapi services of a signed-in user */
    private static final List<String> WXAPI_OF_USERS = Arrays.asList("profile/get", "profile/contact", "profile/contacts",
            "contact/online", "profile/set", "setting/set", "api/profile/updateSetting.json", "submsg/list",
            "submsg/subscribe", "submsg/unsubscribe", "bonus/get", "bonus/apply", "api/user/updateSize.json",
            "api/user/getSize.json", "api/client/info.json");

    private static final HttpApiServer sInstance = new HttpApiServer();

    private ServerSocket mSocket;
    /** account -> profile fields and settings stored by profile/set and setting/set */
    private final Map<String, JSONObject> mProfiles = new HashMap<String, JSONObject>();
    /** web token -> account; account -> {sign key, token} */
    private final Map<String, String> mWebTokens = new HashMap<String, String>();
    private final Map<String, String[]> mSignKeys = new HashMap<String, String[]>();
    /** account -> subscribed message kind -> subscribed */
    private final Map<String, Map<Integer, Boolean>> mSubscriptions = new HashMap<String, Map<Integer, Boolean>>();
    /** the kinds of subscription messages that exist (submsg.json) */
    private final JSONArray mSubMsgKinds = readKinds();
    /** account -> {phone, code} of a binding not yet confirmed */
    private final Map<String, String[]> mPhoneCodes = new HashMap<String, String[]>();
    private final SecureRandom mRandom = new SecureRandom();
    /** account -> what its own requests stored under a name (clothing size, client info, address book) */
    private final Map<String, Map<String, JSONObject>> mRecords = new HashMap<String, Map<String, JSONObject>>();
    /** uploaded and drawn files: name -> content, and its type */
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final Map<String, String> mFileTypes = new HashMap<String, String>();
    /** the gold tree's stocked prizes, oldest first; account -> the prize it shook and has not fetched */
    private final List<JSONObject> mPrizes = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> mShaken = new HashMap<String, JSONObject>();
    /** the published hot patches: "<client version>/<patch version>" -> patchver, url, md5 */
    private final Map<String, JSONObject> mPatches = new HashMap<String, JSONObject>();
    /** block uploads still open: file id -> the blocks so far */
    private final Map<String, ByteArrayOutputStream> mChunks = new HashMap<String, ByteArrayOutputStream>();
    /** the expression store's catalogue and downloads */
    private EmoticonService mEmoticons;

    /** one request: its path (without host), its query and form fields, its files */
    static final class Request {
        String method;
        String path;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        byte[] body = new byte[0];
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static HttpApiServer getInstance() {
        return sInstance;
    }

    /**
     * Listens on 127.0.0.1 (once) and points the app at this server: HttpChannel's base, the
     * expression roaming's upload url and the JVM's proxy for plain http (https through the proxy
     * is refused).
     */
    public static synchronized HttpApiServer start() throws IOException {
        if (sInstance.mSocket == null) {
            sInstance.mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(sInstance, "http-api-server");
            thread.setDaemon(true);
            thread.start();
        }
        String port = String.valueOf(sInstance.mSocket.getLocalPort());
        System.setProperty(BASE_PROPERTY, sInstance.url());
        System.setProperty("roam.upload.url", sInstance.url() + "roam/chunkupload/ul");
        System.setProperty("jdy.gateway", sInstance.url() + "gw/wwjs/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        if (!(ProxySelector.getDefault() instanceof OwnAddress)) {
            ProxySelector.setDefault(new OwnAddress(ProxySelector.getDefault()));
        }
        return sInstance;
    }

    /**
     * Brings the address that the code names for this server when wx.server.base is unset
     * (http://localhost:8080/, which the greeting cards' list names too) through the proxy as well:
     * the JVM never proxies localhost by itself.
     */
    private static final class OwnAddress extends ProxySelector {
        private final ProxySelector mSystem;

        OwnAddress(ProxySelector system) {
            mSystem = system;
        }

        @Override
        public List<Proxy> select(URI uri) {
            if ("http".equals(uri.getScheme()) && "localhost".equals(uri.getHost()) && uri.getPort() == 8080) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort")))));
            }
            return mSystem.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            mSystem.connectFailed(uri, address, e);
        }
    }

    /** the base URL, as the setting wx.server.base takes it */
    public String url() {
        return "http://127.0.0.1:" + mSocket.getLocalPort() + "/";
    }

    // ---- what the IM server asks of this one ----

    /** new HTTP tokens of an account, as the IM server hands them out for an app token of type signToken */
    synchronized String issueTokens(String account) {
        String[] key = {newToken(), newToken()};
        String webToken = newToken();
        mSignKeys.put(account, key);
        mWebTokens.put(webToken, account);
        try {
            return new JSONObject().put("wx_web_token", webToken).put("uniqkey", key[0]).put("token", key[1])
                    .put("expire", TOKEN_EXPIRE_SECONDS).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** whether the account asks that whoever adds it be verified (its setting friendVerify) */
    synchronized boolean verifiesFriends(String account) {
        return profile(account).optJSONObject("settings").optInt("friendVerify") == 1;
    }

    /** whether the account lets nobody add it (friendVerify 2, as the older client sets it) */
    synchronized boolean refusesFriends(String account) {
        return profile(account).optJSONObject("settings").optInt("friendVerify") == 2;
    }

    /** a copy of the profile of an account that the IM server knows, or null when there is none */
    public JSONObject profileOf(String id) {
        // the IM server is asked outside this server's lock, as the IM server asks this one inside its own
        String account = known(id);
        synchronized (this) {
            try {
                return account == null ? null : new JSONObject(profile(account).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** stores a field of the account's profile, or with settings true one of its settings */
    public void store(String account, String field, Object value, boolean settings) {
        // the IM server's lock first, as a request takes them: a new profile asks the IM server for the nick
        synchronized (ImServer.getInstance()) {
            synchronized (this) {
                try {
                    (settings ? profile(account).optJSONObject("settings") : profile(account)).put(field, value);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The shop platform's side: the account's identity (1 a buyer; 2, 21, 22 and 23 sellers), which
     * its profile answers as userIdentity.
     */
    public void setIdentity(String account, int identity) {
        store(account, "userIdentity", identity, false);
    }

    // ---- the wire ----

    @Override
    public void run() {
        while (!mSocket.isClosed()) {
            try {
                final Socket client = mSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "http-api-call").start();
            } catch (IOException e) {
                // the socket was closed
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            Response response;
            if (requestLine.length < 2 || "CONNECT".equals(requestLine[0])) {
                response = new Response(403, "text/plain", "https is not served here".getBytes("UTF-8"));
            } else {
                Request request = new Request();
                request.method = requestLine[0];
                request.body = readBody(in, headers.get("content-length"));
                String target = requestLine[1];
                if (target.startsWith("http://")) {
                    int slash = target.indexOf('/', "http://".length());
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                int query = target.indexOf('?');
                if (query >= 0) {
                    parseForm(target.substring(query + 1), request.params);
                    target = target.substring(0, query);
                }
                request.path = target;
                String type = headers.get("content-type");
                if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                    parseMultipart(request, type.substring(type.indexOf("boundary=") + "boundary=".length()));
                } else if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/")) {
                    parseForm(new String(request.body, "UTF-8"), request.params);
                }
                // the IM server's lock first, as the IM server holds it when it asks this server
                synchronized (ImServer.getInstance()) {
                    response = handle(request);
                }
            }
            out.write(("HTTP/1.1 " + response.status + (response.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + response.type + "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes("UTF-8"));
            out.write(response.body);
            out.flush();
        } catch (IOException e) {
            // the app gave up on the call
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static byte[] readBody(InputStream in, String contentLength) throws IOException {
        int length = contentLength == null ? 0 : Integer.parseInt(contentLength);
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** a multipart form: its fields go to params, its files to files */
    private static void parseMultipart(Request request, String boundary) throws IOException {
        byte[] body = request.body;
        byte[] delimiter = ("\r\n--" + boundary).getBytes("UTF-8");
        byte[] headerEnd = "\r\n\r\n".getBytes("UTF-8");
        int at = indexOf(body, delimiter, 0);
        if (at < 0 && startsWith(body, ("--" + boundary).getBytes("UTF-8"))) {
            at = -2;
        }
        while (at != -1) {
            int start = at + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersAt = indexOf(body, "\r\n".getBytes("UTF-8"), start);
            int contentAt = headersAt < 0 ? -1 : indexOf(body, headerEnd, headersAt);
            if (contentAt < 0) {
                break;
            }
            String partHeaders = new String(body, headersAt, contentAt - headersAt, "UTF-8");
            contentAt += headerEnd.length;
            int next = indexOf(body, delimiter, contentAt);
            int end = next < 0 ? body.length : next;
            String name = attribute(partHeaders, "name");
            String fileName = attribute(partHeaders, "filename");
            byte[] content = new byte[end - contentAt];
            System.arraycopy(body, contentAt, content, 0, content.length);
            if (fileName != null) {
                request.files.put(name, content);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(content, "UTF-8"));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && indexOf(data, prefix, 0) == 0;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- the services ----

    /** answers one request; the path is /<env>/<service>/<api>, or a path of a host that the code names */
    synchronized Response handle(Request r) {
        try {
            if (r.path.equals("/gen") || r.path.equals("/gentribe")) {
                return qrCode(r);
            }
            if (r.path.startsWith(EmoticonService.DOWNLOADS)) {
                byte[] file = emoticons().download(r.path);
                return file == null ? notFound() : new Response(200, r.path.endsWith(".zip") ? "application/zip" : "image/png", file);
            }
            if (r.path.equals("/gw/wwjs/multi.resource.emoticon.query")) {
                return text(emoticons().query(r.params.get("scene"), r.params.get("start_gmt_create"), r.params.get("id")));
            }
            if (r.path.startsWith("/files/")) {
                String name = r.path.substring("/files/".length());
                byte[] file = mFiles.get(name);
                return file == null ? notFound() : new Response(200, mFileTypes.get(name), file);
            }
            String[] segments = r.path.split("/", 4);
            if (segments.length < 4) {
                return notFound();
            }
            String service = segments[2];
            String api = segments[3];
            if (service.equals("image") && api.startsWith("cards/") && r.method.equals("GET")) {
                return card(api.substring("cards/".length()));
            }
            if (service.equals("image") || service.equals("chunkupload")) {
                return upload(r);
            }
            if (service.equals("config")) {
                return json(api.equals("wx.json") ? new JSONObject().put("qrHost", QR_HOST) : new JSONObject());
            }
            // no request of the app stores items, logistics or plugin packages
            if (service.equals("itemsearch")) {
                return json(new JSONObject().put("itemsArray", new JSONArray()));
            }
            if (service.equals("logistics")) {
                return json(new JSONObject().put("retCode", 200).put("data", new JSONObject()));
            }
            if (service.equals("pluginim") && api.equals("plugin/package")) {
                return json(new JSONObject().put("plugin_resource_list", new JSONArray()));
            }
            if (service.equals("hotpatch")) {
                // the query is written after the service's path without a '?'
                parseForm(api, r.params);
                return hotPatch(value(r, "version", ""), Integer.parseInt(value(r, "patchver", "0")));
            }
            String user = user(r);
            if (service.equals("pluginim") && api.equals("plugin/detail")) {
                // a parcel of the order that the courier's side shipped to this user
                if (user == null) {
                    return refused();
                }
                JSONObject detail = LogisticsApis.pluginDetail(user, new JSONObject(value(r, "param", "{}")).optString("trade_id"));
                return detail == null ? answer(NOT_FOUND, "没有物流信息") : json(detail);
            }
            if (service.equals("wxapi")) {
                return wxapi(api, r, user);
            }
            if (service.equals("wxops") && api.startsWith("goldtree/")) {
                return goldTree(api.substring("goldtree/".length()), r, user);
            }
            if (service.equals("addrbook")) {
                return addressBook(api, r, user);
            }
            return notFound();
        } catch (JSONException | IOException e) {
            return answer(400, "bad request: " + e.getMessage());
        }
    }

    private EmoticonService emoticons() {
        if (mEmoticons == null) {
            mEmoticons = new EmoticonService(url());
        }
        return mEmoticons;
    }

    /** the account that signed the request (HttpChannel's signature) or whose web token it carries */
    private String user(Request r) {
        String webToken = r.params.get("wx_web_token");
        if (webToken != null && mWebTokens.containsKey(webToken)) {
            return mWebTokens.get(webToken);
        }
        String id = r.params.get("user_id");
        String sign = r.params.get("sign_value");
        if (id == null || sign == null) {
            return null;
        }
        String account = ImServer.getInstance().resolve(id);
        String[] key = mSignKeys.get(account);
        if (key == null || !key[0].equals(r.params.get("sign_key"))) {
            return null;
        }
        TreeMap<String, String> signed = new TreeMap<String, String>(r.params);
        for (String name : new String[] {"user_id", "sign_key", "sign_value", "sign_time", "appId"}) {
            signed.remove(name);
        }
        StringBuilder text = new StringBuilder(id).append(key[0]).append(key[1]).append(r.params.get("sign_time"));
        for (String value : signed.values()) {
            text.append(value);
        }
        return md5(text.toString()).equals(sign) ? account : null;
    }

    private Response wxapi(String api, Request r, String user) throws JSONException {
        if (api.startsWith("track/")) {
            // usage tracking: nothing is kept
            return json(new JSONObject());
        }
        if (api.startsWith("redirect/")) {
            // no account here has child accounts: the conversation stays with its target
            String target = value(r, "target", "");
            return text(ImServer.decoded(target) != null ? ImServer.decoded(target) : target);
        }
        if (api.equals("api/v2/users/phone_no.json")) {
            return bindPhone(r);
        }
        if (!WXAPI_OF_USERS.contains(api)) {
            return notFound();
        }
        if (user == null) {
            return refused();
        }
        switch (api) {
            case "profile/get":
                return json(profile(user));
            case "profile/contact": {
                String id = known(r.params.get("uid"));
                return id == null ? answer(NOT_FOUND, "no such user") : json(profile(id));
            }
            case "profile/contacts": {
                JSONArray profiles = new JSONArray();
                JSONArray ids = new JSONArray(value(r, "uids", "[]"));
                for (int i = 0; i < ids.length(); i++) {
                    String id = known(ids.optString(i));
                    if (id != null) {
                        profiles.put(profile(id));
                    }
                }
                return json(new JSONObject().put("profiles", profiles));
            }
            case "contact/online": {
                JSONObject online = new JSONObject();
                JSONArray ids = new JSONArray(value(r, "uids", "[]"));
                for (int i = 0; i < ids.length(); i++) {
                    // 0 online, 1 offline, as the contact list reads it
                    online.put(ids.optString(i), ImServer.getInstance().loginState(ids.optString(i)) == ImServer.LOGINED ? 0 : 1);
                }
                return json(new JSONObject().put("online", online));
            }
            case "profile/set": {
                JSONObject profile = profile(user);
                for (String field : new String[] {"nick", "signatures", "gender", "country", "province", "city",
                        "district", "avatar", "cardbg"}) {
                    if (r.params.containsKey(field)) {
                        profile.put(field, field.equals("gender") ? Integer.valueOf(r.params.get(field)) : r.params.get(field));
                    }
                }
                // the region that a contact's profile shows
                profile.put("region", (profile.optString("province") + " " + profile.optString("city")).trim());
                return json(new JSONObject());
            }
            case "setting/set":
                setSetting(user, r, "verify", "friendVerify");
                setSetting(user, r, "pcnotify", "pcNotify");
                return json(new JSONObject());
            case "api/profile/updateSetting.json":
                if ("logis".equals(r.params.get("settingKey"))) {
                    profile(user).optJSONObject("settings").put("logisticsAlarm", Integer.parseInt(value(r, "settingValue", "0")));
                }
                return json(new JSONObject());
            case "submsg/list": {
                JSONArray configs = new JSONArray();
                for (int i = 0; i < mSubMsgKinds.length(); i++) {
                    JSONObject kind = new JSONObject(mSubMsgKinds.getJSONObject(i).toString());
                    Boolean subscribed = subscriptions(user).get(kind.getInt("id"));
                    if (subscribed != null) {
                        kind.put("subscribed", subscribed.booleanValue());
                    }
                    configs.put(kind);
                }
                return json(new JSONObject().put("configs", configs));
            }
            case "submsg/subscribe":
            case "submsg/unsubscribe": {
                Integer type = Integer.valueOf(value(r, "type", "0"));
                for (int i = 0; i < mSubMsgKinds.length(); i++) {
                    if (mSubMsgKinds.getJSONObject(i).getInt("id") == type) {
                        subscriptions(user).put(type, api.equals("submsg/subscribe"));
                        return json(new JSONObject());
                    }
                }
                return answer(NOT_FOUND, "no such kind");
            }
            case "bonus/get":
                // no request of the app stores a shop's coupons
                return json(new JSONObject().put("tickets", new JSONArray()).put("ticketNum", 0).put("drawedNum", 0));
            case "bonus/apply":
                return answer(NOT_FOUND, "no such coupon");
            case "api/user/updateSize.json":
                records(user).put("size", stored(r));
                return json(new JSONObject());
            case "api/user/getSize.json": {
                JSONObject size = records(user).get("size");
                return json(new JSONObject().put("data", size == null ? "" : size.toString()));
            }
            case "api/client/info.json":
                records(user).put("client", stored(r));
                return json(new JSONObject());
            default:
                return notFound();
        }
    }

    private void setSetting(String user, Request r, String param, String setting) throws JSONException {
        if (r.params.containsKey(param)) {
            profile(user).optJSONObject("settings").put(setting, Integer.parseInt(r.params.get(param)));
        }
    }

    /**
     * The patch publisher's side: patch patchVersion (from 1) of the client version, served at the
     * URL that the hot-patch query answers.
     */
    public synchronized void publishPatch(String version, int patchVersion, byte[] patch) throws JSONException {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(patch)) {
                hex.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        mPatches.put(version + "/" + patchVersion, new JSONObject().put("patchver", patchVersion)
                .put("url", store(patch, "patch.apk")).put("md5", hex.toString()));
    }

    /** the newest patch of the version that is newer than the one the client has; {} when none is */
    private Response hotPatch(String version, int patchVersion) throws JSONException {
        JSONObject newest = null;
        for (Map.Entry<String, JSONObject> patch : mPatches.entrySet()) {
            int number = patch.getValue().getInt("patchver");
            if (patch.getKey().equals(version + "/" + number) && number > patchVersion
                    && (newest == null || number > newest.getInt("patchver"))) {
                newest = patch.getValue();
            }
        }
        return json(newest == null ? new JSONObject() : newest);
    }

    /**
     * The gold tree's operator: stocks a prize (title, info, imageUrl, and resultType: its kind, 1
     * gold coins, 2 coupons), which a shake of its kind or of all kinds can give.
     */
    public synchronized void stockPrize(JSONObject prize) {
        mPrizes.add(prize);
    }

    /**
     * The gold tree: its kinds, a shake, which takes a stocked prize while one of the kind is
     * left, and the fetch of the prize shaken.
     */
    private Response goldTree(String api, Request r, String user) throws JSONException {
        if (user == null) {
            return refused();
        }
        switch (api) {
            case "typelist":
                return json(new JSONObject().put("data",
                        new JSONArray().put(new JSONObject().put("resultType", 0).put("typeInfo", "全部"))));
            case "shake": {
                int kind = Integer.parseInt(value(r, "resultType", "0"));
                for (Iterator<JSONObject> it = mPrizes.iterator(); it.hasNext(); ) {
                    JSONObject prize = it.next();
                    if (kind == 0 || prize.optInt("resultType") == kind) {
                        it.remove();
                        mShaken.put(user, prize);
                        return json(new JSONObject().put("msg", "摇到了" + prize.optString("title")).put("data", new JSONObject()
                                .put("title", prize.optString("title")).put("info", prize.optString("info"))
                                .put("imageUrl", prize.optString("imageUrl")).put("canFetch", 1)));
                    }
                }
                return answer(GOLDTREE_NOTHING, "这类宝贝已经被摇完了");
            }
            case "fetch": {
                JSONObject prize = mShaken.remove(user);
                if (prize == null) {
                    return answer(GOLDTREE_CANNOT_FETCH, "没有可以领取的宝贝");
                }
                records(user).put("prize" + records(user).size(), prize);
                return json(new JSONObject().put("msg", "已领取" + prize.optString("title")));
            }
            default:
                return notFound();
        }
    }

    /**
     * Binding a phone: act getcode issues a code for phone_num to the account tbnick (signed in with
     * the login token b_token) and shows it on the device; act check binds the number when the code
     * is the one issued, and the profile then holds it.
     */
    private Response bindPhone(Request r) {
        String account = ImServer.getInstance().resolve(value(r, "tbnick", ""));
        if (!ImServer.getInstance().hasToken(account, r.params.get("b_token"))) {
            return refused();
        }
        String phone = value(r, "phone_num", "");
        if ("getcode".equals(r.params.get("act"))) {
            if (!phone.matches("[0-9]{11}")) {
                return answer(PHONE_REFUSED, "手机号码格式不正确");
            }
            final String code = String.format("%06d", mRandom.nextInt(1000000));
            mPhoneCodes.put(account, new String[] {phone, code});
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMChannel.getApplication(), "短信验证码：" + code, Toast.LENGTH_LONG).show();
                }
            });
            return answer(PHONE_OK, "");
        }
        String[] issued = mPhoneCodes.get(account);
        if (issued == null || !issued[0].equals(phone) || !issued[1].equals(r.params.get("check_code"))) {
            return answer(PHONE_REFUSED, "验证码错误");
        }
        mPhoneCodes.remove(account);
        try {
            profile(account).put("phone", phone);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer(PHONE_OK, "");
    }

    /**
     * The address book: the phones (salted MD5s) that a user uploads, and the users here whose
     * bound phones are among them.
     */
    private Response addressBook(String api, Request r, String user) throws JSONException {
        if (user == null) {
            return refused();
        }
        if (api.equals("contact/upload.json")) {
            records(user).put("addressBook", new JSONObject(value(r, "data", "{}")));
            return json(new JSONObject().put("data", true));
        }
        if (api.equals("contact/get.json")) {
            JSONArray found = new JSONArray();
            JSONObject book = records(user).get("addressBook");
            JSONArray uploaded = book == null ? new JSONArray() : book.optJSONObject("data").optJSONArray("contacts");
            for (int i = 0; i < uploaded.length(); i++) {
                String hash = uploaded.getJSONObject(i).optString("phone");
                for (JSONObject profile : mProfiles.values()) {
                    if (profile.has("phone") && hash.equals(WXUtil.getMD5Value(profile.getString("phone"),
                            WxContactManager.PHONE_MD5_FIX))) {
                        found.put(new JSONObject().put("md5_phone", hash).put("user_id", profile.getString("uid"))
                                .put("avatar", profile.optString("avatar")));
                    }
                }
            }
            return json(new JSONObject().put("data", found));
        }
        return notFound();
    }

    /**
     * Uploads: a multipart form with a file (image/upload, the greeting cards' upload), or a block
     * of a block upload (raw body; fileId, offset and last in the query). The file is kept and
     * served at the URL that the answer gives ({"code","url","uri","data":{"url"}}, code 200 for a form
     * upload and 0 for a block upload).
     */
    private Response upload(Request r) throws JSONException {
        byte[] content;
        String name;
        if (!r.files.isEmpty()) {
            String field = r.files.keySet().iterator().next();
            content = r.files.get(field);
            name = r.fileNames.get(field);
        } else if (r.params.containsKey("offset")) {
            String fileId = value(r, "fileId", "");
            if (fileId.length() == 0) {
                fileId = newToken();
                mChunks.put(fileId, new ByteArrayOutputStream());
            }
            ByteArrayOutputStream blocks = mChunks.get(fileId);
            if (blocks == null || blocks.size() != Long.parseLong(r.params.get("offset"))) {
                return answer(NOT_FOUND, "no such upload");
            }
            blocks.write(r.body, 0, r.body.length);
            if (!"1".equals(r.params.get("last"))) {
                return json(new JSONObject().put("fileId", fileId));
            }
            mChunks.remove(fileId);
            content = blocks.toByteArray();
            name = value(r, "fileName", "file");
        } else {
            return answer(400, "no file");
        }
        String url = store(content, name);
        return json(new JSONObject().put("code", r.files.isEmpty() ? OK : UPLOAD_OK).put("url", url).put("uri", url)
                .put("data", new JSONObject().put("url", url).put("size", content.length)));
    }

    /**
     * The QR code of the user that the request names (/gen) or of its tribe (/gentribe): a link that
     * the app's scanner reads as that user's card or that tribe.
     */
    private Response qrCode(Request r) throws JSONException {
        String user = user(r);
        if (user == null) {
            return refused();
        }
        String uid = value(r, "uid", user);
        try {
            String link = r.path.equals("/gentribe") ? "http://" + TRIBE_QR_HOST + "/searchWxTribe?id="
                    + URLEncoder.encode(value(r, "tribeId", ""), "UTF-8")
                    : "http://" + QR_HOST + "/searchWxUser?id=" + URLEncoder.encode(uid, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return json(new JSONObject().put("link", store(png.toByteArray(), "qrcode.png")));
        } catch (WriterException | IOException e) {
            return answer(500, e.getMessage());
        }
    }

    /** a greeting card's picture, kept as data beside this class (cards/<name>) */
    private static Response card(String name) {
        InputStream in = name.contains("/") ? null : HttpApiServer.class.getResourceAsStream("cards/" + name);
        if (in == null) {
            return notFound();
        }
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                picture.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            return notFound();
        }
        return new Response(200, "image/png", picture.toByteArray());
    }

    // ---- data ----

    /** a user's profile: the IM server's account with what profile/set and setting/set stored */
    private JSONObject profile(String account) {
        JSONObject profile = mProfiles.get(account);
        if (profile == null) {
            try {
                profile = new JSONObject().put("uid", account).put("nick", ImServer.getInstance().nick(account))
                        .put("settings", new JSONObject());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mProfiles.put(account, profile);
        }
        return profile;
    }

    /** the IM server's account that an id names (plain or encoded), or null when there is none */
    private static String known(String id) {
        if (id == null) {
            return null;
        }
        String account = ImServer.getInstance().resolve(id);
        return ImServer.getInstance().nick(account) != null ? account : null;
    }

    /** the kinds of submsg.json: id, pid, title, logo, child, uninstall and the state of one not asked for */
    private static JSONArray readKinds() {
        try (InputStream in = HttpApiServer.class.getResourceAsStream("submsg.json")) {
            if (in == null) {
                throw new IllegalStateException("no data file submsg.json");
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return new JSONArray(text.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad data file submsg.json", e);
        }
    }

    private Map<Integer, Boolean> subscriptions(String user) {
        Map<Integer, Boolean> map = mSubscriptions.get(user);
        if (map == null) {
            map = new LinkedHashMap<Integer, Boolean>();
            mSubscriptions.put(user, map);
        }
        return map;
    }

    private Map<String, JSONObject> records(String user) {
        Map<String, JSONObject> map = mRecords.get(user);
        if (map == null) {
            map = new HashMap<String, JSONObject>();
            mRecords.put(user, map);
        }
        return map;
    }

    /** the fields of a request, less those of its signature and token */
    private static JSONObject stored(Request r) throws JSONException {
        JSONObject fields = new JSONObject();
        for (Iterator<Map.Entry<String, String>> it = r.params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (!e.getKey().startsWith("sign_") && !e.getKey().equals("user_id") && !e.getKey().equals("wx_web_token")
                    && !e.getKey().equals("appId") && !e.getKey().equals("ver")) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        return fields;
    }

    /** keeps a file and gives the URL that serves it */
    private String store(byte[] content, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String suffix = dot >= 0 && dot > fileName.lastIndexOf('/') ? fileName.substring(dot).toLowerCase() : "";
        String name = newToken() + suffix;
        mFiles.put(name, content);
        mFileTypes.put(name, suffix.equals(".png") ? "image/png" : suffix.equals(".jpg") || suffix.equals(".jpeg")
                ? "image/jpeg" : suffix.equals(".gif") ? "image/gif" : "application/octet-stream");
        return url() + "files/" + name;
    }

    // ---- answers ----

    private static String value(Request r, String name, String fallback) {
        String value = r.params.get(name);
        return value == null ? fallback : value;
    }

    private static Response json(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject(data.toString());
        if (!answer.has("code")) {
            answer.put("code", OK);
        }
        if (!data.has("data")) {
            answer.put("data", data);
        }
        return new Response(200, "application/json;charset=UTF-8", utf8(answer.toString()));
    }

    private static Response answer(int code, String msg) {
        try {
            return new Response(200, "application/json;charset=UTF-8",
                    utf8(new JSONObject().put("code", code).put("msg", msg).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response refused() {
        return answer(TOKEN_REFUSED, "token校验失败");
    }

    private static Response notFound() {
        return new Response(404, "text/plain", utf8("not found"));
    }

    private static Response text(String text) {
        return new Response(200, "text/plain;charset=UTF-8", utf8(text));
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(utf8(text))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
