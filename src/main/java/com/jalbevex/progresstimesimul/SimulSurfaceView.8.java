package com.jalbevex.progresstimesimul;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Holds the file list, the result list and the phase timers; showFileList and applyTimeTable
 * rebuild them in place.
 */
public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	AppUtils.ResultListView bl;
	PhaseTimer[] pt;
	AppUtils.ResultListView rv;
	String boardText;
	String savedFileName;
	long elapsedMillis;
	Messenger ms;
	int screenWidth;
	int screenHeight;
	FileExplorerActivity context;
	GameView.Sprite bt;

	/**
	 * A null list only shows a message and leaves the current lists on screen.
	 */
	void showFileList(String[] e) {
		try {
			if (e == null) {
				ms.showMessage("\uc2e4\ud328: \ubd88\ub7ec\uc62c \ubaa9\ub85d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
				return;
			}
			// Both lists are released before a new one is built, so only one list is shown at a
			// time.
			if (bl != null) {
				bl.release();
				bl = null;
			}
			if (rv != null) {
				rv.release();
				rv = null;
			}
			bl = new AppUtils.ResultListView(context.surface, bt, screenWidth, percent(screenHeight, 60));
			bl.action = new AppUtils.Action();
			bl.action.args = new AppUtils.ArgList<Object>();
			// The names go in slot 1 because the touch listener reads the touched index from slot
			// 0 and the names from slot 1.
			bl.action.args.set(1, e);
			bl.action.touchListener = new AppUtils.TouchListener() {
				@Override
				public void onTouchEvent(AppUtils.ArgList<Object> args) {

					try {
						int index = (Integer) args.get(0);
						final String[] lines = (String[]) args.get(1);

						final ConfirmDialog dialog = new ConfirmDialog(SimulSurfaceView.this.context);
						dialog.firstButtonAction = new DialogAction();
						dialog.firstButtonAction.args = new AppUtils.ArgList<Object>();
						// The chosen name is copied into the dialog's arguments so its buttons
						// don't depend on the list that opened it.
						dialog.firstButtonAction.args.add(lines[index]);
						dialog.firstButtonAction.listener = new DialogAction.DialogEventListenerWithArgs() {

							@Override
							public void onEvent(AppUtils.ArgList<Object> args) {
								try {
									String name = (String) args.get(0);
									String path = SimulSurfaceView.this.ms.basePath + "tsp/";

									if (AppUtils.fileExists(path + name)) {
										final AppUtils.TextLabel container = new FileStore(path, name).load();

										if (container == null) {
											SimulSurfaceView.this.ms.showMessage("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
										} else {
											// the first entry opens a new item
											container.insert(0, "<\ud56d\ubaa9 \ucd94\uac00>");
											String[] plgds = container.toStringArray();
											// The file list is released before refreshEntries so
											// the loaded entries replace it.
											if (SimulSurfaceView.this.bl != null) {
												SimulSurfaceView.this.bl.release();
												SimulSurfaceView.this.bl = null;
											}
											SimulSurfaceView.this.savedFileName = name;
											SimulSurfaceView.this.refreshEntries(plgds, null);

										}
									} else {
										SimulSurfaceView.this.ms.showMessage("\uc2e4\ud328: \ud574\ub2f9 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						// Deleting asks twice: this button only opens a second confirmation
						// dialog.
						dialog.thirdButtonAction = new DialogAction();
						dialog.thirdButtonAction.args = new AppUtils.ArgList<Object>();
						dialog.thirdButtonAction.args.set(0, lines[index]);
						dialog.thirdButtonAction.listener = new DialogAction.DialogEventListenerWithArgs() {

							@Override
							public void onEvent(AppUtils.ArgList<Object> args) {
								try {
									String name = (String) args.get(0);

									final ConfirmDialog dialog2 = new ConfirmDialog(SimulSurfaceView.this.context);
									dialog2.firstButtonAction = new DialogAction();
									dialog2.firstButtonAction.args = new AppUtils.ArgList<Object>();
									dialog2.firstButtonAction.args.set(0, name);
									dialog2.firstButtonAction.listener = new DialogAction.DialogEventListenerWithArgs() {

										@Override
										public void onEvent(AppUtils.ArgList<Object> args) {
											try {
												String name = (String) args.get(0);
												String path = SimulSurfaceView.this.ms.basePath + "tsp/";

												if (AppUtils.fileExists(path + name)) {
													if (AppUtils.deleteFile(path + name)) {
														SimulSurfaceView.this.ms.showMessage("\uc131\uacf5: \uc0ad\uc81c\ud558\uc600\uc2b5\ub2c8\ub2e4");
														// After a deletion the folder is listed again and
														// showFileList rebuilds the list, so the deleted
														// name disappears.
														String[] e = AppUtils.listFiles(SimulSurfaceView.this.ms.basePath + "tsp/",
																	"tsp");
														if (e == null) {
															SimulSurfaceView.this.ms.showMessage("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
														} else {
															SimulSurfaceView.this.showFileList(e);
														}

													} else {
														SimulSurfaceView.this.ms.showErrorCode(3829);
													}
												} else {
													SimulSurfaceView.this.ms.showAlert("\ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									dialog2.showTwoButtons(false, 0, "\uc0ad\uc81c \ucd5c\uc885 \ud655\uc778",
												name + " \ud30c\uc77c\uc744 \uc815\ub9d0\ub85c \uc0ad\uc81c\ud560\uae4c\uc694?", "\uc0ad \uc81c", "\ucde8 \uc18c");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						dialog.showThreeButtons(false, " ", "* \uc120\ud0dd\ub41c \ud30c\uc77c:\n\n" + lines[index], "\uc5f4 \uae30", "\ucde8 \uc18c", "\uc0ad \uc81c");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			bl.showList(0.0F, percent(screenHeight, 20), e, true, 0);
			compactTouchSprites();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void applyTimeTable(String[] elems) {
		try {
			if (elems == null) {
				ms.showMessage("\uc2e4\ud328: \uc801\uc6a9\ud560 \uc2dc\uac04\ub300\ubcc4 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
				return;
			}

			// Any exception below is caught and printed, so pt may stay null or be only partly
			// filled.
			if (pt != null) {
				for (int i = 0; i < pt.length; i++) {
					pt[i] = null;
				}
				pt = null;
			}

			// the first line is a header, so timers start at line 1
			pt = new PhaseTimer[(elems.length - 1)];
			AppUtils.TimeFormatter fm = new AppUtils.TimeFormatter();
			long count = 0;

			// i walks the input lines and j the timers, so j is always i - 1.
			for (int i = 1, j = 0; i < elems.length; i++, j++) {

				// Each line needs at least two fields, a time and a count; with four fields, the
				// third is a lap slot from 1 to 3 and the fourth is that lap's time.
				String[] data = AppUtils.splitFields(elems[i]);

				fm.setText(data[0]);
				fm.computeMillis();
				int cases = AppUtils.parseInt(data[1]);
				count += cases;
				pt[j] = new PhaseTimer();
				pt[j].startTime = pt[j].totalTime = fm.millis;

				if (data.length == 4) {
					if (pt[j].lapTimes == null) {
						pt[j].lapTimes = new long[3];
					}

					int time = AppUtils.parseInt(data[2]);
					// The formatter is reused, so it is reset before each new text.
					fm.reset();
					fm.setText(data[3]);
					fm.computeMillis();
					pt[j].lapTimes[time - 1] = fm.millis;
				}
				pt[j].lapCount = cases;
				fm.reset();
			}

			elapsedMillis = 0;

			bt.animation.setFrame(1);
			showStatusText(null);

			if (rv != null) {
				rv.release();
				rv = null;
			}
			// count is the sum of the second fields; for counts 3 and 5 the board shows 8.
			if (boardText != null)
				boardText += "\n\n* \ucd1d \uac1c\uc218: " + count + "\uac1c";

			ms.showMessage("\uc131\uacf5: \uc801\uc6a9\ud558\uc600\uc2b5\ub2c8\ub2e4");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
