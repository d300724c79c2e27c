// Stand-in for Play Core 1.x in-app updates (not served here). The store's state is two
// settings that only a run or a test changes: updateAvailability (1 none, 2 available, 3 a flow in
// progress) and installStatus (11 downloaded, 4 installed). An update flow opens the store's
// screen for result with the given request code, then reports the download done to the
// registered listeners on the main thread; completeUpdate installs it.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    static final int UPDATE_NOT_AVAILABLE = 1;
    static final int UPDATE_AVAILABLE = 2;
    static final int DOWNLOADED = 11;
    static final int INSTALLED = 4;
    public static final String ACTION_UPDATE_FLOW = "com.google.android.play.core.UPDATE_FLOW";

    public static int updateAvailability = UPDATE_NOT_AVAILABLE;
    public static int installStatus = 0;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.succeeded(new AppUpdateInfo(updateAvailability, installStatus));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignores info and appUpdateType and always returns true; Play Core launches its own flow
     * through an IntentSender and can refuse to start it.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(ACTION_UPDATE_FLOW), requestCode);
        new Handler(Looper.getMainLooper()).post(() -> {
            installStatus = DOWNLOADED;
            for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(() -> DOWNLOADED);
            }
        });
        return true;
    }

    /**
     * Only changes the two statics; Play Core installs the downloaded update and restarts the app.
     */
    public void completeUpdate() {
        installStatus = INSTALLED;
        updateAvailability = UPDATE_NOT_AVAILABLE;
    }
}
