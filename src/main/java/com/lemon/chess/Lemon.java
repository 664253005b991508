/*
 * Holds the chosen piece set, board pattern and level, and loads eight sound resources into a
 * SoundPool on construction so that playSound can play them by number.
 */
package com.lemon.chess;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The player's settings and the game's sounds.
 */
public class Lemon {
	/**
	 * The piece set (1 AlphaBeta/A, 2 AlphaBeta/K, 3 easy/E), the board pattern (1..6) and the
	 * level (1..4).
	 */
	public int pieceSet = 1, boardStyle = 1, level = 1;
	/**
	 * Sounds 1..8: click, piece selected, move, capture, lost, won or game over, illegal move,
	 * check.
	 */
	static final int[] SOUNDS = { 0, R.raw.click, R.raw.select, R.raw.move,
			R.raw.capture, R.raw.lose, R.raw.win, R.raw.illegal, R.raw.check };
	/**
	 * Up to four sounds play at once on the music stream.
	 */
	SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	/**
	 * SOUNDS[0] is a placeholder so the numbers start at 1; soundIds[0] stays 0.
	 */
	int[] soundIds = new int[SOUNDS.length];

	public Lemon(Context context) {
		for (int i = 1; i < SOUNDS.length; i++)
			soundIds[i] = soundPool.load(context, SOUNDS[i], 1);
	}

	/**
	 * Plays sound n.
	 */
	public void playSound(int n) {
		// Plays at full volume on both channels, without looping and at normal rate; n must be
		// 0..8.
		soundPool.play(soundIds[n], 1, 1, 0, 0, 1);
	}
}
