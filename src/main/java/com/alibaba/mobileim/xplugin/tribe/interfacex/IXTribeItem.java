/*
 * Defines the contract for a tribe record. It merges YWTribe and ITribe and adds accessors for
 * free-form string properties, a role, a tribe nickname, icons, member count and message settings,
 * along with the int constants those settings use. getContentValues exposes the record as Android
 * ContentValues, the key-value form that Android's database insert and update calls take.
 * getTribeIntroduction and getTribeContacts each return a value and also take an IWxCallback, so
 * callers have to handle both the direct result and the callback.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;

import java.util.List;
import java.util.Map;

public interface IXTribeItem extends YWTribe, ITribe{
    /**
     * The constant groups reuse the same values. 0 means a cached tribe, rejected messages, a
     * closed tribe and rejected @ messages alike, so a value only has meaning next to the field it
     * was read from.
     */
    public static final int TYPE_CACHE_TRIBE = 0;//缓存的群
    public static final int TYPE_SHOW_TRIBE = 1;//展示的群
    public static final int TYPE_REJ = 0;//拒绝消息
    /**
     * Receive levels do not rise with the number: 0 rejects, 1 receives without an alert, and 2
     * receives with an alert. Test for exact values, not ranges.
     */
    public static final int TYPE_REC = 2;//接受消息
    public static final int TYPE_REC_NOT_ALERT = 1;//接收消息但不提醒
    public static final int TYPE_CLOSED = 0;//关闭群
    public static final int TYPE_OPEN = 1;//打开群
    //是否允许@所有人，1允许，0不允许
    public static final int ENABLE_AT_ALL = 1;
    public static final int DISABLE_AT_ALL = 0;

    public static final int TYPE_REJ_AT = 0;//拒绝@消息
    public static final int TYPE_REC_AT = 1;//接受@消息

    /**
     * It starts with '&' and has key=value form, so it reads as one more query parameter to append
     * after an existing one.
     */
    public static final String WXTAG = "&wxasynTag=1";

    /**
     * 获取参数Map
     *
     * @return
     */
    public Map<String, String> getTribeProperties();

    /**
     * 设置参数
     *
     * @param properties
     */
    public void setTribeProperties(Map<String, String> properties);

    /**
     * 获取联系人role
     *
     * @return
     */
    public String getRole();

    /**
     * 设置联系人role
     *
     * @param role
     */
    public void setRole(String role);


    public String getMyTribeNick();

    public void setMyTribeNick(String myTribeNick);

    public void setFormalIconUrl(String formalIconUrl);

    public String getFormalIconUrl();

    public String getShowName();
    
    /**
     * 是否被屏蔽
     * @return
     */
    public boolean isBlocked();

    public ContentValues getContentValues();

    public String getMasterId();
    
    public int getMemberCount();
    
    public void setMemberCount(int count);
    
    public long getTribeId();
    
    public void setTribeId(long tribeId);
    
    public String getTribeName();
    
    public void setTribeName(String title);
    
    public YWTribeType getTribeType();
    
    public String getTribeIcon();
    
    public void setTribeIcon(String icon);
    
    public String getTribeDesc();

    public void setMsgRecType(int type);

    public int getCacheType();

    
    /**获取该Tribe的简要信息<br>
     * @param cb 接口回调<br>
     */
    public IXTribeItem getTribeIntroduction(final IWxCallback cb);
    
    
    /**
     * 通过回调返回群成员列表<br>
     * @param cb
     * @return 群成员列表
     */
    public List<IContact> getTribeContacts(IWxCallback cb);

    public int getCheckMode();

    public void setAtFlag(int atFlag);
    public String getTribeBulletin();

    /**
     * Whether the tribe's recent messages are kept in the roaming store.
     */
    public boolean getCloudRecentMsgsFlag();
}
