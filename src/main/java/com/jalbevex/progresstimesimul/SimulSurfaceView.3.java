package com.jalbevex.progresstimesimul;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalbevex.progresstimesimul.AppUtils.Action;
import com.jalbevex.progresstimesimul.AppUtils.ArgList;
import com.jalbevex.progresstimesimul.AppUtils.TextLabel;
import com.jalbevex.progresstimesimul.AppUtils.TouchListener;
import com.jalbevex.progresstimesimul.ItemView.Sprite;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	boolean running;
	Thread loopThread;

	int processedTotal;
	private int unitCount = 1;
	private int speedMultiplier = 1;

	Sprite anchorButton;

	ButtonPanel[] lanes;
	int laneCount;
	long startTime;
	long elapsedMillis;
	boolean finished;
	boolean hasValues;
	int frameCount;

	PhaseTimer[] entries;
	private int phaseIndex;

	String errorTrace;

	void startLoop() {
		try {
			loopThread = new Thread() {
				@Override
				public void run() {
					while (running) {
						try {
							if(elapsedMillis > 0) {
								if(System.currentTimeMillis() - startTime >= elapsedMillis) {
									finishSimulation();
									break;
								}
							}
							
							for(int i=0;i < lanes.length;++i) {
								if(lanes[i] == null) continue;
								
								if(i == 0) {
									if(entries != null) {

										if(!finished && entries[phaseIndex] != null) {
											long elapsed = System.currentTimeMillis();
											// A phase fires one lap each time averageTime has
											// passed since the last lap or phase change. With
											// averageTime 500, laps start at about 500 ms
											// intervals.
											if(elapsed - entries[phaseIndex].elapsedTime >= entries[phaseIndex].averageTime) {
												entries[phaseIndex].elapsedTime = elapsed;
												startAnimation();

												entries[phaseIndex].lapIndex++;
												// After lapCount laps the next phase starts. Moving
												// past the last phase sets finished, and the
												// !finished guard above then stops
												// entries[phaseIndex] from being read at
												// entries.length.
												if(entries[phaseIndex].lapCount <= entries[phaseIndex].lapIndex) {
													++phaseIndex;
													if(phaseIndex >= entries.length) finished = true;
													else {
														entries[phaseIndex].elapsedTime = elapsed;

														if(entries[phaseIndex].lapTimes != null) {
															for(int k=0;k < entries[phaseIndex].lapTimes.length;++k) {
																if(entries[phaseIndex].lapTimes[k] > 0) {
																	// Lap times are divided by speedMultiplier. For
																	// example, 1200 with a multiplier of 3 gives a
																	// startTime of 400. Each index k with a positive
																	// time must name an existing lane.
																	if(speedMultiplier > 1)
																		lanes[k].startTime = entries[phaseIndex].lapTimes[k] / speedMultiplier;
																	else lanes[k].startTime = entries[phaseIndex].lapTimes[k];
																	if(!hasValues) hasValues = true;
																}
															}
														}
														else if(hasValues) {
															for(int k=0;k < lanes.length;++k) {
																if(speedMultiplier > 1) lanes[k].startTime = lanes[k].baseTime / speedMultiplier;
																else lanes[k].startTime = lanes[k].baseTime;
															}
														}

														// Update Panel
														String[] texts = entries[phaseIndex].formatStats();
														if(texts != null) {
															// The border, the new label and layoutItem run only
															// when the label is first created. Later phases only
															// rewrite the lines that are not null.
															if(anchorButton.label == null) {
																anchorButton.setBorder(3.0F, 0xFF0000FF);
																anchorButton.label = new TextLabel();
																for(int j = 0;j < texts.length;++j) {
																	if(texts[j] != null) anchorButton.label.setLine(j, texts[j]);
																}

																layoutItem(anchorButton);
															}
															else {
																for(int j = 0;j < texts.length;++j) {
																	if(texts[j] != null) anchorButton.label.setLine(j, texts[j]);
																}
															}

														}
													}
												}
											}
										}
									}
									else if(processedTotal < unitCount
											&& lanes[0].pendingCount <= 0 // 바로이동시 제한
											&& lanes[0].hasQueuedSprites()
											&& lanes[0].hasCapacity()) {
										++lanes[0].count;
										startAnimation();
									}
								}

								if(lanes[i].notes != null) {
									for(int j=0;j < lanes[i].notes.length;++j){
										if(lanes[i].notes[j].missed) continue;
	
										if(lanes[i].notes[j].hit) {
											synchronized(this){
												// 마지막에서는 수행안함, 이동 대상정보가 없는 경우
												if(lanes[i].delay != laneCount - 1 && lanes[i].notes[j].target != null
														&& lanes[i + 1].pendingCount <= 0 // 바로이동시 제한
														&& lanes[i + 1].hasCapacity()){
													++lanes[i + 1].count; // 다음 라인으로 증가
													final Sprite targetItem = lanes[i].notes[j].target;
													if(targetItem.motion == null){
														targetItem.motion = new ItemMotion();
														targetItem.motion.onArrive = new Action();
													}
													if(targetItem.motion.onArrive.args == null)
														targetItem.motion.onArrive.args = new ArgList<Object>();
													
													targetItem.motion.onArrive.args.put(0, i);
													targetItem.motion.onArrive.listener = new TouchListener() {
														@Override
														public void onTouchEvent(ArgList<Object> args) {
															synchronized(this){
																try{
																	int responseLane = (Integer) args.get(0);
																	Sprite sr = (Sprite) args.get(1);
																	lanes[responseLane].forwardOrScore(responseLane, sr);
																}
																catch(Exception e){
																	e.printStackTrace();
																}
															}
														}
													};

													targetItem.motion.moveTo(targetItem, lanes[i + 1].sprite.getX(), lanes[i + 1].sprite.getY(), lanes[i + 1].startDelay);
	
													// Clearing target and hit frees this note, so a
													// later pass takes the branch below and loads it
													// from the queue.
													lanes[i].notes[j].target = null; // reset
													final DataPoint note = lanes[i].notes[j];
													lanes[i].notes[j].missed = false;
													note.hit = false;
												}
											}
										}
										else if(lanes[i].notes[j].target == null && lanes[i].queue != null) {
											synchronized(this){
												int readyCount = lanes[i].queue.readyCount();
												if(readyCount < 1) readyCount = lanes[i].queue.refill();
												
												if(readyCount > 0) {
													Sprite queueItem = lanes[i].queue.poll();
													if(queueItem != null) {
														queueItem.moveTo(lanes[i].notes[j].sprite.getX(), lanes[i].notes[j].sprite.getY());
														lanes[i].notes[j].start2(queueItem);
														// Missed notes are skipped at the top of the loop,
														// so this note stays held until missed is cleared.
														lanes[i].notes[j].missed = true;
														lanes[i].notes[j].hit = false;

														boolean normalFlow = false;

														// Each sprite taken from the queue is replaced from
														// pendingCount where possible. A sprite the queue
														// refuses is marked dropped and does not reduce
														// pendingCount.
														if(lanes[i].pendingCount > 0) {
															Sprite newItem = obtainItem();
															if(newItem != null) {
																if(lanes[i].queue.offer(newItem)) {
																	--lanes[i].pendingCount;
																	newItem.moveTo(lanes[i].sprite.getX(), lanes[i].sprite.getY());
																	normalFlow = true;
																} else newItem.dropped = true;
															}
														}

														// The lane count drops only when no replacement
														// entered the queue.
														if(!normalFlow && lanes[i].count > 0) --lanes[i].count;
													}
													else if(lanes[i].pendingCount > 0) {
														Sprite newItem = obtainItem();
														if(newItem != null) {
															if(lanes[i].queue.offer(newItem)) {
																--lanes[i].pendingCount;
																newItem.moveTo(lanes[i].sprite.getX(), lanes[i].sprite.getY());
															}
															else newItem.dropped = true;
														}
													}
												}
												else if(lanes[i].pendingCount > 0) {
													Sprite newItem = obtainItem();
													if(newItem != null) {
														if(lanes[i].queue.offer(newItem)) {
															--lanes[i].pendingCount;
															newItem.moveTo(lanes[i].sprite.getX(), lanes[i].sprite.getY());
														}
														else newItem.dropped = true;
													}
												}
											}
										}
									}

									// This counts one pass over a lane's notes, not one frame.
									++frameCount;
								}
							}
						}
						catch (Exception e){
							e.printStackTrace();
							errorTrace = AppUtils.getExceptionTraceString(e);
						}
					}
				}
			};
			loopThread.start();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

}
