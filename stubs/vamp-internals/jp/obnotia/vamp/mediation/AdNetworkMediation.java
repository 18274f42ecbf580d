// Stands in for the video-ad SDK's jp.obnotia.vamp.mediation.AdNetworkMediation, absent from the tree: the base
// class of the ad-network adapters (AppVadorMediation): the state they read (activity, ad id, debug mode, the
// once-only play/complete flags), the error handlers they call and the event they report (no network here).
package jp.obnotia.vamp.mediation;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import jp.obnotia.vamp.VAMPAd;
import jp.obnotia.vamp.core.VampLog;

public abstract class AdNetworkMediation {

    protected Activity activity;
    protected String adId;
    protected boolean debugMode;
    protected boolean playPending = true;
    protected boolean completePending = true;

    public abstract void setPubId(String pubId);

    public abstract boolean isSdkPresent();

    public abstract String getNetworkName();

    public abstract boolean isSupported();

    public abstract boolean isAdReady();

    public abstract boolean isPreloadable();

    public abstract void prepare();

    public abstract boolean initializeSdk();

    public abstract void showAd();

    public abstract void destroyAd();

    /** True once the ad's playback has been reported. */
    public boolean isStarted() {
        return !playPending;
    }

    protected void notifyEvent(int eventType, VAMPAd ad) {
        VampLog.log(String.format("[%s] event %d %s", getNetworkName(), eventType, ad));
    }

    protected Object createListenerProxy(Class listenerClass, InvocationHandler handler) {
        return Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, handler);
    }

    protected void handleReflectionError(ReflectiveOperationException e) {
        VampLog.log(String.format("[%s] reflection error: %s", getNetworkName(), e));
    }

    protected void handleError(Exception e) {
        VampLog.log(String.format("[%s] error: %s", getNetworkName(), e));
    }

    protected void handleUnexpectedCallback(String methodName, Object[] args) {
        VampLog.log(String.format("[%s] unexpected callback %s%s", getNetworkName(), methodName, Arrays.toString(args)));
    }
}
