/*
 * Robolectric tests of saving, loading, renaming, deleting and importing .prc process files
 * through the save button's dialogs. setup enters two processes through the count and lane
 * dialogs, and twoProcesses writes the bytes expected for them with DataOutputStream, so saved
 * files are compared byte for byte. Imports go through Picks, a test ContentProvider that serves a
 * folder's files as content URIs; pick starts the picker and returns a chosen result to the
 * activity.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessFileTest
{
	/** The .prc bytes of the setup below: units, processes, then per process entry, capacity, gears, work time. */
	private static byte[] twoProcesses() throws Exception
	{
		// DataOutputStream is big-endian, with 4 bytes per int and 8 per long: an 8-byte header,
		// then 8 + 4 + 4 + 8 = 24 bytes per process, 56 bytes in all.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(3);
		out.writeInt(2);
		out.writeLong(2000L); out.writeInt(4); out.writeInt(2); out.writeLong(3000L);
		out.writeLong(1000L); out.writeInt(2); out.writeInt(1); out.writeLong(500L);
		return bytes.toByteArray();
	}

	@Test
	public void saveButtonWritesTheProcessesUnderANewName() throws Exception
	{
		Screen s = setup();
		// Saved processes go in the prc/ folder under dataDir.
		String dir = s.view().messenger.dataDir + "prc/";
		s.tap(s.view().saveButton);
		assertEquals("[ 저 장 ]", Screen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		s.fill(AlertDialog.BUTTON_POSITIVE, "two");
		assertArrayEquals(twoProcesses(), Files.readAllBytes(new File(dir + "two.prc").toPath()));
		assertEquals("성공: 저장하였습니다", ShadowToast.getTextOfLatestToast());

		s.tap(s.view().saveButton);
		s.fill(AlertDialog.BUTTON_POSITIVE, "two");
		// A second save under the same name is refused and leaves a single file.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("실패: 같은 이름의 공정이 존재합니다"));
		assertEquals(1, new File(dir).list().length);

		s.tap(s.view().saveButton);
		// A blank name is replaced by a generated name of 8 digits, '_' and 6 digits.
		s.fill(AlertDialog.BUTTON_POSITIVE, " ");
		String[] names = new File(dir).list();
		assertEquals(2, names.length);
		assertTrue(names[0].matches("\\d{8}_\\d{6}\\.prc") || names[1].matches("\\d{8}_\\d{6}\\.prc"));

		s.tap(s.view().saveButton);
		// The negative button shows the content first; the file is written only when that dialog's
		// positive button is pressed.
		s.fill(AlertDialog.BUTTON_NEGATIVE, "shown");
		assertTrue(Screen.message().startsWith("* 저장될 내용:\n* 작업 단위의 개수: 3\n* 1번째 공정\n진입 시간: "));
		assertTrue(Screen.message().contains("* 2번째 공정"));
		assertFalse(new File(dir + "shown.prc").exists());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(twoProcesses(), Files.readAllBytes(new File(dir + "shown.prc").toPath()));
	}

	@Test
	public void saveButtonWithNothingSetOffersLoadingAndImport()
	{
		Screen s = Screen.launch(true);
		s.tap(s.view().saveButton);
		AlertDialog d = Screen.dialog();
		assertEquals("공정 불러오기", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("외부 공정 불러오기", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// With nothing set, the positive button loads saved processes; with none saved it ends in
		// a failure toast.
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("실패: 저장된 작업 공정이 없습니다", ShadowToast.getTextOfLatestToast());

		s.tap(s.view().saveButton);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button starts the system picker for a result, with ACTION_GET_CONTENT.
		Intent picker = shadowOf(s.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
	}

	@Test
	public void processListLoadsRenamesAndDeletesAndRoundTripsTwoProcesses() throws Exception
	{
		Screen first = setup();
		first.tap(first.view().saveButton);
		first.fill(AlertDialog.BUTTON_POSITIVE, "two");

		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		String dir = v.messenger.dataDir + "prc/";
		// A fresh launch has no play button until processes are loaded.
		assertNull(v.playButton);
		s.tap(v.saveButton);
		s.press(AlertDialog.BUTTON_POSITIVE);
		tapRow(s, 0, "two.prc");
		assertEquals("* 선택된 작업 공정 :\n\ntwo.prc", Screen.message());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("성공: 작업 공정을 불러왔습니다", ShadowToast.getTextOfLatestToast());
		// Loading closes the list.
		assertNull(list(s));
		assertLane(v.lanes[0], 2000L, 4, 2, 3000L);
		assertLane(v.lanes[1], 1000L, 2, 1, 500L);
		// A file with two processes fills only two lanes.
		assertNull(v.lanes[2]);
		// The count button's label shows the file's unit count, 3.
		assertEquals("3개", v.countTimeButton.label.lines.get(0));
		assertNotNull(v.playButton);
		s.tap(v.saveButton);
		s.fill(AlertDialog.BUTTON_POSITIVE, "again");
		assertArrayEquals(twoProcesses(), Files.readAllBytes(new File(dir + "again.prc").toPath()));

		// Each pair is the name typed and the start of the toast it must give: empty, a name with
		// '/', a name already taken, and a free name, the only one that renames.
		String[][] renames = {{"", "실패: 아무것도 입력되지 않았습니다"}, {"a/b", "파일로 저장할 수 없는 문자가"}, {"again", "동일한 이름의 공정이"}, {"renamed", "성공: 변경하였습니다"}};
		for (String[] r : renames)
		{
			s.tap(v.saveButton);
			// Neutral opens the file list for managing; after a row, negative chooses rename.
			s.press(AlertDialog.BUTTON_NEUTRAL);
			// From here on again.prc is row 0, so the file acted on is row 1.
			tapRow(s, 1, "two.prc");
			s.press(AlertDialog.BUTTON_NEGATIVE);
			s.fill(AlertDialog.BUTTON_POSITIVE, r[0]);
			assertTrue(r[0], ShadowToast.getTextOfLatestToast().startsWith(r[1]));
		}
		assertFalse(new File(dir + "two.prc").exists());
		assertTrue(new File(dir + "renamed.prc").exists());

		tapRow(s, 1, "renamed.prc");
		// After a row, neutral asks for a final confirmation, and the file stays until it is
		// given.
		s.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("최종 확인", Screen.title());
		assertTrue(new File(dir + "renamed.prc").exists());
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("삭제 성공", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] {"again.prc"}, new File(dir).list());
		// The list stays open and shows the one file left.
		assertEquals(1, list(s).getAdapter().getCount());

		// a second file whose first process waits for 1: the reused lane's queue holds 1 too
		byte[] narrow = twoProcesses();
		// Byte 19 is the last byte of process 1's capacity (4 + 4 + 8 bytes come before it,
		// big-endian), so this turns capacity 4 into 1.
		narrow[19] = 1;
		Files.write(new File(dir + "narrow.prc").toPath(), narrow);
		s.tap(v.saveButton);
		s.press(AlertDialog.BUTTON_NEUTRAL);
		tapRow(s, 1, "narrow.prc");
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, v.lanes[0].capacity);
		// Loading into a lane that already exists must resize its queue to the new capacity, not
		// keep 4.
		assertEquals(1, v.lanes[0].queue.capacity);
	}

	@Test
	public void importLoadsOnePickedPrcFileAndRefusesOthers() throws Exception
	{
		Screen s = Screen.launch(true);
		// Registers Picks under the authority picks, the host of every uri() below.
		Robolectric.setupContentProvider(Picks.class, "picks");
		Picks.dir = new File(s.activity.getFilesDir(), "picks");
		Picks.dir.mkdirs();
		write("two.prc", twoProcesses());
		write("empty.prc", new byte[0]);
		write("two.txt", twoProcesses());

		// A null result means nothing was picked.
		pick(s, null);
		assertEquals("\ucde8\uc18c: PRC \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4", ShadowToast.getTextOfLatestToast());
		Intent several = new Intent();
		// Two items in the ClipData make a multiple pick, which is refused.
		several.setClipData(new ClipData("", new String[] {"*/*"}, new ClipData.Item(uri("two.prc"))));
		several.getClipData().addItem(new ClipData.Item(uri("empty.prc")));
		pick(s, several);
		assertEquals("\ucde8\uc18c: 1\uac1c\uc758 PRC \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4", ShadowToast.getTextOfLatestToast());
		// Served with the same bytes as two.prc, so only its .txt name sets it apart.
		pick(s, new Intent().setData(uri("two.txt")));
		assertEquals("\ucde8\uc18c: PRC \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4", ShadowToast.getTextOfLatestToast());
		// An empty .prc gets the same toast as having no saved processes, and lane 0 is left
		// without gears.
		pick(s, new Intent().setData(uri("empty.prc")));
		assertEquals("실패: 저장된 작업 공정이 없습니다", ShadowToast.getTextOfLatestToast());
		assertNull(s.view().lanes[0].gears);

		pick(s, new Intent().setData(uri("two.prc")));
		assertEquals("성공: 작업 공정을 불러왔습니다", ShadowToast.getTextOfLatestToast());
		assertLane(s.view().lanes[0], 2000L, 4, 2, 3000L);
		assertLane(s.view().lanes[1], 1000L, 2, 1, 500L);
		assertNotNull(s.view().playButton);
	}

	private static void assertLane(SimulSurfaceView.Lane lane, long entry, int capacity, int gears, long work)
	{
		// gearCount and the length of the gears array must agree.
		assertEquals(entry, lane.baseEntryTime);
		assertEquals(capacity, lane.capacity);
		assertEquals(gears, lane.gearCount);
		assertEquals(gears, lane.gears.length);
		assertEquals(work, lane.baseWorkTime);
	}

	/** Two processes through the UI: units 3; process 1 entry 2s, 2 gears, 3s work, capacity 4; process 2 entry 1s, 1 gear, 500ms, capacity 2. */
	private static Screen setup()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		s.tap(v.countTimeButton);
		View root = Screen.dialog().getWindow().getDecorView();
		((EditText) find(root, EditText.class)).setText("3");
		// Confirms the count with the first Button found in the dialog's tree.
		find(root, Button.class).performClick();
		s.tap(v.lanes[0].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, "2초");
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[0].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, "2", "3초", "4");
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[0].sprite);
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.fill(AlertDialog.BUTTON_POSITIVE, "1초");
		s.press(AlertDialog.BUTTON_POSITIVE);
		s.tap(v.lanes[1].sprite);
		s.fill(AlertDialog.BUTTON_POSITIVE, "1", "500밀리초", "2");
		s.press(AlertDialog.BUTTON_POSITIVE);
		return s;
	}

	/**
	 * Depth-first search that returns the first view of the type, checking the root itself first.
	 */
	private static View find(View v, Class<?> type)
	{
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		return null;
	}

	private static ListView list(Screen s)
	{
		return (ListView) find(s.activity.rootLayout, ListView.class);
	}

	private static void tapRow(Screen s, int row, String name)
	{
		ListView list = list(s);
		assertEquals(name, list.getAdapter().getItem(row));
		// performItemClick runs the list's item listener directly, without touch events, with row
		// as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Runs what the click posted to the main looper before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the picker through the save button (nothing set) and returns the result. */
	private static void pick(Screen s, Intent result)
	{
		s.tap(s.view().saveButton);
		s.press(AlertDialog.BUTTON_NEGATIVE);
		Intent picker = shadowOf(s.activity).getNextStartedActivityForResult().intent;
		// Answers the picker's intent with RESULT_OK and the given data, as the system would after
		// a pick.
		shadowOf(s.activity).receiveResult(picker, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Uri uri(String name)
	{
		// Authority picks, then files/ and the name; Picks reads only the last segment.
		return Uri.parse("content://picks/files/" + name);
	}

	private static void write(String name, byte[] data) throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(Picks.dir, name));
		out.write(data);
		out.close();
	}

	/** Serves the files of dir as the system picker's documents. */
	public static class Picks extends ContentProvider
	{
		static File dir;

		@Override public boolean onCreate() { return true; }

		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o)
		{
			// A single row with the URI's last segment as _display_name, whatever columns were
			// asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
			cursor.addRow(new Object[] {uri.getLastPathSegment()});
			return cursor;
		}

		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
		{
			// Opens dir's file of that name read-only; a missing file throws
			// FileNotFoundException.
			return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * No type, inserts, deletes or updates: the provider only serves reads.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
