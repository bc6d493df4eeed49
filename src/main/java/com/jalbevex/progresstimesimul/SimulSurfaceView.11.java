package com.jalbevex.progresstimesimul;

import static com.jalbevex.progresstimesimul.Utils.isBlank;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.jalbevex.progresstimesimul.Utils.Action;
import com.jalbevex.progresstimesimul.Utils.ArgList;
import com.jalbevex.progresstimesimul.Utils.DelayedAction;
import com.jalbevex.progresstimesimul.Utils.FinishListener;
import com.jalbevex.progresstimesimul.Utils.TimeFormatter;
import com.jalbevex.progresstimesimul.Utils.TouchListener;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback  {
	class SpritePool<T> extends ArgList<T> {

		public SpritePool () {
			count=0;
		}

		public SpritePool ( int size ) {
			try {
				count=0;
				if ( size < 1 ) return;
				items = new Object[size];
			} catch ( Exception ee ) {
				ee.printStackTrace();
			} // end main try
		} // end constructor

		/**
		 * This is a first-fit scan that skips empty slots and marks the sprite taken. It returns
		 * null when the pool has no storage (size below 1) or no free sprite.
		 */
		public GameView.Sprite acquire () {
			try {
				if ( items == null ) return null;
				for ( int r = 0; r < items.length; r++ ) {
					if ( items[r] == null ) continue;
					GameView.Sprite sp = (GameView.Sprite)items[r];
					if ( sp.available == false ) continue;
					sp.available = false;
					return sp;
				} // end for
			} catch ( Exception ee ) {
				ee.printStackTrace();
			} // end main try
			return null;
		} // end acquire

	}
	FileExplorerActivity context;
	GameView.Sprite spriteFactory;
	ViewFactory viewFactory;
	Messenger messenger;
	int screenWidth;
	int screenHeight;
	PhaseTimer[] entries;
	SpritePool<GameView.Sprite> entryPool;
	ButtonPanel[] lanes;
	long animDuration;
	int iconWidth;
	int iconHeight;
	int laneCount;
	private int unitCount = 1;
	private int completedCount2;
	long animationDuration;
	boolean finished;
	long elapsedMillis;

	void promptTimeInput ( ButtonPanel panel ) {
		try {
			// The time prompt appears only while the panel has no start delay. A null panel also
			// goes to showProcessDialog.
			if ( panel == null || panel.startDelay != 0L ) { showProcessDialog(panel); return; }
			ActionDialog dial = new ActionDialog(context);
			View[] vs = new View[2];
			vs[0] = viewFactory.createLabel("작업 단위가 첫 번째 공정까지 이동하는데 소요되는 시간을 입력해 주세요\n시간,분,초,밀리초 단위 사용\n예) 2초,1분15초,500밀리초,1시간\n아무것도 입력하지 않으면 기본값 1초로 설정됩니다");
			final EditText input=viewFactory.createEditText(" [ 시간 입력 칸 ]");
			vs[1] = input;
			dial.action = new Action();
			dial.action.listener = new TouchListener() {
				@Override
				public void onTouchEvent ( ArgList<Object> args ) {
					try {
						String raw = (String)args.get(0);
						// Blank input falls back to one second, matching the hint in the label.
						if ( isBlank(raw) ) raw = "1초";
						TimeFormatter fmt = new TimeFormatter();
						final String error = fmt.validate(raw);
						if ( error != null ) { messenger.showMessage(error); return; }
						context.hideKeyboard(input);
						final String normalized = fmt.toDisplayString();
						final ConfirmDialog cd = new ConfirmDialog(context);
						cd.dialogAction = new DialogAction();
						cd.dialogAction.listener = new DialogAction.DialogEventListener() {
							@Override
							public void onEvent() {
								try {
									// The parsed time is committed only after the user confirms it
									// in the second dialog.
									fmt.commit();
									// Three fields take the confirmed delay at once. A non-zero
									// startDelay sends the next tap on this panel to
									// showProcessDialog.
									panel.elapsed = panel.startDelay = animationDuration = fmt.millis;
									laneCount++;
									new ConfirmDialog(context).show(true, "성공",
										"저장하였습니다\n첫 번째 공정을 다시 눌러 기어를 추가해 주세요", "확 인");
								} catch ( Exception ee ) { ee.printStackTrace(); }
							}
						};
						cd.show(true, 0, " ", "첫 공정까지 진입 시간을 " + normalized + "로 설정하시겠습니까?", "저 장", "취 소");
					} catch ( Exception ee ) {
						ee.printStackTrace();
					} // end main try
				} // end onTouchEvent
			};
			dial.show ( false, R.drawable.icon_stopwatch, null, "[ 저 장 ]", "[ 취 소 ]", null, vs );
			DelayedAction timerAction = new DelayedAction();
			final EditText focusInput = input;
			timerAction.finishListener = new FinishListener() {
				@Override
				public void onFinish(ArgList<Object> args) {
					try {
						context.showKeyboard(focusInput);
					} catch ( Exception ee ) {
						ee.printStackTrace();
					} // end main try
				} // end onFinish
			}; // end FinishListener
			timerAction.run(300L);
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
	} // end promptTimeInput

	void clearStations () {
		try {
			if ( lanes == null ) return;
			for ( int ms = 0; ms < lanes.length; ms++ ) {
				if ( lanes[ms] == null ) continue;
				if ( lanes[ms].notes != null ) lanes[ms].releaseNotes();
				if ( ms == 0 ) {
					// Lane 0 is kept but zeroed, so tapping it prompts for a new start time. The
					// other lanes are released and dropped.
					lanes[0].startDelay = lanes[0].startTime = lanes[0].elapsed = lanes[0].baseTime = 0L;
					lanes[0].capacity = lanes[0].noteSpeed = 0;
				} else {
					lanes[ms].release();
					lanes[ms] = null;
				} // end if
			} // end for
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
	} // end clearStations

	boolean hasPendingWork () {
		try {
			if ( lanes != null ) {
				for ( int rq = 0; rq < lanes.length; rq++ ) {
					if ( lanes[rq].queue != null ) {
						if ( lanes[rq].queue.size() > 0 ) return true;
						if ( lanes[rq].queue.activeCount() > 0 ) return true;
					} // end if
					if ( lanes[rq].pendingCount > 0 ) return true;
					if ( lanes[rq].notes == null ) continue;
					for ( int sn = 0; sn < lanes[rq].notes.length; sn++ ) {
						if ( lanes[rq].notes[sn].missed ) return true;
					} // end for
				} // end for
			} // end if
			if ( entryPool != null ) {
				// The pool is rewound so the scan starts at the first item. Any acquired sprite
				// counts as work still running.
				entryPool.rewind();
				for ( ;; ) {
					GameView.Sprite sprite = entryPool.next();
					if ( sprite == null ) break;
					if ( sprite.available == false ) return true;
				} // end for
			} // end if
		} catch ( Exception ee ) {
			// Any exception during the scan is reported as no pending work.
			ee.printStackTrace();
		} // end main try
		return false;
	} // end hasPendingWork

	void buildCells ( final ButtonPanel panel ) {
		try {
			if ( panel == null ) return;
			final int cnt = panel.noteSpeed;
			panel.notes = new DataPoint[cnt];
			final int top = percent(screenHeight, 1) + panel.sprite.image.getBottom();
			final int left = panel.sprite.getX();
			int px = left, py = top;	// 시작위치 설정
			for ( int stack = 0; stack < cnt; stack++ ) {
				panel.notes[stack] = new DataPoint(panel);
				panel.notes[stack].sprite = spriteFactory.createSprite ( R.drawable.gear, iconWidth, iconHeight );
				// Columns hold 8 gears each. For example, gears 0 to 7 fill the first column and
				// gear 8 starts the next one, one gear width to the right and back at top.
				if ( stack > 0 && stack % 8 == 0 ) {	// 기어 8개마다 다음 열로
					px = px + panel.notes[stack].sprite.image.getWidth();
					py = top;
				} // end if
				panel.notes[stack].sprite.moveTo(px, py);
				py = py + panel.notes[stack].sprite.image.getHeight() + percent(screenHeight, 1);
				panel.notes[stack].animation = new Action(); // 이동 애니메이션(기어 한개)
				panel.notes[stack].animation.args = new ArgList<>();
				panel.notes[stack].animation.args.put(0, stack);
				panel.notes[stack].animation.args.put(2, panel.delay);
				panel.notes[stack].animation.listener = new TouchListener() {
					@Override
					public void onTouchEvent ( ArgList<Object> args ) {
						// This locks the listener of this one gear, so it only serializes repeat
						// calls for the same gear.
						synchronized (this) {
							try {
								int a=(int)args.get(0);
								GameView.Sprite sp=(GameView.Sprite)args.get(1);
								int i=(int)args.get(2);
								// Slot 2 holds panel.delay and is used as the lane index. Slot 1
								// must already hold the sprite when the action fires. Only on the
								// last lane does the gear leave for the exit point; on other lanes
								// it is just marked hit.
								if ( i==laneCount-1) {
								if ( sp.motion == null ) {
									sp.motion = new ItemMotion ();
									sp.motion.onArrive = new Action();
								} // end if
								if ( sp.motion.onArrive.args == null ) sp.motion.onArrive.args = new ArgList<>();
								// 도착시 실행되는 동작
								sp.motion.onArrive.args.put(0, i );
								sp.motion.onArrive.listener = new TouchListener() {
									@Override
									public void onTouchEvent(ArgList<Object> args) {
										try {
											int a=(int)args.get(0);
											GameView.Sprite sp=(GameView.Sprite)args.get(1);
											lanes[a].forwardOrScore(a,sp);
										} catch ( Exception ee ) {
											ee.printStackTrace();
										} // end main try
									} // end onTouchEvent
								};
								sp.motion.moveTo(sp, percent(screenWidth, 90),percent(screenHeight, 50), animDuration);

								// Exit state is reset so the gear reads as idle to hasPendingWork.
								lanes[i].notes[a].target=null;
								lanes[i].notes[a].hit=false;
								lanes[i].notes[a].missed=false;
								completedCount2++;
								if ( entries != null ) {
									// With entries present, finishSimulation runs only after
									// finished is set and nothing is pending. Clearing the flag
									// keeps it from running twice.
									if (finished && !hasPendingWork() ) {
										finishSimulation();
										finished=false;
									}
								} else if ( completedCount2 >= unitCount && elapsedMillis <= 0L ) finishSimulation();
								} else {
									lanes[i].notes[a].missed = false;
									lanes[i].notes[a].hit = true;
								}

							} catch ( Exception ee ) {
								ee.printStackTrace();
							} // end main try
						}
					} // end onTouchEvent
				};
			} // end for
			compactLayerSprites();
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
	} // end buildCells

}
