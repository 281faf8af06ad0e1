/*
 * Recognises goods links and extracts their ids, using rules read from the asset
 * urlmatch/itemmatch.xml. The constructor captures the application context and the current
 * account, and picks the base URL for the info request from the environment. init parses the XML
 * once into mRules. matchItemUrl and isTaobaoItemUrl, which getAllTaobaoItemUrl calls, do not call
 * init, so they return null or false until it has run; getItemIDFromUrl calls init itself. Each
 * lookup lowercases the URL and tries the rules in file order. The first rule whose prefix occurs
 * in the URL and whose regex finds a match decides the result.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Xml;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据传入的宝贝URL，获取宝贝的信息，用于显示宝贝卡片，其中利用的urlmatch/itemmatch.xml文件来获取宝贝URL中的宝贝id
 * 
 */
public class TaobaoItemUrlMatch {
	private static final String TAG = "TaobaoItemUrlMatch";

	/**
	 * Item page address ending in "id=", so appending an id gives a complete item link.
	 */
	public static final String DUMY_ITEM_URL = "https://item.taobao.com/item.htm?id=";

	/**
	 * Order detail page over http; ORDER_DETAIL_URL_TAOBAO is the same path under the taobao
	 * scheme. Both end in "payOrderId=" so that an order id can be appended.
	 */
	public static final String ORDER_DETAIL_URL = "http://tm.m.taobao.com/order/order_detail.htm?payOrderId=";
	
	public static final String ORDER_DETAIL_URL_TAOBAO = "taobao://tm.m.taobao.com/order/order_detail.htm?payOrderId=";

    /** 进行urlmatch/itemmatch.xml文件解析得到的规则集合 */
    private ArrayList<Rule> mRules = new ArrayList<Rule>();
    
    /** application中的上下文，用于与平台交互 */
    private Context mContext;

    /** 用于标记初始化是否完成 */
    private volatile boolean isInited = false;

    private IWangXinAccount mAccount;
    /**
     * Default request base. It ends in "unick=" so that matchItemUrl can append the encoded nick
     * directly; the constructor may replace it.
     */
    private String httpRequestUrl = "http://web.wangwang.taobao.com/tbskip/commodityInfo.do?realm=mobile&unick=";
    
    public TaobaoItemUrlMatch() {
        mContext = IMChannel.getApplication();
        mAccount = WangXinApi.getInstance().getAccount();
        
        // Only the daily and pre environments change the base; any other environment keeps the
        // default above.
        WXType.WXEnvType domain = IMChannel.getDomain(mContext);
        if (domain == WXType.WXEnvType.daily) {
            httpRequestUrl = "http://staging.example/tbskip/commodityInfo.do?realm=mobile&unick=";
        } else if (domain == WXType.WXEnvType.pre) {
            httpRequestUrl = "http://203.0.113.10/tbskip/commodityInfo.do?realm=mobile&unick=";
        } 
    }
    
    /**
     * 解析urlmatch/itemmatch.xml文件，得到规则集合。
     */
    public synchronized void init() {
        // The volatile flag together with synchronized makes the file parse once per instance.
        if (isInited) {
            return;
        }
        AssetManager assetManager = mContext.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open("urlmatch/itemmatch.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            Rule rule = null;
            String name = null;
            // Pull loop: an "items" start tag opens a new Rule, its child tags fill in fields, and
            // the matching end tag appends it to mRules. Child tags that appear before the first
            // "items" element are ignored, because rule is still null.
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (TextUtils.equals(name, "items")) {
                        rule = new Rule();
                    } else if (TextUtils.equals(name, "querytype")) {
                        if (rule != null) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next call to next moves past that element.
                            rule.setQueryType((parser.nextText()));
                        }
                    } else if (TextUtils.equals(name, "prefix")) {
                        if (rule != null) {
                            rule.setPrefix(parser.nextText());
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
                            mRules.add(rule);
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

        // The flag is set even when parsing failed, so a broken or missing file is not read again
        // and the rule list stays empty or partial.
        isInited = true;
    }
    
    /**
     * 根据传入的宝贝url链接，拼出查询宝贝信息的请求url
     * 
     * @param url
     *            在聊天窗口中传入的宝贝url
     * @return 带有宝贝id参数的请求url，没有匹配的规则时返回null
     */
    public synchronized String matchItemUrl(String url) {
        // Returns null until init has filled mRules, since this method does not call init.
        if(TextUtils.isEmpty(url) || mRules.size() == 0) {
            return null;
        }
        
        // The URL is lowercased but the rule strings are compared as written, so prefixes, markers
        // and regexes only match lowercase text; the extracted id also comes out lowercased.
        url = url.toLowerCase(Locale.getDefault());
        StringBuilder itemUrl = new StringBuilder();
        for (int i = 0, size = mRules.size(); i < size; i++) {
            Rule rule = mRules.get(i);
            // The cheap prefix test filters rules before a regex is compiled; each regex is
            // compiled afresh on every call.
            int pixIndex = url.indexOf(rule.getPrefix());
            if (pixIndex == -1) {
                continue;
            }
            Pattern p = Pattern.compile(rule.getRegular());
            Matcher m = p.matcher(url);
            if (m.find()) {
                int startLen = rule.getStart().length();
                int startIndex = url.indexOf(rule.getStart(), pixIndex + rule.getPrefix().length());
                if (startIndex == -1) {
                    // A rule whose start marker is missing is skipped, and later rules are still
                    // tried.
                    continue;
                }
                String result = url.substring(startIndex + startLen);
                String id = null;
                int endIndex = result.indexOf(rule.getEnd());
                // If the end marker is absent, or sits right at the start (which would give an
                // empty id), the whole remainder is kept as the id; for example, "&x" stays "&x".
                if (endIndex == -1 || endIndex == 0) {
                    id = result;
                } else {
                    id = result.substring(0, endIndex);
                }
                
                // The nick stays empty if reading the account or GBK encoding throws, because the
                // exception is swallowed.
                String unick = "";
                
                try {
                    unick = URLEncoder.encode(AccountUtils.getShortUserID(mAccount.getLid()), "GBK");
                } catch (Exception e) {
                    
                }
                // Result shape: base + encoded nick + "&" + idArgument + "=" + id.
                itemUrl.append(httpRequestUrl).append(unick).append("&").append(rule.getIdArgument()).append("=")
                        .append(id);
                return itemUrl.toString();
            }
        }
        
        // Reached when no rule both matched and contained its start marker.
        return null;
    }

	/**
	 * 对传入的链接进行淘宝宝贝链接的判断
	 * 
	 * @param url
	 *            传入的url
	 * @return true表示是淘宝宝贝链接，否则为非淘宝宝贝链接
	 */
	private boolean isTaobaoItemUrl(String url) {
		// Applies the same prefix and regex tests as matchItemUrl but skips id extraction, so a
		// URL can pass here even when it has no start marker. Returns false until init has run.
		if (TextUtils.isEmpty(url) || mRules.size() == 0) {
			return false;
		}

		url = url.toLowerCase(Locale.getDefault());
		for (int i = 0, size = mRules.size(); i < size; i++) {
			Rule rule = mRules.get(i);
			int pixIndex = url.indexOf(rule.getPrefix());
			if (pixIndex == -1) {
				continue;
			}
			Pattern p = Pattern.compile(rule.getRegular());
			Matcher m = p.matcher(url);
			if (m.find()) {
				return true;
			}
		}

		return false;
    }
    
    public String getItemIDFromUrl(String url) {
        // Unlike the other lookups, this one runs init itself, so it works on a fresh instance.
        init();
        if(TextUtils.isEmpty(url) || mRules.size() == 0) {
            return null;
        }

        String id = null;
        url = url.toLowerCase(Locale.getDefault());
		for (int i = 0, size = mRules.size(); i < size; i++) {
			Rule rule = mRules.get(i);
			int pixIndex = url.indexOf(rule.getPrefix());
			if (pixIndex == -1) {
				continue;
			}
			Pattern p = Pattern.compile(rule.getRegular());
			Matcher m = p.matcher(url);
			if (m.find()) {
				int startLen = rule.getStart().length();
				int startIndex = url.indexOf(rule.getStart(), pixIndex + rule.getPrefix().length());
				if (startIndex == -1) {
					continue;
				}
				String result = url.substring(startIndex + startLen);

				int endIndex = result.indexOf(rule.getEnd());
				if (endIndex == -1 || endIndex == 0) {
					id = result;
				} else {
					id = result.substring(0, endIndex);
				}
				// The first fully matching rule wins; when nothing matches, id stays null.
				break;
			}
			
		}

		return id;
	}

	/**
	 * 获取聊天窗口的textview中所有打了链接的url
	 * 
	 * @param tv
	 * @return
	 */
	public String getAllTaobaoItemUrl(TextView tv) {
		String str = null;
		// Non-Spannable text returns null, Spannable text with no URLSpans returns null, and spans
		// where none qualify return an empty string.
		if (tv.getText() instanceof Spannable) {
			int end = tv.getText().length();
			// The spans are read from a copy of the text, not from the TextView's own text.
			Spannable spannable = new SpannableStringBuilder(tv.getText());
			URLSpan urls[] = spannable.getSpans(0, end, URLSpan.class);
			if (urls.length == 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (URLSpan url : urls) {
				String temp = url.getURL();
				// Only URLs containing "http:" or "https:" are kept.
				if ((temp.contains("http:") || temp.contains("https:")) && isTaobaoItemUrl(temp)) {
					// Links are joined with single spaces, and trim removes the trailing one.
					sb.append(temp).append(" ");
				}
			}
			str = sb.toString().trim();
		}

		return str;
	}

    /**
     * 解析urlMatch.xml文件的时候的规则类
     * 
     */
	public class Rule {
		/** 查询类型 */
		private String queryType;
		/** 前缀 */
		private String prefix;
		/** 正则匹配 */
		private String regular;
		/** id参数 */
		private String idArgument;
		/** 开始标志 */
		private String start;
		/** 结束标志 */
		private String end;

		public String getQueryType() {
			return queryType;
		}

		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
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
