/*
 * A lazily created, process-wide singleton that holds what the views read: the activity, its
 * resources, the screen size and the files folder that init works out. The activity and resources
 * must be assigned before init, sprite building or any message, since each of these dereferences
 * them. Every message method ends in toast or showAlert, which post to the activity's UI thread
 * and catch any exception, so a caller on any thread never sees a failure from them.
 */
package com.jalbevex.progresstimesimul;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Shared state of the app (activity, resources, screen size, data folder, device and intro flags)
 * and its messages to the user, which always run on the UI thread. adFree and logEvent are plain
 * stand-ins for the ad-free purchase and the analytics service, which are not rebuilt.
 */
public class Messenger
{
	private static Messenger instance;

	public FileExplorerActivity activity;
	public Resources resources;
	public int screenWidth, screenHeight;
	public boolean ready;
	// The app's files folder, ending in '/': .prc files go in prc/, .tsp files in tsp/.
	public String dataDir;
	public String deviceModel;
	public boolean introEnabled, introSeen;
	// Ad-free purchase stand-in: the store is not rebuilt, so it answers unpaid; only a test sets it.
	public boolean adFree = false;

	/**
	 * synchronized, so two threads that ask at the same moment both get the one instance.
	 */
	public static synchronized Messenger getInstance()
	{
		if (instance == null) instance = new Messenger();
		return instance;
	}

	/** Sets dataDir from the activity and makes the prc/ and tsp/ folders. */
	public void init()
	{
		try
		{
			dataDir = activity.getFilesDir().getAbsolutePath() + "/";
			// mkdirs returns false on a folder that already exists, so init can run more than once
			// without harm.
			new File(dataDir + "prc/").mkdirs();
			new File(dataDir + "tsp/").mkdirs();
		} catch (Exception ex) {ex.printStackTrace();}
	}

	/** Analytics stand-in: the event goes to the log. */
	public void logEvent(String event)
	{
		Log.i("progresstimesimul", "event: " + event);
	}

	public int percentOf(int value, int percent)
	{
		// Integer math: percentOf(1080, 67) = 72360 / 100 = 723, with the fraction dropped.
		return (value * percent) / 100;
	}

	public void showMessage(String text)
	{
		toast(text, Toast.LENGTH_SHORT);
	}

	public void showLong(String text)
	{
		toast(text, Toast.LENGTH_LONG);
	}

	public void showError(String text)
	{
		toast(text, Toast.LENGTH_LONG);
	}

	public void showErrorCode(int code)
	{
		// The code is appended to a fixed prefix and shown as a long toast.
		showError("오류 코드: " + code);
	}

	public void showError(int code, String text)
	{
		// The code goes on its own line, under the text.
		showError(text + "\n(오류 코드: " + code + ")");
	}

	public void showError(Exception e, int code)
	{
		showError(code, "오류가 발생했습니다: " + e);
	}

	/** A dialog with the text and an OK button. */
	public void showAlert(final String text)
	{
		try
		{
			// The dialog is built and shown inside the posted Runnable, on the UI thread; text is
			// final so that the Runnable can read it.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("확 인", null).show();
					} catch (Exception ex) {ex.printStackTrace();}
				}
			});
		} catch (Exception ex) {ex.printStackTrace();}
	}

	private void toast(final String text, final int length)
	{
		try
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Toast.makeText(activity, text, length).show();
					} catch (Exception ex) {ex.printStackTrace();}
				}
			});
		} catch (Exception ex) {ex.printStackTrace();}
	}
}
