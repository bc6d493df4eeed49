package com.jalbevex.progresstimesimul;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Surface view that owns the play button and the saved-results list. Every entry point catches and
 * prints its exceptions, so a failure leaves the screen as it was and does not crash.
 */
public class SimulSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    ArtistActivity context;
    Messenger messenger;
    Painter viewFactory;
    GameView.Sprite spriteFactory;
    int screenWidth;
    int screenHeight;
    FileStore resultFile;
    ActionDialog dialogView;
    AppUtils.ResultListView hudLayer;
    AppUtils.PendingTask layoutParams;
    /**
     * Speed factor for the next run. It starts at 1, and the speed dialog only ever sets it to a
     * value from 1 to 150.
     */
    private int speedMultiplier = 1;
    GameView.Sprite anchorButton;
    GameView.Sprite chartHost;

    /**
     * Builds the play button once; later calls do nothing while chartHost is set. anchorButton
     * must already exist, since the button is placed 5% of the screen width past its right edge.
     */
    void setupPlayButton() {
        try {
            if (this.chartHost == null) {
                // Sized from the screen: 40% of the width by 10% of the height. On an 800x1280
                // screen that is 320x128.
                this.chartHost = this.spriteFactory.render(R.drawable.btn_play, percent(this.screenWidth, 40), percent(this.screenHeight, 10), 2);
                this.chartHost.setPosition(this.anchorButton.bounds.getRight() + percent(this.screenWidth, 5), percent(this.screenHeight, 85));
                this.chartHost.setTouchListener(new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            if (layoutParams != null) {
                                // A run is in progress: offer to stop it
                                ConfirmDialog cDlg = new ConfirmDialog(context);
                                cDlg.positiveAction = new DialogAction();
                                cDlg.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            pauseSimulation();
                                            messenger.showMessage("작업 공정을 중단하였습니다");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                                cDlg.show(false, 0, "작업 공정 진행 중...", "작업 공정을 중단하시겠습니까?", "중 단", "닫 기");
                            } else {
                                // With ads on and no network, the tap is refused before any dialog
                                // opens. Otherwise the interstitial starts loading now so it has
                                // the 2-second wait below to be ready.
                                if (context.adsEnabled) {
                                    if (!AppUtils.isNetworkAvailable(context)) {
                                        messenger.showToast("광고 로딩 실패...인터넷 연결 후 다시 시도해 주십시오");
                                        return;
                                    } else if (!messenger.adFree && context.interstitialAd == null) {
                                        context.loadInterstitialAd();
                                    }
                                }
                                // Dispose of any earlier wait dialog so repeated taps do not stack
                                // dialogs.
                                if (dialogView != null) {
                                    dialogView.dispose();
                                }
                                dialogView = new ActionDialog(context);
                                View[] dialogParams = new View[]{viewFactory.createTextView("작업 준비 중입니다.\n잠시 기다려 주십시오...\n")};
                                dialogView.show(false, 0, "잠시 후 광고", null, null, null, dialogParams);
                                AppUtils.DelayedAction delayedAction = new AppUtils.DelayedAction();
                                delayedAction.finishListener = new AppUtils.FinishListener() {
                                    @Override
                                    public void onFinish(AppUtils.ArgList<Object> args) {
                                        try {
                                            // The wait dialog is cleared to null so the next tap
                                            // does not dispose it again.
                                            if (dialogView != null) {
                                                dialogView.dispose();
                                                dialogView = null;
                                            }
                                            // The network is checked again because it may have
                                            // dropped during the wait. This check also skips
                                            // ad-free users, which the first check did not.
                                            if (context.adsEnabled && !messenger.adFree) {
                                                if (!AppUtils.isNetworkAvailable(context)) {
                                                    messenger.showToast("광고 로딩 실패...인터넷 연결 후 다시 시도해 주십시오");
                                                    return;
                                                } else if (context.interstitialAd == null) {
                                                    context.loadInterstitialAd();
                                                }
                                            }
                                            ActionDialog speedDialog = new ActionDialog(context);
                                            View[] dialogParams = new View[]{viewFactory.createTextView("새로운 배속을 설정하려면 배속을 입력하고 [시작] 메뉴를 선택해 주세요.\n최소 1배속, 최대 150배속\n(배속이 빠를수록 결과값 오차 범위가 넓어집니다)\n\n* 현재 설정된 배속: " + speedMultiplier + "배속"), viewFactory.createEditText(" [ 옵션: 새로운 배속 입력 칸 ]")};
                                            speedDialog.positiveAction = new AppUtils.Action();
                                            speedDialog.positiveAction.touchListener = new AppUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        String value = (String) args.get(0);
                                                        // An empty entry keeps the current speed and still
                                                        // restarts the run.
                                                        if (AppUtils.hasText(value)) {
                                                            int nSpeed = AppUtils.toInt(AppUtils.normalizeNumber(value));
                                                            // Out-of-range entries return before
                                                            // restartSimulation, so nothing is restarted and
                                                            // speedMultiplier keeps its old value.
                                                            if (nSpeed < 1) {
                                                                messenger.showToast("실패: 잘못된 배속이 입력되었습니다");
                                                                return;
                                                            }
                                                            if (nSpeed > 150) {
                                                                messenger.showAlert("150배속을 초과하여 셋팅할 수 없습니다");
                                                                return;
                                                            }
                                                            if (nSpeed != speedMultiplier) {
                                                                speedMultiplier = nSpeed;
                                                                // The label and its offsets are set up only the
                                                                // first time. Later speed changes just rewrite the
                                                                // text, so the offsets do not build up.
                                                                if (chartHost.label == null) {
                                                                    chartHost.setLabelStyle(3.0F, -1);
                                                                    chartHost.label = new AppUtils.TextLabel("배속");
                                                                    GameView.Sprite sprite = chartHost;
                                                                    sprite.offsetX += percent(screenWidth, 6);
                                                                    sprite = chartHost;
                                                                    sprite.offsetY += percent(screenHeight, 1);
                                                                }
                                                                chartHost.label.set(0, speedMultiplier + "배속");
                                                            }
                                                        }
                                                        // The run restarts even when the speed is unchanged.
                                                        restartSimulation();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            };
                                            speedDialog.extraAction = new AppUtils.Action();
                                            speedDialog.extraAction.touchListener = new AppUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        showSavedResults();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            };
                                            speedDialog.show(false, R.drawable.icon_play, null, "시 작", "취 소", "이전 작업 결과", dialogParams);
                                            // The ad is shown after the speed dialog is put up, so
                                            // it appears over that dialog.
                                            if (context.adsEnabled && !messenger.adFree && context.interstitialAd != null) {
                                                context.interstitialAd.show();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                                // After a 2000 ms wait, the wait dialog is swapped for the speed
                                // dialog.
                                delayedAction.run(2000L);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the saved results as a tappable list, one item per line of rescol.dat. It is called
     * again after a delete to rebuild the list from the file.
     */
    void showSavedResults() {
        try {
            // Dispose of the open list first, so a refresh replaces it rather than adding a second
            // one.
            if (this.hudLayer != null) {
                this.hudLayer.dispose();
                this.hudLayer = null;
            }
            if (AppUtils.fileExists(this.messenger.dataDir + "rescol.dat")) {
                // The file handle is created lazily and then reused. The delete handler creates it
                // the same way in case this method never ran.
                if (this.resultFile == null) {
                    this.resultFile = new FileStore(this.messenger.dataDir, "rescol.dat");
                }
                AppUtils.TextLabel history = this.resultFile.readLines();
                // A null result from an existing file is reported the same way as a missing file.
                if (history == null) {
                    this.messenger.showToast("실패: 저장된 작업 결과가 없습니다");
                    return;
                }
                final String[] items2 = history.toArray();
                // The list is 82% of the screen height, and line 247 places it 14% down the
                // screen.
                this.hudLayer = new AppUtils.ResultListView(this.context.rootLayout, this.chartHost, this.screenWidth, percent(this.screenHeight, 82));
                this.hudLayer.itemAction = new AppUtils.Action();
                this.hudLayer.itemAction.args = new AppUtils.ArgList<>();
                // Slot 1 carries the item array to the tap listener. The listener reads the tapped
                // index from slot 0.
                this.hudLayer.itemAction.args.set(1, items2);
                this.hudLayer.itemAction.touchListener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            final int id = (Integer) args.get(0);
                            String[] items = (String[]) args.get(1);
                            ConfirmDialog cDlg = new ConfirmDialog(context);
                            // Copy the selected result to the clipboard
                            cDlg.positiveAction = new DialogAction();
                            // The index and array go through each action's args, and every nested
                            // listener reads them back from there.
                            cDlg.positiveAction.args = new AppUtils.ArgList<>();
                            cDlg.positiveAction.args.add(id);
                            cDlg.positiveAction.args.add(items);
                            cDlg.positiveAction.argsListener = new DialogAction.DialogEventListenerWithArgs() {
                                @Override
                                public void onEvent(AppUtils.ArgList<Object> args) {
                                    try {
                                        int id = (Integer) args.get(0);
                                        String[] items = (String[]) args.get(1);
                                        ClipboardWriter cbw = new ClipboardWriter(context);
                                        cbw.copyText(items[id]);
                                        cbw.dispose();
                                        (new ConfirmDialog(context)).show(true, "성공", "* 다른 곳에 붙여넣기하여 사용하세요\n* 복사된 문자열:\n\n" + items[id], "확 인");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            // Delete the selected result after a second confirmation
                            cDlg.extraAction = new DialogAction();
                            cDlg.extraAction.args = new AppUtils.ArgList<>();
                            cDlg.extraAction.args.add(id);
                            cDlg.extraAction.args.add(items);
                            cDlg.extraAction.argsListener = new DialogAction.DialogEventListenerWithArgs() {
                                @Override
                                public void onEvent(AppUtils.ArgList<Object> args) {
                                    try {
                                        int id = (Integer) args.get(0);
                                        final String[] items = (String[]) args.get(1);
                                        ConfirmDialog cDlg = new ConfirmDialog(context);
                                        cDlg.positiveAction = new DialogAction();
                                        cDlg.positiveAction.args = new AppUtils.ArgList<>();
                                        cDlg.positiveAction.args.add(id);
                                        cDlg.positiveAction.args.add(items);
                                        cDlg.positiveAction.argsListener = new DialogAction.DialogEventListenerWithArgs() {
                                            @Override
                                            public void onEvent(AppUtils.ArgList<Object> args) {
                                                try {
                                                    int id = (Integer) args.get(0);
                                                    String[] items = (String[]) args.get(1);
                                                    if (resultFile == null) {
                                                        resultFile = new FileStore(messenger.dataDir, "rescol.dat");
                                                    }
                                                    // removeLine works on the same line index as items.
                                                    // This holds because the list is always rebuilt from
                                                    // the file after a delete.
                                                    if (resultFile.removeLine(id)) {
                                                        // items is the array from before the delete, so
                                                        // items[id] is still the removed text here.
                                                        messenger.showToast("성공: 삭제된 항목:\n\"" + items[id] + "\"");
                                                        // Rebuild the list so the indices match the file
                                                        // again. Without this, the next delete would use
                                                        // stale positions.
                                                        showSavedResults();
                                                        return;
                                                    } else {
                                                        messenger.showError(2323, "삭제 실패");
                                                        return;
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        };
                                        cDlg.show(false, 0, "삭제 최종 확인", "* 선택된 항목:\n" + items[id] + "\n\n위 항목을 정말로 삭제하시겠습니까?", "삭 제", "취 소");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            cDlg.show(false, " ", "* 선택된 항목:\n\n" + items[id], "복 사", "취 소", "삭 제");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                this.hudLayer.show(0.0F, percent(this.screenHeight, 14), items2, true, 0);
                // Runs only after the list is shown.
                compactTouchSprites();
                return;
            }
            // Reached only when rescol.dat does not exist.
            this.messenger.showToast("실패: 저장된 작업 결과가 없습니다");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
