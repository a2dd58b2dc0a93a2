/*
 * Stand-in for Sina Weibo's client library (weibo4andriod), which can't be had here: a request
 * token. Its authorization page is a data: address that shows the 6-digit PIN the user would get
 * after signing in; getAccessToken trades that PIN for an access token of a new user.
 */
package weibo4andriod.http;

import java.util.Random;

import weibo4andriod.WeiboException;

public class RequestToken {
	private static final Random RANDOM = new Random();

	private final String mConsumerSecret;
	private final String mPin;

	public RequestToken(String consumerSecret) {
		mConsumerSecret = consumerSecret;
		mPin = String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	public String getAuthenticationURL() {
		return "data:text/html,<p>PIN:" + mPin + "</p>";
	}

	public AccessToken getAccessToken(String pin) throws WeiboException {
		if (!mPin.equals(pin)) {
			throw new WeiboException("invalid PIN: " + pin);
		}
		long userId = 1000000000L + RANDOM.nextInt(1000000000);
		return new AccessToken(userId, mConsumerSecret);
	}
}
