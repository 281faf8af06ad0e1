/*
 * Declares two tables of the per-account database, wwTribe and wwTribeUser, with a list DAO and an
 * item DAO for each. wwTribe holds one row per tribe with its names, bulletin, icon, flags, role
 * and three last-modified values. wwTribeUser links a user id to a tribe id with the user's role
 * and nickname there. The two tables share no foreign key in SQL.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

public class TribesConstract extends ProviderConstract {

    /**
     * Columns of wwTribe; the values are the stored column names.
     */
    public interface TribeColumns {
        String TRIBE_ID = "tribeid";
        String TRIBE_NAME = "tribeName";
        String TRIBE_BULLETIN = "tribeBulletin";
        String TRIBE_DESC = "tribeDesc";
        String TRIBE_ICON = "tribeIcon";
        String TRIBE_RECTYPE = "recType";
        String TRIBE_ATFLAG = "atFlag";
        String TRIBE_TYPE = "tribeType";
        String TRIBE_ROLE = "tribeRole";
        String TRIBE_MASTER = "master";
        String TRIBE_FULLNAME = "fullname";
        String TRIBE_SHORTNAME = "shortname";
        String TRIBE_BULLETIN_LASTMODIFIED = "bulletin_last_modified";
        String TRIBE_INFO_LASTMODIFIED = "info_last_modified";
        String TRIBE_MEMBER_LASTMODIFIED = "member_last_modified";
    }

    /**
     * Columns of wwTribeUser; these use underscores, unlike most wwTribe columns.
     */
    public interface TribeUserColumns {
        String TRIBE_USER_TRIBE_ROLE = "tribe_role";
        String TRIBE_USER_TRIBE_ID = "tribe_id";
        String TRIBE_USER_TRIBE_NICK = "user_tribe_nick";
        String TRIBE_USER_ID = "user_id";
    }

    public static final class Tribes implements TribeColumns, WXBaseColumns {
        public static final String TABLE_NAME = "wwTribe";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * tribeid is a long, unique and not null, so a tribe id appears in one row only. The
         * bulletin, member and info last-modified columns are integers.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + TRIBE_ID + " long not null unique, " + TRIBE_NAME
                + " text, " + TRIBE_BULLETIN + " text, " + TRIBE_DESC + " text, " + TRIBE_ICON + " text, "
                + TRIBE_RECTYPE + " integer, " + TRIBE_ATFLAG + " integer, " + TRIBE_TYPE + " integer, "
                + TRIBE_ROLE + " integer, " + TRIBE_MASTER + " text," + TRIBE_FULLNAME + " text, "
                + TRIBE_SHORTNAME + " text, " + TRIBE_BULLETIN_LASTMODIFIED + " integer,"
                + TRIBE_MEMBER_LASTMODIFIED + " integer," + TRIBE_INFO_LASTMODIFIED + " integer);";
    }

    /**
     * Besides its own four columns and _id, this class also carries the contact column names from
     * ContactsConstract.ContactColumns. Those names are not created by this table's SQL.
     */
    public static final class TribeUsers implements TribeUserColumns, ContactsConstract.ContactColumns, WXBaseColumns {
        public static final String TABLE_NAME = "wwTribeUser";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The unique pair (tribe_id, user_id) lets one user appear in many tribes but only once in
         * each.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + TRIBE_USER_TRIBE_ID + " long, " + TRIBE_USER_TRIBE_ROLE
                + " integer, " + TRIBE_USER_TRIBE_NICK + " text, " + TRIBE_USER_ID + " text, "
                + "CONSTRAINT uq UNIQUE (" + TRIBE_USER_TRIBE_ID + "," + TRIBE_USER_ID + "));";
    }

    /**
     * List DAO of wwTribe; creates it.
     */
    public static class TribesDao extends TableDao {
        public TribesDao() {
            this(false);
        }

        TribesDao(boolean idDao) {
            super(Tribes.TABLE_NAME, Tribes.CONTENT_URI, Tribes.SQL, idDao);
        }
    }

    /**
     * Item DAO of wwTribe; creates nothing.
     */
    public static class TribesIdDao extends TribesDao {
        public TribesIdDao() {
            super(true);
        }
    }

    /**
     * List DAO of wwTribeUser; creates it.
     */
    public static class TribeUsersDao extends TableDao {
        public TribeUsersDao() {
            this(false);
        }

        TribeUsersDao(boolean idDao) {
            super(TribeUsers.TABLE_NAME, TribeUsers.CONTENT_URI, TribeUsers.SQL, idDao);
        }
    }

    /**
     * Item DAO of wwTribeUser; creates nothing.
     */
    public static class TribeUsersIdDao extends TribeUsersDao {
        public TribeUsersIdDao() {
            super(true);
        }
    }
}
