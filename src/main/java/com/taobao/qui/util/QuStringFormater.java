/*
 * Turns epoch-millisecond times, durations and counts into display strings with Chinese labels.
 * Every date pattern goes through getDateFormat, which keeps one ThreadLocal SimpleDateFormat per
 * pattern, fixed to GMT+8. Every number pattern goes through getDecimalFormat, which rounds with
 * FLOOR. formatTimePoint reads the current clock and works out the year start, yesterday start and
 * yesterday end on each call, then picks a pattern by which band the time falls in. The two static
 * caches are the only shared state, and their entries are never removed.
 */
package com.taobao.qui.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class QuStringFormater {

    /**
     * Divisors for the 亿 (10^8) and 万 (10^4) units used by the number formatters.
     */
    public static final long ONE_HUNDDRED_MILLION = 100000000L;//一亿
    public static final long TEN_THOUSAND = 10000L;//万
    /**
     * Durations in milliseconds; DAY_LEN is 86,400,000.
     */
    public static final long DAY_LEN = 1 * 24 * 60 * 60 * 1000L;
    public static final long HOUR_LEN = 1 * 60 * 60 * 1000L;
    public static final long MINUTE_LEN = 1 * 60 * 1000L;
    public static final long SECOND_LEN = 1 * 1000L;
    public static final long MILLISSECOND_LEN = 1L;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    public static final String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    public enum TIME_FORMATE {
        SECOND, MILLISECOND
    }

    public enum CHARACTER {
        CHARACTER_CN, CHARACTER_EN
    }

    /**
     * Each dateStr is the cache key passed to getDateFormat.
     */
    public enum DateFormat {
        yyyy_M_D("yyyy/M/d"), yyyy_M("yyyy年M月"), M_d("M月d日"), yyyy_M_d_HH_mm(
                "yyyy/M/d HH:mm"),
        HH_mm_ss("HH:mm:ss"), M_d_HH_mm("M月d日 HH:mm"), HH_mm("HH:mm");

        public String dateStr;

        DateFormat(String dateStr) {
            this.dateStr = dateStr;
        }
    }

    private static final Object dateFormatLock = new Object();
    /**
     * One ThreadLocal per pattern, so each thread gets its own SimpleDateFormat, which holds
     * mutable parsing state.
     */
    private static Map<String, ThreadLocal<SimpleDateFormat>> dateFormatCache = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

    /**
     * Double-checked lookup: the first read skips the lock, and the second read inside the lock
     * stops two racing threads from storing two ThreadLocals for a new pattern.
     */
    private static SimpleDateFormat getDateFormat(final String pattern) {
        ThreadLocal<SimpleDateFormat> tl = dateFormatCache.get(pattern);
        if (tl == null) {
            synchronized (dateFormatLock) {
                tl = dateFormatCache.get(pattern);
                if (tl == null) {
                    tl = new ThreadLocal<SimpleDateFormat>() {

                        @Override
                        protected SimpleDateFormat initialValue() {
                            return createDateFormat();
                        }

                        protected SimpleDateFormat createDateFormat() {
                            SimpleDateFormat fmt = new SimpleDateFormat(pattern);
                            // Every formatter from this cache prints in GMT+8, whatever the JVM
                            // default zone is.
                            fmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            return fmt;
                        }
                    };
                    dateFormatCache.put(pattern, tl);
                }
            }
        }
        return tl.get();
    }

    /**
     * 2011/1/20
     * @param date
     * @return
     */
    public static String formatYMD(long date) {
        return getDateFormat(DateFormat.yyyy_M_D.dateStr).format(new Date(date));
    }

    /**
     * 2010年11月
     * 
     * @param date
     * @return
     */
    public static String formatYM(long date) {
        return getDateFormat(DateFormat.yyyy_M.dateStr).format(new Date(date));
    }

    /**
     * 1月20日
     * 
     * @param date
     * @return
     */
    public static String formatMD(long date) {
        return getDateFormat(DateFormat.M_d.dateStr).format(new Date(date));
    }

    /**
     * 一个星期何几
     * 
     * @param date
     * @return
     */
    public static String formatWeek(long date) {
        // Calendar.getInstance uses the JVM default time zone here, not GMT+8.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        // DAY_OF_WEEK runs 1 to 7, so this gives 0 to 6; the guard keeps the index from going
        // negative.
        int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (dow < 0) {
            dow = 0;
        }
        return weekDays[dow];
    }

    /**
     * 10:15:20
     * 
     * @param date
     * @return
     */
    public static String formatHMS(long date) {
        return getDateFormat(DateFormat.HH_mm_ss.dateStr).format(new Date(date));
    }

    /**
     * 10:15
     * 
     * @param date
     * @return
     */
    public static String formatHM(long date) {
        return getDateFormat(DateFormat.HH_mm.dateStr).format(new Date(date));
    }

    /**
     * 1天20小时20分钟5秒
     * 
     * @param time
     * @return
     */
    public static String formatTimeLengthDHMS(long time) {
        return formatTimeLengthDHMS(time, CHARACTER.CHARACTER_CN);
    }

    /**
     * Splits time into whole days, hours, minutes and seconds, dropping milliseconds below a
     * second. It builds the format string and the argument list side by side, so each %d lines up
     * with its value.
     */
    public static String formatTimeLengthDHMS(long time, CHARACTER character) {
        // 定义返回值
        StringBuilder ret = new StringBuilder();
        // 定义用于格式化输出的参数列表
        List<Object> args = new ArrayList<Object>();

        // Example: 90,061,000 ms gives d=1, then 3,661,000 leaves h=1, then 61,000 leaves min=1,
        // then s=1, which prints "1天1小时1分钟1秒".
        long d = time / DAY_LEN;
        time = time - d * DAY_LEN;
        long h = time / HOUR_LEN;
        time = time - h * HOUR_LEN;
        long min = time / MINUTE_LEN;
        time = time - min * MINUTE_LEN;
        long s = time / SECOND_LEN;

        // 日 20d
        if (d != 0) {
            if (character == CHARACTER.CHARACTER_CN) {
                ret.append("%d天");
            }
            else {
                ret.append("%dd");
            }
            args.add(d);
        }

        // 小时 8h -- 有天且有分钟或秒时，即使小时为0也显示
        if (h != 0 || d != 0 && (min != 0 || s != 0)) {
            if (character == CHARACTER.CHARACTER_CN) {
                ret.append("%d小时");
            }
            else {
                ret.append("%dh");
            }
            args.add(h);
        }

        // 分钟 8min
        if (min != 0 || (d != 0 || h != 0) && s != 0) {
            if (character == CHARACTER.CHARACTER_CN) {
                ret.append("%d分钟");
            }
            else {
                ret.append("%dmin");
            }
            args.add(min);
        }

        // 秒 25s，天、小时、分钟和秒都为0时显示0秒
        if (s != 0) {
            if (character == CHARACTER.CHARACTER_CN) {
                ret.append("%d秒");
            }
            else {
                ret.append("%ds");
            }
            args.add(s);
        }
        else if (d == 0 && h == 0 && min == 0) {
            if (character == CHARACTER.CHARACTER_CN) {
                ret.append("%d秒");
            }
            else {
                ret.append("%ds");
            }
            args.add(s);
        }

        // The pattern holds only %d and unit text, so the args array is consumed in order.
        return String.format(ret.toString(), args.toArray());
    }

    /**
     * 格式化时间点
     * 如果是将来的时间：2011/1/2 10:45
     * 如果是今年之前：2010/12/3 10:45
     * 如果是今年内早于昨天：1月14日 21:45
     * 如果是昨天：昨天 08:45
     * 如果是今天：10:45 或 N分钟前 / N小时前
     * 
     * @param time
     * @param clock 是否显示具体时间 true:显示；false:按照时间段显示
     * @return
     */
    public static String formatTimePoint(long time, boolean clock) {
        return formatTimePoint(time, clock, false);
    }

    /**
     * 时间点
     * @param time
     * @param clock
     * @param clockNotPrev 早于昨天时是否只显示日期，不显示时分
     * @return
     */
    public static String formatTimePoint(long time, boolean clock, boolean clockNotPrev) {
        String suffix;

        long thisyear = getYearStartMillis();
        long yesterday = getYesterdayStartMillis();
        // This holds yesterday's last millisecond, 23:59:59.999, so times from that instant on
        // fall into the today branch.
        long today = getYesterdayEndMillis();
        long now = System.currentTimeMillis();

        // The bands are checked in order (future, before this year, before yesterday, yesterday,
        // today), so each earlier test narrows the later ones.
        if (time > now) {
            suffix = getDateFormat(DateFormat.yyyy_M_d_HH_mm.dateStr).format(new Date(time));
        }
        else if (time < thisyear) {
            // With clockNotPrev set, dates before yesterday drop the hours and minutes.
            suffix = clockNotPrev ? getDateFormat(DateFormat.yyyy_M_D.dateStr).format(new Date(time))
                    : getDateFormat(DateFormat.yyyy_M_d_HH_mm.dateStr).format(new Date(time));
        }
        else if (time < yesterday) {
            suffix = clockNotPrev ? getDateFormat(DateFormat.M_d.dateStr).format(new Date(time))
                    : getDateFormat(DateFormat.M_d_HH_mm.dateStr).format(new Date(time));
        }
        else if (time < today) {
            // 显示“昨天 8:45”
            suffix = "昨天 " + getDateFormat(DateFormat.HH_mm.dateStr).format(new Date(time));
        }
        else {
            if (clock) {
                suffix = getDateFormat(DateFormat.HH_mm.dateStr).format(new Date(time));
            }
            else {
                // Elapsed time: 30 minutes ago gives 1,800,000 / 60,000, so "30分钟前"; under a
                // minute gives "0分钟前"; 2.5 hours gives 9,000,000 / 3,600,000, so "2小时前".
                time = now - time;
                if (time < HOUR_LEN) {
                    suffix = time / MINUTE_LEN + "分钟前";
                }
                else {
                    suffix = time / HOUR_LEN + "小时前";
                }
            }
        }
        return suffix;
    }

    /**
     * 时间区域
     * @param startTime
     * @param endTime
     * @return
     */
    public static String formatTimeRegion(long startTime, long endTime, DateFormat df) {
        Date s = new Date(startTime);
        Date e = new Date(endTime);

        // The years are read in the JVM default zone, while the output is printed in GMT+8.
        Calendar cal = Calendar.getInstance();

        int nowYear = cal.get(Calendar.YEAR);

        // clear() resets the fields before setTime loads the next instant.
        cal.clear();
        cal.setTime(s);
        int startYear = cal.get(Calendar.YEAR);

        cal.clear();
        cal.setTime(e);
        int endYear = cal.get(Calendar.YEAR);

        cal.clear();

        String formatStr = df.dateStr;

        // 若果开始时间和结束时间都是在今年内，则缩略日期中的年份
        if (startYear == nowYear && endYear == nowYear) {
            // Removes the year prefix only when both ends fall in the current year. "yyyy/M/d
            // HH:mm" becomes "M/d HH:mm", and "yyyy年M月" becomes "M月".
            formatStr = formatStr.replaceAll("yyyy/", "").replace("yyyy年", "");
        }

        // DateFormat.format(Object) takes a Number as epoch milliseconds, so the boxed Long
        // formats as a date.
        return getDateFormat(formatStr).format(Long.valueOf(startTime)) + " - " + getDateFormat(formatStr).format(Long.valueOf(endTime));
    }

    /**
     * 当年的起始时间
     * 
     * @return
     */
    private static long getYearStartMillis() {
        // The year comes from the current time; setting the zone first makes the fields below mean
        // midnight on January 1 in GMT+8.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    private static long getYesterdayEndMillis() {
        // 将Calendar的日期部分设置成前一天，时分秒部分设置成23:59:59:999
        // 如此获得的是昨天23:59:59:999的毫秒值
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Goes back one day before pinning the time fields, so month and year boundaries roll over
        // correctly.
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime().getTime();
    }

    /**
     * 昨天的开始时间
     * 
     * @return
     */
    private static long getYesterdayStartMillis() {
        // 将Calendar的日期部分设置成前一天，时分秒部分设置成00:00:00:000
        // 如此获得的是昨天00:00:00:000的毫秒值
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    private static final Object decimalFormatLock = new Object();
    private static Map<String, ThreadLocal<DecimalFormat>> decimalFormatCache = new ConcurrentHashMap<String, ThreadLocal<DecimalFormat>>();

    /**
     * Same double-checked ThreadLocal cache as getDateFormat, used for number patterns.
     */
    private static DecimalFormat getDecimalFormat(final String pattern) {
        ThreadLocal<DecimalFormat> tl = decimalFormatCache.get(pattern);
        if (tl == null) {
            synchronized (decimalFormatLock) {
                tl = decimalFormatCache.get(pattern);
                if (tl == null) {
                    tl = new ThreadLocal<DecimalFormat>() {

                        @Override
                        protected DecimalFormat initialValue() {
                            return createDecimalFormat();
                        }

                        protected DecimalFormat createDecimalFormat() {
                            DecimalFormat fmt = new DecimalFormat(pattern);
                            // FLOOR truncates toward negative infinity instead of rounding half
                            // up. For example, 1.999 formats as "1.99" under "#.00".
                            fmt.setRoundingMode(RoundingMode.FLOOR);
                            return fmt;
                        }
                    };
                    decimalFormatCache.put(pattern, tl);
                }
            }
        }
        return tl.get();
    }

    /**
     * 把价格按照正常显示规则显示
     * 
     * @param price
     * @param abbreviation 是否缩略显示，以亿为单位显示
     * @param decimal 是否保留两位小数
     * @return
     */
    public static String formatProNumber(long price, boolean abbreviation, boolean decimal) {
        String ret = null;
        if (abbreviation) {
            // Example: 250,000,000 gives 2.5, which prints "2.50亿" with decimals or "2亿" without.
            // Values under one 亿 print with no leading zero, so 50,000,000 prints ".50亿".
            double tmp = 1.0 * price / ONE_HUNDDRED_MILLION;
            if (decimal) {
                ret = getDecimalFormat("#.00亿").format(tmp);
            }
            else {
                ret = getDecimalFormat("#亿").format(tmp);
            }
        }
        else {
            // Groups by thousands: 1234567 prints "1,234,567".
            ret = getDecimalFormat(",###").format(price);
        }
        return ret;
    }

    /**
     * 未成交单的数值缩略显示，不足一万原样显示，否则'#.0万'，缩略时'#0.0亿'
     * 
     * @param number
     * @return
     */
    public static String formatUnProNumber(long number, boolean abbreviation) {
        // 若是万以内的数值，则原样显示其值
        if (number < TEN_THOUSAND) {
            // Values below ten thousand, negatives included, print as plain integers.
            return "" + number;
        }
        else {
            // 若希望缩略显示
            if (abbreviation) {
                // Example: 123,456 gives 0.00123456, which FLOOR prints as "0.0亿".
                return getDecimalFormat("#0.0亿").format(number * 1.0 / ONE_HUNDDRED_MILLION);
            }
            else {
                // Example: 123,456 gives 12.3456, which prints "12.3万".
                return getDecimalFormat("#.0万").format((number * 1.0) / TEN_THOUSAND);
            }
        }
    }

    /**
     * 格式化货币单位
     * 
     * @param fund
     * @param character CHARACTER_CN:元, CHARACTER_EN:¥
     * @return
     */
    public static String formatMoney(long fund, CHARACTER character) {
        // The amount is printed as given, with no scaling or grouping; only the unit label
        // changes.
        String str = null;
        if (character == CHARACTER.CHARACTER_CN) {
            str = fund + "元";
        }
        else {
            str = "¥" + fund;
        }
        return str;
    }

}
