/*
 * Mediation adapter that drives the AppVador reward SDK entirely through reflection, with no
 * compile-time reference to its classes; isSdkPresent checks that the two SDK classes load.
 * initializeSdk builds a dynamic proxy for the SDK listener, sets debug mode and constructs the
 * reward manager with the activity and pubId. Later, isAdReady, showAd and destroyAd call that
 * manager by method name. SDK callbacks reach RewardAdListenerHandler, which ignores those for
 * other pubIds and turns the rest into notifyEvent calls. Failures while initializing, loading or
 * showing are also reported through notifyEvent, each with its own error code.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.obnotia.vamp.VAMPAd;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.core.ErrorDetail;
import jp.obnotia.vamp.core.VampLog;
import jp.obnotia.vamp.mediation.AdNetworkMediation;

/**
 * Mediationクラス(AppVador)
 */
public class AppVadorMediation extends AdNetworkMediation {

    /**
     * PubId
     */
    private String pubId;

    /**
     * SDK動作用インスタンス
     */
    private Object rewardAdManager;

    /**
     * PubId設定(引数は使用せず、基底クラスの値を設定する)
     *
     * @param pubId 未使用
     */
    @Override
    public final void setPubId(final String pubId) {
        // pubId must be set this way before initializeSdk, which passes it to the SDK constructor.
        // It must also be set before callbacks arrive, since each callback is matched against it.
        this.pubId = adId;
    }

    /**
     * SDKの組み込み判定
     *
     * @return 組み込まれている場合true
     */
    @Override
    public final boolean isSdkPresent() {
        try {
            // Both the manager and its listener interface are needed; if either fails to load, the
            // network is treated as absent.
            Class.forName("com.appvador.ads.reward.RewardAdManager");
            Class.forName("com.appvador.ads.reward.RewardAdListener");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public final String getNetworkName() {
        return "AppVador";
    }

    /**
     * OSバージョンがサポート対象かの判定
     *
     * @return サポート対象の場合true
     */
    @Override
    public final boolean isSupported() {
        return (Build.VERSION.SDK_INT >= 14);
    }

    /**
     * 再生可能状態の判定
     *
     * @return 再生可能な場合true
     */
    @Override
    public final boolean isAdReady() {
        // Without a manager (before initializeSdk succeeds, or after destroyAd) the answer is
        // false. A reflective failure is passed to the error handlers and also yields false.
        boolean ret = false;
        if (rewardAdManager == null) {
            return ret;
        }

        try {
            Method method = rewardAdManager.getClass().getMethod("isReady");
            ret = (Boolean) method.invoke(rewardAdManager);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            handleReflectionError(e);
        } catch (Exception e) {
            handleError(e);
        }
        return ret;
    }

    /**
     * プリロード可能状態の判定
     *
     * @return 常にfalse
     */
    @Override
    public final boolean isPreloadable() {
        return false;
    }

    /**
     * ロード前準備
     */
    @Override
    public final void prepare() {
        // 今のところ、何もすることがない
    }

    /**
     * SDKの初期化
     */
    @Override
    public final boolean initializeSdk() {
        boolean ret = false;

        try {
            Class listenerClass = Class.forName("com.appvador.ads.reward.RewardAdListener");
            // createListenerProxy receives the listener interface and a RewardAdListenerHandler,
            // whose invoke dispatches callbacks by method name.
            Object listenerProxy = createListenerProxy(listenerClass, new RewardAdListenerHandler());

            Class[] paramsType = {Context.class, String.class, listenerClass};
            Object[] paramsObj = {activity, pubId, listenerProxy};

            Class<?> cls = Class.forName("com.appvador.ads.reward.RewardAdManager");

            Method setDebugModeMethod = cls.getMethod("setDebugMode", boolean.class);
            // setDebugMode is static, hence the null receiver. It runs before the manager is
            // constructed.
            setDebugModeMethod.invoke(null, debugMode);

            Constructor<?> constructor;
            constructor = cls.getConstructor(paramsType);
            // Calls the (Context, String, RewardAdListener) constructor, passing the activity as
            // the Context.
            rewardAdManager = constructor.newInstance(paramsObj);

            VampLog.log(String.format("[%s] initialize called.(debugMode:%b, pubId:%s)", getNetworkName(), debugMode, pubId));

            // 初期化の時点で再生可能であれば即座に通知する
            if (isAdReady()) {
                // Posting defers the ready event until after initializeSdk returns, on the calling
                // thread's Looper. It uses the same event code as the onReady callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyEvent(131072, new VAMPAd(getNetworkName()));
                    }
                });
            }
            ret = true;
        } catch (ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            handleReflectionError(e);
        } catch (Exception e) {
            handleError(e);
        }

        // Any exception above leaves ret false, so every failed initialization also reports a load
        // error with code 5001.
        if (!ret) {
            notifyLoadProcessError();
        }

        return ret;
    }

    /**
     * Reports a load failure as event 262144 with code 5001. onFailed uses the same event type
     * when the ad has not yet started.
     */
    private void notifyLoadProcessError() {
        notifyEvent(262144,
                new VAMPAd(getNetworkName(),
                        5001,
                        VAMPError.ADNETWORK_ERROR,
                        new ErrorDetail().withMessage("load process error.")));
    }

    /**
     * 広告の表示
     */
    @Override
    public final void showAd() {
        // Showing without a manager, or any reflective failure below, reports event 16 with code
        // 5002. onFailed uses event 16 once the ad has started.
        if (rewardAdManager == null) {
            notifyEvent(16, new VAMPAd(getNetworkName(),
                    5002,
                    VAMPError.ADNETWORK_ERROR,
                    new ErrorDetail().withMessage("start process error.")));
            return;
        }

        try {
            Method method = rewardAdManager.getClass().getMethod("showReward", Activity.class);
            method.invoke(rewardAdManager, activity);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            handleReflectionError(e);
            notifyEvent(16, new VAMPAd(getNetworkName(),
                    5002,
                    VAMPError.ADNETWORK_ERROR,
                    new ErrorDetail().withMessage("start process error.")));
        } catch (Exception e) {
            handleError(e);
            notifyEvent(16, new VAMPAd(getNetworkName(),
                    5002,
                    VAMPError.ADNETWORK_ERROR,
                    new ErrorDetail().withMessage("start process error.")));
        }
    }

    /**
     * 広告の破棄
     */
    @Override
    public final void destroyAd() {
        if (rewardAdManager == null) {
            // 何もしない
            return;
        }
        try {
            Method method = rewardAdManager.getClass().getMethod("destroy");
            method.invoke(rewardAdManager);
            // The reference is cleared only after destroy succeeds. On failure it stays set, and a
            // later destroyAd tries again.
            rewardAdManager = null;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            handleReflectionError(e);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Receives every listener call made on the proxy. Each callback's first argument is the pubId
     * it concerns, and a callback for a different pubId is ignored. A non-String first argument
     * goes to handleUnexpectedCallback, except in onFailed, which reports code 5005 instead.
     */
    class RewardAdListenerHandler implements InvocationHandler {

        private AppVadorMediation mediation;
        private RewardAdListenerHandler() {
            // Kept so the onFailed branch can reach isStarted on the outer mediation.
            mediation = AppVadorMediation.this;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            String methodName = method.getName();
            VampLog.log(String.format("%s called.", methodName));

            switch (methodName) {
                case "onAdStockOK":
                    // On a stock notification for this pubId, the manager is told to load. A
                    // failure here reports a load error.
                    if (args[0] instanceof String) {
                        if (((String) args[0]).equals(pubId)) {
                            try {
                                Method loadMethod = rewardAdManager.getClass().getMethod("load");
                                loadMethod.invoke(rewardAdManager);
                            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                                handleReflectionError(e);
                                notifyLoadProcessError();
                            }
                        }
                    } else {
                        // 想定外の引数の場合
                        handleUnexpectedCallback(methodName, args);
                    }
                    break;
                case "onReady":
                    if (args[0] instanceof String) {
                        if (((String) args[0]).equals(pubId)) {
                            notifyEvent(131072, new VAMPAd(getNetworkName()));
                        }
                    } else {
                        // 想定外の引数の場合
                        handleUnexpectedCallback(methodName, args);
                    }
                    break;
                case "onPlay":
                    if (args[0] instanceof String) {
                        if (((String) args[0]).equals(pubId)) {
                            // The pending flag is cleared before notifying, so a repeated onPlay
                            // while the flag stays false sends nothing. onCompleted below uses
                            // completePending the same way.
                            if (!playPending) {
                                // 既に通知済みであれば何もしない
                                break;
                            }
                            playPending = false;
                            notifyEvent(65536, new VAMPAd(getNetworkName()));
                        }
                    } else {
                        // 想定外の引数の場合
                        handleUnexpectedCallback(methodName, args);
                    }
                    break;
                case "onCompleted":
                    if (args[0] instanceof String) {
                        if (((String) args[0]).equals(pubId)) {
                            if (!completePending) {
                                // 既に通知済みであれば何もしない
                                break;
                            }
                            completePending = false;
                            notifyEvent(4, new VAMPAd(getNetworkName()));
                        }
                    } else {
                        // 想定外の引数の場合
                        handleUnexpectedCallback(methodName, args);
                    }
                    break;
                case "onClose":
                    if (args[0] instanceof String) {
                        if (((String) args[0]).equals(pubId)) {
                            // args[1] says whether the user installed the advertised app. A
                            // non-Boolean second argument sends no event at all; otherwise true
                            // maps to event 24 with code 5003, and false maps to event 8.
                            if (args[1] instanceof Boolean) {
                                boolean didUserInstallApplication = ((Boolean) args[1]).booleanValue();
                                if (didUserInstallApplication) {
                                    // キャンセル扱い
                                    notifyEvent(24, new VAMPAd(getNetworkName(),
                                            5003,
                                            VAMPError.USER_CANCEL));
                                } else {
                                    notifyEvent(8, new VAMPAd(getNetworkName()));
                                }
                            }
                        }
                    } else {
                        // 想定外の引数の場合
                        handleUnexpectedCallback(methodName, args);
                    }
                    break;
                case "onFailed":
                    int errorEventType;
                    // The event type is chosen first: 16 once the ad has started and 262144 before
                    // that, matching the show and load failure events. The SDK error object's
                    // toString() goes into the message, with code 5004.
                    if (mediation.isStarted()) {
                        errorEventType = 16;
                    } else {
                        errorEventType = 262144;
                    }
                    if (args[0] instanceof String) {
                        if (((String) args[0]).equals(pubId)) {
                            Object error = args[1];
                            notifyEvent(errorEventType,
                                    new VAMPAd(getNetworkName(),
                                            5004,
                                            VAMPError.ADNETWORK_ERROR,
                                            new ErrorDetail().withMessage("RewardError:" + error.toString())));
                        }
                    } else {
                        // 異常
                        notifyEvent(errorEventType, new VAMPAd(getNetworkName(),
                                5005,
                                VAMPError.ADNETWORK_ERROR));
                    }
                    break;
            }
            // Returns null for every method, including unknown names, which are logged above and
            // otherwise ignored.
            return null;
        }
    }
}
