package com.jl.songyuan.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/** The one audio player of the app: starting a clip stops the one playing. */
public class AudioPlayer {
	private static AudioPlayer instance;
	private MediaPlayer player;
	private String playing;

	public static synchronized AudioPlayer newInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	/** Plays url through the given player, stopping whatever plays now. */
	public void play(MediaPlayer mediaPlayer, String url) throws IOException {
		stop();
		player = mediaPlayer;
		player.setDataSource(url);
		player.prepare();
		player.start();
		playing = url;
	}

	public String getPlaying() {
		return playing;
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.reset();
			player = null;
		}
		playing = null;
	}
}
