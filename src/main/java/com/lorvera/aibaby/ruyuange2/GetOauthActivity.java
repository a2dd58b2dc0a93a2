/*
 * Opens the page named by the starting intent's "url" extra in a WebView with JavaScript on. After
 * every page load it runs a script that hands the whole page's HTML to the object registered as
 * local_obj.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 新浪微博授权页面：载入 "url"，页面载入后把其 HTML 交给 JavaScriptInterface.getHTML 找出 PIN。
 */
public class GetOauthActivity extends Activity {

	/** JavaScriptInterface 从这个页面切换到发送页面 */
	public static GetOauthActivity instance;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.get_oauth);
		// Set on each create, so the static field refers to the latest instance.
		instance = this;

		mWebView = (WebView) findViewById(R.id.web_view_get_oauth);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The name "local_obj" must match the one the injected script calls.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "local_obj");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.loadUrl("javascript:window.local_obj.getHTML("
						+ "'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		});
		mWebView.loadUrl(getIntent().getExtras().getString("url"));
	}
}
