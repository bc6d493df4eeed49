/*
 * Builds plain TextView, EditText and Button widgets on the stored context, setting their text or
 * hint, and a text size relative to the screen when one is asked for. It adds nothing to a layout;
 * the caller places the views.
 */
package com.jalbevex.progresstimesimul;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Makes the text views, input fields and buttons that the dialogs show.
 */
public class ViewFactory
{
	private Context context;

	public ViewFactory(Context context)
	{
		this.context = context;
	}

	public TextView createTextView(String text)
	{
		TextView view = new TextView(context);
		view.setText(text);
		return view;
	}

	// size: the text's height in percent of the screen height.
	public TextView createTextView(String text, int size)
	{
		TextView view = createTextView(text);
		// Sized in pixels, not sp: size 5 on an 800-high screen gives 40 px at any density.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Messenger.getInstance().screenHeight * size / 100f);
		return view;
	}

	public EditText createEditText(String hint)
	{
		EditText view = new EditText(context);
		view.setHint(hint);
		return view;
	}

	public Button createButton(String text)
	{
		Button view = new Button(context);
		view.setText(text);
		return view;
	}
}
