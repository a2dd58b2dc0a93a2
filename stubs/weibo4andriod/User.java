/*
 * Stand-in for Sina Weibo's client library (weibo4andriod), which can't be had here: the user that
 * an access token belongs to.
 */
package weibo4andriod;

public class User {
	private final long mId;

	User(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return "微博用户" + mId;
	}
}
