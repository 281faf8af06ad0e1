package com.alibaba.mobileim.util;

import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Smileys in text: their shortcut texts in panel order, and the text with each shortcut drawn as
 * its image. A shortcut travels in a message as it is typed.
 */
public class SmileyParser {
	private static SmileyParser instance;

	public static synchronized SmileyParser getInstance() {
		if (instance == null) {
			instance = new SmileyParser();
		}
		return instance;
	}

	/** the message text as it is sent */
	public static String parse(String text) {
		return text;
	}

	public CharSequence addSmileySpans(CharSequence text) {
		if (text == null) {
			return null;
		}
		int size = (int) (20 * AppManager.appContext.getResources().getDisplayMetrics().density);
		return IMSmilyCache.getInstance().getSmilySpan(AppManager.appContext, text.toString(), size);
	}

	public List<String> getSmileyTexts() {
		List<String> texts = new ArrayList<String>();
		for (YWIMSmiley smiley : IMSmilyCache.getInstance().getSmileyList()) {
			String[] shortCuts = smiley.getShortCuts();
			if (shortCuts != null) {
				for (String shortCut : shortCuts) {
					texts.add(shortCut);
				}
			}
		}
		return texts;
	}

	public String getSmileyText(int position) {
		List<String> texts = getSmileyTexts();
		return position >= 0 && position < texts.size() ? texts.get(position) : "";
	}
}
