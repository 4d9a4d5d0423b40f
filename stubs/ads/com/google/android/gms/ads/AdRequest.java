// Stand-in for the Google ads SDK (an ad service, not served here): only the members the app calls.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since the stand-in never serves an ad. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
