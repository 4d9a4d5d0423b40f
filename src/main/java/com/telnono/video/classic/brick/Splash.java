package com.telnono.video.classic.brick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash extends Activity {
	/**
	 * This flag makes sure only the first of the three exits (ad closed, failed load plus 3 s, or
	 * the 10 s cap) opens MenuActivity. Each exit clears the flag first, and so does back.
	 */
	boolean ADmob_Watch = false;

	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
		ADmob_Watch = true;
		mInterstitialAd
				.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						if (ADmob_Watch) {
							Intent intent = new Intent(Splash.this, MenuActivity.class);
							
							ADmob_Watch = false;
							startActivity(intent);
							finish();
						}

					}

					@Override
					public void onAdFailedToLoad(int errcode) {
						// After a failed load, wait 3 s before moving on.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (ADmob_Watch) {
									Intent intent = new Intent(Splash.this, MenuActivity.class);
									
									ADmob_Watch = false;
									startActivity(intent);
									finish();
								}

							}
						}, 3000L);
					}

					@Override
					public void onAdLoaded() {
						if (mInterstitialAd.isLoaded()) {
							// Show the ad only if the 10 s fallback has not already left this
							// screen.
							if (ADmob_Watch) {
								mInterstitialAd.show();
								return;
							}

						}
					}

				});

		// This is the upper bound when the ad neither loads nor fails within 10 s.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (ADmob_Watch) {
					Intent intent = new Intent(Splash.this,MenuActivity.class);
					
					ADmob_Watch = false;
					startActivity(intent);
					finish();
				}

			}
		}, 10000L);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the app before the ad has answered, so no pending exit may open the menu.
		ADmob_Watch = false;
		super.onBackPressed();
	}
}
