package com.jalbevex.progresstimesimul;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

    public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
        AppUtils.TimeFormatter timeFormatter;
        StatsRecord[] statsRecords;
        private int phaseIndex;
        boolean running;
        SpriteScene.Sprite canvas;
        int releaseCount;
        private int stepCount;
        boolean hasRecords;
        int outputCount;
        Lane[] lanes; // 작업 공정 배열
        boolean finished;//작업종료
        SpritePool<SpriteScene.Sprite> MPDelay;
        AppUtils.PendingTask pendingTask;
        int pendingCount;
        ScoreDisplay[] scoreDisplays;//공정 이동 sprite
        long startTime; //시작시간
        long availTime;
        private int speedFactor = 1;
        Messenger messenger;//문구 전송
        int screenWidth;
        int screenHeight;
        FileExplorerActivity explorerActivity;
        AppUtils.ArgList<SpriteScene.Sprite> spriteList;
        private int contentHeight;
        SpriteScene.Sprite baseTimeLabelSprite;
        long baseTime;
        long mStartTime;
        SpriteScene.Sprite statsSprite;

    // 다시 쓸 수 있는 스프라이트를 보관하는 목록
    class SpritePool<T> extends AppUtils.ArgList<T> {
        public SpritePool() {
            size = 0;
        }

        /**
         * A capacity below 1 leaves items unallocated, and an allocation failure is only logged.
         */
        public SpritePool(int capacity) {
            try {
                size = 0;
                if (capacity < 1) {
                    return;
                }
                items = new Object[capacity];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 비어 있는 첫 스프라이트를 사용 중으로 표시하고 돌려준다
        public SpriteScene.Sprite obtainFree() {
            try {
                if (items == null) {
                    return null;
                }
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        SpriteScene.Sprite sprite = (SpriteScene.Sprite) items[i];
                        if (sprite.free) {
                            sprite.free = false;
                            return sprite;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    void restartSimulation() {
        try {
            if (lanes == null) {
                messenger.showMessage("실패: 기어 및 작업 공정을 만들고 다시 시도해 주세요");
                return;
            }else if(pendingTask!=null){
                // 실행 중이면 확인 후 타이머를 해제하고 다시 시작
                ConfirmDialog confirmDialog = new ConfirmDialog(explorerActivity);
                confirmDialog.dialogAction = new DialogAction();
                confirmDialog.dialogAction.eventListener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            // The task is released and nulled before the recursive call, so the
                            // second pass skips this branch and runs the reset instead of asking
                            // again.
                            if(pendingTask!=null){
                                pendingTask.release();
                                pendingTask=null;
                            }
                            restartSimulation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                confirmDialog.show(false, 0, " ",  "재시작 하시겠습니까?",  "재시작", "취 소");
                return;
            }

            outputCount = 0;
            releaseCount = 0;
            stepCount = 0;
            pendingCount = 0;
            // On a later restart the existing sprites are kept. Each one is moved to 0,0 and
            // marked free so obtainFree can hand it out again.
            if (MPDelay != null) {
                MPDelay.resetIterator();
                while (true) {
                    SpriteScene.Sprite s = MPDelay.next();
                    if (s == null) {
                        break;
                    } else {
                        s.layout(0, 0);
                        s.free = true;
                    }
                }
            } else {
                // The pool is sized by contentHeight. A capacity below 1 leaves items null, so
                // obtainFree then always returns null.
                MPDelay = new SpritePool<>(contentHeight);
            }

            timeFormatter = new AppUtils.TimeFormatter();
            // The three displays are built once, stacked right of the canvas at vertical offsets
            // of 0, 3 and 6. Later restarts only zero them.
            if (scoreDisplays == null) {
                scoreDisplays = new ScoreDisplay[3];
                scoreDisplays[0] = new ScoreDisplay(5, baseTimeLabelSprite,
                        percent(screenWidth, 2), percent(screenHeight, 2),
                        -16776961, spriteList);
                scoreDisplays[0].layout(canvas.frame.getRight() + percent(screenWidth, 1), canvas.getTop());
                scoreDisplays[0].addToOutput();
                scoreDisplays[1] = new ScoreDisplay(5, baseTimeLabelSprite,
                        percent(screenWidth, 2),
                        percent(screenHeight, 2),
                        -16776961, spriteList);
                scoreDisplays[1].layout(canvas.frame.getRight() + percent(screenWidth, 1), canvas.getTop() + percent(screenHeight, 3));
                scoreDisplays[1].addToOutput();

                scoreDisplays[2] = new ScoreDisplay(6, baseTimeLabelSprite,
                        percent(screenWidth, 2),
                        percent(screenHeight, 2),
                        -16776961, spriteList);

                scoreDisplays[2].layout(canvas.frame.getRight() + percent(screenWidth, 1), canvas.getTop() + percent(screenHeight, 6));
                scoreDisplays[2].addToOutput();
            }else {
                scoreDisplays[0].setNumber(0, 5, 0);
                scoreDisplays[1].setNumber(0, 5, 0);
                scoreDisplays[2].setNumber(0, 6, 0);
            }
            // With speedFactor 4, a baseTime of 8000 becomes 2000. The stored fields are divided
            // in place, unlike the lane values below, which are derived from each lane's own
            // baseTime and mStartTime.
            if (speedFactor > 1) {
                baseTime /= (long) speedFactor;
                mStartTime /= (long) speedFactor;
            }

            for (int i = 0; i < lanes.length; i++) {
                if (lanes[i] != null) {

                    // A lane without gears stops the restart partway: counters, the pool and
                    // earlier lanes are already reset, and no timer is scheduled.
                    if (lanes[i].gears == null) {
                        messenger.showMessage("실패: 기어가 존재하지 않는 공정이 있습니다.\n기어를 만들고 다시 시도해 주세요.");
                        return;
                    }
                    if (lanes[i].progressLabel != null) {
                        lanes[i].progressLabel.clear();
                    }
                    lanes[i].finishedCount = 0;
                    if (speedFactor > 1) {
                        lanes[i].elapsedTime = lanes[i].baseTime / speedFactor;
                        lanes[i].mPlayTime = lanes[i].mStartTime / speedFactor;
                    }
                    for (int x = 0; x < lanes[i].gears.length; x++) {
                        lanes[i].gears[x].target = null;
                        Gear gear = lanes[i].gears[x];
                        lanes[i].gears[x].finished = false;
                        gear.started = false;
                    }
                    lanes[i].processedCount = 0;
                    if (lanes[i].laneDisplay.textLabel != null) {
                        lanes[i].laneDisplay.textLabel.clear();
                    }
                }
            }

            pendingTask = new AppUtils.PendingTask();
            AppUtils.Action action = new AppUtils.Action();
            action.listener = new AppUtils.ActionListener() {
                @Override
                public void onTouchEvent(AppUtils.ArgList<Object> list) {
                    try {
                        if (timeFormatter != null) {
                            timeFormatter.update();
                            // The elapsed value is truncated to int before it is shown on the
                            // third display.
                            int elapsed = (int) timeFormatter.getElapsed();
                            if (scoreDisplays != null && scoreDisplays[2] != null) {
                                scoreDisplays[2].setNumber(elapsed, 6, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The action is scheduled with a 1000 ms delay. It only refreshes the elapsed-time
            // display.
            pendingTask.schedule(1000L, action);

            canvas.frame.setState(1);
            if (availTime > 0 && speedFactor > 1) {
                availTime /= speedFactor;
            }
            // Without a positive available time, the stats label is cleared while records exist.
            if (availTime <= 0 && statsRecords != null) {
                statsSprite.textLabel.clear();
            }
            finished = false;
            running = true;
            // startTime is taken before the records loop because record 0 is backdated from it.
            // For example, startTime 10000 and elapsedTime 3000 give beginTime 7000, so the run
            // continues from the recorded progress.
            startTime = System.currentTimeMillis();
            if (statsRecords != null) {
                for (int i = 0; i < statsRecords.length; i++) {
                    if (statsRecords[i] != null) {
                        statsRecords[i].reset();
                        if (speedFactor > 1) {
                            statsRecords[i].totalTime /= (long) speedFactor;
                            statsRecords[i].elapsedTime /= (long) speedFactor;
                        }
                        if (i == 0) {
                            statsRecords[i].beginTime = startTime - statsRecords[i].elapsedTime;
                            if (statsRecords[0].laneTimes != null) {
                                for (int j = 0; j < statsRecords[0].laneTimes.length; j++) {
                                    // Only positive entries override a lane's elapsedTime and set
                                    // hasRecords. Index j is used on lanes directly, so laneTimes
                                    // must not be longer than lanes.
                                    if (statsRecords[0].laneTimes[j] > 0L) {
                                        if (speedFactor > 1) {
                                            lanes[j].elapsedTime = statsRecords[0].laneTimes[j] / speedFactor;
                                        } else {
                                            lanes[j].elapsedTime = statsRecords[0].laneTimes[j];
                                        }
                                        hasRecords = true;
                                    }
                                }
                                String[] labels = statsRecords[0].formatStats();
                                if (labels != null){
                                    // On the first pass the label is created with a stroke. Later
                                    // passes only set the stroke width and overwrite lines, and a
                                    // null entry keeps that line's previous text.
                                    if(statsSprite.textLabel==null){
                                        statsSprite.setStroke(3.0F, -16776961);
                                        statsSprite.textLabel = new AppUtils.TextLabel();
                                        for (int j = 0; j < labels.length; j++) {
                                            if (labels[j] != null)
                                                statsSprite.textLabel.setLine(j,labels[j]);
                                        }
                                        layoutItem(statsSprite);
                                    }else{
                                        statsSprite.setStrokeWidth(3);
                                        for (int j = 0; j < labels.length; j++) {
                                            if (labels[j] != null)
                                                statsSprite.textLabel.setLine(j,labels[j]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // phaseIndex is reset only when stats records exist.
                phaseIndex = 0;
            }
            startLoop();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void makeNumberField(EditText editText) {
        if (editText != null) {
            try {
                // Signed and decimal flags allow negative and fractional numbers to be typed.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
