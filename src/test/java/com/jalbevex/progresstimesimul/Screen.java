/*
 * Drives FileExplorerActivity under Robolectric like a user: taps reach the surface as down and up
 * motion events. Dialogs are read and answered through the latest AlertDialog the shadow recorded.
 * After each tap or press the main looper is drained, so dialogs and toasts posted by the app
 * exist before a test looks. Runs use real timer threads, so runFor mixes real sleeps with looper
 * idling. draw and save paint the sprites to a PNG.
 */
package com.jalbevex.progresstimesimul;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: drives the app as a user would, through its activity, surface and dialogs. */
class Screen
{
	ActivityController<FileExplorerActivity> controller;
	FileExplorerActivity activity;

	/** Builds the activity through its lifecycle; agrees to the terms when they are shown. */
	static Screen launch(boolean agree)
	{
		Screen s = new Screen();
		// setup() takes the activity through create, start and resume.
		s.controller = Robolectric.buildActivity(FileExplorerActivity.class).setup();
		s.activity = s.controller.get();
		// A null simulView after setup means the terms dialog is showing, and with agree set its
		// positive button is pressed.
		if (agree && s.activity.simulView == null) s.press(AlertDialog.BUTTON_POSITIVE);
		return s;
	}

	SimulSurfaceView view()
	{
		return activity.simulView;
	}

	static void idle(long ms)
	{
		// Advances the main looper's clock by ms and runs what falls due; 0 runs only what is
		// already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Lets the run's timer threads work for up to ms of real time, the UI thread's clock keeping pace;
	 * with a view it stops early once the view's run has ended.
	 */
	static void runFor(SimulSurfaceView v, long ms)
	{
		// A null v always waits the whole ms; the final idle(0) runs whatever the run's end
		// posted.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && (v == null || v.loopThread != null); )
		{
			idle(10);
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		}
		idle(0);
	}

	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message()
	{
		// String.valueOf gives the text null when the dialog has no message.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	static String title()
	{
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	/** Presses a button of the latest dialog (AlertDialog.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL). */
	void press(int which)
	{
		dialog().getButton(which).performClick();
		// Draining the looper runs what the click handler posted, such as the next dialog or a
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the texts into the EditTexts of the latest dialog, in order, then presses a button. */
	void fill(int which, String... texts)
	{
		List<EditText> fields = new ArrayList<EditText>();
		collect(dialog().getWindow().getDecorView(), fields);
		// There must be at least as many fields as texts or get throws, and fields past the texts
		// keep their old contents.
		for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
		press(which);
	}

	private static void collect(View v, List<EditText> out)
	{
		if (v instanceof EditText) out.add((EditText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps the surface at the centre of the sprite. */
	void tap(GameView.Sprite sprite)
	{
		// Integer halves: a 50 by 31 sprite at (10, 20) is tapped at (10 + 25, 20 + 15) = (35,
		// 35).
		tap(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
	}

	void tap(int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		// Down and up share a down time and a point, and the up comes 50 ms later, which the view
		// sees as a tap.
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the surface's sprites through its render thread's pass into a bitmap. */
	Bitmap draw()
	{
		Bitmap bitmap = Bitmap.createBitmap(view().screenWidth, view().screenHeight, Bitmap.Config.ARGB_8888);
		// The live render thread is used when there is one; otherwise one is built on the surface
		// holder only to call its drawing pass.
		SimulSurfaceView.RenderThread thread = view().renderThread != null ? view().renderThread : view().new RenderThread(view().getHolder());
		thread.drawSprites(new Canvas(bitmap));
		return bitmap;
	}

	void save(Bitmap bitmap, String path) throws Exception
	{
		// The path must have a parent directory, because mkdirs is called on it.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
