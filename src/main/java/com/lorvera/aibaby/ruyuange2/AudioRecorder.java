/*
 * startRecording opens the microphone and starts a thread that appends each buffer it reads after
 * a 44-byte blank header. stopRecording clears the volatile flag and waits for that thread, which
 * then writes the real header, before it stops and releases the recorder. Calls must pair start
 * then stop on one instance, since a second start replaces the stored recorder and thread.
 */
package com.lorvera.aibaby.ruyuange2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用 AudioRecord 在自己的线程里把麦克风录成 WAV 文件（16 位 PCM，单声道），停止时填好文件头里的长度。
 */
public class AudioRecorder {
	private static final int SAMPLE_RATE = 44100;

	private AudioRecord mAudioRecord;
	private Thread mRecordThread;
	private volatile boolean mIsRecording;

	/** 开始录音到 file，目录不存在时先创建 */
	public void startRecording(final File file) {
		file.getParentFile().mkdirs();
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		mAudioRecord.startRecording();
		mIsRecording = true;
		mRecordThread = new Thread(new Runnable() {
			public void run() {
				writeWave(file, new byte[bufferSize]);
			}
		});
		mRecordThread.start();
	}

	/** 停止录音；没有在录音时什么也不做 */
	public void stopRecording() {
		if (mAudioRecord == null) {
			return;
		}
		mIsRecording = false;
		try {
			// Joining first lets the thread finish its last read and write the header before the
			// recorder is stopped, released and nulled.
			mRecordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mAudioRecord.stop();
		mAudioRecord.release();
		mAudioRecord = null;
	}

	private void writeWave(File file, byte[] buffer) {
		try {
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			// Truncates any earlier file of the same name, so no bytes of a longer take remain
			// after the new data.
			out.setLength(0);
			out.write(new byte[44]); // 文件头，停止后再填
			int dataLength = 0;
			while (mIsRecording) {
				int length = mAudioRecord.read(buffer, 0, buffer.length);
				if (length > 0) {
					out.write(buffer, 0, length);
					dataLength += length;
				}
			}
			// For one second of audio, 88200 bytes: the RIFF size is 36 + 88200 = 88236, the file
			// length minus 8, and the byte rate is 44100 × 2 = 88200.
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLength);
			header.put("WAVEfmt ".getBytes("US-ASCII")).putInt(16);
			header.putShort((short) 1).putShort((short) 1); // PCM，单声道
			header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
			header.putShort((short) 2).putShort((short) 16);
			header.put("data".getBytes("US-ASCII")).putInt(dataLength);
			out.seek(0);
			out.write(header.array());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
