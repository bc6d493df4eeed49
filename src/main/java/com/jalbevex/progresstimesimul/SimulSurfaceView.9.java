package com.jalbevex.progresstimesimul;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.jalbevex.progresstimesimul.AppUtils.Action;
import com.jalbevex.progresstimesimul.AppUtils.ArgList;
import com.jalbevex.progresstimesimul.AppUtils.FinishListener;
import com.jalbevex.progresstimesimul.AppUtils.InputDialog;
import com.jalbevex.progresstimesimul.AppUtils.ResultListView;
import com.jalbevex.progresstimesimul.AppUtils.SaveDialog;
import com.jalbevex.progresstimesimul.AppUtils.TextLabel;
import com.jalbevex.progresstimesimul.AppUtils.TimeFormatter;
import com.jalbevex.progresstimesimul.AppUtils.TouchListener;
import com.jalbevex.progresstimesimul.DialogAction.DialogEventListener;
import com.jalbevex.progresstimesimul.DialogAction.DialogEventListenerWithArgs;
import com.jalbevex.progresstimesimul.SpriteView.Sprite;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    FileExplorerActivity context;
    ActionDialog    actionDialog;
	ResultListView  bgBitmap;
	String  boardText;
		
	/** 텍스트, 입력 뷰 생성 도우미 */
	ViewFactory viewFactory;

	/** UI 도우미 */
	Messenger messenger;
	
	/** 리스트 생성 시 전달하는 스프라이트 */
	Sprite anchorButton;
		
	/** 화면 크기 */
	int screenWidth, screenHeight;
		
	/** 항목 리스트 다시 만들기 */
	void refreshEntries(String []list, String value)
	{
		// A failure anywhere below is only printed. If it happens after the old list is released,
		// bgBitmap may stay null, and saving then reports code 275.
		try {
			TextLabel tl = null;
			if (list == null && bgBitmap != null)
				tl = bgBitmap.getLabel();
			// The existing list's label wins over a passed-in list. When a list is passed (as
			// after an edit), the label is not read and value is ignored.
			if (tl != null) { // 가장 우선순위가 높은 tl 기준
				tl.setText(value);
				// Items are read after setText, so whatever setText does to the items is carried
				// into the rebuilt list.
				list = tl.getItems();
			} else { // 두번째는 전달받은 list 기준
				// With no list from anywhere, the board starts with the single add row, which is
				// row 0.
				if (list == null)
					list = new String[] { "<항목 추가>" };
			}

			// 유효성 확인
			if (list != null) {
				// 텍스트 설정
				boardText = AppUtils.joinFrom(list, 0);				
			}

			// 기존 리스트 삭제
			if (bgBitmap != null) {
				bgBitmap.release();
				// Cleared right after release so a released list is never kept if the constructor
				// below throws.
				bgBitmap = null;
			}

			// 리스트 만들기
			bgBitmap = new ResultListView(context.rootLayout, anchorButton,
					screenWidth, percent(screenHeight, 69));
			bgBitmap.action = new Action();
			bgBitmap.action.args = new ArgList<Object>();
			// Index 1 carries the items. The touch handler reads the row position from index 0 and
			// this array from index 1.
			bgBitmap.action.args.set(1, list);
			bgBitmap.action.touchListener = new TouchListener() {
				@Override
				public void onTouchEvent(ArgList<Object> args) {
					try {
						int position = (Integer)args.get(0);
						// Row 0 always opens the add dialog. Any other row opens the edit/apply
						// confirmation.
						if (position == 0) { // 항목 추가 소환
							// 다이얼로그 닫기
							if (actionDialog != null) {
								// Only one action dialog is kept; any earlier one is released
								// first.
								actionDialog.release();
								actionDialog = null;
							}

							actionDialog = new ActionDialog(context);
							// 첫번째 텍스트
 							View []views = new View[7];
 							views[0] = viewFactory.createTextView(
 									"* 시간 간격과 작업 단위의 개수를 입력해 주세요\n\n" +
 									"예) 시간 간격: 1시간, 작업 단위 개수: 200 " +
 									"입력 시 1시간 동안 200개의 작업 단위만 생성됩니다");
 							// 두번째 항목 - 시간 간격
 							EditText et1 = (EditText)(views[1] = viewFactory.createEditText(
 									" [ 필수: 시간 간격 ]"));						
 							// 세번째 항목 - 작업 단위 개수
 							EditText et2 = (EditText)(views[2] = viewFactory.createEditText(
 									" [ 필수: 작업 단위 개수 ]"));
 							// 네번째 텍스트
 							views[3] = viewFactory.createTextView(
 									"\n옵션: 해당 시간에 프로세스 작업 시간을 변경하려면 프로세스 번호와 " +
 									"작업 시간을 추가로 입력합니다\n(예: 3, 6.2초 추가 입력 시 " +
 									"해당 시간에만 3번째 프로세스 작업 시간이 6.2초로 변경됩니다)");
 							// 다섯번째 항목
 							EditText et3 = (EditText)(views[4] = viewFactory.createEditText(
 									" [ 옵션: 프로세스 번호 ]"));
 							// 여섯번째 항목
 							EditText et4 = (EditText)(views[5] = viewFactory.createEditText(
 									" [ 옵션: 작업 시간 ]"));						
 							// 입력값 추가 다이얼로그
 							InputDialog inputDlg = new InputDialog(et1,
 									"입력값 추가", context);
 							// 두 번째 항목 전달처리
 							inputDlg.action.args.set(1, et2);
 							// Indices 1-3 must match the reads in the handler below. Index 0 is
 							// read as the time interval field passed to the constructor.
 							inputDlg.action.args.set(2, et3);
 							inputDlg.action.args.set(3, et4);
 							inputDlg.action.touchListener = new TouchListener() {
								@Override
								public void onTouchEvent(ArgList<Object> args) {
									try {
										EditText e1 = (EditText)args.get(0); // 시간 간격
										EditText e2 = (EditText)args.get(1); // 작업 단위 개수
										EditText e3 = (EditText)args.get(2); // 프로세스 번호
										EditText e4 = (EditText)args.get(3); // 작업 시간

										String s1 = AppUtils.getText(e1); // 시간 간격
										String ts2 = AppUtils.getText(e2); // 작업 단위 개수
										String ts3 = AppUtils.getText(e3);	// 프로세스 번호
										String s4 = AppUtils.getText(e4);	// 작업 시간										
										// Only the count and process number are trimmed; time
										// strings go to TimeFormatter as typed.
										String s2 = AppUtils.trimSpaces(ts2);
										String s3 = AppUtils.trimSpaces(ts3);
										// 옵션 두 항목이 모두 입력된 경우
										boolean hasOptions =
												AppUtils.hasText(s3) && AppUtils.hasText(s4);
										
										TimeFormatter tm = new TimeFormatter();
										// Checks run in order: time, then count, then options.
										// Options are used only when both optional fields have
										// text; one alone is ignored.
										String error = tm.validate(s1);
										if (error != null) // 시간 데이터 유효성 오류
											messenger.showError(error);
										else if (AppUtils.parseInt(s2) < 1) // 일단 개수부터 체크
											messenger.showWarning(
													"작업 단위 개수는 0개 이하의 값을 입력할 수 없습니다");
										else if (!hasOptions) { // 1, 2번째 입력
											// The dialog is closed only on success, so a rejected
											// input leaves it open for correction.
											if (actionDialog != null) { // 개별 추가 창에서 닫음
												actionDialog.release();
												actionDialog = null;
											}
											// The interval is stored as typed, e.g. count "200"
											// gives "<interval>,200". The edit path stores the
											// formatted tm.value() instead.
											String value = s1 + "," + s2;	
											refreshEntries(null, value);
											messenger.showSuccess("성공: 추가하였습니다");
										} else { // 1, 2, 3, 4번째 입력																					
											int processNo = AppUtils.parseInt(s3);
											// Process numbers are limited to 1-3.
											if (processNo < 1 || processNo > 3) {
												messenger.showWarning("3번째 입력 값 프로세스 번호는 " +
														"1에서 3사이의 번호만 입력 가능합니다");
											} else {
												// 시간 값 유효성 검증
												tm.reset();
												// The formatter is reused, so it is reset first to
												// drop state from validating s1.
												error = tm.validate(s4);
												if (error != null) { // 시간 데이터 유효성 오류
													messenger.showError(error);
												} else { // 1, 2, 3, 4번째 입력 완료
													if (actionDialog != null) { // 추가 창 삭제
														actionDialog.release();
														actionDialog = null;
													}
													String value = s1 + "," +
															s2 + "," + s3 + "," + s4;
													refreshEntries(null, value);
													messenger.showSuccess("성공: 추가하였습니다");
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}							
							};
							views[6] = inputDlg.view;
							actionDialog.saveAction = new Action();
							actionDialog.saveAction.touchListener = new TouchListener() {
								@Override
								public void onTouchEvent(ArgList<Object> args) {
									try {
										final SaveDialog saveDlg = new SaveDialog(context);
										saveDlg.finishListener = new FinishListener() {
											@Override
											public void onFinish(ArgList<Object> args) {
												try {
													String fileName = (String)args.get(0);							
													fileName = AppUtils.isEmpty(fileName) ?
															AppUtils.randomName() : fileName;												
													// The extension is always appended, even when the
													// typed name already ends in it.
													fileName += ".tsp";
													String dir = messenger.rootDir + "tsp/";												
													// Existing files are never overwritten; the user
													// must pick another name.
													if (AppUtils.fileExists(dir + fileName))	{
														messenger.showWarning("같은 이름의 파일이 존재합니다\n" +
																"다른 이름으로 설정해 주세요");
													} else {
														if (bgBitmap == null) {
															messenger.showErrorCode(275);
														} else {
															TextLabel tl = bgBitmap.getLabel();
															if (tl == null) {
																messenger.showErrorCode(276);
															} else {
																String []list = tl.getItems();
																if (list == null) {
																	messenger.showErrorCode(277);
																} else {
																	// Row 0 is the add row, so fewer than two rows means
																	// nothing to save.
																	if (list.length < 2)
																		messenger.showWarning("저장할 항목이 없습니다");
																	else {
																		FileStore fs = new FileStore(dir, fileName);
																		// Starts at 1 to skip the add row; one entry per
																		// line.
																		for (int i = 1; i < list.length; i++)
																			fs.writeLine(list[i]);
																		messenger.showSuccess("성공: 저장하였습니다");
																	}
																}
															}
														}	
													}
												} catch (Exception e) {
													e.printStackTrace();
												}												
											}
										};
										saveDlg. show(false, " ", "전체 항목을 저장합니다\n" +
												"이름을 입력하고 [저장] 메뉴를 선택하세요\n" +
												"아무것도 입력하지 않을 시 현재 시간을 이름으로 설정합니다",
												"저 장", "취 소");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}	
							};
							actionDialog.loadAction = new Action();
							actionDialog.loadAction.touchListener = new TouchListener() {
								@Override
								public void onTouchEvent(ArgList<Object> args) {
									try {
										// 파일 목록 생성
										String []list = AppUtils.listFiles(
												messenger.rootDir + "tsp/", "tsp");
										if (list == null)
											messenger.showSuccess("실패: 저장된 항목이 없습니다");
										else
											showFileList(list); 		
									} catch (Exception e) {
										e.printStackTrace();
									}
								}	
							};
							actionDialog.show(false, 0, null, "[ 닫 기 ]",
									"불러오기", "전체 항목 저장", views);
						} else { // 위치에 따른 수정 등 진행
							// This is the array captured when the list was built, not the label's
							// current items.
							final String []list = (String [])args.get(1);
							// 컨펌 다이얼로그 생성
							ConfirmDialog cfmDlg = new ConfirmDialog(context);
							// 전체 적용
							cfmDlg.applyAction = new DialogAction();
							cfmDlg.applyAction.listener = new DialogEventListener() {
								@Override
								public void onEvent() {
									try {
										// Apply reads the label's current items rather than the
										// captured array.
										TextLabel tl = bgBitmap.getLabel();
										if (tl == null) {
											messenger.showErrorCode(2393);
										} else {
											String []list = tl.getItems();
											if (list == null) {
												messenger.showErrorCode(4923);
											} else {
												applyTimeTable(list);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}								
							};							
							// 값 수정
							cfmDlg.editAction = new DialogAction();
							cfmDlg.editAction.args = new ArgList<Object>();
							 // list[position] 전달
							cfmDlg.editAction.args.add(position); 
							cfmDlg.editAction.args.add(list); // item 전달
							cfmDlg.editAction.listenerWithArgs = new DialogEventListenerWithArgs() {
								@Override
								public void onEvent(ArgList<Object> args) {
									try {
										int position = (Integer)args.get(0);
										String []items = (String [])args.get(1);
										// 저장 다이얼로그 박스 생성
			 							SaveDialog saveDlg = new SaveDialog(context);
										// The selected row's text is prefilled so it can be edited
										// in place.
										saveDlg.setDefaultName(items[position]);
										saveDlg.finishListener = new FinishListener() {
											@Override
											public void onFinish(ArgList<Object> args) {
												try {
													final String s = (String)args.get(0);		
													if (AppUtils.isEmpty(s)) {
														messenger.showError("실패: 아무것도 입력되지 않았습니다");
													} else {														
														String []values = AppUtils.splitValues(s);
														if (values == null) {
															messenger.showErrorCode(9432);
														} else if (values.length != 2 && values.length != 4) {
															messenger.showWarning("2개 또는 4개의 값만 입력 가능합니다");
														} else {
															TimeFormatter tm = new TimeFormatter();
															String error = tm.validate(values[0]);
															if (error != null) {
																messenger.showError(error);
															} else {
																values[1] = AppUtils.trimSpaces(values[1]);
																// Unlike adding, which needs at least 1, editing
																// accepts a count of 0.
																if (AppUtils.parseInt(values[1]) < 0) {
																	messenger.showWarning("2번째 값은 0보다 작은 " +
																			"개수를 입력할 수 없습니다");
																} else {
																	if (values.length == 2)
																		bgBitmap.updateItem(position, tm.value() + ","
																				+ values[1]);
																	else if (values.length == 4) {																		
																		values[2] = AppUtils.trimSpaces(values[2]);																		
																		int processNo = AppUtils.parseInt(values[2]);
																		if (processNo < 1 || processNo > 3) {
																			messenger.showWarning("3번째 프로세스 "
																					+ "번호는 1에서 3사이의 " +
																					"숫자만 입력 가능합니다");
																			// Returning here leaves the item unchanged and the
																			// dialog open.
																			return;
																		}
																		TimeFormatter tm1 = new TimeFormatter();
																		error = tm1.validate(values[3]);
																		if (error != null) {
																			messenger.showError(error);
																			return;
																		}
																		bgBitmap.updateItem(position, tm.value() + "," +
																				values[1] + "," + values[2] +
																				"," + tm1.value());
																	}
																	TextLabel tl = bgBitmap.getLabel();
																	// The rebuild passes the items and a null value, so
																	// the label path in refreshEntries is skipped.
																	refreshEntries(tl.getItems(), null);
																	messenger.showSuccess("성공: 수정하였습니다");
																}
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										saveDlg.show(true, " ", "* 값 수정 후 [저장] 메뉴를 " +
												"선택해 주세요", "저 장", "취 소");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}								
							};
							cfmDlg.show(false, " ", "* 선택된 항목:\n\n" +
									list[position], "모두 적용", "취 소", "값 수정");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			};
 			// Starts with no row selected.
 			bgBitmap.setSelectedIndex(-1);
			// 리스트 배치
			bgBitmap.setup(0.0F, percent(screenHeight, 28), list, true,
					R.drawable.board_timespec);
			compactTouchSprites();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
