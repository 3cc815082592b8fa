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
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setDataSource(url);
		player.prepareAsync();
		playing = url;
	}

	public String getPlaying() {
		return playing;
	}

	public void stop() {
		if (player != null) {
			// reset() also ends a clip that is still preparing, where stop() would throw.
			player.reset();
			player = null;
		}
		playing = null;
	}
}
