/*
 * Robolectric tests of the launched activity and its surface: the terms on first start, the intro
 * and its marker file, drawing and tapping sprites, the back key, pause and resume of the intro
 * and render thread, and releasing everything. NoExit counts exitApp calls instead of running
 * them, so a test can check quitting. launchNoExit builds it directly and can press the first
 * dialog's positive button. Helpers send back keys, fire the surface holder's callbacks, read
 * dialog buttons and text, and search the captured log.
 */
package com.jalbevex.progresstimesimul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/** The app with exitApp counted instead of run: exitApp ends the process (System.exit). */
	public static class NoExit extends FileExplorerActivity
	{
		/**
		 * Number of exitApp calls so far.
		 */
		int exits;

		@Override
		public void exitApp()
		{
			exits++;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Screen launchNoExit(boolean agree)
	{
		Screen s = new Screen();
		// setup takes the activity through its start-up lifecycle; the raw cast lets a NoExit
		// controller fill Screen's controller field.
		s.controller = (ActivityController) Robolectric.buildActivity(NoExit.class).setup();
		s.activity = s.controller.get();
		// On a first launch the dialog on screen is the terms dialog, so this agrees to the terms.
		if (agree) s.press(AlertDialog.BUTTON_POSITIVE);
		return s;
	}

	@Test
	public void firstLaunchShowsTermsAndAgreeingBuildsTheSimulator()
	{
		Screen declined = launchNoExit(false);
		assertEquals("이용약관", Screen.title());
		declined.press(AlertDialog.BUTTON_NEGATIVE);
		// Declining calls exitApp once, builds no simulator view and writes no agreed.dat.
		assertEquals(1, ((NoExit) declined.activity).exits);
		assertNull(declined.activity.simulView);
		File agreed = new File(declined.activity.getFilesDir(), "agreed.dat");
		assertFalse(agreed.exists());

		// agreed.dat is still absent, so the terms show again.
		Screen s = Screen.launch(false);
		AlertDialog terms = Screen.dialog();
		assertEquals("이용약관", Screen.title());
		assertNull(s.activity.simulView);
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(agreed.exists());
		ViewGroup main = s.activity.findViewById(R.id.mainlayout);
		assertNotNull(s.activity.simulView);
		// The simulator view becomes the first child of mainlayout.
		assertSame(s.activity.simulView, main.getChildAt(0));

		Screen later = Screen.launch(false);
		assertNotNull(later.activity.simulView);
		// The newest dialog is still the old terms dialog, so a launch after agreeing shows none.
		assertSame(terms, Screen.dialog());
	}

	@Test
	public void introPlaysUntilItEndsThenLaunchesLogStart()
	{
		Screen s = Screen.launch(true);
		File seen = new File(s.activity.getFilesDir(), "pofpzeli.dat");
		IntroView intro = s.activity.introView;
		assertSame(s.activity.rootLayout, intro.getParent());
		// Half a second is too short for the roughly two-second bar; five more seconds end it.
		Screen.idle(500);
		assertFalse(seen.exists());
		Screen.idle(5000);
		assertTrue(seen.exists());
		assertNull(intro.getParent());
		// The start event is not logged on a launch that plays the intro, but is logged on a later
		// launch that skips it.
		assertFalse(logged("event: start"));

		Screen later = Screen.launch(true);
		assertNull(later.activity.introView);
		assertTrue(logged("event: start"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenDrawsItsSpritesAndATapReachesTheSpriteUnderIt()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		Bitmap screen = s.draw();
		GameView.Sprite help = null;
		// The help button is taken as whichever touch sprite is none of the three named ones; if
		// there are several, the last one wins.
		for (Object o : v.touchSprites.items)
			if (o != null && o != v.countTimeButton && o != v.saveButton && o != v.lanes[0].sprite) help = (GameView.Sprite) o;
		for (GameView.Sprite sprite : new GameView.Sprite[] { v.rootSprite, v.lanes[0].sprite, v.countTimeButton, help, v.saveButton })
		{
			// A point a fifth across and three quarters down each sprite must show the sheet's own
			// pixel, so each sprite is drawn unscaled at its getX and getY.
			int x = sprite.getWidth() / 5, y = sprite.getHeight() * 3 / 4;
			assertEquals(sprite.frames.sheet.getPixel(x, y), screen.getPixel(sprite.getX() + x, sprite.getY() + y));
		}
		// The version label: text drawn over the background at its offset.
		int drawn = 0;
		// Counts pixels between the root sprite's label offset and the help button that differ
		// from the background sheet; more than 10 means the label was drawn.
		for (int x = v.rootSprite.offsetX; x < help.getX(); x++)
			for (int y = v.rootSprite.offsetY; y < help.getY(); y++)
				if (screen.getPixel(x, y) != v.rootSprite.frames.sheet.getPixel(x, y)) drawn++;
		assertTrue(drawn > 10);

		s.tap(v.countTimeButton);
		assertEquals("시간 작업", button(AlertDialog.BUTTON_NEGATIVE));
		s.tap(v.lanes[0].sprite);
		assertEquals("[ 저 장 ]", button(AlertDialog.BUTTON_POSITIVE));
		s.tap(v.saveButton);
		assertEquals("외부 공정 불러오기", button(AlertDialog.BUTTON_NEGATIVE));
		AlertDialog last = Screen.dialog();
		// A tap in the middle of the screen leaves the last dialog the newest one.
		s.tap(v.screenWidth / 2, v.screenHeight / 2);
		assertSame(last, Screen.dialog());
	}

	@Test
	public void backAsksToCloseTheOpenExplorerThenToQuit()
	{
		Screen s = launchNoExit(true);
		SimulSurfaceView v = s.view();
		int children = s.activity.rootLayout.getChildCount();
		FileExplorerView explorer = new FileExplorerView();
		explorer.configure(v.rootSprite, Color.BLACK, 0);
		explorer.open(s.activity, s.activity.rootLayout);
		// Set on the view so that the back key finds an open explorer.
		v.fileExplorer = explorer;
		assertTrue(s.activity.rootLayout.getChildCount() > children);

		// With an explorer open, back first asks to close it; agreeing releases it and removes its
		// views.
		back(s);
		assertTrue(Screen.message().contains("(Would you like to close File Explorer?)"));
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertNull(v.fileExplorer);
		assertEquals(children, s.activity.rootLayout.getChildCount());

		// With no explorer open, back asks to quit: negative keeps the app running, positive calls
		// exitApp once.
		back(s);
		assertEquals("종료(Quit)", Screen.title());
		s.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, ((NoExit) s.activity).exits);
		back(s);
		s.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, ((NoExit) s.activity).exits);
	}

	@Test
	public void pauseStopsIntroAndRenderingAndResumeStartsThem() throws Exception
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		File seen = new File(s.activity.getFilesDir(), "pofpzeli.dat");
		// The render thread is checked only after the surface has been reported created.
		surfaceCreated(v);
		SimulSurfaceView.RenderThread thread = v.renderThread;
		assertTrue(thread.isAlive());

		// Pausing drops the thread reference and the thread ends within the join; the intro stops
		// too, so the marker file is still absent five seconds later.
		s.controller.pause();
		assertNull(v.renderThread);
		thread.join(5000);
		assertFalse(thread.isAlive());
		Screen.idle(5000);
		assertFalse(seen.exists());

		s.controller.resume();
		surfaceCreated(v);
		// Resume plus a new surface starts a fresh thread rather than the old one, and the intro
		// then runs to its end.
		assertNotSame(thread, v.renderThread);
		assertTrue(v.renderThread.isAlive());
		Screen.idle(5000);
		assertTrue(seen.exists());
		s.controller.pause();
	}

	@Test
	public void helpButtonShowsTheContactNumber()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		int w = v.screenWidth, h = v.screenHeight;
		// 67% across and 90% down is where this test expects the help button.
		s.tap(v.percent(w, 67), v.percent(h, 90));
		assertTrue(texts(Screen.dialog().getWindow().getDecorView()).contains("tel:5550100100"));
	}

	@Test
	public void releaseAllLetsGoOfDialogsExplorerAndSprites()
	{
		Screen s = Screen.launch(true);
		SimulSurfaceView v = s.view();
		s.tap(v.countTimeButton);
		AlertDialog count = Screen.dialog();
		FileExplorerView explorer = new FileExplorerView();
		explorer.configure(v.rootSprite, Color.BLACK, 0);
		explorer.open(s.activity, s.activity.rootLayout);
		v.fileExplorer = explorer;

		// releaseAll closes the open dialog, drops the explorer and the root sprite, marks every
		// layered sprite removed and empties the touch list.
		v.releaseAll();
		assertFalse(count.isShowing());
		assertNull(v.actionDialog);
		assertNull(v.fileExplorer);
		assertNull(v.rootSprite);
		for (Object sprite : v.layerSprites.items)
			assertTrue(sprite == null || ((GameView.Sprite) sprite).shouldRemove());
		assertEquals(0, v.touchSprites.size);
	}

	private static void back(Screen s)
	{
		// A full key press: down, then up.
		s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screen.idle(0);
	}

	/** Tells the view's holder callbacks that the surface is there, as the system does. */
	private static void surfaceCreated(SimulSurfaceView v)
	{
		// Calls every registered SurfaceHolder callback with the view's own holder.
		for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(v.getHolder());
	}

	private static String button(int which)
	{
		return Screen.dialog().getButton(which).getText().toString();
	}

	/**
	 * Joins the text of every TextView in the tree, depth first, one per line.
	 */
	private static String texts(View view)
	{
		StringBuilder b = new StringBuilder();
		if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
		return b.toString();
	}

	private static boolean logged(String message)
	{
		// Needs an exact message match in one of the captured log entries.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (message.equals(item.msg)) return true;
		return false;
	}
}
