/*
 * Plain holder for one authorised user's id, name, token and token secret. DataHelper fills one
 * from each row and stores one per SaveUserBaseInfo call; every field is null until set.
 */
package com.lorvera.aibaby.ruyuange2;

/** 已授权的微博用户 */
public class UserInfo {
	private String mUserId;
	private String mUserName;
	private String mToken;
	private String mTokenSecret;

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		mTokenSecret = tokenSecret;
	}
}
