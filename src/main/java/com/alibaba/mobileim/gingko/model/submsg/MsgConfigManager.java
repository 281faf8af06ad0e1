/*
 * Keeps one process-wide, in-memory copy of the sub-message configuration, built from a stored
 * SubMsgConfigInfo. initContent unpacks the content string into configList, indexes each entry by
 * id in configMap, groups entries by pid in subConfigMap, then attaches each parent's group to it
 * and sets inited. The subscribe, new-flag, pid query, hasNewFlag, getConfigMap and getJsonString
 * methods call checkInit first and throw IllegalArgumentException until a non-empty content has
 * been loaded; querySubMsgConfigById does not. The flag setters change the shared config objects
 * in place, and getJsonString packs configList back into a string with the same packer instance.
 */
package com.alibaba.mobileim.gingko.model.submsg;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.mobileim.channel.account.AccountSubMsgPacker;
import com.alibaba.mobileim.channel.account.SubMsgConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgConfigManager {

	private static MsgConfigManager instance = new MsgConfigManager();
	private AccountSubMsgPacker packer;
	private SparseArray<SubMsgConfig> configMap = new SparseArray<SubMsgConfig>();
	private SparseArray<List<SubMsgConfig>> subConfigMap = new SparseArray<List<SubMsgConfig>>();
	private List<SubMsgConfig> configList;
	private boolean inited;
	/**
	 * Row id of the SubMsgConfigInfo last passed to initContent; it is set even when that row's
	 * content turns out empty.
	 */
	private Integer dbId;

	private MsgConfigManager() {
		packer = new AccountSubMsgPacker();
	}

	private void checkInit() {
		if (!inited) {
			throw new IllegalArgumentException();
		}
	}

	public Integer getDBId() {
		return dbId;
	}

	/**
	 * Returns an empty list for empty content or when the shared packer's unpackData reports -1,
	 * otherwise the packer's parsed list.
	 */
	private List<SubMsgConfig> convertSubMsgConfigs(String content) {
		if (TextUtils.isEmpty(content)) {
			return Collections.emptyList();
		} else {
			if (packer.unpackData(content) == -1) {
				return Collections.emptyList();
			} else {
				return packer.getSubMsgConfigs();
			}
		}
	}

	public static MsgConfigManager getInstance() {
		return instance;
	}

	/**
	 * 初始化消息配置列表
	 * 
	 * @param configInfo
	 *            配置信息
	 * @return
	 */
	public boolean initContent(SubMsgConfigInfo configInfo) {
		if (configInfo != null) {
			// Drops the previous state first, so a load that yields no entries leaves inited false
			// instead of keeping the old configs.
			clear();
			dbId = configInfo.id;
			String content = configInfo.subMsgConfigContent;
			configList = convertSubMsgConfigs(content);
			if (configList != null && !configList.isEmpty()) {
				configMap = new SparseArray<SubMsgConfig>();
				subConfigMap = new SparseArray<List<SubMsgConfig>>();
				synchronized (configList) {
					//建立映射Map
					for (SubMsgConfig config : configList) {
						configMap.put(config.id, config);
						List<SubMsgConfig> children = subConfigMap
								.get(config.pid);
						if (children == null) {
							children = new ArrayList<SubMsgConfig>();
							subConfigMap.put(config.pid, children);
						}
						// Only entries with canUninstall join their parent's child list, though
						// every entry is indexed by id; e.g. ids 2 and 3 under pid 1 with only 2
						// uninstallable give subConfigMap[1] = [2], while configMap holds 1, 2 and
						// 3.
						if (config.canUninstall) {
							children.add(config);
						}
					}
					// Second pass, run after all groups exist, so a parent listed before its
					// children still receives them.
					for (SubMsgConfig config : configList) {
						if (config != null && config.id != null
								&& !config.isChild) {
							//为需要的数据配置子项
							List<SubMsgConfig> children = subConfigMap
									.get(config.id);
							if (children != null) {
								config.addChildConfig(children);
							}
						}
					}
				}
				inited = true;
			}
		}
		// True only when configInfo was given and its content unpacked to at least one entry.
		return configInfo != null && inited;
	}

	public boolean getInited() {
		return inited;
	}

	public SubMsgConfig querySubMsgConfigById(Integer id) {
		return configMap.get(id);
	}

	/**
	 * 设置某项数据不可订阅
	 * 
	 * @param id
	 *            配置项id
	 * @return 更新是否成功
	 */
	public boolean unSubscribeConfig(Integer id) {
		checkInit();
		SubMsgConfig config = configMap.get(id);
		if (config != null) {
			config.isSubscribed = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置某一项数据已经订阅
	 * 
	 * @param id
	 *            配置项id
	 * @return 更新是否成功
	 */
	public boolean subscribeConfig(Integer id) {
		checkInit();
		SubMsgConfig config = configMap.get(id);
		if (config != null) {
			config.isSubscribed = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置某项不是new信息
	 * 
	 * @param id
	 *            配置id
	 * @return 更新是否成功
	 */
	public boolean disableNewFlag(Integer id) {
		checkInit();
		SubMsgConfig config = configMap.get(id);
		if (config != null) {
			config.isNew = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置某项为NEW信息
	 * 
	 * @param id
	 *            配置项id
	 * @return 更新是否成功
	 */
	public boolean showNewFlag(Integer id) {
		checkInit();
		SubMsgConfig config = configMap.get(id);
		if (config != null) {
			config.isNew = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询某pid下的消息配置项
	 * 
	 * @param pid
	 *            父配置项id
	 * @return 所有子配置项
	 */
	public List<SubMsgConfig> querySubMsgConfigsByPid(Integer pid) {
		checkInit();
		return subConfigMap.get(pid);
	}

	/**
	 * 查询configList中是否有new信息
	 * 
	 * @return
	 */
	public boolean hasNewFlag() {
		checkInit();
		synchronized (configList) {
			for (SubMsgConfig config : configList) {
				if (config.isNew) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取现有配置项Map
	 * 
	 * @return
	 */
	public SparseArray<SubMsgConfig> getConfigMap() {
		checkInit();
		return configMap;
	}

	/**
	 * 获取json字符串
	 * 
	 * @return 当前配置项的json字符串
	 */
	public String getJsonString() {
		checkInit();
		packer.addSubMsgConfigs(configList);
		return packer.packData();
	}

	public void clear() {
		if (inited) {
			synchronized (configList) {
				configList.clear();
			}
			configMap.clear();
			subConfigMap.clear();
			inited = false;
		}
	}
}
