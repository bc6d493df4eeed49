package com.jalbevex.progresstimesimul;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    FileExplorerActivity context;
    GameView.Sprite spriteFactory;
    ViewFactory viewFactory;
    Messenger messenger;
    AppUtils.ResultListView backgroundImage;
    
    GameView.Sprite focusedSprite;
    
    
    private int unitCount = 1;
    ButtonPanel[] lanes;
    int screenWidth;
    int screenHeight;
    
    
    void showSaveButton() {
        try {
            // 파일 저장 버튼 생성
            if (focusedSprite == null) {
                GameView.Sprite sprite = spriteFactory.createButton(R.drawable.btn_save,
                    percent(screenWidth, 20), percent(screenHeight, 10));
                this.focusedSprite = sprite;
                // Sits at the right edge with a gap of 2% of the width, 85% down. For a 1000x2000
                // screen and a 200-wide sprite, x = 1000 - 200 - 20 = 780 and y = 1700.
                sprite.moveTo(screenWidth - sprite.getWidth() - percent(screenWidth, 2), percent(screenHeight, 85));
                focusedSprite.setTouchListener(new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                        try {
                            String content = describeSessions();
                            // With nothing to describe, there is nothing to save, so the dialog
                            // offers loading a stored process or picking an external .prc file
                            // instead.
                            if (AppUtils.isEmpty(content)) {
                                ConfirmDialog dialog = new ConfirmDialog(context);
                                dialog.okAction = new DialogAction();
                                dialog.okAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            loadFiles();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.cancelAction = new DialogAction();
                                dialog.cancelAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            messenger.showMessage(".prc 파일을 선택해주세요");
                                            
                                            context.openFileChooser(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.show(false, " ", " ",
                                    "공정 불러오기", "외부 공정 불러오기", "취 소");
                            } else {
                                ActionDialog dialog = new ActionDialog(context);
                                View[] extra = {
                                    viewFactory.createLabel(
                                        "작업 공정의 이름을 입력하고 [저장] 메뉴를 선택하면 현재 공정이 저장됩니다."
                                        + "\n아무것도 입력하지 않으면 이름을 현재 시간으로 설정합니다"
                                    ),
                                    viewFactory.createHint(
                                        " [ 옵션: 작업 공정 이름 입력 칸 ]"
                                    )
                                };
                                dialog.confirmAction = new AppUtils.Action();
                                dialog.confirmAction.touchListener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                                        try {
                                            String filename = (String) params.get(0);
                                            saveToFile(filename);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.cancelAction = new AppUtils.Action();
                                dialog.cancelAction.touchListener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                                        try {
                                            loadFiles();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.optionAction = new AppUtils.Action();
                                dialog.optionAction.args = new AppUtils.ArgList<>();
                                // Slot 1 carries the description. The listener below reads slot 0
                                // as the file name and slot 1 as this content.
                                dialog.optionAction.args.set(1, content);
                                dialog.optionAction.touchListener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                                        try {
                                            final String filename = (String) params.get(0);
                                            final String content = (String) params.get(1);
                                            ConfirmDialog confirm = new ConfirmDialog(context);
                                            confirm.okAction = new DialogAction();
                                            confirm.okAction.args = new AppUtils.ArgList<>();
                                            confirm.okAction.args.add(filename);
                                            confirm.okAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                                                @Override
                                                public void onEvent(AppUtils.ArgList<Object> params) {
                                                    try {
                                                        String filename = (String) params.get(0);
                                                        saveToFile(filename);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            // Saving is confirmed a second time here. The file
                                            // name travels in slot 0 of the ok action's arguments.
                                            confirm.show(true, 0, " ",
                                                "* 저장될 내용:\n"
                                                + "* 작업 단위의 개수: " + unitCount + content,
                                                "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.show(false, R.drawable.btn_save, null, "[ 저 장 ]",
                                    "저장될 내용", "공정 불러오기",
                                    extra
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    void saveToFile(String filename) {
        try {
            // A blank name is replaced by the default name before the extension is added. The
            // duplicate check therefore sees the final name.
            filename = (AppUtils.isEmpty(filename) ? AppUtils.defaultName() : filename);
            filename += ".prc";
            // x is the byte offset handed with each field. The header holds two 4-byte ints: the
            // unit count at 0 and the lane count at 4. Each lane then takes 24 bytes.
            int x = 0;
            String dest = messenger.rootPath + "prc/";
            // An existing file is never overwritten. The user must choose another name.
            if (AppUtils.exists(dest + filename)) {
                messenger.showMessage("실패: 같은 이름의 공정이 존재합니다\n다른 이름으로 설정해 주세요");
            } else {
                String error = AppUtils.validateNumber(unitCount, dest, filename, x);
                if (AppUtils.hasError(error)) {
                    messenger.showError(error);
                } else {
                    x += 4;
                    // Only non-null lanes are counted, matching the lanes written in the loop
                    // below. Gaps in the array take no space.
                    int numLanes = 0;
                    for (int y = 0; y < lanes.length; y++) {
                        if (lanes[y] != null) {
                            numLanes++;
                        }
                    }
                    error = AppUtils.validateNumber(numLanes, dest, filename, x);
                    if (AppUtils.hasError(error)) {
                        messenger.showError(error);
                    } else {
                        x += 4;
                        // Per lane, the order is elapsed (8), capacity (4), noteSpeed (4),
                        // baseTime (8). With two lanes, the second starts at 8 + 24 = 32 and ends
                        // at 56.
                        for (int i = 0; i < lanes.length; i++) {
                            if (lanes[i] != null) {
                                error = AppUtils.validateTime(lanes[i].elapsed, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    // The first failing field stops the save, so the success
                                    // message is not shown.
                                    return;
                                }
                                x += 8;
                                error = AppUtils.validateNumber(lanes[i].capacity, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 4;//int
                                error = AppUtils.validateNumber(lanes[i].noteSpeed, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 4;
                                error = AppUtils.validateTime(lanes[i].baseTime, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 8;//long
                            }
                        }
                        // Reached only after every lane field has passed.
                        messenger.showMessage("성공: 저장하였습니다");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns null when lanes is null or an exception is thrown. Returns an empty string when no
     * lane has notes. Otherwise each lane block starts with a newline.
     */
    String describeSessions() {
        String result = null;
        try {
            StringBuilder builder = new StringBuilder();
            if (lanes != null) {
                AppUtils.TimeFormatter formatter;
                for (int i = 0; i < lanes.length; i++) {
                    // Lanes without notes are left out here, even though saveToFile still counts
                    // them.
                    if (lanes[i] != null && lanes[i].notes != null) {
                        formatter = new AppUtils.TimeFormatter();
                        formatter.setTime(lanes[i].elapsed);
                        formatter.format();
                        String text = formatter.getText();
                        // An empty formatted time is shown as the unset label instead of a blank.
                        text = (AppUtils.isEmpty(text) ? "미설정" : text);
                        // The number comes from the array index, so a skipped slot leaves a gap in
                        // the numbering.
                        builder.append("\n* " + (i + 1) + "번째 공정\n진입 시간: " + text);
                        builder.append("\n대기 가능 개수: " + lanes[i].capacity + "개");
                        builder.append("\n기어 개수: " + lanes[i].noteSpeed + "개");
                        // The same formatter is reused for the work time, so it is cleared first.
                        formatter.reset();
                        formatter.setTime(lanes[i].baseTime);
                        formatter.format();
                        text = formatter.getText();
                        text = (AppUtils.isEmpty(text) ? "미설정" : text);
                        builder.append("\n작업 시간: " + text);
                    }
                }
                result = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    void loadFiles() {
        try {
            // 확인: 이전의 이미지 해제처리
            AppUtils.ResultListView view = backgroundImage;
            if (view != null) {
                view.release();
                backgroundImage = null;
            }
            
            String[] ss = AppUtils.listFiles(messenger.rootPath + "prc/", "prc");
            // A null listing is reported as having no saved processes, and no list is opened.
            if (ss == null) {
                messenger.showMessage("실패: 저장된 작업 공정이 없습니다");
            } else {
                showProcessList(ss);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
