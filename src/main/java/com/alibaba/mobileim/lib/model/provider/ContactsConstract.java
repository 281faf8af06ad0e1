/*
 * Declares six contact-side tables: users, groups, phone contacts, two cloud message time line
 * tables and a store table. Each table has a name, a content URI from contentUri and a
 * create-if-not-exists statement, and each gets a DAO pair over TableDao. In every pair, the
 * public no-argument DAO passes idDao false and its Id subclass passes true, and both hand
 * TableDao the same name, URI and SQL. The column constants are the names that queries and content
 * values must use. Because these are create-if-not-exists statements, changing a constant or a
 * statement does not alter a table that already exists.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

public class ContactsConstract extends ProviderConstract {

    /**
     * Columns of the user table, shared through WXContacts' implements clause. Every constant here
     * appears in its create statement, but in a different order.
     */
    public interface ContactColumns {
        String CONTACTS_USERID = "userId";
        String CONTACTS_NICKNAME = "nickName";
        String CONTACTS_HEADPATH = "headPath";
        String CONTACTS_SELFDESC = "selfDesc";
        String CONTACTS_TYPE = "type";
        String CONTACTS_USER_IDENTITY = "userIdentity";
        String CONTACTS_GROUP_ID = "groupId";
        /**
         * Defaults to 0 in the table, so rows inserted without it read back 0.
         */
        String CONTACTS_WX_FLAG = "wxflag";
        /**
         * Declared as a text column, although the config query gives the employee state as a
         * boolean.
         */
        String CONTACTS_IS_ALI_EMPLOYEE = "isAliEmployee";
        String CONTACTS_FULLNAME = "fullName";
        String CONTACTS_SHORTNAME = "shortName";
        String CONTACTS_HADHEAD = "hadHead";
        String CONTACTS_SEX = "sex";
        String CONTACTS_CONTACT_NAME = "contactName";
        String CONTACTS_MD5PHONE = "md5Phone";
        String CONTACTS_REGION = "region";
        String CONTACTS_EXT = "ext";
        /**
         * Defaults to 0, so a row that has never had a profile update reads 0.
         */
        String CONTACTS_LAST_UPDATE_PROFILE = "lastUpdateProfile";
        String CONTACTS_PCWW_PROFILENAME = "pcwwProfileName";
        String CONTACTS_EXTRA_USER_INFO = "extraUserInfo";
        String CONTACTS_PROFILE_CARD_BG = "profileCardBg";
        /**
         * Defaults to 2 when an insert leaves it out.
         */
        String CONTACTS_RECEIVE_FLAG = "receiveFlag";
        String CONTACTS_SHOP_NAME = "shopName";
    }

    public static final class WXContacts implements ContactColumns, WXBaseColumns {
        public static final String TABLE_NAME = "user";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * userId is not null and unique, so there is one row per user, and inserting the same
         * userId again breaks the constraint. groupId is a long column, which SQLite stores with
         * numeric affinity.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + CONTACTS_USERID + " text not null unique,"
                + CONTACTS_NICKNAME + " text," + CONTACTS_HEADPATH + " text," + CONTACTS_SELFDESC + " text,"
                + CONTACTS_FULLNAME + " text," + CONTACTS_SHORTNAME + " text," + CONTACTS_HADHEAD + " integer,"
                + CONTACTS_SEX + " integer," + CONTACTS_CONTACT_NAME + " text," + CONTACTS_MD5PHONE + " text,"
                + CONTACTS_REGION + " text," + CONTACTS_TYPE + " integer," + CONTACTS_USER_IDENTITY + " integer,"
                + CONTACTS_EXT + " text," + CONTACTS_SHOP_NAME + " text," + CONTACTS_GROUP_ID + " long,"
                + CONTACTS_WX_FLAG + " integer default 0," + CONTACTS_LAST_UPDATE_PROFILE + " long default 0,"
                + CONTACTS_PCWW_PROFILENAME + " text," + CONTACTS_EXTRA_USER_INFO + " text,"
                + CONTACTS_PROFILE_CARD_BG + " text," + CONTACTS_RECEIVE_FLAG + " integer default 2,"
                + CONTACTS_IS_ALI_EMPLOYEE + " text);";
    }

    /**
     * Contact groups with an id, a name and a parent id.
     */
    public static final class Groups implements WXBaseColumns {
        public static final String TABLE_NAME = "wwGroup";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String GROUP_ID = "groupId";
        public static final String GROUP_NAME = "groupName";
        public static final String GROUP_PARENT_ID = "parentId";
        /**
         * No column here is unique, so the same groupId can be stored more than once.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + GROUP_ID + " long, " + GROUP_NAME + " text, "
                + GROUP_PARENT_ID + " long );";
    }

    /**
     * Phone book entries with names, avatar, a hash, a type and the number.
     */
    public static final class PhoneContacts implements WXBaseColumns {
        public static final String TABLE_NAME = "phoneContacts";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String CONTACTS_ID = "contactId";
        public static final String PHONE_CONTACTS_SHORTNAME = "phoneContactsShortName";
        public static final String PHONE_CONTACTS_FULLNAME = "phoneContactsFullName";
        public static final String PHONE_CONTACTS_AVATAR = "phoneContactsAvatar";
        public static final String PHONE_CONTACTS_MD5 = "phoneContactsMd5";
        public static final String PHONE_CONTACTS_TYPE = "phoneContactsType";
        public static final String PHONE_CONTACTS_NUMBER = "phoneContactsNumber";
        public static final String PHONE_CONTACTS_NAME = "phoneContactsName";
        /**
         * Only phoneContactsNumber is unique, so one contactId can appear on several rows, one per
         * number. The number and the name are both required. phoneContactsType defaults to 2.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + CONTACTS_ID + " text, " + PHONE_CONTACTS_SHORTNAME
                + " text," + PHONE_CONTACTS_FULLNAME + " text," + PHONE_CONTACTS_AVATAR + " text,"
                + PHONE_CONTACTS_MD5 + " text," + PHONE_CONTACTS_TYPE + " integer default 2,"
                + PHONE_CONTACTS_NUMBER + " text not null unique," + PHONE_CONTACTS_NAME + " text not null );";
    }

    /**
     * One time line string per conversation.
     */
    public static final class CloudMsgTimeLine implements WXBaseColumns {
        public static final String TABLE_NAME = "cloudMsgTimeLine";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The column is spelled conversationid in lower case, unlike conversationId in the message
         * tables. SQLite matches column names without regard to case.
         */
        public static final String CONVERSATION_ID = "conversationid";
        public static final String MESSAGE_TIME_LINE = "messageTimeLine";
        /**
         * conversationid is not null and unique, so each conversation holds one row.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + CONVERSATION_ID + "  text not null unique, "
                + MESSAGE_TIME_LINE + " text);";
    }

    /**
     * A second time line table with the same layout, built from CloudMsgTimeLine's column
     * constants, so one set of names reads either table.
     */
    public static final class CloudMsgNewTimeLine implements WXBaseColumns {
        public static final String TABLE_NAME = "cloudMsgNewTimeLine";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The same uniqueness applies here: one row per conversation.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + CloudMsgTimeLine.CONVERSATION_ID
                + "  text not null unique, " + CloudMsgTimeLine.MESSAGE_TIME_LINE + " text);";
    }

    /**
     * Store entries keyed by numId, with owner, title, new goods, contact details and relation
     * data.
     */
    public static final class ContactsStore implements WXBaseColumns {
        public static final String TABLE_NAME = "contactStore";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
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
        public static final String NEW_PRODUCT_URL = "newProductURL";
        public static final String SELLER_GOOD_PERCENT = "sellerGoodPercent";
        public static final String RELATION = "relation";
        /**
         * Spelled with an underscore, unlike the camel-case names around it.
         */
        public static final String RELATION_WEIGHT = "relation_weight";
        public static final String TYPE = "type";
        /**
         * numId is not null and unique, so each id has one row. The remaining columns are
         * optional.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + NUM_ID + " long not null unique," + IMG + " text,"
                + NEW_GOODS_COUNT + " long," + OWNER_ID + " long," + COLLECT_TIME + " long," + OWNER_NICK
                + " text," + TITLE + " text," + NEW_GOODS + " text," + SHORTNAME + " text," + FULLNAME
                + " text," + PHONE + " text," + DESC + " text," + CITY + " text," + NEW_PRODUCT_URL + " text,"
                + SELLER_GOOD_PERCENT + " text," + RELATION + " integer," + RELATION_WEIGHT + " integer,"
                + TYPE + " integer);";
    }

    /**
     * Passes false from the public constructor. The boolean one is package-private, so
     * WXContactsIdDao can pass true.
     */
    public static class WXContactsDao extends TableDao {
        public WXContactsDao() {
            this(false);
        }

        WXContactsDao(boolean idDao) {
            super(WXContacts.TABLE_NAME, WXContacts.CONTENT_URI, WXContacts.SQL, idDao);
        }
    }

    /**
     * Same user table, URI and SQL as WXContactsDao, passing idDao true.
     */
    public static class WXContactsIdDao extends WXContactsDao {
        public WXContactsIdDao() {
            super(true);
        }
    }

    /**
     * Serves the wwGroup table and passes false unless built through GroupsIdDao.
     */
    public static class GroupsDao extends TableDao {
        public GroupsDao() {
            this(false);
        }

        GroupsDao(boolean idDao) {
            super(Groups.TABLE_NAME, Groups.CONTENT_URI, Groups.SQL, idDao);
        }
    }

    /**
     * Passes true for wwGroup.
     */
    public static class GroupsIdDao extends GroupsDao {
        public GroupsIdDao() {
            super(true);
        }
    }

    /**
     * Serves phoneContacts and passes false from its public constructor.
     */
    public static class PhoneContactsDao extends TableDao {
        public PhoneContactsDao() {
            this(false);
        }

        PhoneContactsDao(boolean idDao) {
            super(PhoneContacts.TABLE_NAME, PhoneContacts.CONTENT_URI, PhoneContacts.SQL, idDao);
        }
    }

    /**
     * Passes true for phoneContacts, and otherwise is PhoneContactsDao.
     */
    public static class PhoneContactsIdDao extends PhoneContactsDao {
        public PhoneContactsIdDao() {
            super(true);
        }
    }

    /**
     * Serves cloudMsgTimeLine and passes false by default.
     */
    public static class CloudMsgTimeLineDao extends TableDao {
        public CloudMsgTimeLineDao() {
            this(false);
        }

        CloudMsgTimeLineDao(boolean idDao) {
            super(CloudMsgTimeLine.TABLE_NAME, CloudMsgTimeLine.CONTENT_URI, CloudMsgTimeLine.SQL, idDao);
        }
    }

    /**
     * Passes true for cloudMsgTimeLine.
     */
    public static class CloudMsgTimeLineIdDao extends CloudMsgTimeLineDao {
        public CloudMsgTimeLineIdDao() {
            super(true);
        }
    }

    /**
     * Serves cloudMsgNewTimeLine and passes false by default.
     */
    public static class CloudMsgNewTimeLineDao extends TableDao {
        public CloudMsgNewTimeLineDao() {
            this(false);
        }

        CloudMsgNewTimeLineDao(boolean idDao) {
            super(CloudMsgNewTimeLine.TABLE_NAME, CloudMsgNewTimeLine.CONTENT_URI, CloudMsgNewTimeLine.SQL, idDao);
        }
    }

    /**
     * Passes true for cloudMsgNewTimeLine.
     */
    public static class CloudMsgNewTimeLineIdDao extends CloudMsgNewTimeLineDao {
        public CloudMsgNewTimeLineIdDao() {
            super(true);
        }
    }

    /**
     * Serves contactStore, whose table class is ContactsStore, and passes false by default.
     */
    public static class ContactStoreDao extends TableDao {
        public ContactStoreDao() {
            this(false);
        }

        ContactStoreDao(boolean idDao) {
            super(ContactsStore.TABLE_NAME, ContactsStore.CONTENT_URI, ContactsStore.SQL, idDao);
        }
    }

    /**
     * Passes true for contactStore, and otherwise is ContactStoreDao.
     */
    public static class ContactStoreIdDao extends ContactStoreDao {
        public ContactStoreIdDao() {
            super(true);
        }
    }
}
