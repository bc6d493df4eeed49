package com.jalbevex.progresstimesimul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void firstLaunchShowsTermsAndAgreeingBuildsTheSimulator()
	{
		Screen s = Screen.launch(false);
		assertEquals("이용약관", Screen.title());
		assertNull(s.activity.explorerView);
		File agreed = new File(s.activity.getFilesDir(), "agreed.dat");
		assertFalse(agreed.exists());

		s.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(agreed.exists());
		ViewGroup main = s.activity.findViewById(R.id.mainlayout);
		assertNotNull(s.activity.explorerView);
		assertSame(s.activity.explorerView, main.getChildAt(0));
	}
}
