/*
 * Models a bot in the bot market and makes it searchable by name. getShowName shortens botNick
 * with AccountUtils. generateSpell turns that short name into full and initial pinyin spellings
 * and records whether it starts with a Chinese character. The ISearchable getters then return
 * those values. Until generateSpell has run they return null or false.
 */
package com.alibaba.mobileim.gingko.model.robot.market;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.utility.PinYinUtil;

import java.util.List;

/**
 * A bot in the bot market; searched by its name. subStatus is "true" when the user subscribes.
 */
public class Result implements ISearchable<String> {

	private String botNick;
	private String headPicUrl;
	private String summary;
	private String subStatus;
	/**
	 * Transient, so serialization skips these three fields, and a deserialized object has them
	 * null or false until generateSpell is called again.
	 */
	private transient String[] pinyins;
	private transient String[] shortPinyins;
	private transient boolean firstCharChinese;

	public String getBotNick() {
		return botNick;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}

	/**
	 * Builds the spellings that search matches against; call before searching.
	 */
	public void generateSpell() {
		String name = getShowName();
		// A null or empty name returns early, leaving the spelling arrays null, so search code
		// must allow for null arrays.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(name);
		List<String> names = result.nameSpellsList;
		List<String> shortNames = result.shortNamesList;
		// The lists are copied into arrays of exactly the right size to match the String[]
		// getters.
		pinyins = names.toArray(new String[names.size()]);
		shortPinyins = shortNames.toArray(new String[shortNames.size()]);
		// Only the first character of the short name is checked against chinesePattern, which is
		// inherited from ISearchable.
		firstCharChinese = chinesePattern.matcher(String.valueOf(name.charAt(0))).matches();
	}

	@Override
	public String getId() {
		// The id is the full botNick, while the shown name is its shortened form, so two bots with
		// the same short name still have different ids.
		return botNick;
	}

	@Override
	public String getShowName() {
		return botNick == null ? null : AccountUtils.getShortUserID(botNick);
	}

	@Override
	public String[] getShortPinyins() {
		return shortPinyins;
	}

	@Override
	public String[] getPinyins() {
		return pinyins;
	}

	@Override
	public boolean isFirstCharChinese() {
		return firstCharChinese;
	}

	@Override
	public String getIcon() {
		return headPicUrl;
	}
}
