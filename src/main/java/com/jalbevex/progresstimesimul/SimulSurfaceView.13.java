package com.jalbevex.progresstimesimul;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalbevex.progresstimesimul.AppUtils.Action;
import com.jalbevex.progresstimesimul.AppUtils.ArgList;
import com.jalbevex.progresstimesimul.AppUtils.Cursor;
import com.jalbevex.progresstimesimul.AppUtils.TimeFormatter;
import com.jalbevex.progresstimesimul.AppUtils.TouchListener;
import com.jalbevex.progresstimesimul.GameView.Sprite;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public RenderThread renderThread;
	boolean running2 = true;
	private SurfaceHolder surfaceHolder;
	Cursor bufferQueueB;
	ArgList<Sprite> layerSprites;
	ArgList<Sprite> itemList;
	class SpritePool<T> extends ArgList<T> {
				public SpritePool() {
			count = 0;
		}
				public SpritePool(int size) {
			try {
				count = 0;
				// A size below 1 leaves items null, so acquire returns null.
				if (size < 1) return;
				items = new Object[size];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				/**
				 * Returns the first available sprite and marks it taken; null when storage is
				 * empty or nothing is available.
				 */
				public Sprite acquire() {
			try {
				if (items == null) return null;
				for (int i = 0; i < items.length; i++) {
					if (items[i] == null) continue;
					Sprite item = (Sprite) items[i];
					if (item.available) {
						item.available = false;
						return item;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
			class PhaseTimer {
		public long startTime;
				public long[] lapTimes;
		public int lapIndex;

		public int lapCount;
		public long elapsedTime;
		public long averageTime;
		public long totalTime;
				void reset() {
			try {
				elapsedTime = 0;
				lapIndex = 0;
				// With lapCount 0 the integer division throws and is caught; elapsedTime and
				// lapIndex are already reset and averageTime keeps its old value.
				averageTime = totalTime / lapCount;
			} catch (Exception e) {
				e.printStackTrace();				}
		}
		String[] formatStats() {
			String[] lines = null;
			try {
				lines = new String[2];
				TimeFormatter starter = new TimeFormatter();
				starter.setMillis(startTime);
				starter.format();
				lines[0] = starter.text() + "," + lapCount + "개";
				if (lapTimes != null) {
					// Only the first lap with a recorded time is reported
					for (int i = 0; i < lapTimes.length; i++) {
						if (lapTimes[i] > 0) {
							starter.clear();
							starter.setMillis(lapTimes[i]);
							starter.format();
							// Lap labels are 1-based. lines[1] stays null when no lap has a
							// positive time.
							lines[1] = (i + 1) + "P," + starter.text();
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lines;
		}
	}
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		try {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			// Holding the holder lock keeps the hit test from overlapping other code that locks
			// the same holder.
			synchronized (surfaceHolder) {
				try {
					Sprite sprite;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (itemList != null) {
							bufferQueueB.index = 0;
							// The first sprite containing the point wins, so touch order from
							// compactTouchSprites decides which sprite gets the touch.
							while ((sprite = itemList.next(bufferQueueB)) != null) {
								if (sprite.contains(x, y)) {
									if (sprite.pressAction != null)
										sprite.pressAction.run();
									return true;
								}
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (itemList != null) {
							bufferQueueB.index = 0;
							while ((sprite = itemList.next(bufferQueueB)) != null) {
								if (sprite.contains(x, y)) {
									if (sprite.releaseAction != null)
										sprite.releaseAction.run();
									return true;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}				} catch (Exception e) {
			e.printStackTrace();
		}
		// Every event is reported as consumed, hit or not.
		return true;
	}
	class ItemMotion {
		private GameView.Sprite sprite;
		private AppUtils.PendingTask xTicker, yTicker;
		private float targetX, targetY;
		private float stepX, stepY;
		private long stepIndex, stepCount;
		public AppUtils.Action onArrive;
		private final long baseDuration = 100;
		public void cancel() {
			try {
				if (xTicker != null) {
					xTicker.stop();
					xTicker.release();
				}
				if (yTicker != null) {
					yTicker.stop();
					yTicker.release();
				}
				yTicker = null;
				xTicker = null;
				sprite = null;
				if (onArrive != null) {
					if (onArrive.args != null) {
						onArrive.args.clear();
						onArrive.args = null;
					}
					onArrive.listener = null;
					onArrive = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Moves one pixel per tick on each axis; falls back to stepwise moves when ticks would be too short
		public void moveTo(GameView.Sprite s, final float x, final float y, final long millis) {
			if (s == null) return;
			try {
				sprite = s;
				targetX = x;
				targetY = y;
				final float itemX = s.getX();
				final float itemY = sprite.getY();
				float diffX = 0, diffY = 0;
				final boolean minusXDirection, minusYDirection;
				if (x > itemX) {
					diffX = x - itemX;
					minusXDirection = false;
				} else if (x < itemX) {
					diffX = itemX - x;
					minusXDirection = true;
				} else minusXDirection = false;
				if (y > itemY) {
					diffY = y - itemY;
					minusYDirection = false;
				} else if (y < itemY) {
					diffY = itemY - y;
					minusYDirection = true;
				} else minusYDirection = false;
				if (xTicker != null) {
					xTicker.stop();
					xTicker.release();
					xTicker = null;
				}
				if (yTicker != null) {
					yTicker.stop();
					yTicker.release();
					yTicker = null;
				}
				// Pixels per tick is one, so the interval is the time per pixel: 1000 ms over 200
				// px gives 5 ms; over 2000 px it gives 0 and the move goes stepwise.
				final long intervalX = (long) (millis / diffX);
				final long intervalY = (long) (millis / diffY);
				if (intervalX < 1 || intervalY < 1) {
					moveStepwise(s, x, y, millis);
					return;
				}
				xTicker = new AppUtils.PendingTask();
				final Action action = new Action();
				action.args = new ArgList<Object>();
				action.args.put(0, minusXDirection);
				// The action stores itself in slot 1 so its listener can recycle it when the axis
				// arrives.
				action.args.put(1, action);
				action.listener = new TouchListener() {
					@Override
					public void onTouchEvent(final ArgList<Object> args) {
						synchronized (this) {
							try {
								final boolean minusX = (Boolean) args.get(0);
								if (minusX) sprite.translate(-1, 0);
								else sprite.translate(1, 0);
								if (sprite.getX() == targetX && xTicker != null) {
									xTicker.stop();
									xTicker.release();
									xTicker = null;
									final AppUtils.Action action = (AppUtils.Action) args.get(1);
									if (action != null) {
										action.recycle();
									}
									// Whichever axis finishes last fires onArrive, so it runs once
									// after both tickers are null.
									if (yTicker == null) {
										if (onArrive != null) {
											if (onArrive.args == null) {
												onArrive.args = new ArgList<Object>();
											}
											// Slot 1 of onArrive's args always carries the moved
											// sprite.
											onArrive.args.put(1, sprite);
											onArrive.run();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				xTicker.start(intervalX, action);
				yTicker = new AppUtils.PendingTask();
				final Action action2 = new Action();
				action2.args = new ArgList<Object>();
				action2.args.put(0, minusYDirection);
				action2.args.put(1, action2);
				action2.listener = new TouchListener() {
					@Override
					public void onTouchEvent(final ArgList<Object> args) {
						synchronized (this) {
							try {
								final boolean minusY = (Boolean) args.get(0);
								if (minusY) sprite.translate(0, -1);
								else sprite.translate(0, 1);
								if (sprite.getY() == targetY && yTicker != null) {
									yTicker.stop();
									yTicker.release();
									yTicker = null;
									final AppUtils.Action action = (AppUtils.Action) args.get(1);
									if (action != null) {
										action.recycle();
									}
									if (xTicker == null) {
										if (onArrive != null) {
											if (onArrive.args == null) {
												onArrive.args = new ArgList<Object>();
											}
											onArrive.args.put(1, sprite);
											onArrive.run();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				yTicker.start(intervalY, action2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private void moveStepwise(GameView.Sprite s, final float x, final float y, final long millis) {
			if (s == null) return;
			try {
				sprite = s;
				targetX = x;
				targetY = y;
				float itemX = s.getX();
				float itemY = s.getY();
				float diffX = 0, diffY = 0;
				final boolean minusXDirection, minusYDirection;
				if (x > itemX) {
					diffX = x - itemX;
					minusXDirection = false;
				} else if (x < itemX) {
					diffX = itemX - x;
					minusXDirection = true;
				} else minusXDirection = false;
				if (y > itemY) {
					diffY = y - itemY;
					minusYDirection = false;
				} else if (y < itemY) {
					diffY = itemY - y;
					minusYDirection = true;
				} else minusYDirection = false;
				// For 1000 ms this gives 10 steps; a 250 px distance becomes 25 px per step. Float
				// division by a zero stepCount does not throw, so the millis check below still
				// runs.
				stepCount = (long) (millis / baseDuration);
				stepX = diffX / stepCount;
				stepY = diffY / stepCount;
				stepIndex = 0;
				// Under 100 ms there is no step to take, so the sprite jumps straight to the
				// target.
				if (baseDuration > millis) {
					finishMove();
					return;
				}
				// Stepwise moves drive both axes from this single ticker every 100 ms.
				xTicker = new AppUtils.PendingTask();
				final Action action = new Action();
				action.args = new ArgList<Object>();
				action.args.put(0, minusXDirection);
				action.args.put(1, minusYDirection);
				action.args.put(2, action);
				action.listener = new TouchListener() {
					@Override
					public void onTouchEvent(final ArgList<Object> args) {
						try {
							// The tick after the last step ends the move, so a move takes
							// stepCount + 1 ticks.
							if (stepIndex >= stepCount) {
								final AppUtils.Action action = (AppUtils.Action) args.get(2);
								action.recycle();
								finishMove();
							} else {
								final boolean minusX = (Boolean) args.get(0);
								final boolean minusY = (Boolean) args.get(1);
								int dx = minusX ? -1 : 1;
								int dy = minusY ? -1 : 1;
								// The int cast truncates each step; finishMove snaps to the exact
								// target, which absorbs the leftover.
								sprite.translate((int) stepX * dx, (int) stepY * dy);
							}
							stepIndex ++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				xTicker.start(baseDuration, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		void finishMove() {
			try {
				if (xTicker != null) {
					xTicker.stop();
					xTicker.release();
					xTicker = null;
				}
				// Targets are truncated to whole pixels here.
				sprite.setPosition((int) targetX, (int) targetY);
				if (onArrive != null) {
					if (onArrive.args == null) {
						onArrive.args = new ArgList<Object>();
					}
					onArrive.args.put(1, sprite);
					onArrive.run();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// Rebuilds the list ordered by layer
	public void compactLayerSprites() {
		try {
			// The copy is the source for re-adding after the live list is cleared.
			ArgList<Sprite> oldLayerSprites = layerSprites.copy();
			if (oldLayerSprites == null) return;
			int maxLayer = 0;
			Cursor cursor = new Cursor();
			Sprite sprite;
			while ((sprite = layerSprites.next(cursor)) != null) {
				if (maxLayer < sprite.layer) {
					maxLayer = sprite.layer;
				}
			}
			layerSprites.clear();
			// Layers are added in ascending order; sprites keep their relative order within a
			// layer. Each layer is a full pass over the list.
			for (int i = 0; i < (maxLayer + 1); i++) {
				cursor = new Cursor();
				while ((sprite = oldLayerSprites.next(cursor)) != null) {
					if (sprite.layer == i) {
						layerSprites.add(sprite);
					}
				}
			}
			oldLayerSprites.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Rebuilds the touch list ordered by touch layer
	public void compactTouchSprites() {
		try {
			int maxLayer = 0;
			Cursor cursor = new Cursor();
			Sprite sprite;
			while ((sprite = itemList.next(cursor)) != null) {
				if (maxLayer < sprite.touchLayer) {
					maxLayer = sprite.touchLayer;
				}
			}
			AppUtils.ArgList<Sprite> oldTouchSprites = itemList.copy();
			if (oldTouchSprites == null) return;
			itemList.clear();
			for (int i = 0; i < (maxLayer + 1); i++) {
				cursor = new Cursor();
				while ((sprite = oldTouchSprites.next(cursor)) != null) {
					if (sprite.touchLayer == i) {
						itemList.add(sprite);
					}
				}
			}
			oldTouchSprites.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Starting a thread that is already running throws IllegalThreadStateException, which
			// is caught here.
			if (renderThread != null)
				renderThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderThread != null) {
			boolean retry = true;
			// Retries the join after an interrupt until the render thread has ended.
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}
	public int percent(int i, int target) {
		// Multiplying first keeps precision: percent(25, 800) gives 200.
		return (i * target) / 100;
	}
	public void stopRendering() {
		if (renderThread == null) return;
		// Cleared before the join so the join can wait for the render thread to end.
		running2 = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A finished Thread cannot be started again, so startRendering must build a new one.
		renderThread = null;
	}
	public void startRendering() {
		try {
			running2 = true;
			if (renderThread == null) {
				renderThread = new RenderThread(surfaceHolder);
				// Without a valid surface the thread is only created; surfaceCreated starts it
				// later.
				if (surfaceHolder.getSurface().isValid()) {
					renderThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
