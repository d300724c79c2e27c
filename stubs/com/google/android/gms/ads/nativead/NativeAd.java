// Stand-in for Google AdMob (not served here): a plain placeholder native ad with a headline,
// body, call to action and media; it has no icon, price, store, rating or advertiser.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A placeholder ad of the AdMob stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public MediaContent getMediaContent() {
        return new MediaContent();
    }

    /**
     * Icon, price, store, rating and advertiser are always null here; AdMob fills them when the
     * served ad has them.
     */
    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
