/*
 * Builds a new message dialog on every show and sends all three buttons to one click listener,
 * which picks the DialogAction for the tapped button and runs its listeners. The actions are read
 * when a button is tapped, so they can be set or changed after show.
 */
package com.jalbevex.progresstimesimul;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A title, a message and up to three buttons, in order positive, negative and neutral, that run
 * positiveAction, negativeAction and neutralAction. A button without an action only closes.
 */
public class ConfirmDialog
{
	public DialogAction positiveAction, negativeAction, neutralAction;
	private Context context;

	private final DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				DialogAction action = which == DialogInterface.BUTTON_POSITIVE ? positiveAction
						: which == DialogInterface.BUTTON_NEGATIVE ? negativeAction : neutralAction;
				if (action == null) return;
				// When both listeners are set, both run, the plain one first; args go to
				// listenerWithArgs as they are, which may be null.
				if (action.listener != null) action.listener.onEvent();
				if (action.listenerWithArgs != null) action.listenerWithArgs.onEvent(action.args);
			}catch(Exception ex){ex.printStackTrace();}
		}
	};

	public ConfirmDialog(Context context)
	{
		this.context = context;
	}

	// The message alone, closed with Back or a touch outside.
	public void show(String message)
	{
		show(true, 0, null, message, null, null, null);
	}

	public void show(boolean cancelable, String title, String message, String button1)
	{
		show(cancelable, 0, title, message, button1, null, null);
	}

	public void show(boolean cancelable, int icon, String title, String message, String button1, String button2)
	{
		show(cancelable, icon, title, message, button1, button2, null);
	}

	public void show(boolean cancelable, String title, String message, String button1, String button2, String button3)
	{
		show(cancelable, 0, title, message, button1, button2, button3);
	}

	private void show(boolean cancelable, int icon, String title, String message, String button1, String button2, String button3)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(cancelable);
			if (icon != 0) builder.setIcon(icon);
			if (title != null) builder.setTitle(title);
			// Set even when null, which leaves the dialog without a message.
			builder.setMessage(message);
			if (button1 != null) builder.setPositiveButton(button1, onButton);
			if (button2 != null) builder.setNegativeButton(button2, onButton);
			if (button3 != null) builder.setNeutralButton(button3, onButton);
			// The dialog is not kept, so this class cannot dismiss it later.
			builder.show();
		}catch(Exception ex){ex.printStackTrace();}
	}
}
