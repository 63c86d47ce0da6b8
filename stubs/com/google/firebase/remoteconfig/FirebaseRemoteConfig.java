// Stand-in for Firebase Remote Config: no server; fetchAndActivate activates the in-app defaults
// read from the <defaultsMap> XML resource given to setDefaultsAsync.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {}

    /**
     * This stub never throws here, whereas the library's getInstance needs an initialized default
     * FirebaseApp.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The stand-in never fetches, so the fetch interval has no effect. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return done(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        // This stub's task is already complete when it is returned, whereas the library reads the
        // defaults in the background and completes later.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            Map<String, String> read = readDefaults(application(), resourceId);
            synchronized (this) { defaults.putAll(read); }
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** With no server, the defaults are what is activated. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (this) { active.putAll(defaults); }
        // This stub always answers true, whereas the library answers false when the call activated
        // nothing new.
        return done(true);
    }

    public synchronized String getString(String key) {
        String v = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        String v = getString(key).trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on") || v.equals("y") || v.equals("t");
    }

    public long getLong(String key) {
        try { return Long.parseLong(getString(key).trim()); } catch (NumberFormatException e) { return 0L; }
    }

    public double getDouble(String key) {
        try { return Double.parseDouble(getString(key).trim()); } catch (NumberFormatException e) { return 0.0; }
    }

    private static <T> Task<T> done(T value) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(value);
        return source.getTask();
    }

    /** The app never hands a Context here, so the running application is taken from the framework. */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    private static Map<String, String> readDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) key = parser.getText().trim();
                    else if (tag.equals("value")) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry")) {
                        if (key != null) map.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        }
        return map;
    }
}
