/*
 * Extracts a shop's seller id or seller nick from a goods or shop URL, using two rule lists read
 * from XML assets. init parses both files once through initRulesFormXml. getShopSellerNickFromUrl
 * calls init itself, while getShopSellerIDFromUrl does not and returns null until init has run.
 * Both lookups lowercase the URL and try the rules in order. A rule applies when its domain occurs
 * in the URL and its regex finds a match; the value is then the text after the start marker, which
 * is searched after the domain, up to the end marker.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据传入的宝贝url或店铺url，获取店铺sellerId，用于获取店铺列表等操作。
 */
public class TaobaoShopUrlMatch {
	
	private static final String TAG = "TaobaoShopUrlMatch";

	/** 进行xml文件解析得到的sellerId规则集合 */
	private ArrayList<Rule> mSellerIdRules = new ArrayList<Rule>();
	
    /** 进行xml文件解析得到的sellerNick规则集合 */
    private ArrayList<Rule> mSellerNickRules = new ArrayList<Rule>();

	/** application中的上下文，用于与平台交互 */
    private Context mContext;

    /** 用于标记初始化是否完成 */
    private volatile boolean isInited = false;
    
    /**
     * Only captures the application context; no assets are read until init.
     */
    public TaobaoShopUrlMatch() {
    	mContext = IMChannel.getApplication();
    }
    
    /**
     * 解析xml文件，得到规则集合。
     */
    public synchronized void init() {
        if (isInited) {
            return;
        }
        // Each list is replaced as a whole, and a missing or broken file yields an empty or
        // partial list. Because isInited is set regardless, it is not parsed again.
        mSellerIdRules = initRulesFormXml("urlmatch/shopselleridmatch.xml");
        mSellerNickRules = initRulesFormXml("urlmatch/shopsellernickmatch.xml");
        
        isInited = true;
    }
    
    /**
     * Uses the same "items"-delimited pull scheme as the item rules. Parse and IO errors are
     * logged, and the rules read before the error are returned.
     */
    private ArrayList<Rule> initRulesFormXml(String path) {
        ArrayList<Rule> rules = new ArrayList<Rule>();
        AssetManager assetManager = mContext.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            Rule rule = null;
            String name = null;
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (TextUtils.equals(name, "items")) {
                        rule = new Rule();
                    } else if (TextUtils.equals(name, "isprefix")) {
                        if (rule != null) {
                            // Boolean.valueOf gives true only for the text "true" in any letter
                            // case; any other text gives false.
                            rule.setPrefix(Boolean.valueOf(parser.nextText()));
                        }
                    } else if (TextUtils.equals(name, "domain")) {
                        if (rule != null) {
                            rule.setDomain(parser.nextText());
                        }
                    } else if (TextUtils.equals(name, "start")) {
                        if (rule != null) {
                            rule.setStart(parser.nextText());
                        }
                    } else if (TextUtils.equals(name, "end")) {
                        if (rule != null) {
                            rule.setEnd(parser.nextText());
                        }
                    } else if (TextUtils.equals(name, "idargument")) {
                        if (rule != null) {
                            rule.setIdArgument(parser.nextText());
                        }
                    } else if (TextUtils.equals(name, "regular")) {
                        if (rule != null) {
                            rule.setRegular(parser.nextText());
                        }
                    }
                    
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (TextUtils.equals(name, "items")) {
                        if (rule != null) {
                            rules.add(rule);
                        }
                    }
                    
                    break;
                default:
                    
                    break;
                }
                eventType = parser.next();
            }
            
        } catch (IOException e) {
        	WxLog.w(TAG, e);
        	WxLog.w(TAG, e);
        } catch (XmlPullParserException e) {
        	WxLog.w(TAG, e);
            WxLog.w(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    WxLog.w(TAG, e);
                }
            }
        }
        return rules;
    }
	
	/**
	 * 根据传入的宝贝或店铺url，得到店铺sellerId
	 * 
	 * @param url
	 *            在聊天窗口中传入的宝贝或店铺url
	 * @return 店铺sellerId
	 */
	public synchronized String getShopSellerIDFromUrl(String url) {
		// Returns null until init has filled mSellerIdRules, since this method does not call init.
		if (TextUtils.isEmpty(url) || mSellerIdRules.size() == 0) {
			return null;
		}

		url = url.toLowerCase(Locale.getDefault());
		for (int i = 0, size = mSellerIdRules.size(); i < size; i++) {
			Rule rule = mSellerIdRules.get(i);
			// The rule's domain must appear in the lowercased URL before its regex is compiled and
			// tried.
			int domainIndex = url.indexOf(rule.getDomain());
			if (domainIndex == -1) {
				continue;
			}
			Pattern p = Pattern.compile(rule.getRegular());
			Matcher m = p.matcher(url);
			if (m.find()) {
				int startLen = rule.getStart().length();
				// The start marker is searched only after the end of the domain text, so an
				// earlier occurrence of the marker is not used.
				int startIndex = url.indexOf(rule.getStart(), domainIndex
						+ rule.getDomain().length());
				if (startIndex == -1) {
					continue;
				}
				String id = url.substring(startIndex + startLen);
				int endIndex = id.indexOf(rule.getEnd());
				// Unlike item matching, an end marker at position 0 yields an empty string. For
				// example, with end "&", a remainder of "&a" becomes "". A missing end marker
				// keeps the whole remainder.
				if (endIndex != -1) {
					id = id.substring(0, endIndex);
				}
				return id;
			}
		}
		// Reached when no rule both matched and contained its start marker.
		return null;
	}
	
	/**
     * 根据传入的宝贝或店铺url，得到店铺SellerNick
     * 
     * @param url
     *            在聊天窗口中传入的宝贝或店铺url
     * @return 店铺SellerNick
     */
    public synchronized String getShopSellerNickFromUrl(String url) {
        // Loads the rules first, so this lookup works on a fresh instance.
        init();
        try {
            // The URL is decoded as GBK before lowercasing, so percent-encoded nicks can match the
            // rules. If decode throws, the URL is left neither decoded nor lowercased. A null URL
            // still ends at the emptiness check and returns null.
            url = URLDecoder.decode(url, "GBK");
            url = url.toLowerCase(Locale.getDefault());
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        	WxLog.w(TAG, e);
        }
        if (TextUtils.isEmpty(url) || mSellerNickRules.size() == 0) {
            return null;
        }

        for (int i = 0, size = mSellerNickRules.size(); i < size; i++) {
            Rule rule = mSellerNickRules.get(i);
            int domainIndex = url.indexOf(rule.getDomain());
            if (domainIndex == -1) {
                continue;
            }
            Pattern p = Pattern.compile(rule.getRegular());
            Matcher m = p.matcher(url);
            if (m.find()) {
                int startLen = rule.getStart().length();
                int startIndex = url.indexOf(rule.getStart(), domainIndex + rule.getDomain().length());
                if (startIndex == -1) {
                    continue;
                }
                // The nick comes from the decoded, lowercased URL, so it is returned in lowercase.
                String nick = url.substring(startIndex + startLen);
                int endIndex = nick.indexOf(rule.getEnd());
                if (endIndex != -1) {
                    nick = nick.substring(0, endIndex);
                }
                return nick;
            }
        }
        return null;
    }
    
	/**
	 * One parsed "items" element. The lookups here read its domain, regular, start and end fields.
	 */
	public class Rule {
		/** 匹配域名 */
		private String domain;

		/** 是否是前缀 */
		private boolean isPrefix;

		/** 正则匹配 */
		private String regular;

		/** id参数 */
		private String idArgument;
		/** 开始标志 */
		private String start;
		/** 结束标志 */
		private String end;

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public boolean isPrefix() {
			return isPrefix;
		}

		public void setPrefix(boolean isPrefix) {
			this.isPrefix = isPrefix;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public String getIdArgument() {
			return idArgument;
		}

		public void setIdArgument(String idArgument) {
			this.idArgument = idArgument;
		}

		public String getRegular() {
			return regular;
		}

		public void setRegular(String regular) {
			this.regular = regular;
		}
	}

}
