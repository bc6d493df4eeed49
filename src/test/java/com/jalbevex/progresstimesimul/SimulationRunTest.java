/*
 * Robolectric tests that drive the simulator only through its buttons and dialogs, then read the
 * outcome from drawn digit sprites, the toasts and dialogs, and the rescol.dat results file. Each
 * test launches its own Screen, and most build the same two-process setup with setUp before
 * calling play, which passes the wait dialog and fills in the speed dialog. Screen.runFor then
 * moves the run forward, and shown reads the counters by finding sprites at a known height. A test
 * whose run is still going calls stopSimulation or stops it through the play button, so the run
 * ends with the test.
 */
package com.jalbevex.progresstimesimul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs, stops and records simulations through the play button and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SimulationRunTest
{
	/** The units, then two processes (entry 100 ms, capacity 2, one gear of the work time), set through the app's dialogs. */
	private static Screen setUp(String units, String work)
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		s.tap(v.countTimeButton);
		// The button is matched by its label, so a changed label in the app makes find return null
		// here.
		enter(units, "개수 저장");
		s.tap(v.lanes[0].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, "100밀리초");
		s.press(AlertDialog.BUTTON_POSITIVE);
		// The second positive press also closes the dialog that opens after the entry time is
		// saved, before the lane sprite is tapped again.
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[0].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, "1", work, "2");
		s.press(AlertDialog.BUTTON_POSITIVE);
		// Tapping lane 0 again, and pressing positive before giving the entry time, adds the
		// second process, which becomes lanes[1].
		s.tap(v.lanes[0].sprite);
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.fill(AlertDialog.BUTTON_POSITIVE, "100밀리초");
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[1].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, "1", work, "2");
		s.press(AlertDialog.BUTTON_POSITIVE);
		// This guards every later use of lanes[1], which would otherwise fail with a less clear
		// error.
		assertEquals(2, v.laneCount);
		return s;
	}

	/** Taps play, waits out the wait dialog and types the speed into the speed dialog, then presses a button. */
	private static void play(Screen s, int button, String speed)
	{
		s.tap(s.view().playButton);
		assertEquals("잠시 후 광고", Screen.title());
		// The wait dialog must run out before the speed dialog opens, so the field fill targets
		// can only be filled after this idle.
		Screen.idle(2000);
		s.fill(button, speed);
	}

	/** Types the text into the latest dialog's field and presses its button (a view in the dialog). */
	private static void enter(String text, String button)
	{
		View root = Screen.dialog().getWindow().getDecorView();
		((EditText) find(root, EditText.class, null)).setText(text);
		find(root, Button.class, button).performClick();
		// Idling with no delay runs the work the click posted, such as closing the dialog or
		// opening the next one.
		Screen.idle(0);
	}

	private static View find(View v, Class<?> type, String text)
	{
		// A text is only compared after a cast to Button, so it may be passed only when type is
		// Button or a subclass. Otherwise the first match in pre-order wins.
		if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) return found;
		}
		return null;
	}

	/** The digits of blue number row (0 sent, 1 finished, 2 time) as drawn right of the play button. */
	private static String shown(SimulSurfaceView v, int row)
	{
		// Each row sits percent(screenHeight, 3) below the one before it, measured from the play
		// button's top, so row 2 uses 3 * 2.
		int y = v.playButton.getY() + v.percent(v.screenHeight, 3 * row);
		TreeMap<Integer, Integer> digits = new TreeMap<Integer, Integer>();
		AppUtils.Cursor c = new AppUtils.Cursor();
		for (GameView.Sprite d; (d = v.layerSprites.next(c)) != null; )
			if (d.frames != null && d.frames.columns == 12 && d.frames.y == y) digits.put(d.frames.x, d.frames.mode);
		StringBuilder b = new StringBuilder();
		// The TreeMap is sorted by x, so sprites at x 40, 10 and 25 with modes 3, 0 and 0 read
		// "003".
		for (int d : digits.values()) b.append(d);
		return b.toString();
	}

	private static List<String> results(Screen s) throws Exception
	{
		File f = new File(s.activity.getFilesDir(), "rescol.dat");
		// With no file yet, an empty list lets tests assert that no result was saved.
		return f.exists() ? Files.readAllLines(f.toPath()) : java.util.Collections.<String>emptyList();
	}

	@Test
	public void playRefusesBadSpeedsThenRunsTheUnitsThroughTheProcessesToAResult() throws Exception
	{
		Screen s = setUp("3", "300밀리초");
		SimulSurfaceView v = s.view();
		ConnectivityManager cm = (ConnectivityManager) s.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The saved NetworkInfo is put back below, so the offline state only lasts for the refusal
		// check.
		shadowOf(cm).setActiveNetworkInfo(null);
		AlertDialog before = Screen.dialog();
		s.tap(v.playButton);
		Screen.idle(2000);
		assertEquals("광고 로딩 실패...인터넷 연결 후 다시 시도해 주십시오", ShadowToast.getTextOfLatestToast());
		// The same dialog object shows that the refusal opened no new dialog.
		assertSame(before, Screen.dialog());
		// an ad-free user is shown no ad, so is not refused offline
		v.messenger.adFree = true;
		s.tap(v.playButton);
		// adFree is reset right after the tap so that later plays take the ad path again.
		v.messenger.adFree = false;
		assertEquals("잠시 후 광고", Screen.title());
		Screen.idle(2000);
		shadowOf(cm).setActiveNetworkInfo(network);

		play(s, AlertDialog.BUTTON_POSITIVE, "빠르게");
		assertEquals("실패: 잘못된 배속이 입력되었습니다", ShadowToast.getTextOfLatestToast());
		play(s, AlertDialog.BUTTON_POSITIVE, "151");
		assertEquals("150배속을 초과하여 셋팅할 수 없습니다", Screen.message());
		// A null clockTimer after the refusals means neither bad speed started a run.
		assertNull(v.clockTimer);

		play(s, AlertDialog.BUTTON_POSITIVE, "100");
		assertNotNull(v.clockTimer);
		// Frame mode 1 is the running look of the play button, and the test expects 0 again after
		// the run.
		assertEquals(1, v.playButton.frames.mode);
		assertEquals("100배속", v.playButton.label.getItems()[0]);
		Screen.runFor(v, 20000);
		assertNull(v.clockTimer);
		assertEquals("00003", shown(v, 0));
		assertEquals("00003", shown(v, 1));
		assertEquals(0, v.playButton.frames.mode);
		// (?s) lets the final .* run across line breaks.
		assertTrue(Screen.message(), Screen.message().matches("(?s)작업이 끝났습니다\n총 작업 시간: \\S+ \\(100배속\\)\n\n1배속 기준 작업 시간:\n\\S+\n\n.*"));
		List<String> lines = results(s);
		assertEquals(1, lines.size());
		// The record's line breaks are stored as a backslash and an n, which \\\\n matches, so
		// each result stays on one file line.
		assertTrue(lines.get(0), lines.get(0).matches("총 작업 시간: \\S+ \\(100배속\\)\\\\n1배속 기준 작업 시간:\\S+\\\\n기록 시간:[-0-9: ]+"));
		// the times that the speed divided are back as set
		assertEquals(300L, v.lanes[1].workTime);
		assertEquals(100L, v.lanes[1].entryTime);
		assertEquals(100L, v.entryMoveTime);
		assertEquals(4000L, v.exitMoveTime);
	}

	@Test
	public void aMoveAlongOneAxisArrives()
	{
		Screen s = Screen.launch(true);
		final GameView.Sprite sprite = s.view().rootSprite.createSprite(R.drawable.redball, 10, 10);
		final List<Object> arrived = new ArrayList<Object>();
		// ItemMotion is an inner class, so it is bound to this view.
		SimulSurfaceView.ItemMotion motion = s.view().new ItemMotion();
		motion.onArrive = new AppUtils.Action();
		motion.onArrive.listener = new AppUtils.TouchListener() {
			public void onTouchEvent(AppUtils.ArgList<Object> args) { arrived.add(args.get(1)); }
		};
		motion.moveTo(sprite, 0, 50, 500);
		Screen.runFor(null, 1500);
		assertEquals(50, sprite.getY());
		// onArrive fires exactly once, and its argument at index 1 is the moved sprite.
		assertEquals(Collections.singletonList(sprite), arrived);
	}

	@Test
	public void reachingTheStopTimeEndsTheRunWithAResult() throws Exception
	{
		Screen s = setUp("5", "1분");
		SimulSurfaceView v = s.view();
		s.tap(v.countTimeButton);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button switches the count dialog to time entry, whose save button takes
		// "3초".
		enter("3초", "입력한 시간 저장");
		assertEquals(3000L, v.stopTime);
		play(s, AlertDialog.BUTTON_POSITIVE, "100");
		Screen.runFor(v, 20000);
		assertNull(v.clockTimer);
		assertTrue(Screen.message().startsWith("작업이 끝났습니다"));
		assertEquals(1, results(s).size());
		// Neither the stop time nor the work time is left divided by the speed of 100.
		assertEquals(3000L, v.stopTime);
		assertEquals(60000L, v.lanes[0].workTime);
	}

	/** 5 units at 1x with a work time that does not end within the test. */
	private static Screen startLongRun()
	{
		Screen s = setUp("5", "1분");
		play(s, AlertDialog.BUTTON_POSITIVE, "");
		Screen.runFor(null, 1500);
		return s;
	}

	@Test
	public void playDuringARunStopsItWithoutAResult() throws Exception
	{
		Screen s = startLongRun();
		SimulSurfaceView v = s.view();
		// one unit in the gear and two waiting: process 1's capacity holds the others back
		assertEquals("00003", shown(v, 0));
		assertEquals("00000", shown(v, 1));
		assertEquals("000001", shown(v, 2));
		// During a run the play button asks for confirmation instead of opening the speed dialog.
		s.tap(v.playButton);
		assertEquals("작업 공정을 중단하시겠습니까?", Screen.message());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("작업 공정을 중단하였습니다", ShadowToast.getTextOfLatestToast());
		assertNull(v.clockTimer);
		assertNull(v.loopThread);
		assertEquals(0, v.playButton.frames.mode);
		// The extra 300 ms shows that nothing writes a result late after the stop.
		Screen.runFor(null, 300);
		assertTrue(results(s).isEmpty());
	}

	@Test
	public void aRunAfterAStoppedFasterRunStartsFromTheTimesAsSet()
	{
		Screen s = setUp("5", "1분");
		SimulSurfaceView v = s.view();
		play(s, AlertDialog.BUTTON_POSITIVE, "5");
		// While running at 5x, the 60000 ms work time is held as 60000 / 5 = 12000.
		assertEquals(12000L, v.lanes[1].workTime);
		Screen.runFor(null, 300);
		s.tap(v.playButton);
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[1].sprite);
		// The lane dialog shows 100 ms, not 20, after the stop, so stopping restores the divided
		// times.
		assertTrue(Screen.message(), Screen.message().contains("* 진입 시간: 100밀리초"));
		play(s, AlertDialog.BUTTON_POSITIVE, "1");
		for (int i = 0; i < 2; i++)
		{
			assertEquals(60000L, v.lanes[i].workTime);
			assertEquals(100L, v.lanes[i].entryTime);
		}
		// none of the stopped run's units is left in process 1: three are sent, as in a fresh run
		Screen.runFor(null, 1500);
		// Three units sent matches the fresh run in playDuringARun, where process 1's capacity of
		// 2 plus one waiting unit gives 3.
		assertEquals("00003", shown(v, 0));
		v.stopSimulation();
	}

	@Test
	public void debugInfoShowsALaneAndThePool()
	{
		Screen s = startLongRun();
		SimulSurfaceView v = s.view();
		v.showDebugInfo(0);
		Screen.idle(0);
		String text = Screen.message();
		// The run is stopped before the asserts, so a failing assert does not leave it running.
		v.stopSimulation();
		assertTrue(text, text.startsWith("Process Count: 2\n\nMonitoring Progress: 2\n\n"));
		assertTrue(text, text.contains("maxReady: 2\n\ninform: 0\n\n0:O Work\n\n* ready redballs\n0: "));
		assertTrue(text, text.contains("\n1: "));
		assertTrue(text, text.contains("* waiting room count: 0\n"));
		assertTrue(text, text.endsWith("show count: 3"));
	}

	@Test
	public void savedResultsCopyOrDeleteAfterASecondConfirmation() throws Exception
	{
		Screen s = setUp("3", "300밀리초");
		// The neutral button of the speed dialog opens the saved results instead of starting a
		// run.
		play(s, AlertDialog.BUTTON_NEUTRAL, "");
		assertEquals("실패: 저장된 작업 결과가 없습니다", ShadowToast.getTextOfLatestToast());

		FileStore store = new FileStore(s.activity.getFilesDir() + "/", "rescol.dat");
		// The records are written with real line breaks, and the clipboard check below expects
		// them back the same way.
		store.write("총 작업 시간: 1초\n기록 시간:A", true);
		store.write("총 작업 시간: 2초\n기록 시간:B", true);
		play(s, AlertDialog.BUTTON_NEUTRAL, "");
		// The results list is taken as the last view added to rootLayout.
		ListView list = (ListView) s.activity.rootLayout.getChildAt(s.activity.rootLayout.getChildCount() - 1);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Screen.idle(0);
		s.press(AlertDialog.BUTTON_POSITIVE);
		ClipboardManager clip = (ClipboardManager) s.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("총 작업 시간: 2초\n기록 시간:B", clip.getPrimaryClip().getItemAt(0).getText().toString());

		list.performItemClick(null, 0, 0);
		Screen.idle(0);
		// Neutral on an item's dialog starts deleting it, and a second dialog must confirm before
		// anything is removed.
		s.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("삭제 최종 확인", Screen.title());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("성공: 삭제된 항목:\n\"총 작업 시간: 1초\n기록 시간:A\"", ShadowToast.getTextOfLatestToast());
		assertEquals(1, results(s).size());
		ListView rebuilt = (ListView) s.activity.rootLayout.getChildAt(s.activity.rootLayout.getChildCount() - 1);
		// After a deletion the list is replaced by a new view, so the old reference is no longer
		// valid.
		assertFalse(list == rebuilt);
		assertEquals("총 작업 시간: 2초\n기록 시간:B", rebuilt.getAdapter().getItem(0));
	}
}
