/*
 * Checks the menu that MainView draws before any game. It reads the three menu buttons' colours
 * before, during and after a press, and it checks what the play button opens: Mode 1, the five
 * visible buttons and the standard opening as board codes and drawn pixels.
 */
package com.lemon.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest extends ChessTestBase {
	/**
	 * A menu button's normal and pressed colours as drawn.
	 */
	static final int NORMAL = 0xFF2050B0, PRESSED = 0xFFF0A020;

	/**
	 * The colour drawn just inside the left edge of a menu button, where onDown looks for it.
	 */
	int buttonColour(int button) {
		// Samples x 3 px right of the button's left edge and y half a button below its top.
		return screen().getPixel((int) (view.viewWidth * view.buttonXRatio) + 3,
				(int) ((view.viewHeight - view.boardY) * menuRatios()[button])
						+ view.menuButtonNormal.getHeight() / 2);
	}

	@Test
	public void startsOnTheMenu() {
		assertEquals(0xFF2E5E3E, screen().getPixel(2, 2));
		for (int button = 0; button < 3; button++)
			assertEquals(NORMAL, buttonColour(button));
		assertEquals(View.GONE, app.btnNewGame.getVisibility());
	}

	@Test
	public void touchDownShowsThePressedButtonUntilTheFingerLifts() {
		for (int button = 0; button < 3; button++) {
			float x = view.viewWidth * view.buttonXRatio + 5;
			float y = (view.viewHeight - view.boardY) * menuRatios()[button] + 5;
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			assertEquals(PRESSED, buttonColour(button));
			// The finger lifts at (1, 1), away from every button, so nothing starts, as the flags
			// checked afterwards show.
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			assertEquals(NORMAL, buttonColour(button));
		}
		assertTrue(app.begame && app.begamecanju && !app.gamebegin);
	}

	@Test
	public void playOpensTheBoardInTheStandardOpening() {
		menu(0);
		assertEquals(1, ChessMain.Mode);
		for (View button : new View[] { app.btnNewGame, app.btnBackChess, app.btnSet, app.btnExit,
				app.btnback })
			assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("开始", app.btnNewGame.getText().toString());
		byte[] board = board();
		// The top row is black's back rank in LoadtFenData's order: rooks 39 and 40, horses 37 and
		// 38, elephants 35 and 36, advisors 33 and 34, and king 32.
		assertArrayEquals(new byte[] { 39, 37, 35, 33, 32, 34, 36, 38, 40 }, Arrays.copyOf(board, 9));
		assertArrayEquals(new byte[] { 23, 21, 19, 17, 16, 18, 20, 22, 24 },
				Arrays.copyOfRange(board, 81, 90));
		// Indexes 18..35 are rows 2 and 3: black cannons 41 and 42 on columns 1 and 7, and
		// soldiers 43..47 on the even columns.
		assertArrayEquals(new byte[] { 0, 41, 0, 0, 0, 0, 0, 42, 0, 43, 0, 44, 0, 45, 0, 46, 0, 47 },
				Arrays.copyOfRange(board, 18, 36));
		// Rows 6 and 7 hold red's soldiers 27..31 and cannons 25 and 26.
		assertArrayEquals(new byte[] { 27, 0, 28, 0, 29, 0, 30, 0, 31, 0, 25, 0, 0, 0, 0, 0, 26, 0 },
				Arrays.copyOfRange(board, 54, 72));
		int pieces = 0;
		for (byte piece : board)
			pieces += piece == 0 ? 0 : 1;
		assertEquals(32, pieces);
		// the red king and the black king drawn on their squares
		int middle = view.cellSize / 4 + view.cellSize / 2;
		Bitmap screen = screen();
		assertEquals(0xFFB00000, screen.getPixel(view.boardX + middle + 4 * view.cellSize,
				view.boardY + middle + 9 * view.cellSize));
		assertEquals(0xFF000000, screen.getPixel(view.boardX + middle + 4 * view.cellSize,
				view.boardY + middle));
		assertTrue(texts().contains("初级难度"));
	}
}
