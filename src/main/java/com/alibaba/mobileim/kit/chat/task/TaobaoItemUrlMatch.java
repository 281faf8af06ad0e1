/*
 * Recognises product links and rewrites them into product-lookup request URLs, using rules read
 * from a raw XML resource. init parses the resource once per instance into Rule objects, one per
 * items element. The URL methods lowercase their input and try the rules in list order; a rule
 * applies when its prefix occurs and its regular expression finds a match. matchItemUrl and
 * getItemIDFromUrl cut the id out between the rule's start and end markers, while
 * getAllTaobaoItemUrl collects matching links from a TextView's URL spans. Each of these returns
 * null or false while no rule is loaded.
 */
package com.alibaba.mobileim.kit.chat.task;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Xml;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class TaobaoItemUrlMatch {
    private static final String TAG="TaobaoItemUrlMatch";

    /**
     * Base used to turn a bare goods id into a product URL that the rules can match.
     */
    public static final String DUMY_ITEM_URL = "https://item.taobao.com/item.htm?id=";
	public static final String ORDER_DETAIL_URL = "http://tm.m.taobao.com/order/order_detail.htm?payOrderId=";
	public static final String ORDER_DETAIL_URL_TAOBAO = "taobao://tm.m.taobao.com/order/order_detail.htm?payOrderId=";

	private static volatile TaobaoItemUrlMatch mTaobaoItemUrlMatch;
	
	 /**
	  * Request base for matchItemUrl; the GBK-encoded short user id, the rule's id argument and
	  * the extracted id are appended to it.
	  */
	 private String httpRequestUrl = "http://web.wangwang.taobao.com/tbskip/commodityInfo.do?realm=mobile&unick=";

    private ArrayList<Rule> mRules = new ArrayList<Rule>();
    /**
     * Set even when parsing fails, so init parses at most once per instance.
     */
    private volatile boolean isInited ;
    public synchronized void init(Context context){
        if(!isInited) {
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().openRawResource(R.raw.aliwx_itemmatch);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, "utf-8");
                int event = parser.getEventType();
                Rule rule = null;
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();

                            // An items start tag opens a new Rule, and child tags fill its fields
                            // through nextText. Child tags seen before the first items element are
                            // ignored because rule is still null.
                            if (TextUtils.equals(name, "items")) {
                                rule = new Rule();
                            }else if (TextUtils.equals(name, "querytype")) {
                                if (rule != null) {
                                    rule.setQueryType(parser.nextText());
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
                        // A rule is added when its items element closes, so rules keep document
                        // order, and that order decides which rule wins.
                        case XmlPullParser.END_TAG:
                            if (TextUtils.equals(parser.getName(), "items")) {
                                if (rule != null)
                                    mRules.add(rule);
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (Throwable e) {
                WxLog.w(TAG, "init",e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        WxLog.w(TAG, "init",e);
                    }
                }
            }
            isInited = true;
        }
    }

    public static  TaobaoItemUrlMatch getInstance() {
		if (mTaobaoItemUrlMatch == null) {
			// Double-checked creation on a volatile field, with the interned string literal as the
			// lock.
			synchronized ("TaobaoItemUrlMatch") {
				if (mTaobaoItemUrlMatch == null) {
					mTaobaoItemUrlMatch = new TaobaoItemUrlMatch();
				}
			}
		}
		return mTaobaoItemUrlMatch;
	}

	/**
	 * The first rule that passes the prefix, regex and start checks decides the result. Example
	 * with start "id=" and end "&": "...item.htm?id=123&x=1" gives 123, and the result is
	 * httpRequestUrl + nick + "&" + idArgument + "=123". When the end marker is absent, the id
	 * runs to the end of the URL.
	 */
	public synchronized String matchItemUrl(UserContext userContext,String rawURL) {
		if(TextUtils.isEmpty(rawURL) || mRules.size() == 0)
			return null;
		// Because of lowercasing, rule strings match only when written in lowercase, and the
		// extracted id is lowercase too.
		rawURL = rawURL.toLowerCase(Locale.getDefault());
		StringBuilder sb = new StringBuilder();
		for (int i = 0 ; i < mRules.size() ; i ++) {
			Rule rule = mRules.get(i);
			int prefixIndex = rawURL.indexOf(rule.getPrefix());
			if (prefixIndex == -1)
				continue;
			Pattern pattern = Pattern.compile(rule.getRegular());
			Matcher matcher = pattern.matcher(rawURL);
			// The regular expression is searched anywhere in the URL, not only after the prefix.
			boolean find = matcher.find();
			if (!find)
				continue;
			
			// The start marker is looked up only after the prefix, so an occurrence earlier in the
			// URL is skipped.
			int s = rawURL.indexOf(rule.getStart(), prefixIndex + rule.getPrefix().length());
			if (s == -1)
				continue;
			
			//截取start之后、end之前的部分作为商品ID
			String leftURL = rawURL.substring(s + rule.getStart().length());
			
			int endIndex = leftURL.indexOf(rule.getEnd());
			if (endIndex != -1) {
				leftURL = leftURL.substring(0, endIndex);
			} 
			String encodedType="";
			try {
				// If encoding throws, the nick parameter is left empty and the request is still
				// built.
				encodedType=URLEncoder.encode(userContext.getShortUserId(), "GBK");
			} catch (Exception e) {
			}
			
			sb.append(httpRequestUrl).append(encodedType).append("&").append(rule.getIdArgument()).append("=").append(leftURL);
			return sb.toString();
		}
		
		
		return null;
	}
	
	/**
	 * 判断是否是淘宝URL
	 */
	public boolean isTaobaoItemUrl(String rawURL,Context context){
		// Loads the rules on demand; once init has run, an empty rule list stays empty.
		if(mRules.size()==0)
			init(context);
		if(TextUtils.isEmpty(rawURL) || mRules.size() == 0)
			return false;
		rawURL = rawURL.toLowerCase(Locale.getDefault());
		for (int i = 0 ; i < mRules.size() ; i ++) {
			Rule rule = mRules.get(i);
			int prefixIndex = rawURL.indexOf(rule.getPrefix());
			if (prefixIndex == -1)
				continue;
			Pattern pattern = Pattern.compile(rule.getRegular());
			Matcher matcher = pattern.matcher(rawURL);
			boolean find = matcher.find();
			// Unlike matchItemUrl, a prefix plus regex match is enough here; the start and end
			// markers are not checked.
			if (find){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 从taobao item 链接中获取id
	 */
	public String getItemIDFromUrl(String rawURL) {
		// Uses the same extraction as matchItemUrl but returns only the id, and it does not load
		// the rules itself.
		if(TextUtils.isEmpty(rawURL) ||  mRules.size() == 0)
			return null;
		rawURL = rawURL.toLowerCase(Locale.getDefault());
		for (int i = 0 ; i < mRules.size() ; i ++) {
			Rule rule = mRules.get(i);
			int prefixIndex = rawURL.indexOf(rule.getPrefix());
			if (prefixIndex == -1)
				continue;
			Pattern pattern = Pattern.compile(rule.getRegular());
			Matcher matcher = pattern.matcher(rawURL);
			boolean find = matcher.find();
			if (!find)
				continue;
			int s = rawURL.indexOf(rule.getStart(), prefixIndex + rule.getPrefix().length());
			if (s == -1)
				continue;
			String leftURL = rawURL.substring(s + rule.getStart().length());
			int endIndex = leftURL.indexOf(rule.getEnd());
			if (endIndex != -1) {
				return leftURL.substring(0, endIndex);
			}
			return leftURL;
		}
		return null;
	}

	/**
	 * Plain holder for the text fields of one items element.
	 */
	public class Rule {
		private String queryType;
		private String prefix;
		private String start;
		private String end;
		private String idArgument;
		private String regular;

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

	/**
	 * 提取textView中的taobao链接
	 */
	public String  getAllTaobaoItemUrl(TextView rawTv,Context context){
		CharSequence text = rawTv
				.getText();
		// Only Spannable text is searched for URL spans; any other text returns null.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = new SpannableStringBuilder(rawTv.getText()); //把内容提取出来后，转换成富文本格式
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);//把富文本中的URL提取出来。
			if(urls.length == 0)
				return null;

			StringBuilder sb = new StringBuilder();
			for (URLSpan url : urls) {
				String rawUrl = url.getURL();
				// Only span URLs containing http: or https: are checked against the rules. Matches
				// are joined with single spaces, so an empty string means spans existed but none
				// matched.
				if (rawUrl.contains("http:") || rawUrl.contains("https:")) {
					if (isTaobaoItemUrl(rawUrl,context)) {
						sb.append(rawUrl).append(" ");
					}
				}
			}

			return sb.toString().trim();
		}
		return null;
	}
	
}
