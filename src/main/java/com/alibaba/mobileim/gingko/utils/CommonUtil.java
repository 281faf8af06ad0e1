/*
 * Static helpers for display text and device services: Chinese relative-time and date labels, CDN
 * thumbnail URL suffixes, coordinate distance and its label, follower-count abbreviation, media
 * progress math, density conversions, input checks, local image cache paths, and calendar and
 * clipboard access. Each call stands alone with no required order. getCommonLocationAddr feeds
 * getDistanceStringFrom, which computes through gps2m against the LBSManager fix. The two calendar
 * methods share the events URI field, and the CDN helpers read the WangXinApi network state at
 * call time to pick image quality.
 */
package com.alibaba.mobileim.gingko.utils;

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
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.lightservice.LightServiceEnableManager;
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
     * Content URI of the system calendar events table, used both to insert events and to delete
     * them by title and description.
     */
    private static String calenderEventURL = "content://com.android.calendar/events";
    /**
     * Equatorial radius in metres; gps2m scales its central angle by this, so results are in
     * metres.
     */
    private static final double EARTH_RADIUS = 6378137;
    private static Typeface mTypeface;
    private static String mCDNSize;

    /**
     * Great-circle distance in metres by the haversine formula from inputs in degrees, rounded to
     * four decimal places. Example: (30, 120) to (31, 120) gives a central angle of one degree,
     * 0.0174533 rad, times 6378137, about 111319.49 m.
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b,
                               double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Relative label for a past timestamp against current, both in milliseconds: on the same day
     * it is minutes or hours ago, otherwise a clock time, a yesterday or day-before label, or a
     * full date. Negative times are returned as their digits.
     */
    public static String convertTime(long time, long current) {
        if (time < 0) {
            return String.valueOf(time);
        }
        int s = (int) ((current - time) / 1000);
        if (Util.isSameDay(time, current)) {
            // Example: 150 s old gives 150/60 = 2, so "2分钟前"; under 60 s gives "刚刚"; 7300 s gives
            // 7300/3600 = 2 hours.
            if (s < 60 * 60) {
                if (s / 60 <= 0) {
                    return "刚刚";
                } else {
                    return (s / 60) + "分钟前";
                }
            } else {
                return (s / (60 * 60)) + "小时前";
            }
        } else {
            // These buckets compare against the device clock's date from Calendar.getInstance, not
            // against the current argument; yesterday and the day before are matched as the same
            // year and month with day-of-month one or two lower.
            Calendar today = Calendar.getInstance();
            Calendar other = Calendar.getInstance();
            other.setTimeInMillis(time);
            if (other.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && other.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && other.get(Calendar.DAY_OF_MONTH) == today
                    .get(Calendar.DAY_OF_MONTH)) {
                return new SimpleDateFormat("HH:mm").format(other.getTime());
            } else if (other.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && other.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && other.get(Calendar.DAY_OF_MONTH) == today
                    .get(Calendar.DAY_OF_MONTH) - 1) {
                return new SimpleDateFormat("昨天 HH:mm").format(other.getTime());
            } else if (other.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && other.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && other.get(Calendar.DAY_OF_MONTH) == today
                    .get(Calendar.DAY_OF_MONTH) - 2) {
                return new SimpleDateFormat("前天 HH:mm").format(other.getTime());
            } else {
                return new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
            }
        }
    }

    /**
     * Same date buckets as the not-same-day part of convertTime, without relative minutes or
     * hours; zero or negative times give an empty string.
     */
    public static String convertTribeListTime(long time) {
        if (time <= 0) {
            return "";
        }

        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        if (other.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && other.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && other.get(Calendar.DAY_OF_MONTH) == today
                .get(Calendar.DAY_OF_MONTH)) {
            return new SimpleDateFormat("HH:mm").format(other.getTime());
        } else if (other.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && other.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && other.get(Calendar.DAY_OF_MONTH) == today
                .get(Calendar.DAY_OF_MONTH) - 1) {
            return new SimpleDateFormat("昨天 HH:mm").format(other.getTime());
        } else if (other.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && other.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && other.get(Calendar.DAY_OF_MONTH) == today
                .get(Calendar.DAY_OF_MONTH) - 2) {
            return new SimpleDateFormat("前天 HH:mm").format(other.getTime());
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a localized day-name
     * resource; any other value leaves the empty string.
     */
    public static String getWeekNameInChinese(Context context,
                                              Calendar calendar) {
        String week = "";
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDay) {
            case 1:
                week = context.getResources().getString(R.string.sunday_in_zhou);
                break;
            case 2:
                week = context.getResources().getString(R.string.monday_in_zhou);
                break;
            case 3:
                week = context.getResources().getString(R.string.tuesday_in_zhou);
                break;
            case 4:
                week = context.getResources().getString(R.string.wednesday_in_zhou);
                break;
            case 5:
                week = context.getResources().getString(R.string.thursday_in_zhou);
                break;
            case 6:
                week = context.getResources().getString(R.string.friday_in_zhou);
                break;
            case 7:
                week = context.getResources().getString(R.string.saturday_in_zhou);
                break;
            default:
                break;
        }
        return week;
    }

    /**
     * Formats as month-day with optional weekday and time; Calendar.MONTH is zero-based, hence
     * month + 1. Example: 7 March at 09:05 with isDetailTime gives "3-7 (week) 9:05", hour
     * unpadded and minute padded to two digits. isWeek is only consulted when isDetailTime is
     * false.
     */
    public static String getTimeStringFromUnixTime(Context context, long unixTime, boolean isDetailTime, boolean isWeek) {
        String week = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDay) {
            case 1:
                week = context.getResources().getString(R.string.sunday_in_zhou);
                break;
            case 2:
                week = context.getResources().getString(R.string.monday_in_zhou);
                break;
            case 3:
                week = context.getResources().getString(R.string.tuesday_in_zhou);
                break;
            case 4:
                week = context.getResources().getString(R.string.wednesday_in_zhou);
                break;
            case 5:
                week = context.getResources().getString(R.string.thursday_in_zhou);
                break;
            case 6:
                week = context.getResources().getString(R.string.friday_in_zhou);
                break;
            case 7:
                week = context.getResources().getString(R.string.saturday_in_zhou);
                break;
            default:
                break;
        }
        if (isDetailTime) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            return ((month + 1) + "-" + day + " (" + week + ") " + hour + ":" + String.format("%02d", minute));
        } else {
            if (isWeek) {
                return ((month + 1) + "-" + day + " (" + week + ")");
            } else {
                return (((month + 1) + "-" + day));
            }
        }
    }

    /**
     * Month-day only in the default time zone, unpadded, e.g. "12-25".
     */
    public static String getTimeStringFromUnixTime(long unixTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return (
                (month + 1) + "-" + day);
    }

    /**
     * Same output as the four-argument overload with isDetailTime true.
     */
    public static String getTimeStringFromUnixTime(Context context, long unixTime) {
        String week = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDay) {
            case 1:
                week = context.getResources().getString(R.string.sunday_in_zhou);
                break;
            case 2:
                week = context.getResources().getString(R.string.monday_in_zhou);
                break;
            case 3:
                week = context.getResources().getString(R.string.tuesday_in_zhou);
                break;
            case 4:
                week = context.getResources().getString(R.string.wednesday_in_zhou);
                break;
            case 5:
                week = context.getResources().getString(R.string.thursday_in_zhou);
                break;
            case 6:
                week = context.getResources().getString(R.string.friday_in_zhou);
                break;
            case 7:
                week = context.getResources().getString(R.string.saturday_in_zhou);
                break;
            default:
                break;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return (
                (month + 1) + "-" + day + " (" + week + ") " + hour + ":"
                        + String.format("%02d", minute));
    }

    /**
     * Abbreviates a follower count: 1 to 9999 are returned as given, larger values in units of ten
     * thousand with the 万 suffix. Empty, unparseable, zero or negative input yields "0".
     */
    public static String getFansCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        int real_count = 0;
        try {
            real_count = Integer.parseInt(count);
        } catch (Throwable e) {
            return "0";
        }
        String countStr = "0";
        if (real_count > 0 && real_count < 10000) {
            // small counts are shown as given
            countStr = count;
        } else if (real_count >= 10000 && real_count < 100000) {
            // One truncated decimal for 10000 to 99999: 23456 gives 3456/1000 = 3, so "2.3万";
            // 50999 gives 0 and plain "5万".
            int zz = (real_count % 10000) / 1000;
            if (zz == 0) {
                countStr = real_count / 10000 + "万";
            } else {
                countStr = real_count / 10000 + "." + zz + "万";
            }
        } else if (real_count >= 100000) {
            // From 100000 up the value is rounded to whole units: 155000 is 15.5, rounded to 16,
            // giving "16万".
            float fCount = real_count / 10000f;
            int yy = Math.round(fCount);
            countStr = yy + "万";
        }
        return countStr;
    }

    /**
     * Distance label from the last known device location to the given point, empty when LBSManager
     * has no fix. The arguments come longitude first, while gps2m takes latitude first.
     */
    public static String getDistanceStringFrom(Context context, double longitude, double latitude) {
        AMapLocation current = LBSManager.getInstance().getCurrentLocation();
        if (current == null) return "";
        double metres = gps2m(current.getLatitude(), current.getLongitude(), latitude, longitude);
        if (metres <= 1000) {
            return context.getResources().getString(R.string.in_one_km);
        } else if (metres > 1000 && metres <= 100000) {
            // 1000 to 100000 m is shown in kilometres with one decimal, so 2345 m gives "2.3km";
            // String.format uses the default locale, so the decimal separator can vary.
            return String.format("%.1f", metres / 1000) + "km";
        } else {
            return context.getResources().getString(R.string.over_100_km);
        }
    }

    /**
     * Formats milliseconds as mm:ss with two-digit padding; minutes are not wrapped into hours.
     * Example: 125000 ms is 125 s, 2 min 5 s, "02:05"; 3725000 gives "62:05".
     */
    public static String getPlayTime(long playTime) {
        int seconds = (int) (playTime / 1000);
        int minutes = (int) (seconds / 60);
        seconds = seconds % 60;
        StringBuilder builder = new StringBuilder(minutes > 9 ? ""
                + minutes : "0" + minutes);
        builder.append(":").append(
                seconds > 9 ? "" + seconds : "0" + seconds);
        return builder.toString();
    }

    /**
     * Playback percentage with both positions truncated to whole seconds first. Example: 30500 of
     * 120000 ms gives 30/120*100 = 25. A total under 1000 ms makes totalSeconds 0, so the double
     * division gives NaN or infinity, which intValue turns into 0 or Integer.MAX_VALUE.
     */
    public static int getProgressPercentage(long currentPosition,
                                            long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentPosition / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }

    /**
     * Inverse of getProgressPercentage, mapping 0 to 100 back to milliseconds in whole seconds.
     * Example: progress 25 of 120500 ms uses 120 s, gives 30 s and returns 30000.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = (int) (totalDuration / 1000);
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        return currentDuration * 1000;
    }

    /**
     * True when the string holds none of the listed ASCII and full-width punctuation characters;
     * the pattern is compiled on every call and a null string throws.
     */
    public static boolean isStringValid(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts exactly 11 characters starting with 1 and made only of ASCII digits; a null argument
     * throws NullPointerException.
     */
    public static boolean isPhoneNumValid(String phoneNum) {
        if (phoneNum.length() == 11 && phoneNum.charAt(0) == '1') {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher m = pattern.matcher(phoneNum);
            return m.matches();
        }

        return false;
    }

    /**
     * The cache file name is the MD5 of the url; the image directory is tried first and, when the
     * file is absent there, the storage root path is returned without checking that it exists.
     */
    public static String getLocalImagePath(String url) {
        String md5Name = WXUtil.getMD5Value(url);
        File cacheFile = new File(Constants.imageRootPath, md5Name);
        if (!cacheFile.exists()) {
            cacheFile = new File(StorageConstant.getRootPath(), md5Name);
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * Same lookup as getLocalImagePath, returning the File rather than its path.
     */
    public static File getLocalImageFile(String url) {
        String md5Name = WXUtil.getMD5Value(url);
        File cacheFile = new File(Constants.imageRootPath, md5Name);
        if (!cacheFile.exists()) {
            cacheFile = new File(StorageConstant.getRootPath(), md5Name);
        }

        return cacheFile;
    }


    /**
     * For urls Util.isCdnImage accepts, appends a square size and quality suffix, q90 on Wi-Fi and
     * q30 otherwise, and records the width on the view. Example: a url ending a.jpg with width 200
     * on Wi-Fi becomes a.jpg_200x200q90.jpg. Other urls are returned unchanged.
     */
    public static String getCdnThumbURL(WXNetworkImageView imageView, String url, int width) {
        int newWidth = width;

        if (Util.isCdnImage(url)) {
            String cdnSize;
            if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
                cdnSize = "q90";
            } else {
                cdnSize = "q30";
            }

            StringBuffer sb = new StringBuffer(url.trim());
            sb.append("_");
            sb.append(newWidth);
            sb.append("x");
            sb.append(newWidth);
            sb.append(cdnSize);
            sb.append(".jpg");
            if (imageView != null) {
                imageView.setDefaultWidth(newWidth);
            }
            return sb.toString();
        } else {
            return url;
        }

    }

    /**
     * Unlike getCdnThumbURL, any non-empty url gets the suffix without the CDN check, and an empty
     * or null url returns null.
     */
    public static String getCdnThumbUrl(WXNetworkImageView imageView, String url, int width) {
        if (!TextUtils.isEmpty(url)) {
            String cdnSize;
            if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
                cdnSize = "q90";
            } else {
                cdnSize = "q30";
            }

            StringBuffer sb = new StringBuffer(url.trim());
            sb.append("_");
            sb.append(width);
            sb.append("x");
            sb.append(width);
            sb.append(cdnSize);
            sb.append(".jpg");
            if (imageView != null) {
                imageView.setDefaultWidth(width);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Like getCdnThumbURL, but the url is not trimmed and is left as is when it already ends in a
     * size suffix.
     */
    public static String getCustomCdnThumbURL(WxCustomNetworkImageView imageView, String url, int width) {
        int newWidth = width;

        if (Util.isCdnImage(url)) {
            String cdnSize;
            if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
                cdnSize = "q90";
            } else {
                cdnSize = "q30";
            }
            // urls that already end with a size suffix are kept as they are
            boolean hasSize = false;
            int index = url.lastIndexOf("_");
            if (index >= 0) {
                String temp = url.substring(index + 1);
                // The text after the last underscore counts as a size when it starts with digits,
                // x, digits: a url ending _200x200q90.jpg keeps its suffix, while one ending _abc
                // or with no underscore gets a new one.
                hasSize = temp.matches("\\d+x\\d+.*(\\.jpg)?");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            if (!hasSize) {
                builder.append("_");
                builder.append(newWidth);
                builder.append("x");
                builder.append(newWidth);
                builder.append(cdnSize);
                builder.append(".jpg");
            }
            if (imageView != null) {
                imageView.setDefaultWidth(newWidth);
            }
            return builder.toString();
        } else {
            return url;
        }

    }

    /**
     * Context-free variant: any url not starting with http gets an http: prefix, so one starting
     * with two slashes gains a scheme, before the same CDN check and suffix rule. No view width is
     * recorded.
     */
    public static String getCustomCdnThumbURL(String url, int width) {
        if (url != null && !url.startsWith("http")) {
            url = "http:" + url;
        }
        if (Util.isCdnImage(url)) {
            String cdnSize;
            if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
                cdnSize = "q90";
            } else {
                cdnSize = "q30";
            }
            boolean hasSize = false;
            int index = url.lastIndexOf("_");
            if (index >= 0) {
                String temp = url.substring(index + 1);
                hasSize = temp.matches("\\d+x\\d+.*(\\.jpg)?");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            if (!hasSize) {
                builder.append("_");
                builder.append(width);
                builder.append("x");
                builder.append(width);
                builder.append(cdnSize);
                builder.append(".jpg");
            }
            return builder.toString();
        } else {
            return url;
        }

    }

    /**
     * Deletes every calendar event whose title and description both match exactly; true when at
     * least one row was removed.
     */
    public static boolean deleteCalendarByInfo(Context context,
                                               String title, String description) {
        int deletedCount = context
                .getContentResolver()
                .delete(Uri.parse(calenderEventURL), "title= ? and description = ?",
                        new String[]{title, description});
        return deletedCount > 0;
    }

    /**
     * Adds an event with a reminder to the device calendar, creating a local calendar first when
     * the provider lists none. Returns false when no calendar is found afterwards or the event
     * insert returns null.
     */
    public static boolean insertCalendarIntoSystem(Context context,
                                                   String title, String description, String location, long startTime,
                                                   long endTime) {
        String accountName = "calendar@im.example";
        String displayName = "Wangxin";
        Cursor cursor = null;
        cursor = context
                .getContentResolver()
                .query(Uri.parse("content://com.android.calendar/calendars"),
                        null, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            TimeZone tz = TimeZone.getDefault();
            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.NAME, "Wangxin");
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE,
                    "com.android.exchange");
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    displayName);
            value.put(CalendarContract.Calendars.VISIBLE, 1);
            value.put("calendar_timezone", -9206951);
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                    CalendarContract.Calendars.CAL_ACCESS_ROOT);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.getID());
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // Calendars can only be inserted by a sync adapter, so the URI carries the
            // caller-is-sync-adapter flag with the matching account name and type.
            calendarUri = calendarUri
                    .buildUpon()
                    .appendQueryParameter(
                            CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                            accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                            "com.android.exchange").build();
            context.getContentResolver()
                    .insert(calendarUri, value);
        }
        // The first cursor is closed and the table queried again, so a calendar created above is
        // visible.
        if (cursor != null) {
            cursor.close();
        }
        cursor = context
                .getContentResolver()
                .query(Uri.parse("content://com.android.calendar/calendars"),
                        null, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        // The event goes into the first calendar row returned, which need not be the one created
        // above.
        cursor.moveToFirst();
        String calendarId = cursor.getString(cursor
                .getColumnIndex("_id"));
        ContentValues eventValues = new ContentValues();
        eventValues.put("title", title);
        eventValues.put("description", description);
        eventValues.put("calendar_id", calendarId);
        eventValues.put("eventLocation", location);
        eventValues.put("dtstart", startTime);
        eventValues.put("dtend", endTime);
        eventValues.put("hasAlarm", 1);
        eventValues.put("eventTimezone", TimeZone.getDefault().getID());

        Uri eventUri = context.getContentResolver().insert(
                Uri.parse(calenderEventURL), eventValues);
        if (eventUri == null) {
            cursor.close();
            return false;
        }
        // The new event id is the last path segment of the returned URI; the reminder row links to
        // it and fires 120 minutes before dtstart.
        long eventId = Long.parseLong(eventUri.getLastPathSegment());
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminders.put(CalendarContract.Reminders.MINUTES, 2 * 60);

        context.getContentResolver().insert(
                Uri.parse(
                        "content://com.android.calendar/reminders"),
                reminders);
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    /**
     * Scaled pixels to pixels using the font scale density; adding 0.5 before truncation rounds
     * positive values to nearest.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Falls back to the application context on null. Example: 1 dp at density 2.75 is 2.75 + 0.5 =
     * 3.25, truncated to 3.
     */
    public static int dip2px(Context context, float dpValue) {
        if (null == context) {
            context = SysUtil.sApp;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 100 px at density 3 is 33.33 + 0.5, giving 33.
     */
    public static int px2dip(Context context, float pxValue) {
        if (null == context) {
            context = SysUtil.sApp;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Strips trailing zeros and then a dangling dot from a decimal string: "12.500" becomes
     * "12.5", "12.00" becomes "12". Strings with no dot after position 0 are untouched, so "100"
     * keeps its zeros.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * Wraps the list in order as {"action":[...]}, e.g. [a, b] gives {"action":["a","b"]}; a
     * JSONException is only printed and the partly built object is still returned.
     */
    public static String getActionParam(List<String> list) {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                array.put(i, list.get(i));
            }
            obj.put("action", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String actionParam = obj.toString();
        return actionParam;
    }

    /**
     * Builds a display address: with light service enabled, district plus address, prefixed by a
     * distance label when lbsLocation has both coordinates and a device fix exists; otherwise
     * province, city, district and address. A null location returns an empty string.
     */
    public static String getCommonLocationAddr(LbsLocation lbsLocation, Location location) {
        String addr = "";
        if (location == null) {
            return addr;
        }
        if (LightServiceEnableManager.getInstance().isLightServiceEnabled()) {
            if (lbsLocation != null) {
                String latStr = lbsLocation.getLat();
                String lngStr = lbsLocation.getLng();
                if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
                    // Coordinates arrive as strings; non-numeric text throws NumberFormatException
                    // from parseDouble.
                    double lat = Double.parseDouble(latStr);
                    double lng = Double.parseDouble(lngStr);
                    String distance = CommonUtil.getDistanceStringFrom(IMChannel.getApplication(), lng, lat);
                    if (!TextUtils.isEmpty(distance)) {
                        addr = distance + ",";
                    }
                    addr += location.getDistrict() + location.getAddress();
                } else {
                    addr = location.getDistrict() + location.getAddress();
                }
            } else {
                addr = location.getDistrict() + location.getAddress();
            }
        } else {
            addr = location.getProvince() + location.getCity() + location.getDistrict() + location.getAddress();
        }
        return addr;
    }

    /**
     * Returns defaultVal for null, empty or non-numeric input instead of throwing.
     */
    public static int parseInt(@Nullable String str, int defaultVal) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Identical timestamps count as the same day whatever their value; otherwise both must be
     * positive and share year, month and day in the default time zone, so 0 against any other time
     * is false.
     */
    public static boolean isInSameDay(long timeA, long timeB) {
        if (timeA == timeB) {
            return true;
        }
        boolean inSameDay = false;
        if (timeA > 0 && timeB > 0) {
            Calendar calenderA = Calendar.getInstance();
            calenderA.setTimeInMillis(timeA);
            int DayOfMonthA = calenderA.get(Calendar.DAY_OF_MONTH);
            int MonthA = calenderA.get(Calendar.MONTH);
            int YearA = calenderA.get(Calendar.YEAR);

            Calendar calenderB = Calendar.getInstance();
            calenderB.setTimeInMillis(timeB);
            int DayOfMonthB = calenderB.get(Calendar.DAY_OF_MONTH);
            int MonthB = calenderB.get(Calendar.MONTH);
            int YearB = calenderB.get(Calendar.YEAR);

            if (DayOfMonthA == DayOfMonthB && MonthA == MonthB && YearA == YearB) {
                inSameDay = true;
            }
        }
        return inSameDay;
    }

    /**
     * Uses the text-only clipboard API; any exception, including a missing service, yields false.
     */
    public static boolean copyTextToClipboard (Context context, String str){
        boolean copySuccess = false;
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(str);
            copySuccess = true;
        }catch (Exception e){
            copySuccess = false;
        }
        return copySuccess;
    }
}
