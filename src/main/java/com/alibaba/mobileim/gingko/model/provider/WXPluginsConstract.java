/*
 * Defines the SQLite schema for two tables, plugin and pluginNotify, as column-name constants,
 * content URIs and create-table statements. Each holder class implements its column interface and
 * WXBaseColumns, so one type exposes every column name along with TABLE_NAME and CONTENT_URI. Each
 * table has a ConstractDao pair. The base dao reports the directory MIME type and executes the
 * create statement, while its Id subclass reports the single-row type and leaves createTable
 * empty. Neither base dao creates any index.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXPluginsConstract implements WXProviderConstract {
	/**
	 * Column names of the plugin table. Changing a value only affects databases created
	 * afterwards, because the create statement uses if not exists.
	 */
	protected interface PluginColumns
    {
		/** 插件id */
		public static final String PLUGIN_PLUGINID = "pluginid";
		/** 插件优先级 */
		public static final String PLUGIN_PRIORITY = "priority";
		/** 插件修改时间 */
		public static final String PLUGIN_MODIFYTIME = "modifytime";
		/** 插件是否新 */
		public static final String PLUGIN_ISNEW = "isnew";
        /** 插件大logo图 */
		public static final String PLUGIN_LOGO_BIG = "logobig";
        /** 插件小logo图 */
		public static final String PLUGIN_LOGO_SMALL = "logosmall";
        /** 插件标题 */
		public static final String PLUGIN_TITLE = "title";
        /** 插件具体内容 */
		public static final String PLUGIN_CONTENT = "content";
        /** 插件是否已安装 */
		public static final String PLUGIN_ISINSTALLED = "isinstalled";
        /** 插件打开方式 */
		public static final String PLUGIN_OPEN_TYPE = "opentype";
        /** 插件是否待处理 */
		public static final String PLUGIN_PENDING = "pending";
        /** 插件类型 */
        public static final String PLUGIN_TYPE = "plugintype";
        /** 插件删除开关 */
        public static final String PLUGIN_CAN_UNINSTALL = "canuninstall";
        /** 插件位置标志 */
        public static final String PLUGIN_POSITION_FLAG = "positionflag";
        /** 插件主tab显示位置 */
        public static final String PLUGIN_MAINTAB_POS = "maintabpos";
        /** 插件淘世界显示位置 */
        public static final String PLUGIN_TAOWORLD_POS = "taoworldpos";
        /** 插件点击类型 */
        public static final String PLUGIN_CLICKTYPE = "clicktype";
        /** 插件点击内容*/
        public static final String PLUGIN_CLICKPARAM = "clickparam";
        /** 插件位置类型*/
        public static final String PLUGIN_POSITION_TYPE = "pluginpostype";
        /** 插件是否已废弃 */
        public static final String PLUGIN_ABANDONED = "abandoned";
        /** 插件设置信息*/
        public static final String PLUGIN_SETTINGS = "settings";
        /** 插件消息logo*/
        public static final String PLUGIN_MSG_LOGO = "msglogo";
        /** 插件接收消息策略*/
        public static final String PLUGIN_RECV_TYPE = "recvtype";
        
    }
	public static final class Plugins implements PluginColumns,WXBaseColumns {
		
		public static final String TABLE_NAME = "plugin";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
				"plugin");
		
		private Plugins() {
		}
	}
	
	/**
	 * Describes the plugin table. It is the only dao here whose create statement is public, so
	 * code outside this class can read it directly.
	 */
	static class PluginsDao implements ConstractDao {

		/**
		 * DataBase SQL CRAETE 
		 *
		 */
		public static final String DATABASE_PLUGIN;
		static {
			StringBuilder builder = new StringBuilder(256);
			// pluginid is not null and unique, so the table holds at most one row per plugin id.
			// Rows inserted without other values get these defaults: isnew 1, canuninstall 1,
			// recvtype 1 and positionflag 6. Priority, modifytime and the remaining integer flags
			// default to 0, and the text columns start as null.
			builder.append("create table if not exists ").append(Plugins.TABLE_NAME)
					.append(" (")
					.append(Plugins._ID + " integer primary key autoincrement,")
					.append(Plugins.PLUGIN_PLUGINID + " long not null unique,")

					.append(Plugins.PLUGIN_PRIORITY + " integer default 0,")
					.append(Plugins.PLUGIN_MODIFYTIME + " long default 0,")
					.append(Plugins.PLUGIN_ISNEW + " integer default 1,")
					.append(Plugins.PLUGIN_LOGO_BIG + " text,")
					.append(Plugins.PLUGIN_LOGO_SMALL + " text,")
					.append(Plugins.PLUGIN_TITLE + " text,")
					.append(Plugins.PLUGIN_CONTENT + " text,")
					.append(Plugins.PLUGIN_ISINSTALLED + " integer default 0,")
					.append(Plugins.PLUGIN_OPEN_TYPE + " integer default 0,")
					.append(Plugins.PLUGIN_PENDING + " integer default 0,")
					.append(Plugins.PLUGIN_TYPE + " integer default 0,")
					.append(Plugins.PLUGIN_POSITION_TYPE + " integer default 0,")
					.append(Plugins.PLUGIN_CAN_UNINSTALL + " integer default 1,")
					.append(Plugins.PLUGIN_POSITION_FLAG + " integer default 6,")
					.append(Plugins.PLUGIN_MAINTAB_POS + " integer default 0,")
					.append(Plugins.PLUGIN_TAOWORLD_POS + " integer default 0,")
					.append(Plugins.PLUGIN_CLICKTYPE + " integer default 0,")
					.append(Plugins.PLUGIN_CLICKPARAM + " text,")
					.append(Plugins.PLUGIN_SETTINGS + " text,")
					.append(Plugins.PLUGIN_MSG_LOGO + " text,")
					.append(Plugins.PLUGIN_RECV_TYPE + " integer default 1,")
					.append(Plugins.PLUGIN_ABANDONED + " integer default 0")
					.append(");"); 
			// Built once during static initialisation and shared by PluginsIdDao.
			DATABASE_PLUGIN = builder.toString();
		}
		

		@Override
		public String getDBSQL() {
			return DATABASE_PLUGIN;
		}

		@Override
		public String getTableName() {
			return Plugins.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Plugins.CONTENT_URI;
		}

		/**
		 * False, so this dao stands for the whole plugin table rather than a row chosen by _id.
		 */
		@Override
		public boolean isIDDao() {
			return false;
		}

		/**
		 * Gives vnd.android.cursor.dir/plugin.
		 */
		@Override
		public String getType() {
			return CONTENT_TYPE + Plugins.TABLE_NAME;
		}
		
		/**
		 * Creates only the table. SQLite backs the unique pluginid constraint with an automatic
		 * index, and no other index is created.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(getDBSQL());
		}

	}
	
	/**
	 * Same table and URI as PluginsDao, but flags single-row access by _id.
	 */
	static class PluginsIdDao extends PluginsDao {

		public PluginsIdDao() {
			super();
		}

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			// Gives vnd.android.cursor.item/plugin.
			return CONTENT_ITEM_TYPE + Plugins.TABLE_NAME;
		}

		/**
		 * Empty, so the plugin table is created only by PluginsDao.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
		
		}
	}
	
	/**
	 * Column names of the pluginNotify table. Several of them, such as title, content, clickparam
	 * and clicktype, share spellings with plugin columns but belong to a separate table.
	 */
	protected interface PluginNotifyColumns
    {
		/** 插件id */
		public static final String PLUGINNOTIFY_PLUGINID = "pluginid";
		/** 插件消息id */
		public static final String PLUGINNOTIFY_MSGID = "msgid";
		/** 插件消息title */
		public static final String PLUGINNOTIFY_TITLE = "title";
        /** 插件消息内容 */
		public static final String PLUGINNOTIFY_CONTENT = "content";
        /** 插件消息logo */
		public static final String PLUGINNOTIFY_LOGOURL = "logourl";
        /** 插件消息的接收时间 */
		public static final String PLUGINNOTIFY_RECVTIME = "recvtime";
        /** 插件消息的过期时间 */
		public static final String PLUGINNOTIFY_EXPIRETIME = "expiretime";
        /** 插件消息的展现类型 */
		public static final String PLUGINNOTIFY_TYPE = "notifytype";
        /** 插件消息是否已读 */
		public static final String PLUGINNOTIFY_READED = "readed";
        /** 插件消息类型 */
        public static final String PLUGINNOTIFY_MSGTYPE = "msgtype";
        /** 插件消息点击参数 */
        public static final String PLUGINNOTIFY_CLICKPARAM = "clickparam";
        /** 插件消息点击类型 */
        public static final String PLUGINNOTIFY_CLICKTYPE = "clicktype";
        /** 插件消息的详细内容 */
        public static final String PLUGINNOTIFY_DETAIL_CONTENT = "detailContent";
        /** 插件消息的扩展数据 */
        public static final String PLUGINNOTIFY_DATA = "data";
        /** 插件消息的知会阅读文本 */
        public static final String PLUGINNOTIFY_DEGREETEXT = "degreetext";
        /** 插件消息的通知形式 */
        public static final String PLUGINNOTIFY_DEGREETYPE = "degreetype";
        /** 插件消息的聚合分组ID*/
        public static final String PLUGINNOTIFY_GROUPID = "groupid";
        /** 插件消息的分组形式*/
        public static final String PLUGINNOTIFY_GROUPTYPE = "grouptype";
        /** 插件消息的usertrackargs*/
        public static final String PLUGINNOTIFY_USERTRACK = "usertrackargs";
        /** 插件消息是否已下载*/
        public static final String PLUGINNOTIFY_DOWNLOAD = "downLoad";
        /** 插件消息详情url*/
        public static final String PLUGINNOTIFY_DETAILURL = "detailurl";
    }
	
	public static final class PluginNotifys implements PluginNotifyColumns,WXBaseColumns {
		
		public static final String TABLE_NAME = "pluginNotify";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
				"pluginNotify");
		
		private PluginNotifys() {
		}
	}
	
	/**
	 * Describes the pluginNotify table. Its statement is private and built once in the static
	 * block below.
	 */
	static class PluginNotifysDao implements ConstractDao {

		/**
		 * DataBase SQL CRAETE 
		 *
		 */
		private static final String DATABASE_PLUGIN_NOTIFY;
		static {
			StringBuilder builder = new StringBuilder(256);
			// pluginid is a long and msgid is text, and both are required. The unique constraint
			// over the pair lets the same msgid appear under different plugin ids, but only once
			// for each plugin. recvtime, expiretime and the int flags default to 0, while downLoad
			// has no default and starts as null.
			builder.append("create table if not exists ").append(PluginNotifys.TABLE_NAME)
					.append(" (")
					.append(PluginNotifys._ID + " integer primary key autoincrement,")
					.append(PluginNotifys.PLUGINNOTIFY_PLUGINID + " long not null,")
					.append(PluginNotifys.PLUGINNOTIFY_MSGID + " text not null,")

					.append(PluginNotifys.PLUGINNOTIFY_TITLE + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_CONTENT + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_LOGOURL + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_RECVTIME + " long default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_EXPIRETIME + " long default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_TYPE + " int default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_READED + " int default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_MSGTYPE + " int default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_CLICKPARAM + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_CLICKTYPE + " int default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_DETAIL_CONTENT + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_DATA + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_DEGREETEXT + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_DEGREETYPE + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_GROUPID + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_GROUPTYPE + " int default 0,")
					.append(PluginNotifys.PLUGINNOTIFY_USERTRACK + " text,")
					.append(PluginNotifys.PLUGINNOTIFY_DOWNLOAD + " integer,")
					.append(PluginNotifys.PLUGINNOTIFY_DETAILURL + " text,")
					.append("CONSTRAINT uq UNIQUE (")
					.append(PluginNotifys.PLUGINNOTIFY_PLUGINID + ",")
					.append(PluginNotifys.PLUGINNOTIFY_MSGID + ")")
					.append(");"); 
			// Runs once during class initialisation, and PluginNotifysIdDao inherits the result.
			DATABASE_PLUGIN_NOTIFY = builder.toString();
		}
		

		@Override
		public String getDBSQL() {
			return DATABASE_PLUGIN_NOTIFY;
		}

		@Override
		public String getTableName() {
			return PluginNotifys.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return PluginNotifys.CONTENT_URI;
		}

		

		@Override
		public boolean isIDDao() {
			return false;
		}

		/**
		 * Gives vnd.android.cursor.dir/pluginNotify.
		 */
		@Override
		public String getType() {
			return CONTENT_TYPE + PluginNotifys.TABLE_NAME;
		}
		
		/**
		 * Creates only the table. The unique (pluginid, msgid) constraint gets its automatic index
		 * from SQLite.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(getDBSQL());
		}

	}
	
	/**
	 * Single-row counterpart of PluginNotifysDao, reporting vnd.android.cursor.item/pluginNotify.
	 */
	static class PluginNotifysIdDao extends PluginNotifysDao {

		public PluginNotifysIdDao() {
			super();
		}

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return CONTENT_ITEM_TYPE + PluginNotifys.TABLE_NAME;
		}

		/**
		 * Empty, so the pluginNotify table comes only from PluginNotifysDao.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}
}
