// Stand-in for the Google ads SDK (an ad service, not served here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner that stays empty: a load finds no ad, so nothing is ever shown. */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, whereas the SDK's loadAd requests a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
