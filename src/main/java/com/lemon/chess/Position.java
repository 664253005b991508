/*
 * Keeps the board as a 256-byte array: board squares lie at 51..203, and every step offset from
 * them stays inside the array and lands on 0 off the board. generate makes moves by each piece's
 * rules, keepsKingSafe filters them by making the move, calling checked and undoing, and search
 * runs alpha-beta over make and undo. play and takeBack wrap make and undo for the real game and
 * also keep keys for repetition. A copy() made for search carries only board, side and quiet, and
 * result reads the game's last move from history and keys.
 */
package com.lemon.chess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The board, the rules and the search behind ChessMain's engine members. Squares are 16 * row +
 * col (rows 3..12 from black's back rank, cols 3..11), pieces are MainView's codes (red 16..31,
 * black 32..47), side 0 is red and 1 black. A move is from << 8 | to.
 */
class Position {
	static final int KING = 0, ADVISOR = 1, ELEPHANT = 2, HORSE = 3, CHARIOT = 4,
			CANNON = 5, SOLDIER = 6;
	/**
	 * The kind of each code & 15: 16 king, 17-18 advisors, ... 27-31 soldiers.
	 */
	static final int[] KIND = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6 };
	/**
	 * Material per kind. The king is worth 0, so evaluate and move ordering weigh only the other
	 * kinds.
	 */
	static final int[] VALUE = { 0, 20, 20, 40, 90, 45, 10 };
	/**
	 * One row is 16 squares, so ±16 moves a row and ±1 a column.
	 */
	static final int[] LINE = { -16, -1, 1, 16 };
	static final int[] DIAGONAL = { -17, -15, 15, 17 };
	/**
	 * HORSE_LEG[i] is the point next to the horse that must be empty for HORSE_STEP[i]; step -33
	 * (two up, one left) has leg -16.
	 */
	static final int[] HORSE_STEP = { -33, -31, -18, -14, 14, 18, 31, 33 };
	static final int[] HORSE_LEG = { -16, -16, -1, 1, -1, 1, 16, 16 };
	/**
	 * Larger than any material sum; a score below -MATE/2 counts as a mate.
	 */
	static final int MATE = 10000;
	/**
	 * Red's name sits at index kind and black's at kind + 7.
	 */
	static final String NAMES = "帅仕相马车炮兵将士象马车炮卒";
	static final String NUMBERS = "一二三四五六七八九";

	byte[] sq = new byte[256];
	int side;
	/**
	 * Plies since the last capture.
	 */
	int quiet;
	/**
	 * Each move made: from, to, the piece captured and quiet before it.
	 */
	ArrayList<int[]> history = new ArrayList<int[]>();
	/**
	 * The game's positions (key()), the start first; search leaves them alone.
	 */
	ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Set by search at ply 0 to the root move with the best score so far.
	 */
	int bestMove;

	static boolean inBoard(int s) {
		// Rows 3..12 and columns 3..11; the margin around them holds 0.
		return (s >> 4) >= 3 && (s >> 4) <= 12 && (s & 15) >= 3 && (s & 15) <= 11;
	}

	static boolean ownHalf(int s, int side) {
		// Red's half is rows 8..12 and black's is rows 3..7.
		return side == 0 ? (s >> 4) >= 8 : (s >> 4) <= 7;
	}

	static boolean inPalace(int s, int side) {
		// Red's palace is rows 10..12 and black's is rows 3..5, both in columns 6..8.
		int row = side == 0 ? (s >> 4) - 10 : (s >> 4) - 3;
		return row >= 0 && row <= 2 && (s & 15) >= 6 && (s & 15) <= 8;
	}

	static String iccs(int from, int to) {
		// Columns 3..11 become files a..i and rows 12..3 become ranks 0..9; square 170 (row 10,
		// column 10) is "h2".
		return "" + (char) ('a' + (from & 15) - 3) + (12 - (from >> 4))
				+ (char) ('a' + (to & 15) - 3) + (12 - (to >> 4));
	}

	static int parse(String step) {
		// The inverse of iccs: row = 12 - rank and column = letter + 3, packed as from << 8 | to.
		// "h2e2" gives 170 << 8 | 167; the step must be four characters.
		return ((('9' - step.charAt(1) + 3) << 4) + step.charAt(0) - 'a' + 3) << 8
				| (('9' - step.charAt(3) + 3) << 4) + step.charAt(2) - 'a' + 3;
	}

	void reset(byte[] board, int side) {
		sq = board.clone();
		this.side = side;
		quiet = 0;
		history.clear();
		keys.clear();
		// The start key counts toward repetition in result.
		keys.add(key());
	}

	Position copy() {
		// Copies board, side and quiet only; history and keys start empty, and make and undo don't
		// need them.
		Position p = new Position();
		p.sq = sq.clone();
		p.side = side;
		p.quiet = quiet;
		return p;
	}

	/**
	 * The square of board index i (0..89, row by row from the top).
	 */
	static int square(int i) {
		// For example, index 82 (row 9, file 1) gives (12 << 4) + 4 = 196.
		return ((3 + i / 9) << 4) + 3 + i % 9;
	}

	/**
	 * The board index (0..89) of square s.
	 */
	static int index(int s) {
		// For example, 196 gives (12 - 3) * 9 + 4 - 3 = 82.
		return ((s >> 4) - 3) * 9 + (s & 15) - 3;
	}

	String key() {
		char[] key = new char[91];
		for (int i = 0; i < 90; i++) {
			int p = sq[square(i)];
			// Each char is the colour bits plus kind + 1, with 0 for an empty point; pieces of one
			// kind are alike, so two boards whose rooks swap places share a key.
			key[i] = (char) (p == 0 ? 0 : (p & 48) + KIND[p & 15] + 1);
		}
		// The side is part of the key, so the same board with the other side to move is a
		// different position.
		key[90] = (char) side;
		return new String(key);
	}

	/**
	 * The moves in ICCS, one space between each.
	 */
	String steps() {
		StringBuilder s = new StringBuilder();
		for (int[] h : history)
			s.append(iccs(h[0], h[1])).append(' ');
		return s.toString().trim();
	}

	void make(int from, int to) {
		int captured = sq[to];
		// The captured piece and the old quiet count are saved so that undo restores them exactly.
		history.add(new int[] { from, to, captured, quiet });
		quiet = captured == 0 ? quiet + 1 : 0;
		sq[to] = sq[from];
		sq[from] = 0;
		side ^= 1;
	}

	void undo() {
		int[] h = history.remove(history.size() - 1);
		// Undoes the most recent make only; calls must unwind in reverse order.
		sq[h[0]] = sq[h[1]];
		sq[h[1]] = (byte) h[2];
		quiet = h[3];
		side ^= 1;
	}

	/**
	 * A move of the game: make() and remember the position.
	 */
	void play(int from, int to) {
		make(from, to);
		// Only moves of the real game reach keys; search uses make and never touches them.
		keys.add(key());
	}

	void takeBack() {
		undo();
		keys.remove(keys.size() - 1);
	}

	int add(int[] moves, int n, int from, int to, boolean ok) {
		// Refuses a target that holds the mover's own piece (bit 16 for red, 32 for black); ok is
		// tested first, so an off-board target is never added.
		if (ok && (sq[to] & (16 << side)) == 0)
			moves[n++] = from << 8 | to;
		return n;
	}

	/**
	 * Fills moves with the side to move's moves by each piece's rules, own king's safety aside, and
	 * returns their number.
	 */
	int generate(int[] moves) {
		int n = 0;
		// 51..203, that is 0x33..0xCB, covers every board square.
		for (int from = 51; from <= 203; from++) {
			int p = sq[from];
			// Skips empty points and the other side's pieces.
			if ((p & (16 << side)) == 0)
				continue;
			switch (KIND[p & 15]) {
			case KING:
				for (int d : LINE)
					n = add(moves, n, from, from + d, inPalace(from + d, side));
				break;
			case ADVISOR:
				for (int d : DIAGONAL)
					n = add(moves, n, from, from + d, inPalace(from + d, side));
				break;
			case ELEPHANT:
				for (int d : DIAGONAL)
					n = add(moves, n, from, from + 2 * d, inBoard(from + 2 * d)
							&& ownHalf(from + 2 * d, side) && sq[from + d] == 0);
				break;
			case HORSE:
				for (int i = 0; i < 8; i++)
					n = add(moves, n, from, from + HORSE_STEP[i],
							inBoard(from + HORSE_STEP[i]) && sq[from + HORSE_LEG[i]] == 0);
				break;
			case SOLDIER:
				// Forward is -16 (up the board) for red and +16 for black; sideways moves are
				// allowed only after crossing the river.
				n = add(moves, n, from, from + (side == 0 ? -16 : 16),
						inBoard(from + (side == 0 ? -16 : 16)));
				if (!ownHalf(from, side)) {
					n = add(moves, n, from, from - 1, inBoard(from - 1));
					n = add(moves, n, from, from + 1, inBoard(from + 1));
				}
				break;
			default: // chariot and cannon
				for (int d : LINE) {
					int to = from + d;
					// Slides through empty points, adding each one as a move.
					for (; inBoard(to) && sq[to] == 0; to += d)
						n = add(moves, n, from, to, true);
					// The cannon jumps the first piece (its screen) to the next piece beyond it,
					// while the chariot stops at the first piece. add then keeps that square only
					// if it holds an enemy, and an off-board end adds nothing.
					if (KIND[p & 15] == CANNON)
						for (to += d; inBoard(to) && sq[to] == 0; to += d)
							;
					n = add(moves, n, from, to, inBoard(to));
				}
			}
		}
		return n;
	}

	boolean isKind(int s, int tag, int kind) {
		return (sq[s] & tag) != 0 && KIND[sq[s] & 15] == kind;
	}

	/**
	 * Whether side s's king is attacked or faces the other king.
	 */
	boolean checked(int s) {
		// The king's code is 16 for red and 32 for black, and the enemy bit is the other side's;
		// with no king on the board the result is false.
		int king = 51, enemy = 32 >> s;
		while (king < 204 && sq[king] != 16 << s)
			king++;
		if (king == 204)
			return false;
		for (int i = 0; i < 8; i++) {
			// A horse on h attacks when h + step is the king and its leg, h + HORSE_LEG[i], is
			// empty.
			int h = king - HORSE_STEP[i];
			if (inBoard(h) && isKind(h, enemy, HORSE) && sq[h + HORSE_LEG[i]] == 0)
				return true;
		}
		// An enemy soldier attacks from the point ahead of the king (toward the other side) or
		// from either side of it.
		if (isKind(king + (s == 0 ? -16 : 16), enemy, SOLDIER)
				|| isKind(king - 1, enemy, SOLDIER) || isKind(king + 1, enemy, SOLDIER))
			return true;
		for (int d : LINE) {
			int i = king + d;
			while (inBoard(i) && sq[i] == 0)
				i += d;
			if (!inBoard(i))
				continue;
			// The first piece along a line checks if it is a chariot, or the enemy king, which
			// covers two kings facing each other on a file.
			if (isKind(i, enemy, CHARIOT) || isKind(i, enemy, KING))
				return true;
			// The next piece beyond that screen checks if it is a cannon.
			for (i += d; inBoard(i) && sq[i] == 0; i += d)
				;
			if (inBoard(i) && isKind(i, enemy, CANNON))
				return true;
		}
		return false;
	}

	/**
	 * A piece of the side to move on from, moving by its rules, and leaving its own king neither
	 * in check nor facing the other king.
	 */
	boolean legal(int from, int to) {
		int[] moves = new int[128];
		int n = generate(moves);
		for (int i = 0; i < n; i++)
			if (moves[i] == (from << 8 | to))
				return keepsKingSafe(moves[i]);
		return false;
	}

	/**
	 * Whether a move by the generator's rules leaves the mover's king neither in check nor facing
	 * the other king.
	 */
	boolean keepsKingSafe(int move) {
		make(move >> 8, move & 255);
		// After make the mover is side ^ 1.
		boolean ok = !checked(side ^ 1);
		undo();
		return ok;
	}

	boolean hasLegalMove() {
		int[] moves = new int[128];
		int n = generate(moves);
		for (int i = 0; i < n; i++)
			if (keepsKingSafe(moves[i]))
				return true;
		return false;
	}

	/**
	 * The result code of the game's last move, the first that holds: 6 no legal move for the side
	 * to move, 1 the third time this position stands, 2 neither side has a chariot, horse, cannon
	 * or soldier, 5 sixty moves each without a capture, 8 check, 9 capture, 10 any other move.
	 */
	int result() {
		// No legal move means mate or stalemate, and either ends the game against the side to
		// move.
		if (!hasLegalMove())
			return 6;
		// Counts since reset, with the start key included.
		if (Collections.frequency(keys, keys.get(keys.size() - 1)) >= 3)
			return 1;
		boolean attackers = false;
		for (int s = 51; s <= 203; s++)
			attackers |= sq[s] != 0 && KIND[sq[s] & 15] >= HORSE;
		if (!attackers)
			return 2;
		// 120 plies is sixty moves each.
		if (quiet >= 120)
			return 5;
		if (checked(side))
			return 8;
		// Needs a non-empty history, so this is called only after a move.
		return history.get(history.size() - 1)[2] != 0 ? 9 : 10;
	}

	/**
	 * The move in Chinese notation, before it is made: files count from the mover's right, red's
	 * in Chinese numerals and black's in digits; 前/后 stand for the file when two alike share it.
	 */
	String notation(int from, int to) {
		// A negative rows count means the piece moves toward black's side.
		int p = sq[from], kind = KIND[p & 15], rows = (to >> 4) - (from >> 4);
		boolean red = (p & 16) != 0;
		String name = "" + NAMES.charAt(kind + (red ? 0 : 7));
		// Red's files count down from column 11 as 一 and black's are column - 2; a red cannon on
		// column 10 is 二.
		String s = name + number(red ? 12 - (from & 15) : (from & 15) - 2, red);
		for (int r = 3; r <= 12; r++) {
			int q = (r << 4) + (from & 15);
			if (q != from && sq[q] != 0 && (sq[q] & 48) == (p & 48) && KIND[sq[q] & 15] == kind)
				s = ((r > (from >> 4)) == red ? "前" : "后") + name;
		}
		if (rows == 0)
			return s + "平" + number(red ? 12 - (to & 15) : (to & 15) - 2, red);
		// 进 means toward the opponent, which is up for red and down for black.
		s += (rows < 0) == red ? "进" : "退";
		// Diagonal movers name the destination file and straight movers the number of rows; a red
		// cannon from h2 to e2 is 炮二平五.
		if (kind == ADVISOR || kind == ELEPHANT || kind == HORSE)
			return s + number(red ? 12 - (to & 15) : (to & 15) - 2, red);
		return s + number(Math.abs(rows), red);
	}

	static String number(int n, boolean red) {
		return red ? "" + NUMBERS.charAt(n - 1) : "" + n;
	}

	int evaluate() {
		int v = 0;
		for (int s = 51; s <= 203; s++) {
			int p = sq[s];
			if (p != 0) {
				int kind = KIND[p & 15], value = VALUE[kind];
				// A soldier across the river gains 10.
				if (kind == SOLDIER && !ownHalf(s, p >> 5))
					value += 10;
				// The score is from the side to move's view, as negamax needs.
				v += (p >> 5) == side ? value : -value;
			}
		}
		return v;
	}

	/**
	 * Alpha-beta search, captures first; a side with no legal move scores -MATE + ply. At ply 0 it
	 * keeps the best move in bestMove.
	 */
	int search(int depth, int alpha, int beta, int ply) {
		if (depth == 0)
			return evaluate();
		int[] moves = new int[128];
		int n = generate(moves);
		for (int i = 0; i < n; i++)
			moves[i] |= VALUE[KIND[sq[moves[i] & 255] & 15]] << 16;
		Arrays.sort(moves, 0, n);
		// Starts at -MATE + ply, which stays if no move is legal. A mate nearer the root therefore
		// scores lower for the mated side, and the winner prefers the faster mate.
		int best = -MATE + ply;
		for (int i = n - 1; i >= 0; i--) {
			int move = moves[i] & 0xffff;
			make(move >> 8, move & 255);
			// Moves that leave the mover's own king in check are skipped.
			if (checked(side ^ 1)) {
				undo();
				continue;
			}
			// Negamax: the child's score from the opponent's view, negated, with the window
			// swapped.
			int v = -search(depth - 1, -beta, -alpha, ply + 1);
			undo();
			if (v > best) {
				best = v;
				if (ply == 0)
					bestMove = move;
				if (v > alpha)
					alpha = v;
				// Beta cutoff: the opponent will avoid this line, so the remaining moves are
				// skipped.
				if (alpha >= beta)
					break;
			}
		}
		return best;
	}

	/**
	 * The side to move's best move at the given depth, or -1 when every move loses to mate within
	 * it.
	 */
	int best(int depth) {
		bestMove = -1;
		// The window is wider than any score; a root score below -MATE/2 means every move loses to
		// mate.
		return search(depth, -MATE - 1, MATE + 1, 0) < -MATE / 2 ? -1 : bestMove;
	}
}
