/*
 * Stateless static helpers for the IM layer: thread and process checks, a table of message sub
 * types the client can show, size and time formatting, JSON pretty-printing, rendering text into a
 * drawable and a one-line text summary of a message. The methods do not depend on each other's
 * state; the only shared data are the fixed sub-type table and TAG. Each getContent overload
 * checks for null and then hands off to the private summary. getFormatTimeNew and
 * getFormatTimeWithSecs share formatTime and differ only in the clock pattern, while getFormatTime
 * delegates to Util.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

public class IMUtil {

    private static final String TAG = "IMUtil";

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws when called off the main process, since the preferences are only kept there.
     */
    public static void checkProcess() {
        Context context = IMChannel.getApplication();
        // A null application context passes the check; only a known context in a non-main process
        // throws.
        if (context != null && !WXUtil.isMainProcess(context)) {
            throw new IllegalStateException("must be called in the main process");
        }
    }

    /**
     * Sub types this client renders; isSupportMessageType scans the table linearly, so the order
     * of entries does not matter.
     */
    private static final int[] SUPPORTED_SUB_TYPES = {-1, 0, 1, 2, 3, 4, 6, 8, 9, 20, 52, 55, 56, 65, 66, 211, 65360};

    /**
     * Whether this client can show messages of the sub type.
     */
    public static boolean isSupportMessageType(int subType) {
        for (int type : SUPPORTED_SUB_TYPES) {
            if (type == subType) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnglishOnly(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 1
        // dip at density 1.5 gives 1.5 + 0.5 = 2 px instead of 1.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getActivityPageName(Activity activity) {
        if (activity == null) {
            return "";
        }
        return activity.getClass().getSimpleName();
    }

    public static String bytes2KOrM(long size) {
        return bytes2KOrM(size, 2, 2);
    }

    /**
     * Sizes under 1M are shown in K, larger ones in M, each with the given decimals.
     */
    public static String bytes2KOrM(long size, int kDecimals, int mDecimals) {
        // Below 1024*1024 bytes the size is shown in K, e.g. 1536 gives "1.50K", while 3145728
        // gives "3.00M" with the default two decimals; Locale.US keeps the decimal separator a dot
        // whatever the device locale.
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%." + kDecimals + "fK", size / 1024f);
        }
        return String.format(Locale.US, "%." + mDecimals + "fM", size / 1024f / 1024f);
    }

    /**
     * Free space on the external storage in megabytes; 0 when it cannot be read.
     */
    public static long getSDFreeSize() {
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            // Integer division truncates, so 1.9 MB free reports 1; StatFs throws
            // IllegalArgumentException for an unusable path, which the catch turns into 0.
            return sf.getAvailableBytes() / 1024 / 1024;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Drops the oldest entries until no more than max are left.
     */
    public static <T> void removeLinkedHashSet(LinkedHashSet<T> set, int max) {
        // A LinkedHashSet iterates in insertion order, so the first entries removed are the
        // oldest, and removing through the iterator avoids ConcurrentModificationException; e.g.
        // five entries with max 3 lose the first two, and a negative max empties the set.
        Iterator<T> it = set.iterator();
        while (set.size() > max && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public static boolean dealIfNotHasUseridAndAppkeyContact(IYWContact contact) {
        // True only when the contact exists and has both a non-empty user id and a non-empty app
        // key.
        return contact != null && !TextUtils.isEmpty(contact.getUserId()) && !TextUtils.isEmpty(contact.getAppKey());
    }

    /**
     * The appkey prefixes are read from the IM server, which comes with the server work; until
     * then none are known.
     */
    public static Map<String, String> getPrefixFromServer(String appKey) {
        return new HashMap<String, String>();
    }

    public static String formatJsonString(String text) {
        if (text == null) {
            return null;
        }
        // Only the part from the first '{' is parsed and any text before it is kept as is; text
        // without '{' comes back unchanged.
        int start = text.indexOf('{');
        if (start < 0) {
            return text;
        }
        try {
            // toString(2) re-serialises the JSON with two-space indentation; if parsing fails, the
            // input is returned unchanged.
            return text.substring(0, start) + new JSONObject(text.substring(start)).toString(2);
        } catch (JSONException e) {
            try {
                return text.substring(0, start) + new JSONArray(text.substring(start)).toString(2);
            } catch (JSONException e1) {
                return text;
            }
        }
    }

    /**
     * Today's times show hour and minute, this year's month and day too, older ones the year.
     * A now of 0 means the device clock.
     */
    public static String getFormatTimeNew(long time, long now) {
        return formatTime(time, now, "HH:mm");
    }

    /**
     * Today, yesterday and the day before show that word and the clock time, older ones the date.
     */
    public static String getFormatTime(long time, long now) {
        return Util.getFormatTime(time, now);
    }

    public static String getFormatTimeWithSecs(long time, long now) {
        return formatTime(time, now, "HH:mm:ss");
    }

    private static String formatTime(long time, long now, String clock) {
        // Values below 100000000000 are taken as seconds and scaled to milliseconds, e.g.
        // 1500000000 becomes 1500000000000; larger values are used as milliseconds. now follows
        // the same rule, and 0 or a negative now uses the device clock.
        long millis = time < 100000000000L ? time * 1000 : time;
        long nowMillis = now <= 0 ? System.currentTimeMillis() : (now < 100000000000L ? now * 1000 : now);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(nowMillis);
        String pattern;
        // A different year gives the full date, the same year but another day gives month-day plus
        // the clock, and the same day gives only the clock; DAY_OF_YEAR is compared only once the
        // years match.
        if (c.get(Calendar.YEAR) != n.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd " + clock;
        } else if (c.get(Calendar.DAY_OF_YEAR) != n.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd " + clock;
        } else {
            pattern = clock;
        }
        // A new SimpleDateFormat is made on each call, because the class is not thread-safe; the
        // output uses the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Draws the text with the view's paint into a drawable no wider than maxWidth.
     */
    public static Drawable generateDrawableByText(String prefix, String suffix, String text, TextView textView, int maxWidth) {
        String all = prefix + text + suffix;
        // The view's paint is copied, so setting the colour below does not alter the TextView.
        Paint paint = new Paint(textView.getPaint());
        int width = (int) Math.ceil(paint.measureText(all));
        // A non-positive maxWidth means no limit; text longer than the limit is clipped at the
        // bitmap edge.
        if (maxWidth > 0 && width > maxWidth) {
            width = maxWidth;
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.bottom - fm.top;
        // Empty text measures 0 wide, and a zero-size bitmap cannot be created, so the method
        // returns null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(textView.getCurrentTextColor());
        // fm.top is negative (above the baseline), so drawing at y = -fm.top puts the tops of the
        // tallest glyphs at row 0.
        canvas.drawText(all, 0, -fm.top, paint);
        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        // The bounds are set here, so the drawable can be used without a later setBounds.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    public static String getContent(YWMessage message, String selfId, YWConversationType type, YWIMCore core) {
        return getContent(message, selfId, type);
    }

    public static String getContent(YWMessage message, String selfId, YWConversationType type) {
        if (message == null) {
            return "";
        }
        return summary(message);
    }

    public static String getContent(Message message, String selfId, YWConversationType type) {
        if (message == null) {
            return "";
        }
        return summary(message);
    }

    private static String summary(YWMessage message) {
        String content = message.getContent();
        // a system conversation's notices read as they are, whatever their sub type
        if (ConversationConstPrefix.SYSTEM_TRIBE.equals(message.getConversationId())
                || ConversationConstPrefix.SYSTEM_FRIEND_REQ.equals(message.getConversationId())) {
            return content == null ? "" : content;
        }
        // Several sub types map to a fixed bracketed tag and drop the content; sub type 8 keeps
        // its content after the tag, and unlisted sub types fall back to the raw content, with
        // null turned into "".
        switch (message.getSubType()) {
            case 1:
            case 4:
            case 6:
                return "[图片]";
            case 2:
                return "[语音]";
            case 3:
                return "[视频]";
            case 8:
                return "[位置]" + (content == null ? "" : content);
            case 9:
                return "[宝贝信息]";
            case 20:
                return "[贺卡]";
            case 56:
                return "[订单信息]";
            case 55:
                // Share messages take their text from Util.getContent; a sub type 55 message of
                // any other class shows its raw content.
                if (message instanceof ShareMessage) {
                    return Util.getContent((ShareMessage) message, null, IMChannel.getApplication());
                }
                return content == null ? "" : content;
            case 65:
            case 211:
                if (message instanceof TemplateMessage) {
                    TemplateMessage template = (TemplateMessage) message;
                    String s = template.getSummary();
                    // The template's summary comes first; when it is empty and a title exists, the
                    // title is used, and when both are empty the summary itself is returned, which
                    // may be null.
                    return TextUtils.isEmpty(s) && !TextUtils.isEmpty(template.getTitle()) ? template.getTitle() : s;
                }
                return content == null ? "" : content;
            default:
                return content == null ? "" : content;
        }
    }
}
