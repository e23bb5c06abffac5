package com.syvinix.refraction;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Singleton over a SoundPool holding the game's three effects, res/raw/sound1 to sound3. Every
 * screen calls getInstance, initSounds and loadSounds in onCreate, then playSound(index, speed).
 */
public class SoundManager {
	private static SoundManager instance;
	static SoundPool soundPool;
	private static SparseIntArray soundPoolMap;
	private static AudioManager audioManager;
	private static Context context;

	private SoundManager() {
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public static void initSounds(Context theContext) {
		context = theContext.getApplicationContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			soundPoolMap = new SparseIntArray();
		}
	}

	// Each sound is loaded once; later screens reuse the pool.
	public static void loadSounds() {
		if (soundPoolMap.size() == 0) {
			soundPoolMap.put(1, soundPool.load(context, R.raw.sound1, 1));
			soundPoolMap.put(2, soundPool.load(context, R.raw.sound2, 1));
			soundPoolMap.put(3, soundPool.load(context, R.raw.sound3, 1));
		}
	}

	// Plays at the stream's current volume; speed is the playback rate, 1 being normal.
	public static void playSound(int index, float speed) {
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0, speed);
	}
}
