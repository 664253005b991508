/*
 * Draws a 9-column by 10-row board game and its start menu on a custom Android view, turns touches
 * into moves, and runs the computer's reply on a worker thread. Almost all game state lives on the
 * static ChessMain.uiinstance, and this view reads and writes it directly. onDraw copies the
 * engine's board into boardState and paints it, while onDown selects squares and sends a legal
 * move to UserMakeMove. It then sets m_State to 1 and calls startComputerThread, whose run
 * produces a result code that uiHandler hands to showResultDialog on the UI thread. viewWidth and
 * viewHeight must be set and computeBoardLayout must run before loadBitmaps, and loadBitmaps must
 * run before the first draw.
 */
package com.lemon.chess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

@SuppressLint("DrawAllocation")
public class MainView extends View implements OnGestureListener, Runnable {

	/**
	 * Public and not assigned here. They size the menu bitmaps and backgrounds, and they place the
	 * menu buttons.
	 */
	public int viewWidth;
	public int viewHeight;

	Bitmap backgroundImage;
	Bitmap boardImage;
	Bitmap menuButtonNormal;
	Bitmap menuButtonPressed;

	Bitmap manualButtonNormal;
	Bitmap manualButtonPressed;

	Bitmap setButtonNormal;
	Bitmap setButtonPressed;

	Bitmap boardPattern;

	/**
	 * Set by computeBoardLayout: boardX and boardY are the board's top-left pixel and cellSize is
	 * the side of one square.
	 */
	int boardX, boardY, cellSize;
	Bitmap gameBackgroundImage;

	/**
	 * The trimmed text of the move read by ReadSteps in run, compared against the recorded red
	 * move list in Mode 2.
	 */
	String lastMove;

	
	Paint textPaint = new Paint();
	Rect textBounds = new Rect();
	/**
	 * Filled by ReadSteps in run, then turned into lastMove.
	 */
	byte[] moveBuffer = new byte[7];
	/**
	 * Set by startComputerThread before the worker starts and cleared by uiHandler, so onDown
	 * ignores touches while the engine is working.
	 */
	boolean computerBusy;

	Paint titlePaint = new Paint();

	/**
	 * The menu buttons' left edge is viewWidth * buttonXRatio, and their tops are fractions of
	 * (viewHeight - boardY). For example, with viewWidth 1080, viewHeight 1920 and boardY 300, the
	 * play button sits at (410, 858).
	 */
	float buttonXRatio = 0.38f, playButtonYRatio = 0.53f;
	float manualButtonYRatio = 0.63f, setButtonYRatio = 0.73f;
	/**
	 * -1 means released and 0 means pressed. onDown sets one of them and onDraw picks the normal
	 * or pressed bitmap from it.
	 */
	public int pressedPlayButton = -1, pressedManualButton = -1,
			pressedSetButton = -1;

	private GestureDetector gestureDetector;
	/**
	 * Slots 0..13 hold piece images, and pieceToBitmapIndex picks among them. Slot 14 holds the
	 * selection overlay.
	 */
	Bitmap[] pieceBitmaps = new Bitmap[16];
	/**
	 * Row-major copy of the board, 9 entries per row. Index y * 9 + x is column x of row y. It is
	 * refilled from the engine on every onDraw.
	 */
	byte[] boardState = new byte[10 * 9];
	/**
	 * Runs on the thread that built the view, so the dialog and the redraw after the computer's
	 * move happen there rather than on the worker. msg.what carries the result code from run.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			computerBusy = false;
			ChessMain uiinstance = ChessMain.uiinstance;

			// Hands the turn back by flipping m_State between 0 and 1. The ended state 2 is left
			// as it is.
			if (2 != uiinstance.m_State)
				uiinstance.m_State = 1 - uiinstance.m_State;
			// isMove false tells showResultDialog that the result came from the computer's move.
			showResultDialog(msg.what, false);
			ChessMain.uiinstance.m_mainView.invalidate();
		}
	};

	/**
	 * textPaint is used to measure and draw the header line above the board.
	 */
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(getContext(), this);
		textPaint.setStrokeWidth(10);
		textPaint.setTextSize(ChessMain.TEXT_SIZE);
		// 字体颜色
		textPaint.setColor(Color.BLACK);
		// 对齐方式
		textPaint.setTextAlign(Align.LEFT);

		titlePaint.setStrokeWidth(10);
		titlePaint.setTextSize(60);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextAlign(Align.LEFT);
	}

	/**
	 * Called from onTouchEvent on every ACTION_UP before the gesture detector sees it. A release
	 * inside the play or manual button rectangle sets Mode, shows the game buttons and starts that
	 * mode. A release inside the settings button opens showSettings.
	 */
	protected boolean onTouchUp(MotionEvent event) {
		System.out.println("##########MyOnMouseUp#########");

		int x = (int) event.getX();
		int y = (int) event.getY();

		// These rectangles repeat the positions onDraw uses, truncated to int. The same three are
		// rebuilt in onDown and onSingleTapUp, so a change to button placement has to be made in
		// all four places.
		final Rect menuButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * playButtonYRatio),
				(int) (viewWidth * buttonXRatio)
						+ menuButtonNormal.getWidth(),
				(int) (((viewHeight - boardY) * playButtonYRatio))
						+ menuButtonNormal.getHeight());

		final Rect manualButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * manualButtonYRatio),
				(int) (viewWidth * buttonXRatio) + manualButtonNormal.getWidth(),
				(int) ((viewHeight - boardY) * manualButtonYRatio)
						+ manualButtonNormal.getHeight());

		final Rect setButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * setButtonYRatio),
				(int) (viewWidth * buttonXRatio) + setButtonNormal.getWidth(),
				(int) ((viewHeight - boardY) * setButtonYRatio)
						+ setButtonNormal.getHeight());

		// Clearing begame here makes onDraw switch from the menu to the board. Setting gamebegin
		// stops onSingleTapUp, which runs after this for the same tap, from handling the button
		// again.
		if (ChessMain.uiinstance.begame && !ChessMain.uiinstance.gamebegin) {
			if (menuButtonRect.contains(x, y)) {
				ChessMain.Mode = 1;
				ChessMain.uiinstance.begame = false;

				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("开始");
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.SetFenData(ChessMain.START_FEN.getBytes());

				ChessMain.uiinstance.LoadtFenData();
				ChessMain.uiinstance.StartNewPlay();

				invalidate();

				ChessMain.uiinstance.LoadPanelFromFile();

				FrameLayout ad = ChessMain.uiinstance.ad;
				if (ad != null) {
					ad.setVisibility(View.VISIBLE);
				}


				System.out.println();

				if (!ChessMain.uiinstance.gamebegin) {
					ChessMain.uiinstance.gamebegin = true;
				}

			}
		}

		if (ChessMain.uiinstance.begamecanju && !ChessMain.uiinstance.gamebegin) {
			if (manualButtonRect.contains(x, y)) {
				ChessMain.Mode = 2;
				ChessMain.uiinstance.begamecanju = false;
				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("选局");
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.beginOrBtn = 1;

				ChessMain.uiinstance.readChessManual();
				ChessMain.uiinstance.LoadPanelFromFileChessManual();

				FrameLayout ad = ChessMain.uiinstance.ad;
				if (ad != null) {
					ad.setVisibility(View.VISIBLE);
				}

				if (!ChessMain.uiinstance.gamebegin) {
					ChessMain.uiinstance.gamebegin = true;
				}
				invalidate();

			}
		}

		// The settings button leaves gamebegin false, so the menu stays active after the settings
		// screen.
		if (ChessMain.uiinstance.begset && !ChessMain.uiinstance.gamebegin) {
			if (setButtonRect.contains(x, y)) {
				ChessMain.Mode = 0;
				ChessMain.uiinstance.showSettings();

			}
		}

		// Any release clears the pressed highlight. The redraw comes from the invalidate calls
		// above or from the next draw.
		pressedPlayButton = -1;
		pressedManualButton = -1;
		pressedSetButton = -1;

		System.out.println("当前模式---" + ChessMain.Mode);

		System.out.println("##########MyOnMouseUp#####end####");
		return true;
	}

	/**
	 * onTouchUp must run before the detector, so the mode flags are already updated when
	 * onSingleTapUp fires for the same tap.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			onTouchUp(e);
		}
		return this.gestureDetector.onTouchEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();

		System.out.println("##########onDown#########"
				+ ChessMain.uiinstance.gamebegin);

		final Rect menuButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * playButtonYRatio),
				(int) (viewWidth * buttonXRatio)
						+ menuButtonNormal.getWidth(),
				(int) (((viewHeight - boardY) * playButtonYRatio))
						+ menuButtonNormal.getHeight());

		final Rect manualButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * manualButtonYRatio),
				(int) (viewWidth * buttonXRatio) + manualButtonNormal.getWidth(),
				(int) ((viewHeight - boardY) * manualButtonYRatio)
						+ manualButtonNormal.getHeight());

		final Rect setButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * setButtonYRatio),
				(int) (viewWidth * buttonXRatio) + setButtonNormal.getWidth(),
				(int) ((viewHeight - boardY) * setButtonYRatio)
						+ setButtonNormal.getHeight());

		// Returning false while the computer thinks makes Android send no further events of this
		// gesture to the view.
		if (computerBusy)
			return false;
		// Before a game starts, a press on a button only marks it pressed for onDraw. Any other
		// press is consumed with true, which keeps the ACTION_UP coming so onTouchUp can run.
		if (!ChessMain.uiinstance.gamebegin) {
			if (ChessMain.uiinstance.begame && menuButtonRect.contains(x, y)) {
				pressedPlayButton = 0;
				invalidate();
				return true;
			} else if (ChessMain.uiinstance.begamecanju
					&& manualButtonRect.contains(x, y)) {
				pressedManualButton = 0;
				invalidate();
				return true;
			} else if (ChessMain.uiinstance.begset
					&& setButtonRect.contains(x, y)) {
				pressedSetButton = 0;
				invalidate();
				return true;
			}

			if (!ChessMain.uiinstance.gamebegin)
				return true;
		}

		// State 2 offers a new game instead of accepting a move. Both buttons call Play(1), but
		// only the start button calls StartNewPlay.
		if (ChessMain.uiinstance.m_State == 2) {// end game
			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("当前局已经结束，重开一局吗？")
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							})
					.setNegativeButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
								}
							}).show();
			return false;
		}
		if (isInBoard(x, y)) {
			// Moves are accepted only in state 0. State 1 means the computer is to move.
			if (ChessMain.uiinstance.m_State == 0) {
				// Both selections are cleared first. So a tap that is neither a new selection nor
				// a legal move leaves nothing selected.
				short oldFrom = (short) ChessMain.uiinstance.m_SelMvFrom;
				ChessMain.uiinstance.m_SelMvFrom = -1;
				int oldTo = ChessMain.uiinstance.m_SelMvTo;
				ChessMain.uiinstance.m_SelMvTo = -1;
				short newSel = pointToBoardIndex(x, y);
				// A square whose piece has bit 0x10 set becomes the new source. For example,
				// values 16..31 pass and 32..47 do not. Tapping such a piece while another is
				// selected just moves the selection.
				if ((boardState[newSel] & 0x10) != 0) {
					if (oldFrom != -1)
						ChessMain.uiinstance.m_SelMvFrom = -1;
					ChessMain.uiinstance.m_SelMvFrom = newSel;
					ChessMain.uiinstance.Lemon.playSound(2);
				} else {
					if (oldFrom != -1) {
						// convert 9x10 board indices to the engine's 16-wide squares
						short src = (short) (16 * (3 + oldFrom / 9) + 3 + oldFrom
								% 9);
						short dst = (short) (16 * (3 + newSel / 9) + 3 + newSel
								% 9);
						// For example, square 0 maps to 16 * 3 + 3 = 51 and square 89 maps to 16 *
						// 12 + 3 + 8 = 203. LegalMove and UserMakeMove take these converted
						// squares.
						boolean moveok = ChessMain.uiinstance.LegalMove(src,
								dst);
						if (moveok) {
							int res = ChessMain.uiinstance.UserMakeMove(src,
									dst);

							// The user's result goes through the same dialog switch as the
							// computer's, with isMove true.
							showResultDialog(res, true);

							// Only a move that does not end the game passes the turn and starts
							// the engine thread.
							if (ChessMain.uiinstance.m_State != 2) {
								ChessMain.uiinstance.m_State = 1;
								startComputerThread();
							}
						} else {
							ChessMain.uiinstance.Lemon.playSound(7);
						}
					}
				}
				System.out.println("##########onDown#####end####");
				invalidate();
			}
		}

		// For board touches this returns false, so Android does not deliver the rest of that
		// gesture to this view.
		return false;
	}

	/**
	 * Result codes work as follows. 0 and 11 show a draw without stats. 1, 2, 4 and 5 count a
	 * draw, and -1 counts a win. 6 counts a win when it comes from the user's move (isMove true)
	 * and a loss when it comes from the computer. 8, 9 and 10 only call Lemon.playSound, and other
	 * codes do nothing. Every cancel button still calls Play(1).
	 */
	void showResultDialog(int res, boolean isMove) {
		Log.v("DealResult", "res = " + res);

		// Every dialog case clears isloadcanju. All except case 1 also set issame, which run reads
		// to decide whether to keep following a recorded manual.
		switch (res) {
		case 0:// draw
		{
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;

			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("和棋，再来一局?\r\n")
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							})
					.setNeutralButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									return;
								}
							}).show();
			ChessMain.uiinstance.Lemon.playSound(6);

		}

			break;
		case 1:
		{
			ChessMain.uiinstance.isloadcanju = false;

			// Cases 1, 2, 4 and 5 each count a draw with AddHe before buildStatsText, so the shown
			// totals include this game.
			ChessMain.uiinstance.AddHe();
			String tempString = buildStatsText();
			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("这么走来走去好辛苦，判和局，再来一局？\r\n" + tempString)
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							}).show();
			ChessMain.uiinstance.Lemon.playSound(6);
			// show returns before the user answers, so StartStopGame runs while the dialog is
			// still open.
			ChessMain.uiinstance.StartStopGame();
		}
			break;
		case 2:
		{
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddHe();
			String tempString = buildStatsText();

			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("胜负难分啊，再来一局?\r\n" + tempString)
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							})
					.setNeutralButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									return;
								}
							}).show();
			if (isMove) {
				ChessMain.uiinstance.Lemon.playSound(6);
			} else {
				ChessMain.uiinstance.Lemon.playSound(5);
			}
			ChessMain.uiinstance.StartStopGame();
		}
			break;
		case 4:
		{
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddHe();
			String tempString = buildStatsText();
			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("还挽回点面子。再来一局？\r\n" + tempString)
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							})
					.setNeutralButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									return;
								}
							}).show();
			if (isMove) {
				ChessMain.uiinstance.Lemon.playSound(6);
			} else {
				ChessMain.uiinstance.Lemon.playSound(5);
			}
			ChessMain.uiinstance.StartStopGame();
		}

			break;
		case 5:
		{
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddHe();
			String tempString = buildStatsText();

			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("真累啊，就这样吧，再来一局？\r\n" + tempString)
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							})
					.setNeutralButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									return;
								}
							}).show();
			if (isMove) {
				ChessMain.uiinstance.Lemon.playSound(6);
			} else {
				ChessMain.uiinstance.Lemon.playSound(5);
			}
			ChessMain.uiinstance.StartStopGame();
		}
			break;
		case -1:
		{
			ChessMain.uiinstance.isloadcanju = false;

			ChessMain.uiinstance.issame = true;

			ChessMain.uiinstance.AddWin();
			String tempString = buildStatsText();
			// In manual mode the positive button moves on with actionAlertDialognext instead of
			// StartNewPlay. That branch plays no sound and does not call StartStopGame.
			if (ChessMain.Mode == 2) {
				new AlertDialog.Builder(ChessMain.uiinstance)
						.setTitle("友情提示")
						.setMessage("你强，我认输了，再来一局？\r\n" + tempString)
						.setPositiveButton("下一局",

								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ChessMain.uiinstance
												.actionAlertDialognext();
										invalidate();
										return;

									}
								})
						.setNeutralButton("取消",

								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										ChessMain.uiinstance.Play(1);
										return;
									}
								}).show();
			} else {
				new AlertDialog.Builder(ChessMain.uiinstance)
						.setTitle("友情提示")
						.setMessage("你强，我认输了，再来一局？\r\n" + tempString)
						.setPositiveButton("开始",

								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ChessMain.uiinstance.Play(1);
										ChessMain.uiinstance.StartNewPlay();
										invalidate();
										return;

									}
								})
						.setNegativeButton("取消",

								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										ChessMain.uiinstance.Play(1);
										return;
									}
								}).show();
				ChessMain.uiinstance.Lemon.playSound(6);
				ChessMain.uiinstance.StartStopGame();
			}

		}

			break;
		case 6:
		{
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			// The same code 6 means opposite outcomes depending on whose move produced it. A user
			// move counts a win, and a computer move counts a loss.
			if (isMove) {
				ChessMain.uiinstance.AddWin();
				ChessMain.uiinstance.Lemon.playSound(6);
				ChessMain.uiinstance.StartStopGame();
				String tempString = buildStatsText();
				if (ChessMain.Mode == 2) {
					new AlertDialog.Builder(ChessMain.uiinstance)
							.setTitle("友情提示")
							.setMessage("你太棒了,甘拜下风，再来一局？\r\n" + tempString)
							.setPositiveButton("下一局",

									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ChessMain.uiinstance
													.actionAlertDialognext();
											invalidate();
											return;

										}
									})
							.setNeutralButton("取消",

									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											ChessMain.uiinstance.Play(1);
											return;
										}
									}).show();
				} else {
					new AlertDialog.Builder(ChessMain.uiinstance)
							.setTitle("友情提示")
							.setMessage("你太棒了,甘拜下风，再来一局？\r\n" + tempString)
							.setPositiveButton("开始",

									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ChessMain.uiinstance.Play(1);
											ChessMain.uiinstance.StartNewPlay();
											invalidate();
											return;

										}
									})
							.setNeutralButton("取消",

									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											ChessMain.uiinstance.Play(1);
											return;
										}
									}).show();

				}
			} else {
				ChessMain.uiinstance.AddFail();
				ChessMain.uiinstance.Lemon.playSound(5);
				ChessMain.uiinstance.StartStopGame();
				String tempString = buildStatsText();
				new AlertDialog.Builder(ChessMain.uiinstance)
						.setTitle("友情提示")
						.setMessage("承让承让，是否再来一局？\r\n" + tempString)
						.setPositiveButton("开始",

								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ChessMain.uiinstance.Play(1);
										ChessMain.uiinstance.StartNewPlay();
										invalidate();
										return;

									}
								})
						.setNeutralButton("取消",

								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										ChessMain.uiinstance.Play(1);
										return;
									}
								}).show();
			}
		}
			break;
		case 8:
			ChessMain.uiinstance.Lemon.playSound(8);

			break;
		case 9:
			ChessMain.uiinstance.Lemon.playSound(4);
			break;
		case 10:
			ChessMain.uiinstance.Lemon.playSound(3);
			break;
		case 11: {
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			new AlertDialog.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("和棋，再来一局?\r\n")
					.setPositiveButton("开始",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									ChessMain.uiinstance.StartNewPlay();
									invalidate();
									return;

								}
							})
					.setNeutralButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChessMain.uiinstance.Play(1);
									return;
								}
							}).show();
			ChessMain.uiinstance.Lemon.playSound(6);
		}
			break;
		}

	}

	/**
	 * Copies the engine's current board into boardState. onDraw calls it right before drawBoard so
	 * the pieces match the engine.
	 */
	protected void readBoardData() {
		ChessMain.uiinstance.ReadBoardData(boardState);
	}

	/**
	 * Pieces are drawn on a grid shifted by a quarter cell from the board origin. The header text
	 * is centered at three quarters of boardY, for example y = 150 when boardY is 200.
	 */
	protected void drawBoard(Canvas g) {
		int boardStartX = boardX + cellSize / 4;
		int boardStartY = boardY + cellSize / 4;
		for (int x = 0; x < 9; ++x) {
			for (int y = 0; y < 10; ++y) {
				int windowX = boardStartX + cellSize * x;
				int windowY = boardStartY + cellSize * y;

				// Must match the indexing used by pointToBoardIndex and by the conversion in
				// onDown.
				int index = y * 9 + x;
				byte piece = boardState[index];

				if (piece != 0) {
					int bitmapIndex = pieceToBitmapIndex(piece);
					g.drawBitmap(pieceBitmaps[bitmapIndex], windowX, windowY,
							null);
				}
				// Slot 14 is drawn on top of the piece on the selected source and target squares.
				if (index == ChessMain.uiinstance.m_SelMvFrom) {
					g.drawBitmap(pieceBitmaps[14], windowX, windowY, null);

				}
				if (index == ChessMain.uiinstance.m_SelMvTo) {
					g.drawBitmap(pieceBitmaps[14], windowX, windowY, null);

				}

			}
		}
		int y;
		String string = ChessMain.uiinstance.lianxifangshi;
		textPaint.getTextBounds(string, 0, string.length(), textBounds);
		titlePaint.getFontMetricsInt();

		if (ChessMain.Mode == 2) {
			String string2 = ChessMain.uiinstance.titlechess;

			textPaint.getTextBounds(string2, 0, string2.length(), textBounds);
			textPaint.getFontMetricsInt();

			y = boardY / 2 + boardY / 4;
			g.drawText(string2, getMeasuredWidth() / 2 - textBounds.width() / 2,
					y, textPaint);
		}

		if (ChessMain.Mode == 1
				&& ChessMain.uiinstance.m_viewByte != null) {
			try {
				// m_viewByte is decoded as GB2312 and shown in brackets after the level name taken
				// from m_ViewString[Lemon.level].
				String string1 = new String(ChessMain.uiinstance.m_viewByte,
						"GB2312");

				String string2 = ChessMain.uiinstance.m_ViewString[ChessMain.uiinstance.Lemon.level]
						+ "[" + string1 + "]";
				textPaint
						.getTextBounds(string2, 0, string2.length(), textBounds);
				textPaint.getFontMetricsInt();
				y = boardY / 2 + boardY / 4;
				g.drawText(string2,
						getMeasuredWidth() / 2 - textBounds.width() / 2, y,
						textPaint);
			} catch (UnsupportedEncodingException e) {
				e.getMessage();
			}
		}
		if (ChessMain.Mode == 1
				&& ChessMain.uiinstance.m_viewByte == null) {
			// Without m_viewByte, only the level name is shown.
			String string3 = ""
					+ ChessMain.uiinstance.m_ViewString[ChessMain.uiinstance.Lemon.level];

			textPaint.getTextBounds(string3, 0, string3.length(), textBounds);
			textPaint.getFontMetricsInt();
			
			y = boardY / 2 + boardY / 4;
			g.drawText(string3, getMeasuredWidth() / 2 - textBounds.width() / 2,
					y, textPaint);
		}

	}

	/**
	 * Bounds are inclusive and cover 9 by 10 cells from the board origin. This is slightly smaller
	 * than the 9.5 by 10.5 cell board image.
	 */
	public boolean isInBoard(int x, int y) {
		if (x<boardX||x > boardX + cellSize * 9)
			return false;
		if (y<boardY||y > boardY + cellSize * 10)
			return false;
		return true;
	}

	/**
	 * Returns -1 outside the board. For example, with cellSize 100 and boardX 0, x = 260 gives
	 * column (260 - 25) / 100 = 2. Touches in the first quarter cell truncate toward zero and give
	 * column 0, and the far edge x = 900 gives column 8.
	 */
	short pointToBoardIndex(int x, int y) {
		if (!isInBoard(x, y))
			return -1;
		int boardStartX = boardX + cellSize / 4;
		int boardStartY = boardY + cellSize / 4;

		return (short) ((x - boardStartX) / cellSize + (y - boardStartY) / cellSize * 9);
	}

	/**
	 * The menu is shown while both begame and begamecanju are true, that is, before either mode is
	 * chosen. Otherwise the board layers are drawn at the same origin: pattern first, then the
	 * board image, then the pieces.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ChessMain.uiinstance.begame && ChessMain.uiinstance.begamecanju) {
			canvas.drawBitmap(gameBackgroundImage, 0, 0, null);
			if (pressedPlayButton == -1)
				canvas.drawBitmap(menuButtonNormal, viewWidth
						* buttonXRatio, (viewHeight - boardY)
						* playButtonYRatio, null);
			if (pressedPlayButton != -1)
				canvas.drawBitmap(menuButtonPressed, viewWidth
						* buttonXRatio, (viewHeight - boardY)
						* playButtonYRatio, null);

			if (pressedManualButton == -1)
				canvas.drawBitmap(manualButtonNormal, viewWidth * buttonXRatio,
						(viewHeight - boardY) * manualButtonYRatio, null);
			if (pressedManualButton != -1)
				canvas.drawBitmap(manualButtonPressed, viewWidth * buttonXRatio,
						(viewHeight - boardY) * manualButtonYRatio, null);
			if (pressedSetButton == -1)
				canvas.drawBitmap(setButtonNormal, viewWidth
						* buttonXRatio, (viewHeight - boardY)
						* setButtonYRatio, null);
			if (pressedSetButton != -1)
				canvas.drawBitmap(setButtonPressed, viewWidth
						* buttonXRatio, (viewHeight - boardY)
						* setButtonYRatio, null);
		} else {
			canvas.drawBitmap(backgroundImage, 0, 0, null);
			canvas.drawBitmap(boardPattern, boardX, boardY, null);

			canvas.drawBitmap(boardImage, boardX, boardY, null);
			readBoardData();
			drawBoard(canvas);
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Dragging drops any pressed highlight. There is no invalidate, so the normal image appears on
	 * the next redraw.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		pressedPlayButton = -1;
		pressedManualButton = -1;
		pressedSetButton = -1;

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Runs after onTouchUp for the same tap. onTouchUp has usually cleared begame or begamecanju
	 * and set gamebegin by then, so these branches mostly find their guards false. Unlike
	 * onTouchUp, this path sets neither Mode nor gamebegin.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		System.out.println("##########onSingleTapUp#########");


		pressedPlayButton = -1;
		pressedManualButton = -1;
		pressedSetButton = -1;
		final Rect menuButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * playButtonYRatio),
				(int) (viewWidth * buttonXRatio)
						+ menuButtonNormal.getWidth(),
				(int) (((viewHeight - boardY) * playButtonYRatio))
						+ menuButtonNormal.getHeight());

		final Rect manualButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * manualButtonYRatio),
				(int) (viewWidth * buttonXRatio) + manualButtonNormal.getWidth(),
				(int) ((viewHeight - boardY) * manualButtonYRatio)
						+ manualButtonNormal.getHeight());

		final Rect setButtonRect = new Rect(
				(int) (viewWidth * buttonXRatio),
				(int) ((viewHeight - boardY) * setButtonYRatio),
				(int) (viewWidth * buttonXRatio) + setButtonNormal.getWidth(),
				(int) ((viewHeight - boardY) * setButtonYRatio)
						+ setButtonNormal.getHeight());

		if (ChessMain.uiinstance.begame && !ChessMain.uiinstance.gamebegin) {
			if (menuButtonRect.contains(x, y)) {
				ChessMain.uiinstance.begame = false;

				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("开始");
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				invalidate();
				ChessMain.uiinstance.LoadPanelFromFile();
			}
		}

		if (ChessMain.uiinstance.begamecanju && !ChessMain.uiinstance.gamebegin) {
			if (manualButtonRect.contains(x, y)) {
				ChessMain.uiinstance.begamecanju = false;

				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("选局");
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
				invalidate();
			}
		}

		// This check does not test gamebegin. A tap on the settings area only triggers a redraw
		// here.
		if (ChessMain.uiinstance.begset) {
			if (setButtonRect.contains(x, y)) {
				invalidate();
			}
		}
		System.out.println("##########onSingleTapUp######end###");
		return true;
	}

	/**
	 * Runs on the worker thread started by startComputerThread. It picks a result code and posts
	 * it to uiHandler as the message's what value. If Mode is neither 1 nor 2, res stays 0, which
	 * showResultDialog treats as a draw.
	 */
	public void run() {
		int res = 0;
		// An ended game posts no message, so uiHandler does not run for this call.
		if(ChessMain.uiinstance.m_State==2)
			return;
		// Mode 1 lets the engine search a reply for the side in m_State.
		if (ChessMain.Mode == 1) {
			res = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);

		}
		Log.i("MainView", "ComputerThink:" + res);
		// Mode 2 replays a recorded manual. stepindex counts moves from 1, so entry stepindex - 1
		// belongs to the current move.
		if (ChessMain.Mode == 2) {
			ChessMain.uiinstance.stepindex++;
			ChessMain.uiinstance.ReadSteps(moveBuffer);

			// moveBuffer holds bytes from ReadSteps. trim drops padding so the text can be
			// compared with the list entry.
			lastMove = new String(moveBuffer);
			lastMove = lastMove.trim();
			int listsize = ChessMain.uiinstance.redSteps.size();

			// Past the end of redSteps, a user who still matched the manual gets result 11, the
			// draw dialog. Otherwise the engine plays on.
			if (listsize < ChessMain.uiinstance.stepindex) {

				if (ChessMain.uiinstance.issame
						&& ChessMain.uiinstance.stepindex > ChessMain.uiinstance.redSteps
								.size()) {
					res = 11;

				} else {
					res = ChessMain.uiinstance
							.ComputerThink(ChessMain.uiinstance.m_State);

				}

			} else {

				// Compares the user's move with the recorded red move for this step.
				String tartget = ChessMain.uiinstance.redSteps.get(
						ChessMain.uiinstance.stepindex - 1);
				tartget = tartget.trim();

				if (lastMove.equals(tartget) || lastMove == tartget) {

					// While every move so far has matched, the reply comes from blackSteps. If
					// blackSteps is too short, res stays 0, which shows the draw dialog.
					if (ChessMain.uiinstance.issame) {

						// follow the recorded reply while the user plays the manual's moves
						if (ChessMain.uiinstance.blackSteps.size() >= ChessMain.uiinstance.stepindex) {
							String target = ChessMain.uiinstance.blackSteps
									.get(ChessMain.uiinstance.stepindex - 1);

							target = target.trim();

							char cs[] = new char[4];
							for (int i = 0; i < 4; i++) {
								cs[i] = target.charAt(i);
							}
							// Letters count columns from 'a' and the digit counts rows down from
							// '9', both offset by 3. For example, "h2e2" gives from = (10 << 4) +
							// 10 = 170 and to = 167, the same square numbering onDown produces.
							short x1 = (short) ((cs[0]) - 'a' + 3);
							short y1 = (short) ('9' - cs[1] + 3);
							short x2 = (short) ((cs[2]) - 'a' + 3);
							short y2 = (short) ('9' - cs[3] + 3);
							short from = (short) (y1 << 4);
							from += x1;
							short to = (short) (y2 << 4);
							to += x2;
							res = ChessMain.uiinstance.ComputerMove(from, to);
						}
					} else {
						// A user move that stays on the manual but arrives after issame was
						// cleared is answered by the engine, and issame stays false.
						ChessMain.uiinstance.issame = false;
						res = ChessMain.uiinstance
								.ComputerThink(ChessMain.uiinstance.m_State);

					}

				} else {
					// The first move that leaves the manual clears issame, so every later move in
					// this game goes to ComputerThink.
					ChessMain.uiinstance.issame = false;
					res = ChessMain.uiinstance
							.ComputerThink(ChessMain.uiinstance.m_State);
				}
			}
		}
		uiHandler.sendEmptyMessage(res);
	}

	/**
	 * A new thread is started per computer move. Setting computerBusy first blocks onDown before
	 * the thread runs.
	 */
	protected void startComputerThread() {
		computerBusy = true;
		Thread compTread = new Thread(this);
		compTread.start();
	}

	/**
	 * Picks the largest whole cell size that fits 9.5 cells across and 10.5 down. For example,
	 * 1080 by 1920 gives min(113, 182) = 113, and boardX = (1080 - 1073) / 2 = 3.
	 */
	void computeBoardLayout(int left, int top, int right, int bottom) {
		int screenWidth = right - left;

		int screenHeight = bottom - top;
		// the board is 9.5 cells wide and 10.5 cells high
		cellSize = (int) (screenWidth / (9f + 0.5f));
		if (cellSize > (int) (screenHeight / (10f + 0.5f)))
			cellSize = (int) (screenHeight / (10f + 0.5f));
		boardX = left + (screenWidth - (int) (cellSize * (9f + 0.5f))) / 2;
		// Vertical centering uses the view's viewHeight minus twice statusBarHeight1, not the
		// bottom argument. viewHeight must therefore already be set on m_mainView.
		boardY = top
				+ ((ChessMain.uiinstance.m_mainView.viewHeight - ChessMain.uiinstance.statusBarHeight1 * 2) - (int) (cellSize * (10f + 0.5f))) / 2;
	}

	/**
	 * Needs cellSize, viewWidth and viewHeight to be set, because nearly every bitmap is scaled
	 * from them. Piece images come from assets through loadBitmap, while the board, backgrounds,
	 * buttons, pattern and overlay come from drawable resources.
	 */
	public void loadBitmaps() {
		// 加载象棋里面的图片
		pieceBitmaps[0] = loadBitmap("AI01.aid");
		pieceBitmaps[1] = loadBitmap("AI02.aid");
		pieceBitmaps[2] = loadBitmap("AI03.aid");
		pieceBitmaps[3] = loadBitmap("AI04.aid");
		pieceBitmaps[4] = loadBitmap("AI_a.aid");
		pieceBitmaps[5] = loadBitmap("AI_b.aid");
		pieceBitmaps[6] = loadBitmap("AI_c.aid");
		pieceBitmaps[7] = loadBitmap("AI_d.aid");
		pieceBitmaps[8] = loadBitmap("AI_e.aid");
		pieceBitmaps[9] = loadBitmap("AI_f.aid");
		pieceBitmaps[10] = loadBitmap("AI_aa.aid");
		pieceBitmaps[11] = loadBitmap("AI_bb.aid");
		pieceBitmaps[12] = loadBitmap("AI_cc.aid");
		pieceBitmaps[13] = loadBitmap("AI_dd.aid");

		// 加载棋盘
		boardImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.board);
		// The board image is scaled to exactly 9.5 by 10.5 cells, the same size computeBoardLayout
		// reserves.
		boardImage = Bitmap.createScaledBitmap(boardImage,
				(int) (cellSize * (9f + 0.5f)), (int) (cellSize * (10f + 0.5f)),
				true);

		// 加载背景界面
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size, which is used to choose a sample size before
		// the real decode.
		options.inJustDecodeBounds = true;

		gameBackgroundImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.gamebackground1, options);
		int width = options.outWidth;
		int high = options.outHeight;
		Display display = ChessMain.uiinstance.getWindowManager()
				.getDefaultDisplay();

		int phoneWidth = display.getWidth();
		int phoneHigh = display.getHeight();
		int widthbase = width / phoneWidth;
		int highbase = high / phoneHigh;

		// The sample size is the whole-number ratio of image to display size, at least 1. For
		// example, 2160x3840 on a 1080x1920 display gives 2, and 1000x2000 gives highbase 1 and so
		// 1. Any image smaller than the display on both axes gives 1.
		int base = widthbase;
		if (highbase >= widthbase && highbase >= 1) {
			base = highbase;
		} else if (widthbase < highbase || widthbase < 1) {
			base = 1;
		}

		options.inSampleSize = base;

		options.inJustDecodeBounds = false;
		gameBackgroundImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.gamebackground1, options);
		// After subsampling, the menu background is stretched to the whole view.
		gameBackgroundImage = Bitmap.createScaledBitmap(gameBackgroundImage,
				viewWidth, viewHeight, true);

		menuButtonNormal = BitmapFactory.decodeResource(getResources(),
				R.drawable.playbutton);
		// Every menu button image, normal and pressed, is scaled to 23% of the view width by 6% of
		// its height. The hit rectangles in the touch handlers use these scaled sizes.
		menuButtonNormal = Bitmap.createScaledBitmap(menuButtonNormal,
				(int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);
		menuButtonPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.playbuttonpressed);

		menuButtonPressed = Bitmap.createScaledBitmap(menuButtonPressed,
				(int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		manualButtonNormal = BitmapFactory.decodeResource(getResources(),
				R.drawable.canjubutton1);
		manualButtonNormal = Bitmap.createScaledBitmap(manualButtonNormal,
				(int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);
		manualButtonPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.canjubutton);

		manualButtonPressed = Bitmap.createScaledBitmap(manualButtonPressed,
				(int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		setButtonNormal = BitmapFactory.decodeResource(getResources(),
				R.drawable.setbutton1);
		setButtonNormal = Bitmap.createScaledBitmap(setButtonNormal,
				(int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);
		setButtonPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.setbutton);

		setButtonPressed = Bitmap.createScaledBitmap(setButtonPressed,
				(int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		backgroundImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.background);

		// Values of Lemon.boardStyle outside 1..6 use the case-1 images. Slot 14 is the overlay drawn
		// by drawBoard on the selected squares.
		switch (ChessMain.uiinstance.Lemon.boardStyle) {
		case 1:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqp);
			break;
		case 2:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban1);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqp);
			break;
		case 3:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban2);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqp);
			break;
		case 4:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban3);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqp);
			break;
		case 5:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban4);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqp);
			break;
		case 6:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban5);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqingranmen);
			break;

		default:
			boardPattern = BitmapFactory.decodeResource(getResources(),
					R.drawable.lingzhuban);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.qiziqp);
			break;
		}

		// The pattern is scaled to 10.4 cells high, slightly less than the 10.5-cell board image
		// drawn over it.
		boardPattern = Bitmap.createScaledBitmap(boardPattern,
				(int) (cellSize * (9f + 0.5f)),
				(int) (cellSize * 10.4), true);

		// Scales slots 0..14, the 14 loaded piece images plus the overlay, to one cell each.
		for (int i = 0; i < 15; i++)
			pieceBitmaps[i] = Bitmap.createScaledBitmap(pieceBitmaps[i],
					cellSize, cellSize, true);

		if (720.0f < (viewWidth) * ChessMain.uiinstance.m_density
				|| 1280.0f < viewHeight * ChessMain.uiinstance.m_density) {
			backgroundImage = Bitmap.createScaledBitmap(backgroundImage,
					viewWidth, viewHeight, true);
		}

		else {
			backgroundImage = Bitmap.createScaledBitmap(backgroundImage,
					viewWidth, viewHeight, true);
		}
	}

	/**
	 * Maps a board value to a pieceBitmaps slot. Values from 32 up are shifted down by 16 and
	 * marked not red. Red values 16..31 give slots 7..13, and the others give slots 0..6. For
	 * example, 40 becomes 24, slot 11 minus 7, so slot 4.
	 */
	public int pieceToBitmapIndex(int p) {
		boolean red = true;
		if (p >= 32) {
			p -= 16;
			red = false;
		}
		int index = 0;
		switch (p) {
		case 16:
			index = 7;
			break;
		case 17:
		case 18:
			index = 8;
			break;
		case 19:
		case 20:
			index = 9;
			break;
		case 21:
		case 22:
			index = 10;
			break;
		case 23:
		case 24:
			index = 11;
			break;
		case 25:
		case 26:
			index = 12;
			break;
		case 27:
		case 30:
		case 28:
		case 29:
		case 31:
			index = 13;
			break;
		}
		// Slots 0..6 mirror 7..13 for the other side. This matches the order loadBitmaps fills
		// them in.
		if (red)
			return index;
		return index - 7;
	}

	/**
	 * The asset path prefix comes from Lemon.pieceSet, and unlisted values use the case-1 path.
	 * Returns null when the asset cannot be opened.
	 */
	public Bitmap loadBitmap(String resname) {
		Bitmap temp = null;

		int type = ChessMain.uiinstance.Lemon.pieceSet;
		String name = "";

		switch (type) {
		case 2:
			// The prefix is joined directly to the file name. For example, pieceSet 2 and
			// "AI01.aid" give "AlphaBeta/KAI01.aid".
			name = "AlphaBeta/K" + resname;
			break;
		case 1:
			name = "AlphaBeta/A" + resname;
			break;
		case 3:
			name = "easy/E" + resname;
			break;
		default:
			name = "AlphaBeta/A" + resname;
			break;
		}

		try {
			InputStream is = ChessMain.uiinstance.assetManager.open(name);

			temp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return temp;

	}

	public String buildStatsText() {
		String res = "\r\n";
		// Mode 1 adds the level name from Lemon.level (1..4, otherwise empty) and the win, loss
		// and draw counts. Mode 2 returns only titlechess, and any other mode returns a bare line
		// break.
		if (ChessMain.Mode == 1) {
			int playIndex = ChessMain.uiinstance.Lemon.level;
			String levelName = "";
			switch (playIndex) {
			case 1:
				levelName = "初级难度";
				break;
			case 2:
				levelName = "中级难度";
				break;
			case 3:
				levelName = "高级难度";
				break;
			case 4:
				levelName = "超级难度";
				break;
			default:
				break;
			}
			res += levelName;
			res += "\r\n";
			res += "胜利:";
			res += ChessMain.uiinstance.m_WinCount;

			res += "\r\n";
			res += "失败:";
			res += ChessMain.uiinstance.m_FailCount;

			res += "\r\n";
			res += "和棋:";
			res += ChessMain.uiinstance.m_HeCount;

		}
		// Mode 2 replaces the whole text, so even the leading line break is dropped.
		if (ChessMain.Mode == 2) {
			res = ChessMain.uiinstance.titlechess;
		}

		return res;
	}

}
