/*
 * Robolectric base for the tests. start builds a fresh, set-up ChessMain before each test, and the
 * helpers act through MainView's touch handling, so menu presses, taps on squares and moves follow
 * the user's path. position loads a FEN directly, and the readers expose the board, sounds,
 * notation, dialogs and drawn texts.
 */
package com.lemon.chess;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app and plays it as a user does: taps through MainView.onTouchEvent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChessTestBase {
	ActivityController<ChessMain> controller;
	ChessMain app;
	MainView view;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(ChessMain.class).setup();
		app = controller.get();
		view = app.m_mainView;
	}

	static void idle() {
		// Runs the main looper's pending tasks, so posted work and dialogs are finished before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the view as the screen does after invalidate(); onDraw refreshes what onDown reads.
	 */
	Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(view.viewWidth, view.viewHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	void tap(float x, float y) {
		screen();
		// Both events land on one point, so the tap is a press and a release on the same target.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * The menu's y ratios: play, puzzle, settings.
	 */
	float[] menuRatios() {
		return new float[] { view.playButtonYRatio, view.manualButtonYRatio, view.setButtonYRatio };
	}

	void menu(int button) {
		// Taps 5 px inside the button's top-left corner; its y is the ratio times the view height
		// less boardY.
		tap(view.viewWidth * view.buttonXRatio + 5, (view.viewHeight - view.boardY)
				* menuRatios()[button] + 5);
	}

	/**
	 * Taps a square named in ICCS, "h2".
	 */
	void square(String name) {
		int middle = view.cellSize / 4 + view.cellSize / 2;
		// Rank 9 is the top row, so y grows with '9' minus the digit; "h2" is column 7, row 7.
		tap(view.boardX + middle + (name.charAt(0) - 'a') * view.cellSize, view.boardY + middle
				+ ('9' - name.charAt(1)) * view.cellSize);
	}

	/**
	 * The user's move, "h2e2", and the computer's turn on MainView's worker to its end.
	 */
	void move(String step) throws InterruptedException {
		square(step.substring(0, 2));
		square(step.substring(2));
		// Waits at most 6000 × 5 ms, which is 30 s, idling the looper each time so the reply
		// finishes on the main thread.
		for (int i = 0; i < 6000 && view.computerBusy; i++) {
			Thread.sleep(5);
			idle();
		}
	}

	void position(String fen) {
		// Uses the same order as a puzzle (set, load, start) and keeps the current Mode.
		app.SetFenData(fen.getBytes());
		app.LoadtFenData();
		app.StartNewPlay();
	}

	byte[] board() {
		byte[] board = new byte[90];
		app.ReadBoardData(board);
		return board;
	}

	boolean played(int sound) {
		return shadowOf(app.Lemon.soundPool).wasResourcePlayed(sound);
	}

	String lastMove() {
		// Decodes with the charset that makeMove encoded with.
		return new String(app.m_viewByte, Charset.forName("GB2312"));
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/**
	 * The texts that onDraw writes.
	 */
	List<String> texts() {
		final List<String> texts = new ArrayList<String>();
		// A Canvas that records each drawText string in place of drawing it.
		view.draw(new Canvas(Bitmap.createBitmap(view.viewWidth, view.viewHeight,
				Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
