/*
 * Opens a game from the menu and then drives ChessMain's buttons with Robolectric clicks, checking
 * the board, history, state and dialogs that each button leaves. The settings test reads pixels to
 * see the chosen piece set and pattern, and the last test rebuilds the activity to check what
 * onPause saved.
 */
package com.lemon.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The five buttons under the board, the menu's settings button and resuming a game.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonsTest extends ChessTestBase {

	@Test
	public void newGameStartsFromTheOpening() throws Exception {
		menu(0);
		byte[] opening = board();
		move("h2e2");
		app.btnNewGame.performClick();
		assertArrayEquals(opening, board());
		assertEquals(0, app.position.history.size());
	}

	@Test
	public void takeBackUndoesTheReplyAndTheUsersMove() throws Exception {
		menu(0);
		byte[] opening = board();
		move("h2e2");
		// The first take-back removes two plies (the reply and the user's move); the second finds
		// an empty history and changes nothing.
		app.btnBackChess.performClick();
		assertArrayEquals(opening, board());
		assertEquals(0, app.m_State);
		assertEquals(-1, app.m_SelMvTo);
		app.btnBackChess.performClick();
		assertArrayEquals(opening, board());
		move("h2e2");
		// 2 plies: the user's move and the computer's reply.
		assertEquals(2, app.position.history.size());
	}

	@Test
	public void settingsChooseTheLevelThePiecesAndTheBoard() throws Exception {
		menu(2);
		assertEquals(0, ChessMain.Mode);
		assertEquals(13, shadowOf(dialog()).getItems().length);
		menu(0);
		app.btnSet.performClick();
		assertEquals("中级难度", shadowOf(dialog()).getItems()[1]);
		// Item 1 sets level 2, item 5 sets pieceSet 2 and item 9 sets boardStyle 3.
		shadowOf(dialog()).clickOnItem(1);
		app.btnSet.performClick();
		shadowOf(dialog()).clickOnItem(5); // pieces 2: squares
		app.btnSet.performClick();
		shadowOf(dialog()).clickOnItem(9); // board 3
		idle();
		assertEquals(2, app.Lemon.level);
		// a corner of the red king's square shows the square piece; an empty point the pattern
		int corner = view.cellSize / 4 + view.cellSize / 5;
		assertEquals(0xFFB00000, screen().getPixel(view.boardX + corner + 4 * view.cellSize,
				view.boardY + corner + 9 * view.cellSize));
		assertEquals(0xFFBFD8F0, screen().getPixel(view.boardX + view.cellSize * 2,
				view.boardY + view.cellSize * 5));
		// the search is deeper: black finds the mate in two
		position("3k4r/r8/9/9/9/2P6/9/9/9/4K4 w");
		// Level 2 searches 4 plies, deep enough for the mate.
		move("c4c5");
		assertEquals("车1进7", lastMove());
	}

	@Test
	public void exitEndsTheActivity() {
		menu(0);
		app.btnExit.performClick();
		assertTrue(app.isFinishing());
	}

	@Test
	public void backReturnsToTheMenu() {
		menu(0);
		app.btnback.performClick();
		assertTrue(app.begame && app.begamecanju && !app.gamebegin);
		assertEquals(View.GONE, app.btnback.getVisibility());
		menu(1);
		assertEquals(2, ChessMain.Mode);
		assertEquals(app.manual.get(0)[0], app.titlechess);
	}

	@Test
	public void aGameLeftOnTheUsersTurnResumesInANewActivity() throws Exception {
		menu(0);
		move("h2e2");
		String steps = app.position.steps();
		controller.pause().stop().destroy();
		// start() builds a fresh activity, and menu(0) resumes the saved game.
		start();
		menu(0);
		assertEquals(steps, app.position.steps());
		position("3aka3/9/9/9/4C4/9/9/6C2/9/3K5 w");
		// Mating ends the game with state 2, so the pause that follows saves nothing.
		move("g2e2");
		controller.pause().stop().destroy();
		start();
		menu(0);
		assertEquals("", app.position.steps());
	}
}
