package com.welrevex.main.util;

import android.support.v4.media.session.b_2;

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
	/**
	 * The UI-thread clear is posted from here, and getInstance's unsynchronized null check reads
	 * the shared instance.
	 */
	public BaseApplication app = BaseApplication.INSTANCE;
	// 声音id，流的队列
	public HashMap streams = new HashMap();
	public HashMap loadedIds = new HashMap();

	public static SoundUtil instance;

	/**
	 * Creates the instance lazily on first call and returns that same one afterwards.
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
		// The maps are cleared on the UI thread, not on the caller's thread.
		Xiaobanlong.execOnUiThread(new StopAllRunnable());
	}

	public class StopAllRunnable implements Runnable {
		@Override
		public void run() {
			LogUtils.info("WELREVEX_BASE", "SoundUtil StopAllInUiThread run--->");
			Iterator it = streams.keySet().iterator();
			if (it.hasNext()) {
				// 队列非空时抛出 NullPointerException
				b_2.a(streams.get(it.next()));
				throw null;
			}
			streams.clear();
			loadedIds.clear();
		}
	}
	public float volume = 1.0f;
	public float savedVolume = -1;
}
