// Stand-in for Google AdMob (not served here): a native ad's media, shown as a plain panel.
package com.google.android.gms.ads;

/**
 * Empty here; AdMob's gives the aspect ratio and video controller.
 */
public class MediaContent {
}
