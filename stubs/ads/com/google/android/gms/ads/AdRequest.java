// Stand-in for the Google ads SDK (an ad service, not served here): only the members the app calls.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since the stand-in never serves an ad. */
public class AdRequest {
	/** The error code of a load that found no ad to show. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
