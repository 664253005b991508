/*
 * Drives the taps from the menu and from FEN endings, checking selection, the reply's marks and
 * notation, refusals, and each ending's dialog message, counter and state.
 */
package com.lemon.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/**
 * Mode 1 by taps: the user's moves, the computer's replies on MainView's worker, the game's end.
 */
public class PlayTest extends ChessTestBase {

	@Test
	public void tapMarksOnlyARedPiece() {
		menu(0);
		square("e5");
		// e5 is empty and b9 holds a black horse, so neither tap selects.
		square("b9");
		assertEquals(-1, app.m_SelMvFrom);
		assertFalse(played(R.raw.select));
		square("b0");
		// b0 is row 9, file 1, which is index 82.
		assertEquals(82, app.m_SelMvFrom);
		assertTrue(played(R.raw.select));
		assertEquals(0, app.position.history.size());
	}

	@Test
	public void aMoveByTheRulesGetsTheComputersReply() throws Exception {
		menu(0);
		move("h2e2");
		// e2 is index 67, and 26 is red's second cannon, the one that stood on h2.
		assertEquals(26, board()[67]);
		assertTrue(played(R.raw.move));
		assertEquals(2, app.position.history.size());
		assertEquals(0, app.m_State);
		int[] reply = app.position.history.get(1);
		// Converts each reply square the way Position.index does.
		assertEquals(((reply[0] >> 4) - 3) * 9 + (reply[0] & 15) - 3, app.m_SelMvFrom);
		assertEquals(((reply[1] >> 4) - 3) * 9 + (reply[1] & 15) - 3, app.m_SelMvTo);
		assertTrue(lastMove().matches("[将士象马车炮卒][1-9][进退平][1-9]"));
		assertTrue(texts().contains("初级难度[" + lastMove() + "]"));
	}

	@Test
	public void anIllegalMoveIsRefused() throws Exception {
		menu(0);
		byte[] before = board();
		// h0 to f1 is step -18, whose leg g0 holds the elephant.
		move("h0f1"); // the horse's leg is blocked
		assertArrayEquals(before, board());
		assertTrue(played(R.raw.illegal));
		assertEquals(0, app.position.history.size());
	}

	@Test
	public void theUserMatesAndALaterTapOffersARestart() throws Exception {
		menu(0);
		position("3aka3/9/9/9/4C4/9/9/6C2/9/3K5 w");
		move("g2e2");
		assertTrue(message().contains("甘拜下风"));
		assertEquals(1, app.m_WinCount);
		assertEquals(2, app.m_State);
		square("a0");
		assertTrue(message().contains("当前局已经结束"));
		// The positive button restarts the game: state 0 and an empty history.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, app.m_State);
		assertEquals(0, app.position.history.size());
	}

	@Test
	public void theComputerMates() throws Exception {
		menu(0);
		position("3k4r/9/9/9/9/2P6/9/9/r8/4K4 w");
		// Level 1 searches 3 plies, which is enough to find this mate.
		move("c4c5");
		assertTrue(message().contains("承让承让"));
		assertEquals(1, app.m_FailCount);
		assertEquals(2, app.m_State);
	}

	@Test
	public void theComputerResignsWhenEveryMoveLosesToMate() throws Exception {
		menu(0);
		position("4k4/9/R8/9/9/9/9/8R/9/3K5 w");
		// ComputerThink returns -1, so the history keeps only the user's move.
		move("a7a8");
		assertTrue(message().contains("我认输了"));
		assertEquals(1, app.m_WinCount);
		assertEquals(1, app.position.history.size());
	}

	@Test
	public void noAttackersLeftIsADraw() throws Exception {
		menu(0);
		position("3k5/9/9/9/9/9/9/9/4p4/4K4 w");
		// The king takes the last soldier, leaving no attackers, so result returns 2.
		move("e0e1");
		assertTrue(message().contains("胜负难分"));
		assertEquals(1, app.m_HeCount);
		assertEquals(2, app.m_State);
	}
}
