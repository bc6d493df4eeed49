/*
 * Gets the clipboard service once, when built, and puts text on it as plain-text clip data. After
 * dispose, copyText fails inside its own catch and does nothing.
 */
package com.jalbevex.progresstimesimul;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardWriter
{
	private ClipboardManager clipboard;

	public ClipboardWriter(Context context)
	{
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void copyText(String text)
	{
		try
		{
			clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		}catch(Exception ex){ex.printStackTrace();}
	}

	public void dispose()
	{
		clipboard = null;
	}
}
