/*
 * Wraps Google Analytics for the library through a lazily created singleton and one static Tracker
 * that is configured once from constants and then reused. getInstance and
 * setUncaughtExceptionHandler both first check the valid push platform version and throw
 * NotSupportedException unless it equals KPP_VERSION2, so callers treat that exception as "no
 * analytics". getTracker builds the tracker, and when the analytics classes are missing at runtime
 * it logs instead of throwing and leaves the tracker null. send then drops events with an error
 * log. setUncaughtExceptionHandler puts an ExceptionReporter in front of whatever default handler
 * was already installed.
 */
package com.lanretix.android.kpplib;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * GoogleAnalyticsの操作を行う
 */
class KppLibAnalyticsManager {
	private static final String TAG = "KppLibAnalyticsManager";

	/**
	 * Single instance, created inside the synchronized getInstance, so two threads cannot each
	 * build one.
	 */
	private static KppLibAnalyticsManager mSelf = null;
	/**
	 * Static so that setUncaughtExceptionHandler can reach it without an instance; it stays null
	 * after a failed creation, and each later getTracker call tries again.
	 */
	private static Tracker mKppLibTracker = null;

	/**
	 * False means hits are really dispatched rather than only logged by the library.
	 */
	private static final boolean VALUE_DRY_RUN = false;
	/**
	 * setLocalDispatchPeriod takes seconds, so queued hits go out in batches every 30 minutes.
	 */
	private static final int VALUE_DISPATCH_PERIOD = 1800;
	/**
	 * Screen views are not recorded automatically; only events passed to send are reported.
	 */
	private static final boolean VALUE_AUTO_ACTIVITY_TRACKING = false;

	/** Function is not supported. */
	static class NotSupportedException extends Exception{}

	/** Constructor. */
	private KppLibAnalyticsManager(Context context){
		// Builds the tracker eagerly, because send reads the static field directly and never
		// creates it.
		getTracker(context);
	}

	/** Get instance.
	 * @param context Context
	 * @return KppLibAnalyticsManager instance
	 * @throws NotSupportedException
	 */
	synchronized static KppLibAnalyticsManager getInstance(Context context)
			throws NotSupportedException {
		// Runs on every call, even when the instance already exists, so a later version change
		// makes this throw.
		throwExceptionIfNotSupported(context);

		if(mSelf == null){
			mSelf = new KppLibAnalyticsManager(context);
			KppLibLog.d(TAG, "Create analytics manager instance.");
		}
		return mSelf;
	}

	/** Get tracker.
	 * @param context Context
	 * @return Tracker
	 */
	private static Tracker getTracker(Context context){
		// A tracker is created only once, but a null from an earlier failed attempt leads to a new
		// attempt here.
		if(mKppLibTracker == null){
			try {
				GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
				googleAnalytics.setDryRun(VALUE_DRY_RUN);
				googleAnalytics.setLocalDispatchPeriod(VALUE_DISPATCH_PERIOD);

				String trackerId = KppLibConstants.ANALYTICS_TRACKER_ID;
				// DEBUG_MODE replaces the production tracker ID with the debug one.
				if(KppLibConstants.DEBUG_MODE){
					trackerId = KppLibConstants.DEBUG_ANALYTICS_TRACKER_ID;
				}
				mKppLibTracker = googleAnalytics.newTracker(trackerId);
				mKppLibTracker.setAppName(KppLibConstants.LIB_NAME);
				mKppLibTracker.setAppVersion(KppLibConstants.LIB_VERSION);
				mKppLibTracker.enableAutoActivityTracking(VALUE_AUTO_ACTIVITY_TRACKING);
			} catch (NoClassDefFoundError e){
				noDependencyMessage(TAG, e);
			}

			if(mKppLibTracker == null){
				KppLibLog.e(TAG, "Create tracker failed.");
			}
		}
		return mKppLibTracker;
	}

	/** Set UncaughtExceptionHandler for analytics tracker.
	 * @param context Context
	 * @throws NotSupportedException
	 */
	static void setUncaughtExceptionHandler(Context context) throws NotSupportedException {
		throwExceptionIfNotSupported(context);

		try {
			Tracker kppLibTracker = getTracker(context);

			if(kppLibTracker != null){
				// The previous default handler is passed in so that ExceptionReporter reports the
				// crash and then hands it on, instead of replacing the app's handler.
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
						kppLibTracker, Thread.getDefaultUncaughtExceptionHandler(),
						context.getApplicationContext()));
				KppLibLog.d(TAG, "Set ExceptionReporter for DefaultUncaughtExceptionHandler.");
			}
			else{
				KppLibLog.e(TAG, "Set ExceptionReporter failed.");
			}
		} catch (NoClassDefFoundError e) {
			noDependencyMessage(TAG, e);
			throw new NotSupportedException();
		}
	}

	/** Send event.
	 * @param event Google Analytics event
	 */
	void send(HitBuilders.EventBuilder event) {
		// Reads the field instead of calling getTracker, so no new creation attempt happens here,
		// and the event is built only when a tracker exists.
		if(mKppLibTracker != null){
			mKppLibTracker.send(event.build());
		} else {
			KppLibLog.e(TAG, "Tracker is not created. Event not sending.");
		}
	}

	/** Log message when there is no google analytics dependency.
	 * @param tag Tag
	 * @param e Throwable
	 */
	static void noDependencyMessage(String tag, Throwable e){
		KppLibLog.w(tag, "Application has not added play-services-analytics dependency", e);
	}

	/** Check Valid Push Platform Version.
	 * @param context Context
	 * @throws NotSupportedException if Valid Push Platform Version is not 2
	 */
	private static void throwExceptionIfNotSupported(Context context)
			throws NotSupportedException {
		// Only version 2 enables analytics; versions 0 and 1 both throw.
		if(KppLibUtils.getValidPushPlatformVersionWrapper(context) != KppLibConstants.KPP_VERSION2){
			KppLibLog.v(TAG, "analytics not supported.");
			throw new NotSupportedException();
		}
	}
}
