/*
 * Stand-in for Sina Weibo's client library (weibo4andriod), which can't be had here: an access
 * token and its secret. The token names its user; the secret is derived from the token and the
 * consumer secret, so a token that this stand-in did not issue is refused.
 */
package weibo4andriod.http;

import weibo4andriod.WeiboException;

public class AccessToken {
	private final String mToken;
	private final String mTokenSecret;

	AccessToken(long userId, String consumerSecret) {
		mToken = userId + "-" + Long.toHexString(System.nanoTime());
		mTokenSecret = secretOf(mToken, consumerSecret);
	}

	public String getToken() {
		return mToken;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}

	private static String secretOf(String token, String consumerSecret) {
		return Integer.toHexString((token + "&" + consumerSecret).hashCode());
	}

	/** The user that token belongs to; WeiboException when it is missing or not issued here. */
	public static long userIdOf(String token, String tokenSecret) throws WeiboException {
		String consumerSecret = System.getProperty("weibo4j.oauth.consumerSecret");
		if (token == null || tokenSecret == null
				|| !tokenSecret.equals(secretOf(token, consumerSecret))) {
			throw new WeiboException("no valid access token");
		}
		return Long.parseLong(token.substring(0, token.indexOf('-')));
	}
}
