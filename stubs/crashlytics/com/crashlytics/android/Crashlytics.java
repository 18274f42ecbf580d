// Stand-in for the Crashlytics 2.x kit (com.crashlytics.sdk.android:crashlytics, not served here).
// Crash reporting itself goes through firebase-crashlytics; this kit does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
