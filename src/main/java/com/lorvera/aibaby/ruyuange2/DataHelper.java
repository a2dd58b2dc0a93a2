/*
 * Opens, creating on first use, a one-table SQLite database of authorised users as soon as it is
 * built. Rows are read back in _id order, so the first user is the earliest saved. Every method
 * shares the one connection, which Close ends.
 */
package com.lorvera.aibaby.ruyuange2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存已授权微博用户的数据库。只存基本信息，所以 isSimple 不影响读出的内容。
 */
public class DataHelper {
	private static final String DB_NAME = "weibo_users.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "users";

	private SQLiteDatabase mDb;

	public DataHelper(Context context) {
		mDb = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " userId TEXT, userName TEXT, token TEXT, tokenSecret TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Column indexes 0 to 3 follow the projection's order; an empty table gives an empty list.
	 */
	public List<UserInfo> GetUserList(boolean isSimple) {
		List<UserInfo> userList = new ArrayList<UserInfo>();
		Cursor cursor = mDb.query(TABLE_NAME, new String[] { "userId", "userName", "token",
				"tokenSecret" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			user.setUserId(cursor.getString(0));
			user.setUserName(cursor.getString(1));
			user.setToken(cursor.getString(2));
			user.setTokenSecret(cursor.getString(3));
			userList.add(user);
		}
		cursor.close();
		return userList;
	}

	/** 第一个用户，没有时返回 null */
	public UserInfo GetFisrtUser(boolean isSimple) {
		List<UserInfo> userList = GetUserList(isSimple);
		return userList.isEmpty() ? null : userList.get(0);
	}

	/**
	 * Removes every row with this userId and returns how many were deleted, 0 when none matched.
	 */
	public int DelUserInfo(String userId) {
		return mDb.delete(TABLE_NAME, "userId = ?", new String[] { userId });
	}

	/**
	 * Adds a new row on each call, even for a userId already stored; returns the new row id, or -1
	 * if the insert fails.
	 */
	public long SaveUserBaseInfo(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.getUserId());
		values.put("userName", user.getUserName());
		values.put("token", user.getToken());
		values.put("tokenSecret", user.getTokenSecret());
		return mDb.insert(TABLE_NAME, null, values);
	}

	public void Close() {
		mDb.close();
	}
}
