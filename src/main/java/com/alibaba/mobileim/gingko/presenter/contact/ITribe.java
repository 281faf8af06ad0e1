package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.List;

/**
 * Constants from separate groups share values: TYPE_REJ, TYPE_REJ_AT, TYPE_CACHE_TRIBE and
 * TYPE_CLOSED are all 0, so compare a field only with constants of its own group. The receive
 * values are not ordered by strength: receive without alert is 1, and receive with alert is 2.
 */
public interface ITribe {
	
	// 加入群时：拒绝接收，该值为群对象的msgrectype
	public final static int TYPE_REJ = 0;

	// 加入群时：接收并提示，该值为群对象的msgrectype
	public final static int TYPE_REC = 2;
	
	// 加入群时：接收不提示, 该值为群对象的msgrectype
	public final static int TYPE_REC_NOT_ALERT = 1;

	// 拒绝接收@消息
	public final static int TYPE_REJ_AT = 0;

	// 接收@消息
	public final static int TYPE_REC_AT = 1;

	// 本地群缓存类型，该值为群对象的cachetype
	public final static int TYPE_CACHE_TRIBE = 0;

	// 关闭新消息提醒
	public final static int TYPE_CLOSED = 0;

	// 开启新消息提醒
	public final static int TYPE_OPEN = 1;

	// 显示群
	public final static int TYPE_SHOW_TRIBE = 1;

	/**
	 * 获取群组ID
	 */
	public long getTribeId();

	/**
	 * 群类型
	 * 
	 */
	public YWTribeType getTribeType();

	/**
	 * 群主ID
	 */
	public String getMasterId();

	/**
	 * 群名称
	 */
	public String getTribeName();

	/**
	 * 群显示名称
	 */
	public String getShowName();

	/**
	 * 群描述
	 */
	public String getTribeDesc();

	/**
	 * 群公告
	 */
	public String getTribeBulletin();

	/**
	 * 群头像url，用来下载群头像图片
	 */
	public String getTribeIcon();
	
	/**
	 * 普通群上的群头像url，用来下载群头像图片
	 */
	public String getFormalIconUrl();

	/**
	 * 群人数
	 */
	public int getMemberCount();

	/**
	 * 群消息是否为拒收
	 */
	public boolean isBlocked();

	/**
	 * 群验证方式
	 */
	public int getCheckMode();

	/**
	 * 群成员角色标识
	 */
	public String getRole();

	/**
	 * 群消息接收设置
	 */
	public int getTribeValue();

	/**
	 * @消息接收设置
	 */
	public int getAtFlag();

	/**
	 * 本地群缓存类型
	 */
	public int getCacheType();
	
	/**
	 * 获取群成员列表
	 * @param callback
	 * @return 异步回调中返回List<ITribeContact>
	 */
	List<IContact> getTribeContacts(IWxCallback callback);
	/**
	 * 获取群介绍
	 * @param callback
	 */
	ITribe getTribeIntroduction(IWxCallback callback);
}
