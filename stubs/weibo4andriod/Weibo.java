/*
 * Stand-in for Sina Weibo's client library (weibo4andriod) and its server, a sign-in and posting
 * service that can't be had here. It keeps only the members that the app calls and works from
 * its input: a request token needs the consumer key and secret set as the system properties
 * weibo4j.oauth.consumerKey and weibo4j.oauth.consumerSecret; an access token needs the PIN that
 * the request token's authorization page shows; the user and posting need an access token that
 * this stand-in issued. A posted status is printed.
 */
package weibo4andriod;

import weibo4andriod.http.AccessToken;
import weibo4andriod.http.RequestToken;

public class Weibo {
	private String mToken;
	private String mTokenSecret;

	public RequestToken getOAuthRequestToken() throws WeiboException {
		String key = System.getProperty("weibo4j.oauth.consumerKey");
		String secret = System.getProperty("weibo4j.oauth.consumerSecret");
		if (key == null || key.length() == 0 || secret == null || secret.length() == 0) {
			throw new WeiboException("consumer key and secret are not set");
		}
		return new RequestToken(secret);
	}

	public void setToken(String token, String tokenSecret) {
		mToken = token;
		mTokenSecret = tokenSecret;
	}

	public User getAuthenticatedUser() throws WeiboException {
		return new User(AccessToken.userIdOf(mToken, mTokenSecret));
	}

	public void updateStatus(String status) throws WeiboException {
		long userId = AccessToken.userIdOf(mToken, mTokenSecret);
		System.out.println("weibo: user " + userId + " posted: " + status);
	}
}
