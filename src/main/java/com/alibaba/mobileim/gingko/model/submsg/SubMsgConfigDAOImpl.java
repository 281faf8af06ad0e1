/*
 * Reads and writes the stored sub-message configuration row through the AbstractTemplateDAO base,
 * mapping the _id and sub_msg_content columns to SubMsgConfigInfo. The content string is unpacked
 * with a fresh AccountSubMsgPacker on each call, so loading by id or by pid re-reads the row and
 * re-parses the whole content every time. Writes replace the whole content string rather than
 * single entries.
 */
package com.alibaba.mobileim.gingko.model.submsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.mobileim.channel.account.AccountSubMsgPacker;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.gingko.model.upload.AbstractTemplateDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubMsgConfigDAOImpl extends AbstractTemplateDAO<SubMsgConfigInfo>
		implements SubMsgConfigDAO {

	public SubMsgConfigDAOImpl(Context context, String aliId) {
		super(context, aliId);
	}

	/**
	 * Format string with one %s slot; no method here uses it.
	 */
	public static final String SUB_MSG_CONFIG_URI_FORMAT = "content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s";

	public SubMsgConfigInfo loadConfigInfo() {
		// Passes no selection or arguments to queryOne, so the choice of row is left to the base
		// class.
		return super.queryOne(null, null);
	}

	@Override
	public SubMsgConfig loadSubMsgConfig(Integer id) {
		SubMsgConfigInfo configInfo = super.queryOne(null, null);
		if (configInfo == null) {
			return null;
		}
		String json = configInfo.subMsgConfigContent;
		SubMsgConfig result = null;
		if (!TextUtils.isEmpty(json)) {
			//转换为订阅对象
			AccountSubMsgPacker packer = new AccountSubMsgPacker();
			if (packer.unpackData(json) != -1) {
				for (SubMsgConfig config : packer.getSubMsgConfigs()) {
					// Compares with equals, so Integer values match by number; the first entry
					// with that id wins.
					if (config.id != null && config.id.equals(id)) {
						result = config;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<SubMsgConfig> convertSubMsgConfigs(String subMsgConfigContent) {
		List<SubMsgConfig> result;
		if (TextUtils.isEmpty(subMsgConfigContent)) {
			result = Collections.emptyList();
		} else {
			AccountSubMsgPacker packer = new AccountSubMsgPacker();
			if (packer.unpackData(subMsgConfigContent) == -1) {
				result = Collections.emptyList();
			} else {
				result = packer.getSubMsgConfigs();
			}
		}
		return result;
	}

	public List<SubMsgConfig> loadSubMsgConfigByPid(Integer pid) {
		List<SubMsgConfig> result = null, all;
		SubMsgConfigInfo info = loadConfigInfo();
		if (info != null) {
			all = convertSubMsgConfigs(info.subMsgConfigContent);
			//配置map，方便查询
			SparseArray<List<SubMsgConfig>> map = new SparseArray<List<SubMsgConfig>>();
			//填充数据到MAP中
			for (SubMsgConfig config : all) {
				// Unlike MsgConfigManager, every entry is grouped here, with no canUninstall
				// filter.
				List<SubMsgConfig> value = map.get(config.pid);
				if (value == null) {
					value = new ArrayList<SubMsgConfig>();
					map.put(config.pid, value);
				}
				value.add(config);
			}
			//设置子项到父项中
			for (SubMsgConfig config : all) {
				if (!config.isChild) {
					// map.get gives null for a parent that has no children, and that null is
					// passed to addChildConfig as is.
					List<SubMsgConfig> children = map.get(config.id);
					config.addChildConfig(children);
				}
			}
			// Null when no stored row exists or no entry has this pid.
			result = map.get(pid);
		}
		return result;
	}

	public boolean updateSubMsgConfig(Integer id, String subMsgConfigContent) {
		SubMsgConfigInfo config = new SubMsgConfigInfo();
		config.id = id;
		config.subMsgConfigContent = subMsgConfigContent;
		// The new SubMsgConfigInfo carries only id and content, and fillContentValue writes just
		// the content column.
		return super.update(id, config);
	}

	public boolean deleteSubMsgConfig() {
		return super.delete(uri, null, null);
	}

	public boolean insertConfigs(String subMsgConfigContent) {
		SubMsgConfigInfo config = new SubMsgConfigInfo();
		config.subMsgConfigContent = subMsgConfigContent;
		return super.insert(config);
	}

	@Override
	public ContentValues fillContentValue(SubMsgConfigInfo content) {
		ContentValues values = new ContentValues();
		// Only the content column is written; the id is read back from _id in fillObject.
		values.put("sub_msg_content",
				content.subMsgConfigContent);
		return values;
	}

	@Override
	public SubMsgConfigInfo fillObject(Cursor cursor) {
		SubMsgConfigInfo info = new SubMsgConfigInfo();
		info.id = cursor.getInt(cursor
				.getColumnIndex("_id"));
		info.subMsgConfigContent = cursor.getString(cursor
				.getColumnIndex("sub_msg_content"));
		return info;
	}

	@Override
	public SparseArray<SubMsgConfig> convertSubMsgConfigMap(String subMsgConfigContent) {
		SparseArray<SubMsgConfig> result = new SparseArray<SubMsgConfig>();
		List<SubMsgConfig> configList = convertSubMsgConfigs(subMsgConfigContent);
		if(!configList.isEmpty()){
			for(SubMsgConfig config:configList){
				// Keyed by id, so a later entry with the same id replaces an earlier one;
				// SparseArray keeps its keys in ascending order.
				result.put(config.id,config);
			}
		}

		return result;
	}
}
