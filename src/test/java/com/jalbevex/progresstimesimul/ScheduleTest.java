/*
 * Robolectric tests of the count/time button's stop time and of the time-slot board, a ListView in
 * the activity's root layout. They also cover .tsp files saved from and loaded into that board,
 * and runs that follow an applied board. Each test launches a fresh Screen, and the helpers reach
 * each dialog by pressing buttons in order. They record the dialog being typed into in form,
 * because a refusal can open an alert above it. Runs use real threads, so they are waited on with
 * real sleeps as well as looper idling, and their results are read from rescol.dat in the
 * messenger's data directory.
 */
package com.jalbevex.progresstimesimul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest
{
	private Screen s;
	private SimulSurfaceView v;
	/** The dialog typed into: the latest one when it opened (a refusal's alert comes over it). */
	private AlertDialog form;
	/**
	 * serve numbers its fake Uris with this counter, so each test's documents are 1, 2, 3 in
	 * order.
	 */
	private int served;

	@Before
	public void launch()
	{
		s = Screen.launch(true);
		v = s.view();
	}

	@Test
	public void timeDialogSetsStopTimeAndAsksToKeepOrDeleteEntries()
	{
		// Neither the empty time nor the time with trailing text changes stopTime or the button's
		// frame mode.
		saveTime("");
		assertEquals("\uc2e4\ud328: \uc544\ubb34\uac83\ub3c4 \uc785\ub825\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4", toast());
		saveTime("5분뒤");
		assertTrue(toast().startsWith("실패: 시간 형식"));
		assertEquals(0L, v.stopTime);
		assertEquals(0, v.countTimeButton.frames.mode);

		// 1분30초 is 60000 + 30000 = 90000 ms; a saved time switches the button to frame mode 1 and
		// shows the text as typed.
		saveTime("1분30초");
		assertEquals(90000L, v.stopTime);
		assertEquals(1, v.countTimeButton.frames.mode);
		assertEquals("1분30초", v.countTimeButton.label.getItems()[0]);

		// Once rows are applied, a new time asks first: OK keeps the entries and NO drops them,
		// and the time is saved either way.
		openBoard();
		addRow("1초", "2");
		apply(1);
		assertNotNull(v.entries);
		saveTime("2분");
		assertEquals("시간대별이 이미 설정되어 있습니다", Screen.message());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(120000L, v.stopTime);
		assertNotNull(v.entries);
		saveTime("3분");
		s.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(180000L, v.stopTime);
		assertNull(v.entries);
	}

	@Test
	public void boardAddsAndEditsRowsAndRefusesBadValues()
	{
		openBoard();
		// Row 0 is the add item, and tapping it opens the form for a time, a count and an optional
		// third and fourth value.
		assertArrayEquals(new String[] {"<항목 추가>"}, rows());
		row(0);
		type("1분", "3");
		click("입력값 추가");
		row(0);
		type("반시간", "3");
		click("입력값 추가");
		assertTrue(toast().startsWith("실패: 시간 형식"));
		// After a refusal the same form is typed into again, because form was stored when row 0
		// opened it.
		type("1분", "0");
		click("입력값 추가");
		assertEquals("작업 단위 개수는 0개 이하의 값을 입력할 수 없습니다", Screen.message());
		// A third value of 4 is outside 1 to 3, so the message refuses it.
		type("1분", "3", "4", "2초");
		click("입력값 추가");
		assertTrue(Screen.message().contains("1에서 3사이"));
		type("1분", "3", "2", "2분쯤");
		click("입력값 추가");
		assertTrue(toast().startsWith("실패: 시간 형식"));
		type("30초", "2", "2", "1.5초");
		click("입력값 추가");
		assertArrayEquals(new String[] {"<항목 추가>", "1분,3", "30초,2,2,1.5초"}, rows());

		edit(1, "90초,4");
		// An edit takes one comma-separated line, and three values are refused because only two or
		// four are allowed.
		edit(2, "1분,2,3");
		assertEquals("2개 또는 4개의 값만 입력 가능합니다", Screen.message());
		edit(2, "1분,2,5,1초");
		assertTrue(Screen.message().contains("1에서 3사이"));
		edit(2, "1분,2,3,1500밀리초");
		// Edited rows come back with their times rewritten (90초 as 1분30초, 1500밀리초 as 1초500밀리초),
		// while added rows such as 1.5초 keep the text as typed.
		assertArrayEquals(new String[] {"<항목 추가>", "1분30초,4", "1분,2,3,1초500밀리초"}, rows());
	}

	@Test
	public void appliedBoardMakesPhasesThatARunFollows()
	{
		// Process 0 has a 1초 entry, one gear with 2초 of work, and capacity 5.
		process(0, "1초", "1", "2초", "5");
		openBoard();
		addRow("10초", "2", "1", "5초");
		addRow("10초", "1");
		// OK on a tapped row applies the board: both rows become entries, and the board list is
		// removed.
		apply(2);
		assertNull(list());
		assertEquals(2, v.entries.length);
		assertEquals(1, v.countTimeButton.frames.mode);
		s.tap(v.countTimeButton);
		s.press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Screen.message().startsWith("<항목 추가>\n10초,2,1,5초\n10초,1\n\n"));
		// The neutral button lists the rows, and the message ends with the unit total, 2 + 1 = 3.
		assertTrue(Screen.message().endsWith(": 3\uac1c"));

		// At 50x the first phase sends 2 units over 200 ms with process 1 working 5 s / 50, the
		// second one unit over 200 ms with the process's own 2 s / 50.
		s.tap(v.playButton);
		Screen.idle(2000);
		s.fill(AlertDialog.BUTTON_POSITIVE, "50");
		// At speed 50 the first phase's 5초 work becomes 5000 / 50 = 100 ms.
		assertEquals(100L, v.lanes[0].workTime);
		long work2 = -1;
		String label2 = null;
		// Polls for up to 20 s of real time, idling 10 ms and sleeping 10 ms each turn; work time
		// and label are captured the first time three units are processed.
		for (long end = System.currentTimeMillis() + 20000; v.clockTimer != null && System.currentTimeMillis() < end; )
		{
			Screen.idle(10);
			if (v.processedTotal == 3 && label2 == null)
			{
				work2 = v.lanes[0].workTime;
				label2 = v.countTimeButton.label.getItems()[0];
			}
			try { Thread.sleep(10); } catch (InterruptedException e) { break; }
		}
		assertNull(v.clockTimer);
		// The second phase uses the process's own 2초, so the work time is 2000 / 50 = 40 ms; after
		// the run the base 2000 ms is back.
		assertEquals(40L, work2);
		assertEquals("10초,1개", label2);
		assertEquals(3, v.processedTotal);
		assertEquals(2000L, v.lanes[0].workTime);
	}

	@Test
	public void threeProcessTimeSlotRunEndsWhenItsLastUnitLeavesTheLastProcess() throws Exception
	{
		process(0, "1초500밀리초", "3", "2초", "2");
		process(1, "800밀리초", "2", "3초", "1");
		process(2, "1초", "1", "1초", "3");
		openBoard();
		addRow("3초", "2");
		addRow("2초", "1", "2", "500밀리초");
		apply(2);
		// The run's rescol.dat has a single line, and all 2 + 1 = 3 units were processed and left
		// the last process.
		assertEquals(1, runAt("10").size());
		assertEquals(3, v.processedTotal);
		assertEquals(3, v.exitCount);
	}

	@Test
	public void twoProcessTimeSlotRunWaitsForTheUnitStillOnItsWay() throws Exception
	{
		process(0, "100밀리초", "1", "500밀리초", "2");
		process(1, "3초", "1", "200밀리초", "2");
		openBoard();
		addRow("2초", "2");
		apply(1);
		// The run ends only after both units of the single row have left, although the second
		// process's 3초 entry keeps the last unit travelling longest.
		assertEquals(1, runAt("5").size());
		assertEquals(2, v.exitCount);
	}

	@Test
	public void rowsSaveAsTspFilesThatOpenBackOrDeleteOnSecondConfirm() throws Exception
	{
		openBoard();
		addRow("1분", "3");
		addRow("2분", "4", "2", "3초");
		// Rows are written to tsp/day.tsp under the messenger's data directory, one row per line
		// in board order.
		saveRows("day");
		File dir = new File(v.messenger.dataDir, "tsp");
		File day = new File(dir, "day.tsp");
		assertEquals(List.of("1분,3", "2분,4,2,3초"), Files.readAllLines(day.toPath()));
		// A second save under a name that is taken is refused with a message, and no file is
		// written.
		saveRows("day");
		assertEquals("같은 이름의 파일이 존재합니다\n다른 이름으로 설정해 주세요", Screen.message());
		// An empty name saves under a stamp of eight digits, an underscore and six digits.
		saveRows("");
		String[] names = dir.list();
		assertEquals(2, names.length);
		// dir.list() has no fixed order, so the stamped name is whichever entry is not day.tsp.
		String stamped = names[0].equals("day.tsp") ? names[1] : names[0];
		assertTrue(stamped, stamped.matches("\\d{8}_\\d{6}\\.tsp"));

		openBoard();
		row(0);
		// NO on row 0's menu swaps the rows for the saved files, listed here with the stamped one
		// first.
		s.press(AlertDialog.BUTTON_NEGATIVE);
		assertArrayEquals(new String[] {stamped, "day.tsp"}, rows());
		row(1);
		// OK on a file loads its rows back into the board and records the file name in
		// savedFileName.
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(new String[] {"<항목 추가>", "1분,3", "2분,4,2,3초"}, rows());
		assertEquals("day.tsp", v.savedFileName);

		row(0);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		row(1);
		// Deleting needs two confirmations: after the neutral press the file still exists, and
		// only the OK that follows removes it from disk and from the list.
		s.press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(day.exists());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(day.exists());
		assertArrayEquals(new String[] {stamped}, rows());
	}

	@Test
	public void pickedTspFileLoadsItsRowsAndOtherPicksAreRefused()
	{
		pick(null);
		assertEquals("\ucde8\uc18c: TSP \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4", toast());
		// One document is in data and a second is added to the clip data, so this pick holds two
		// documents and is refused.
		Intent two = new Intent().setData(serve("a.tsp", "1초,1\n"));
		two.setClipData(ClipData.newRawUri("", two.getData()));
		two.getClipData().addItem(new ClipData.Item(serve("b.tsp", "1초,1\n")));
		pick(two);
		assertTrue(toast().startsWith("\ucde8\uc18c: 1\uac1c\uc758 TSP"));
		// A name without the .tsp ending is refused, and an empty .tsp file gives a toast and no
		// board.
		pick(new Intent().setData(serve("plan.txt", "1초,1\n")));
		assertEquals("\ucde8\uc18c: TSP \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4", toast());
		pick(new Intent().setData(serve("empty.tsp", "")));
		assertEquals("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", toast());
		assertNull(list());

		// A valid file opens the board with its rows after the add item and records the picked
		// display name, not the Uri's path.
		pick(new Intent().setData(serve("shift.tsp", "5초,2\n1분,4,3,2초\n")));
		assertArrayEquals(new String[] {"<항목 추가>", "5초,2", "1분,4,3,2초"}, rows());
		assertEquals("shift.tsp", v.savedFileName);
	}

	/** Helpers ------------------------------------------------------------------------------ */

	/** Process k (the first one's own entry tap, later ones added from the first one's info): its entry time, then its gears (count, work time, capacity). */
	private void process(int k, String entry, String... gears)
	{
		// For k > 0 the first lane's info dialog is answered with OK to add a process, so the
		// entry text is a movement time; k must equal the number of lanes already present.
		s.tap(v.lanes[0].sprite);
		if (k > 0) s.press(AlertDialog.BUTTON_POSITIVE);
		s.fill(AlertDialog.BUTTON_POSITIVE, entry);
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[k].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, gears);
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(v.lanes[k].gears);
	}

	/** Play at the speed, then real time until the run ends by itself (20 s at most); the lines of rescol.dat. */
	private List<String> runAt(String speed) throws Exception
	{
		// The speed is typed after 2000 ms of looper time, then runFor waits for the loop thread
		// to end; the run must have ended by itself, showing the finished dialog.
		s.tap(v.playButton);
		Screen.idle(2000);
		s.fill(AlertDialog.BUTTON_POSITIVE, speed);
		Screen.runFor(v, 20000);
		assertNull(v.clockTimer);
		assertTrue(Screen.message().startsWith("작업이 끝났습니다"));
		return Files.readAllLines(new File(v.messenger.dataDir, "rescol.dat").toPath());
	}

	/** Board row 0, '전체 항목 저장', the name typed, '저 장'. */
	private void saveRows(String name)
	{
		row(0);
		s.press(AlertDialog.BUTTON_NEUTRAL);
		// form is taken before typing, so the name goes into this dialog even if a refusal opens
		// another one later.
		form = Screen.dialog();
		type(name);
		s.press(AlertDialog.BUTTON_POSITIVE);
	}

	/** '외부 시간대별' in the time dialog, then the picker answers with data. */
	private void pick(Intent data)
	{
		s.tap(v.countTimeButton);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		s.press(AlertDialog.BUTTON_NEUTRAL);
		// The press must start an ACTION_GET_CONTENT request; the result goes straight to the
		// activity, and idle(0) lets its handling finish before the asserts.
		Intent asked = shadowOf(s.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(s.activity).receiveResult(asked, Activity.RESULT_OK, data);
		Screen.idle(0);
	}

	/** A document Uri, its path a number as a provider's are, whose query gives the file's name and whose stream holds text. */
	private Uri serve(final String name, String text)
	{
		Uri uri = Uri.parse("content://picker/document/" + ++served);
		ShadowContentResolver resolver = shadowOf(s.activity.getContentResolver());
		// The cursor answers only a display-name lookup: the first row exists, DISPLAY_NAME is at
		// column 0, and any column reads as name; asking for any other column fails the test.
		resolver.setCursor(uri, new BaseCursor()
		{
			@Override
			public boolean moveToFirst()
			{
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column)
			{
				assertEquals(OpenableColumns.DISPLAY_NAME, column);
				return 0;
			}

			@Override
			public String getString(int column)
			{
				return name;
			}

			@Override
			public void close()
			{
			}
		});
		resolver.registerInputStream(uri, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		return uri;
	}

	private static String toast()
	{
		// String.valueOf turns a missing toast into the text null, so a comparison fails instead
		// of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Count/time button, '시간 작업', the time typed, '입력한 시간 저장'. */
	private void saveTime(String time)
	{
		s.tap(v.countTimeButton);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		// form is taken before typing, so both the time and the save click go to the time dialog.
		form = Screen.dialog();
		type(time);
		click("입력한 시간 저장");
	}

	/** Count/time button, '시간 작업', '시간대별 설정'. */
	private void openBoard()
	{
		s.tap(v.countTimeButton);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		s.press(AlertDialog.BUTTON_NEGATIVE);
	}

	private void addRow(String... values)
	{
		row(0);
		type(values);
		click("입력값 추가");
	}

	private void apply(int row)
	{
		row(row);
		s.press(AlertDialog.BUTTON_POSITIVE);
	}

	private void edit(int row, String text)
	{
		row(row);
		s.press(AlertDialog.BUTTON_NEUTRAL);
		form = Screen.dialog();
		type(text);
		s.press(AlertDialog.BUTTON_POSITIVE);
	}

	private String[] rows()
	{
		// Reads the board's adapter items in order, so a board list must be showing.
		ListView list = list();
		String[] out = new String[list.getCount()];
		for (int i = 0; i < out.length; i++) out[i] = (String) list.getItemAtPosition(i);
		return out;
	}

	private ListView list()
	{
		ViewGroup root = s.activity.rootLayout;
		// The search runs from the last child back, so the most recently added ListView is found.
		for (int i = root.getChildCount() - 1; i >= 0; i--)
			if (root.getChildAt(i) instanceof ListView) return (ListView) root.getChildAt(i);
		return null;
	}

	private void row(int i)
	{
		// The click is given a null view, with both position and id set to i; the looper is
		// drained so the dialog it opens exists before form is taken.
		list().performItemClick(null, i, i);
		Screen.idle(0);
		form = Screen.dialog();
	}

	private void type(String... texts)
	{
		// Fields get the texts in layout order, and fields past the last text are cleared, so an
		// earlier try's values do not linger in a reused form.
		List<View> fields = views(form.getWindow().getDecorView(), new ArrayList<View>());
		int n = 0;
		for (View f : fields)
			if (f instanceof EditText) ((EditText) f).setText(n < texts.length ? texts[n++] : "");
	}

	private void click(String text)
	{
		// Every button with that text is clicked, not only the first.
		for (View b : views(form.getWindow().getDecorView(), new ArrayList<View>()))
			if (b instanceof Button && text.equals(((Button) b).getText().toString())) b.performClick();
		Screen.idle(0);
	}

	private static List<View> views(View v, List<View> out)
	{
		// Each view is added before its children, so the list is in pre-order and starts with the
		// root.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
