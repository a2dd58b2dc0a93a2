/*
 * Takes page HTML, pulls a six-digit PIN from it and exchanges that PIN for an access token
 * through the shared OAuth request token. It stores the token and then moves from
 * GetOauthActivity.instance to SendSinaWeiboActivity. The switch goes through a Handler bound to
 * the thread that constructed this object, so the activity change happens on that thread.
 */
package com.lorvera.aibaby.ruyuange2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weibo4andriod.WeiboException;
import weibo4andriod.http.AccessToken;
import weibo4andriod.http.RequestToken;

class JavaScriptInterface {
	private final int GET_ACCESS_TOKEN_SUCCESS = 1;
	final Handler getAccessTokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_ACCESS_TOKEN_SUCCESS:
					System.out.println("获得有效PIN.");
					SpaUtil.switchActivity(GetOauthActivity.instance, SendSinaWeiboActivity.class, true);
					break;
			}
		}
	};

	public void getHTML(String html) {
		String pin = getPin(html);
		Log.e("pin", pin);
		if (pin != null && !pin.equals("")) {
			RequestToken requestToken = OAuth.getOAuth().getRequestToken();
			AccessToken accessToken;
			try {
				accessToken = requestToken.getAccessToken(pin);
				// A null token or a WeiboException leaves the stored token untouched, and no
				// switch happens.
				if (accessToken != null) {
					OAuth.getOAuth().setAccessToken(accessToken);
					System.out.println("得到有效ACCESSTOKEN.");
					getAccessTokenHandler.sendEmptyMessage(GET_ACCESS_TOKEN_SUCCESS);
				}
			} catch (WeiboException e) {
				System.out.println("获得无效PIN，原因： " + e.getMessage());
			}

		} else {
			System.out.println("还未获得PIN.");
		}
	}

	public String getPin(String html) {
		// Returns the first run of six digits, or an empty string when there is none, which sends
		// getHTML to its else branch; for "code 1234567" it returns "123456".
		String ret = "";
		String regEx = "[0-9]{6}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(html);
		boolean result = matcher.find();
		if (result)
			ret = matcher.group(0);
		return ret;
	}
}
