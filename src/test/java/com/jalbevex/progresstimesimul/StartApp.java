/*
 * Launches the app without the usual test setup, passes a first dialog if one is showing, and
 * waits five seconds before printing any toast and saving a drawing of the surface. Native
 * graphics mode makes the drawing show real pixels.
 */
package com.jalbevex.progresstimesimul;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not part of the test run): starts the app under Robolectric,
 * agrees to the terms, lets the intro play, prints what the app shows and writes the drawn
 * simulator surface to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Screen s = Screen.launch(false);
		// A null simulView means a dialog is still blocking the simulator, and its positive button
		// lets the app go on.
		if (s.activity.simulView == null)
		{
			System.out.println("dialog: " + Screen.title() + " / " + Screen.message().split("\n")[0] + " ...");
			s.press(AlertDialog.BUTTON_POSITIVE);
			System.out.println("agreed");
		}
		Screen.idle(5000);
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		s.save(s.draw(), "target/screen.png");
		System.out.println("screen: target/screen.png (" + s.view().layerSprites.size + " sprites)");
	}
}
