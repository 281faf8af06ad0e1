package com.alibaba.mobileim.gingko.model.submsg;

import android.util.SparseArray;

import com.alibaba.mobileim.channel.account.SubMsgConfig;

import java.util.List;

/**
 * Storage for the sub-message config record, whose content is one packed string holding every
 * config item. convertSubMsgConfigMap keys items by id, and a SparseArray keeps those keys in
 * ascending order.
 */
public interface SubMsgConfigDAO {

	/**
	 * String constants shared with implementing classes.
	 */
	public static final String SYNC_TIME = "_submsg_sync_time",
			NEW_FLAG = "_new_flag",
	SETTING_NEW_FLAG = "_setting_new_flag", SETTING_SUBMSG_SHOW = "_setting_submsg_show";

	/**
	 * 查询全部配置信息
	 * 
	 * @return 全部配置信息{@link SubMsgConfigInfo}
	 */
	public SubMsgConfigInfo loadConfigInfo();

	/**
	 * 按PID加载子配置项
	 * <p>
	 * 由于消息配置表采用链表配置方式，为了方便使用提供了该接口
	 * </p>
	 * 
	 * @param pid
	 *            配置项的pid
	 * @return 所以pid值等于pid的配置项
	 */
	public List<SubMsgConfig> loadSubMsgConfigByPid(Integer pid);

	/**
	 * 按配置项id加载消息配置
	 * 
	 * @param id
	 *            消息配置项id
	 * @return 如果找到配置则返回，否则返回null
	 */
	public SubMsgConfig loadSubMsgConfig(Integer id);

	/**
	 * 转换subMsgConfigContent为对象列表
	 * @param subMsgConfigContent
	 * @return
     */
	public List<SubMsgConfig> convertSubMsgConfigs(String subMsgConfigContent) ;

	/**
	 * 转换subMsgConfigContent为SparseArray(使用属性值进行排序)
	 * @param subMsgConfigContent
	 * @return
     */
	public SparseArray<SubMsgConfig> convertSubMsgConfigMap(String subMsgConfigContent);

	/**
	 * 更新当前记录
	 * 
	 * @param id
	 *            当前配置项id
	 * @param subMsgConfigContent
	 *            subMsgConfig数据
	 * 
	 * @return 当前更新是否成功
	 */
	public boolean updateSubMsgConfig(Integer id, String subMsgConfigContent);

	/**
	 * 删除当前配置信息
	 * 
	 * @return 删除是否成功
	 */
	public boolean deleteSubMsgConfig();

	/**
	 * 插入消息配置内容
	 * 
	 * @param subMsgConfigContent
	 *            配置项内容
	 * @return 插入是否成功
	 */
	public boolean insertConfigs(String subMsgConfigContent);
}
