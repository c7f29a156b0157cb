/*
 * Keeps one shared SoundUtil, created on the first getInstance call, whose streams map holds
 * SoundPool or MediaPlayer objects next to a loadedIds map. stopAll hands a StopAllRunnable to
 * Xiaobanlong.execOnUiThread, and that runnable releases each stored player and empties both maps.
 */
package com.welrevex.main.util;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.welrevex.main.BaseApplication;
import com.welrevex.main.Xiaobanlong;

import java.util.HashMap;
import java.util.Iterator;

import app.util.LogUtils;

/**
 * 对声音播放等控制的
 * 
 * @ClassName: SoundUtil
 * @Description: 控制所有声音的播放
 */
public class SoundUtil {
	public BaseApplication app = BaseApplication.INSTANCE;
	// 声音id，流的队列
	public HashMap streams = new HashMap();
	public HashMap loadedIds = new HashMap();

	public static SoundUtil instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SoundUtil getInstance() {
		if (instance == null) {
			instance = new SoundUtil();
		}
		return instance;
	}

	/**
	 * 停止所有声音的播放
	 */
	public void stopAll() {
		LogUtils.info("WELREVEX_BASE", "SoundUtil stop--->StopAllInUiThread");
		Xiaobanlong.execOnUiThread(new StopAllRunnable());
	}

	public class StopAllRunnable implements Runnable {
		@Override
		public void run() {
			LogUtils.info("WELREVEX_BASE", "SoundUtil StopAllInUiThread run--->");
			Iterator it = streams.keySet().iterator();
			while (it.hasNext()) {
				// 逐个释放队列中的流
				Object stream = streams.get(it.next());
				// Values of any other type are not released, but the clear below still removes
				// them.
				if (stream instanceof SoundPool) ((SoundPool) stream).release();
				else if (stream instanceof MediaPlayer) ((MediaPlayer) stream).release();
			}
			// The maps are cleared after the loop rather than during it, because removing entries
			// while iterating the key set would throw ConcurrentModificationException.
			streams.clear();
			loadedIds.clear();
		}
	}
	public float volume = 1.0f;
	public float savedVolume = -1;
}
