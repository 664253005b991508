/*
 * Puzzle mode (mode 2) is driven through ChessTestBase helpers. menu(1) opens the first puzzle,
 * the scripted red moves are played, and the black replies are checked. The tests then check the
 * win dialog, the step to the next puzzle, an off-script move, and choosing a puzzle from the
 * list.
 */
package com.lemon.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

/**
 * Mode 2, the menu's puzzle button.
 */
public class PuzzleTest extends ChessTestBase {

	@Test
	public void thePuzzleButtonOpensTheFirstPuzzle() {
		// menu(1) sets ChessMain.Mode to 2. The button text, the title and three board squares
		// confirm that the first puzzle loaded.
		menu(1);
		assertEquals(2, ChessMain.Mode);
		assertEquals("选局", app.btnNewGame.getText().toString());
		assertEquals("双车错", app.titlechess);
		assertTrue(texts().contains("双车错"));
		byte[] board = board();
		assertEquals(32, board[4]);
		assertEquals(23, board[72]);
		assertEquals(24, board[89]);
	}

	@Test
	public void everyScriptEndsInMateAndTheNextPuzzleFollows() throws Exception {
		menu(1);
		int puzzles = app.manual.size();
		assertTrue(puzzles >= 3);
		// step indexes redSteps and blackSteps together. A black reply is checked only while one
		// exists, so the last red move may have no reply.
		for (int i = 0; i < puzzles; i++) {
			for (int step = 0; step < app.redSteps.size(); step++) {
				move(app.redSteps.get(step));
				if (step < app.blackSteps.size())
					assertTrue(app.position.steps().endsWith(app.blackSteps.get(step)));
			}
			// m_WinCount keeps counting across puzzles, so after puzzle i it must equal i + 1.
			assertEquals(i + 1, app.m_WinCount);
			assertEquals(2, app.m_State);
			assertEquals("下一局", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// The modulo wraps back to the start: with 3 puzzles, i = 2 expects manual.get(0). An
			// empty history shows a fresh board.
			assertEquals(app.manual.get((i + 1) % puzzles)[0], app.titlechess);
			assertEquals(0, app.position.history.size());
		}
	}

	@Test
	public void aMoveOffTheScriptGetsTheEngine() throws Exception {
		menu(1);
		move("a1a2");
		// a1a2 is off the script, so issame goes false and history holds two moves, the user's and
		// the engine's reply.
		assertFalse(app.issame);
		assertEquals(2, app.position.history.size());
	}

	@Test
	public void chooseAPuzzleFromTheList() {
		menu(1);
		app.btnNewGame.performClick();
		String[] titles = new String[app.manual.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = app.manual.get(i)[0];
		// The list dialog shows manual's titles in order, and clicking item 2 must load titles[2]
		// and set manualIndex to 2.
		assertArrayEquals(titles, shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals(titles[2], app.titlechess);
		assertEquals(2, app.manualIndex);
	}
}
