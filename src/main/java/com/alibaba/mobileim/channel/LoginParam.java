/*
 * Carries one account's login settings to the channel, and across a process boundary as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. A field added to one must be added at the same place in the other, or every later value is
 * read from the wrong bytes. Most fields have a getter and a setter. The OS type, OS version and
 * device type are fixed when the object is made, or taken from the parcel, and have only getters.
 */
package com.alibaba.mobileim.channel;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IChannelListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything the channel needs to log an account in. The listener stays in this process: it is
 * not written to a Parcel.
 */
public class LoginParam implements Parcelable {

    /**
     * Public and written first in the parcel; unlike the other fields it has no accessor and is
     * read and set directly.
     */
    public String mClientId;

    private int appId;
    /**
     * Defaults to a plain password login; it crosses the parcel as its int value from getValue and
     * is rebuilt with WXPwdType.valueOf.
     */
    private WXType.WXPwdType pwdType = WXType.WXPwdType.password;
    private String password;
    private String token;
    private String ssoParam;
    private String authCode;
    private String authUrl;
    private String lastIp;
    private String uuid;
    /**
     * These three defaults describe the running device: the OS type is android, the version is
     * Build.VERSION.RELEASE when the object is made, and devType is the android-phone value
     * narrowed to a byte; no setters exist for them.
     */
    private String osType = "android";
    private String osVer = Build.VERSION.RELEASE;
    private String allotUrl;
    private String wxVersion;
    private byte devType = (byte) WXType.WXDevType.androidphone.getValue();
    private byte allotType;
    private String extraData;
    private int accountType;
    private int tcpChannelType;
    private int serverType;
    private String sessionId;
    private String secret;
    /**
     * Both maps start empty and are never replaced, so the Parcel constructor fills them in place
     * with readMap. Callers add entries through the live maps that getAttrs and getConfigAttrs
     * return, since there are no setters.
     */
    private Map<String, String> attrs = new HashMap<String, String>();
    private Map<String, String> configAttrs = new HashMap<String, String>();
    /**
     * Left out of writeToParcel, so a LoginParam rebuilt from a Parcel has a null listener until
     * setListener is called in that process.
     */
    private transient IChannelListener listener;

    public LoginParam() {
    }

    /**
     * Reached through CREATOR; each read must match the type and position of the matching write
     * below.
     */
    protected LoginParam(Parcel in) {
        mClientId = in.readString();
        appId = in.readInt();
        pwdType = WXType.WXPwdType.valueOf(in.readInt());
        password = in.readString();
        token = in.readString();
        ssoParam = in.readString();
        authCode = in.readString();
        authUrl = in.readString();
        lastIp = in.readString();
        uuid = in.readString();
        osType = in.readString();
        osVer = in.readString();
        allotUrl = in.readString();
        wxVersion = in.readString();
        devType = in.readByte();
        allotType = in.readByte();
        extraData = in.readString();
        accountType = in.readInt();
        tcpChannelType = in.readInt();
        serverType = in.readInt();
        sessionId = in.readString();
        secret = in.readString();
        // The class's own loader is handed to readMap for rebuilding the map values; these two
        // maps are always the last items in the parcel.
        in.readMap(attrs, getClass().getClassLoader());
        in.readMap(configAttrs, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClientId);
        dest.writeInt(appId);
        // pwdType must be non-null here, because getValue is called on it.
        dest.writeInt(pwdType.getValue());
        dest.writeString(password);
        dest.writeString(token);
        dest.writeString(ssoParam);
        dest.writeString(authCode);
        dest.writeString(authUrl);
        dest.writeString(lastIp);
        dest.writeString(uuid);
        dest.writeString(osType);
        dest.writeString(osVer);
        dest.writeString(allotUrl);
        dest.writeString(wxVersion);
        dest.writeByte(devType);
        dest.writeByte(allotType);
        dest.writeString(extraData);
        dest.writeInt(accountType);
        dest.writeInt(tcpChannelType);
        dest.writeInt(serverType);
        dest.writeString(sessionId);
        dest.writeString(secret);
        dest.writeMap(attrs);
        dest.writeMap(configAttrs);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android calls this to rebuild LoginParam objects from a Parcel; newArray only makes an empty
     * array of the requested size.
     */
    public static final Creator<LoginParam> CREATOR = new Creator<LoginParam>() {
        @Override
        public LoginParam createFromParcel(Parcel in) {
            return new LoginParam(in);
        }

        @Override
        public LoginParam[] newArray(int size) {
            return new LoginParam[size];
        }
    };

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public WXType.WXPwdType getPwdType() {
        return pwdType;
    }

    public void setPwdType(WXType.WXPwdType pwdType) {
        this.pwdType = pwdType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSsoParam() {
        return ssoParam;
    }

    public void setSsoParam(String ssoParam) {
        this.ssoParam = ssoParam;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getAllotUrl() {
        return allotUrl;
    }

    public void setAllotUrl(String allotUrl) {
        this.allotUrl = allotUrl;
    }

    public String getWxVersion() {
        return wxVersion;
    }

    public void setWxVersion(String wxVersion) {
        this.wxVersion = wxVersion;
    }

    public byte getDevType() {
        return devType;
    }

    public byte getAllotType() {
        return allotType;
    }

    public void setAllotType(byte allotType) {
        this.allotType = allotType;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getTCPChannelType() {
        return tcpChannelType;
    }

    public void setTCPChannelType(int tcpChannelType) {
        this.tcpChannelType = tcpChannelType;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public Map<String, String> getConfigAttrs() {
        return configAttrs;
    }

    public IChannelListener getListener() {
        return listener;
    }

    public void setListener(IChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // Lists only six settings; password, token, secret, session id, auth code and SSO
        // parameter are left out of the text.
        return "LoginParam{appId=" + appId + ", pwdType=" + pwdType + ", allotUrl=" + allotUrl + ", wxVersion="
                + wxVersion + ", accountType=" + accountType + ", tcpChannelType=" + tcpChannelType + "}";
    }
}
