/*
 * Stand-in for Sina Weibo's client library (weibo4andriod), which can't be had here: the error
 * that its calls throw.
 */
package weibo4andriod;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
