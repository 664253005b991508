/*
 * ChessMain's engine methods are called directly to test legality, result codes, Chinese notation
 * and ReadSteps, each from a position set by a FEN-like string. Both helpers split the int from
 * Position.parse into the source square (high byte) and the destination square (low byte).
 */
package com.lemon.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules behind the jobs, through ChessMain's engine members.
 */
public class RulesTest extends ChessTestBase {

	/**
	 * Each space-separated step is checked on its own and passed as the failure message, so a
	 * failure names the step.
	 */
	void assertLegal(boolean legal, String steps) {
		for (String step : steps.split(" ")) {
			int move = Position.parse(step);
			assertEquals(step, legal, app.LegalMove((short) (move >> 8), (short) (move & 255)));
		}
	}

	/**
	 * Plays each step and checks its result code, or its notation.
	 */
	void play(String stepsAndResults) {
		// Parts must come in move/outcome pairs. An all-digit outcome is compared with
		// UserMakeMove's result code, and anything else with lastMove()'s notation.
		String[] parts = stepsAndResults.split(" ");
		for (int i = 0; i < parts.length; i += 2) {
			int move = Position.parse(parts[i]);
			int result = app.UserMakeMove((short) (move >> 8), (short) (move & 255));
			if (parts[i + 1].matches("\\d+"))
				assertEquals(parts[i], Integer.parseInt(parts[i + 1]), result);
			else
				assertEquals(parts[i + 1], lastMove());
		}
	}

	@Test
	public void eachPieceMovesByItsRules() {
		position("1r1k5/9/9/1p7/2P6/4B4/P2P5/1N1p5/1C2A4/R2K5 w");
		assertLegal(true, "d0e0 e1d2 e1f2 e4g2 d3d4 b2d1 b2c4 b1b6 b1d1 a0a1 a0c0 c5c6 c5b5 c5d5 a3a4");
		assertLegal(false, "d0d1 d0c0 e1e2 e1d0 e4c6 e4c2 d3c3 b2c0 b2d3 b1b5 b1b9 a0a4 a0d0 c5c4 a3b3 a3a2");
		position(ChessMain.START_FEN);
		assertLegal(true, "h2h9 h0g2");
		assertLegal(false, "h2h7 h0f1 h9g7");
		// After red's h2e2 it is black's turn, so the following checks judge black moves.
		play("h2e2 10");
		assertLegal(true, "h9g7 c6c5");
		assertLegal(false, "b0c2 c6c7");
	}

	@Test
	public void theOwnKingMayNotBeLeftInCheckNorFaceTheOther() {
		// The red rook on e0 stands between the black rook on i0 and the king on d0. Leaving the
		// rank exposes the king, while e0g0 still blocks.
		position("5k3/9/9/9/9/9/9/9/9/3KR3r w");
		assertLegal(false, "e0e5");
		assertLegal(true, "e0g0 d0d1");
		// d0e0 would put both kings on the open e file, facing each other.
		position("4k4/9/9/9/9/9/9/9/9/3K5 w");
		assertLegal(false, "d0e0");
	}

	@Test
	public void resultCodes() {
		position("3k5/9/9/9/9/9/9/9/R7p/5K3 w");
		play("a1d1 8 d9e9 10 d1i1 9");
		position("3k4r/9/9/9/9/9/9/9/R8/5K3 w");
		// The same two positions repeat, and only the eighth move returns 1 instead of 10.
		play("a1a2 10 i9i8 10 a2a1 10 i8i9 10 a1a2 10 i9i8 10 a2a1 10 i8i9 1");
		position("3k4r/9/9/9/9/9/9/9/R8/5K3 w");
		// With quiet preset to 119, a single move already returns 5.
		app.position.quiet = 119;
		play("a1a2 5");
	}

	@Test
	public void notation() {
		position(ChessMain.START_FEN);
		play("h2e2 炮二平五 h9g7 马8进7 f0e1 仕四进五 c9e7 象3进5");
		position("3k5/9/9/9/9/9/R8/9/R8/4K4 w");
		// With two red rooks on the a file, the notation prefix must tell a1 and a3 apart.
		play("a1b1 后车平八 d9d8 将4进1 a3a2 车九退一");
		position("3k5/9/9/9/9/9/R8/9/R8/4K4 w");
		play("a3e3 前车平五");
	}

	@Test
	public void readStepsGivesTheLastMoveInIccs() {
		position(ChessMain.START_FEN);
		play("h2e2 10 h9g7 10");
		// The buffer starts zeroed, so the trailing zeros show that only black's last move, h9g7,
		// was written.
		byte[] buffer = new byte[7];
		app.ReadSteps(buffer);
		assertArrayEquals(new byte[] { 'h', '9', 'g', '7', 0, 0, 0 }, buffer);
	}
}
