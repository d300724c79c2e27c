// Stand-in for Google AdMob (not served here): shows a native ad's media as a plain grey panel.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the content and only turns grey; AdMob shows its image or video.
     */
    public void setMediaContent(MediaContent mediaContent) {
        setBackgroundColor(Color.LTGRAY);
    }
}
