/*
 * Turns volume key presses into steps of the media stream's volume, with the system volume panel
 * shown. The shared instance needs setAudioManager before any step can happen.
 */
package de.pelsavia.framework.utility.device;

import android.media.AudioManager;

/**
 * The volume keys: they change the media volume, with the system's volume display.
 */
public class VolumeController {

	private static VolumeController instance = null;

	private AudioManager audioManager = null;

	public static VolumeController getInstance() {
		if (instance == null) {
			instance = new VolumeController();
		}
		return instance;
	}

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	/** @return true when the key was handled */
	public boolean volumeUp() {
		return adjust(AudioManager.ADJUST_RAISE);
	}

	public boolean volumeDown() {
		return adjust(AudioManager.ADJUST_LOWER);
	}

	private boolean adjust(int direction) {
		// Until setAudioManager has given a manager, nothing changes and false reports the press
		// as unhandled.
		if (audioManager == null) {
			return false;
		}
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
		return true;
	}
}
