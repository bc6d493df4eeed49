package com.jalbevex.progresstimesimul;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that is its own SurfaceHolder callback and lays out at most three process lanes,
 * each shown as a tappable sprite.
 */
public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    public RenderThread renderThread;

    FileExplorerActivity context;
    int screenWidth, screenHeight;

    GameView.Sprite spriteFactory;
    GameView.Sprite focusedSprite;
    Messenger messenger;

    Lane[] lanes;
    int laneCount;

    private int unitCount = 1;

    boolean paused;
    long animationDuration;

    private int contentHeight;

    String currentFileName;

    AppUtils.ArgList<GameView.Sprite> itemList;

    AppUtils.ResultListView backgroundImage;

    /**
     * The file is two ints (unit count, process count) followed by 24 bytes per process, so
     * process i starts at byte 8 + 24*i; the third one starts at byte 56.
     */
    void loadProcess(String path) {
        try {
            if (!AppUtils.fileExists(path)) {
                messenger.showToast("실패: 파일이 존재하지 않습니다");
                return;
            }

            // 헤더: 단위 수(int), 공정 수(int). 이후 공정마다 long, int, int, long 순서로 기록됨
            int simulCount = AppUtils.readInt(path, 0);

            int count = AppUtils.readInt(path, Integer.BYTES);
            // A count below one is rejected before anything is released or cleared, so the current
            // layout stays on screen.
            if (count < 1) {
                messenger.showToast("실패: 저장된 작업 공정이 없습니다");
                return;
            }

            // The file list view is released before the lanes are rebuilt in its place.
            if (backgroundImage != null) {
                backgroundImage.release();
                backgroundImage = null;
            }

            // The lane array has three slots, so records past the third are never read.
            if (count > 3) {
                count = 3;
            }

            clearStations();

            // Lane objects are reused across loads and updated in place rather than replaced.
            if (lanes == null) {
                lanes = new Lane[3];
            }

            laneCount = count;

            // Starts at 50 and adds capacity plus speed for each lane; lanes (10, 5) and (20, 3)
            // give 50 + 15 + 23 = 88.
            contentHeight = 50;

            // Sprites are 20% of the width wide and sit at 7%, 37% and 67% of it.
            int startX = percent(screenWidth, 7);
            int offset = Integer.BYTES * 2;

            for (int i = 0; i < count; ++i) {

                long st = AppUtils.readLong(path, offset);
                offset += Long.BYTES;

                int qCap = AppUtils.readInt(path, offset);
                offset += Integer.BYTES;

                int simSpd = AppUtils.readInt(path, offset);
                offset += Integer.BYTES;

                long bst = AppUtils.readLong(path, offset);
                offset += Long.BYTES;

                if (lanes[i] == null) {
                    lanes[i] = new Lane(bst, simSpd, qCap, i, st);
                } else {
                    lanes[i].startDelay = st;
                    // The elapsed time is reset to the new start delay so a reused lane does not
                    // carry over progress.
                    lanes[i].elapsed = lanes[i].startDelay;
                    lanes[i].capacity = qCap;
                    lanes[i].noteSpeed = simSpd;
                    lanes[i].startTime = bst;
                    // The base time is reset to the new start time.
                    lanes[i].baseTime = lanes[i].startTime;
                }

                // The queue is created only when missing, so a reused lane's queue keeps the
                // capacity it was built with.
                if (lanes[i].queue == null) {
                    lanes[i].queue = new AppUtils.BoundedQueue<>(lanes[i].capacity);
                }

                // Only the first lane's start delay sets the animation duration.
                if (i == 0) {
                    animationDuration = st;
                }

                contentHeight += qCap + simSpd;

                lanes[i].index = i;
                lanes[i].sprite = spriteFactory.createSprite(R.drawable.process, percent(screenWidth, 20), percent(screenHeight, 10));
                lanes[i].sprite.setPosition(startX, percent(screenHeight, 10));
                startX += percent(screenWidth, 30);

                lanes[i].sprite.action = new AppUtils.Action();
                lanes[i].sprite.action.args = new AppUtils.ArgList<>();
                // The lane index goes into argument slot 0 so the listener can read it back
                // without capturing the loop variable.
                lanes[i].sprite.action.args.set(0, i);

                lanes[i].sprite.action.listener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            int index = (int)args.get(0);

                            // Debug info is shown only while paused, and the dialog below still
                            // opens afterwards.
                            if (paused) {
                                showProcessDebugInfo(index);
                            }

                            // Lane 0 takes a time input; every other lane opens the process
                            // dialog.
                            if (index == 0) {
                                promptTimeInput(lanes[index]);
                            } else {
                                showProcessDialog(lanes[index]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                itemList.addItem(lanes[i].sprite);

                buildCells(lanes[i]);
            }

            // A stored unit count below one is raised to one.
            if (simulCount < 1) simulCount = 1;

            unitCount = simulCount;
            setUnitCount(unitCount);

            setupPlayButton();

            currentFileName = AppUtils.baseName(AppUtils.splitPath(path)[1]);

            messenger.showToast("성공: 작업 공정을 불러왔습니다");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the saved process files in a list; tapping one opens a dialog whose actions load,
     * delete or rename it.
     */
    void showProcessList(final String[] items) {
        try {
            backgroundImage = new AppUtils.ResultListView(context.rootLayout, focusedSprite, screenWidth, percent(screenHeight, 82));
            backgroundImage.action = new AppUtils.Action();
            backgroundImage.action.args = new AppUtils.ArgList<>();
            // Slot 0 is read back as the tapped index, so the file names are kept in slot 1.
            backgroundImage.action.args.set(1, items);
            backgroundImage.action.listener = new AppUtils.TouchListener() {
                @Override
                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                    try {
                        int index = (int)args.get(0);
                        String[] strs = (String[])args.get(1);
                        String fileName = strs[index];

                        ConfirmDialog dialog = new ConfirmDialog(context);

                        dialog.firstAction = new DialogAction();
                        dialog.firstAction.args = new AppUtils.ArgList<>();
                        dialog.firstAction.args.add(fileName);

                        dialog.firstAction.listener = new DialogAction.DialogEventListenerWithArgs() {
                            @Override
                            public void onEvent(AppUtils.ArgList<Object> args) {
                                try {
                                    String fn = (String)args.get(0);

                                    // Saved processes are kept in the prc folder under the data
                                    // directory.
                                    String fp = messenger.dataDir + "prc/";

                                    loadProcess(fp + fn);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        dialog.secondAction = new DialogAction();
                        dialog.secondAction.args = new AppUtils.ArgList<>();
                        dialog.secondAction.args.add(fileName);

                        dialog.secondAction.listener = new DialogAction.DialogEventListenerWithArgs() {
                            @Override
                            public void onEvent(AppUtils.ArgList<Object> args) {
                                try {
                                    String tName = (String)args.get(0);

                                    // Deleting asks for a second confirmation before the file is
                                    // removed.
                                    ConfirmDialog dialog = new ConfirmDialog(context);
                                    dialog.firstAction = new DialogAction();
                                    dialog.firstAction.args = new AppUtils.ArgList<>();
                                    dialog.firstAction.args.add(tName);

                                    dialog.firstAction.listener = new DialogAction.DialogEventListenerWithArgs() {
                                        @Override
                                        public void onEvent(AppUtils.ArgList<Object> args) {
                                            try {
                                                String fName = (String)args.get(0);
                                                String fp = messenger.dataDir + "prc/";

                                                if (AppUtils.deleteFile(fp + fName)) {
                                                    messenger.showToast("삭제 성공");
                                                    // The list is reloaded so the deleted file
                                                    // disappears from it.
                                                    loadFiles();
                                                } else {
                                                    messenger.showCodeMessage(1100, "삭제 실패");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    };

                                    dialog.show(false, 0, "최종 확인", "* 삭제할 작업 공정:\n" + tName + "\n\n이 작업 공정을 정말로 삭제하시겠습니까?", "삭 제", "취 소");

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        dialog.thirdAction = new DialogAction();
                        dialog.thirdAction.args = new AppUtils.ArgList<>();
                        // Both the index and the array are passed along so the rename handler can
                        // resolve the original file name.
                        dialog.thirdAction.args.add(index);
                        dialog.thirdAction.args.add(strs);

                        dialog.thirdAction.listener = new DialogAction.DialogEventListenerWithArgs() {
                            @Override
                            public void onEvent(AppUtils.ArgList<Object> args) {
                                try {
                                    int index = (int)args.get(0);
                                    String[] sFiles = (String[])args.get(1);

                                    String tName = AppUtils.baseName(sFiles[index]);

                                    AppUtils.SaveDialog dialog = new AppUtils.SaveDialog(context);

                                    dialog.listener = new AppUtils.FinishListener() {
                                        @Override
                                        public void onFinish(AppUtils.ArgList<Object> args) {
                                            try {
                                                String nName = (String)args.get(0);

                                                // Empty input and names with characters that cannot
                                                // be used in a file name are both rejected before
                                                // any file is touched.
                                                if (AppUtils.isEmpty(nName)) {
                                                    messenger.showToast("실패: 아무것도 입력되지 않았습니다");
                                                } else if (AppUtils.isValidName(nName)) {

                                                    // The name is entered without an extension; .prc is
                                                    // appended here.
                                                    nName = nName + ".prc";

                                                    String exists = messenger.dataDir + "prc/" + nName;
                                                    // An existing file with the new name is never
                                                    // overwritten.
                                                    if (!AppUtils.fileExists(exists)) {
                                                        String oldPath = messenger.dataDir + "prc/" + sFiles[index];
                                                        String newPath = messenger.dataDir + "prc/" + nName;

                                                        String result = AppUtils.renameFile(oldPath, newPath);

                                                        if (AppUtils.isSuccess(result)) {
                                                            messenger.showToast("성공: 변경하였습니다");
                                                            loadFiles();
                                                        } else {
                                                            messenger.showError(result);
                                                        }
                                                    } else {
                                                        messenger.showError("동일한 이름의 공정이 이미 존재합니다.\n다른 이름으로 변경하여 주십시오.");
                                                    }

                                                } else {
                                                    messenger.showError("파일로 저장할 수 없는 문자가 포함되어 있습니다.\n가능하면 특수 문자는 제외하고 한글, 영문 또는 숫자로 구성하여 주십시오.");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    };

                                    dialog.show(true, "이름 변경", "* 대상 항목:\n" + tName + "\n\n새로운 이름을 작성하고 [저장] 메뉴를 선택하세요", "저 장", "취 소");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        dialog.showThreeButtons(false, " ", "* 선택된 작업 공정 :\n\n" + fileName, "불러오기", "이름 변경", "삭 제");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The list is placed 14% down the screen and is 82% of its height tall.
            backgroundImage.show(0.0F, percent(screenHeight, 14), items, true, 0);

            compactTouchSprites();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates only lane 0, with the default constructor; the other slots are left as they are
     * until a process is loaded.
     */
    public void setupViews() {
        try {
            if (lanes == null) {
                lanes = new Lane[3];
            }

            lanes[0] = new Lane();
            lanes[0].index = 0;
            lanes[0].sprite = spriteFactory.createSprite(R.drawable.process, percent(screenWidth, 20), percent(screenHeight, 10));
            lanes[0].sprite.setPosition(percent(screenWidth, 7), percent(screenHeight, 10));
            lanes[0].sprite.action = new AppUtils.Action();
            lanes[0].sprite.action.listener = new AppUtils.TouchListener() {
                @Override
                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                    try {
                        // Lanes may be null when the touch arrives, in which case null is passed
                        // on.
                        if (lanes != null) {
                            promptTimeInput(lanes[0]);
                        } else {
                            promptTimeInput(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            itemList.addItem(lanes[0].sprite);

            String path = messenger.dataDir + "firstrun.dat";
            // The first-run flag is written once with value 1, only when the file does not exist
            // yet.
            if (!AppUtils.fileExists(path)) {
                AppUtils.writeFlag((byte)1, messenger.dataDir, "firstrun.dat", 0);
            }

            // The render thread is created here but this method does not start it.
            renderThread = new RenderThread(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
