// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics). The
// implementation AAR that holds it is not served, and no member of it is called: the app only
// passes a Tracker from CydeRelApp.getTracker to CydeRelApp.trackEvent.
package com.google.android.gms.analytics;

public class Tracker {
}
