/*
 * Holds the SQL statements and column names for the SQLite log table. CREATE_SQL uses IF NOT
 * EXISTS so it can run on every open, and running DELETE_SQL followed by CREATE_SQL recreates the
 * table empty.
 */
package com.ks.grabone.engineer.utils;

public class TableInfo {

	/*
	 * 日志表
	 */
	public class TableInfo_LogTable {
		/**
		 * 创建语句
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS LogTable "
				+ "(logId INTEGER PRIMARY KEY AUTOINCREMENT,logInfo TEXT NOT NULL)";
		/**
		 * 删除表语句
		 */
		public static final String DELETE_SQL = "DROP TABLE IF EXISTS LogTable";
		/**
		 * 表的名字
		 */
		public static final String TABLE_NAME = "LogTable";
		/**
		 * 字段：logId
		 */
		public static final String LOG_ID = "logId";
		/**
		 * 字段：logInfo
		 */
		public static final String LOG_INFO = "logInfo";
	}


}
