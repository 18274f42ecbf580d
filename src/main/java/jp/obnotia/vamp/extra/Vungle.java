/*
 * Process-wide wrapper around VunglePub that forwards setup and playback calls directly and routes
 * ad events through a single proxy listener. The proxy re-posts every callback onto the Handler's
 * thread and reads mEventListener only when the posted task runs. Replacing or clearing the
 * listener therefore takes effect even for callbacks already queued. The listener methods keep
 * mEventListener and the registered proxy paired, dropping both before a new listener is set.
 */
package jp.obnotia.vamp.extra;

import android.content.Context;
import android.os.Handler;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

public class Vungle {

    /**
     * Created lazily by getInstance and never reset by this class.
     */
    private static Vungle sVungle;

    /**
     * Built together with the singleton, so it binds to the Looper of the thread that first calls
     * getInstance. That thread must have a Looper, and all event callbacks are delivered on it.
     */
    private Handler handler = new Handler();

    private VunglePub mVunglePub;

    private VungleEventListener mEventListener;

    /**
     * The listener actually registered with VunglePub. It is null until getProxy builds it and
     * again after any listener reset.
     */
    private VungleAdEventListener mVungleAdEventListenerProxy;

    private Vungle() {
        mVunglePub = VunglePub.getInstance();
    }

    public static Vungle getInstance() {
        if (sVungle == null) {
            sVungle = new Vungle();
        }

        return sVungle;
    }

    public void init(Context context, String appId, String[] placementReferenceIds, VungleInitListener listener) {
        mVunglePub.init(context, appId, placementReferenceIds, listener);
    }

    public AdConfig getGlobalAdConfig() {
        return mVunglePub.getGlobalAdConfig();
    }

    public boolean isInitialized() {
        return mVunglePub.isInitialized();
    }

    public boolean isAdPlayable(String placementReferenceId) {
        return mVunglePub.isAdPlayable(placementReferenceId);
    }

    public void loadAd(String placementReferenceId) {
        mVunglePub.loadAd(placementReferenceId);
    }

    public void playAd(String placementReferenceId, AdConfig adConfig) {
        mVunglePub.playAd(placementReferenceId, adConfig);
    }

    /**
     * Unregisters the current proxy first, then nulls it so that getProxy builds a fresh proxy for
     * the new listener.
     */
    public void addEventListeners(VungleEventListener listener) {
        if (mVungleAdEventListenerProxy != null) {
            mVunglePub.removeEventListeners(mVungleAdEventListenerProxy);
        }
        this.mEventListener = null;
        this.mVungleAdEventListenerProxy = null;

        this.mEventListener = listener;
        mVunglePub.addEventListeners(getProxy());
    }

    /**
     * Unlike addEventListeners, this leaves removal of earlier listeners to
     * VunglePub.clearAndSetEventListeners, then installs a fresh proxy.
     */
    public void clearAndSetEventListeners(VungleEventListener listener) {
        this.mEventListener = null;
        this.mVungleAdEventListenerProxy = null;

        this.mEventListener = listener;
        mVunglePub.clearAndSetEventListeners(getProxy());
    }

    /**
     * Delegates clearing to VunglePub and drops both local references, so a later getProxy builds
     * a new proxy.
     */
    public void clearEventListeners() {
        mVunglePub.clearEventListeners();
        mEventListener = null;
        this.mVungleAdEventListenerProxy = null;

    }

    /**
     * Removes this wrapper's proxy, when one exists, before dropping the local references.
     */
    public void removeEventListeners() {
        if (mVungleAdEventListenerProxy != null) {
            mVunglePub.removeEventListeners(mVungleAdEventListenerProxy);
        }

        mEventListener = null;
        this.mVungleAdEventListenerProxy = null;

    }

    /**
     * Creates the proxy lazily and reuses it until a listener method resets the field. Each
     * callback's arguments are captured as finals for the posted Runnable.
     */
    public VungleAdEventListener getProxy() {
        if (mVungleAdEventListenerProxy == null) {
            mVungleAdEventListenerProxy = new VungleAdEventListener() {

                @Override
                public void onUnableToPlayAd(final String placementReferenceId, final String reason) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Checked on the Handler thread, so an event queued before
                            // removeEventListeners or clearEventListeners is dropped rather than
                            // delivered.
                            if (mEventListener != null) {
                                mEventListener.onUnableToPlayAd(placementReferenceId, reason);
                            }
                        }
                    });
                }

                @Override
                public void onAdStart(final String placementReferenceId) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mEventListener != null) {
                                mEventListener.onAdStart(placementReferenceId);
                            }
                        }
                    });
                }

                @Override
                public void onAdEnd(final String placementReferenceId, final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mEventListener != null) {
                                mEventListener.onAdEnd(placementReferenceId, wasSuccessfulView, wasCallToActionClicked);
                            }
                        }
                    });
                }

                @Override
                public void onAdAvailabilityUpdate(final String placementReferenceId, final boolean isAdAvailable) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mEventListener != null) {
                                mEventListener.onAdAvailabilityUpdate(placementReferenceId, isAdAvailable);
                            }
                        }
                    });
                }

            };
        }

        return mVungleAdEventListenerProxy;
    }
}
