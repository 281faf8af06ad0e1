/*
 * Static helpers for an Android messaging client. They cover several jobs: turning timestamps into
 * day-relative labels, building chat preview text from a message's sub-type, and pulling phone
 * numbers, query pairs and online-status numbers out of strings. They also read storage, SIM and
 * process state, pick tab settings from a JSON list kept in preferences, and rewrite image URLs.
 * Shared state is small: an atomic counter behind generateViewId and two public start-time fields.
 * The day-relative formatters build on getDayBeginTime, which fixes day starts at UTC+8 midnight,
 * while getDiffTime and isSameDay use the device's own calendar. doSomethingAfterInterval and
 * doSomethingInDifferentDay save the run time under the caller's key before handing the work to
 * the shared thread pool.
 */
package com.alibaba.mobileim.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.BuiltConfig;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.securityjni.DynamicDataStore;
import com.taobao.statistic.TBS;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util
{
  /**
   * Prefixes added by changeDbName: the remote one for any process whose name holds a colon, the
   * local one for ".db" names in the main process.
   */
  public static final String LOCAL_DB_NAME_PREFIX = "local_";
  public static final String REMOTE_DB_NAME_PREFIX = "remote_";
  public static final String TAG = "Util";
  /**
   * Date patterns with Chinese month, day and year markers, used by getFormatTime and getDiffTime.
   */
  private static final String DATE_FORMAT = "MM月dd日";
  private static final String HOUR_FORMAT = "HH:mm";
  private static final String SDF_FORMAT = "yyyyMMdd";
  private static final String DETAIL_FORMAT = "MM月dd日 HH:mm";
  private static final String YEAR_FORMAT = "yyyy年MM月dd日";
  /**
   * Offset of UTC+8 from UTC, added and then removed again by getDayBeginTime.
   */
  private static final long EIGHT_HOUR_IN_MILLIS = 8 * 3600 * 1000L;
  /**
   * Markers appended to item URLs by getSpecialItemUrl to record whether the item is the user's
   * own; getRawItemUrl removes both and isSelfItemUrl looks only for the first.
   */
  private static final String ITEM_URL_PREFIX_SELF = "&!@#wxSelfFlag_SELF";
  private static final String ITEM_URL_PREFIX_OTHER = "&!@#wxSelfFlag_OTHER";
  private static String ttid = null;
  public static final String THUMB_200 = "_200x200.jpg";
  public static final String THUMB_120 = "_120x120.jpg";
  public static long sWxStartTime; // Wx启动时间
  public static long sUnifyLoginStartTime;
  /**
   * Starts at 1 and is only advanced through compare-and-set in generateViewId, so handed-out ids
   * run 1 to WRAP_LIMIT and then start over at 1.
   */
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Allowed first three digits in getRightNum: 13x, 15x except 154, 18x, and 145 to 147.
   */
  private static final String MOBILE_HEAD = "(13[\\d])|(15[^4])|(18[\\d])|(14[5-7])";
  private static final int MOBILE_LEN = 11;
  
  private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
    '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  
  /**
   * Matches strings of ASCII letters only; the empty string also matches because of the *
   * quantifier.
   */
  private static Pattern pinyinPatter = Pattern.compile("^[a-zA-Z]*$");
	
	/**
	 * Chooses a base URL by comparing the environment's value with each known environment. The two
	 * online environments share one URL, and the daily and test environments share another. Any
	 * other environment gives the empty string.
	 */
	public static String getWeitaoUrl(Context context) {
		WXType.WXEnvType mainEnv = IMChannel.getDomain(context);
        String url;
		if (mainEnv.getValue() == WXType.WXEnvType.online.getValue() || mainEnv.getValue() == WXType.WXEnvType.onlineReallot.getValue()) {
			url = "http://mobile.example/we/index.htm?";
		} else if(mainEnv.getValue() == WXType.WXEnvType.pre.getValue()){
			url = "http://preview.mobile.example/we/index.htm?";
		} else if(mainEnv.getValue() == WXType.WXEnvType.daily.getValue()){
			url = "http://test.mobile.example/we/index.htm?";
		} else if(mainEnv.getValue() == WXType.WXEnvType.test.getValue()){
			url = "http://test.mobile.example/we/index.htm?";
		} else{
			url="";
		}
		return url;
	}
	

  /**
   * Eight digits of year, month and day in the device's default time zone, for example suitable as
   * a per-day key.
   */
  public static String getShortTime(long timestamp) {
    Date d = new Date(timestamp);
    SimpleDateFormat sdf = new SimpleDateFormat(SDF_FORMAT, Locale.getDefault());
    return sdf.format(d);
  }

  /**
   * diff is the start of now's UTC+8 day minus the timestamp. Values from just under -24h up to 0
   * mean today, up to 24h mean yesterday, and up to 48h mean the day before. Example: a timestamp
   * 3 hours before today's start gives diff = 3h, so the result is the yesterday label followed by
   * HH:mm. Anything outside the window prints MM-dd HH:mm. A timestamp of zero or less gives "".
   */
  public static String getFormatTimeNew(long timestamp, long now) {
    String str = "";
    String result = "";
    SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT, Locale.getDefault());
    if (timestamp > 0) {
      Date date = new Date(timestamp);
      long diff = getDayBeginTime(now) - timestamp;
      if (diff <= 48 * 3600 * 1000L && diff > -24 * 3600 * 1000L) {
        str = sdf.format(date);
        if(diff <= 0){//今天的消息
          result = "今天";
        }else if(diff <= 24 * 3600 * 1000L){//昨天的消息
          result = "昨天";
        }else if(diff <= 48 * 3600 * 1000L){//前天的消息
          result = "前天";
        }
        result += str;
      } else {
        sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        result = sdf.format(new Date(timestamp));
      }
    }
    return result;
  }

  /**
   * Inside the same 48-hour window it gives the same labels as getFormatTimeNew. Outside the
   * window, month/day is printed for timestamps after the cutoff computed below and year/month/day
   * for older ones.
   */
  public static String getFormatTime(long timestamp, long now) {
    String str = "";
    String result = "";
    SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT, Locale.getDefault());
    SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    SimpleDateFormat sdf3 = new SimpleDateFormat(YEAR_FORMAT, Locale.getDefault());
    if (timestamp > 0) {
      // Built from the current time, not from now, so the cutoff below depends only on the clock.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      Date date = new Date(timestamp);
      long diff = getDayBeginTime(now) - timestamp;
      if (diff <= 48 * 60*60*1000L && diff > -24 * 60*60*1000L) {
        str = sdf.format(date);
        if(diff <= 0){//今天的消息
          result = "今天";
        }else if(diff <= 24 * 60*60*1000L){//昨天的消息
          result = "昨天";
        }else if(diff <= 48 * 60*60*1000L){//前天的消息
          result = "前天";
        }
        result += str;
      } else {
        if (calendar!= null) {
          // Calendar is lenient by default, so day 0 of January rolls back to the last day of the
          // previous year. now is then overwritten with that moment, at the current time of day.
          calendar.set(Calendar.DAY_OF_MONTH, 0);
          calendar.set(Calendar.MONTH, Calendar.JANUARY);
          now = calendar.getTimeInMillis();
        }
        if (now - timestamp < 0) {
          result = sdf2.format(date);
        } else {
          result = sdf3.format(date);
        }
      }
    }
    // Drops one leading zero so "03月05日" shows as "3月05日". Only the month/day branch can produce a
    // leading zero here.
    if(result.startsWith("0")){
      result = result.substring(1);
    }

    return result;
  }

  

  /**
   * 97 to 122 is 'a' to 'z' and 65 to 90 is 'A' to 'Z'; every other character, including digits
   * and non-ASCII letters, gives false.
   */
  public static final boolean isEnglishOnly(char user) {
    return ((user >= 97) && (user <= 122)) || ((user >= 65) && (user <= 90));
  }

  /**
   * With no network, Integer.MAX_VALUE is returned so status polling effectively stops. Otherwise
   * a stored interval in seconds is turned into milliseconds, taken from the chat-dialog key or
   * the message-list key.
   */
  public static long getWWOnlineInterval(boolean isOpenChatDlg, IConfig config) {
    if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
      return Integer.MAX_VALUE;
    }
    return isOpenChatDlg ? config.getCommonIntPrefs(IMChannel.getApplication(),
        "StatusInChattingDlgInterval") * 1000 : config.getCommonIntPrefs(
        IMChannel.getApplication(), "StatusInMsgListInterval") * 1000;
  }

  /**
   * One minute on Wi-Fi, ten minutes on any other connection.
   */
  public static long getWWOnlineInternal() {
    return WangXinApi.getInstance().getNetWorkState()
        .isWifiNetWork() ? 60 * 1000 : 10 * 60 * 1000;
  }

  public static long getDayBeginTime(long timestamp) {
    // Shifts into UTC+8 so the hour, minute and second remainders below are measured from UTC+8
    // midnight, and shifts back at the end. Example: 0 becomes 28,800,000, whose hour remainder is
    // 8, giving 0 and then -28,800,000. The sub-second remainder is removed too, so the result is
    // exactly the day start.
    timestamp += EIGHT_HOUR_IN_MILLIS;
    long retVal = timestamp
        - ((timestamp % (1000 * 3600 * 24) / (3600 * 1000)) * 3600 * 1000)
        - ((timestamp % (3600 * 1000) / (60 * 1000)) * 60 * 1000)
        - ((timestamp % (60 * 1000) / 1000) * 1000)
        - (timestamp % 1000);
    return retVal - EIGHT_HOUR_IN_MILLIS;
  }

  /**
   * Removes the first size-max elements in iteration order; for a LinkedHashSet those are the
   * oldest inserted. Example: 12 elements with max 10 gives offset 2, so the first two are
   * dropped. They are copied out first because removing from a set while iterating over it with
   * for-each would throw ConcurrentModificationException. A null set or one at or under max is
   * left alone.
   */
  public static void removeLinkedHashSet(Set set, int max) {
    if ((set != null) && (set.size() > max)) {
      int offset = set.size() - max;
      Object[] objs = new Object[offset];

      int i = 0;
      for (Object o : set) {
        if (i >= offset) {
          break;
        }
        objs[i] = o;
        i++;
      }
      int arrayLength = objs.length;
      for (int i1 = 0; i1 < arrayLength; i1++) {
        Object o = objs[i1];
        set.remove(o);
      }
    }
  }

  /**
   * Strips every non-digit, keeps the last 11 digits and checks their first three against
   * MOBILE_HEAD. Example: "+86 138-0000-0000" becomes "8613800000000", whose last 11 digits
   * "13800000000" start with "138" and are returned. Fewer than 11 digits, an unknown head or
   * empty input gives "".
   */
  public static String getRightNum(String phoneNum) {
    if (!TextUtils.isEmpty(phoneNum)) {
      Pattern p = Pattern.compile("\\D");
      Matcher m = p.matcher(phoneNum);
      StringBuffer buf = new StringBuffer();
      while (m.find()) {
        m.appendReplacement(buf, "");
      }
      m.appendTail(buf);
      String no = buf.toString();
      if (no.length() >= MOBILE_LEN) {
        String s2 = no.substring(no.length() - MOBILE_LEN);

        if (s2.substring(0, 3).matches(MOBILE_HEAD)) {
          return s2;
        }
      }
    }
    return "";
  }

  /**
   * True when the two values are more than 300 apart, in whatever unit the caller passes; with
   * seconds this means five minutes.
   */
  public static boolean needShowTimeLine(long nowTimestamp, long prvTimestamp) {
    return (nowTimestamp - prvTimestamp) > 5 * 60 ? true : false;
  }

  public static boolean atApplication(Context context) {
    return IMUtility.atApplication(context);
  }

  public static boolean isSreenLocked(Context context) {
    KeyguardManager keyguardManager = (KeyguardManager) context
        .getSystemService(Context.KEYGUARD_SERVICE);
    return keyguardManager.inKeyguardRestrictedInputMode();
  }

  /**
   * Builds the preview line for a message. System tribe and friend-request conversations always
   * show the raw content, whatever the sub-type. For other conversations each known sub-type maps
   * to its content, a fixed label or a resource string, and unknown sub-types show the "not
   * supported" string. A null message or context gives "".
   */
  public static String getContent(IMsg imsg, ConversationType.WxConversationType conversationType,
                                  Context activity) {
    String content = "";
    if ((imsg == null) || (activity == null)) {
      return content;
    }
    int subType = imsg.getSubType();
    if ((conversationType == ConversationType.WxConversationType.SysTribe)
        || (conversationType == ConversationType.WxConversationType.SysFrdReq)) {
      content = imsg.getContent();
    } else if ((subType == 0) || (subType == -1)) {
      content = imsg.getContent();
    } else if ((subType == 1) || (subType == 6) || (subType == 4)) {
      content = activity.getResources().getString(
          com.alibaba.mobileim.R.string.picture_mark);
    } else if (subType == 2) {
      content = "[语音]";
    } else if (subType == 3) {
      content = "[视频]";
    } else if (subType == 8) {
      String location = activity.getResources().getString(
          com.alibaba.mobileim.R.string.location_mark);
      content = location + imsg.getContent();
    } else if ((subType == 65) || (subType == 211)) {
      // The summary is preferred. When it is empty the title is returned if present; if both are
      // empty the result is the empty summary.
      TemplateMessage message = (TemplateMessage) imsg;
      String tempContent = message.getSummary();
      if (TextUtils.isEmpty(tempContent)) {
        String title = message.getTitle();
        if (!TextUtils.isEmpty(title)) {
          content = title;
          return content;
        }
      }
      content = tempContent;
    } else if (subType == 9) {
      content = "[宝贝信息]";
    } else if (subType == 56) {
      content = "[订单信息]";
    } else if (subType == 20) {
      content = "[贺卡]";
    }else if(subType == 52){
    	// Profile cards need a logged-in account, otherwise a fixed label is shown. Profile type 1
    	// uses the card's display name and others use the short user id. Cards sent by the user
    	// format the "sent" tip: tribe conversations, whose id starts with "tribe", take the card
    	// user's short id, and others take the contact's show name plus the card name. Received
    	// cards take the author name plus the card name.
    	IProfileCardMessage profileCardMessage = (IProfileCardMessage)imsg;
    	String cid = profileCardMessage.getConversationId();
    	IWangXinAccount localAccount = WangXinApi.getInstance().getAccount();
    	if(localAccount != null){
    		String tempName;
    		if(profileCardMessage.getProfileType() == 1){
    			tempName = profileCardMessage.getProfileCardShowName();
    		}else{
    			tempName = AccountUtils.getShortUserID(profileCardMessage.getProfileCardUserId());
    		}
    		if(TextUtils.equals(imsg.getAuthorId(), localAccount.getLid())){//自己发送
    			String format = activity.getResources().getString(R.string.profile_card_send_tip);
    			if(cid.startsWith("tribe")){//群名片
    				format = activity.getResources().getString(R.string.profile_card_send_tribe_tip);
    				content = String.format(format,AccountUtils.getShortUserID(profileCardMessage.getProfileCardUserId()));
    			}else{
    				content = String.format(format,localAccount.getContactManager().getContact(cid).getShowName(),tempName);
    			}
    		}else{
    			String format = activity.getResources().getString(R.string.profile_card_receive_tip);
    			content = String.format(format, imsg.getAuthorName(), tempName);
    		}
    	}else{
    		content = "名片消息";
    	}

    } else if (subType == 55) {//分享消息
      // Text builds up with +=: a prefix label when both the SNS id and the feed id are non-zero,
      // then the text for share sub-type 9, the title for 10 or 11, or the "not supported" string
      // for anything else.
      ShareMessage message = (ShareMessage) imsg;
      long snsId = message.getSnsId();
      long feedId = message.getFeedId();
      if ((snsId != 0) && (feedId != 0)) {
        content += "[微淘]";
      }
      int shareSubType = message.getShareMsgSubtype();
      if (shareSubType == 9) {
        content += message.getText();
      } else if (shareSubType == 10) {
        content += message.getTitle();
      } else if (shareSubType == 11) {
        content += message.getTitle();
      }else{
        content += activity.getString(R.string.msg_not_support);
      }
    } else if (subType == -4){//优惠券信息
      // Reads drawed_num and has_drawable_ticket, and the four combinations choose the wording.
      // Example: 2 and true give "已领2张优惠券,有新优惠券可领!". Both values are read before anything is
      // appended, so malformed JSON or a missing key leaves the builder empty and the preview
      // becomes "".
      String extraInfo = imsg.getContent();
      StringBuilder _desc = new StringBuilder();
      try {
        JSONObject jsob = new JSONObject(extraInfo);
        Integer drawnot = jsob.getInt("drawed_num");
        boolean lefttic = jsob.getBoolean("has_drawable_ticket");
        if(drawnot > 0 && lefttic){
          _desc.append(String.format("已领%d张优惠券", drawnot));
          _desc.append(",").append("有新优惠券可领").append("!");
        }else if(drawnot <= 0 && lefttic){
          _desc.append("有新优惠券可领");
        }else if(drawnot > 0 && !lefttic){
          _desc.append(String.format("已领%d张优惠券", drawnot));
        }else{
          _desc.append("当前无优惠券信息");
        }
      } catch (JSONException e) {
      }
      content = _desc.toString();
    } else {
      content = activity.getString(R.string.msg_not_support);
    }
    return content;
  }

  // 获取data分区的可用空间
  public static long getDataAvailable(Context context) {
    // Free bytes on the data partition, computed as available blocks times block size.
    // availableBlocks is a long, so the product is done in long arithmetic.
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();
    long size = availableBlocks * blockSize;
    return size;
  }

  /**
   * Expects digits from index 7 up to the first ']' and more digits after the first '='. Example:
   * "abcdefg12]x=3" gives [12, 3]. Null is returned for null input, a missing ']' or '=', a ']'
   * before index 7, nothing after '=', or non-numeric parts.
   */
  public static final int[] parseOnlineResult(String result) {
    if (result == null) {
      return null;
    }
    int[] retVal = new int[2];
    int firstPos = result.indexOf(']');
    int secondPos = result.indexOf('=');
    if ((firstPos == -1) || (secondPos == -1) || (firstPos < 7)) {
      return null;
    }
    if (result.length() <= 7) {
      return null;
    }
    String reg = result.substring(7, firstPos);
    try {
      retVal[0] = Integer.parseInt(reg);
    } catch (NumberFormatException nfe) {
      return null;
    }

    if (result.length() <= secondPos + 1) {
      return null;
    }
    reg = result.substring(secondPos + 1);
    try {
      retVal[1] = Integer.parseInt(reg);
    } catch (NumberFormatException nfe) {
      return null;
    }
    return retVal;
  }

  /**
   * Each byte becomes two lowercase hex digits, high nibble first; for example 0x0a gives "0a" and
   * -1 gives "ff". Masking before the unsigned shift keeps the index in 0 to 15.
   */
  public static String toHexString(byte[] b) {
    StringBuilder sb = new StringBuilder(b.length * 2);
    for (int i = 0; i < b.length; i++) {
      sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
      sb.append(HEX_DIGITS[b[i] & 0x0f]);
    }
    return sb.toString();
  }
  
  /**
   * When the URL has "filename=…&" followed later by "thumbnail=…&", the two values are joined, so
   * "x?filename=a1&thumbnail=b2&" gives "a1b2". Other URLs fall back to the MD5 of the whole
   * string.
   */
  public static String getMD5FileName(String url){
    if (!TextUtils.isEmpty(url)) {
      Pattern p = Pattern.compile(".*filename=(.+?)&.*thumbnail=(.+?)&");
      Matcher m = p.matcher(url);
      if (m.find()) {
        return (m.group(1) + m.group(2));
      }
    }
    return WXUtil.getMD5Value(url);
  }

  /**
   * True only when the SIM state is READY; any Throwable, such as a missing service, gives false.
   */
  public static boolean checkSimCard(Context context) {
    boolean flag;
    try {
      TelephonyManager simCard = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      flag = simCard.getSimState() == TelephonyManager.SIM_STATE_READY;
    } catch (Throwable t) {
      flag = false;
    }
    return flag;
  }

  /**
   * Seconds since the epoch. The time zone given to Calendar does not change getTimeInMillis, so
   * this equals the current time divided by 1000.
   */
  public static long getCurrentTime() {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        .getTimeInMillis() / 1000;
  }

  /**
   * Returns the URL unchanged.
   */
  public static String addSidToUrl(String url) {
    return url;
  }

  /**
   * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY.
   */
  public static boolean hasIntentHandler(Context context, Intent intent) {
    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
        intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  /**
   * True for any character outside the range checked by isChinese, including ASCII letters and
   * digits.
   */
  public static final boolean isSpecialOnly(char user) {
    return !isChinese(user);
  }

  /**
   * 0x4E00 to 0x9FA5 is the main block of CJK unified ideographs; punctuation and extension blocks
   * give false.
   */
  public static boolean isChinese(char c) {
    if (((c >= 0x4e00) && (c <= 0x9fa5))) {
      return true;
    }
    return false;
  }

  /**
   * Id of the top task, or -1 when the list is empty or the call throws.
   */
  public static int getCurrentTaskId(Context mContext) {
    final ActivityManager activityManager = (ActivityManager) mContext
        .getSystemService(Context.ACTIVITY_SERVICE);
    int taskId = -1;
    try {
      List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
      if ((runningTaskInfos != null) && (runningTaskInfos.size() > 0)) {
        RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        taskId = runningTaskInfo.id;
      }
    } catch (Exception e) {
    }
    return taskId;
  }

  /**
   * Maps a signed byte to 0 to 255, for example -1 to 255 and -128 to 128; non-negative bytes are
   * unchanged.
   */
  public static short toUnsigned(byte b) {
    short retVal = (short) b;
    if (b < 0) {
      retVal = (short) (256 + retVal);
    }
    return retVal;
  }

  /**
   * MD5 of the first signing certificate of the package with the fixed name, as characters. A null
   * context or any failure, including a missing package, gives null after logging.
   */
  public static String getSingInfo(Context context) {
    if (context != null) {
      try {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo("com.alibaba.mobileim", PackageManager.GET_SIGNATURES);
        Signature[] signature = pi.signatures;
        return WXUtil.getMD5Value(signature[0].toCharsString());
      } catch (Exception e) {
        WxLog.w(TAG, e);
      }
    }
    return null;
  }

  public static boolean isPinyin(String word) {
    Matcher m = pinyinPatter.matcher(word);
    return m.matches();
  }

  /**
   * Only null and "" count as empty; a string of spaces does not, unlike isBlank.
   */
  public static boolean isEmpty(String str) {
    return ((str == null) || ("".equals(str))) ? true : false;
  }

  /*** 判断字符串是否空（去空格） */
  public static boolean isBlank(String str) {
    // Character.isWhitespace decides, so tabs and newlines count as blank but a non-breaking space
    // does not.
    if (str == null) {
      return true;
    }
    int strLen = str.length();
    if (strLen == 0) {
      return true;
    }
    for (int i = 0; i < strLen; i++) {
      if (!Character.isWhitespace(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Debug builds only. A pool thread looks up this pid's process name, and when the name holds a
   * colon, meaning a secondary process, it throws on that pool thread.
   */
  public static void checkProcess() {
    if (IMChannel.DEBUG) {
      WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

        @Override
        public void run() {
          int pid = android.os.Process.myPid();
          String processName = null;
          ActivityManager am = (ActivityManager) IMChannel.getApplication()
              .getSystemService(Context.ACTIVITY_SERVICE);
          for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            processName = process.pid == pid ? process.processName : processName;
          }
          if ((processName != null) && processName.contains(":")) {
            throw new RuntimeException("不能在其他进程调用:" + processName);
          }
        }
      });
    }
  }

  /**
   * Compares the main looper's thread with the caller's thread.
   */
  public static boolean isMainThread() {
    return (Looper.getMainLooper().getThread() == Thread.currentThread()) ? true : false;
  }

  /** 取SD卡剩余空间 */
  public static long getSDFreeSize() {
    // Free external storage in whole megabytes. Below JELLY_BEAN_MR2 the int getters are used, and
    // the long getters afterwards. Example: 1,000,000 free blocks of 4,096 bytes give
    // 4,096,000,000 bytes, then 3,906 after two divisions by 1,024. An unmounted card gives 0.
    long retVal = 0L;
    if ("mounted".equals(Environment.getExternalStorageState())) { 
      long blockSize;
      long availableBlocks;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        blockSize = sf.getBlockSize();
        availableBlocks = sf.getAvailableBlocks();
      } else {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        blockSize = sf.getBlockSizeLong();
        availableBlocks = sf.getAvailableBlocksLong();
      }
      retVal = availableBlocks * blockSize / 1024 / 1024;// MB单位	
    }
    return retVal;
  }

  /** 检查SD卡状态是否有效 */
  public static boolean isSDAvailable() {
    // Counts the card as usable only if it is mounted and a temporary file can be created under
    // the app's folder. The folder is created when missing, an old temporary file is deleted
    // first, and the new file is left in place. An IOException gives false after logging.
    boolean retVal = false;
    String s = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(s)) {
      try {
        File file = new File(Constants.apkFileRootPath);
        if (!file.exists()) {
          file.mkdirs();
        }
        file = new File(Constants.apkFileRootPath, "tmpFile");
        if (file.exists()) {
          file.delete();
        }
        file.createNewFile();
        retVal = true;
      } catch (IOException e) {
        WxLog.w(TAG, e);
      }
    }
    return retVal;
  }

  /**
   * Makes today's start record of the install channel on a background thread; nothing when the
   * record of today exists. wxContext is the logged-in account or null.
   */
  public static void beginTTIDStartupUV(Context context, com.alibaba.mobileim.channel.EgoAccount wxContext, TtidUvHelper helper) {
    // The due check runs on the caller's thread, and each due call starts a new named thread
    // running the helper.
    if (context == null || helper == null || !helper.isDue()) {
      return;
    }
    new Thread(helper, "ttid-startup-uv").start();
  }

  /** Makes today's login record of the install channel on a background thread. */
  public static void beginTTIDLoginUV(Context context, TtidUvHelper helper) {
    // Same guard as beginTTIDStartupUV: null arguments or a helper that is not due return at once.
    if (context == null || helper == null || !helper.isDue()) {
      return;
    }
    new Thread(helper, "ttid-login-uv").start();
  }

  /**
   * A delay of 0 or less exits right away on the caller's thread. Otherwise exit is posted to the
   * main looper after delay milliseconds, with finalization run first.
   */
  public static void delayExit(int delay) {
    if (delay <= 0) {
      System.exit(0);
    } else {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          System.runFinalization();
          System.exit(0);
        }
      }, delay);
    }
  }

  /**
   * JPEG at quality 85. Any exception, including a null bitmap, is logged and gives null.
   */
  public static byte[] bitmapToBytes(Bitmap image) {
    byte[] imageData = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
      imageData = baos.toByteArray();
      baos.close();
    } catch (Exception e) {
      WxLog.w(TAG, e);
    }
    return imageData;
  }

  // 子进程的db名加remote_前缀，主进程的.db文件加local_前缀
  public static String changeDbName(String dbName, Context mContext) {
    // Empty input gives "". In a process whose name holds a colon, the remote prefix is always
    // added. In the main process only names containing ".db" get the local prefix. Examples:
    // "msg.db" becomes "local_msg.db" in the main process and "remote_msg.db" in a secondary one,
    // while "cfg" stays "cfg" in the main process.
    String newDbName = "";
    if (TextUtils.isEmpty(dbName) || (null == mContext)) {
      return newDbName;
    }
    String str = SysUtil.getCurProcessName(mContext);
    if (!TextUtils.isEmpty(str) && str.contains(":"))
      return dbName = REMOTE_DB_NAME_PREFIX + dbName;
    if (dbName.contains(".db"))
      newDbName = LOCAL_DB_NAME_PREFIX + dbName;
    else
      newDbName = dbName;
    return newDbName;
  }

  /**
   * Compares the device brand with a fixed vendor name, ignoring case.
   */
  public static boolean isXiaoMiMobile() {
    return "Xiaomi".compareToIgnoreCase(android.os.Build.BRAND) == 0;
  }

  /**
   * Finds the first 11-digit number starting with 13, 15 or 18, with or without a leading 86. The
   * lookarounds stop a match inside a longer run of digits, so "call 8613800000000 now" gives
   * "8613800000000" while a 14-digit run gives nothing. No match gives null.
   */
  public static String getMobileNumFromString(String orgString){
    String phoneNum = null;
    String regex = "(?<!\\d)(?:(?:1[358]\\d{9})|(?:861[358]\\d{9}))(?!\\d)" ;
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(orgString);
    if (m.find()) {
      phoneNum = m.group();
    }
    return phoneNum;
  }

  /**
   * Parses "yyyy-MM-dd HH:mm:ss" and prints "yyyy.MM.dd". Empty input or a parse failure gives "".
   */
  public static String formatOrderTime(String orderTime)
  {
    if (TextUtils.isEmpty(orderTime)) {
      return "";
    }

    String orderPayTime = "";
    SimpleDateFormat orderTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date dateTime;
    try {
      dateTime = orderTimeFormat.parse(orderTime);
    } catch (ParseException e) {
      return orderPayTime;
    }
    SimpleDateFormat payTimeFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    orderPayTime = payTimeFormat.format(dateTime);
    return orderPayTime;
  }
  
  /** 获取缩略图 baseName：原始图名字，不包含后缀，size：要生成的尺寸 */
  public static String getThumbnail(String baseName, int size) {
    // Example: ("abc", 200) gives "abc_200x200.jpg", which has the same suffix as THUMB_200.
    StringBuffer sb = new StringBuffer(baseName);
    sb.append("_").append(size).append("x").append(size).append(".jpg");
    return sb.toString();
  }

  /**
   * Public, Room and Tribe conversations get their own page names; every other type gets the
   * default chat page.
   */
  public static String getPageName(int conversationType) {
    String pageName = "WangXin_Chat";
    if (ConversationType.WxConversationType.Public.getValue() == conversationType) {
      pageName = "WangXin_AllspartChat";
    } else if (ConversationType.WxConversationType.Room.getValue() == conversationType) {
      pageName = "WangXin_MultiChat";
    } else if (ConversationType.WxConversationType.Tribe.getValue() == conversationType) {
      pageName = "WangXin_GroupChat";
    }
    return pageName;
  }

  /** 获取堆栈信息 */
  public static String getErrorInfoFromException(Throwable e) {
    // Full stack trace text, or null if printing the trace throws.
    String retVal = null;
    try {
      Writer writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      e.printStackTrace(printWriter);
      retVal = writer.toString();
    } catch (Throwable ex) {
    }
    return retVal;
  }
  
  /**
   * 0 or less gives "", above 99 gives "99+", so 100 shows "99+" and 5 shows "5".
   */
  public static String formatUnreadCounts(int unreadCounts) {
    if (unreadCounts <= 0) return "";
    else if (unreadCounts > 99) return "99+";
    return "" + unreadCounts;
  }
  
  /**
   * Existing markers are stripped first so a URL tagged again ends with exactly one marker; empty
   * input gives "".
   */
  public static String getSpecialItemUrl(String originUrl,boolean selfFlag){
    String retVal = "";
    if (!TextUtils.isEmpty(originUrl)) {
      //过滤可能存在 的标记，防止出现多次标记
      String itemUrl = getRawItemUrl(originUrl);
      itemUrl = selfFlag?(itemUrl+ITEM_URL_PREFIX_SELF):(itemUrl+ITEM_URL_PREFIX_OTHER);
      retVal = itemUrl;
    }
    return retVal;
  }
  
  public static String getRawItemUrl(String originUrl){
    String retVal = "";
    if (!TextUtils.isEmpty(originUrl)) {
      //过滤可能存在的标记
      String itemUrl = originUrl.replace(ITEM_URL_PREFIX_SELF, "");
      itemUrl = itemUrl.replace(ITEM_URL_PREFIX_OTHER, "");
      retVal = itemUrl;
    }
    return retVal;
  }
  /**
   * Checks only for the self marker, so URLs with the other marker or no marker give false.
   */
  public static boolean isSelfItemUrl(String originUrl){
    if(!TextUtils.isEmpty(originUrl)){
      if(originUrl.indexOf(ITEM_URL_PREFIX_SELF) != -1){
        return true;
      }
    }
    return false;
  }

  /**
   * Under an hour shows whole minutes rounded down, with 0 raised to 1: 30 s gives 1 and 125,000
   * ms gives 2. Otherwise both times are cut to local midnight. The same midnight shows HH:mm;
   * when the timestamp's midnight plus one day equals today's, the yesterday label comes before
   * HH:mm. Anything else uses the month/day/time pattern.
   */
  public static String getDiffTime(long timestamp,long nowTimestamp){
    long millisDiff = nowTimestamp - timestamp;
    String diffStr = "";
    if(millisDiff < 3600000){
      long minuteDiff = millisDiff/(60*1000);
      minuteDiff = minuteDiff == 0?1:minuteDiff;
      diffStr = minuteDiff + "分钟前";
    }else{
      Calendar todayCal = Calendar.getInstance();
      todayCal.setTimeInMillis(nowTimestamp);
      todayCal.set(Calendar.HOUR_OF_DAY, 0);
      todayCal.set(Calendar.MINUTE, 0);
      todayCal.set(Calendar.SECOND, 0);
      todayCal.set(Calendar.MILLISECOND,0);

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(timestamp);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND,0);
      if(todayCal.getTimeInMillis() == cal.getTimeInMillis()){//今天
        SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT,Locale.getDefault());
        diffStr = sdf.format(new Date(timestamp));
      }else{
        cal.add(Calendar.DAY_OF_MONTH, 1);
        if(todayCal.getTimeInMillis() == cal.getTimeInMillis()){//昨天
          StringBuilder yesterdayBuilder = new StringBuilder();
          yesterdayBuilder.append("昨天" + " ");
          SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT,Locale.getDefault());
          yesterdayBuilder.append(sdf.format(new Date(timestamp)));
          diffStr = yesterdayBuilder.toString();
        }else{
          SimpleDateFormat sdf = new SimpleDateFormat(DETAIL_FORMAT,Locale.getDefault());
          diffStr = sdf.format(new Date(timestamp));
        }
      }
    }

    return diffStr;
  }

  /**
   * The prefix is kept in the secure data store. On first use it is set to the current time in
   * seconds as a decimal string, so later calls return the same value. When the global context is
   * not an Application, null is returned.
   */
  public static String getDBKeyPrefix(){
    String prefix = null;
    Context context = IMChannel.getApplication();
    if(context instanceof Application){
      Application app = (Application)context;
      DynamicDataStore store = new DynamicDataStore(app);
      prefix = store.getString("dbkeyPrefix");
      if(TextUtils.isEmpty(prefix)){
        long time = System.currentTimeMillis();
        prefix = "" + (time/1000);
        store.putString("dbkeyPrefix", prefix);
      }
    }
    return prefix;
  }

  /**
   * On a new thread, copies databases/<dbName> from the app's data folder to the test path,
   * replacing any earlier copy. A toast is shown at each step, and the copy stops with a toast
   * when the database is missing or storage is not mounted.
   */
  public static void copyDataBaseToSdcard(final Context context,final String dbName){
    if(context == null || TextUtils.isEmpty(dbName)){
      return ;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        File databaseFile = new File(context.getFilesDir().getParentFile().getPath() + "/databases/" + dbName);
        if(!databaseFile.exists()){
          NotificationUtils.showToast("db不存在",context);
          return ;
        }
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)){
          NotificationUtils.showToast("sdcard 未准备好",context);
          return ;
        }
        NotificationUtils.showToast("正在复制DB...",context);
        File dir = new File(Constants.testDBPath);
        if(!dir.exists()){
          dir.mkdirs();
        }
        File backFile = new File(dir.getAbsolutePath(),dbName);
        if(backFile.exists()){
          backFile.delete();
        }
        FileTools.nioTransferCopy(databaseFile,backFile);
        NotificationUtils.showToast("复制成功，位于:"+backFile.getAbsolutePath(),context,Toast.LENGTH_LONG);
      }
    }).start();
  }

  /**
   * Splits on '&' and then on '='. Only pieces with exactly one key and one value are kept, so
   * "a=1&b=2&c&d=" gives {a=1, b=2}. A later duplicate key overwrites an earlier one, and values
   * are not URL-decoded.
   */
  public static Map<String,String> getQueryParams(String query){
    Map<String,String> map = new HashMap<String,String>();
    if(!TextUtils.isEmpty(query)){
      String[] params = query.split("&");
      if(params != null){
        for(String param : params){
          String[] keyValuePair = param.split("=");
          if(keyValuePair != null && keyValuePair.length == 2){
            map.put(keyValuePair[0], keyValuePair[1]);
          }
        }
      }
    }
    return map;
  }
  
  /**
   * Only above SDK 10. The stored value is returned only when URLUtil.isHttpUrl accepts it,
   * otherwise "".
   */
  public static String getDefaultTabUrl() {
    if(Build.VERSION.SDK_INT > 10){
      String extendUrl = PrefsTools.getStringPrefs(IMChannel.getApplication(),
    		  "TabExtendConfig", "");
      if(!TextUtils.isEmpty(extendUrl) && URLUtil.isHttpUrl(extendUrl)){
        return extendUrl;
      }
    }
    return "";
  }

  /**
   * The preference holds a JSON array of objects with "v" and "url". Empty or malformed JSON, or a
   * missing key in any entry scanned, ends the scan through JSONException and falls back to
   * getDefaultTabUrl.
   */
  public static String getNewTabUrl() {
    if(Build.VERSION.SDK_INT > 10){
      String extendUrls = PrefsTools.getStringPrefs(IMChannel.getApplication(),
        "TabExtendConfigItems", "");
      try{
        JSONArray extendArray = new JSONArray(extendUrls);
        for(int index =extendArray.length()-1;index>= 0;index--){
          JSONObject jsonObject = extendArray.getJSONObject(index);
          String minVersion = jsonObject.getString("v");
          String url = jsonObject.getString("url");
          String curVersion = IMChannel.getIMVersionCode();
          // Versions are compared numerically part by part, so "10.0" sorts after "9.0". The newest
          // entry, scanned from the end, whose "v" is not above the current version wins.
          if(CommonUtils.compareVer(curVersion, minVersion)>=0){
            return url;
          }
        }
      }catch(JSONException e){
        WxLog.w(TAG, e);
      }
    }
    return getDefaultTabUrl();
  }
  
  /**
   * Scans from the newest entry and returns the normal icon of the first entry whose "v" is not
   * above the current version and whose two icons are both non-empty. Entries with an empty icon
   * are skipped. Null is returned when none qualifies, on SDK 10 or lower, or on a JSON error.
   */
  public static String getThirdTabIconNormal(){
    if(Build.VERSION.SDK_INT > 10){
      String extendUrls = PrefsTools.getStringPrefs(IMChannel.getApplication(),
        "TabExtendConfigItems", "");
      try{
        JSONArray extendArray = new JSONArray(extendUrls);
        for(int index =extendArray.length()-1;index>= 0;index--){//从最新的配置开始迭代
          JSONObject jsonObject = extendArray.getJSONObject(index);
          String minVersion = jsonObject.getString("v");
          // The value is not kept, but the call still throws when "url" is missing, which ends the
          // whole scan.
          jsonObject.getString("url");
          String normalIcon = jsonObject.getString("normalIcon");
          String selectedIcon = jsonObject.getString("selectedIcon");
          String curVersion = IMChannel.getIMVersionCode();
          if(CommonUtils.compareVer(curVersion, minVersion)>=0){
            if(!TextUtils.isEmpty(normalIcon) && !TextUtils.isEmpty(selectedIcon)){
              return normalIcon;
            }
          }
        }
      }catch(JSONException e){
        WxLog.w(TAG, e);
      }
    }
    return null;
  }
  
  /**
   * Uses the same rules as getThirdTabIconNormal, so both methods pick the same entry and return
   * its two icons.
   */
  public static String getThirdTabIconSelected(){
    if(Build.VERSION.SDK_INT > 10){
      String extendUrls = PrefsTools.getStringPrefs(IMChannel.getApplication(),
        "TabExtendConfigItems", "");
      try{
        JSONArray extendArray = new JSONArray(extendUrls);
        for(int index =extendArray.length()-1;index>= 0;index--){//从最新的配置开始迭代
          JSONObject jsonObject = extendArray.getJSONObject(index);
          String minVersion = jsonObject.getString("v");
          jsonObject.getString("url");
          String normalIcon = jsonObject.getString("normalIcon");
          String selectedIcon = jsonObject.getString("selectedIcon");
          String curVersion = IMChannel.getIMVersionCode();
          if(CommonUtils.compareVer(curVersion, minVersion)>=0){
            if(!TextUtils.isEmpty(normalIcon) && !TextUtils.isEmpty(selectedIcon)){
              return selectedIcon;
            }
          }
        }
      }catch(JSONException e){
        WxLog.w(TAG, e);
      }
    }
    return null;
  }
  
  /**
   * True when the URL's authority contains one of two CDN host fragments and the text after the
   * last '_' is not a size suffix like "200x200.jpg" or a quality suffix like "q90.jpg". A URL
   * with no '_' counts as original, and a malformed URL gives false.
   */
  public static boolean isCdnImage(String imgUrl){
    boolean retVal = false;
    URL url = null;
    try {
      url = new URL(imgUrl);
    } catch (Exception e) {
    }
    if(url != null){
      String host = url.getAuthority();
      if(!TextUtils.isEmpty(host))
      if(host.contains("taobaocdn") || host.contains("alicdn")){
        int pos = imgUrl.lastIndexOf("_");
        if(pos >= 0){
          String imgSuffix = imgUrl.substring(pos+1);
          if(!imgSuffix.matches("(\\d+x\\d+.*)|([qQ]\\d+\\.jpg)")){
            retVal = true;
          }
        }else{
          retVal = true;
        }
      }
    }
    return retVal;
  }
  
  /**
   * Compares year, month and day in the device's default time zone.
   */
  public static boolean isSameDay(long time1,long time2){
    Calendar cal1 = Calendar.getInstance();
    cal1.setTimeInMillis(time1);

    Calendar cal2 = Calendar.getInstance();
    cal2.setTimeInMillis(time2);
    
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && 
        cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
        cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * 0xffffff is 16,777,215, the largest id generateViewId hands out.
   */
  static final int WRAP_LIMIT = 0xffffff;
  /** 为view生成2^24个不同的id，循环使用  */
  public static int generateViewId() {
    for (;;) {
      final int result = sNextGeneratedId.get();
      int newValue = result + 1;
      if (newValue > WRAP_LIMIT) {
        newValue = 1;
      }
      if (sNextGeneratedId.compareAndSet(result, newValue)) {
        return result;
      }
    }
  }
  
  /**
   * Builds a route intent for a map app with the destination's latitude, longitude and name, plus
   * fixed flags of 0. Setting the package means only that app can receive it.
   */
  public static Intent naviByGaode(final double lat, final double lon, final String naviName) {
    Intent intent = new Intent();
    intent.setData(Uri.parse("androidamap://route?"
        + "sourceApplication=" + "旺信" + "&"
        + "dlat=" + lat + "&"
        + "dlon=" + lon + "&"
        + "dname=" + naviName + "&"
        + "dev=" + 0 + "&"
        + "m=" + 0 + "&"
        + "t=" + 0 + "&"
        + "showType=" + 0));
    intent.setPackage("com.autonavi.minimap");
    return intent;
  }
  
  /**
   * Intent.getIntent parses the intent URI with its scheme and package parts; a URISyntaxException
   * is printed and gives null.
   */
  public static Intent naviByBaidu(final double lat, final double lon, final String naviName) {
    Intent retVal = null;
    StringBuilder builder = new StringBuilder()
    .append("intent://map/direction?")
    .append("destination=")
        .append(lat).append(',').append(lon)
        .append("&mode=driving");
    try {
      retVal = Intent.getIntent(builder.toString()
          + "&src=" + "旺信"
              + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    return retVal;
  }
	
	
	/**
	 * On a pool thread, runs "ps" through the shell and counts output lines whose last column is
	 * the app's package name. The report sent when more than one matches carries those lines, this
	 * pid and an account/uuid tag.
	 */
	public static void checkSameProcessExist(){
	  WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
      @Override
      public void run() {
        try{
          List<String> commandLine = new ArrayList<String>();
          commandLine.add("sh");
          commandLine.add("-c");
          commandLine.add("ps");
          ProcessBuilder processBuilder = new ProcessBuilder(commandLine);
          Process process = processBuilder.start();
          BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
          int total = 0;
          String line = null;
          String psLog = null;
          while ((line = reader.readLine()) != null) {
            // Counts only lines whose last column is the package name itself. A report is sent only
            // when more than one matches. Every failure is swallowed.
            String[] cols = line.trim().split("\\s+");
            if(cols[cols.length - 1].equals("com.alibaba.mobileim")){
              total++;
              psLog += line;
            }
          }
          // All output is read before waiting, so the child cannot block on a full pipe.
          process.waitFor();
          process.destroy();
          if(total > 1){//有多个同名进程，上报排查
            Properties properties = new Properties();
            properties.setProperty("processInfo", psLog);
            properties.setProperty("myPid", String.valueOf(android.os.Process.myPid()));
            //uuid信息，用于区分不同用户
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IMChannel.getApplication());
            String uid_uuid = prefs.getString("login_uuid", "");
            // Account id, an underscore, then the stored uuid, each left out when empty; for
            // example "_" when both are empty.
            String info = "";
            String uid = WangXinApi.getInstance().getAccount().getAccount();
            info = TextUtils.isEmpty(uid)?info:info + uid;
            info += "_";
            info = TextUtils.isEmpty(uid_uuid)?info:info + uid_uuid;
            properties.setProperty("uid_uuid",info);
            TBS.Ext.commitEvent("debug_checkSameProcessExist", properties);
          }
        }catch (Throwable e){
        }
      }
	  },true);
	}


  /**
   * 距离上次时间大于interval毫秒后，在线程池中执行event
   */
  public static void doSomethingAfterInterval(String key,long interval,Runnable event){
    // A stored time of -1 means the work has never run. The new time is saved before the event is
    // queued, so an event that fails is not retried until the interval has passed again. Example:
    // an interval of 3,600,000 with the last run one hour and one millisecond ago runs again.
    long currentTime = System.currentTimeMillis();
    long lastTime = PrefsTools.getLongPrefs(IMChannel.getApplication(),key,-1);
    if(lastTime == -1 || currentTime-lastTime > interval){
      PrefsTools.setLongPrefs(IMChannel.getApplication(), key, currentTime);
      WXThreadPoolMgr.getInstance().execute(event);
    }
  }

  /**
   * Same as doSomethingAfterInterval, but the work runs at most once per calendar day in the
   * device's time zone.
   */
  public static void doSomethingInDifferentDay(String key,Runnable event){
    long currentTime = System.currentTimeMillis();
    long lastTime = PrefsTools.getLongPrefs(IMChannel.getApplication(),key,-1);
    if(lastTime == -1 || !isSameDay(currentTime,lastTime)){
      PrefsTools.setLongPrefs(IMChannel.getApplication(), key, currentTime);
      WXThreadPoolMgr.getInstance().execute(event);
    }
  }

  /**
   * 匹配移动图片域名，并做切图。其余地址不做处理。
   * */
  public static String mobilePicCut(String url,int xCut,int yCut) {
    // Blank input gives null, and URLs that do not match the CDN pattern come back unchanged.
    // Matching URLs lose a trailing webp suffix, are moved to https, get a single image host, and
    // then have their size suffix replaced or added. Example with 100 and 100: a path ending
    // "a.jpg_400x400q90.jpg" ends "a.jpg_100x100xz.jpg", and one ending "a.jpg" gains
    // "_100x100xz.jpg".
    if(StringUtils.isBlank(url)){
      return null;
    }
    String addString = "_" + xCut + "x" + yCut + "xz.jpg";
    if(Pattern.matches("\\S+((alicdn.com)|(taobaocdn.com)|(tbcdn.cn)|(daily))(\\S+)",url)){
      url = url.replaceAll("_.webp$", "");
      // 统一走https
      url = url.replaceAll("^http://", "https://");
      // 统一cdn域名
      url = url.replaceAll("(img\\d{0,2}).(taobaocdn|alicdn).com", "img.alicdn.com");
      if(!Pattern.matches("\\S+_\\d+x\\d+(xz)?([qQ]\\d{1,2})?.jpg$",url)){
        return url + addString;
      }else{
        return url.replaceAll("_\\d+x\\d+(xz)?([qQ]\\d{1,2})?.jpg$", addString);
      }

    }
    else{
      return url;
    }
  }

  /**
   * 返回打包时间
   */
  public static final String getPackageTime() {
    // Reads the packageTime string resource through BuiltConfig, using the global app from
    // SysUtil.
    return BuiltConfig.getString(SysUtil.sApp, R.string.packageTime);
  }
  
  /**
   * Clamps input into the range: (15, 0, 10) gives 10, (-3, 0, 10) gives 0 and (5, 0, 10) gives 5.
   * A left boundary above the right one throws.
   */
  public static int getValueOrBoundary(int input, int leftBoundary, int rightBoundary){
    if (leftBoundary > rightBoundary) {
      throw new RuntimeException("RightBoundary must be larger than the left");
    }
    return input < leftBoundary ? leftBoundary : input > rightBoundary ? rightBoundary : input;
  }


  /**
   * Above 999 gives "999+"; anything else, including negative numbers, is printed as is.
   */
  public static final String getQuestionNumber(long num) {
    return num > 999 ? "999+" : String.valueOf(num);
  }

  /**
   * Debug builds throw so the missing core is noticed at once; release builds only log an error.
   */
  public static void resolveNoCoreInWxAccountError() {
    if(IMChannel.DEBUG) {
      throw new RuntimeException("WangXinAccount中IMCore为空");
    } else {
      WxLog.e(TAG, "WangXinAccount中IMCore为空");
    }
  }
}
