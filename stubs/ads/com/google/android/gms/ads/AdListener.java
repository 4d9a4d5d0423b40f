// Stand-in for the Google ads SDK (an ad service, not served here): only the members the app calls.
package com.google.android.gms.ads;

/** Callbacks of an ad load; each does nothing unless the app overrides it. */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
