/*
 * Robolectric tests that drive the simulator through Screen and then check toasts, dialog text and
 * the fields of SimulSurfaceView and its lanes. Taps on lane sprites and the count/time button
 * open dialogs, fill types into their fields, and press answers them. Every test starts from a
 * fresh launch with the terms agreed, so lane 0 is the only process until one is added. The first
 * tap on lane 0 asks for its entry time, so firstProcess must run before the lane's gear form can
 * be reached. The helpers all and collect read whichever dialog is latest, so they must be called
 * after the tap that opens it.
 */
package com.jalbevex.progresstimesimul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting up a process (unit count, first process, gears, process settings, added processes). */
@RunWith(RobolectricTestRunner.class)
public class ProcessSetupTest
{
	/**
	 * Short names for the AlertDialog button ids that Screen.press and Screen.fill take; THIRD is
	 * the neutral button.
	 */
	static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE, THIRD = AlertDialog.BUTTON_NEUTRAL;

	private static String toast()
	{
		// The text persists until another toast replaces it, so each check reads it right after
		// the step that should produce one.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The views of the type in the latest dialog, in order. */
	private static <T extends View> List<T> all(Class<T> type)
	{
		// The walk is depth first from the decor view, so index 0 is the first field the dialog
		// lays out.
		List<T> out = new ArrayList<T>();
		collect(Screen.dialog().getWindow().getDecorView(), type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out)
	{
		// The view is tested before its children, so a matching group comes before anything
		// matching inside it.
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	/** Sets the first process's entry time to 1초; gives it gears (count, time, capacity) when they are given. */
	private static SimulSurfaceView.Lane firstProcess(Screen s, String... gearForm)
	{
		// Lane 0 is the only process on a fresh screen, and its first tap asks for the entry time,
		// not for gears.
		SimulSurfaceView.Lane lane = s.view().lanes[0];
		s.tap(lane.sprite);
		// An empty entry is taken as the default of 1초, which the confirm dialog asks about; the
		// OK after it commits 1000 ms.
		s.fill(OK, "");
		s.press(OK);
		// Without gear values the lane keeps only its entry time, so the next tap on it still
		// opens the gear form.
		if (gearForm.length == 0) return lane;
		s.tap(lane.sprite);
		// The values go into the form's fields in order (count, work time, capacity); the OK after
		// that accepts the summary dialog, which builds the gears.
		s.fill(OK, gearForm);
		s.press(OK);
		return lane;
	}

	@Test
	public void countButtonSavesUnitCountAndRefusesZeroOrLess()
	{
		Screen s = Screen.launch(true);
		s.tap(s.view().countTimeButton);
		EditText field = all(EditText.class).get(0);
		Button save = null;
		// The save button is found by its text among every Button in the dialog; the last match
		// wins, and save stays null when none matches.
		for (Button b : all(Button.class)) if ("개수 저장".equals(b.getText().toString())) save = b;

		field.setText("-3");
		save.performClick();
		assertEquals("실패: 0보다 낮은 숫자는 입력할 수 없습니다", toast());
		// A refused count leaves the label null and keeps the dialog open for another try.
		assertNull(s.view().countTimeButton.label);
		assertTrue(Screen.dialog().isShowing());

		field.setText("12");
		save.performClick();
		assertEquals("12개로 설정하였습니다", toast());
		// The label's first item is the count followed by 개; a valid save closes the dialog.
		assertEquals("12개", s.view().countTimeButton.label.getItems()[0]);
		assertFalse(Screen.dialog().isShowing());
	}

	@Test
	public void firstProcessAsksEntryTimeThenConfirmsThenOpensProcessDialog()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView.Lane lane = s.view().lanes[0];
		s.tap(lane.sprite);
		// A time with trailing text is refused, and baseEntryTime stays at its initial 0.
		s.fill(OK, "3초x");
		assertTrue(toast().startsWith("실패: 시간 형식이"));
		assertEquals(0L, lane.baseEntryTime);

		s.tap(lane.sprite);
		s.fill(OK, "");
		assertEquals("첫 공정까지 진입 시간을 1초로 설정하시겠습니까?", Screen.message());
		s.press(OK);
		assertEquals("성공", Screen.title());
		assertEquals(1000L, lane.baseEntryTime);
		// laneCount becomes 1 only once the entry time is confirmed.
		assertEquals(1, s.view().laneCount);

		// The next tap opens the gear form: gear count, work time, waiting capacity.
		s.tap(lane.sprite);
		assertEquals(3, all(EditText.class).size());
		// Field 2, the third one, is the optional waiting capacity.
		assertEquals(" [ 옵션: 대기 가능 개수 ]", all(EditText.class).get(2).getHint().toString());
	}

	@Test
	public void gearFormClampsCountBuildsGearColumnsAndShowsPlayButton()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		SimulSurfaceView.Lane lane = firstProcess(s);
		s.tap(lane.sprite);
		// An empty count with a malformed work time refuses the whole form, so neither the gears
		// nor the play button exist yet.
		s.fill(OK, "", "2분x", "");
		assertTrue(toast().startsWith("실패: 시간 형식이"));
		assertNull(lane.gears);
		assertNull(v.playButton);

		s.tap(lane.sprite);
		// 40 is over the maximum, so it is clamped to 32 with a toast; the empty capacity defaults
		// to 1 in the summary shown before OK.
		s.fill(OK, "40", "2초", "");
		assertEquals("기어의 최대 개수가 초과하여 최대 개수인 32개만 설정하였습니다", toast());
		assertEquals("* 추가할 기어 개수: 32\n* 작업 시간: 2초\n* 대기 가능 개수: 1", Screen.message());
		s.press(OK);
		assertEquals("기어를 만들었습니다", toast());
		assertEquals(32, lane.gears.length);
		assertEquals(2000L, lane.baseWorkTime);
		assertEquals(1, lane.capacity);
		// Columns of eight below the box: gear 8 starts a second column level with gear 0.
		GameView.Sprite g0 = lane.gears[0].sprite, g7 = lane.gears[7].sprite, g8 = lane.gears[8].sprite;
		// With 32 gears in columns of eight this gives four columns; each new column is one gear
		// width to the right.
		assertEquals(lane.sprite.getX(), g0.getX());
		assertTrue(g0.getY() > lane.sprite.frames.getBottom());
		assertEquals(g0.getX(), g7.getX());
		assertTrue(g7.getY() > g0.getY());
		assertEquals(g0.getX() + g0.getWidth(), g8.getX());
		assertEquals(g0.getY(), g8.getY());
		// The play button appears once the gears are built, to the right of the count/time button.
		assertNotNull(v.playButton);
		assertFalse(v.playButton.hidden);
		assertTrue(v.playButton.getX() > v.countTimeButton.frames.getRight());
	}

	@Test
	public void processInfoAddsUpToThreeProcessesEachRightOfTheOneBefore()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		// A count of 0 with empty time and capacity still gives one gear, with 1초 of work and
		// capacity 1, as the info text shows.
		SimulSurfaceView.Lane first = firstProcess(s, "0", "", "");
		assertEquals(1, first.gears.length);

		s.tap(first.sprite);
		assertEquals("[ 1번째 공정 ]\n\n* 진입 시간: 1초\n\n* 대기 가능 개수: 1개\n\n* 기어 개수: 1개\n\n* 작업 시간: 1초", Screen.message());
		// OK on the info dialog starts adding a process: the next form asks for its movement time,
		// and that confirm must be accepted too.
		s.press(OK);
		s.fill(OK, "500밀리초");
		assertEquals("* 이동 시간:\n\n500밀리초", Screen.message());
		s.press(OK);
		assertEquals("성공: 공정을 추가하였습니다", toast());
		SimulSurfaceView.Lane second = v.lanes[1];
		// The movement time becomes the new lane's baseEntryTime: 500밀리초 is 500 ms.
		assertEquals(500L, second.baseEntryTime);
		// Integer arithmetic: on a 1000-pixel-wide screen the offset is 1000 * 30 / 100 = 300
		// pixels.
		assertEquals(first.sprite.getX() + v.screenWidth * 30 / 100, second.sprite.getX());
		assertEquals(first.sprite.getY(), second.sprite.getY());

		s.tap(first.sprite);
		s.press(OK);
		// A malformed time adds nothing, and lanes[2] stays null.
		s.fill(OK, "반초");
		assertTrue(toast().startsWith("실패: 시간 형식이"));
		assertNull(v.lanes[2]);
		s.tap(first.sprite);
		s.press(OK);
		// An empty movement time defaults to 1초, so the third lane gets 1000 ms.
		s.fill(OK, "");
		s.press(OK);
		assertEquals(1000L, v.lanes[2].baseEntryTime);
		assertTrue(v.lanes[2].sprite.getX() > second.sprite.getX());
		assertEquals(3, v.laneCount);

		s.tap(first.sprite);
		s.press(OK);
		s.fill(OK, "1초");
		s.press(OK);
		// Three lanes is the limit: a fourth request is refused even with a valid time, and
		// laneCount stays 3.
		assertEquals("실패: 더 이상 공정을 추가할 수 없습니다", toast());
		assertEquals(3, v.laneCount);

		// An added process starts without gears: a tap opens its gear form.
		s.tap(v.lanes[2].sprite);
		assertEquals(3, all(EditText.class).size());
	}

	@Test
	public void settingsAndGearChangesRefuseEmptyOrBadInput()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView.Lane lane = firstProcess(s, "", "", "");
		// Triples of (text the setting's dialog must contain, a bad value, a good value) for work
		// time, capacity and entry time, picked by OK, NO and THIRD on the menu that NO opens.
		String[] edits = {"작업 시간", "", "5분", "대기 가능 개수", "0", "4", "진입 시간", "zz", "2초"};
		int[] buttons = {OK, NO, THIRD};
		for (int i = 0; i < 3; i++)
		{
			s.tap(lane.sprite);
			s.press(NO);
			s.press(buttons[i]);
			assertTrue(Screen.message().contains(edits[3 * i]));
			// The empty work time, capacity 0 and zz entry time are each refused with a failure
			// toast.
			s.fill(OK, edits[3 * i + 1]);
			assertTrue(toast().startsWith("실패: "));
			s.tap(lane.sprite);
			s.press(NO);
			s.press(buttons[i]);
			s.fill(OK, edits[3 * i + 2]);
			assertEquals("성공: 저장하였습니다", toast());
		}
		// 5분 is 5 * 60000 = 300000 ms and 2초 is 2000 ms.
		assertEquals(300000L, lane.baseWorkTime);
		assertEquals(4, lane.capacity);
		assertEquals(2000L, lane.baseEntryTime);

		// Pairs of (new gear count, expected toast): 0 and 33 fall outside 1 to 32, and 10 is
		// accepted.
		String[] counts = {"0", "실패: 0개 이하는 만들 수 없습니다", "33", "실패: 기어의 최대 개수는 32개입니다", "10", "성공: 기어 개수를 변경하였습니다"};
		for (int i = 0; i < counts.length; i += 2)
		{
			s.tap(lane.sprite);
			s.press(THIRD);
			s.press(NO);
			s.fill(OK, counts[i]);
			assertEquals(counts[i + 1], toast());
		}
		s.tap(lane.sprite);
		assertEquals("[ 1번째 공정 ]\n\n* 진입 시간: 2초\n\n* 대기 가능 개수: 4개\n\n* 기어 개수: 10개\n\n* 작업 시간: 5분", Screen.message());

		// THIRD then OK asks to remove the gears, and the second OK confirms; the lane then has no
		// gears, and a tap shows the three-field form again.
		s.press(THIRD);
		s.press(OK);
		s.press(OK);
		assertEquals("성공: 기어를 제거하였습니다", toast());
		assertNull(lane.gears);
		s.tap(lane.sprite);
		assertEquals(3, all(EditText.class).size());
	}

	@Test
	public void gearAndSettingChangesAreRefusedWhileARunIsOn()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		SimulSurfaceView.Lane lane = firstProcess(s, "2", "1시간", "");
		// The speed dialog is answered only after 2100 ms of looper time; an empty speed still
		// starts the run, and the run sets clockTimer.
		s.tap(v.playButton);
		Screen.idle(2100);
		s.fill(OK, "");
		assertNotNull(v.clockTimer);

		// While the run is on, settings, gear count and gear removal are all refused, and the lane
		// keeps its 2 gears.
		s.tap(lane.sprite);
		s.press(NO);
		assertEquals("실패: 작업 시연 중일 때는 변경할 수 없습니다", toast());
		s.tap(lane.sprite);
		s.press(THIRD);
		s.press(NO);
		assertEquals("실패: 작업 진행 중일 때는 기어를 변경할 수 없습니다", toast());
		s.tap(lane.sprite);
		s.press(THIRD);
		s.press(OK);
		s.press(OK);
		assertEquals("실패: 작업 진행 중일 때 기어를 제거할 수 없습니다", toast());
		assertEquals(2, lane.gears.length);

		// Tapping play again and confirming ends the run and clears clockTimer.
		s.tap(v.playButton);
		s.press(OK);
		assertNull(v.clockTimer);
	}
}
