// Stand-in for Play Core 1.x in-app review (not served here): no review can be had, so the
// request fails, unless a run or a test sets reviewAvailable; a launched review completes at once.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static boolean reviewAvailable = false;

    public Task<ReviewInfo> requestReviewFlow() {
        return reviewAvailable ? Task.succeeded(new ReviewInfo()) : Task.failed();
    }

    /**
     * Shows nothing, where Play Core may show its review dialog.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.succeeded(null);
    }
}
