/*
 * Static helpers for a chat client: great-circle distance and its display text, relative and
 * absolute time labels, abbreviated fan counts, playback time and progress conversions, input
 * checks, CDN thumbnail URL suffixes chosen by network type, system calendar events, dp/sp/px
 * conversion, and small parsing, JSON and clipboard helpers. Most methods stand alone.
 * getDistanceStringFrom builds on gps2m and the current location from LBSManager. The CDN methods
 * read the network state from the WangXinApi singleton. All time formatting uses
 * Calendar.getInstance(), so labels follow the device's default time zone and clock.
 */
package com.alibaba.mobileim.gingko.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.SysUtil;
import com.amap.api.location.AMapLocation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
  /**
   * Equatorial radius in meters used by gps2m; the distance it returns scales linearly with this
   * value.
   */
  private final static double EARTH_RADIUS = 6378137.0;
  private static Typeface mTypeface;

  /**
   * 根据两个位置的经纬度来计算两地的距离（单位为米）
   **/
  public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
    // Haversine formula: a is the latitude difference and b the longitude difference, both in
    // radians, and s is the central angle. Example: two points one degree of latitude apart give s
    // ≈ 0.0174533 rad, which times EARTH_RADIUS is ≈ 111319.5 m.
    double radLat1 = (lat_a * Math.PI / 180.0);
    double radLat2 = (lat_b * Math.PI / 180.0);
    double a = radLat1 - radLat2;
    double b = (lng_a - lng_b) * Math.PI / 180.0;
    double s =
        2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
            * Math.pow(Math.sin(b / 2), 2)));
    s = s * EARTH_RADIUS;
    // Rounds to four decimal places by scaling by 10000, rounding to a long and dividing back.
    s = Math.round(s * 10000) / 10000.0;
    return s;
  }

  /**
   * Labels a timestamp against the device clock. Today gives HH:mm, one day earlier gives 昨天
   * HH:mm, two days earlier gives 前天 HH:mm, and anything else gives yyyy-MM-dd. Zero or negative
   * input returns an empty string.
   */
  public static String convertTribeListTime(long ts) {
    if (ts <= 0) {
      return "";
    } else {
      Calendar sNow = Calendar.getInstance();
      Calendar sDate = Calendar.getInstance();
      sDate.setTimeInMillis(ts);
      if (sDate.get(Calendar.YEAR) == sNow.get(Calendar.YEAR)
          && sDate.get(Calendar.MONTH) == sNow.get(Calendar.MONTH)
          && sDate.get(Calendar.DATE) == sNow.get(Calendar.DATE)) {
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
        return sdf3.format(sDate.getTime());
      } else if (sDate.get(Calendar.YEAR) == sNow.get(Calendar.YEAR)
          && sDate.get(Calendar.MONTH) == sNow.get(Calendar.MONTH)
          && sDate.get(Calendar.DATE) == sNow.get(Calendar.DATE) - 1) {
        SimpleDateFormat sdf3 = new SimpleDateFormat("昨天 HH:mm");
        return sdf3.format(sDate.getTime());
      } else if (sDate.get(Calendar.YEAR) == sNow.get(Calendar.YEAR)
          && sDate.get(Calendar.MONTH) == sNow.get(Calendar.MONTH)
          && sDate.get(Calendar.DATE) == sNow.get(Calendar.DATE) - 2) {
        SimpleDateFormat sdf3 = new SimpleDateFormat("前天 HH:mm");
        return sdf3.format(sDate.getTime());
      } else {
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf3.format(sDate.getTime());
      }
    }
  }
  
  /**
   * Maps Calendar.DAY_OF_WEEK (SUNDAY through SATURDAY) to the app's weekday string resources.
   */
  public static String getWeekNameInChinese(Context context, Calendar aCalendar) {
      int sWeekday = aCalendar.get(Calendar.DAY_OF_WEEK);
      String sWeekname = "";
      switch (sWeekday) {
      case Calendar.SUNDAY:
          sWeekname = context.getResources().getString(R.string.sunday_in_zhou);
          break;
      case Calendar.MONDAY:
          sWeekname = context.getResources().getString(R.string.monday_in_zhou);
          break;
      case Calendar.TUESDAY:
          sWeekname = context.getResources().getString(R.string.tuesday_in_zhou);
          break;
      case Calendar.WEDNESDAY:
          sWeekname = context.getResources().getString(R.string.wednesday_in_zhou);
          break;
      case Calendar.THURSDAY:
          sWeekname = context.getResources().getString(R.string.thursday_in_zhou);
          break;
      case Calendar.FRIDAY:
          sWeekname = context.getResources().getString(R.string.friday_in_zhou);
          break;
      case Calendar.SATURDAY:
          sWeekname = context.getResources().getString(R.string.saturday_in_zhou);
          break;
      }
      return sWeekname;
  }
  
  /**
   * Adds 1 to the month because Calendar.MONTH is 0-based. displayHour takes precedence: when it
   * is true, the weekday and H:mm are always included, e.g. March 5 at 14:07 gives "3-5 (weekday)
   * 14:07". When it is false, displayWeekDay chooses between "3-5" and "3-5 (weekday)".
   */
  public static String getTimeStringFromUnixTime(Context context, long ts, boolean displayHour, boolean displayWeekDay) {
      Calendar sCalendar = Calendar.getInstance();
      sCalendar.setTimeInMillis(ts);
      int sMonth = sCalendar.get(Calendar.MONTH);
      int sDate = sCalendar.get(Calendar.DATE);
      int sWeekday = sCalendar.get(Calendar.DAY_OF_WEEK);
      String sWeekname = "";
      switch (sWeekday) {
      case Calendar.SUNDAY:
          sWeekname = context.getResources().getString(R.string.sunday_in_zhou);
          break;
      case Calendar.MONDAY:
          sWeekname = context.getResources().getString(R.string.monday_in_zhou);
          break;
      case Calendar.TUESDAY:
          sWeekname = context.getResources().getString(R.string.tuesday_in_zhou);
          break;
      case Calendar.WEDNESDAY:
          sWeekname = context.getResources().getString(R.string.wednesday_in_zhou);
          break;
      case Calendar.THURSDAY:
          sWeekname = context.getResources().getString(R.string.thursday_in_zhou);
          break;
      case Calendar.FRIDAY:
          sWeekname = context.getResources().getString(R.string.friday_in_zhou);
          break;
      case Calendar.SATURDAY:
          sWeekname = context.getResources().getString(R.string.saturday_in_zhou);
          break;
      }
      String timeString = null;
      if (displayHour) {
          int sHour = sCalendar.get(Calendar.HOUR_OF_DAY);
          int sMinute = sCalendar.get(Calendar.MINUTE);
          // Only the minute is zero-padded, so 9:05 prints as "9:05", not "09:05".
          timeString = (sMonth + 1) + "-" + sDate + " (" + sWeekname + ") " + sHour + ":"
                              + String.format("%02d", sMinute);
      } else if (!displayWeekDay) {
          timeString = (sMonth + 1) + "-" + sDate;
      } else {
          timeString = (sMonth + 1) + "-" + sDate + " (" + sWeekname + ")";
      }
      return timeString;
  }

  /**
   * Month-day only, with no Context needed, e.g. December 31 gives "12-31".
   */
  public static String getTimeStringFromUnixTime(long ts) {
    Calendar sCalendar = Calendar.getInstance();
    sCalendar.setTimeInMillis(ts);
    int sMonth = sCalendar.get(Calendar.MONTH);
    int sDate = sCalendar.get(Calendar.DATE);
    return sMonth + 1 + "-" + sDate;
  }
  
  /**
   * Default form, with both hour and weekday shown.
   */
  public static String getTimeStringFromUnixTime(Context context, long ts) {
      return getTimeStringFromUnixTime(context, ts, true, true);
  }

  /**
   * Counts from 1 to 9999 return the original text unchanged. Empty text and text that does not
   * parse both yield "0".
   */
  public static String getFansCount(String fansCount) {
    if (TextUtils.isEmpty(fansCount)) {
      fansCount = "0";
    } else {
      int count;
      try {
        count = Integer.parseInt(fansCount);
      } catch (Throwable e) {
        fansCount = "0";
        return fansCount;
      }
      // Counts from 10000 up become 万 units. Below 100000 they keep one truncated decimal: 12345
      // gives "1.2万" and 10500 gives "1万". From 100000 they are rounded to whole units: 125000
      // gives "13万". Non-positive counts give "0".
      if (count <= 0 || count >= 10000) {
        if (count >= 10000 && count < 100000) {
          int k = (count % 10000 / 1000);
          if (k == 0) {
            fansCount = (count / 10000) + "万";
          } else {
            fansCount = (count / 10000) + "." + k + "万";
          }
        } else if (count >= 100000) {
          fansCount = Math.round(count / 10000f) + "万";
        } else {
          fansCount = "0";
        }
      }
    }
    return fansCount;
  }

  /**
   * A negative reference is returned as its own number text. Otherwise, if Util.isSameDay puts
   * both times on the same day, the elapsed seconds give 刚刚 under a minute, N分钟前 under an hour,
   * and N小时前 beyond that, truncated; e.g. 5400 s gives 1小时前. Different days reuse the day labels
   * of convertTribeListTime, measured from the device clock rather than from source.
   */
  public static String convertTime(long reference, long source) {
    String retStr;
    if (reference < 0) {
      retStr = String.valueOf(reference);
    } else {
      // If source is earlier than reference, t is negative, which lands in the 刚刚 branch because
      // t/60 is not positive.
      int t = (int) ((source - reference) / 1000); // 时间差，以秒为单位
      if (Util.isSameDay(reference, source)) { // 同一天内发送消息的时间
        if (t < 3600) {
          int temp = (int) (t / 60);
          if (temp <= 0) {
            retStr = "刚刚";
          } else {
            retStr = temp + "分钟前";
          }
        } else { // 一个小时前发的消息
          int temp = (int) (t / 3600);
          retStr = temp + "小时前";
        }
      } else { // 不在同一天，以时间为单位显示
        Calendar sNow = Calendar.getInstance();
        Calendar sDate = Calendar.getInstance();
        sDate.setTimeInMillis(reference);
        if (sDate.get(Calendar.YEAR) == sNow.get(Calendar.YEAR)
            && sDate.get(Calendar.MONTH) == sNow.get(Calendar.MONTH)
            && sDate.get(Calendar.DATE) == sNow.get(Calendar.DATE)) {
          SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
          retStr = sdf3.format(sDate.getTime());
        } else if (sDate.get(Calendar.YEAR) == sNow.get(Calendar.YEAR)
            && sDate.get(Calendar.MONTH) == sNow.get(Calendar.MONTH)
            && sDate.get(Calendar.DATE) == sNow.get(Calendar.DATE) - 1) {
          SimpleDateFormat sdf3 = new SimpleDateFormat("昨天 HH:mm");
          retStr = sdf3.format(sDate.getTime());
        } else if (sDate.get(Calendar.YEAR) == sNow.get(Calendar.YEAR)
            && sDate.get(Calendar.MONTH) == sNow.get(Calendar.MONTH)
            && sDate.get(Calendar.DATE) == sNow.get(Calendar.DATE) - 2) {
          SimpleDateFormat sdf3 = new SimpleDateFormat("前天 HH:mm");
          retStr = sdf3.format(sDate.getTime());
        } else {
          SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
          retStr = sdf3.format(sDate.getTime());
        }
      }
    }
    return retStr;
  }

  /**
   * Returns empty text when LBSManager has no current location. The arguments arrive as longitude
   * then latitude, but gps2m takes latitude first, so they are swapped at the call. Up to 1000 m
   * gives the in-one-km string. Up to 100 km gives one decimal place, e.g. 2360 m gives "2.4km".
   * Beyond that, the over-100-km string is used.
   */
  public static String getDistanceStringFrom(Context context, double longitude, double latitude) {
    double distance = 0;
    AMapLocation loc = LBSManager.getInstance().getCurrentLocation();
    if (loc == null) {
      return "";
    } else {
      distance = gps2m(loc.getLatitude(), loc.getLongitude(), latitude, longitude);
    }
    if (distance <= 1000) {
      return context.getResources().getString(R.string.in_one_km);
    } else if (distance > 1000 && distance <= 100000) {
      return String.format("%.1f", distance / 1000) + "km";
    } else {
      return context.getResources().getString(R.string.over_100_km);
    }
  }

  /**
   * Formats milliseconds as mm:ss, dropping partial seconds and never wrapping into hours, e.g.
   * 3725000 ms gives "62:05".
   */
  public static String getPlayTime(long pos) {
    int totalSeconds = (int) (pos / 1000);
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds % 60;
    StringBuilder builder = new StringBuilder(minutes > 9 ? "" + minutes : "0" + minutes);
    return builder.append(":").append(seconds > 9 ? "" + seconds : "0" + seconds).toString();
  }

  /**
   * Both durations are truncated to whole seconds before dividing, and the percentage is then
   * truncated. Example: 45500 of 180000 ms gives 45/180·100 = 25.
   */
  public static int getProgressPercentage(long currentDuration, long totalDuration) {
    Double percentage = (double) 0;

    long currentSeconds = (int) (currentDuration / 1000);
    long totalSeconds = (int) (totalDuration / 1000);

    // calculating percentage
    percentage = (((double) currentSeconds) / totalSeconds) * 100;

    // return percentage
    return percentage.intValue();
  }

  /**
   * Inverse of getProgressPercentage: takes progress percent of the total, rounded down to whole
   * seconds. Example: 25 of 185000 ms gives 185·0.25 = 46.25, which becomes 46, returned as 46000
   * ms.
   */
  public static int progressToTimer(int progress, int totalDuration) {
    int currentDuration = 0;
    totalDuration = totalDuration / 1000;
    currentDuration = (int) (totalDuration * ((double) progress / 100.0));
    return currentDuration * 1000;
  }

  /**
   * Returns false as soon as any character from the ASCII or full-width punctuation class below
   * appears anywhere in the name. Letters, digits and spaces pass. The pattern is recompiled on
   * every call.
   */
  public static boolean isStringValid(String name) {
    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    Pattern pattern = Pattern.compile(regEx);
    Matcher matcher = pattern.matcher(name);
    if (matcher.find()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Accepts exactly 11 characters that start with '1' and contain only ASCII digits. For example
   * "12345678901" passes, while "+8612345678901" fails on length.
   */
  public static boolean isPhoneNumValid(String mPhoneNum) {
    if (mPhoneNum.length() != 11 || mPhoneNum.charAt(0) != '1')
      return false;
    String pattern = "[0-9]*"; /* 正则判断 */
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(mPhoneNum);
    return m.matches();
  }
  
  /**
   * Quality suffixes for CDN thumbnails: this one is used on Wi-Fi, MOBILE_QUALITY otherwise.
   */
  private static final String WIFI_QUALITY = "q90";

  private static final String MOBILE_QUALITY = "q30";

  private static String mCDNSize = null;

  /**
   * Looks up a cached image by the MD5 of its URL, first under Constants.imageRootPath and then
   * under the storage root. The fallback path is returned even if that file is also absent, so
   * callers must check that it exists.
   */
  public static String getLocalImagePath(String aImageUrl) {
    String path = WXUtil.getMD5Value(aImageUrl);
    File f = new File(Constants.imageRootPath, path);
    if (!f.exists()) {
      f = new File(StorageConstant.getRootPath(), path);
    }
    return f.getAbsolutePath();
  }
  
  /**
   * Same lookup as getLocalImagePath, but returns the File itself; the result may still not exist.
   */
  public static File getLocalImageFile(String aImageUrl) {
      String path = WXUtil.getMD5Value(aImageUrl);
      File f = new File(Constants.imageRootPath, path);
      if (!f.exists()) {
        f = new File(StorageConstant.getRootPath(), path);
      }
      return f;
    }

  /**
   * Only URLs that Util.isCdnImage accepts are changed: the trimmed URL gets
   * _{size}x{size}{quality}.jpg appended, and the view's default width is set. Any existing size
   * suffix is not checked, so a second call appends another one.
   */
  public static String getCdnThumbURL(WXNetworkImageView weImageView, String url, int size) {
    if (Util.isCdnImage(url)) {
      String quality;
      if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
        quality = WIFI_QUALITY;
      } else {
        quality = MOBILE_QUALITY;
      }
      StringBuilder imageBuilder = new StringBuilder();
      imageBuilder.append(url.trim()).append("_").append(size).append("x").append(size)
          .append(quality).append(".jpg");
      url = imageBuilder.toString();
      if (weImageView != null) {
        weImageView.setDefaultWidth(size);
      }
    }
    return url;
  }

  /**
   * Same suffixing as getCdnThumbURL, but applied to any non-empty URL without the CDN check.
   * Empty or null input returns null.
   */
  public static String getCdnThumbUrl(WXNetworkImageView weImageView, String url, int size) {
    if (!TextUtils.isEmpty(url)) {
      String quality;
      if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
        quality = WIFI_QUALITY;
      } else {
        quality = MOBILE_QUALITY;
      }
      StringBuilder imageBuilder = new StringBuilder();
      imageBuilder.append(url.trim()).append("_").append(size).append("x").append(size)
          .append(quality).append(".jpg");
      url = imageBuilder.toString();
      if (weImageView != null) {
        weImageView.setDefaultWidth(size);
      }
    } else {
      url = null;
    }
    return url;
  }

  /**
   * Leaves the URL untrimmed and adds the suffix only when the text after the last underscore does
   * not already look like digits x digits, so repeated calls do not stack suffixes. The view width
   * is set for every CDN URL, whether suffixed or not.
   */
  public static String getCustomCdnThumbURL(WxCustomNetworkImageView weImageView, String url,
      int size) {

    if (Util.isCdnImage(url)) {
      String quality;
      if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
        quality = WIFI_QUALITY;
      } else {
        quality = MOBILE_QUALITY;
      }
      // 已经打过标记了，不再继续进行标记,判断依据为在最有一个_后面形如：123x456的话，表示有标记了
      boolean haskckTag = false;
      int index = url.lastIndexOf("_");
      if (index >= 0) {
        String tmp = url.substring(index + 1);
        // Example: "a_120x120q90.jpg" has the tail "120x120q90.jpg", which matches, so nothing is
        // appended; "a_b.png" does not match.
        if (tmp.matches("\\d+x\\d+.*(\\.jpg)?")) {
          haskckTag = true;
        }
      }

      StringBuilder imageBuilder = new StringBuilder();
      imageBuilder.append(url);
      if (!haskckTag) {
        imageBuilder.append("_").append(size).append("x").append(size).append(quality)
            .append(".jpg");

      }
      url = imageBuilder.toString();
      if (weImageView != null) {
        weImageView.setDefaultWidth(size);
      }
    }
    return url;
  }

  public static String getCustomCdnThumbURL(String url, int size) {
    if (url != null && !url.startsWith("http"))
      url = "http:" + url;
    if (Util.isCdnImage(url)) {
      String quality;
      if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
        quality = WIFI_QUALITY;
      } else {
        quality = MOBILE_QUALITY;
      }
      // 已经打过标记了，不再继续进行标记,判断依据为在最有一个_后面形如：123x456的话，表示有标记了
      boolean haskckTag = false;
      int index = url.lastIndexOf("_");
      if (index >= 0) {
        String tmp = url.substring(index + 1);
        if (tmp.matches("\\d+x\\d+.*(\\.jpg)?")) {
          haskckTag = true;
        }
      }

      StringBuilder imageBuilder = new StringBuilder();
      imageBuilder.append(url);
      if (!haskckTag) {
        imageBuilder.append("_").append(size).append("x").append(size).append(quality)
            .append(".jpg");

      }
      url = imageBuilder.toString();
    }
    return url;
  }

  /**
   * Events table of the system calendar provider, used by both the delete and insert methods.
   */
  private static String calenderEventURL = "content://com.android.calendar/events";

  /**
   * 根据标题和提醒内容删除系统日历
   * 
   * @param title
   * @param content
   * @return 是否删除了事件
   */
  public static boolean deleteCalendarByInfo(Context aContext, String title, String content) {
    // Deletes every event whose title and description match exactly, passed as selection
    // arguments. Returns true when at least one row was removed.
    boolean ret = false;
    Uri uri = Uri.parse(calenderEventURL);
    ContentResolver cr = aContext.getContentResolver();
    int result = cr.delete(uri, "title= ? and description = ?", new String[] {title, content});
    if (result > 0) {
      ret = true;
    }
    return ret;
  }

  /**
   * If the calendars query finds no rows, a local calendar is inserted with CALLER_IS_SYNCADAPTER
   * and the account name and type, which the calendar provider requires for creating calendars. It
   * then re-queries and uses the first calendar's _ID, adds the event, and adds a reminder keyed
   * by the new event id. Returns false when no calendar exists or the event insert returns null;
   * the reminder insert's result is not checked.
   */
  public static boolean insertCalendarIntoSystem(Context aContext, String title, String content,
      String address, long startTimeMillis, long endTimeMillis) {
    boolean ret = false;
    Uri calendars = Uri.parse("content://com.android.calendar/calendars");
    Cursor managedCursor = aContext.getContentResolver().query(calendars, null, null, null, null);
    if (managedCursor == null || managedCursor.getCount() <= 0) {
      TimeZone timeZone = TimeZone.getDefault();
      /** 插入账户 **/
      ContentValues value = new ContentValues();
      value.put(CalendarContract.Calendars.NAME, "Wangxin");
      value.put(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@mail.example");
      value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");
      value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Wangxin");
      value.put(CalendarContract.Calendars.VISIBLE, 1);
      value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);
      value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
      value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
      value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
      value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar@mail.example");
      value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

      Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
      calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
          .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@mail.example")
          .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange").build();

      aContext.getContentResolver().insert(calendarUri, value);
    }
    // The first cursor is closed before the re-query so it is not left open.
    if (managedCursor != null) {
      managedCursor.close();
    }
    // Queried again so that a calendar inserted just above is visible.
    managedCursor = aContext.getContentResolver().query(calendars, null, null, null, null);
    if (managedCursor != null && managedCursor.getCount() > 0) {
      managedCursor.moveToFirst();
      String accountId = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Calendars._ID));

      /** 添加事件跟提醒 **/
      ContentValues event = new ContentValues();
      event.put(CalendarContract.Events.TITLE, title);
      event.put(CalendarContract.Events.DESCRIPTION, content);
      event.put(CalendarContract.Events.CALENDAR_ID, accountId);
      event.put(CalendarContract.Events.EVENT_LOCATION, address);
      event.put(CalendarContract.Events.DTSTART, startTimeMillis);
      event.put(CalendarContract.Events.DTEND, endTimeMillis);
      event.put(CalendarContract.Events.HAS_ALARM, 1);
      event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

      Uri newEvent = aContext.getContentResolver().insert(Uri.parse(calenderEventURL), event);
      if (newEvent == null) {
        managedCursor.close();
        return false;
      }
      // The new event's numeric id is the last path segment of the content URI returned by the
      // insert.
      long id = Long.parseLong(newEvent.getLastPathSegment());

      /** 添加提醒 **/
      ContentValues values = new ContentValues();
      // 作为内键值
      values.put("event_id", id);
      // The reminder fires 120 minutes before DTSTART.
      values.put("minutes", 120);
      aContext.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"),
          values);
      if (managedCursor != null) {
        managedCursor.close();
      }
      ret = true;
    } else {
      if (managedCursor != null) {
        managedCursor.close();
      }
      ret = false;
    }
    return ret;
  }
  
  /**
   * 根据手机的分辨率从 sp 的单位 转成为 px
   */
  public static int sp2px(Context context, float spValue) {
      // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 14 sp at a scaledDensity of
      // 3.0 gives 42. scaledDensity includes the user's font scale.
      final float scale = context.getResources().getDisplayMetrics().scaledDensity;
      return (int) (spValue * scale + 0.5f);
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  public static int dip2px(Context context, float dpValue) {
      // A null context falls back to SysUtil.sApp.
      if (context == null) {
          context = SysUtil.sApp
                  ;
      }
      // Example: 1.5 dp at a density of 2.75 gives 4.125 + 0.5, truncated to 4.
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (dpValue * scale + 0.5f);
  }

  /**
   * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
   */
  public static int px2dip(Context context, float pxValue) {
      if (context == null) {
          context = SysUtil.sApp;
      }
      final float scale = context.getResources().getDisplayMetrics().density;
      // Example: 100 px at a density of 3.0 gives 33.33 + 0.5, truncated to 33.
      return (int) (pxValue / scale + 0.5f);
  }
  
  /**
   * Strips trailing zeros and then a trailing dot, but only when a dot appears after the first
   * character. "12.500" gives "12.5", "3.00" gives "3", and "100" is unchanged.
   */
  public static String subZeroAndDot(String s) {
      if (s.indexOf(".") > 0) {
          s = s.replaceAll("0+?$", "");
          s = s.replaceAll("[.]$", "");
      }
      return s;
  }
  
  /**
   * @param actionList
   * @return
   * {"action":[...]}字符串
   */
  public static String getActionParam(List<String> actionList) {
      // Keeps list order, e.g. ["a","b"] gives {"action":["a","b"]}. A JSONException is only
      // printed, and whatever was built so far is returned.
      JSONObject paramJson = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      try {
          for (int i = 0; i < actionList.size(); i++) {
              String action = actionList.get(i);
              jsonArray.put(i, action);
          }
          paramJson.put("action", jsonArray);
      } catch (JSONException e) {
          e.printStackTrace();
      }
      return paramJson.toString();
  }
  
  /**
   * Returns defaultValue instead of throwing for null, empty, non-numeric or out-of-range text.
   */
  public static int parseInt(@Nullable String value, int defaultValue) {
      try {
          return Integer.parseInt(value);
      } catch(Exception ignore) {
          
      }
      return defaultValue;
  }
  
  /**
   * Uses the android.text ClipboardManager API. Any exception, including a failed cast, returns
   * false.
   */
  public static boolean copyTextToClipboard(Context ctx, String text) {
      try {
          ClipboardManager clip = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
          clip.setText(text);
          return true;
      } catch (Exception e) {
      }
      return false;
  }
  
  /**
   * Equal timestamps count as the same day even when zero or negative; otherwise any non-positive
   * value gives false. Local date fields are compared, so 23:59 and 00:01 the next day are
   * different days.
   */
  public static boolean isInSameDay(long msgTime1, long msgTime2) {
      if (msgTime1 == msgTime2) {
          return true;
      }
      if (msgTime1 <= 0 || msgTime2 <= 0) {
          return false;
      }
      Calendar sDate1 = Calendar.getInstance();
      sDate1.setTimeInMillis(msgTime1);
      int day1 = sDate1.get(Calendar.DAY_OF_MONTH);
      int month1 = sDate1.get(Calendar.MONTH);
      int year1 = sDate1.get(Calendar.YEAR);

      Calendar sDate2 = Calendar.getInstance();
      sDate2.setTimeInMillis(msgTime2);
      int day2 = sDate2.get(Calendar.DAY_OF_MONTH);
      int month2 = sDate2.get(Calendar.MONTH);
      int year2 = sDate2.get(Calendar.YEAR);

      if (day1 == day2 && month1 == month2 && year1 == year2) {
          return true;
      }
      return false;
  }

}
