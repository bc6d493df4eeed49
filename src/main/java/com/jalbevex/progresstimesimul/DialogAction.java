/*
 * Holds what one ConfirmDialog button runs: an optional listener with no arguments, and an
 * optional listener that receives args.
 */
package com.jalbevex.progresstimesimul;

/**
 * What a ConfirmDialog button runs: listener, then listenerWithArgs with args.
 */
public class DialogAction
{
	public AppUtils.ArgList<Object> args;
	public DialogEventListener listener;
	public DialogEventListenerWithArgs listenerWithArgs;

	public interface DialogEventListener
	{
		void onEvent();
	}

	public interface DialogEventListenerWithArgs
	{
		void onEvent(AppUtils.ArgList<Object> args);
	}
}
