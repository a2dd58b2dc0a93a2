/*
 * Shows the signed-in Weibo user and the name of the pending recording, then posts that recording
 * to Weibo. onCreate binds the Weibo object from the OAuth singleton to its stored token and reads
 * the authenticated user, whose ID and name are used later. Pressing send runs a worker thread.
 * The thread stores the token in the database on the first send, uploads the recording as a
 * multipart POST, and posts a status that embeds the address the server returns. The worker
 * reports back only through sendWeiboHandler, which dismisses the progress dialog that sendToWeibo
 * opened and shows a toast.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import weibo4andriod.User;
import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;

// 发送新浪微博 activity 页面
public class SendSinaWeiboActivity extends Activity {

	private ImageButton changUserImgBtn; // 更换用户 按钮
	private ImageButton backImgBtn; // 回退按钮
	private ImageButton sendImgBtn; // 发送按钮

	/**
	 * The worker thread sets this to true after its first saveTokenInfo call, so later sends from
	 * the same screen skip the database write.
	 */
	private boolean nonFirstSend; // 判断是否是第一次发送
	
	private String weiboUserID; // 微博用户 ID
	private String weiboUserName; // 微博用户名称

	/**
	 * Snapshot of the edit box, taken on the UI thread before the box is cleared and read
	 * afterwards by the worker thread.
	 */
	private String userInput;

	private Weibo weibo; // 新浪微博对象

	private ProgressDialog progressDialog; // 后台程序运行时的进度对话框
	// 微博用户名
	private TextView weiboUserNameTextView;
	// 上传文件名称
	private TextView filNameTextView;
	// 用户输入
	private EditText userInuptEditView;

	// 上传成功
	private final int UPLOAD_SUCCESS = 1;
	// 上传失败
	private final int UPLOAD_FAIL = 2;

	/**
	 * The getAuthenticatedUser call checks the stored token and also supplies the ID and name used
	 * in the upload query and the database record. On WeiboException the activity finishes and
	 * returns before any view is looked up, so no button gets a listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置全屏
		SpaUtil.setFullScreen(this);
		// 设置屏幕常亮
		SpaUtil.setKeepScreenOn(this);
		
		// 尚未发送过
		nonFirstSend = false;

		setContentView(R.layout.send_sinaweibo);

		try {
			weibo = OAuth.getOAuth().getWeibo();
			// The token pair must be set before the user request so that the request is made for
			// that account.
			weibo.setToken(OAuth.getOAuth().getToken(), OAuth.getOAuth()
					.getTokenSecret());
			User user = weibo.getAuthenticatedUser();
			weiboUserID = String.valueOf(user.getId());
			weiboUserName = user.getName();
			System.out.println("ID：" + weiboUserID);
			System.out.println("名称：" + weiboUserName);
		} catch (WeiboException e) {
			System.out.println("访问微博出错: " + e.getMessage());
			finish();

			Toast.makeText(this, "访问微博出错，请重试！", Toast.LENGTH_SHORT).show();
			return;
		}

		// 微博用户名称
		weiboUserNameTextView = (TextView) findViewById(R.id.text_view_weibo_user_name);
		if (weiboUserName != null) {
			weiboUserNameTextView.setText(weiboUserName);
		}
		// 上传文件名称
		filNameTextView = (TextView) findViewById(R.id.text_view_weibo_file_name);
		// When no file name has been set, the label keeps its layout text.
		if (null != AppConfig.uploadFileName) {
			filNameTextView.setText(AppConfig.uploadFileName);
		}

		// 输入编辑框
		userInuptEditView = (EditText) findViewById(R.id.edit_view_weibo_user_inupt);

		// 发送按钮
		sendImgBtn = (ImageButton) findViewById(R.id.image_button_weibo_send);
		sendImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendToWeibo();
			}
		});
		// 更换用户按钮
		changUserImgBtn = (ImageButton) findViewById(R.id.image_button_weibo_change_user);
		changUserImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新获取授权
				System.out.println("更换用户，重新获取授权！");
				// Builds the authorization address from a new request token plus a from=xweibo
				// parameter and hands it to GetOauthActivity as the "url" extra. It then finishes
				// this screen so it leaves the back stack.
				String pinUrl = OAuth.getOAuth().getRequestToken().getAuthenticationURL()
						+ "&from=xweibo";
				Intent intent = new Intent(SendSinaWeiboActivity.this,
						GetOauthActivity.class);
				Bundle b = new Bundle();
				b.putString("url", pinUrl);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});
		// 回退按钮
		backImgBtn = (ImageButton) findViewById(R.id.image_button_weibo_back);
		backImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/** 点击退出键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only Back is consumed here; other keys, such as volume, reach the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 保存令牌信息
	public void saveTokenInfo() {
		// Runs on the worker thread. It deletes each user that GetUserList(true) returns and then
		// saves the current ID, name and token pair.
		System.out.println("保存授权用户信息！");
		// 添加用户信息
		final UserInfo userInfo = new UserInfo();
		userInfo.setUserId(weiboUserID);
		userInfo.setToken(OAuth.getOAuth().getToken());
		userInfo.setTokenSecret(OAuth.getOAuth().getTokenSecret());
		userInfo.setUserName(weiboUserName);
		// 写入数据
		DataHelper dbHelper = new DataHelper(this);

		// 先删除原来的授权信息
		List<UserInfo> userList = dbHelper.GetUserList(true);
		if (null != userList && userList.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				dbHelper.DelUserInfo(userList.get(i).getUserId());
				System.out.println("删除用户信息！");
			}
		}
		// 添加授权信息
		dbHelper.SaveUserBaseInfo(userInfo);

		// The helper is closed only after the delete and save have finished.
		dbHelper.Close();
		System.out.println("新建用户信息！");
	}

	// 发送到微博
	public void sendToWeibo() {
		// 输入内容
		userInput = userInuptEditView.getText().toString();
		if (null != userInput) {
			// The box is cleared right after the read, so the text that gets sent is the userInput
			// snapshot.
			userInuptEditView.setText("");
		}
		
		// Network and database work run off the UI thread, and results reach the UI only as
		// UPLOAD_SUCCESS or UPLOAD_FAIL messages.
		Thread thread = new Thread() {
			public void run() {
				// 如果是第一次发送，保存授权信息
				if (!nonFirstSend) {
					saveTokenInfo();			
					nonFirstSend = true;
				}
				
				// 上传文件
				String uploadUrl = "http://www.upload-server.example/baby_preschool.aspx?";
				// uploadFileToServer appends this query straight onto the base address, which is
				// why the base address ends in "?".
				String pars = "username=" + weiboUserID
						+ "&driver=Android&productsname=AiBabyRYB";
				
				// A null result means the upload threw an exception. Otherwise the result is the
				// first line of the server's reply, used as the listening address.
				String serviceUrl = uploadFileToServer(uploadUrl, AppConfig.uploadFilePath, pars);
				System.out.println("服务器地址：" + serviceUrl);
				
				// The status is posted only after an address comes back. A WeiboException from the
				// post is reported the same way as a failed upload.
				if (serviceUrl != null) { // 上传录音成功
					// 发送微博文本
					try {
						String sendText;
						if (null != userInput) {
							// For example, input "hi" and returned address A give "hi
							// [宝宝的录音，点击后面地址试听A ]\n".
							sendText = userInput + " [宝宝的录音，点击后面地址试听" + serviceUrl + " ]\n";
						} else {
							sendText = " [宝宝的录音，点击后面地址试听" + serviceUrl + " ]\n";
						}
						System.out.println("发送文本：" + sendText);
						weibo.updateStatus(sendText);
						sendWeiboHandler.sendEmptyMessage(UPLOAD_SUCCESS);
					} catch (WeiboException e) {
						sendWeiboHandler.sendEmptyMessage(UPLOAD_FAIL);
					}
				} else { // 上传录音失败
					sendWeiboHandler.sendEmptyMessage(UPLOAD_FAIL);
				}

			}
		};
		// The dialog opens after the thread starts. The handler dismisses it on either result
		// message.
		thread.start();

		// 显示操作进度
		progressDialog = ProgressDialog.show(this, "请稍候...", "正在将作品上传微博！",
				true);
	}

	/**
	 * 上传文件到服务器
	 */
	@SuppressWarnings("resource")
	public String uploadFileToServer(String urlServer, String uploadFilePath,
			String params) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		InputStream is = null;
		InputStreamReader isr = null;
		FileInputStream fStream = null;

		try {
			// The parameters travel in the URL, so the POST body carries only the file part.
			URL url = new URL(urlServer + params);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			ds = new DataOutputStream(con.getOutputStream());
			// The body is a "--*****" line, a part header named "file", a blank line, the raw
			// bytes, CRLF, and then "--*****--". For example, the path "/sdcard/a/rec.amr" gives
			// the filename "rec.amr", and a path with no '/' keeps the whole path because
			// lastIndexOf returns -1.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ uploadFilePath.substring(uploadFilePath.lastIndexOf("/") + 1)
					+ "\"" + end);

			ds.writeBytes(end);

			// 取得文件的FileInputStream
			fStream = new FileInputStream(uploadFilePath);
			// 设置每次写入1024bytes
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int length = -1;
			// 从文件读取数据至缓冲区
			while ((length = fStream.read(buffer)) != -1) {
				// 将资料写入DataOutputStream中
				ds.write(buffer, 0, length);
			}
			fStream.close();
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			// The body must be complete before getInputStream, which sends the request and waits
			// for the response.
			ds.flush();

			is = con.getInputStream();
			isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first response line is returned. An empty response gives null, which
			// sendToWeibo treats as a failure.
			String result = br.readLine();

			is.close();
			ds.close();
			con.disconnect();

			return result;

		} catch (Exception e) {
			// Any exception, such as a missing file, a bad address or an I/O error, is logged and
			// falls through to return null.
			System.out.println("上传失败！" + e.getMessage());
		} finally {
			// Closes whatever was opened and ignores close errors. Streams already closed on the
			// success path are simply closed again.
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
				}
			}
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/** 结束后台进程等操作 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses the dialog if the screen is destroyed while an upload is still running.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	// 方便后台程序运行后对UI进行的操作
	final Handler sendWeiboHandler = new Handler() {
		// The handler was created during activity construction, so this runs on the UI thread and
		// can touch the dialog and toasts. Any other message code shows an empty toast.
		public void handleMessage(Message msg) {
			String showMessage = "";
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				System.out.println("宝贝作品上传成功！");
				showMessage = "宝贝作品上传成功！";
				break;
			case UPLOAD_FAIL:
				System.out.println("宝贝作品上传失败！");
				showMessage = "宝贝作品上传失败！";
				break;
			}

			progressDialog.dismiss();
			// 提示信息
			Toast.makeText(SendSinaWeiboActivity.this, showMessage,
					Toast.LENGTH_SHORT).show();
		}
	};
}
