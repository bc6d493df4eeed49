package com.jalbevex.progresstimesimul;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

/**
 * Surface that holds up to three process lanes and opens the dialogs for viewing and editing them.
 * Every dialog callback below runs later from a dialog, so each one has its own try/catch. The
 * outer one in showProcessDialog only covers building the dialogs.
 */
public class SimulSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback {
    /**
     * Created on the first gear creation with three slots. Slots are filled from index 0 upward
     * with no gaps, and "add process" places each new lane from the slot before it.
     */
    Lane[] lanes;
    /**
     * Counts lanes added. It goes up only after a new lane is fully set up.
     */
    int laneCount;
    // 작업 진행 중일 때만 null이 아님
    AppUtils.PendingTask layoutParams;
    Messenger messenger;
    int screenWidth;
    FileExplorerActivity context;
    AppUtils.ArgList<GameView.Sprite> itemList;
    ViewFactory viewFactory;
    /**
     * Running total of gear counts and waiting capacities. Gear edits subtract the old notes
     * length before adding the new count.
     */
    private int contentHeight;
    GameView.Sprite spriteFactory;

    // 공정 정보 창을 띄우고, 기어가 없는 공정이면 기어 추가 창을 띄우기
    public void showProcessDialog(Lane lane) {
        try {
            if (lane.notes != null) {
                ConfirmDialog confirm = new ConfirmDialog(context);
                confirm.positiveAction = new DialogAction();

                // 공정 추가 버튼 클릭시 이동 시간 입력창 띄우기
                confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            ActionDialog actionDialog = new ActionDialog(context);
                            View[] layouts = new View[2];

                            // 이동 시간 입력 안내
                            String infoView = "작업 단위 이동 시간 입력 후\n[공정 추가] 메뉴 선택\n\n"
                                    + "* 작업 단위의 이동 시간:\n"
                                    + "이전 공정에서 현재 추가할 공정까지 작업 단위가 이동하는데 소요되는 시간 입력\n"
                                    + "(시간,분,초,밀리초 단위 기입,단위 혼합 사용 가능)\n\n"
                                    + "아무것도 입력하지 않을 시 기본값 1초로 설정됩니다";
                            layouts[0] = viewFactory.createTextView(infoView);

                            // 이동 시간 입력 칸
                            EditText gearEdit = viewFactory.createEditText(" [ 이동 시간 입력 칸 ]");
                            layouts[1] = gearEdit;
                            actionDialog.action = new AppUtils.Action();

                            // 공정 추가 버튼에 클릭액션 추가하기
                            actionDialog.action.touchListener = new AppUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                    try {
                                        String timeValue = (String) args.get(0);

                                        // 아무것도 안 입력했을 때, 기본값 설정
                                        if (AppUtils.isEmpty(timeValue)) {
                                            // The default goes through the same parse as typed
                                            // input, so "1초" must stay in a form the parser
                                            // accepts.
                                            timeValue = "1초";
                                        }

                                        // 입력한 시간 값을 단위별로 체크
                                        AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                        // A non-null result is treated as the error message to
                                        // show.
                                        String parseResult = timeFormatter.parse(timeValue);

                                        // 에러 발생시 에러 메시지 보여주기
                                        if (parseResult != null) {
                                            messenger.showError(parseResult);
                                            return;
                                        }

                                        // 에러 없이 결과를 문자열로 출력
                                        String timeString = timeFormatter.format();
                                        ConfirmDialog confirm = new ConfirmDialog(context);
                                        confirm.positiveAction = new DialogAction();

                                        // 설정 확인창에서 공정 추가 선택시
                                        confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                            @Override
                                            public void onEvent() {
                                                try {
                                                    // 비어있는 라인을 검사
                                                    int emptyLaneIndex = -1;
                                                    // Claims the first null slot by storing a new Lane
                                                    // there before anything else. The search stops at
                                                    // that slot. Slots after it are never checked, which
                                                    // relies on lanes being filled in order.
                                                    for (int i = 0; i < lanes.length; i++) {
                                                        if (lanes[i] == null) {
                                                            lanes[i] = new Lane();
                                                            emptyLaneIndex = i;
                                                            break;
                                                        }
                                                    }

                                                    // 비어있는 라인이 없다면 실행 중지
                                                    if (emptyLaneIndex == -1) {
                                                        messenger.showMessage("실패: 더 이상 공정을 추가할 수 없습니다");
                                                        return;
                                                    }

                                                    // 이동할 시간을 업데이트 하기
                                                    timeFormatter.commit();
                                                    lanes[emptyLaneIndex].elapsed = lanes[emptyLaneIndex].startDelay = timeFormatter.value;

                                                    // The new sprite is placed from the previous slot's
                                                    // sprite. This needs slot emptyLaneIndex - 1 to
                                                    // already have one.
                                                    int prevX = lanes[emptyLaneIndex - 1].sprite.getX();
                                                    int prevY = lanes[emptyLaneIndex - 1].sprite.getY();

                                                    // 이전 공정의 오른쪽에 배치
                                                    int percentValue = prevX + percent(screenWidth, 30);
                                                    // delay holds the slot index. Dialogs show delay + 1
                                                    // as the process number, so slot 2 is titled as
                                                    // process 3.
                                                    lanes[emptyLaneIndex].delay = emptyLaneIndex;
                                                    lanes[emptyLaneIndex].sprite =
                                                            spriteFactory.createSprite(R.drawable.process, lanes[0].sprite.getWidth(), lanes[0].sprite.getHeight());
                                                    lanes[emptyLaneIndex].sprite.moveTo(percentValue, prevY);

                                                    // 새 공정을 누르면 공정 정보 창 띄우기
                                                    lanes[emptyLaneIndex].sprite.touchAction = new AppUtils.Action();
                                                    lanes[emptyLaneIndex].sprite.touchAction.args = new AppUtils.ArgList<>();
                                                    // The slot index is stored instead of the Lane. On
                                                    // touch the lane is read from lanes at that moment.
                                                    lanes[emptyLaneIndex].sprite.touchAction.args.put(0, emptyLaneIndex);
                                                    lanes[emptyLaneIndex].sprite.touchAction.touchListener = new AppUtils.TouchListener() {
                                                        @Override
                                                        public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                            try {
                                                                int targetIndex = (Integer) args.get(0);
                                                                showProcessDialog(lanes[targetIndex]);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    itemList.add(lanes[emptyLaneIndex].sprite);
                                                    laneCount++;
                                                    messenger.showMessage("성공: 공정을 추가하였습니다");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        // 설정 확인창 출력
                                        confirm.show(true, 0,
                                                "설정값 확인", "* 이동 시간:\n\n" + timeString,
                                                "공정 추가", "취 소");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            actionDialog.show(true, R.drawable.process, null, "[공정 추가]", "[ 취 소 ]"
                                    , null, layouts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 기어 변경 버튼 클릭시 기어 삭제/기어 수 변경 선택창 띄우기
                confirm.neutralAction = new DialogAction();
                confirm.neutralAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        ConfirmDialog confirm = new ConfirmDialog(context);
                        confirm.positiveAction = new DialogAction();

                        // 기어 삭제 버튼 클릭시 삭제 확인창 띄우기
                        confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    ConfirmDialog confirm = new ConfirmDialog(context);
                                    confirm.positiveAction = new DialogAction();

                                    // 기어 삭제 확인
                                    confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // 작업 진행 중에는 기어를 삭제할 수 없음
                                                if (layoutParams != null) {
                                                    messenger.showMessage("실패: 작업 진행 중일 때 기어를 제거할 수 없습니다");
                                                } else {
                                                    // The old gear count is read from notes before
                                                    // releaseNotes() is called, so contentHeight stays
                                                    // in step.
                                                    if (lane.notes != null) {
                                                        contentHeight -= lane.notes.length;
                                                    }

                                                    // 기어 제거
                                                    lane.releaseNotes();
                                                    messenger.showMessage("성공: 기어를 제거하였습니다");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // 기어 삭제 최종 확인
                                    confirm.show(false, 0,
                                            "기어 삭제 최종 확인",
                                            (lane.delay + 1)
                                                    + "번째 프로세스의 기어를 정말로 삭제하시겠습니까?",
                                            "삭 제", "취 소");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // 기어 수 변경 버튼 클릭시 기어 수 변경 모달창 띄우기
                        confirm.negativeAction = new DialogAction();
                        confirm.negativeAction.listener = new DialogAction.DialogEventListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 작업 진행 중이 아닐 때에만 기어 수정 가능
                                    if (layoutParams != null) {
                                        messenger.showMessage("실패: 작업 진행 중일 때는 기어를 변경할 수 없습니다");
                                        return;
                                    }

                                    // 기어 수 변경창 생성
                                    AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                    saveDialog.finishListener = new AppUtils.FinishListener() {
                                        @Override
                                        public void onFinish(AppUtils.ArgList<Object> args) {
                                            try {
                                                // 허용 범위를 벗어나는 기어 설정 방지
                                                String noteString = (String) args.get(0);
                                                noteString = AppUtils.trim(noteString);
                                                int noteCount = AppUtils.parseInt(noteString);
                                                // Only 1 to 32 gears are accepted. Values outside
                                                // that range are refused with a message and the lane
                                                // is left unchanged, unlike the creation form, which
                                                // clamps.
                                                if (noteCount <= 0) {
                                                    messenger.showMessage("실패: 0개 이하는 만들 수 없습니다");
                                                } else if (noteCount > 32) {
                                                    messenger.showMessage("실패: 기어의 최대 개수는 32개입니다");
                                                } else {
                                                    // 기어 수 변경
                                                    if (lane.notes != null) {
                                                        contentHeight -= lane.notes.length;
                                                    }
                                                    lane.releaseNotes();
                                                    contentHeight += noteCount;
                                                    // noteSpeed is set to the new count before
                                                    // buildCells reads the lane.
                                                    lane.noteSpeed = noteCount;
                                                    buildCells(lane);

                                                    messenger.showMessage("성공: 기어 개수를 변경하였습니다");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    saveDialog.show(false, " ",
                                            "새로 설정할 기어 개수를 입력해 주세요",
                                            "저 장", "취 소");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        confirm.show(false, " ", " ",
                                "기어 삭제", "기어 수 변경", "취 소");
                    }
                };

                // 설정 변경 버튼 클릭시 변경할 항목 선택창 띄우기
                confirm.negativeAction = new DialogAction();
                confirm.negativeAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            // 작업 시연 중일 때는 수정하지 못하도록 방지
                            if (layoutParams != null) {
                                messenger.showMessage("실패: 작업 시연 중일 때는 변경할 수 없습니다");
                            } else {
                                ConfirmDialog confirm = new ConfirmDialog(context);

                                // 진입 시간 수정
                                confirm.neutralAction = new DialogAction();
                                confirm.neutralAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 현재 진입 시간을 문자열로 변환
                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                            timeFormatter.setTime(lane.startDelay);
                                            timeFormatter.normalize();
                                            String timeFormat = timeFormatter.format();

                                            // 진입시간 수정창 출력
                                            AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                            saveDialog.finishListener = new AppUtils.FinishListener() {
                                                @Override
                                                public void onFinish(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // 진입시간 업데이트
                                                        String timeInput = (String) args.get(0);
                                                        // Here empty input is refused instead of defaulting
                                                        // to "1초" as the add flows do.
                                                        if (AppUtils.isEmpty(timeInput)) {
                                                            messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                        } else {
                                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                                            String parseResult = timeFormatter.parse(timeInput);
                                                            if (AppUtils.isError(parseResult)) {
                                                                messenger.showError(parseResult);
                                                            } else {
                                                                timeFormatter.commit();
                                                                // Writes startDelay and elapsed together, the same
                                                                // pair set when a lane is added.
                                                                lane.elapsed = lane.startDelay = timeFormatter.value;
                                                                messenger.showMessage("성공: 저장하였습니다");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };

                                            // 진입시간 수정창 보여주기
                                            saveDialog.show(true, " ", "* 현재 설정된 진입 시간:\n" + timeFormat
                                                            + "\n\n새로운 진입 시간을 입력하고 [저장] 메뉴를 선택하세요",
                                                    "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // 대기 가능 개수 수정
                                confirm.negativeAction = new DialogAction();
                                confirm.negativeAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 대기 가능 개수 수정창 보여주기
                                            AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                            saveDialog.finishListener = new AppUtils.FinishListener() {
                                                @Override
                                                public void onFinish(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // 대기 가능 개수 업데이트
                                                        String moveNoteCount = (String) args.get(0);
                                                        moveNoteCount = AppUtils.trim(moveNoteCount);
                                                        if (AppUtils.isEmpty(moveNoteCount)) {
                                                            messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                        } else {
                                                            int noteCount = AppUtils.parseInt(moveNoteCount);
                                                            // Zero and negative counts are refused. The lane's
                                                            // capacity and queue stay as they were.
                                                            if (noteCount < 1) {
                                                                messenger.showMessage("실패: 0보다 작은 수는 설정할 수 없습니다");
                                                            } else {
                                                                // 0보다 큰 양수 이면 업데이트 한다
                                                                lane.capacity = noteCount;
                                                                // 대기열이 작으면 새 크기로 다시 만든다
                                                                if (lane.queue != null) {
                                                                    if (noteCount > lane.queue.getCapacity()) {
                                                                        lane.queue.clear();
                                                                        lane.queue = new AppUtils.BoundedQueue<>(noteCount);
                                                                    }
                                                                }
                                                                messenger.showMessage("성공: 저장하였습니다");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            saveDialog.show(true, " ", "* 현재 설정된 대기 가능 개수: " + lane.capacity
                                                    + "\n\n새롭게 설정할 개수를 입력하고 [저장] 메뉴를 선택하세요",
                                                    "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // 작업 시간 수정
                                confirm.positiveAction = new DialogAction();
                                confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 현재 작업 시간을 문자열로 변환
                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                            timeFormatter.setTime(lane.workTime);
                                            timeFormatter.normalize();
                                            String timeFormat = timeFormatter.format();

                                            // 작업 시간 수정창 출력
                                            AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                            saveDialog.finishListener = new AppUtils.FinishListener() {
                                                @Override
                                                public void onFinish(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // 작업 시간 업데이트
                                                        String workTimeInput = (String) args.get(0);

                                                        // 아무것도 입력하지 않았을 시
                                                        if (AppUtils.isEmpty(workTimeInput)) {
                                                            messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                        } else {
                                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                                            String parseResult = timeFormatter.parse(workTimeInput);
                                                            if (AppUtils.isError(parseResult)) {
                                                                messenger.showError(parseResult);
                                                            } else {
                                                                timeFormatter.commit();
                                                                // baseTime and workTime are always written together.
                                                                // The info dialog shows baseTime and this editor
                                                                // pre-fills from workTime.
                                                                lane.baseTime = lane.workTime = timeFormatter.value;
                                                                messenger.showMessage("성공: 저장하였습니다");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            saveDialog.show(true, " ", "* 현재 설정된 작업 시간:\n" + timeFormat
                                                            + "\n\n새로운 작업 시간을 입력하고 [저장] 메뉴를 선택하세요",
                                                    "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // Button labels follow the order used for every dialog in this
                                // method: positive, negative, neutral. That gives work time,
                                // waiting capacity and entry time, matching the actions set above.
                                confirm.show(false, " ", "변경할 항목을 선택해 주세요\n\n* 진입 시간: 작업 단위가 전 단계에서 출발 후 도착하기까지 소요되는 시간\n\n* 대기 가능 개수: 작업이 풀로 돌아갈 때 대기 가능한 작업 단위의 개수(공간 개념)\n\n* 작업 시간: 하나의 작업 단위가 작업을 마무리하기까지 소요되는 시간",
                                        "작업 시간", "대기 가능 개수", "진입 시간");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 진입 시간 문자열 얻기
                AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                // The info view shows elapsed and baseTime, which the edit dialogs keep equal to
                // startDelay and workTime.
                timeFormatter.setTime(lane.elapsed);
                timeFormatter.normalize();
                String entryValue = timeFormatter.format();

                // 작업 시간 문자열 얻기
                timeFormatter.reset();
                timeFormatter.setTime(lane.baseTime);
                timeFormatter.normalize();
                String baseCountString = timeFormatter.format();

                // 현재 공정의 정보를 보여주기
                confirm.show(false, " ",
                        "[ " + (lane.delay + 1) + "번째 공정 ]\n\n* 진입 시간: " + entryValue
                                + "\n\n* 대기 가능 개수: " + lane.capacity + "개"
                                + "\n\n* 기어 개수: " + lane.notes.length + "개" + "\n\n* 작업 시간: " + baseCountString
                        , "공정 추가", "설정 변경", "기어 변경");
            } else {
                // 기어 추가를 위한 모달창 띄우기
                ActionDialog actionDialog = new ActionDialog(context);
                // Six views in display order: intro, gear count, time help, work time, capacity
                // help, capacity.
                View[] layouts = new View[6];

                // 모달창 안내 문구 설정
                String titleString = "! 아무것도 입력하지 않을 시 기본값 1개,1초,1개\n\n"
                        + "* 기어: 한 공정 내에서 1개의 작업 단위";
                layouts[0] = viewFactory.createTextView(titleString);

                // 기어 개수를 입력하는 입력창
                EditText noteCountInput = viewFactory.createEditText(" [ 옵션: 추가할 기어 개수(최대32개) ]");
                makePasswordField(noteCountInput);
                layouts[1] = noteCountInput;

                // 작업 시간 입력창
                String timeString = "* 작업 시간 입력 방법:\n숫자 입력 후 시간,분,초,밀리초 입력(예: 5초,1분30초,1시간,2.86초,720밀리초)";
                layouts[2] = viewFactory.createTextView(timeString);
                EditText timeInput = viewFactory.createEditText(" [ 옵션: 작업 시간 ]");
                layouts[3] = timeInput;

                // 대기 가능 개수 입력창
                String holdString = "* 대기 가능 개수:\n모든 기어가 작동 중일 때 대기 가능한 작업 단위의 개수(작업 단위를 대기시킬 수 있는 공간의 크기 정도)";
                layouts[4] = viewFactory.createTextView(holdString);
                EditText holdInput = viewFactory.createEditText(" [ 옵션: 대기 가능 개수 ]");
                makePasswordField(holdInput);
                layouts[5] = holdInput;

                // 대화창의 버튼 누름시 동작할 액션 설정
                actionDialog.action = new AppUtils.Action();
                actionDialog.action.touchListener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            // By how they are used below: argument 0 is the gear count, 1 is the
                            // work time text and 2 is the waiting capacity.
                            String timeInput = (String) args.get(0);
                            String baseInput = (String) args.get(1);
                            String noteInput = (String) args.get(2);

                            timeInput = AppUtils.trim(timeInput);
                            noteInput = AppUtils.trim(noteInput);

                            // 입력값이 없으면 기본값 사용
                            if (AppUtils.isEmpty(timeInput)) {
                                // The defaults (1 gear, "1초", capacity 1) match the notice shown
                                // at the top of the form.
                                timeInput = "1";
                            }
                            if (AppUtils.isEmpty(baseInput)) {
                                baseInput = "1초";
                            }
                            if (AppUtils.isEmpty(noteInput)) {
                                noteInput = "1";
                            }
                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                            String parseResult = timeFormatter.parse(baseInput);
                            if (AppUtils.isError(parseResult)) {
                                messenger.showError(parseResult);
                            } else {
                                // The gear count is clamped rather than refused. Below 1 becomes 1
                                // silently, and above 32 becomes 32 with a message, so 40 is saved
                                // as 32.
                                int noteInputValue = AppUtils.parseInt(timeInput);
                                if (noteInputValue < 1) {
                                    noteInputValue = 1;
                                }
                                if (noteInputValue > 32) {
                                    messenger.showMessage("기어의 최대 개수가 초과하여 최대 개수인 32개만 설정하였습니다");
                                    noteInputValue = 32;
                                }
                                int noteNested = AppUtils.parseInt(noteInput);
                                // Capacity has a lower bound of 1 and no upper bound.
                                if (noteNested < 1) {
                                    noteNested = 1;
                                }
                                String timeValue = timeFormatter.format();
                                ConfirmDialog confirm = new ConfirmDialog(context);
                                confirm.positiveAction = new DialogAction();

                                // 참조를 위해 final 붙이기
                                final int finalNoteInputValue = noteInputValue;
                                final int finalNoteNested = noteNested;
                                confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 설정 변수들 설정
                                            lane.noteSpeed = finalNoteInputValue;
                                            // commit() runs only after the user confirms, so
                                            // cancelling leaves baseTime and workTime untouched.
                                            timeFormatter.commit();
                                            lane.baseTime = lane.workTime = timeFormatter.value;
                                            lane.capacity = finalNoteNested;
                                            // An existing queue keeps its contents and only gets
                                            // the new capacity value.
                                            if (lane.queue != null) {
                                                lane.queue.capacity = finalNoteNested;
                                            }
                                            // Both the capacity and the gear count are added. For
                                            // example, 4 gears with capacity 2 adds 6.
                                            contentHeight += finalNoteNested;
                                            contentHeight += finalNoteInputValue;

                                            // 기어 셋팅함수
                                            buildCells(lane);
                                            // The first lane given gears becomes slot 0 of a new
                                            // three-slot array. After that, lanes come only from
                                            // "add process".
                                            if (lanes == null) {
                                                lanes = new Lane[3];
                                                lanes[0] = lane;
                                                laneCount = 1;
                                            }

                                            // 플레이 버튼 셋팅
                                            setupPlayButton();
                                            messenger.showMessage("기어를 만들었습니다");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                confirm.show(true, 0, " ",
                                        "* 추가할 기어 개수: " + noteInputValue
                                                + "\n* 작업 시간: " + timeValue + "\n* 대기 가능 개수: " + noteNested,
                                        "기어 추가", "취 소");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 기어 추가창 보여주기
                actionDialog.show(true, R.drawable.gear, null,
                        "[기어 추가]", "[ 취 소 ]", null, layouts);
            }
        } catch (Exception ex) {
            // Only catches errors while the dialogs are being built. Actions chosen later are
            // caught in their own listeners.
            ex.printStackTrace();
        }
    }
}
