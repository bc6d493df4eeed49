/*
 * Robolectric tests that drive FileExplorerView through the launched app. open builds a small tree
 * in the emulated external storage, configures an explorer on the surface's root sprite and
 * records picks from both listener paths into picked. Helpers read the screen from rootLayout's
 * children (the folder label and the ListView rows), tap rows with real touch events, and find the
 * storage-choice buttons among the surface's touch sprites. Tests that need a second volume create
 * it under /storage and remove it in finally, taking /storage itself away only if they made it.
 */
package com.jalbevex.progresstimesimul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** FileExplorerView driven as a caller would: configured on the surface's root sprite, opened in rootLayout. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerViewTest
{
	// FileExplorerView looks for a card volume under the fixed path /storage; the tests that need one
	// make it there and remove what they made.
	private static final File VOLUME = new File("/storage/1A2B-3C4D");

	/**
	 * Set by open; each call launches a fresh screen.
	 */
	private Screen s;
	private File root;
	private final List<String> picked = new ArrayList<String>();

	/** Launches the app, fills the default storage folder and opens an explorer on the surface. */
	private FileExplorerView open(boolean overlay) throws Exception
	{
		s = Screen.launch(true);
		root = Environment.getExternalStorageDirectory();
		// The expected listings put folders before files, as the refresh test shows with in listed
		// ahead of a.prc.
		for (String d : new String[] {"b", "A", "b/in"}) new File(root, d).mkdirs();
		for (String f : new String[] {"z.txt", "c.prc", "b/w.tsp"}) new File(root, f).createNewFile();
		FileExplorerView fev = new FileExplorerView();
		fev.configure(s.view().rootSprite, 0xff000000, 0);
		if (overlay) fev.createOverlayPanel(R.drawable.fexpl_seldisk, s.view().rootSprite);
		fev.onFileSelected = new AppUtils.FinishListener() {
			public void onFinish(AppUtils.ArgList<Object> args) { picked.add("selected " + args.get(0)); }
		};
		// args starts empty, and the listener reads the path as its last element, so the path is
		// expected to be appended to it.
		fev.selectionCallback = new AppUtils.Action();
		fev.selectionCallback.args = new AppUtils.ArgList<Object>();
		fev.selectionCallback.listener = new AppUtils.TouchListener() {
			public void onTouchEvent(AppUtils.ArgList<Object> args) { picked.add("callback " + args.get(args.size - 1)); }
		};
		// A null result is what the test takes as a successful open.
		assertNull(fev.open(s.activity, s.activity.rootLayout));
		Screen.idle(10);
		return fev;
	}

	private static boolean makeVolume() throws Exception
	{
		// Records whether /storage was missing, so dropVolume removes only what this test made.
		boolean made = !VOLUME.getParentFile().exists();
		VOLUME.mkdirs();
		new File(VOLUME, "x.prc").createNewFile();
		return made;
	}

	private static void dropVolume(boolean madeStorage)
	{
		// File.delete fails on a folder that is not empty, so x.prc goes first.
		new File(VOLUME, "x.prc").delete();
		VOLUME.delete();
		if (madeStorage) VOLUME.getParentFile().delete();
	}

	private <T extends View> T child(Class<T> type)
	{
		// Matches the exact class, so subclasses such as EditText or Button are not taken for a
		// TextView.
		for (int i = 0; i < s.activity.rootLayout.getChildCount(); i++)
			if (s.activity.rootLayout.getChildAt(i).getClass() == type) return type.cast(s.activity.rootLayout.getChildAt(i));
		return null;
	}

	/** The rows of the list shown, after the folder on its label. */
	private List<String> shown()
	{
		ListView list = child(ListView.class);
		if (list == null) return null;
		List<String> rows = new ArrayList<String>();
		// The first plain TextView child is taken as the folder label; its text plus ':' becomes
		// the first row, as folder() builds it.
		rows.add(child(TextView.class).getText() + ":");
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	private List<String> folder(String path, String... names)
	{
		// Every expected listing starts with the folder label and the '..' row.
		List<String> rows = new ArrayList<String>(Arrays.asList(path + ":", ".."));
		rows.addAll(Arrays.asList(names));
		return rows;
	}

	/** Taps the list's row that shows name, as a finger on the screen would. */
	private void tapRow(String name)
	{
		ListView list = child(ListView.class);
		// Measuring and laying out the list at its LayoutParams size creates the row views and
		// gives them positions before the touch.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().width, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		// Row views have no entry for the label that shown() puts first, hence the minus 1: '..'
		// at index 1 is child 0.
		View row = list.getChildAt(shown().indexOf(name) - 1);
		assertEquals(name, ((TextView) row.findViewById(R.id.filetext)).getText().toString());
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a click on the row under y.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
		Screen.idle(1000);
	}

	/** The storage choice's button whose label starts with word, or null when none is touchable. */
	private GameView.Sprite choice(String word)
	{
		AppUtils.Cursor cursor = new AppUtils.Cursor();
		GameView.Sprite sprite;
		// Walks the surface's touch sprites with a fresh cursor and checks only the first label
		// line.
		while ((sprite = s.view().touchSprites.next(cursor)) != null)
			if (sprite.label != null && sprite.label.getItems()[0].startsWith(word)) return sprite;
		return null;
	}

	@Test
	public void openListsTheStorageFolderSortedOrShowsTheStorageChoice() throws Exception
	{
		FileExplorerView fev = open(false);
		// With no second volume, open goes straight into the storage folder and offers no choice.
		assertEquals(folder(root.getPath(), "A", "b", "c.prc", "z.txt"), shown());
		assertNull(choice("기본"));
		fev.release();

		boolean made = makeVolume();
		try
		{
			fev = open(false);
			assertNull(shown());
			assertTrue(choice("기본").contains(60, 280));
			assertTrue(choice("추가").contains(190, 280));
		}
		finally { dropVolume(made); }
	}

	@Test
	public void aCardThatCannotBeListedSaysWhy() throws Exception
	{
		boolean made = !VOLUME.getParentFile().exists();
		VOLUME.getParentFile().mkdirs();
		// A plain file at the volume path: the choice is offered, but opening it fails with the
		// toast below.
		VOLUME.createNewFile();
		try
		{
			open(false);
			s.tap(choice("추가"));
			assertEquals("Not Directory", ShadowToast.getTextOfLatestToast());
		}
		finally { dropVolume(made); }
	}

	@Test
	public void tapsEnterFoldersGoUpToTheStorageChoiceAndHandFilesOn() throws Exception
	{
		boolean made = makeVolume();
		try
		{
			open(false);
			s.tap(choice("추가"));
			assertNull(choice("기본"));
			assertEquals(folder(VOLUME.getPath(), "x.prc"), shown());
			tapRow("x.prc");
			// One tap reports the file through both onFileSelected and the selection callback, in
			// that order.
			assertEquals(Arrays.asList("selected " + VOLUME + "/x.prc", "callback " + VOLUME + "/x.prc"), picked);
			tapRow("..");
			// Going up from the volume lists /storage; going up again returns to the storage
			// choice.
			assertEquals(folder("/storage", VOLUME.getName()), shown());
			tapRow("..");
			assertNull(shown());
			s.tap(choice("기본"));
			tapRow("b");
			assertEquals(folder(root + "/b", "in", "w.tsp"), shown());
			tapRow("..");
			assertEquals(folder(root.getPath(), "A", "b", "c.prc", "z.txt"), shown());
		}
		finally { dropVolume(made); }
	}

	@Test
	public void refreshRereadsTheFolderOrGoesUpWhenItIsGone() throws Exception
	{
		FileExplorerView fev = open(false);
		tapRow("b");
		new File(root, "b/a.prc").createNewFile();
		fev.refresh();
		assertEquals(folder(root + "/b", "in", "a.prc", "w.tsp"), shown());
		// Children go first, because File.delete refuses a folder that is not empty.
		for (String f : new String[] {"b/in", "b/a.prc", "b/w.tsp", "b"}) assertTrue(new File(root, f).delete());
		fev.refresh();
		// With b gone, refresh falls back to its parent folder.
		assertEquals(folder(root.getPath(), "A", "c.prc", "z.txt"), shown());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void overlayCoversTheScreenAndStopsTouchesUntilReleased() throws Exception
	{
		boolean made = makeVolume();
		try
		{
			FileExplorerView fev = open(true);
			// The help button lies under the overlay: it is hidden, and a tap on it opens nothing.
			Bitmap screen = s.draw();
			// The help button's spot has the same colour as a spot of plain overlay, so the
			// overlay covers it.
			assertEquals(screen.getPixel(160, 30), screen.getPixel(216, 422));
			AlertDialog before = Screen.dialog();
			s.tap(216, 422);
			// No new dialog appears, so the tap did not reach the help button.
			assertSame(before, Screen.dialog());
			// The storage choice opened after it stays touchable above it.
			s.tap(choice("기본"));
			assertEquals(folder(root.getPath(), "A", "b", "c.prc", "z.txt"), shown());

			fev.release();
			assertNull(child(ListView.class));
			assertNull(child(TextView.class));
			// After release that spot no longer shows the overlay colour, and the same tap now
			// opens a new dialog.
			assertFalse(s.draw().getPixel(160, 30) == screen.getPixel(160, 30));
			s.tap(216, 422);
			assertNotSame(before, Screen.dialog());
		}
		finally { dropVolume(made); }
	}
}
