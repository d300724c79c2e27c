// Stand-in for Play Core 1.x in-app updates (not served here): what the store reports.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /**
     * Ignores appUpdateType: true for any type once an update is available.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == AppUpdateManager.UPDATE_AVAILABLE;
    }
}
