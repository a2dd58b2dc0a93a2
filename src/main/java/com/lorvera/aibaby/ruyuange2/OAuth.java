/*
 * One process-wide instance, made on the first getOAuth call, holds a lazily created Weibo client,
 * the request token kept between authorisation steps, and the access token and secret.
 */
package com.lorvera.aibaby.ruyuange2;

import weibo4andriod.Weibo;
import weibo4andriod.http.AccessToken;
import weibo4andriod.http.RequestToken;

/** 新浪微博授权信息，全应用共用一个 */
public class OAuth {
	private static OAuth mOAuth;

	private Weibo mWeibo;
	private RequestToken mRequestToken;
	private String mToken;
	private String mTokenSecret;

	/**
	 * Synchronized, so threads calling at the same time share one instance instead of each
	 * creating its own.
	 */
	public static synchronized OAuth getOAuth() {
		if (mOAuth == null) {
			mOAuth = new OAuth();
		}
		return mOAuth;
	}

	public synchronized Weibo getWeibo() {
		if (mWeibo == null) {
			mWeibo = new Weibo();
		}
		return mWeibo;
	}

	public RequestToken getRequestToken() {
		return mRequestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		mRequestToken = requestToken;
	}

	/** 用 PIN 换得的访问令牌，同时设置 token 与 token secret */
	public void setAccessToken(AccessToken accessToken) {
		mToken = accessToken.getToken();
		mTokenSecret = accessToken.getTokenSecret();
	}

	public String getToken() {
		return mToken;
	}

	/**
	 * Token and secret can also be set one at a time, apart from setAccessToken.
	 */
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
