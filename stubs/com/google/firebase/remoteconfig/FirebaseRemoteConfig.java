// Stand-in for Firebase Remote Config (not served here). Values come from the defaults XML
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>); SERVER stands for the Firebase
// console: it is empty unless a run or a test puts values in it, and fetchAndActivate activates
// them later on the main thread, as the real fetch completes asynchronously. One instance per
// application, which it finds through ActivityThread as it has no FirebaseApp.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final Map<String, String> SERVER = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Application application;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // No server to throttle: the fetch interval changes nothing here.
    }

    /**
     * Parses at once and returns nothing; Firebase's returns a Task and applies the defaults
     * asynchronously.
     */
    public void setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = application.getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.END_TAG) {
                    tag = null;
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        }
    }

    public void fetchAndActivate() {
        // Returns nothing, where Firebase's returns a Task to wait on; SERVER is copied now, so
        // changes made after this call miss this fetch.
        Map<String, String> fetched = new HashMap<>(SERVER);
        new Handler(Looper.getMainLooper()).post(() -> active.putAll(fetched));
    }

    public String getString(String key) {
        return active.getOrDefault(key, defaults.getOrDefault(key, ""));
    }
}
