/*
 * Opens the local download database and defines its single table, file_download, with the column
 * names exposed as public constants. onCreate builds the CREATE TABLE statement from those
 * constants. onUpgrade drops the table and calls onCreate, so any schema version change discards
 * every stored download row.
 */
package com.briratec.glx.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名字
	 */
	public static final String DATABASE_NAME = "download";

	/**
	 * 数据库版本号
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * 下载表
	 */
	public static final String DOWNLOAD_TABLE = "file_download";

	/**
	 * Autoincrement primary key. No other column is declared unique, so several rows may share the
	 * same downloadId.
	 */
	public static final String DB_ID = "_id";

	/**
	 * id
	 */
	public static final String DOWNLOAD_ID = "downloadId";

	/**
	 * app名称
	 */
	public static final String DOWNLOAD_NAME = "downloadName";

	/**
	 * app类型
	 */
	public static final String DOWNLOAD_TYPE = "downloadType";

	/**
	 * app大小
	 */
	public static final String DOWNLOAD_SIZE = "downloadSize";

	/**
	 * app下载地址
	 */
	public static final String DOWNLOAD_PATH = "downloadPath";

	/**
	 * app版本号
	 */
	public static final String DOWNLOAD_VERSIONCODE = "downloadVersionCode";

	/**
	 * app版本名
	 */
	public static final String DOWNLOAD_VERSIONNAME = "downloadVersionName";

	/**
	 * apppackage
	 */
	public static final String DOWNLOAD_PACKAGE = "downloadPackage";
	/**
	 * appimage
	 */
	public static final String DOWNLOAD_IMAGE_PATH = "downloadImagePath";
	
	
	/**
	 * downloadRoute
	 */
	public static final String DOWNLOAD_ROUTE = "downloadRoute";

	/**
	 * 线程ID
	 */
	public static final String THREAD_ID = "threadid";

	/**
	 * 下载状态
	 */
	public static final String STATUS = "status";

	/**
	 * 已下载长度
	 */
	public static final String DOWN_LENGTH = "downlength";

	/**
	 * 文件大小
	 */
	public static final String FILE_SIZE = "filesize";

	/**
	 * 存放文件路径
	 */
	public static final String FILE_DIR = "filedir";

	/**
	 * 保存文件的名字
	 */
	public static final String FILE_NAME = "filename";

	public static final String CREATE_TIME = "createtime";

	public DBHelper(Context context) {
		// SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the database file;
		// raising it runs onUpgrade, and the table is wiped.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder creatTable = new StringBuilder();
		// The table name is written literally here and in onUpgrade instead of coming from
		// DOWNLOAD_TABLE, so renaming the table means changing all three.
		creatTable.append("CREATE TABLE IF NOT EXISTS file_download").append(
				" (");
		creatTable.append(DB_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// SQLite treats VARCHAR(n) only as text affinity and does not truncate longer values to n
		// characters.
		creatTable.append(DOWNLOAD_ID).append(" VARCHAR(50),");
		creatTable.append(DOWNLOAD_NAME).append(" VARCHAR(50),");
		creatTable.append(DOWNLOAD_TYPE).append(" INTEGER,");
		creatTable.append(DOWNLOAD_SIZE).append(" VARCHAR(20),");
		creatTable.append(DOWNLOAD_PATH).append(" VARCHAR(100),");
		creatTable.append(DOWNLOAD_VERSIONCODE).append(" VARCHAR(20),");
		creatTable.append(DOWNLOAD_VERSIONNAME).append(" VARCHAR(20),");
		creatTable.append(DOWNLOAD_PACKAGE).append(" VARCHAR(50),");
		creatTable.append(DOWNLOAD_IMAGE_PATH).append(" VARCHAR(100),");
		creatTable.append(DOWNLOAD_ROUTE).append(" INTEGER,");
		creatTable.append(THREAD_ID).append(" INTEGER,");
		creatTable.append(STATUS).append(" INTEGER,");
		// Downloaded length and file size are INTEGER columns, which SQLite stores as up to 64-bit
		// values, while downloadSize above is kept as text.
		creatTable.append(DOWN_LENGTH).append(" INTEGER,");
		creatTable.append(FILE_SIZE).append(" INTEGER,");
		creatTable.append(FILE_DIR).append(" VARCHAR(150),");
		creatTable.append(FILE_NAME).append(" VARCHAR(50),");
		creatTable.append(CREATE_TIME).append(" VARCHAR(50))");
		db.execSQL(creatTable.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// file_download
		StringBuilder dropSql = new StringBuilder();

		// The drop has to come first because onCreate uses IF NOT EXISTS and would otherwise leave
		// the old table and its column layout in place.
		dropSql.append("DROP TABLE IF EXISTS ").append("file_download");
		db.execSQL(dropSql.toString());
		onCreate(db);
	}
}
