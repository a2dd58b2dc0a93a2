/*
 * Tests exporting a take to Sina Weibo. The export gets a request token and opens an authorization
 * WebView. The page's HTML goes through a JavaScript interface whose PIN completes sign-in, and
 * the send screen then uploads the take and posts a status with its link. The app's HTTP traffic
 * reaches a local UploadServer through the JVM proxy properties, and the signed-in user is stored
 * through DataHelper. Each test starts with the OAuth singleton and the toasts cleared and a new
 * server on a free port.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import uploadserver.UploadServer;
import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;
import weibo4andriod.http.RequestToken;

public class SinaWeiboShareTest extends AppTest {
	/**
	 * A fresh temporary folder per test, where the server stores what is uploaded to it.
	 */
	private File mUploads;
	private UploadServer mServer;

	@Before
	public void freshAppAndUploadServer() throws Exception {
		newProcess();
		mUploads = Files.createTempDirectory("uploads").toFile();
		// Port 0 takes any free port; getPort reads it back for the proxy setting.
		mServer = new UploadServer(0, mUploads);
		// The proxy properties send the app's requests to the local server while its upload
		// address stays unchanged; they are cleared after each test so that no other test is
		// affected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
	}

	@After
	public void stopUploadServer() {
		mServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The app's statics start empty, as in a new process. */
	private static void newProcess() throws Exception {
		// Clearing the static mOAuth makes the next getOAuth build a new instance, so no token
		// survives from an earlier test.
		Field oauth = OAuth.class.getDeclaredField("mOAuth");
		oauth.setAccessible(true);
		oauth.set(null, null);
		ShadowToast.reset();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Export, Sina Weibo on the detail of take.wav; returns the detail once it has answered. */
	private static Activity exportToSina() throws Exception {
		RecordOperateActivityTest.take("take.wav");
		Activity detail = RecordListActivityTest.openDetail("take.wav");
		click(detail, R.id.record_info_export_image_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.export_dlg_sina_button).performClick();
		// Waits until the export either started a screen or showed a toast, covering both success
		// and failure; peek leaves the intent for the caller to take.
		await(() -> shadowOf(detail).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return detail;
	}

	/** The authorization page loads; its HTML, with the PIN, goes to getHTML. */
	private static Activity authorize(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		String url = intent.getStringExtra("url");
		// The authorization address is the current request token's authentication URL plus
		// "&from=xweibo".
		assertEquals(OAuth.getOAuth().getRequestToken().getAuthenticationURL() + "&from=xweibo", url);
		Activity oauth = start(intent);
		WebView web = (WebView) oauth.findViewById(R.id.web_view_get_oauth);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Firing onPageFinished by hand makes the screen load the JavaScript that calls getHTML.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.getHTML("));
		JavaScriptInterface page = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("local_obj");
		// The HTML given to getHTML is the URL-decoded text after the URL's first comma, wrapped
		// in a head element; it carries the PIN for this request token.
		page.getHTML("<head>" + URLDecoder.decode(url.substring(url.indexOf(',') + 1), "UTF-8") + "</head>");
		play(0);
		assertTrue(oauth.isFinishing());
		// A right PIN finishes the authorization screen, which starts the next screen; that screen
		// is returned.
		return follow(oauth);
	}

	private static void send(Activity screen, String words) throws Exception {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edit_view_weibo_user_inupt)).setText(words);
		click(screen, R.id.image_button_weibo_send);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void firstExportAuthorizesByPinThenSendUploadsTheTakeAndPostsItsLink() throws Exception {
		Activity send = authorize(exportToSina());
		assertTrue(send instanceof SendSinaWeiboActivity);
		String user = text(send, R.id.text_view_weibo_user_name);
		// The user name starts with 微博用户 and the rest is the user's id, used for the upload folder
		// below.
		assertTrue(user, user.startsWith("微博用户"));
		assertEquals("take.wav", text(send, R.id.text_view_weibo_file_name));

		// The posted status is printed to standard output, so output is captured as UTF-8 and
		// restored in finally even when sending fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			send(send, "宝宝唱歌");
		} finally {
			System.setOut(out);
		}
		assertEquals("宝贝作品上传成功！", ShadowToast.getTextOfLatestToast());
		String id = user.substring("微博用户".length());
		// The uploaded bytes match the local take and are stored under the user's id.
		assertArrayEquals(Files.readAllBytes(new File(RecordListActivityTest.folder(), "take.wav").toPath()),
				Files.readAllBytes(new File(mUploads, id + "/take.wav").toPath()));
		assertTrue(printed.toString("UTF-8").contains("posted: 宝宝唱歌 [宝宝的录音，点击后面地址试听"
				+ "http://www.upload-server.example/" + id + "/take.wav ]"));
		// The first stored user holds the id and the current OAuth token.
		UserInfo stored = new DataHelper(send).GetFisrtUser(true);
		assertEquals(id, stored.getUserId());
		assertEquals(OAuth.getOAuth().getToken(), stored.getToken());
	}

	@Test
	public void changedUserReplacesTheStoredOneWhomTheNextExportReuses() throws Exception {
		Activity first = authorize(exportToSina());
		send(first, "");
		// Changing user finishes the send screen and starts a new authorization, which yields a
		// different user.
		click(first, R.id.image_button_weibo_change_user);
		assertTrue(first.isFinishing());
		Activity second = authorize(first);
		String user = text(second, R.id.text_view_weibo_user_name);
		assertNotEquals(text(first, R.id.text_view_weibo_user_name), user);
		send(second, "");
		List<UserInfo> stored = new DataHelper(second).GetUserList(true);
		// Only one user stays stored: the new one replaced the old.
		assertEquals(1, stored.size());
		assertEquals(user, stored.get(0).getUserName());

		// With OAuth reset, the next export goes straight to the send screen for the stored user,
		// and the detail screen stays open.
		newProcess();
		Activity detail = exportToSina();
		Activity again = follow(detail);
		assertTrue(again instanceof SendSinaWeiboActivity);
		assertEquals(user, text(again, R.id.text_view_weibo_user_name));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void noRequestTokenShowsTheNetworkToast() throws Exception {
		Field weibo = OAuth.class.getDeclaredField("mWeibo");
		weibo.setAccessible(true);
		// A Weibo whose request token call always throws simulates a lost network.
		weibo.set(OAuth.getOAuth(), new Weibo() {
			@Override
			public RequestToken getOAuthRequestToken() throws WeiboException {
				throw new WeiboException("no network");
			}
		});
		Activity detail = exportToSina();
		assertEquals("联网失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aPageWithoutTheRightPinStaysOnAuthorizationAndNoTokenNoSending() throws Exception {
		Activity oauth = start(shadowOf(exportToSina()).getNextStartedActivity());
		WebView web = (WebView) oauth.findViewById(R.id.web_view_get_oauth);
		JavaScriptInterface page = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("local_obj");
		// getPin takes six digits: for "<p>a1234567</p>" it gives "123456".
		assertEquals("123456", page.getPin("<p>a1234567</p>"));
		page.getHTML("<p>请登录</p>");
		// A login page and a wrong PIN both leave the authorization screen open with nothing
		// started.
		page.getHTML("<p>PIN:000000</p>");
		play(0);
		assertFalse(oauth.isFinishing());
		assertNull(shadowOf(oauth).getNextStartedActivity());

		// Opening the send screen without a token closes it at once with an error toast.
		Activity send = start(new Intent(RuntimeEnvironment.getApplication(), SendSinaWeiboActivity.class));
		assertTrue(send.isFinishing());
		assertEquals("访问微博出错，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadShowsFailureAndBackClosesTheScreen() throws Exception {
		Activity send = authorize(exportToSina());
		// Stopping the server before sending makes the upload fail.
		mServer.stop();
		send(send, "");
		assertEquals("宝贝作品上传失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(send.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(send, R.id.image_button_weibo_back);
		assertTrue(send.isFinishing());
	}
}
