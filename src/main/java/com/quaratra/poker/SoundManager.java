/*
 * Plays short table sounds through one SoundPool on the music stream, looked up by name, and keeps
 * two mute states: a persisted "muted" preference and an in-memory silenced flag. mute and unmute
 * write the preference and then update the flag; silence and unsilence change only the flag, and
 * unsilence leaves sound off while the preference says muted. Every sound is loaded once, in the
 * constructor.
 */
package com.quaratra.poker;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;

/*
 * Class manages triggering of UI/Table sounds
 * and handles muting logic. Only the mute state
 * is persisted.
 */
public class SoundManager {
	private Context ctx;
	private SoundPool soundPool;
	private HashMap<String, Integer> sounds;
	private AudioManager audioManager;
	private boolean silenced = false;
	private SharedPreferences prefs;

	public SoundManager(Context context) {
		ctx = context;
		// Up to 9 sounds can play at the same time on the music stream; the last argument is the
		// sample-rate quality.
		soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		sounds = new HashMap<String, Integer>();
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Starts silenced if the user muted sound in an earlier run.
		silenced = prefs.getBoolean("muted", false);

        load("onechip", R.raw.onechip);
		load("manychips", R.raw.manychips);
		load("chair", R.raw.chair);
		load("clapping", R.raw.clapping);
		load("tap", R.raw.tap);
		load("yourturn", R.raw.yourturn);
	}

	public void play(String name) {
		if (silenced) {
			Log.d("soundManager", "sound muted");
		} else {
			Log.d("soundManager", "playing sound: " + name);
			float streamVolumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// SoundPool takes a volume from 0 to 1: the music stream's share of its maximum.
			float volume = streamVolumeCurrent / streamVolumeMax;
			// name must be one that was passed to load(); an unknown name yields a null Integer,
			// which throws NullPointerException when unboxed. For example, at volume 7 of 15, both
			// channels play at about 0.47, with priority 1, no loop and normal rate.
			soundPool.play(sounds.get(name), volume,
					volume, 1, 0, 1f);
		}

	}

	public void load(String name, int resource) {
		int soundId = soundPool.load(ctx, resource, 0);
		// Loading the same name again replaces its id.
		sounds.put(name, soundId);
	}

	public void mute() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("muted", true);
		ed.commit();
		silence();
	}

	public boolean isMuted() {
		// Reads the stored preference, not the silenced flag, so a temporary silence() still
		// reports unmuted.
		return prefs.getBoolean("muted", false);
	}

	public void silence() {
		silenced = true;
	}

	public void unsilence() {
		if (prefs.getBoolean("muted", false) == false) {
			silenced = false;
		}
	}

	public void unmute() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("muted", false);
		ed.commit();
		unsilence();
	}

}
