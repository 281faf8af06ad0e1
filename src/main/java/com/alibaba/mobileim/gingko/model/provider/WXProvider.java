/*
 * Routes content URIs to per-user SQLite databases and to table handlers held in a static list,
 * implementing Android ContentProvider CRUD plus raw SQL and batched updates and inserts.
 * initProvider fills the handler list and builds a UriMatcher whose match code is each handler's
 * list index, so every operation matches the URI, picks the handler and uses its table name. The
 * last path segment of each URI is a user id, and initDataBase opens and caches one database per
 * id. Public entry points wrap private Impl methods, rethrowing failures when a debug switch is on
 * and logging them otherwise. SQLite errors that report an encrypted or non-database file store a
 * false encryption flag in SimpleKVStore, and change notifications happen only once onCreate has
 * run.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreator;
import com.alibaba.mobileim.gingko.model.ywsqlite.YWSQLiteDatabaseCreatorFactory;
import com.alibaba.mobileim.lib.model.provider.AssociatingInputContract;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.model.provider.DataEncryptUtils;
import com.alibaba.mobileim.lib.model.provider.IMCursor;
import com.alibaba.mobileim.lib.model.provider.PositionConstract;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgCore;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginCoreFactory;
import com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferCore;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginCoreFactory;
import com.alibaba.wxlib.util.SimpleKVStore;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXProvider extends ContentProvider {
    /**
     * Passed to the database creator each time initDataBase opens a per-user database; every user
     * database is opened with this same number.
     */
    public static final int DB_VERSION = 65;
    /**
     * Built by initProvider; each match code it returns is the index of a handler in
     * sConstractDaoList, so the two must always be rebuilt together. Null until initProvider has
     * run.
     */
    private static UriMatcher sUriMatcher = null;

    /**
     * Maps a user id (the last URI path segment) to its opened database. The synchronized map lets
     * initDataBase read without locking, and locking on the map itself serializes creation with
     * the map's own methods, since Collections.synchronizedMap uses the returned map as its mutex.
     */
    private Map<String, IYWSQLiteDatabase> mOpenHelpers = Collections.synchronizedMap(new HashMap<String, IYWSQLiteDatabase>());
    /**
     * Table handlers in a fixed order; a handler's index here is its URI match code. Static, so
     * every instance shares the list last built by initProvider.
     */
    private static List<ProviderConstract.ConstractDao> sConstractDaoList = null;
    private static final String TAG = "WXProvider";

    /**
     * Set to true only by onCreate, which Android calls when the class runs as a registered
     * provider. While false, the context comes from YWChannel and no ContentResolver is used, so
     * no notifications are sent.
     */
    private static boolean sUseProvider = false;
    /**
     * Computed at class load from SysUtil's application; stays null if that is null, in which case
     * initProvider fills it later.
     */
    public static Uri AUTHORITY_URI = initAuthorityUri(SysUtil.getApplication());

    public static UriMatcher getsUriMatcher() {
        return sUriMatcher;
    }

    public static boolean isUseSystemProvider() {
        return sUseProvider;
    }

    public static List<ProviderConstract.ConstractDao> getConstractDaoList() {
        return sConstractDaoList;
    }

    public static Uri initAuthorityUri(Context context) {
        if (null != context) {
            String AUTHORITY = context.getPackageName() + ".aliwxprovider";
            AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
            return AUTHORITY_URI;
        }
        return null;
    }

    /**
     * Uses the provider's own context once onCreate has run, since the framework sets getContext
     * by then; otherwise falls back to the YWChannel application.
     */
    private Context myGetContext() {
        if (isUseSystemProvider()) {
            return getContext();
        } else {
            return YWChannel.getApplication();
        }
    }

    /**
     * Returns null whenever onCreate has not run; callers check for null or for
     * isUseSystemProvider before notifying.
     */
    private ContentResolver myGetContentResolver() {
        if (isUseSystemProvider()) {
            return myGetContext().getContentResolver();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the shared handler list and matcher, replacing both for all instances when called
     * again. Expression and file-transfer handlers are added only when their plugin factories
     * exist, so the match codes of handlers added after them, such as the structured log pair,
     * shift with plugin presence; this stays consistent only because the matcher is built from the
     * same list in the same call.
     */
    public void initProvider() {
        Context context = myGetContext();
        String AUTHORITY = context.getPackageName() + ".aliwxprovider";
        // An AUTHORITY_URI already set at class load is kept, while the matcher below always uses
        // the authority from the current context.
        if (AUTHORITY_URI == null)
            AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
        sConstractDaoList = new ArrayList<ProviderConstract.ConstractDao>();
        sConstractDaoList.add(new ConversationsConstract.ConversationsDao());
        sConstractDaoList.add(new ConversationsConstract.ConversationsIdDao());
        sConstractDaoList.add(new Constract.MessagesDao());
        sConstractDaoList.add(new Constract.MessagesIdDao());
        sConstractDaoList.add(new PositionConstract.WXPositionDao());
        sConstractDaoList.add(new PositionConstract.WXPositionIdDao());
        sConstractDaoList.add(new ContactsConstract.CloudMsgTimeLineDao());
        sConstractDaoList.add(new ContactsConstract.CloudMsgTimeLineIdDao());
        sConstractDaoList.add(new ContactsConstract.CloudMsgNewTimeLineDao());
        sConstractDaoList.add(new ContactsConstract.CloudMsgNewTimeLineIdDao());
        sConstractDaoList.add(new ContactsConstract.ContactStoreDao());
        sConstractDaoList.add(new ContactsConstract.ContactStoreIdDao());
        sConstractDaoList.add(new ContactsConstract.GroupsDao());
        sConstractDaoList.add(new ContactsConstract.GroupsIdDao());
        sConstractDaoList.add(new ContactsConstract.PhoneContactsDao());
        sConstractDaoList.add(new ContactsConstract.PhoneContactsIdDao());
        sConstractDaoList.add(new ContactsConstract.WXContactsDao());
        sConstractDaoList.add(new ContactsConstract.WXContactsIdDao());
        sConstractDaoList.add(new Constract.AtMessageRelatedDao());
        sConstractDaoList.add(new Constract.AtMessageRelatedIdDao());
        sConstractDaoList.add(new Constract.AtUserListDao());
        sConstractDaoList.add(new Constract.AtUserListIdDao());
        sConstractDaoList.add(new TribesConstract.TribesDao());
        sConstractDaoList.add(new TribesConstract.TribesIdDao());
        sConstractDaoList.add(new TribesConstract.TribeUsersDao());
        sConstractDaoList.add(new TribesConstract.TribeUsersIdDao());
        sConstractDaoList.add(new SelfHelpMenuContract.WxSelfHelpMenuDao());
        sConstractDaoList.add(new SelfHelpMenuContract.WxSelfHelpMenuIdDao());
        sConstractDaoList.add(new AssociatingInputContract.AssociatingInputContractDao());
        sConstractDaoList.add(new AssociatingInputContract.AssociatingInputContractIDDao());

        IXExpressionPkgPluginCoreFactory expressionFactory = ExpressionPkgPluginCoreFactoryMgr.getInstance()
            .getPluginFactory();
        if (null != expressionFactory) {
            IXExpressionPkgCore expressionPkgCore = expressionFactory.createExpressionPkgCore();
            sConstractDaoList.add(expressionPkgCore.getExpressionPkgUnionConstractDao());
            sConstractDaoList.add(expressionPkgCore.getExpressionUnionConstractDao());
            sConstractDaoList.add(expressionPkgCore.getCustomExpressionPkgDao());
            sConstractDaoList.add(expressionPkgCore.getExpressionPkgMainDao());
            sConstractDaoList.add(expressionPkgCore.getExpressionPkgShopDao());
            sConstractDaoList.add(expressionPkgCore.getExpressionMainDao());
            sConstractDaoList.add(expressionPkgCore.getExpressionShopDao());
        }

        IXFileTransferPluginCoreFactory fileTransferFactory = FileTransferPluginCoreFactoryMgr.getInstance()
            .getPluginFactory();
        if (null != fileTransferFactory) {
            IXFileTransferCore fileTransferCore = fileTransferFactory.createFileTransferCore();
            sConstractDaoList.add(fileTransferCore.getFileTransferUnionConstractDao());
        }

        //添加结构化日志表、索引表
        sConstractDaoList.add(new Constract.MsgStructuredLogDao());
        sConstractDaoList.add(new Constract.MsgStructuredLogIdDao());

        // NO_MATCH is the code returned for URIs not registered below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        int len = sConstractDaoList.size();
        for (int i = 0; i < len; i++) {
            ProviderConstract.ConstractDao dao = sConstractDaoList.get(i);

            if (dao.isIDDao()) {
                sUriMatcher.addURI(AUTHORITY, dao.getTableName() + "/#/*", i);
            } else {
                sUriMatcher.addURI(AUTHORITY, dao.getTableName() + "/*", i);
            }

        }

    }

    @Override
    public boolean onCreate() {
        // Set before initProvider so that myGetContext inside it already returns the provider's
        // own context.
        sUseProvider = true;
        initProvider();
        return true;
    }

    /**
     * Runs caller SQL against the database of the user named by the URI's last path segment; the
     * URI is not matched against sUriMatcher, so any URI with at least one segment works, and a
     * null URI returns null. The cursor is wrapped in IMCursor, or null comes back when the query
     * failed outside debug.
     */
    public Cursor rawQuery(Uri uri, String sql, String[] selectionArgs) {
        Cursor ret = null;
        if (uri != null) {
            IYWSQLiteDatabase db = initDataBase(uri);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, selectionArgs);
                if (myGetContentResolver() != null) {
                    // Registers the cursor with the resolver so that notifyChange on this URI
                    // reaches its observers.
                    cursor.setNotificationUri(myGetContentResolver(), uri);
                }
            } catch (NullPointerException e) {
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            } catch (ArrayStoreException e) {
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            } catch (SQLiteException e) {
                // The flag is stored before the debug check, so it is written in both debug and
                // release builds.
                if (isEncryptError(e)) {
                    setNotEncryptFlag();
                }
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            }

            if (cursor != null) {
                ret = new IMCursor(cursor, uri);
            } else {
                ret = cursor;
            }
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return queryImpl(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            if (isEncryptError(e)) {
                WxLog.d(TAG, "query: setNotEncryptFlag");
                setNotEncryptFlag();
            }
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                String msg = " uri:" + (null == uri ? "null" : uri.toString()) + " projection:";

                int i, len;
                if (projection != null) {

                    for (i = 0, len = projection.length; i < len; i++) {
                        msg = msg + " " + projection[i];
                    }
                }
                msg = msg + "selectionArgs:";
                if (selectionArgs != null) {
                    for (i = 0, len = selectionArgs.length; i < len; i++) {
                        msg += " " + selectionArgs[i];
                    }
                }

                throw new RuntimeException(e.getMessage() + msg, e);
            } else {
                WxLog.e(TAG, "", e);
            }
        }
        return null;
    }

    /**
     * The database is opened before the URI is matched, so an unmatched URI that has a path still
     * opens or creates that user's database.
     */
    private Cursor queryImpl(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        if (uri != null) {
            IYWSQLiteDatabase db = initDataBase(uri);
            int index = sUriMatcher.match(uri);
            // A match code at or past the list size raises IllegalArgumentException whose message
            // asks to check that the manifest provider authority is the package name plus
            // .aliwxprovider; the other Impl methods use the same check.
            if (index >= sConstractDaoList.size()) {
                StringBuilder temp = new StringBuilder("Unknown URI ");
                temp.append(uri);
                temp.append("  请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
                throw new IllegalArgumentException(temp.toString());
            }

            ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);
            Cursor cursor = null;
            // The selection args are replaced by what DataEncryptUtils returns for this URI and
            // selection before the query runs.
            selectionArgs = DataEncryptUtils.encryptSelectionArgs(uri, selection, selectionArgs);
            try {
                cursor = db.query(dao.getTableName(), projection, selection, selectionArgs, sortOrder);
                if (myGetContentResolver() != null) {
                    cursor.setNotificationUri(myGetContentResolver(), uri);
                }
            } catch (SQLiteException e) {
                if (isEncryptError(e)) {
                    setNotEncryptFlag();
                }
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            } catch (NullPointerException e) {
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            } catch (ArrayStoreException e) {
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            }
            // A failed query leaves cursor null outside debug, so null is returned instead of an
            // IMCursor.
            if (cursor != null) {
                ret = new IMCursor(cursor, uri);
            } else {
                ret = cursor;
            }
        }

        return ret;
    }

    @Override
    public String getType(Uri uri) {
        int index = sUriMatcher.match(uri);
        if (index >= sConstractDaoList.size()) {
            StringBuilder temp = new StringBuilder("Unknown URI ");
            temp.append(uri);
            temp.append(" 请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
            throw new IllegalArgumentException(temp.toString());
        }
        ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);
        return dao.getType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        try {
            newUri = insertImpl(uri, values);
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                throw new RuntimeException(e);
            } else {
                WxLog.e(TAG, "", e);
            }
        }
        return newUri;
    }

    /**
     * Requires non-null values and changes the caller's ContentValues: it is passed to
     * dynamicEncodeContentValues and loses its _sqlReplace key. Returns the handler's content URI
     * with the new row id appended, or null when no row was written.
     */
    private Uri insertImpl(Uri uri, ContentValues initialValues) {
        Uri newUri = null;
        long rowId;
        if (initialValues == null) {
            throw new IllegalArgumentException("invalid contentvalues");
        }
        IYWSQLiteDatabase db = initDataBase(uri);

        int index = sUriMatcher.match(uri);

        if (index >= sConstractDaoList.size()) {
            StringBuilder temp = new StringBuilder("Unknown URI ");
            temp.append(uri);
            temp.append("  请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
            throw new IllegalArgumentException(temp.toString());
        }
        // Values reach DataEncryptUtils before _sqlReplace is removed, so the flag key is still
        // present at that point.
        DataEncryptUtils.dynamicEncodeContentValues(uri, initialValues);
        ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);
        String table = dao.getTableName();
        Uri contentUri = dao.getContentUri();

        boolean sqlReplace = false;
        // _sqlReplace is a control key, not a column; it selects replace over plain insert and is
        // removed so it is not written to the table.
        if (initialValues.containsKey("_sqlReplace")) {
            sqlReplace = initialValues.getAsBoolean("_sqlReplace");
            initialValues.remove("_sqlReplace");
        }
        rowId = -1;
        if (sqlReplace) {
            rowId = db.replace(table, null, initialValues);
        } else {
            try {
                // insertOrThrow makes constraint violations surface as exceptions; they are
                // swallowed here and leave rowId at -1.
                rowId = db.insertOrThrow(table, null, initialValues);
            } catch (SQLiteConstraintException e) {
                if (IMChannel.DEBUG) {
                    e.printStackTrace();
                }
            } catch (SQLiteException e) {
                if (isEncryptError(e)) {
                    setNotEncryptFlag();
                }
                if (IMChannel.DEBUG) {
                    throw e;
                } else {
                    WxLog.e(TAG, "", e);
                }
            }
        }

        if (rowId > 0) {
            newUri = ContentUris.withAppendedId(contentUri, rowId);
            if (isUseSystemProvider()) {
                myGetContentResolver().notifyChange(newUri, null);
            }
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return deleteImpl(uri, selection, selectionArgs);
        } catch (Exception e) {
            if (SysUtil.isDebug()) {
                throw new RuntimeException(e.getMessage());
            } else {
                WxLog.e(TAG, "", e);
            }
        }
        return 0;
    }

    /**
     * Deletes matching rows of the handler's table in the user's database and, in provider mode,
     * notifies observers of the request URI.
     */
    private int deleteImpl(Uri uri, String selection, String[] selectionArgs) {
        IYWSQLiteDatabase db = initDataBase(uri);

        int count = 0;
        int index = sUriMatcher.match(uri);
        if (index >= sConstractDaoList.size()) {
            StringBuilder temp = new StringBuilder("Unknown URI ");
            temp.append(uri);
            temp.append(" 请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
            throw new IllegalArgumentException(temp.toString());
        }
        // Args are processed against the caller's selection, before the _id clause is added;
        // bulkUpdateImpl does it after.
        selectionArgs = DataEncryptUtils.encryptSelectionArgs(uri, selection, selectionArgs);

        ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);
        String table = dao.getTableName();

        // For ID handlers the row id from path segment 1 is prepended: for .../T/42/u1 with
        // selection read=0 the clause becomes _id=42 AND (read=0), and with an empty selection
        // just _id=42.
        if (dao.isIDDao()) {

            String id = uri.getPathSegments().get(1);

            StringBuilder inStr = new StringBuilder("_id");
            inStr.append("=");
            inStr.append(id);
            inStr.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            selection = inStr.toString();
        }
        count = db.delete(table, selection, selectionArgs);
        if (isUseSystemProvider()) {
            myGetContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int ret = 0;

        try {
            ret = updateImpl(uri, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            if (isEncryptError(e)) {
                setNotEncryptFlag();
            }
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        } catch (IllegalArgumentException e) {
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        } catch (SQLException e) {
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        }
        return ret;
    }

    /**
     * Same matching and _id handling as deleteImpl; the caller's ContentValues is passed to
     * dynamicEncodeContentValues before the write.
     */
    private int updateImpl(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        IYWSQLiteDatabase db = initDataBase(uri);
        int count = 0;
        int index = sUriMatcher.match(uri);
        if (index >= sConstractDaoList.size()) {
            StringBuilder temp = new StringBuilder("Unknown URI ");
            temp.append(uri);
            temp.append("  请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
            throw new IllegalArgumentException(temp.toString());
        }
        selectionArgs = DataEncryptUtils.encryptSelectionArgs(uri, selection, selectionArgs);
        DataEncryptUtils.dynamicEncodeContentValues(uri, values);
        ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);
        String table = dao.getTableName();

        if (dao.isIDDao()) {

            String id = uri.getPathSegments().get(1);

            StringBuilder inStr = new StringBuilder("_id");
            inStr.append("=");
            inStr.append(id);
            inStr.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            selection = inStr.toString();
        }

        count = db.update(table, values, selection, selectionArgs);
        return count;
    }

    /**
     * Batch variant: each ContentValues is applied with the same selection and the selection args
     * at the same position in selectionArgsList, and the summed row count is returned.
     */
    public int update(Uri uri, ContentValues[] values, String selection, List<String[]> selectionArgsList) {
        int ret = 0;

        try {
            ret = bulkUpdateImpl(uri, values, selection, selectionArgsList);
        } catch (SQLiteException e) {
            if (isEncryptError(e)) {
                setNotEncryptFlag();
            }
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        } catch (IllegalArgumentException e) {
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        } catch (SQLException e) {
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        }
        return ret;
    }

    private int bulkUpdateImpl(Uri uri, ContentValues[] values, String selection, List<String[]> selectionArgsList) {

        // Null values are rejected, and an empty array returns -1 before any database is opened.
        if (values == null) {
            throw new IllegalArgumentException("invalid values");
        }
        int arrCount = values.length;
        if (arrCount == 0) {
            return -1;
        }
        IYWSQLiteDatabase db = initDataBase(uri);
        int count = 0;
        int index = sUriMatcher.match(uri);
        if (index >= sConstractDaoList.size()) {
            StringBuilder temp = new StringBuilder("Unknown URI ");
            temp.append(uri);
            temp.append("  请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
            throw new IllegalArgumentException(temp.toString());
        }
        ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);
        String table = dao.getTableName();
        // The _id clause is added once and shared by every row of the batch, so an ID URI
        // restricts all the updates to that single row.
        if (dao.isIDDao()) {

            String id = uri.getPathSegments().get(1);

            StringBuilder inStr = new StringBuilder("_id");
            inStr.append("=");
            inStr.append(id);
            inStr.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            selection = inStr.toString();
        }
        // All updates run in one transaction; setTransactionSuccessful is reached only if every
        // update returned without throwing, and the finally block ends the transaction either way.
        try {
            db.beginTransaction();
            int i = 0;
            for (ContentValues singleValue : values) {
                // selectionArgsList needs at least as many entries as values, since entry i pairs
                // with values[i]; here args are processed against the selection that already holds
                // the _id clause.
                String[] selectionArgs = DataEncryptUtils.encryptSelectionArgs(uri, selection,
                    selectionArgsList.get(i));
                DataEncryptUtils.dynamicEncodeContentValues(uri, singleValue);
                int num = db.update(table, singleValue, selection, selectionArgs);
                count += num;
                i++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Takes the user id from the last path segment and returns its cached database, opening it on
     * first use; a URI with no path segments throws IllegalArgumentException.
     */
    private IYWSQLiteDatabase initDataBase(Uri uri) {
        // 通过uri取出uid
        IYWSQLiteDatabase db = null;
        List<String> paths = uri.getPathSegments();
        if (paths.size() > 0) {
            String uid = paths.get(paths.size() - 1);

            db = mOpenHelpers.get(uid);

            // Double-checked: the unlocked get serves the common case, and the second get under
            // the lock keeps two threads from opening the same user's database twice.
            if (null == db) {
                synchronized (mOpenHelpers) {

                    db = mOpenHelpers.get(uid);

                    if (null == db) {
                        final String dataBaseName;

                        // The file name is the MD5 of the user id plus a suffix chosen by app id:
                        // 2 gives wx4, 1 none, and other ids none when encryption is enabled or 0
                        // when it is not, so for those ids the two encryption states use different
                        // files.
                        if (IMChannel.getAppId() == 2) {
                            dataBaseName = WXUtil.getMD5Value(uid) + "wx4";
                        } else if (IMChannel.getAppId() == 1) {
                            dataBaseName = WXUtil.getMD5Value(uid);
                        } else {
                            if (DataEncryptUtils.isEnableEncrypt()) {
                                dataBaseName = WXUtil.getMD5Value(uid);
                            } else {
                                dataBaseName = WXUtil.getMD5Value(uid) + "0";
                            }
                        }
                        // With no creator registered, a DatabaseCreator is installed and used;
                        // with a creator of another type, DataEncryptUtils is told not to encrypt
                        // before the database is created.
                        IYWSQLiteDatabaseCreator dbCreator = YWSQLiteDatabaseCreatorFactory.getInstance()
                            .getYWSQLiteDatabaseCreator();
                        if (null == dbCreator) {
                            YWSQLiteDatabaseCreatorFactory.getInstance().setYWSQLiteDatabaseCreator(new DatabaseCreator());
                            dbCreator = YWSQLiteDatabaseCreatorFactory.getInstance().getYWSQLiteDatabaseCreator();
                        } else if (!(dbCreator instanceof DatabaseCreator)) {
                        	DataEncryptUtils.setNoEncryptFlag();
                        }
                        db = dbCreator.createYWSQLiteDatabase(myGetContext(),
                            dataBaseName, DB_VERSION, new DatabaseCreateNotify());
                        // Kept for the lifetime of this provider instance; nothing in this class
                        // removes entries.
                        mOpenHelpers.put(uid, db);

                    }
                }
            }
        } else {
            throw new IllegalArgumentException("userid invalid");
        }
        return db;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        try {
            return bulkInsertImpl(uri, values);
        } catch (SQLiteException e) {
            if (isEncryptError(e)) {
                setNotEncryptFlag();
            }
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "", e);
            }
        } catch (Exception e) {
            WxLog.e(TAG, "bulkInsert exception", e);
        }
        return 0;
    }

    /**
     * Inserts every row in one transaction and returns how many got a positive row id, or -1 for
     * an empty array.
     */
    private int bulkInsertImpl(Uri uri, ContentValues[] values) {
        boolean sqlReplace = false;
        if (values == null) {
            throw new IllegalArgumentException("invalid values");
        }
        int arrCount = values.length;
        if (arrCount == 0) {
            return -1;
        }
        // The replace choice is batch-wide: every row's _sqlReplace key is removed and the last
        // row holding the key decides. For rows {_sqlReplace=true}, {}, {_sqlReplace=false} all
        // three are inserted without replace.
        for (ContentValues singleValue : values) {
            if (singleValue.containsKey("_sqlReplace")) {
                sqlReplace = singleValue.getAsBoolean("_sqlReplace");
                singleValue.remove("_sqlReplace");
            }
        }

        IYWSQLiteDatabase db = initDataBase(uri);
        int count = 0;
        int index = sUriMatcher.match(uri);
        if (index >= sConstractDaoList.size()) {
            StringBuilder temp = new StringBuilder("Unknown URI ");
            temp.append(uri);
            temp.append(" 请确认androidmanifest中配置的provider是否是  应用包名+.aliwxprovider");
            throw new IllegalArgumentException(temp.toString());
        }
        ProviderConstract.ConstractDao dao = sConstractDaoList.get(index);

        String table = dao.getTableName();

        Uri contentUri = dao.getContentUri();

        ContentResolver resolver = null;

        // The resolver stays null outside provider mode, which suppresses the per-row
        // notifications.
        if (isUseSystemProvider()) {
            resolver = myGetContentResolver();
        }

        try {
            db.beginTransaction();
            long rowId = -1;
            for (ContentValues singleValue : values) {
                DataEncryptUtils.dynamicEncodeContentValues(uri, singleValue);
                // Reset per row so a failed row cannot reuse the previous row's id and be counted.
                rowId = -1;
                if (sqlReplace) {
                    rowId = db.replace(table, null, singleValue);
                } else {
                    try {
                        rowId = db.insertOrThrow(table, null, singleValue);
                    } catch (SQLiteConstraintException e) {
                        // A constraint violation only skips that row; the transaction continues
                        // and the row is not counted.
                        WxLog.e(TAG, "insertOrThrow", e);
                    } catch (SQLiteException e) {
                        if (isEncryptError(e)) {
                            setNotEncryptFlag();
                        }
                        if (IMChannel.DEBUG) {
                            throw e;
                        } else {
                            WxLog.e(TAG, "", e);
                        }
                    }
                }

                // Notifications go out per row while the transaction is still open, before
                // setTransactionSuccessful.
                if (rowId > 0) {
                    count++;
                    if (null != resolver) {
                        resolver.notifyChange(ContentUris.withAppendedId(contentUri, rowId), null);
                    }

                }
            }
            db.setTransactionSuccessful();
        } finally {

            db.endTransaction();

        }
        return count;
    }

    /**
     * Detects SQLite's message for a file that is encrypted or is not a database by substring
     * search in the exception message; a null exception or message gives false.
     */
    private static boolean isEncryptError(Exception e) {
        return null != e && e.getMessage() != null
            && e.getMessage().indexOf("file is encrypted or is not a database") != -1;
    }

    /**
     * Stores false under dbEncryptFlag in SimpleKVStore; nothing in this class sets it back to
     * true.
     */
    private static void setNotEncryptFlag() {
        SimpleKVStore.setBooleanPrefs("dbEncryptFlag", false);
    }

    /**
     * Reads dbEncryptFlag, defaulting to true when it was never stored.
     */
    private static boolean shouldEncrypt() {
        return SimpleKVStore.getBooleanPrefs("dbEncryptFlag", true);
    }
}
