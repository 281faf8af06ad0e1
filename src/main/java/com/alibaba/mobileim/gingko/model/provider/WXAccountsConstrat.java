/*
 * Describes the accounts table: its database name, table name, content URI and column names, plus
 * two ConstractDao descriptors for it. Accounts exposes these names and inherits the column
 * constants from AccountColumns and WXBaseColumns. AccountsDao builds the create-table statement
 * once in a static block and reports the table, the URI and the directory MIME type. AccountsIdDao
 * reuses all of that for single-row access; it changes only the ID flag and the MIME type and
 * creates no table.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXAccountsConstrat implements  WXProviderConstract {
	
	/**
	 * Implements both column interfaces, so callers can reach ACCOUNT_USERID and the base columns
	 * through this one class.
	 */
	public static final class Accounts implements WXBaseColumns,AccountColumns {
		
		/**
		 * 数据库的名字
		 */
		public static final String DB_NAME = "allaccounts";
		
		/**
		 * 账号的表名
		 */
		public static final String TABLE_NAME = "accounts";
		
		/**
		 * Built from the AUTHORITY_URI inherited from WXProviderConstract, with the path segment
		 * accounts appended.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "accounts");		
		
		/**
		 * Private, so this holder of constants cannot be instantiated.
		 */
		private Accounts() {
		}
	}

	/**
	 * Each constant is a column name. Where a comment notes a type, AccountsDao's create statement
	 * uses a matching SQL type, for example Int as integer and Long as long.
	 */
	protected interface AccountColumns {
		/**
		 * accounts table: 账号
		 * account id   as <String>
		 */
		public final static String ACCOUNT_USERID = "user_id";
		
		/**
		 * accounts table：账号ccode
		 * wwAccount id  as <String>
		 */
		public final static String ACCOUNT_WWACCOUNT = "ww_account";
		
		/**
		 * accounts table: 昵称（店铺名称）
		 * nick name （店铺名称） as <String>
		 */
		public final static String ACCOUNT_USERNAME = "user_name";
	
		/**
		 * accounts table: 头像
		 * avatar  as <String>
		 */
		public final static String ACCOUNT_AVATAR = "avatar";

		
		/**
		 * accounts table: 签名
		 * signature  as <String>
		 */
		public final static String ACCOUNT_SIGNATURE = "signature";
			
		/**
		 * accounts table: 登录验证TOKEN
		 * token  as <String>
		 */
		public final static String ACCOUNT_LOGIN_TOKEN = "token";
				
		
		/**
		 * accounts table: web TOKEN
		 * webToken  as <String>
		 */
		public final static String ACCOUNT_WEB_TOKEN_NEW = "web_token";
		
		/**
		 * accounts table: 性别
		 * gender  as <Int>
		 */
		public final static String ACCOUNT_GENDER = "gender";	
		
		/**
		 * accounts table：手机号
		 * phone  as <String>
		 */
		public final static String ACCOUNT_PHONE = "phone";

		
		/**
		 * accounts table: 省份
		 * province  as <String>
		 */
		public final static String ACCOUNT_PROVINCE = "province";	
		
		/**
		 * accounts table: 城市
		 * city  as <String>
		 */
		public final static String ACCOUNT_CITY = "city";	
		
		/**
		 * accounts table: 身份标识
		 * identity as <Int>
		 */
		public final static String ACCOUNT_IDENTITY = "identity";
		
		/**
		 * accounts table: 店铺名称
		 * shopName  as <String>
		 */
		public final static String ACCOUNT_SHOP_NAME = "shop_name";

        /**
         * 店铺地址
         */
        public final static String Account_SHOP_URL = "shop_url";
		
		/**
		 * accounts table: 买家等级
		 * buyerLevel  as <Int>
		 */
		public final static String ACCOUNT_BUYER_RANK = "buyer_rank";
		
		/**
		 * accounts table: 买家等级图标
		 * buyer_rank_pic  as <String>
		 */
		public final static String ACCOUNT_BUYER_RANK_PIC = "buyer_rank_pic";
				
		/**
		 * accounts table: 卖家等级
		 * sellerLevel  as <Int>
		 */
		public final static String ACCOUNT_SELLER_RANK = "seller_rank";

		
		/**
		 * accounts table: 卖家等级图标
		 * seller_rank_pic  as <String>
		 */
		public final static String ACCOUNT_SELLER_RANK_PIC = "seller_rank_pic";
		
		/**
		 * 最新消息的Timestamp
		 */
		public final static String ACCOUNT_LATEST_CONTACT_TIMESTAMP = "latest_contact_timestamp";
		
		/**
		 * 最后一次更新联系人的时间戳
		 */
		public final static String ACCOUNT_LAST_UPDATE_TIME = "last_update_time";
		
		/**
		 * accounts table： 官方账号最新一条消息的时间戳
		 * timestamp  as <Long>
		 */
		public final static String ACCOUNT_ADV_LAST_TIME = "adv_last_time";
		
		/**
		 * accounts table： 验证标记
		 * verify flag  as <int>
		 */
		public final static String ACCOUNT_VERIFY = "verify_flag";

	
		/**
		 * 保存联系人的更新到的时间戳
		 */
		public final static String ACCOUNT_CONTACT_TIMESTAMP = "contact_timestamp";
		
		/**
		 * 保存群的更新到的时间戳
		 */
		public final static String ACCOUNT_GROUP_TIMESTAMP = "group_timestamp";
		
		/**
		 * 保存部落的更新到的时间戳
		 */
		public final static String ACCOUNT_TRIBE_TIMESTAMP = "tribe_timestamp";
		
		public final static String ACCOUNT_VERSION = "version";
		
		public final static String ACCOUNT_EXTRA_INFO = "extra_info";
		
		public final static String ACCOUNT_PROFILE_CARD_BG = "profile_card_bg";
		
		/**
		 * 在线状态
		 */
		public final static String ACCOUNT_ONLINE_STATE = "online_state";
		
		/**
		 * 物流提醒功能开关
		 */
		public final static String ACCOUNT_LOGISTICS_ALARM = "logis";
		
		/**
		 * 爆款提醒开关
		 */
		public final static String ACCOUNT_HOTBUY_ALARM = "hotBuy";
		
		/**
		 * accounts table： 内部员工状态
		 */
		public static final String ACCOUNT_ALIEMPLOYEE = "ali_employee";
		
		/**
		 * 是否接收pc在线消息推送
		 */
		public static final String ACCOUNT_RECEIVEMSG_PCONLINE = "receive_msg_pconline_flag";
		
		public static final String ACCOUNT_SELLER_CHANNEL = "seller_channel";
        /**
         * vip等级
         */
        public static final String CONTACTS_TB_VIP_LEVEL = "tbVipLevel";

	}

	/**
	 * Holds the accounts DDL as a static constant. The string is built once when the class loads,
	 * and every instance returns the same text.
	 */
	static class AccountsDao implements ConstractDao {
		private static final String DATABASE_ALL_ACCOUNT;
		static {
			StringBuilder builder = new StringBuilder(256);
			builder.append("create table if not exists ").append(Accounts.TABLE_NAME).append(" (");
			builder.append("_id").append(" integer primary key autoincrement,");
			// Only user_id and ww_account are declared not null; every other column may be left
			// out of an insert.
			builder.append(AccountColumns.ACCOUNT_USERID).append(" text not null,");
			// The unique constraint allows one row per ww_account value. A plain insert of a
			// second row with the same value fails with a constraint error.
			builder.append(AccountColumns.ACCOUNT_WWACCOUNT).append(" text not null unique,");
			builder.append(AccountColumns.ACCOUNT_USERNAME).append(" text,");
			builder.append(AccountColumns.ACCOUNT_AVATAR).append(" text,");
			builder.append(AccountColumns.ACCOUNT_SIGNATURE).append(" text,");
			builder.append(AccountColumns.ACCOUNT_LOGIN_TOKEN).append(" text,");
			builder.append(AccountColumns.ACCOUNT_WEB_TOKEN_NEW).append(" text,");
			builder.append(AccountColumns.ACCOUNT_GENDER).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_PHONE).append(" text,");
			builder.append(AccountColumns.ACCOUNT_PROVINCE).append(" text,");
			builder.append(AccountColumns.ACCOUNT_CITY).append(" text,");
			builder.append(AccountColumns.ACCOUNT_IDENTITY).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_SHOP_NAME).append(" text,");
			builder.append(AccountColumns.Account_SHOP_URL).append(" text,");
			builder.append(AccountColumns.ACCOUNT_BUYER_RANK).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_BUYER_RANK_PIC).append(" text,");
			builder.append(AccountColumns.ACCOUNT_SELLER_RANK).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_SELLER_RANK_PIC).append(" text,");
			builder.append(AccountColumns.ACCOUNT_ADV_LAST_TIME).append(" long default 0, ");
			builder.append(AccountColumns.ACCOUNT_VERIFY).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_CONTACT_TIMESTAMP).append(" long,");
			builder.append(AccountColumns.ACCOUNT_GROUP_TIMESTAMP).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_TRIBE_TIMESTAMP).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_LAST_UPDATE_TIME).append(" long default 0,");
			builder.append(AccountColumns.ACCOUNT_LATEST_CONTACT_TIMESTAMP).append(" long default 0,");
			builder.append(AccountColumns.ACCOUNT_EXTRA_INFO).append(" text,");
			builder.append(AccountColumns.ACCOUNT_PROFILE_CARD_BG).append(" text,");
			builder.append(AccountColumns.ACCOUNT_VERSION).append(" interger,");
			// online_state and seller_channel default to 1. adv_last_time, last_update_time,
			// latest_contact_timestamp, logis, ali_employee and tbVipLevel default to 0 when an
			// insert omits them.
			builder.append(AccountColumns.ACCOUNT_ONLINE_STATE).append(" integer default 1,");
			builder.append(AccountColumns.ACCOUNT_LOGISTICS_ALARM).append(" integer default 0,");
			builder.append(AccountColumns.ACCOUNT_RECEIVEMSG_PCONLINE).append(" integer,");
			builder.append(AccountColumns.ACCOUNT_ALIEMPLOYEE).append(" integer default 0,");
			builder.append(AccountColumns.ACCOUNT_SELLER_CHANNEL).append(" integer default 1,");
            // The last column has no trailing comma because the closing parenthesis comes right
            // after it.
            builder.append(AccountColumns.CONTACTS_TB_VIP_LEVEL).append(" integer default 0");
			builder.append(");");
			DATABASE_ALL_ACCOUNT = builder.toString();
		}

		@Override
		public String getDBSQL() {
			return DATABASE_ALL_ACCOUNT;
		}

		@Override
		public String getTableName() {
			return Accounts.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Accounts.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			// false marks this as the whole-table descriptor; AccountsIdDao returns true.
			return false;
		}

		@Override
		public String getType() {
			// A directory MIME type, which is the Android form for a result that holds many rows.
			return "vnd.android.cursor.dir/accounts";
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			// The statement uses create table if not exists, so running it when the table is
			// already present leaves the table and its rows untouched.
			db.execSQL(DATABASE_ALL_ACCOUNT);
		}
	}

	/**
	 * Single-row variant of AccountsDao that shares its table name, URI and create statement.
	 */
	static class AccountsIdDao extends AccountsDao {


		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			// An item MIME type, which is the Android form for a result of one row.
			return "vnd.android.cursor.item/accounts";
		}

		/**
		 * Runs no SQL. The table is created only through AccountsDao.createTable, even though
		 * getDBSQL still returns the inherited statement.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {

		}
	}

	
}
