package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.List;
import java.util.Map;

/**
 * 联系人管理模块，管理本地好友数据
 * 
 *
 */
public interface IContactManager {
	/**
	 * Interface fields are implicitly public static final. Each TYPE_ value is a distinct single
	 * bit: BLACK 1, RECOMMENT 16, STRANGE 256, FRIEND 4096, STORE 65536. They can therefore be
	 * ORed together, for example TYPE_FRIEND | TYPE_BLACK = 4097, and still be told apart with &.
	 * A new type needs an unused bit.
	 */
	int TYPE_RECOMMENT = 1<<4;
	int TYPE_STRANGE = 1<<8;
	int TYPE_FRIEND = 1<<12;
	int TYPE_BLACK		= 1<<0;
	int TYPE_STORE	= 1<<16;
	/**
	 * This is not a bit flag. It is the versionID value for syncContacts that asks only for
	 * contact profiles, and its value 0 is the same as the empty mask.
	 */
	int ONLY_CHANGE_PROFILE = 0;
	
	/**
	 * 获取本地存储的联系人
	 * @param userID 帐号
	 * @return AbstractContact
	 */
	AbstractContact getContact(String userID);
	
	/**
	 * 根据多个userID获取好友实体列表(等同getUser接口)
	 * @param userIDs userID数组
	 * @return 好友实体列表
	 */
	List<IWxContact> getContacts(String[] userIDs);
	
	/**
	 * 根据用户userID获取用户详细信息，先检查本地，如果本地不存在则从服务器获取<br/>
	 * 相当于 getContact + getUser 接口
	 * @param userId 用户userId
	 * @param callback 用户结果返回
	 */
	IContact getContact(String userId, IWxCallback callback);
	
	/**
	 * 根据用户userID获取用户详细信息，如果本地不存在则从服务器获取<br/>
	 * @param userId 用户userId
	 * @param callback 用户结果返回
	 */
	IContact getUser(String userId, IWxCallback callback);
	
	/**
	 * 获取缓存中的联系人
	 * @return 缓存中的联系人
	 */
	public WxContactsCache getContactsCache();
	
	/**
	 * 获取缓存中的联系人
	 *
	 */
	List<AbstractContact> getContacts(int groupMask);
	
	/**
	 * 获取社区群列表
	 */
	List<IGroup> getGroupContacts();
	/**
	 * 设置添加联系人时拿到的lid
	 * @param lid
	 */
	void setLid(String lid);

	/**
	 * 添加联系人
	 * @param contact 要添加的联系人
	 * @param verifyMsg 验证信息
	 * @param type 默认会直接添加成为好友，此参数可根据实际情况调整到达成为好友的中间状态
	 * @param iWxCallback 
	 */
	void addContact(final IContact contact, final String verifyMsg, final WXType.WXAddContactType type, final IWxCallback iWxCallback);
	
	/**
	 * 删除联系人
	 * @param userId 删除的联系人userId
	 * @param iWxCallback
	 */
	void delContact(final String userId, final IWxCallback iWxCallback);
	
	/**
	 * 修改联系人的Remark名称，主要用于修改好友列表中显示的名称
	 * @param userId 用户userId
	 * @param name 用户的showName
	 */
	void chgContactRemark(final String userId, final String name, final IWxCallback iWxCallback);
	
	/**
	 * 设置黑名单
	 * @param userId 用户userId
	 * @param iWxCallback
	 */
	void blockContact(final String userId, final IWxCallback iWxCallback);
	
	/**
	 * 取消黑名单
	 * @param contact 联系人
	 * @param iWxCallback
	 */
	void unBlockContact(final IContact contact, final IWxCallback iWxCallback);
	
	/**
	 * 处理验证信息
	 * @param contact 处理验证信息的联系人
	 * @param ack 验证信息
	 * @param isAgree 是否同意该请求 true为同意
	 * @param iWxCallback
	 */
	void ackAddContact(final IWxContact contact, final String ack, final boolean isAgree, final IWxCallback iWxCallback);
	
	/**
	 * BL请求联系人实体
	 * @param userId
	 * @param iWxCallback
	 */
	void getCasContact(String userId, IWxCallback iWxCallback);
	
	/**
	 * 搜索联系人（兼容之前的搜索功能）
	 * @param filter 根据filter过滤
	 * @param iWxCallback
	 */
	void searchContact(final String filter, final IWxCallback iWxCallback);
	
	/**
	 * 请求联系人的基本信息
	 * @param uids 联系人的uids
	 * @param iWxCallback 返回该用户基本信息的IContact
	 */
	void syncContactsInfo(final List<String> uids, final IWxCallback iWxCallback);
	
	/**
	 * 向服务器请求同步联系人数据（包含版本号）
	 * @param versionID 版本号，ONLY_CHANGE_PROFILE(0) 表示只返回联系人资料
	 * @param iWxCallback
	 */
	void syncContacts(final int versionID, final IWxCallback iWxCallback);
	
	
	/**
	 * 向服务器请求同步联系人在线数据
	 * @param iWxCallback 返回该用户基本信息的IContact
	 */
	void syncContactsOnlineStatus(final List<String> userIdList, final IWxCallback iWxCallback);
	
	/**
	 * 获取所有人的在线状态
	 * @return
	 */
	Map<String, Long> getOnlineCache();
	
	/**
	 * 单个联系人在线状态
	 * @param userId
	 */
	void syncContactOnlineStatus(final String userId, final IWxCallback iWxCallback);
	
	/**
	 * 
	 * @param latitude 当前经纬度
	 * @param longitude
	 * @param callback 成功后返回List<IWxContact>
	 */
	void syncLBSContacts(final double latitude, final double longitude, final IWxCallback callback);
	
	/**
	 * 同步摇一摇到的联系人信息
	 * @param latitude
	 * @param longitude
	 * @param callback 成功后返回List<IWxContact>
	 * @return
	 */
	List<IWxContact> syncShakeContacts(final double latitude, final double longitude, final IWxCallback callback);
	
	/**
	 * 读取黑名单数据,可带来本地黑名单列表变更的监听
	 * 
	 * @param flag
	 * @param callback
	 * @param keepTalking 如果为true,表示当黑名单数据发生变化时，会主动通知客户端新的黑名单数据
	 */
	void syncBlackContacts(int flag, IWxCallback callback, boolean keepTalking);
	
	/**
	 * 更新缓存中的联系人
	 * @param baseContact 联系人
	 */
	void updateCacheContact(Contact baseContact);
	
	/**
	 * 添加数据集改变监听器
	 * 
	 */
	void registerContactsListener(IContactListListener listener);
	
	/**
	 * 取消数据集改变监听器
	 * 
	 */
	void unRegisterContactsListener(IContactListListener listener);

	/**
	 * 查询可关注店铺列表
	 * @param refresh true表示重新从服务器上请求，false表示如果本地有就从本地取，本地没有从服务器上请求
	 * @param callback 结果回调
	 * 
	 * @deprecated please use {@link #queryColShopList(int, int, IWxCallback)} instead.
	 */
	@Deprecated
    void queryColShopList(boolean refresh, IWxCallback callback);
	
	/**
	 * 查询可关注店铺列表，且包含关注关系
	 * @param refresh true表示重新从服务器上请求，false表示如果本地有就从本地取，本地没有从服务器上请求
	 * @param callback 结果回调
	 * @param needCheckAttention
	 * 
	 * @deprecated please use {@link #queryColWithRelationShopList(int, int, IWxCallback)} instead.
	 */
	@Deprecated
    void queryColWithRelationShopList(boolean refresh, IWxCallback callback, boolean needCheckAttention);
	
	/**
	 * 查询可关注店铺列表
	 * @param from 起始位置
	 * @param count 每次加载的店铺条数
	 * @param callback 结果回调
	 */
	void queryColShopList(int from, int count, IWxCallback callback);
	
	/**
	 * 查询可关注店铺列表，且包含关注关系
	 * @param from 起始位置
	 * @param count 每次加载的店铺条数
	 * @param callback 结果回调
	 */
	void queryColWithRelationShopList(int from, int count, IWxCallback callback);

	/**
	 * 获取本地的店铺关注列表缓存
	 */
	List<ColShop> getColStoreList();
	
	/**
	 * 获取某个店铺
	 * @param shopId 店铺id
	 */
	ColShop getColStore(long shopId);
	
	/**
	 * 添加一家新的要关注的店铺
	 * @param shop 要关注的店铺
	 */
	void addColStore(ColShop shop);

	/**
	 * 添加一家新的要关注的店铺到服务器上
	 * @param shop 要关注的店铺
	 */
	void insertNewAttentionShop(ColShop shop, IWxCallback callback);

	/**
	 * 关注或者取消关注
	 * @param shopId ID
	 * @param bAdd  true表示关注，false表示取消关注
	 */
	void operateShopAttention(final long shopId, final boolean bAdd, final IWxCallback callback);
	
	/**
	 * 删除指定店铺
	 */
	ColShop delCloStore(long sellerId);

	/**
	 * 获取手机通讯录里的联系人
	 * @param callback 结果回调参数是ArrayList<IWxContact>
	 */
	void getPhoneContacts(IWxCallback callback);
	
	/**
	 * 更新本地存储的手机联系人
	 * @param callback 结果回调参数是void
	 * @param withAllList 如果为true表示需要返回所有的IWxContact信息，否则不用返回
	 */
	void updatePhoneContacts(IWxCallback callback, boolean withAllList);

	
	/**
	 * 更新联系人的tribePubProfileFlag字段,0: 公开个人信息，对群成员可见
	 * @param contact
	 */
	void updateContactProfilePubFlag(IWxContact contact);
	
	/**
	 * 查询店铺简要信息。
	 * 
	 * @param sellerId 必填参数。
	 * @param buyerId  可选参数。
	 * @param bizSource
	 * @param callback
	 */
	public void queryShopBrief(long sellerId, long buyerId, String bizSource, IWxCallback callback);
	
    /**
     * 异步重定向子承载业务。
     * @param child  子承载业务的id。
     * @param callback  如果重定向成功返回一个新的userID,失败返回原来的userID。
     */
    public void asyncRedirectChildAccount(final String child, final IWxCallback callback);  
}
