// Stand-in for com.socdm.d.adgeneration.ADG (AdGeneration ad SDK, not served here): an empty ad view
// with no network. Each start reports NO_AD to the listener on the main thread.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        SP(320, 50),
        LARGE(320, 100),
        RECT(300, 250),
        TABLET(728, 90),
        FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String locationId;
    private AdFrameSize adFrameSize = AdFrameSize.SP;
    private ADGListener adListener;
    private final Runnable noAd = () -> {
        if (adListener != null) {
            adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
        }
    };
    private boolean usePartsResponse;
    private boolean informationIconViewDefault = true;
    private View removeOnReload;

    public ADG(Context context) {
        super(context);
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdListener(ADGListener adListener) {
        this.adListener = adListener;
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setInformationIconViewDefault(boolean informationIconViewDefault) {
        this.informationIconViewDefault = informationIconViewDefault;
    }

    public void setAutomaticallyRemoveOnReload(View view) {
        this.removeOnReload = view;
    }

    public void start() {
        handler.removeCallbacks(noAd);
        if (removeOnReload != null && removeOnReload.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) removeOnReload.getParent()).removeView(removeOnReload);
            removeOnReload = null;
        }
        handler.post(noAd);
    }

    public void pause() {
        handler.removeCallbacks(noAd);
    }

    public void stop() {
        handler.removeCallbacks(noAd);
    }
}
