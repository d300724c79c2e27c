// Stand-in for Google AdMob (not served here): the stand-in's loads never fail.
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike AdMob's.
 */
public class LoadAdError {
}
