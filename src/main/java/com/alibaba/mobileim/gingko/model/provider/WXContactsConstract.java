/*
 * Defines the SQL schema for five provider tables: user, wwGroup, phoneContacts, cloudMsgTimeLine
 * and contactStore. Each public Table class pairs a table name with a content URI under
 * AUTHORITY_URI, and the Columns interfaces hold the column-name strings. Each Dao class builds
 * its create statement once in a static initializer and returns it through the ConstractDao
 * methods. Each Dao has an IdDao subclass that reuses the table name, URI and SQL but reports the
 * single-row MIME type, returns true from isIDDao and does nothing in createTable. Calling
 * createTable on both classes of a pair therefore issues the statement only once.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

/**
 * 联系人表
 * 
 * 
 */
public class WXContactsConstract implements WXProviderConstract {

    /**
     * Implements four column interfaces, so every user-table column constant, and those from
     * WXBaseColumns, can be read as UserTable.X. UserDao's create statement names the same
     * constants, so a column added to an interface has no table column until it is also appended
     * there.
     */
    public static final class UserTable implements ContactColumns, ContactDetailColumns, ContactSellerColumns, WXBaseColumns {

        /**
         * Used both as the table name in UserDao's SQL and as the path segment of CONTENT_URI, so
         * changing it renames the table and moves the URI together.
         */
        public static final String TABLE_NAME = "user";

        /**
         * Built by appending TABLE_NAME as one path segment to AUTHORITY_URI, so the URI ends in
         * /user. UserDao and UserIdDao both return this same Uri object.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
    }
    
    /**
     * Its groupId column name is the same string as ContactColumns.CONTACTS_GROUP_ID, which the
     * user table also declares as long.
     */
    public static final class WwGroupTable implements GroupColumns, WXBaseColumns {

        public static final String TABLE_NAME = "wwGroup";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

    }// WwGroupTable
    

    /**
     * Column names come from PhoneContactsColumns; PhoneContactsDao's SQL is the only place they
     * become table columns.
     */
    public static final class PhoneContactsTable implements PhoneContactsColumns, WXBaseColumns {

        public static final String TABLE_NAME = "phoneContacts";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

    }
    
    
    /**
     * Holds at most one row per conversation, because PhoneContactsDao's sibling
     * CloudMsgTimeLineDao declares conversationid unique.
     */
    public static final class CloudMsgTimeLineTable implements CloudMsgTimeLineColumns, WXBaseColumns {
        
        public static final String TABLE_NAME = "cloudMsgTimeLine";
        
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
        
    }// CloudMsgTimeLineTable
    
    
    /**
     * Columns come from ContactStoreColumns, whose names are independent of the user table even
     * where a string such as type repeats.
     */
    public static final class ContactStoreTable implements  ContactStoreColumns, WXBaseColumns {

        public static final String TABLE_NAME = "contactStore";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

    }// contact store Table

    /**
     * getTableName, getContentUri, getType and getDBSQL all return constants fixed at class load,
     * so every call gives the same value and only createTable touches the database.
     */
    static class UserDao implements ConstractDao {
        /**
         * Private and static, yet UserIdDao still sees this value through the inherited getDBSQL,
         * so the two Daos cannot disagree on the schema.
         */
        private static final String createSql;

        static {

            // 256 is only the starting capacity; the finished statement is longer, and the builder
            // grows as needed.
            final StringBuilder sb = new StringBuilder(256);
            // Produces one statement of the form: create table if not exists user (_id integer
            // primary key autoincrement,userId text not null unique,nickName
            // text,...,isAliEmployee text). The unique constraint makes a second insert with an
            // existing userId fail. Rows inserted without wxflag, lastUpdateProfile or receiveFlag
            // get 0, 0 and 2. Because of "if not exists", appending a column here does not alter a
            // user table that already exists.
            sb.append("create table if not exists ").append(UserTable.TABLE_NAME).append(" (").append(BaseColumns._ID)
                    .append(" integer primary key autoincrement,").append(ContactColumns.CONTACTS_USERID)
                    .append(" text not null unique,").append(ContactColumns.CONTACTS_NICKNAME).append(" text,")
                    .append(ContactColumns.CONTACTS_HEADPATH).append(" text,").append(ContactColumns.CONTACTS_SELFDESC)
                    .append(" text,").append(ContactDetailColumns.CONTACTS_FULLNAME).append(" text,")
                    .append(ContactDetailColumns.CONTACTS_SHORTNAME).append(" text,")
                    .append(ContactDetailColumns.CONTACTS_HADHEAD).append(" integer,")
                    .append(ContactDetailColumns.CONTACTS_SEX).append(" integer,")
                    .append(ContactDetailColumns.CONTACTS_CONTACT_NAME).append(" text,")
                    .append(ContactColumns.CONTACTS_MD5PHONE).append(" text,")
                    .append(ContactDetailColumns.CONTACTS_REGION).append(" text,").append(ContactColumns.CONTACTS_TYPE)
                    .append(" integer,").append(ContactColumns.CONTACTS_USER_IDENTITY).append(" integer,")
                    .append(ContactDetailColumns.CONTACTS_EXT).append(" text,").append(ContactSellerColumns.CONTACTS_SHOP_NAME)
                    .append(" text,").append(ContactColumns.CONTACTS_GROUP_ID).append(" long,")
                    .append(ContactColumns.CONTACTS_WX_FLAG).append(" integer default 0,")
                    .append(ContactDetailColumns.CONTACTS_LAST_UPDATE_PROFILE).append(" long default 0,")
                    .append(ContactDetailColumns.CONTACTS_PCWW_PROFILENAME).append(" text,")
                    .append(ContactDetailColumns.CONTACTS_EXTRA_USER_INFO).append(" text,")
                    .append(ContactDetailColumns.CONTACTS_PROFILE_CARD_BG).append(" text,")
                    .append(ContactDetailColumns.CONTACTS_RECEIVE_FLAG).append(" integer default 2,")
                    .append(ContactColumns.CONTACTS_IS_ALI_EMPLOYEE).append(" text")
                    .append(");");

            // Assigned once, so the final field is set before any Dao method can run.
            createSql = sb.toString();
        }

        @Override
        public String getType() {
            // Android's dir MIME form, describing a set of user rows; UserIdDao returns the item
            // form for a single row.
            return "vnd.android.cursor.dir/user";
        }

        @Override
        public String getTableName() {
            return UserTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return UserTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            // Returns false here; UserIdDao returns true. Together with getType and createTable,
            // this flag is all that tells the pair apart.
            return false;
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            // Repeated calls leave an existing table and its rows as they are, because the
            // statement uses "if not exists".
            db.execSQL(createSql);
        }

    }

    /**
     * Inherits the table name, URI and create SQL from UserDao, and changes only the MIME type,
     * the isIDDao flag and table creation.
     */
    static class UserIdDao extends UserDao {

        @Override
        public String getType() {
            return "vnd.android.cursor.item/user";
        }

        @Override
        public boolean isIDDao() {
            return true;
        }

        /**
         * Does nothing, so for the user table only UserDao.createTable runs the create statement.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }
    }

    static class WwGroupDao implements ConstractDao {
        private static final String createSql;

        static {

            final StringBuilder sb = new StringBuilder(128);
            // Yields: create table if not exists wwGroup (_id integer primary key
            // autoincrement,groupId long, groupName text, parentId long ). No column other than
            // _id is unique or not null, so two rows with the same groupId are both accepted.
            sb.append("create table if not exists ").append(WwGroupTable.TABLE_NAME).append(" (")
                    .append(BaseColumns._ID).append(" integer primary key autoincrement,")
                    .append(GroupColumns.GROUP_ID).append(" long, ")
                    .append(GroupColumns.GROUP_NAME).append(" text, ")
                    .append(GroupColumns.GROUP_PARENT_Id).append(" long ")
                    .append(");");

            createSql = sb.toString();
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return WwGroupTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return WwGroupTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/wwGroup";
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createSql);
        }
    }

    static class WwGroupIdDao extends WwGroupDao {

        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/wwGroup";
        }

        /**
         * Left empty, so only WwGroupDao.createTable creates the wwGroup table.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }

    }

    static class PhoneContactsDao implements ConstractDao {
        private static final String createSql;

        static {

            final StringBuilder sb = new StringBuilder(256);
            // phoneContactsNumber is the only unique column, and it and phoneContactsName are the
            // only not-null ones. An insert that omits the name, or repeats a stored number,
            // fails, while contactId may be null or repeat. phoneContactsType becomes 2 when
            // omitted.
            sb.append("create table if not exists ").append(PhoneContactsTable.TABLE_NAME).append(" (")
                    .append(BaseColumns._ID).append(" integer primary key autoincrement,")
                    .append(PhoneContactsColumns.CONTACTS_ID)
                    .append(" text, ").append(PhoneContactsColumns.PHONE_CONTACTS_SHORTNAME)
                    .append(" text,").append(PhoneContactsColumns.PHONE_CONTACTS_FULLNAME)
                    .append(" text,")
                    .append(PhoneContactsColumns.PHONE_CONTACTS_AVATAR)
                    .append(" text,")
                    .append(PhoneContactsColumns.PHONE_CONTACTS_MD5)
                    .append(" text,")
                    .append(PhoneContactsColumns.PHONE_CONTACTS_TYPE)
                    .append(" integer default 2,").append(PhoneContactsColumns.PHONE_CONTACTS_NUMBER)
                    .append(" text not null unique,")
                    .append(PhoneContactsColumns.PHONE_CONTACTS_NAME)
                    .append(" text not null ")
                    .append(");");

            createSql = sb.toString();
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return PhoneContactsTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return PhoneContactsTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/phoneContacts";
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createSql);
        }
    }

    static class PhoneContactsIdDao extends PhoneContactsDao {

        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/phoneContacts";
        }

        /**
         * Left empty; PhoneContactsDao alone creates the table.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }

    }
    
    
    
    static class CloudMsgTimeLineDao implements ConstractDao {
        private static final String createSql;

        static {

            final StringBuilder sb = new StringBuilder(128);
            // conversationid is text, not null and unique, so each conversation id maps to at most
            // one row and messageTimeLine holds its value as text.
            sb.append("create table if not exists ").append(CloudMsgTimeLineTable.TABLE_NAME).append(" (")
                    .append(BaseColumns._ID).append(" integer primary key autoincrement,")
                    .append(CloudMsgTimeLineColumns.CONVERSATION_ID)
                    .append("  text not null unique, ").append(CloudMsgTimeLineColumns.MESSAGE_TIME_LINE)
                    .append(" text")
                    .append(");");

            createSql = sb.toString();
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return CloudMsgTimeLineTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return CloudMsgTimeLineTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/cloudMsgTimeLine";
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createSql);
        }
    }
    
    
    static class CloudMsgTimeLineIdDao extends CloudMsgTimeLineDao {

        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/cloudMsgTimeLine";
        }

        /**
         * Left empty; CloudMsgTimeLineDao alone creates the table.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }
    }
    
    
    
    static class ContactStoreDao implements ConstractDao {
        private static final String createSql;

        static {

            final StringBuilder sb = new StringBuilder(128);
            // numId is long, not null and unique, so an insert repeating a stored numId fails.
            // Every other column accepts null and has no default. This table's type column is
            // separate from the user table's type, even though both use the same name.
            sb.append("create table if not exists ").append(ContactStoreTable.TABLE_NAME).append(" (")
                    .append(BaseColumns._ID).append(" integer primary key autoincrement,")
                    .append(ContactStoreColumns.NUM_ID)
                    .append(" long not null unique,").append(ContactStoreColumns.IMG)
                    .append(" text,").append(ContactStoreColumns.NEW_GOODS_COUNT)
                    .append(" long,").append(ContactStoreColumns.OWNER_ID)
                    .append(" long,")
                    .append(ContactStoreColumns.COLLECT_TIME)
                    .append(" long,").append(ContactStoreColumns.OWNER_NICK).append(" text,").append(ContactStoreColumns.TITLE).append(" text,").append(ContactStoreColumns.NEW_GOODS).append(" text,")
                    .append(ContactStoreColumns.SHORTNAME).append(" text,").append(ContactStoreColumns.FULLNAME).append(" text,").append(ContactStoreColumns.PHONE).append(" text,")
                    .append(ContactStoreColumns.DESC).append(" text,").append(ContactStoreColumns.CITY).append(" text,").append(ContactStoreColumns.NEW_Product_URL).append(" text,")
                    .append(ContactStoreColumns.Seller_Good_Percent).append(" text,").append(ContactStoreColumns.RELATION).append(" integer,").append(ContactStoreColumns.RELATION_WEIGHT).append(" integer,").append(ContactStoreColumns.TYPE).append(" integer")
                    .append(");");

            createSql = sb.toString();
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return ContactStoreTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return ContactStoreTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/contactStore";
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createSql);
        }
    }
    
    static class ContactStoreIdDao extends ContactStoreDao {

        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/contactStore";
        }
        /**
         * Left empty; ContactStoreDao alone creates the table.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }
    }
    

    /**
     * User-table columns shared with ContactDetailColumns and ContactSellerColumns through
     * UserTable. Each string here is used verbatim as a column name in UserDao's SQL.
     */
    protected static interface ContactColumns {

        public static final String CONTACTS_USERID = "userId";

        public static final String CONTACTS_NICKNAME = "nickName";

        public static final String CONTACTS_HEADPATH = "headPath";

        public static final String CONTACTS_SELFDESC = "selfDesc";

        public static final String CONTACTS_MD5PHONE = "md5Phone";

        public static final String CONTACTS_TYPE = "type";

        public static final String CONTACTS_USER_IDENTITY = "userIdentity";

        public static final String CONTACTS_GROUP_ID = "groupId";

        public static final String CONTACTS_WX_FLAG = "wxflag";

        // 标识是否为阿里员工
        public static final String CONTACTS_IS_ALI_EMPLOYEE = "isAliEmployee";

    }

    /**
     * Further user-table columns, merged into UserTable alongside ContactColumns; three of them
     * carry the defaults set in UserDao's SQL.
     */
    protected static interface ContactDetailColumns {
        public static final String CONTACTS_FULLNAME = "fullName";

        public static final String CONTACTS_SHORTNAME = "shortName";

        public static final String CONTACTS_HADHEAD = "hadHead";

        public static final String CONTACTS_SEX = "sex";

        public static final String CONTACTS_CONTACT_NAME = "contactName";

        public static final String CONTACTS_REGION = "region";

        public static final String CONTACTS_EXT = "ext";

        public static final String CONTACTS_LAST_UPDATE_PROFILE = "lastUpdateProfile";

        public static final String CONTACTS_PCWW_PROFILENAME = "pcwwProfileName";

        public static final String CONTACTS_EXTRA_USER_INFO = "extraUserInfo";

        public static final String CONTACTS_PROFILE_CARD_BG = "profileCardBg";

        public static final String CONTACTS_RECEIVE_FLAG = "receiveFlag";
    }

    protected static interface ContactSellerColumns {

        public static final String CONTACTS_SHOP_NAME = "shopName";

    }

    /**
     * GROUP_ID has the same value as ContactColumns.CONTACTS_GROUP_ID. GROUP_PARENT_Id names the
     * parentId column of wwGroup.
     */
    protected static interface GroupColumns {

        public static final String GROUP_ID = "groupId";

        public static final String GROUP_NAME = "groupName";

        public static final String GROUP_PARENT_Id = "parentId";
    }

    /**
     * Every name here is used by PhoneContactsDao's SQL. PHONE_CONTACTS_NUMBER is the unique key
     * of that table.
     */
    protected static interface PhoneContactsColumns {
        
        public static final String CONTACTS_ID = "contactId";
        
        public static final String PHONE_CONTACTS_SHORTNAME = "phoneContactsShortName";

        public static final String PHONE_CONTACTS_FULLNAME = "phoneContactsFullName";

        public static final String PHONE_CONTACTS_AVATAR = "phoneContactsAvatar";

        public static final String PHONE_CONTACTS_MD5 = "phoneContactsMd5";

        public static final String PHONE_CONTACTS_TYPE = "phoneContactsType";

        public static final String PHONE_CONTACTS_NUMBER = "phoneContactsNumber";

        public static final String PHONE_CONTACTS_NAME = "phoneContactsName";

    }
    
    /**
     * Used by CloudMsgTimeLineDao's SQL, where CONVERSATION_ID is the unique key.
     */
    protected static interface CloudMsgTimeLineColumns {

        public static final String CONVERSATION_ID = "conversationid";

        public static final String MESSAGE_TIME_LINE = "messageTimeLine";
    }
    
    
    
    
    
    /**
     * Mixes camel-case, lowercase and underscore names. The strings are used exactly as written in
     * ContactStoreDao's SQL, so renaming one changes the column name only in newly created tables.
     */
    protected static interface ContactStoreColumns {
        
        public static final String NUM_ID = "numId";

        public static final String IMG = "img";

        public static final String NEW_GOODS_COUNT = "newGoodsCount";

        public static final String OWNER_ID = "ownerId";

        public static final String COLLECT_TIME = "collecttime";

        public static final String OWNER_NICK = "ownernick";

        public static final String TITLE = "title";

        public static final String NEW_GOODS = "newGoods";

        public static final String SHORTNAME = "shortname";

        public static final String FULLNAME = "fullname";

        public static final String PHONE = "phone";

        public static final String DESC = "desc";

        public static final String CITY = "city";

        public static final String NEW_Product_URL = "newProductURL";

        public static final String Seller_Good_Percent = "sellerGoodPercent";

        public static final String RELATION = "relation";

        public static final String RELATION_WEIGHT = "relation_weight";
        
        public static final String TYPE = "type";
        
    }

}
