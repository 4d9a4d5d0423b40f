// Stand-in for the Google ads SDK (an ad service, not served here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads: each load answers, on the main thread after the call has
 * returned, that no ad is there. The listener set by then hears it, so it may be set after loadAd.
 */
public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					// 3: the request was fine, but there is no ad to show.
					listener.onAdFailedToLoad(3);
				}
			}
		});
	}

	/**
	 * Always false here; in the SDK it turns true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
