/*
 * Gives the app one shared writable SQLite database through static methods. Open lazily creates
 * the SQLiteEx helper and opens the database, the query and change methods run against that handle
 * under the class lock, and close releases both. Every data method uses mDataBase directly, so
 * Open must run first. The private dump helpers render SQL, ContentValues and argument arrays as
 * text.
 */
package cn.Evviro.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.Evviro.Lib.GlobalData;

import java.util.Map;
import java.util.Set;

public class SQLHelper {
	private static final String TAG = "SQLHelper";
	private static SQLiteEx mSqlLite = null;
	private static SQLiteDatabase mDataBase = null;
	private static boolean mDebug = false;

	/**
	 * Calling Open again reuses the existing handles, because each is created only while it is
	 * still null.
	 */
	public static synchronized void Open() {
		if (mSqlLite == null) {
			mSqlLite = new SQLiteEx(GlobalData.getContext());
		}
		if (mDataBase == null) {
			mDataBase = mSqlLite.getWritableDatabase();
		}
	}

	/**
	 * Clears both references after closing them, so the next Open builds a new helper and reopens
	 * the file.
	 */
	public static void close() {
		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}
		if (mSqlLite != null) {
			mSqlLite.close();
			mSqlLite = null;
		}
	}

	/**
	 * @param table
	 *            表名
	 * @param columns
	 *            要查询的列
	 * @param selection
	 *            字段 例如 : User=?
	 * @param selectionArgs
	 *            字段值 例如： zhang
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 *            例如： "age desc"
	 * @return
	 */
	public static synchronized Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = mDataBase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	/**
	 * 给简单查询 没有过个表关联的复杂查询
	 * 
	 * @param sql
	 * @param sqlParams
	 * @return
	 */
	public static synchronized Cursor Select(String sql, String[] sqlParams) {
		Cursor cursor = mDataBase.rawQuery(sql, sqlParams);
		// getCount makes the cursor run the query now, while the class lock is held, rather than
		// on the caller's first read.
		cursor.getCount();
		return cursor;
	}

	public static synchronized long insert(String table, ContentValues cv) {
		// Returns the new row ID, or -1 if the row was not inserted.
		long rowID = mDataBase.insert(table, null, cv);
		return rowID;
	}

	public static synchronized void delete(String table, String whereClause, String[] whereArgs) {
		mDataBase.delete(table, whereClause, whereArgs);
	}

	/**
	 * @param table
	 *            表
	 * @param values
	 *            值
	 * @param whereClause
	 *            例如： "User=?"
	 * @param whereArgs
	 *            例如： "song"; 两个对应就是 User=song;
	 * @return int 更新的行数
	 */
	public static synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int result = mDataBase.update(table, values, whereClause, whereArgs);
		return result;
	}

	public static synchronized void execSql(String sSql) {
		mDataBase.execSQL(sSql);
	}

	// 以下三个辅助打印函数
	private static String dumpSql(String sql, String[] args) {
		// Each ? is replaced left to right by the next argument: "User=? and Age=?" with
		// {"zhang","3"} becomes "User=zhang and Age=3".
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				sql = sql.replaceFirst("\\?", args[i]);
			}
		}
		return sql;
	}

	private static String dumpContentValues(ContentValues cv) {
		if (cv != null) {
			StringBuffer str = new StringBuffer();
			// 获取封装在ContentValues的键值对数据
			Set<Map.Entry<String, Object>> values = cv.valueSet();
			for (Map.Entry<String, Object> entry : values) {
				// Each pair ends with &, so {User=zhang} prints as "User=zhang&".
				str.append(entry.getKey() + "=" + entry.getValue() + "&");
			}
			return str.toString();
		} else {
			return "";
		}
	}

	private static String dumpStringArray(String[] args) {
		if (args != null) {
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < args.length; i++) {
				str.append(args[i] + ",");
			}
			return str.toString();
		} else {
			return "";
		}
	}

}
