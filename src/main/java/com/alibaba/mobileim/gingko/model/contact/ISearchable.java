package com.alibaba.mobileim.gingko.model.contact;

import java.util.regex.Pattern;

/**
 * Something that a search can match by its name and pinyin spellings.
 */
public interface ISearchable<T> {

	/**
	 * Matches one Chinese character.
	 */
	Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

	T getId();

	String getShowName();

	String[] getShortPinyins();

	String[] getPinyins();

	boolean isFirstCharChinese();

	String getIcon();
}
