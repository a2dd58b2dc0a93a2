/*
 * Shows one recording's name, last-modified time and length, and lets the user play, pause, delete
 * or export it. During playback, a background thread wakes every 100 ms and messages
 * mRefreshUIHandler, which moves the seek bar on the UI thread; the volatile canUpdateUI flag ends
 * that loop. The flag is set by play() and cleared by pause, stop or the end of the track. Delete
 * and export dialogs are built in onCreateDialog from their ids. The Sina upload does its OAuth
 * network work on a separate thread and reports back through netWorkingHandler, which closes the
 * progress dialog.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;
import weibo4andriod.http.RequestToken;

public class RecordOperateActivity extends Activity {
	private SpaMusicPlayer playbackPlayer;
	private ImageButton playbackImgBtn;
	private File mRecordFile;
	private String mSDRoot;
	/**
	 * Written on the UI thread and read by the polling thread; volatile makes a cleared flag
	 * visible to the loop.
	 */
	private volatile boolean canUpdateUI;
	private ImageButton mPlayIB;
	private ImageButton mPauseIB;
	private SeekBar mSeekBar;
	private TextView recordNameView;
	private EditText recordNameEditText;
	private TextView recordCreateTimeView;
	private TextView recordDurationView;
	private ImageButton mDelDlgOkIB;
	private ImageButton mDelDlgCancelIB;
	private ImageButton mExportIB;
	private ImageButton mSendByEmailIB;
	private ImageButton mSendBySinaIB;
	private ImageButton mBackIB;
	private ImageButton mDelIB;
	
	/**
	 * 确认删除录音记录时的对话框
	 */
	private final int DELETE_DIALOG = 0;
	
	/**
	 * 确认导出录音记录时的对话框
	 */
	private final int EXPORT_DIALOG = 1;
	
	/**
	 * Created on the UI thread, so handleMessage runs there. When the player's position reaches
	 * the bar's maximum, which is set to the duration, the bar resets to 0 and the flag is
	 * cleared, ending the polling loop.
	 */
	private Handler mRefreshUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			int curPos = playbackPlayer.getCurrentPosition();
			if (curPos == mSeekBar.getMax()) {
				mSeekBar.setProgress(0);
				canUpdateUI = false;
			} else {
				mSeekBar.setProgress(playbackPlayer.getCurrentPosition());
			}
		}
	};
	
	private ProgressDialog networkingProgressDialog;
	private final int NETWOKING_SUCCESS = 1;
	private final int NETWOKING_FAIL = 2;
	final Handler netWorkingHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Runs for both outcomes. The progress dialog always exists by now: it is shown in the
			// same UI-thread click handler, and this message cannot be handled until that handler
			// returns.
			networkingProgressDialog.dismiss();
			
			switch (msg.what) {
				// 连网成功，通知获取授权
				case NETWOKING_SUCCESS: {
					System.out.println("准备获取访问授权！");
					break;
				}
	
				default: {
					// 连网失败，通知连网
					System.out.println("连网失败！");
					Toast.makeText(RecordOperateActivity.this, "联网失败，请检查网络！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.record_operate);
		mSeekBar = (SeekBar) findViewById(R.id.record_info_seekbar);
		mSeekBar.setEnabled(false);

		playbackPlayer = new SpaMusicPlayer();
		// Only the file name is passed in; the folder is fixed under external storage.
		String filename = getIntent().getExtras().getString("name");
		
		mSDRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		mRecordFile = new File(mSDRoot + "/aibaby" + "/" + filename);

		recordNameEditText = (EditText) findViewById(R.id.record_info_name_edit_text);
		recordNameEditText.setText(mRecordFile.getName());

		recordNameView = (TextView) findViewById(R.id.record_info_name_text_view);
		recordNameView.setText(mRecordFile.getName());

		recordCreateTimeView = (TextView) findViewById(R.id.record_info_time_text_view);
		// The file's last-modified time is the time shown.
		long time = mRecordFile.lastModified();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		recordCreateTimeView.setText(cal.getTime().toLocaleString());
		
		playbackPlayer.loadFromSDCard(this, mRecordFile.getAbsolutePath());
		// The bar uses the same units as the player's getCurrentPosition, so the handler can
		// compare the two directly.
		mSeekBar.setMax(playbackPlayer.getDuration());

		recordDurationView = (TextView) findViewById(R.id.record_info_sec_text_view);
		// The duration is divided by 1000 and split into minutes and seconds. For example, 125000
		// gives 125 seconds, which is 2 minutes and 5 seconds, shown in the minutes-and-seconds
		// format. 45000 gives 45 seconds, shown in the seconds-only format.
		int recordDuration = playbackPlayer.getDuration() / 1000;
		int minutes = 0;
		if (recordDuration >= 60) {
			minutes = recordDuration / 60;
		}
		int seconds = recordDuration % 60;
		String durationMsg;
		if (minutes > 0) {
			durationMsg = minutes + " 分 " + seconds + " 秒";
		} else {
			durationMsg = seconds + " 秒";
		}
		recordDurationView.setText(durationMsg);

		mPlayIB = (ImageButton) findViewById(R.id.record_info_play_image_button);
		mPlayIB.setClickable(true);
		mPlayIB.setVisibility(View.VISIBLE);
		// The play button starts dimmed; play() sets it back to full alpha 255 before hiding it.
		mPlayIB.setAlpha(100);
		mPlayIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});

		mPauseIB = (ImageButton) findViewById(R.id.record_info_pause_image_button);
		mPauseIB.setClickable(false);
		mPauseIB.setVisibility(View.INVISIBLE);
		mPauseIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pauseRecordMusic();
			}
		});

		// This button also calls play(), so it too restarts playback from the start.
		playbackImgBtn = (ImageButton) findViewById(R.id.record_info_listen_image_button);
		playbackImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});

		mDelIB = (ImageButton) findViewById(R.id.record_info_del_image_button);
		mDelIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is stopped before the dialog opens, and the same happens for export.
				stopRecordMusic();
				showDialog(DELETE_DIALOG);
			}
		});

		mExportIB = (ImageButton) findViewById(R.id.record_info_export_image_button);
		mExportIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecordMusic();
				showDialog(EXPORT_DIALOG);
			}
		});

		mBackIB = (ImageButton) findViewById(R.id.record_info_back_image_button);
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backRecordList();
			}
		});
	}

	public void play() {
		// 显示暂停按钮
		mPauseIB.setClickable(true);
		mPauseIB.setVisibility(View.VISIBLE);

		// 隐藏播放按钮
		mPlayIB.setAlpha(255);
		mPlayIB.setClickable(false);
		mPlayIB.setVisibility(View.INVISIBLE);

		// Every call seeks to 0, so pressing play after a pause starts from the beginning rather
		// than from the paused position.
		if (mRecordFile != null && mRecordFile.exists()) {
			System.out.println("43333333333333");
			mSeekBar.setProgress(0);
			playbackPlayer.seekTo(0);
			playbackPlayer.setLooping(false);
			playbackPlayer.play();
			canUpdateUI = true;
			// Lives only while canUpdateUI is true, checked about every 100 ms. A pause, a stop,
			// onPause or reaching the end lets it finish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (canUpdateUI) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mRefreshUIHandler.sendEmptyMessage(0);
					}
					mSeekBar.setProgress(0);
				}
			}).start();
		} else {
			Toast.makeText(this, "找不到录音文件！", Toast.LENGTH_LONG).show();
		}
	}

	private void pauseRecordMusic() {
		// 停止播放截止暂停键
		mPauseIB.setClickable(false);
		mPauseIB.setVisibility(View.INVISIBLE);

		// 启动播放按钮
		mPlayIB.setClickable(true);
		mPlayIB.setVisibility(View.VISIBLE);

		// Ends the polling thread that play() started.
		canUpdateUI = false;
		playbackPlayer.pause();
	}

	/**
	 * Pauses and ends the polling thread, like pauseRecordMusic, but leaves the play and pause
	 * buttons as they are.
	 */
	private void stopRecordMusic() {
		canUpdateUI = false;
		playbackPlayer.pause();
	}

	public void backRecordList() {
		stopRecordMusic();
		SpaUtil.switchActivity(this, RecordListActivity.class, true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				backRecordList();
				break;
			}
		}

		// Only Back is consumed; other keys, such as volume, reach the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen pauses playback, swaps the buttons back and ends the polling thread.
		pauseRecordMusic();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) {
			case DELETE_DIALOG: {
				View view = factory.inflate(R.layout.del_dialog, null);
				mDelDlgOkIB = (ImageButton) view.findViewById(R.id.del_dlg_ok_button);
				mDelDlgOkIB.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// RecordListActivity builds its rows from the folder in onCreate, so a
						// list it creates after this no longer shows the deleted file.
						mRecordFile.delete();
						SpaUtil.switchActivity(RecordOperateActivity.this, RecordListActivity.class, true);
					}
				});
				mDelDlgCancelIB = (ImageButton) view.findViewById(R.id.del_dlg_cancel_button);
				mDelDlgCancelIB.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(DELETE_DIALOG);
					}
				});
	
				builder.setView(view);
				dialog = builder.create();
				break;
			}
			
			case EXPORT_DIALOG: {
				final View view = factory.inflate(R.layout.export_dialog, null);
				mSendByEmailIB = (ImageButton) view.findViewById(R.id.export_dlg_email_button);
				mSendByEmailIB.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(EXPORT_DIALOG);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_SUBJECT, "baby's voice");   
				        intent.putExtra(Intent.EXTRA_TEXT, "baby's voice " + mRecordFile.getName());
				        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mRecordFile));
				        // The MIME type is chosen from the file extension: ".gz" gives gzip and
				        // "txt" gives plain text. Recordings ending in ".amr" fall through to the
				        // generic binary type.
				        if(mRecordFile.getName().endsWith(".gz")) {
				            intent.setType("application/x-gzip");  
				        } else if(mRecordFile.getName().endsWith("txt")) {
				            intent.setType("text/plain");  
				        } else {
				            intent.setType("application/octet-stream");  
				        }
				        startActivity(intent);
					}
				});
				mSendBySinaIB = (ImageButton) view.findViewById(R.id.export_dlg_sina_button);
				mSendBySinaIB.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						System.out.println("发送微博！");
						// The file path and name are stored in AppConfig's static fields, not in
						// an intent.
						AppConfig.uploadFilePath = mRecordFile.getAbsolutePath();
						AppConfig.uploadFileName = mRecordFile.getName();
						
						new Thread() {
							public void run() {
								// The request token is fetched only when the OAuth object has none
								// yet, so it is requested once and then reused.
								if (OAuth.getOAuth().getRequestToken() == null) {
									System.setProperty("weibo4j.oauth.consumerKey", "YOUR_CONSUMER_KEY");
									System.setProperty("weibo4j.oauth.consumerSecret", "YOUR_CONSUMER_SECRET");

									Weibo weibo = OAuth.getOAuth().getWeibo();

									// Get request token.
									// Will return the request token that will be used next
									RequestToken requestToken;
									try {
										requestToken = weibo.getOAuthRequestToken();
										OAuth.getOAuth().setRequestToken(requestToken);
										System.out.println("获取Request Token成功！");
									} catch (WeiboException e) {
										System.out.println("获取Request Token失败！" + e.getMessage());
										// On failure, the FAIL message closes the progress dialog
										// and shows a toast, and the return skips the user lookup.
										netWorkingHandler.sendEmptyMessage(NETWOKING_FAIL);
										return;
									}
								}
								
								DataHelper dbHelper = new DataHelper(
										RecordOperateActivity.this);
								// The first stored user decides the path. With no stored user, the
								// authentication URL plus "&from=xweibo" opens GetOauthActivity.
								// With a stored user, its token and secret are loaded into OAuth
								// and the screen switches to SendSinaWeiboActivity.
								UserInfo userInfo = dbHelper.GetFisrtUser(true);
								dbHelper.Close();

								/* if don't exist user token information */
								if (userInfo == null) {
									System.out
											.println("第一次获取授权！不存在用户！");

									String pinUrl = OAuth.getOAuth()
											.getRequestToken()
											.getAuthenticationURL()
											+ "&from=xweibo";

									Intent intent = new Intent(
											RecordOperateActivity.this,
											GetOauthActivity.class);
									Bundle b = new Bundle();
									b.putString("url", pinUrl);
									intent.putExtras(b);

									RecordOperateActivity.this
											.startActivity(intent);
								}

								/* if exist user token information */
								else {
									System.out.println("非第一次获取授权，存在用户！");

									OAuth.getOAuth().setToken(
											userInfo.getToken());
									OAuth.getOAuth().setTokenSecret(
											userInfo.getTokenSecret());

									SpaUtil
											.switchActivity(
													RecordOperateActivity.this,
													SendSinaWeiboActivity.class,
													false);
								}

								// Sent after either branch; its handler only closes the progress
								// dialog and logs.
								netWorkingHandler
										.sendEmptyMessage(NETWOKING_SUCCESS);
							}
						}.start();
						
						// The progress dialog is shown after the thread starts. The dismiss in
						// netWorkingHandler still comes later, because that handler runs on this
						// same UI thread.
						dismissDialog(EXPORT_DIALOG);
						networkingProgressDialog =
							ProgressDialog.show(RecordOperateActivity.this, "请稍候...","正在准备授权！",true);
					}
				});
	
				builder.setView(view);
				dialog = builder.create();
				break;
			}
		}

		return dialog;
	}
}
