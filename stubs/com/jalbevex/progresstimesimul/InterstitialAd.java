// Stand-in for the interstitial ad of the ad service, not the real thing: no ad is loaded or
// shown, show() only writes a log line.
package com.jalbevex.progresstimesimul;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void show()
	{
		Log.i("InterstitialAd", "stand-in: no ad shown");
	}
}
