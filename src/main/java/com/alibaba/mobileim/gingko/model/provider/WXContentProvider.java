/*
 * Serves a ContentProvider over per-user SQLite databases opened through the sqlcrypto library,
 * optionally with a password. A static list of table descriptors is registered in a UriMatcher so
 * that each match code is the descriptor's list index. Every query, insert, bulk insert, update
 * and delete first loads the native library once. It then takes the database name from the URI's
 * last path segment and gets a helper cached per name in a synchronized weak map. Next it picks
 * the table from the match code. The public entry points catch failures: in debug builds they
 * rethrow, otherwise they log, report a "Page_DB" event and return null or 0. Whether new
 * databases get a password is decided once, persisted in preferences, and read by both helper
 * factories.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.annotation.SuppressLint;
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

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WXSecurityStoreWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXAccountsConstrat.AccountsDao;
import com.alibaba.mobileim.gingko.model.provider.WXAccountsConstrat.AccountsIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXConversationsConstract.ConversationsDao;
import com.alibaba.mobileim.gingko.model.provider.WXConversationsConstract.ConversationsIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract.MessagesDao;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract.MessagesIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract.PluginNotifysDao;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract.PluginNotifysIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract.PluginsDao;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract.PluginsIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXPositionConstract.WXPositionDao;
import com.alibaba.mobileim.gingko.model.provider.WXPositionConstract.WXPositionIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXProviderConstract.ConstractDao;
import com.alibaba.mobileim.gingko.model.provider.WXRoomChatsConstract.WXRoomChatsDao;
import com.alibaba.mobileim.gingko.model.provider.WXRoomChatsConstract.WXRoomChatsIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXSubMsgConstract.WXSubMsgDao;
import com.alibaba.mobileim.gingko.model.provider.WXSubMsgConstract.WXSubMsgIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXTicketConstract.WXTicketDao;
import com.alibaba.mobileim.gingko.model.provider.WXTicketConstract.WXTicketIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXTradeConstract.WXGoodsDao;
import com.alibaba.mobileim.gingko.model.provider.WXTradeConstract.WXGoodsIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXTradeConstract.WXOrderDao;
import com.alibaba.mobileim.gingko.model.provider.WXTradeConstract.WXOrderIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXTribesConstract.TribeUsersDao;
import com.alibaba.mobileim.gingko.model.provider.WXTribesConstract.TribeUsersIdDao;
import com.alibaba.mobileim.gingko.model.provider.WXTribesConstract.TribesDao;
import com.alibaba.mobileim.gingko.model.provider.WXTribesConstract.TribesIdDao;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;
import com.alibaba.sqlcrypto.sqlite.SQLiteQueryBuilder;
import com.alibaba.wxlib.jnilib.SoInstallMgrSdk;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Routes content URIs of the form table/dbName or table/rowId/dbName to the matching table inside
 * the database named by the last segment.
 */
public class WXContentProvider extends ContentProvider {
    private final static String TAG = "WXContentProvider";

    /**
     * Set before the load is attempted, so initSO runs its body at most once per process even when
     * loading fails.
     */
    private static boolean soInited = false; //只初始化一次

    /**
     * Read when a helper is first built: while true, new helpers get a password and WAL disabled,
     * and once false, new helpers open without a password. Only checkSupportEncrypt changes it.
     */
    private static boolean supportEncrypt = true; //一次启动阶段，数据库是否支持加密
    /**
     * Set before the probe and never cleared here, so the body of checkSupportEncrypt runs at most
     * once per process, and any nested call made during its probe returns at once.
     */
    private static boolean isDoingCheck = false;
    /**
     * Preference key holding the probe result: -1 (absent) means not yet checked, 1 means
     * encryption works, 0 means it does not.
     */
    public static final String checkSupportEncryptKEY="checkSupportEncrypt3";

    /**
     * Order matters: a descriptor's index is its UriMatcher code, so reordering or inserting
     * entries changes which table every code maps to.
     */
    private final static List<ConstractDao> sConstractDaoList = new ArrayList<ConstractDao>();

    /**
     * Built once in the static block below and shared by all provider instances.
     */
    private static final UriMatcher sUriMatcher;

    static{

        // Each table is registered as a pair: a descriptor for whole-table URIs followed by one
        // for single-row URIs.
        sConstractDaoList.add( new AccountsDao());
        sConstractDaoList.add( new AccountsIdDao());

        sConstractDaoList.add(new ConversationsDao());
        sConstractDaoList.add(new ConversationsIdDao());

        sConstractDaoList.add(new MessagesDao());
        sConstractDaoList.add(new MessagesIdDao());

        sConstractDaoList.add(new PluginNotifysDao());
        sConstractDaoList.add(new PluginNotifysIdDao());

        sConstractDaoList.add(new PluginsDao());
        sConstractDaoList.add(new PluginsIdDao());

        sConstractDaoList.add(new WXSubMsgDao());
        sConstractDaoList.add(new WXSubMsgIdDao());

        sConstractDaoList.add(new WXTicketDao());
        sConstractDaoList.add(new WXTicketIdDao());

        sConstractDaoList.add(new WXGoodsDao());
        sConstractDaoList.add(new WXGoodsIdDao());

        sConstractDaoList.add(new WXOrderDao());
        sConstractDaoList.add(new WXOrderIdDao());

        sConstractDaoList.add(new TribesDao());
        sConstractDaoList.add(new TribesIdDao());

        sConstractDaoList.add(new TribeUsersDao());
        sConstractDaoList.add(new TribeUsersIdDao());

        sConstractDaoList.add(new WXPositionDao());
        sConstractDaoList.add(new WXPositionIdDao());

        sConstractDaoList.add(new WXRoomChatsDao());
        sConstractDaoList.add(new WXRoomChatsIdDao());

        // NO_MATCH makes match() return -1 for unknown URIs, which is why every caller rejects
        // codes below zero.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final int N = sConstractDaoList.size();

        ConstractDao dao;

        // Registers index i as the code, for example AccountsDao at 0 and AccountsIdDao at 1. Row
        // descriptors match table/<number>/<name>, giving segments [table, id, dbName], and the
        // others match table/<name>, giving [table, dbName]. Either way the database name is the
        // last segment.
        for(int i=0;i<N;i++){
            dao = sConstractDaoList.get(i);

            if( dao.isIDDao() ){
                sUriMatcher.addURI("com.alibaba.mobileim.gingko.model.provider", dao.getTableName()+"/#/*",i);
            }else{
                sUriMatcher.addURI("com.alibaba.mobileim.gingko.model.provider", dao.getTableName()+"/*",i);
            }
        }

        // Assigning a field declared further down is legal here because it is a simple assignment.
        // With weak keys, an entry can vanish once its key string is no longer reachable
        // elsewhere, after which the next request builds a new helper.
        mOpenHelpers = Collections.synchronizedMap(new WeakHashMap<String, SQLiteOpenHelper>());
    }

    @SuppressLint("Override")
    @Override
    public void shutdown() {
        // Closes every cached helper but leaves the entries in the map.
        for(Map.Entry<String, SQLiteOpenHelper> entry : mOpenHelpers.entrySet()) {
            SQLiteOpenHelper helper = entry.getValue();
            if(helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Loads the native database library through the install manager. If the first load reports
     * failure, it waits one second and tries once more, ignoring the second result.
     */
    private static void initSO(){
        if( !soInited ){
            soInited = true;
            //尝试load SO
            SoInstallMgrSdk.init(SysUtil.sApp);
            if( ! SoInstallMgrSdk.loadSo("database_sqlcrypto", "", false) ){
                try{
                    Thread.sleep(1000);
                     SoInstallMgrSdk.loadSo("database_sqlcrypto", "", false);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens nothing: each database is opened lazily by the first request whose URI names it.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * In debug builds a failure is rethrown as a RuntimeException carrying only the message.
     * Otherwise it is logged and reported, and null is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        try {
            cursor = queryImpl(uri, strings, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            WxLog.d(TAG, "query: " + e);
            if (IMChannel.DEBUG) {
                throw new RuntimeException(e.getMessage());
            }
            UTWrapper.commitTBSEvent(65132,
                    "Page_DB",
                    1, "query", "0", e.getMessage(), null, IMChannel.isWxAppId());
        }
        return cursor;
    }

    /**
     * Opens the database first and only then checks the URI, so an unmatched URI still opens or
     * creates the database named by its last segment before IllegalArgumentException is thrown.
     */
    private Cursor queryImpl(Uri uri, String[] strings, String selection,
                                 String[] selectionArgs, String sortOrder){
        WxLog.d(TAG, "queryImpl() called with: " + "uri = [" + uri + "], projection = [" + strings + "], selection = [" + selection + "], selectionArgs = [" + selectionArgs + "], sortOrder = [" + sortOrder + "]");
        Cursor cursor = null;
        if( uri!=null ){
            // For a URI with no path segments this is null; such a URI matches no pattern and is
            // rejected below.
            SQLiteOpenHelper dbHelper = initDataBase(uri);
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            int code = sUriMatcher.match(uri);
            // Rejects -1 from NO_MATCH and any code outside the descriptor list.
            if( code < 0 || code >= sConstractDaoList.size())
            {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            ConstractDao dao = sConstractDaoList.get(code);

            queryBuilder.setTables(dao.getTableName());

            // For a row URI such as <table>/42/<db>, segment 1 is "42", so the query is restricted
            // to _id=42 in addition to the caller's selection.
            if( dao.isIDDao() ){
                // If this is a row query,
                // limit the result set to
                // the passed in row.
                final String rowId = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("_id=" + rowId  );
            }
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = queryBuilder.query(db,strings,selection,selectionArgs,null,null,sortOrder);
                // Registers the request URI so observers of it are told when delete() later
                // notifies the same URI.
                cursor.setNotificationUri( getContext().getContentResolver(),uri);
            }
            catch(NullPointerException e){
                if (IMChannel.DEBUG) {
                    throw e;
                }else{
                    WxLog.d(TAG, "queryImpl", e);
                    UTWrapper.commitTBSEvent(65132,
                            "Page_DB",
                            1, "query", "0", e.getMessage(), null, IMChannel.isWxAppId());
                }
            }
            catch(ArrayStoreException e){
                if (IMChannel.DEBUG) {
                    throw e;
                }else{
                    WxLog.d(TAG, "queryImpl", e);
                    UTWrapper.commitTBSEvent(65132,
                            "Page_DB",
                            1, "query", "0", e.getMessage(), null, IMChannel.isWxAppId());
                }
            }
        }

        return cursor;
    }

    /**
     * Answers from the matched descriptor without opening any database; unknown URIs throw instead
     * of returning null.
     */
    @Override
    public String getType(Uri uri) {
        final int code = sUriMatcher.match(uri);
        if( code < 0 || code >= sConstractDaoList.size())
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ConstractDao dao = sConstractDaoList.get(code);
        return dao.getType();
    }

    /**
     * Same policy as query(): rethrow in debug, otherwise log, report, and return null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        try {
            ret = insertImpl(uri, values);
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                throw new RuntimeException(e.getMessage());
            }
            WxLog.d(TAG, "insert: " + e);
            UTWrapper.commitTBSEvent(65132,
                    "Page_DB",
                    1, "insert", "0", e.getMessage(), null, IMChannel.isWxAppId());
        }
        return ret;
    }


    /**
     * Null values are rejected before the database is opened. A failed or skipped insert returns
     * null rather than a row URI.
     */
    private Uri insertImpl(Uri uri, ContentValues values){
        if(values == null)
        {
            throw new IllegalArgumentException("invalid contentvalues");
        }
        SQLiteOpenHelper dbHelper = initDataBase(uri);
        final int code = sUriMatcher.match(uri);
        if( code < 0 || code >= sConstractDaoList.size())
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ConstractDao dao = sConstractDaoList.get(code);

        final String tableName = dao.getTableName();
        Uri contentUri = dao.getContentUri();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean sqlReplace = false;
        // "_sqlReplace" is a control flag, not a column, so it is removed before the write. True
        // selects replace(); false or absent selects insertOrThrow().
        if (values.containsKey("_sqlReplace")) {
            sqlReplace = values.getAsBoolean("_sqlReplace");
            values.remove("_sqlReplace");
        }

        long insertRes = -1L;
        if(sqlReplace) {
            insertRes = db.replace(tableName, null, values);
        }
        else {
            // A constraint violation, such as a duplicate key, is only logged, which leaves
            // insertRes at -1 and makes the method return null.
            try {
                insertRes = db.insertOrThrow(tableName, null, values);
            } catch (SQLiteConstraintException e) {
                WxLog.d(TAG, "insertImpl", e);
            }
        }
        // Only a positive row id counts as success. The returned and notified URI is the
        // descriptor's content URI plus the id, not the request URI, so it carries no database
        // segment.
        if(insertRes >0){
            Uri insertUri = ContentUris.withAppendedId(contentUri, insertRes);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int res = 0;
        try {
            res = deleteImpl(uri, selection, selectionArgs);
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                throw new RuntimeException(e.getMessage());
            }
            WxLog.d(TAG, "delete: " + e);
            UTWrapper.commitTBSEvent(65132,
                    "Page_DB",
                    1, "delete", "0", e.getMessage(), null, IMChannel.isWxAppId());
        }
        return res;
    }

    /**
     * Returns the number of rows deleted. A row URI combines its id with any caller selection.
     */
    private int deleteImpl(Uri uri, String selection, String[] selectionArgs){
        SQLiteOpenHelper dbHelper = initDataBase(uri);
        final int code = sUriMatcher.match(uri);
        if( code < 0 || code >= sConstractDaoList.size())
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ConstractDao dao = sConstractDaoList.get(code);

        final String tableName = dao.getTableName();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int retVal = 0;

        if( dao.isIDDao() ){
            // If this is a row query,
            // limit the result set to
            // the passed in row.
            final String rowId = uri.getPathSegments().get(1);
            // Example: segment "7" with selection "read=1" gives "_id=7 AND (read=1)". With an
            // empty selection it gives just "_id=7".
            selection = "_id=" + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                    + selection + ')' : "");
        }

        retVal = db.delete(tableName, selection, selectionArgs);

        // Notifies the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return retVal;
    }

    /**
     * SQLiteException is caught first and always swallowed, even in debug.
     * IllegalArgumentException and other SQLExceptions are rethrown only in debug, and any other
     * exception propagates to the caller. Every swallowed failure returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {
            return updateImpl(uri, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            WxLog.d(TAG, "update", e);
            UTWrapper.commitTBSEvent(65132,
                    "Page_DB",
                    1, "update", "0", e.getMessage(), null, IMChannel.isWxAppId());
        } catch (IllegalArgumentException e) {
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.d(TAG, "update", e);
                UTWrapper.commitTBSEvent(65132,
                        "Page_DB",
                        1, "update", "0", e.getMessage(), null, IMChannel.isWxAppId());
            }
        }catch (SQLException e){
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.d(TAG, "update", e);
                UTWrapper.commitTBSEvent(65132,
                        "Page_DB",
                        1, "update", "0", e.getMessage(), null, IMChannel.isWxAppId());
            }
        }
        return 0;
    }

    /**
     * Same URI handling as deleteImpl, but it sends no change notification after updating.
     */
    private int updateImpl(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs){
        SQLiteOpenHelper dbHelper = initDataBase(uri);
        final int code = sUriMatcher.match(uri);
        // The two range checks are split, but together they reject the same codes as the other
        // methods.
        if( code >= sConstractDaoList.size())
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if(code<0){
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ConstractDao dao = sConstractDaoList.get(code);

        final String tableName = dao.getTableName();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if( dao.isIDDao() ){
            // If this is a row query,
            // limit the result set to
            // the passed in row.
            final String rowId = uri.getPathSegments().get(1);
            // Builds the same row filter as deleteImpl, for example "_id=7 AND (read=1)".
            selection = "_id=" + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                    + selection + ')' : "");
        }
        int count = db.update(tableName,values,selection,selectionArgs);
        return count;
    }



    /**
     * Maps a database name to its open helper. Keys are the user id here and "<id>_v1" in
     * getSqliteOpenHelper, so the two factories never share an entry.
     */
    private static Map<String, SQLiteOpenHelper> mOpenHelpers;

    /**
     * Builds or returns the helper for the database named exactly userId. Its password is
     * Util.getDBKeyPrefix() plus the user id.
     */
    public static SQLiteOpenHelper getOldSqliteOpenHelper(String userId) {
        // Runs before the empty check, but it returns at once for any name other than
        // "allaccounts".
        checkSupportEncrypt(IMChannel.getApplication(), userId);
        if(TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userid invalid");
        }
        // Double-checked lookup: the unlocked get avoids contention on the hot path, and the
        // recheck under the map's lock guarantees one helper per key.
        SQLiteOpenHelper dbHelper = mOpenHelpers.get(userId);
        if(dbHelper == null) {
            synchronized(mOpenHelpers) {
                dbHelper = mOpenHelpers.get(userId);
                if(dbHelper == null) {
                    dbHelper = new DatabaseHelper(IMChannel.getApplication(), userId, null);
                    String dbId = Util.getDBKeyPrefix() + userId;
                    WxLog.d(TAG, "db id="+dbId);
                    // A password is set only while encryption is supported; otherwise the database
                    // opens without one.
                    if(!TextUtils.isEmpty(dbId)&&supportEncrypt){
                        dbHelper.setPassword(dbId);
                        dbHelper.setWALEnabled(false);
                    }
                    // Cached before opening, so if opening throws, the unopened helper stays in
                    // the map and later calls reuse it.
                    mOpenHelpers.put(userId, dbHelper);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    DatabaseHelper databaseHelper = (DatabaseHelper)dbHelper;
                    // Table creation runs on every first open in a process, not only when the file
                    // is new, so tables added to the descriptor list appear in existing databases.
                    databaseHelper.createAllTables(db);
                    if(databaseHelper.mIsUserDb) {
                        DaoMaster.createAllTables(db, true);
                    }
                }
            }
        }
        return dbHelper;
    }

    /**
     * The file name gets a "_v1" suffix, for example user "alice" becomes "alice_v1". The password
     * is the secure-store "dbkey" value followed by that name.
     */
    public static SQLiteOpenHelper getSqliteOpenHelper(String userId) {
        String userDbName = userId + "_v1";
        // The check receives the bare user id, so it fires only when "allaccounts" itself is
        // requested.
        checkSupportEncrypt(IMChannel.getApplication(), userId);
        if(TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userid invalid");
        }
        SQLiteOpenHelper dbHelper = mOpenHelpers.get(userDbName);
        if(dbHelper == null) {
            synchronized(mOpenHelpers) {
                dbHelper = mOpenHelpers.get(userDbName);
                if(dbHelper == null) {
                    dbHelper = new DatabaseHelper(IMChannel.getApplication(), userDbName, null);
                    String dbId = WXSecurityStoreWrapper.getStaticDataStore("dbkey")+userDbName;
                    WxLog.d(TAG, "db id="+dbId);
                    if(!TextUtils.isEmpty(dbId)&&supportEncrypt){
                        dbHelper.setPassword(dbId);
                        dbHelper.setWALEnabled(false);
                    }
                    // Same ordering as the older factory: cached, then opened, then tables
                    // created.
                    mOpenHelpers.put(userDbName, dbHelper);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    DatabaseHelper databaseHelper = (DatabaseHelper)dbHelper;
                    databaseHelper.createAllTables(db);
                    if(databaseHelper.mIsUserDb) {
                        DaoMaster.createAllTables(db, true);
                    }
                }
            }
        }
        return dbHelper;
    }

    /**
     * Example: <table>/42/alice opens "alice_v1". Returns null when the URI has no path segments.
     */
    private SQLiteOpenHelper initDataBase(Uri uri){

        initSO();
        List<String> paths = uri.getPathSegments();
        if(paths.size()>0) {
            return getSqliteOpenHelper(paths.get(paths.size() - 1));
        }
        return null;

    }

    /**
     * Wraps the generated-DAO helper so the same database also holds the tables of the descriptor
     * list.
     */
    private final static class DatabaseHelper extends DaoMaster.DevOpenHelper {

        /**
         * False for any name containing "allaccounts", including "allaccounts_v1". Such a database
         * holds only the accounts table and skips the parent's schema.
         */
        private boolean mIsUserDb = true;

        private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory){
            super(context, name, factory);
            if(name != null && name.contains("allaccounts")) {
                mIsUserDb = false;
            }
        }

        /**
         * The accounts database gets only the accounts table. A user database gets every
         * descriptor's table except AccountsDao's. The exclusion compares exact class names, so
         * AccountsIdDao is still called.
         */
        public void createAllTables(SQLiteDatabase db) {
            if(!mIsUserDb) {
                ((AccountsDao) (new AccountsDao())).createTable(db);

            }else {
                for(ConstractDao dao:sConstractDaoList){
                    if (! TextUtils.equals(dao.getClass().getName(), AccountsDao.class.getName())) {
                        dao.createTable(db);
                    }
                }
            }
        }

        /**
         * Left empty, so nothing from the inherited configuration step runs when a connection
         * opens.
         */
        @Override
        protected void onConfigure(SQLiteDatabase db) {
        }

        @Override
        public void onCreate(SQLiteDatabase database){
            WxLog.d(TAG, "onCreate: ");
            if(mIsUserDb) {
                super.onCreate(database);
            }
            createAllTables(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            WxLog.d(TAG, "onUpgrade");
            if(db != null) {
                if(mIsUserDb) {
                    super.onUpgrade(db, oldVersion, newVersion);
                    for (ConstractDao dao : sConstractDaoList) {
                        if (!TextUtils.equals(dao.getClass().getName(), AccountsDao.class.getName())) {
                            if (!dao.isIDDao()) {
                                List<String> newColumns = compareResult(db, dao.getTableName(), dao.getDBSQL());
                                alterTable(db, dao.getTableName(), newColumns);
                            }
                        }
                    }
                } else {
                    AccountsDao dao = new AccountsDao();
                    List<String> newColumns = compareResult(db, dao.getTableName(), dao.getDBSQL());
                    alterTable(db, dao.getTableName(), newColumns);
                }
                onCreate(db);
            }
        }

        @SuppressLint("Override")
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            WxLog.d(TAG, "onDowngrade");
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Each entry is a full column definition taken from the CREATE SQL. For example, " age
         * INTEGER" yields "ALTER TABLE t ADD  age INTEGER".
         */
        private void alterTable(SQLiteDatabase db,String tableName, List<String> newColumns){
            if(db!=null && !TextUtils.isEmpty(tableName)&&newColumns!=null&&newColumns.size()>0){
                for(String column:newColumns){
                    db.execSQL("ALTER TABLE "+ tableName+" ADD "+column);
                }
            }
        }

        /**
         * Reads the live column names by selecting the row with _id=0; only the cursor's column
         * names are used. It then parses the CREATE SQL by commas and returns the definitions
         * whose first word is not a live column. It returns null when the table cannot be queried,
         * when the database is closed or when an argument is empty.
         */
        private List<String> compareResult(SQLiteDatabase db, String tableName, String sql){
            if(TextUtils.isEmpty(tableName)||TextUtils.isEmpty(sql)){
                return null;
            }
            List<String> newColumns = null;
            if(db!=null&&db.isOpen()){
                Cursor cs =null;
                String f = "select * from "+tableName+" where _id=0";
                try{
                    cs = db.rawQuery(f, null);
                }catch (SQLiteException e){
                    if(cs!=null){
                        cs.close();
                        cs=null;
                    }
                }
                if(cs!=null){
                    String[] fields = cs.getColumnNames();

                    // Example: "CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT, age INTEGER)"
                    // is split into three pieces. The text up to "(" is cut from the first piece
                    // and everything from ")" is cut from the last, leaving "_id INTEGER PRIMARY
                    // KEY", " name TEXT" and " age INTEGER".
                    String[] cmps = sql.split(",");
                    String start = cmps[0];
                    if(!TextUtils.isEmpty(start)){
                        int pos = start.indexOf("(");
                        if(pos!=-1&&pos+1<start.length()){
                            cmps[0] = start.substring(pos+1);
                        }
                    }
                    String end = cmps[cmps.length-1];
                    if(!TextUtils.isEmpty(end)){
                        int pos2 = end.indexOf(")");
                        if(pos2!=-1){
                            cmps[cmps.length-1] = end.substring(0,pos2);
                        }
                    }

                    newColumns = new ArrayList<String>();
                    // Parsing stops at the first piece containing "CONSTRAINT ", so table
                    // constraints and anything after them are never treated as columns.
                    outfor: for(String cmp:cmps){
                        String origin = cmp.trim();
                        if(cmp.contains("CONSTRAINT ")){
                            break outfor;
                        }
                        // The column name is the first word of the trimmed piece. With live
                        // columns _id and name, the example above yields only " age INTEGER", kept
                        // untrimmed.
                        int len = origin.indexOf(' ');
                        if(len!=-1){
                            origin= origin.substring(0,len);
                        }
                        boolean alreayDefined = false;
                        for(String field:fields){
                            if(origin.equals(field.trim())){
                                alreayDefined = true;
                                break;
                            }
                        }
                        if(!alreayDefined){
                            newColumns.add(cmp);
                        }
                    }
                    cs.close();
                }
            }
            return newColumns;
        }

    }


    /**
     * Same policy as insert(): rethrow in debug, otherwise log, report, and return 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int res = 0;
        try {
            res = bulkInsertImpl(uri, values);
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                throw new RuntimeException(e.getMessage());
            }
            WxLog.d(TAG, "bulkInsert: " + e);
            UTWrapper.commitTBSEvent(65132,
                    "Page_DB",
                    1, "bulkInsert", "0", e.getMessage(), null, IMChannel.isWxAppId());
        }
        return res;
    }

    /**
     * Returns how many rows got a positive id. An empty array returns -1, not 0.
     */
    private int bulkInsertImpl(Uri uri, ContentValues[] values) {
        if(values == null)
        {
            throw new IllegalArgumentException("invalid values");
        }
        int nums = values.length;
        if(nums==0) {
            return -1;
        }

        int inserted = 0;
        boolean sqlReplace = false;
        // The flag is stripped from every value. The last value that carries it decides for the
        // whole batch; for example, [true, false] means plain inserts for both rows.
        for(ContentValues cv : values) {
            if (cv.containsKey("_sqlReplace")) {
                sqlReplace = cv.getAsBoolean("_sqlReplace");
                cv.remove("_sqlReplace");
            }
        }

        SQLiteOpenHelper dbHelper = initDataBase(uri);
        final int code = sUriMatcher.match(uri);
        if( code < 0 || code >= sConstractDaoList.size())
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ConstractDao dao = sConstractDaoList.get(code);

        final String tableName = dao.getTableName();
        Uri contentUri = dao.getContentUri();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final ContentResolver cr = getContext().getContentResolver();

        // All rows are written in one transaction. Constraint failures are caught per row, so the
        // batch still commits without those rows. Any other exception skips
        // setTransactionSuccessful, so endTransaction rolls back and bulkInsert reports 0.
        db.beginTransaction();
        try {
        for(int i=0;i<nums;i++){
            ContentValues cv = values[i];
            long id = -1L;
            if(sqlReplace){
                id = db.replace(tableName,null,cv);
            }else{

                try{
                    id = db.insertOrThrow(tableName,null,cv);
                }
                catch(SQLiteConstraintException e){
                    if(IMChannel.DEBUG) {
                        WxLog.w(TAG, "bulkInsertImpl", e);
                    }
                }

            }

            if(id>0){
                inserted++;
                Uri insertedUri = ContentUris.withAppendedId(contentUri, id);
                // Each successful row is notified right away, before the transaction commits.
                cr.notifyChange(insertedUri, null);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return inserted;
    }


    /**
     * Deletes every file in the app's databases directory whose name starts with either of two
     * prefixes, including side files sharing those prefixes. Returns false if any deletion failed.
     */
    private static boolean removeAllDatabase() {
        File dbDir = new File(SysUtil.sApp.getFilesDir().getParentFile().getPath() + "/databases/");
        boolean result = true;
        if(dbDir.isDirectory()) {
            String[] children = dbDir.list();
            for(int i=0; i<children.length; i++) {
                if(children[i].startsWith("cnhhupan") || children[i].startsWith("allaccounts")) {
                    boolean success = (new File(dbDir, children[i])).delete();
                    if(!success) {
                        WxLog.i(TAG, "doDBWorkaround error delete file " + children[i]);
                        result = false;
                    } else {
                        WxLog.i(TAG, "doDBWorkaround success delete file " + children[i]);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Acts only for the name "allaccounts". A stored result of 1 or 0 is reused. Otherwise it
     * probes by querying the accounts URI with "allaccounts" appended. A null cursor marks
     * encryption unsupported, persists 0, and removes the cached helper and the matching database
     * files, so they are recreated without a password on the next open. A non-null cursor persists
     * 1.
     */
    private static void checkSupportEncrypt(Context context, String dbName) {
        if(isDoingCheck) return;
        if(TextUtils.isEmpty(dbName)||!dbName.equals("allaccounts")) return;
        isDoingCheck = true;
        int ret = PrefsTools.getIntPrefs(context, checkSupportEncryptKEY, -1);

        if(ret == 1) {
            supportEncrypt = true;
        } else if(ret == 0) {
            supportEncrypt = false;
        } else {
            Cursor cursor = null;
            try {
                // While this probe runs, supportEncrypt is still true, so any helper built now
                // gets a password.
                cursor = DataBaseUtils.doContentResolverQueryWrapper(context, Uri.withAppendedPath(WXAccountsConstrat.Accounts.CONTENT_URI, "allaccounts"),null, null, null, null);
                if (cursor == null) {
                    Properties p = new Properties();
                    p.setProperty("encrypt", "false");
                    TBS.Ext.commitEvent("WxDBSupportEncrypt", p);
                    WxLog.d(TAG, "checkSupportEncrypt cursor is null");
                    supportEncrypt = false;
                    ret = 0;
                    PrefsTools.setIntPrefs(context, checkSupportEncryptKEY, ret);
                    // Done under the map's lock so it cannot interleave with helper creation in
                    // the factories, which take the same lock.
                    synchronized(mOpenHelpers) {
                        // The key adds "_v1" to match the key used by getSqliteOpenHelper.
                        SQLiteOpenHelper helper = mOpenHelpers.remove(dbName + "_v1");
                        if(helper != null) {
                            helper.close();
                        }
                        removeAllDatabase();
                    }
                } else {
                    WxLog.d(TAG, "checkSupportEncrypt cursor is not null");
                    ret = 1;
                    PrefsTools.setIntPrefs(context, checkSupportEncryptKEY, ret);
                }
            } finally {
               if(cursor != null) {
                   cursor.close();
               }
            }
        }
    }
}
