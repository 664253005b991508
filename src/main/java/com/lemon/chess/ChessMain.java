/*
 * Runs the xiangqi screen. onCreate wires the five buttons and sizes MainView, and onClick and the
 * dialogs change the game. Every change to the board goes through makeMove or StartNewPlay, and
 * both hold the position's lock, as do ReadBoardData and the copy that ComputerThink searches. A
 * game starts with SetFenData, LoadtFenData and StartNewPlay in that order, because each uses what
 * the one before stored. Puzzles come from the asset canju.txt. A Mode-1 game that waits on the
 * user is written to a private file on pause and replayed by LoadPanelFromFile.
 */
package com.lemon.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher activity. It owns the game (its rules and search sit in Position), the settings and
 * sounds (Lemon), the puzzles and the five buttons under MainView.
 */
public class ChessMain extends Activity implements View.OnClickListener {
	/**
	 * Points at the most recently created activity; each onCreate replaces it.
	 */
	public static ChessMain uiinstance;
	/**
	 * 1 play against the computer, 2 puzzles, 0 settings from the menu.
	 */
	static int Mode;
	static final int TEXT_SIZE = 36;
	/**
	 * The standard opening with red to move ('w'); LoadtFenData reads its rows starting from
	 * black's back rank.
	 */
	static final String START_FEN = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
	static final String SAVE_FILE = "game.txt";
	/**
	 * Red's codes of each kind in KABNRCP order; black's are 16 higher.
	 */
	static final int[] FIRST_CODE = { 16, 17, 19, 21, 23, 25, 27 },
			LAST_CODE = { 16, 18, 20, 22, 24, 26, 31 };

	/**
	 * Holds the settings and the sounds; it shares its class's name, so Lemon.level in this class
	 * reads this field.
	 */
	Lemon Lemon;
	AssetManager assetManager;
	MainView m_mainView;
	Button btnNewGame, btnBackChess, btnSet, btnExit, btnback;
	FrameLayout ad;
	float m_density;
	int statusBarHeight1;

	boolean begame, begamecanju, begset, gamebegin, isloadcanju, issame = true;
	int beginOrBtn;
	/**
	 * 0 the user's turn, 1 the computer's, 2 game over.
	 */
	int m_State;
	/**
	 * Board indexes 0..89 of the last move's squares, or -1 when nothing is marked.
	 */
	int m_SelMvFrom = -1, m_SelMvTo = -1;
	/**
	 * The last move in Chinese notation, GB2312.
	 */
	byte[] m_viewByte;
	/**
	 * Counts of games won, lost and drawn, raised by AddWin, AddFail and AddHe.
	 */
	int m_WinCount, m_FailCount, m_HeCount;
	/**
	 * Entries 1..4 match Lemon.level; showSettings lists them as items 0..3, so a choice of which
	 * gives level which + 1.
	 */
	String[] m_ViewString = { "", "初级难度", "中级难度", "高级难度", "超级难度" };
	String lianxifangshi = "lemon chess";

	/**
	 * The puzzles, each title, FEN, red steps and black steps.
	 */
	List<String[]> manual = new ArrayList<String[]>();
	/**
	 * Index into manual of the loaded puzzle; actionAlertDialognext advances it and wraps.
	 */
	int manualIndex;
	String titlechess = "";
	/**
	 * Taken from a puzzle's third and fourth fields; StartNewPlay resets stepindex and a two-ply
	 * take-back in Mode 2 lowers it.
	 */
	List<String> redSteps = new ArrayList<String>(), blackSteps = new ArrayList<String>();
	int stepindex;

	/**
	 * The one game position; every change to it and every full read of it takes its lock.
	 */
	Position position = new Position();
	byte[] fenData;
	/**
	 * A 256-square board built by LoadtFenData and cloned into position by StartNewPlay, so a
	 * restart needs no second parse; startSide is 0 for red and 1 for black.
	 */
	byte[] startBoard = new byte[256];
	int startSide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiinstance = this;
		Lemon = new Lemon(this);
		assetManager = getAssets();
		setContentView(R.layout.main);
		m_mainView = findViewById(R.id.mainview);
		btnNewGame = findViewById(R.id.btnNewGame);
		btnBackChess = findViewById(R.id.btnBackChess);
		btnSet = findViewById(R.id.btnSet);
		btnExit = findViewById(R.id.btnExit);
		btnback = findViewById(R.id.btnback);
		ad = findViewById(R.id.ad);
		for (Button button : new Button[] { btnNewGame, btnBackChess, btnSet, btnExit, btnback })
			button.setOnClickListener(this);

		m_density = getResources().getDisplayMetrics().density;
		// When the platform has no such dimension, statusBarHeight1 stays 0.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0)
			statusBarHeight1 = getResources().getDimensionPixelSize(id);
		Display display = getWindowManager().getDefaultDisplay();
		m_mainView.viewWidth = display.getWidth();
		m_mainView.viewHeight = display.getHeight();
		m_mainView.computeBoardLayout(0, 0, display.getWidth(), display.getHeight());
		m_mainView.loadBitmaps();
		// Starts on the menu, the same flag state that btnback restores.
		begame = begamecanju = begset = true;
		gamebegin = false;
	}

	/**
	 * Keeps a Mode-1 game that waits for the user, as its moves in ICCS, until the play button
	 * resumes it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The old save is deleted first, so a game that is over, not yet begun or on the
		// computer's turn leaves nothing to resume.
		deleteFile(SAVE_FILE);
		// An empty history is not written, so a saved file always holds at least one step.
		if (Mode == 1 && gamebegin && m_State == 0 && position.history.size() > 0) {
			try {
				FileOutputStream out = openFileOutput(SAVE_FILE, MODE_PRIVATE);
				out.write(position.steps().getBytes());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void LoadPanelFromFile() {
		String steps;
		try {
			// readLine returns the single line of steps that onPause wrote.
			BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(SAVE_FILE)));
			steps = in.readLine();
			in.close();
		} catch (IOException e) {
			return; // no saved game
		}
		// Deleted before the replay, so the same game is never loaded twice.
		deleteFile(SAVE_FILE);
		// Each step becomes from << 8 | to and is played through makeMove, which keeps the marks
		// and notation current; "h2e2" gives 170 << 8 | 167. The steps count from the opening, so
		// the position must be at the start when this runs.
		for (String step : steps.split(" ")) {
			int move = Position.parse(step);
			makeMove(move >> 8, move & 255);
		}
	}

	@Override
	public void onClick(View v) {
		// While the computer thinks only Exit works, so no button changes the board under the
		// search.
		if (m_mainView.computerBusy && v != btnExit)
			return;
		Play(1);
		// When beginOrBtn is 1 the first button lists the puzzles by title, and picking one loads
		// it.
		if (v == btnNewGame && beginOrBtn == 1) {
			String[] titles = new String[manual.size()];
			for (int i = 0; i < titles.length; i++)
				titles[i] = manual.get(i)[0];
			new AlertDialog.Builder(this).setTitle("选局")
					.setItems(titles, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Play(1);
							manualIndex = which;
							LoadPanelFromFileChessManual();
							m_mainView.invalidate();
						}
					}).show();
		} else if (v == btnNewGame) {
			SetFenData(START_FEN.getBytes());
			LoadtFenData();
			StartNewPlay();
		} else if (v == btnBackChess) {
			// the computer's last reply and the user's move before it, or only the user's last
			// move when it ended the game
			int n = position.history.size() % 2 == 1 ? 1 : 2;
			// Worked values: a history of 2 (the user's move and the reply) takes 2 plies; a
			// history of 1 takes 1; a history of 0 gives n = 2 and returns without change.
			if (position.history.size() < n)
				return;
			// Both plies come off under one lock, so a reader that takes the lock sees both gone
			// or neither.
			synchronized (position) {
				for (int i = 0; i < n; i++)
					position.takeBack();
			}
			// In puzzle mode a two-ply take-back also steps back one recorded reply.
			if (Mode == 2 && n == 2 && stepindex > 0)
				stepindex--;
			// A take-back returns to the user's turn even after a finished game, and clears the
			// mark and the notation.
			m_State = 0;
			m_SelMvFrom = m_SelMvTo = -1;
			m_viewByte = null;
		} else if (v == btnSet) {
			showSettings();
		} else if (v == btnExit) {
			finish();
		} else if (v == btnback) {
			// Restores the menu flags and hides the buttons and the ad frame.
			begame = begamecanju = true;
			gamebegin = false;
			beginOrBtn = 0;
			for (View view : new View[] { btnNewGame, btnBackChess, btnSet, btnExit, btnback, ad })
				view.setVisibility(View.GONE);
		}
		m_mainView.invalidate();
	}

	/**
	 * The settings dialog: the level (Lemon.level), the piece set (Lemon.pieceSet) and the board
	 * pattern (Lemon.boardStyle).
	 */
	public void showSettings() {
		// Items 0..3 are the levels, 4..6 piece sets 1..3 and 7..12 board patterns 1..6; item 9,
		// for example, reads 棋盘3 and sets boardStyle 3.
		String[] items = new String[13];
		for (int i = 0; i < items.length; i++)
			items[i] = i < 4 ? m_ViewString[i + 1] : i < 7 ? "棋子" + (i - 3) : "棋盘" + (i - 6);
		new AlertDialog.Builder(this).setTitle("设置")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Play(1);
						// A level change needs no redraw; the next ComputerThink reads it.
						if (which < 4) {
							Lemon.level = which + 1;
							return;
						}
						if (which < 7)
							Lemon.pieceSet = which - 3;
						else
							Lemon.boardStyle = which - 6;
						// A new piece set or pattern needs its bitmaps reloaded before the redraw.
						m_mainView.loadBitmaps();
						m_mainView.invalidate();
					}
				}).show();
	}

	public void readChessManual() {
		// A reload starts empty and at the first puzzle; a read failure keeps the lines read so
		// far.
		manual.clear();
		manualIndex = 0;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					assetManager.open("canju.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;)
				if (line.contains("|"))
					manual.add(line.split("\\|"));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void LoadPanelFromFileChessManual() {
		// Needs manualIndex within manual and four fields in the line.
		String[] puzzle = manual.get(manualIndex);
		titlechess = puzzle[0];
		SetFenData(puzzle[1].getBytes());
		LoadtFenData();
		StartNewPlay();
		// Trimming first and splitting on runs of spaces keeps empty steps out of the lists.
		redSteps = Arrays.asList(puzzle[2].trim().split(" +"));
		blackSteps = Arrays.asList(puzzle[3].trim().split(" +"));
		isloadcanju = true;
	}

	public void actionAlertDialognext() {
		Play(1);
		// Wraps from the last puzzle to the first; it needs at least one puzzle, because the
		// modulo divides by manual.size().
		manualIndex = (manualIndex + 1) % manual.size();
		LoadPanelFromFileChessManual();
	}

	public void SetFenData(byte[] fen) {
		fenData = fen;
	}

	/**
	 * Reads the FEN text into the start position: letters KABNRCP, upper case red; side 'w' or 'r'
	 * red, 'b' black.
	 */
	public void LoadtFenData() {
		// Field 0 is the placement and field 1 the side.
		String[] fen = new String(fenData).trim().split(" ");
		// Pieces placed so far of each kind: red counts at kind and black at kind + 7.
		int[] placed = new int[14];
		Arrays.fill(startBoard, (byte) 0);
		// 51 is row 3, column 3, the left corner of black's back rank.
		int square = 51;
		for (char ch : fen[0].toCharArray()) {
			int kind = "KABNRCP".indexOf(Character.toUpperCase(ch));
			if (ch == '/')
				square = (square & 0xf0) + 19;
			else if (ch >= '1' && ch <= '9')
				square += ch - '0';
			else if (kind >= 0) {
				int black = Character.isUpperCase(ch) ? 0 : 1;
				// Each further piece of a kind takes the next code, up to the kind's last: the
				// first red horse gets 21, the second 22 and a third 22 again. Black adds 16, so
				// 'k' becomes 32.
				int code = Math.min(FIRST_CODE[kind] + placed[kind + 7 * black]++, LAST_CODE[kind]);
				startBoard[square++] = (byte) (code + 16 * black);
			}
		}
		// A side field that doesn't start with 'b', or no side field at all, gives red.
		startSide = fen.length > 1 && fen[1].startsWith("b") ? 1 : 0;
	}

	public void StartNewPlay() {
		synchronized (position) {
			// reset clones startBoard and clears history and keys, so the stored start survives
			// for the next restart.
			position.reset(startBoard, startSide);
		}
		m_State = 0;
		m_SelMvFrom = m_SelMvTo = -1;
		m_viewByte = null;
		stepindex = 0;
		issame = true;
	}

	/**
	 * The 10 x 9 board row by row from the top.
	 */
	public void ReadBoardData(byte[] board) {
		synchronized (position) {
			// Index i maps to square ((3 + i / 9) << 4) + 3 + i % 9; index 0 is black's left
			// corner and 89 is red's right.
			for (int i = 0; i < 90; i++)
				board[i] = position.sq[Position.square(i)];
		}
	}

	public boolean LegalMove(short src, short dst) {
		return position.legal(src, dst);
	}

	public int UserMakeMove(short src, short dst) {
		return makeMove(src, dst);
	}

	/**
	 * A recorded reply in puzzle mode.
	 */
	public int ComputerMove(short from, short to) {
		return makeMove(from, to);
	}

	/**
	 * Searches a copy of the board at the depth Lemon.level sets and plays the best move; -1, and
	 * no move, when every move loses to mate within the search.
	 */
	public int ComputerThink(int state) {
		Position search;
		synchronized (position) {
			search = position.copy();
		}
		// Level 1 searches 3 plies and level 4 searches 6. The copy carries no history or keys,
		// and the search runs without the lock after copying.
		int move = search.best(Lemon.level + 2);
		// On -1 the board stays unchanged.
		return move < 0 ? -1 : makeMove(move >> 8, move & 255);
	}

	/**
	 * Plays a move, marks it, keeps its notation and returns its result code.
	 */
	int makeMove(int from, int to) {
		synchronized (position) {
			// The notation is taken before play, because it reads the moving piece on from and the
			// other pieces on that file.
			m_viewByte = position.notation(from, to).getBytes(Charset.forName("GB2312"));
			position.play(from, to);
			m_SelMvFrom = Position.index(from);
			m_SelMvTo = Position.index(to);
			// The result is read under the same lock as the move; the codes are those of
			// Position.result.
			return position.result();
		}
	}

	/**
	 * The last move in ICCS ("h2e2"), the rest of buf 0.
	 */
	public void ReadSteps(byte[] buf) {
		// The buffer is zero-filled first, so the bytes after the step stay 0 and an empty history
		// leaves it all 0; buf must hold four bytes.
		Arrays.fill(buf, (byte) 0);
		if (position.history.isEmpty())
			return;
		int[] last = position.history.get(position.history.size() - 1);
		// For example, from 170 and to 167 give "h2e2".
		byte[] step = Position.iccs(last[0], last[1]).getBytes();
		System.arraycopy(step, 0, buf, 0, step.length);
	}

	public void StartStopGame() {
		// State 2 is game over, the same value the game's end sets.
		m_State = 2;
	}

	public void AddWin() {
		m_WinCount++;
	}

	public void AddFail() {
		m_FailCount++;
	}

	public void AddHe() {
		m_HeCount++;
	}

	public void Play(int n) {
		Lemon.playSound(n);
	}
}
