/*
 * Stand-in for the analytics service's agent (FlurryAgent), which no registry serves. It holds the
 * calls the app makes and records nothing: no analytics service is reached from here.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setUserId(String userId) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onPageView() {
    }
}
