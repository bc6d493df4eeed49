/*
 * Builds an alert dialog from a message or a scrolling column of views, and sends all three
 * buttons to one shared click listener. show keeps the views so that, when a button is tapped,
 * putTexts copies the current EditText texts into the chosen action's args before running it.
 * getArgs reads the same texts without a tap, and release dismisses the dialog and drops the views
 * and actions.
 */
package com.jalbevex.progresstimesimul;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A dialog of content views, an icon, a title and up to three buttons. Buttons 1, 2 and 3 run
 * action, closeAction and extraAction, with the texts of the dialog's EditTexts put in the
 * action's args from slot 0; the slots after them keep what they held. A button without an action
 * only closes.
 */
public class ActionDialog
{
	/**
	 * The listener reads these fields when a button is tapped, so setting or changing them while
	 * the dialog is open takes effect on the next tap.
	 */
	public AppUtils.Action action, closeAction, extraAction;
	private Context context;
	private AlertDialog dialog;
	/**
	 * Held from show until release so that putTexts can read the EditTexts at tap time; null when
	 * the dialog shows a message instead of views.
	 */
	private View[] views;

	private final DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface d, int which)
		{
			try
			{
				// BUTTON_NEUTRAL, the third button, is the only other value the builder sends
				// here, so it falls through to extraAction.
				AppUtils.Action a = which == DialogInterface.BUTTON_POSITIVE ? action
						: which == DialogInterface.BUTTON_NEGATIVE ? closeAction : extraAction;
				if (a == null) return;
				// A missing list is created so the texts always have somewhere to go; an existing
				// list keeps its later slots, so callers can store extra values after the texts.
				if (a.args == null) a.args = new AppUtils.ArgList<Object>();
				putTexts(a.args);
				a.run();
			}catch(Exception ex){ex.printStackTrace();}
		}
	};

	public ActionDialog(Context context)
	{
		this.context = context;
	}

	public void show(boolean cancelable, String title, String message, String button1, String button2, String button3)
	{
		show(cancelable, 0, title, message, button1, button2, button3, null);
	}

	public void show(boolean cancelable, int icon, String title, String button1, String button2, String button3, View[] views)
	{
		show(cancelable, icon, title, null, button1, button2, button3, views);
	}

	private void show(boolean cancelable, int icon, String title, String message, String button1, String button2, String button3, View[] views)
	{
		try
		{
			this.views = views;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(cancelable);
			if (icon != 0) builder.setIcon(icon);
			if (title != null) builder.setTitle(title);
			if (message != null) builder.setMessage(message);
			if (views != null)
			{
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				// These padding values are pixels, not dp.
				layout.setPadding(24, 16, 24, 16);
				for (View v : views) if (v != null) layout.addView(v);
				// The column is wrapped in a ScrollView so that a long set of views stays
				// reachable on a small screen.
				ScrollView scroll = new ScrollView(context);
				scroll.addView(layout);
				builder.setView(scroll);
			}
			if (button1 != null) builder.setPositiveButton(button1, onButton);
			if (button2 != null) builder.setNegativeButton(button2, onButton);
			if (button3 != null) builder.setNeutralButton(button3, onButton);
			// The built dialog is kept so that release can dismiss it.
			dialog = builder.show();
		}catch(Exception ex){ex.printStackTrace();}
	}

	private AppUtils.ArgList<Object> putTexts(AppUtils.ArgList<Object> args)
	{
		int slot = 0;
		// Only EditTexts take a slot, in the order of the views array, so with views {label, field
		// A, field B} A's text goes to slot 0 and B's to slot 1; other views and nulls are
		// skipped.
		if (views != null) for (View v : views) if (v instanceof EditText) args.put(slot++, ((EditText) v).getText().toString());
		return args;
	}

	// The texts of the EditTexts as they are now, from slot 0.
	public AppUtils.ArgList<Object> getArgs()
	{
		return putTexts(new AppUtils.ArgList<Object>());
	}

	public void release()
	{
		try
		{
			if (dialog != null) dialog.dismiss();
			dialog = null;
			views = null;
			action = closeAction = extraAction = null;
		}catch(Exception ex){ex.printStackTrace();}
	}
}
