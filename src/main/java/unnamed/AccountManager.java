/*
 * Keeps the saved accounts in a static list, read once per process from serialized MySelf files in
 * an account folder under the app's files dir. Later saves update both that list and the files.
 * Loading, saving and lookups are synchronized on the class and share the one list. The class also
 * checks login through SessionManager, opens the login screen, and offers message time-gap and
 * time-format helpers and conversation lookup in a given list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.model.MySelf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本机保存过的账号（每个账号一个文件），以及账号和会话的常用操作
 */
public class AccountManager {

    /**
     * 两条消息相隔超过5分钟时显示时间，单位秒
     */
    private static final long TIME_GAP = 5 * 60;

    /**
     * Null until the first load; after that the cached list is returned, and the folder is never
     * read again in this process.
     */
    private static List<MySelf> sAccounts;

    /**
     * 预先读入保存的账号
     */
    public static void setAppContext(Context context) {
        load(context.getApplicationContext());
    }

    /**
     * Same as setAppContext.
     */
    public static void init(Context context) {
        setAppContext(context);
    }

    public static void initAccountManager(Context context) {
        setAppContext(context);
    }

    /**
     * 读入保存的账号后回调
     */
    public static void initAccounts(Activity activity, LoginInitListener listener) {
        // The listener runs on the caller's thread right after load, even when nothing was read.
        load(activity);
        if (listener != null) {
            listener.onInitFinished();
        }
    }

    private static File accountDir(Context context) {
        // The path is the files dir path joined to MySelf.USERINFOFILE by plain string
        // concatenation, so that constant must supply any separator.
        return new File(context.getFilesDir().getAbsolutePath() + MySelf.USERINFOFILE);
    }

    private static synchronized List<MySelf> load(Context context) {
        if (sAccounts == null) {
            sAccounts = new ArrayList<MySelf>();
            // listFiles gives null when the folder is missing, which leaves the list empty.
            File[] files = accountDir(context).listFiles();
            if (files != null) {
                for (File file : files) {
                    FileInputStream fin = null;
                    ObjectInputStream in = null;
                    // A file that cannot be read or deserialized is logged and skipped, and the
                    // remaining files still load.
                    try {
                        fin = new FileInputStream(file);
                        in = new ObjectInputStream(fin);
                        sAccounts.add((MySelf) in.readObject());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the object stream also closes the file stream under it; the file
                        // stream is closed directly only when the object stream was never made.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        } else if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
        return sAccounts;
    }

    /**
     * 保存账号，已有同名账号时替换
     */
    public static synchronized void saveAccount(Context context, MySelf self) {
        // Accounts without a save-file name are neither cached nor written.
        if (self == null || TextUtils.isEmpty(self.getSaveFileName())) {
            return;
        }
        List<MySelf> accounts = load(context);
        // Walks backwards so that removing an entry does not skip the next one; names are compared
        // case-sensitively here, while findAccount ignores case.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (self.getAccount().equals(accounts.get(i).getAccount())) {
                accounts.remove(i);
            }
        }
        // Within this process the most recently saved account comes first; after a fresh load the
        // order is whatever listFiles returns.
        accounts.add(0, self);
        File dir = accountDir(context);
        dir.mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, self.getSaveFileName())));
            // The cached list already holds the account even if this write fails, so the account
            // shows until the process restarts.
            out.writeObject(self);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static synchronized MySelf findAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        for (MySelf self : load(context)) {
            // Case is ignored, and the first match in list order is returned.
            if (account.equalsIgnoreCase(self.getAccount())) {
                return self;
            }
        }
        return null;
    }

    public static synchronized int getAccountCount(Context context) {
        return load(context).size();
    }

    public static synchronized List getAccountList(Context context) {
        // A copy, so callers cannot change the cached list by editing the one they get.
        return new ArrayList<MySelf>(load(context));
    }

    public static boolean isLoggedIn(Context context) {
        MySelf self = SessionManager.getInstance().getMySelf();
        // Logged in means the session holds a MySelf whose login succeeded.
        return self != null && self.isLoginSuccess();
    }

    public static void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP brings an existing login screen forward by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * @param time 秒
     * @param lastShown 上一条显示了时间的消息的时间，秒
     */
    public static boolean isTimeGap(long time, long lastShown) {
        // Example: 1000 and 1301 are 301 seconds apart, over TIME_GAP of 300, so the result is
        // true; exactly 300 gives false, and the order of the arguments does not matter.
        return Math.abs(time - lastShown) > TIME_GAP;
    }

    public static Conversation findConversation(String conversationId, List<Conversation> list) {
        if (conversationId == null || list == null) {
            return null;
        }
        for (Conversation conversation : list) {
            // The given id is what equals is called on, so a conversation whose id is null is
            // passed over.
            if (conversationId.equals(conversation.getId())) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Removes from the given list only the first conversation with that id; an id that is not
     * found leaves the list unchanged.
     */
    public static void deleteConversation(Context context, String conversationId, List<Conversation> list) {
        Conversation conversation = findConversation(conversationId, list);
        if (conversation != null) {
            list.remove(conversation);
        }
    }

    /**
     * 今天的显示时分，其他显示月日
     */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Today means the same year and day of year in the default time zone, so yesterday at
        // 23:50 is shown as its month and day.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
