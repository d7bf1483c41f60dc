/*
 * Stand-in for the Google Mobile Ads banner sizes (see AdView).
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
