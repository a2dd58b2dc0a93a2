/*
 * Manages a single MediaPlayer, created on first load, together with its own prepared, looping,
 * playing and source flags. A load from assets or a file path creates the player if needed, clears
 * every flag and prepares synchronously. play then applies volume/15 and the looping flag and
 * starts. Both stop and release clear the flags, so a track must be loaded again before play
 * succeeds. The volume is held in the range 0 to 15 and is set to 7 whenever a new player is
 * created.
 */
package com.lorvera.aibaby.ruyuange2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public final class SpaMusicPlayer {

	private static final String TAG = "ReadActivity";

	/** 音乐播放器 */
	private MediaPlayer musicPlayer;

	/** 是否准备好播放音乐 */
	private boolean prepared;

	/** 是否循环播放 */
	private boolean looping;
	
	/** 是否正在播放 */
	private boolean isPlaying;

	/** 音乐来源：2 为 Assets，3 为 SDCard，0 为未加载 */
	private byte loadFrom;

	/** 音量 */
	public float volume;

	public SpaMusicPlayer() {
		Log.i(TAG, "SpaMusicPlayer()");
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public int getCurrentPosition() {
		// Returns 0 until the first load creates the player.
		return musicPlayer != null ? musicPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return prepared ? musicPlayer.getDuration() : 0;
	}

	/**
	 * Returns true whenever a player exists, even if no track is loaded.
	 */
	public boolean seekTo(int msec) {
		if (musicPlayer != null) {
			musicPlayer.seekTo(msec);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clamps to 0..15, e.g. -3 gives 0 and 20 gives 15; the player picks it up only on the next
	 * play, as volume / 15 (MediaPlayer takes 0.0 to 1.0).
	 */
	public void setVolume(int value) {
		if (value < 0) {
			value = 0;
		}
		volume = value > 15 ? 15 : value;
	}

	/**
	 * Works only while playing, not after a track has played to its end; each step re-applies the
	 * volume through selfPlay, and at the lower bound it clamps without re-applying.
	 */
	public void turnDownVolume() {
		// isPlaying is cleared only by pause, stop, release or a reload, so the second check
		// catches a track that has finished.
		if (isPlaying && musicPlayer.isPlaying()) {
			volume--;
			if (volume < 0) {
				volume = 0;
			} else {
				selfPlay();
			}
			System.out.println("调低音量：" + volume);
		}
	}

	public void turnUpVolume() {
		if (isPlaying && musicPlayer.isPlaying()) {
			volume++;
			if (volume > 15) {
				volume = 15;
			} else {
				selfPlay();
			}
			System.out.println("调高音量：" + volume);
		}
	}

	/**
	 * Re-applies the volume and looping flag and calls start again on the running player, so
	 * playback continues at the new level.
	 */
	private void selfPlay() {
		if (prepared) {
			musicPlayer.setVolume(volume / 15, volume / 15);
			musicPlayer.setLooping(looping);
			musicPlayer.start();
			System.out.println("seft plays the current music file.");
		}
	}

	/** 创建音乐播放器 */
	private final void createMediaPlayer() {
		// The volume is reset to 7 only when a new player is created, so setVolume has to be
		// called after the first load and after release.
		if (musicPlayer == null) {
			musicPlayer = new MediaPlayer();
			volume = 7f;
		}
	}
	
	/**
	 * 从SDCard预加载音乐资源
	 */
	public final boolean loadFromSDCard(Context context, String filePath) {
		createMediaPlayer();
		// Clearing the flags before prepare means a failed load leaves prepared false and play
		// returns false. Looping is also cleared, so setLooping must follow the load.
		reset();

		try {
			musicPlayer.reset();
			musicPlayer.setDataSource(filePath);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			musicPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		}

		loadFrom = 3;
		prepared = true;
		return true;
	}

	/**
	 * 从Assets预加载音乐资源
	 */
	public final boolean loadFromAssets(Context context, String filePath) {
		Log.i(TAG, "loadFromAssets");
		createMediaPlayer();
		reset();

		AssetFileDescriptor afd = null;
		try {
			// openFd works only on assets stored uncompressed in the package. A failure returns
			// false before the player is touched.
			afd = context.getAssets().openFd(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			musicPlayer.reset();
			musicPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			musicPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The descriptor is closed whether or not prepare succeeded.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}

		loadFrom = 2;
		prepared = true;
		System.out.println("loadFromAssets:prepared = true");
		return true;
	}

	/**
	 * 播放预加载好的音乐
	 */
	public final boolean play() {
		// Only logs here. The switch below decides the return value.
		if (!prepared) {
			System.out.println("prepared = false");
		}
		switch (loadFrom) {
		case 3:
		case 2:
			Log.i(TAG, String.valueOf(prepared));
			if (prepared) {
				musicPlayer.setVolume(volume / 15, volume / 15);
				musicPlayer.setLooping(looping);
				musicPlayer.start();
				isPlaying = true;
				System.out.println("Plays the current music file.");
				Log.i(TAG, "Plays the current music file.");
				return true;
			} else {
				return false;
			}
		case 1:
			if (prepared) {
				musicPlayer.start();
				isPlaying = true;
				System.out.println("Plays the current music file.");
				return true;
			} else {
				return false;
			}
		case 0:
			return false;
		}
		return false;
	}

	/**
	 * 暂停播放
	 */
	public final boolean pause() {
		// Relies on the isPlaying flag, so a second pause returns false.
		if (musicPlayer != null && isPlaying) {
			musicPlayer.pause();
			System.out.println("Pauses the current music file.");
			isPlaying = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 停止播放
	 */
	public final void stop() {
		if (musicPlayer != null) {
			// Also clears prepared, so play returns false until a track is loaded again.
			musicPlayer.stop();
			reset();
			System.out.println("Stops the current music file from playing.");
		}
	}

	/**
	 * 释放音乐播放器
	 */
	public final void release() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			reset();
			// Set to null so the next load creates a fresh player and resets the volume to 7.
			musicPlayer = null;
		}
	}

	/** 重设所有标志位 */
	private void reset() {
		prepared = false;
		looping = false;
		isPlaying = false;
		loadFrom = 0;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		// Needs a player, which exists only after the first load.
		musicPlayer.setOnCompletionListener(listener);
	}
}
