/*
 * Static state shared between screens; both fields stay null until set.
 */
package com.lorvera.aibaby.ruyuange2;

/** 上传到新浪微博的录音文件，由 RecordOperateActivity 设置 */
public class AppConfig {
	public static String uploadFilePath;
	public static String uploadFileName;
}
