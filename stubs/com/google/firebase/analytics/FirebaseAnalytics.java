// Stand-in for Firebase Analytics: logEvent records the event names in memory, for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<String> LOGGED = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {
        synchronized (LOGGED) { LOGGED.add(name); }
    }

    /** Stand-in test hook: the names logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (LOGGED) { return new ArrayList<>(LOGGED); }
    }

    /** Stand-in test hook: forgets the logged names. */
    public static void clearLoggedEvents() {
        synchronized (LOGGED) { LOGGED.clear(); }
    }
}
