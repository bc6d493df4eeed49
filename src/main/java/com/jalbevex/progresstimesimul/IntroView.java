/*
 * A full-screen view laid over the parent layout draws a cyan bar growing across a dark grey
 * background. After startAnimation, a Handler on the main looper runs step every 40 ms and adds 2
 * per tick, so 50 ticks reach 100 in about 2 s. pause and resume cancel and re-post that chain.
 * Reaching 100 removes the view and writes the marker file; destroy removes it without writing.
 */
package com.jalbevex.progresstimesimul;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The intro shown over the activity's layout until pofpzeli.dat exists: a bar fills in about two
 * seconds, then the view removes itself and writes pofpzeli.dat.
 */
public class IntroView extends View
{
	private static final int STEP_MILLIS = 40;
	private RelativeLayout parent;
	/**
	 * Posts to the main looper, so step and invalidate run on the UI thread whichever thread calls
	 * resume.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint();
	private int progress;
	private boolean started, finished;

	private final Runnable step = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				setProgress(progress + 2);
				// Re-posted only below 100; the tick that reaches 100 calls finish instead.
				if (progress < 100) handler.postDelayed(this, STEP_MILLIS);
				else finish();
			}catch(Exception ex){ex.printStackTrace();}
		}
	};

	// deviceChecked: FEA passes whether its device model check ran; the intro plays the same either way.
	public IntroView(Activity activity, RelativeLayout parent, boolean deviceChecked)
	{
		super(activity);
		this.parent = parent;
		// The intro takes the touches meant for the surface below it.
		setClickable(true);
		parent.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	// progress: 0 to 100.
	public void setProgress(int progress)
	{
		// Capped at 100 but not floored, so any value above 100 draws a full bar.
		this.progress = Math.min(progress, 100);
		invalidate();
	}

	public void startAnimation()
	{
		started = true;
		resume();
	}

	public void pause()
	{
		handler.removeCallbacks(step);
	}

	public void resume()
	{
		// Does nothing before startAnimation or after destroy, so a later resume cannot restart an
		// intro that has ended.
		if (!started || finished) return;
		// Removing first keeps only one step pending, even when resume is called twice in a row.
		handler.removeCallbacks(step);
		handler.postDelayed(step, STEP_MILLIS);
	}

	// Removes the intro without marking it seen.
	public void destroy()
	{
		finished = true;
		handler.removeCallbacks(step);
		if (parent != null) parent.removeView(this);
		parent = null;
	}

	private void finish()
	{
		destroy();
		// Only this path writes the file; a plain destroy leaves it absent.
		AppUtils.writeFile((byte)1, Messenger.getInstance().dataDir, "pofpzeli.dat", 0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.DKGRAY);
		paint.setColor(Color.CYAN);
		// half is an eightieth of the height on each side of the middle, so the bar is a fortieth
		// thick: an 800-high view gives a 20-pixel bar.
		float middle = getHeight() / 2f, half = getHeight() / 80f;
		// The width follows progress linearly: at 50 on a 600-wide view the bar ends at 300.
		canvas.drawRect(0, middle - half, getWidth() * progress / 100f, middle + half, paint);
	}
}
