/*
 * Runs the SDK as one process-wide instance. init checks the platform and its arguments, builds
 * the notifier, network services and fetch blockers, looks up the advertising id in the
 * background, and starts a scheduler that ticks every ten seconds after a five-second delay. Each
 * tick revalidates the library version; only once the version is accepted does it fetch the beacon
 * uuid filter, and then it sends LEAVE for beacons that have timed out. sendBeacon adds device
 * data to ZNotifier's packages and posts them as JSON. A 426 reply or an unparsable response
 * blocks the instance in memory.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedString;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZBeaconManager {

    /**
     * Created lazily by getInstance; isInitialized treats it as ready only once app is set.
     */
    private static ZBeaconManager zBeaconManager;

    private Application app = null;
    private FetchBlocker versionFetchBlocker;
    private FetchBlocker uuidFetchBlocker;
    private boolean availableVersion = false;
    private boolean blocked = false;
    private String email;
    private String authToken;
    private PreferenceManager preferenceManager;

    private static synchronized ZBeaconManager getInstance() {
        if (zBeaconManager == null) {
            zBeaconManager = new ZBeaconManager();
        }
        return zBeaconManager;
    }

    public static void init(Application app, String email, String authToken) {
        init(app, email, authToken, Target.PRODUCTION);
    }

    public static void init(Application app, String email, String authToken, Target target) {
        // Both this check and the one in isInitializable rely on app, which initialize sets only
        // after every check passes, so a rejected init can be retried.
        if (!isInitialized()) {
            getInstance().initialize(app, email, authToken, target);
        } else {
            L.i("Already initialized");
        }
    }

    private static synchronized boolean isInitialized() {
        return zBeaconManager != null && zBeaconManager.app != null;
    }

    private boolean isInitializable(Application app, String email, String authToken, Target target) {
        // Initialization is refused below API level 19.
        if (Build.VERSION.SDK_INT < 19) {
            L.e(String.format("This library support only android SDK %s", 19));
            return false;
        }

        if (isInitialized()) {
            L.e("Already initialized");
            return false;
        }

        if (app == null) {
            L.e("Application cannot be null");
            return false;
        }

        if (email == null || authToken == null) {
            L.e("Auth info cannot be null");
            return false;
        }

        if (target == null) {
            L.e("Target cannot be null");
            return false;
        }

        return true;
    }

    private boolean isBlocked() {
        // Builds the preference reader lazily so that the static entry points can check for a
        // block; without an app there is nothing to read, and the instance counts as unblocked.
        if (preferenceManager == null) {
            if (app == null) return false;
            preferenceManager = new PreferenceManager(app);
        }

        // The same hard-coded library version string is compared against the server minimum in
        // fetchVersion.
        if ("1.0.9".equals(preferenceManager.getBlockedVersion())) {
            L.e(String.format("This version (%s) is not available. Check library's version", "1.0.9"));
            return true;
        }

        return false;
    }

    private void initialize(Application app, String email, String authToken, Target target) {
        if (!isInitializable(app, email, authToken, target)) {
            return;
        }

        // This must come before isBlocked: app is still null here, so isBlocked could not create
        // the reader itself and would report unblocked.
        preferenceManager = new PreferenceManager(app);

        if (isBlocked()) {
            return;
        }

        // app is set only after the block check, so a blocked version stays uninitialized and
        // every public call logs "Please initialize first".
        this.app = app;

        this.email = email;
        this.authToken = authToken;


        // Creating the notifier does not start scanning; the public start() does that.
        notifier = new ZNotifier(this);

        versionFetchBlocker = new FetchBlocker();
        uuidFetchBlocker = new FetchBlocker();

        signalService = ServiceFactory.createSignalService(target);
        fetchService = ServiceFactory.createUuidService(target);

        gson = new Gson();
        beaconMap = new ConcurrentHashMap<>();

        // packageId also names the ranging region in ZNotifier.
        packageId = app.getPackageName();
        os = "android";
        device = Build.MODEL;
        // Runs asynchronously; until it finishes, adId is null and sendBeacon drops every package.
        new GoogleAdIdTask().execute();

        startScheduler();
    }

    private void startScheduler() {
        Runnable looper = new Runnable() {
            @Override
            public void run() {
                // The version is checked first on each tick; needToFetch is told whether the
                // cached version check has expired.
                if (versionFetchBlocker.needToFetch(versionCacheExpired())) {
                    L.d("Check version...");
                    fetchVersion();
                }

                // The uuid filter is fetched only after a version fetch has completed and accepted
                // this version.
                if (versionFetchBlocker.isFetched() && availableVersion && uuidFetchBlocker.needToFetch(uuidCacheExpired())) {
                    L.d("Try to fetch uuid");
                    fetchUuid();
                }

                Long current = Utils.getMicroSecond();

                // ts uses the same microsecond scale as getMicroSecond; a package older than
                // BEACON_TIMEOUT is removed and sent again as a LEAVE event. ConcurrentHashMap
                // allows entries to be removed while its keys are being iterated.
                for (String key : beaconMap.keySet()) {
                    Long ts = beaconMap.get(key).getTs();

                    if (current - ts > Const.BEACON_TIMEOUT) {
                        ZPackage zp = beaconMap.remove(key);
                        zp.setEvent(Event.LEAVE);
                        sendBeacon(zp);
                    }
                }
            }
        };

        // Guarded so that the scheduler is created and scheduled only once; stopScheduler shuts it
        // down without clearing the field, so it is not recreated.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(looper, 5, 10, TimeUnit.SECONDS);
        }
    }

    private synchronized void stopScheduler() {
        // shutdown() lets a running tick finish but schedules no further ticks.
        if (scheduler != null && !scheduler.isShutdown()) {
            L.i("Stop looper");
            scheduler.shutdown();
        }
    }

    private String packageId;
    private String os;
    private String device;
    /**
     * Stays null until setCustomerId is called, and is sent as it stands.
     */
    private String customerId = null;
    /**
     * Stays null if the lookup fails or ad tracking is limited; sendBeacon then refuses to send.
     */
    private String adId = null;

    Application getApplicationContext() {
        return app;
    }

    String getPackageId() {
        return packageId;
    }

    String getUuid() {
        return uuid;
    }

    Map<String, ZPackage> getBeaconMap() {
        return beaconMap;
    }

    private ZNotifier notifier;

    /**
     * Keyed by ZBeacon.getKey(area); ZNotifier adds and updates entries from scan callbacks, while
     * the scheduler thread removes expired ones.
     */
    private Map<String, ZPackage> beaconMap;

    /**
     * The uuid filter passed to ZParser.parseExtraData, taken from the cache or the server.
     */
    private String uuid = null;

    private RetrofitService signalService;
    private RetrofitService fetchService;
    private Gson gson;

    /**
     * Scanning is slowed through the notifier, and since blocked is never cleared, sendBeacon
     * drops every later package.
     */
    private void setBlocked() {
        if (notifier != null) {
            notifier.setBeaconManagerDisabled();
        }

        this.blocked = true;
    }

    void sendBeacon(final ZPackage pack) {
        if (blocked) {
            L.i("This instance is blocked");
            return;
        }

        if (adId == null) {
            L.e("ad id is null, check ad id settings");
            return;
        }

        if (pack == null) {
            L.e("Package is null");
            return;
        }

        L.d("Try to send server");
        // The setters return the package, so the device fields are filled in one chain just before
        // serialization.
        pack
                .setCustomerId(customerId)
                .setAdId(adId)
                .setPackageId(packageId)
                .setOs(os)
                .setDevice(device);

        // Sent as a JSON string body; the request runs on a new thread and the callbacks run on
        // the Android main thread.
        signalService.sendSignal(new TypedString(gson.toJson(pack)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        pack.getInfoLine1();

                        if (e != null && e instanceof ErrorWrapper) {
                            try {
                                ErrorWrapper error = (ErrorWrapper) e;

                                // Status 426 from the server stops the scheduler and blocks this
                                // instance.
                                if (error.getStatus() == 426) {
                                    ZBeaconManager.this.stopScheduler();
                                    ZBeaconManager.this.setBlocked();
                                }

                                L.e(String.format(
                                        "Send to server failed %s (%s)", error.getMessage(), pack.getPackageInfo()));
                            } catch (Exception ex) {
                            }

                        } else {
                            L.e("Send to server failed!");
                        }

                    }

                    @Override
                    public void onNext(String s) {
                        L.d("Send to server succeed: " + pack.getPackageInfo());
                    }
                });
    }

    private ScheduledExecutorService scheduler;

    private boolean versionCacheExpired() {
        // Both sides use the microsecond scale of Utils.getMicroSecond.
        return Utils.getMicroSecond() > preferenceManager.getVersionFetchExpiresAt();
    }

    private void fetchVersion() {
        // Marks the fetch as in flight; every path below ends with stopFetch, passing true on
        // success and false on failure.
        versionFetchBlocker.startFetch();

        // A cached check that is still valid accepts this version without a network call.
        if (!this.versionCacheExpired()) {
            L.i("Skip version fetching");
            this.availableVersion = true;
            versionFetchBlocker.stopFetch(true);
            return;
        }

        fetchService.getVersion(email, authToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("Version check failed");
                        // Only the blocker is told of the failure; availableVersion keeps its
                        // previous value.
                        versionFetchBlocker.stopFetch(false);
                    }

                    @Override
                    public void onNext(String s) {
                        String minimumVersion = Utils.parseVersion(s);
                        if (minimumVersion == null) {
                            L.e("Version is fetched but format is changed. Now blocked");

                            versionFetchBlocker.stopFetch(false);

                            ZBeaconManager.this.stopScheduler();
                            ZBeaconManager.this.setBlocked();
                        } else {
                            versionFetchBlocker.stopFetch(true);
                            L.i(String.format("Now version is '%s', minimum is '%s'", "1.0.9", minimumVersion));

                            // The version expiry is refreshed only on acceptance, which is what
                            // lets the cached shortcut above skip later requests.
                            if (Utils.isAvailableVersion("1.0.9", minimumVersion)) {
                                ZBeaconManager.this.availableVersion = true;
                                versionFetchBlocker.stopFetch(true);

                                preferenceManager.refreshVersionFetchExpiresAt();
                                L.i("Version OK");
                            } else {
                                L.e("Not available version");
                                ZBeaconManager.this.stopScheduler();
                                // stop() runs before the block is recorded, because stop() returns
                                // early once isBlocked() reports true.
                                ZBeaconManager.stop();
                                preferenceManager.setThisVersionBlocked();
                            }

                        }
                    }
                });
    }

    private boolean uuidCacheExpired() {
        return Utils.getMicroSecond() > preferenceManager.getUuidFetchExpiresAt();
    }

    private void fetchUuid() {
        uuidFetchBlocker.startFetch();

        // A cached uuid is reused only while its expiry has not passed; with no cached uuid the
        // server is always asked.
        String lastFetchedUuid = preferenceManager.getLastFetchedUuid();

        if (lastFetchedUuid != null && !uuidCacheExpired()) {
            L.i("Skip uuid fetching, last uuid is " + lastFetchedUuid);
            ZBeaconManager.this.uuid = lastFetchedUuid;
            uuidFetchBlocker.stopFetch(true);
            return;
        }

        fetchService.getBeaconUuid(email, authToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            L.e("Uuid receiving failed: " + e.getMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            L.e("Uuid receiving failed.");
                        }

                        uuidFetchBlocker.stopFetch(false);
                    }

                    @Override
                    public void onNext(String s) {
                        // parseUuid keeps the entry with the highest tx_power; a null result means
                        // the response shape was not understood, and this instance gets blocked.
                        String uuid = Utils.parseUuid(s);
                        if (uuid == null) {
                            L.e("Uuid is fetched but format is changed. Now blocked");

                            uuidFetchBlocker.stopFetch(false);

                            ZBeaconManager.this.stopScheduler();
                            ZBeaconManager.this.setBlocked();
                        } else {
                            ZBeaconManager.this.uuid = uuid;

                            uuidFetchBlocker.stopFetch(true);

                            preferenceManager.setLastFetchedUuid(uuid);
                            L.i("Uuid filter is: " + uuid);
                        }
                    }
                });
    }

    public static void setRssi(int in, int out) {
        // The thresholds are forwarded to ZNotifier: a beacon at or above out enters OUT, and one
        // at or above in also enters IN.
        if (!isInitialized()) {
            L.e("Please initialize first: setRssi()");
            return;
        }

        if (zBeaconManager.isBlocked()) {
            return;
        }

        if (zBeaconManager.notifier != null) {
            zBeaconManager.notifier.setRssi(in, out);
        }
    }

    public static void setCustomerId(String customerId) {
        if (!isInitialized()) {
            L.e("Please initialize first: setCustomerId()");
            return;
        }

        if (zBeaconManager.isBlocked()) {
            return;
        }

        zBeaconManager.customerId = customerId;
    }

    public static void setDebugMode(boolean isDebugMode) {
        // Works before init because it only sets the static logging flag.
        L.DEBUG = isDebugMode;
    }

    public static void start() {
        if (!isInitialized()) {
            L.e("Please initialize first: start()");
            return;
        }

        if (zBeaconManager.isBlocked()) {
            return;
        }

        if (zBeaconManager.notifier != null) {
            L.i("Start manager");
            zBeaconManager.notifier.start();
        }
    }

    public static void stop() {
        if (!isInitialized()) {
            L.e("Please initialize first: stop()");
            return;
        }

        if (zBeaconManager.isBlocked()) {
            return;
        }

        if (zBeaconManager.notifier != null) {
            L.i("Stop manager");
            zBeaconManager.notifier.stop();
        }
    }

    /**
     * Runs the Google Play services advertising-id lookup, a blocking call, off the main thread.
     */
    private class GoogleAdIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String adId = null;

            try {
                AdvertisingIdClient.Info info =
                        AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // When ad tracking is limited the id is ignored and stays null; any exception also
                // yields null.
                if (info != null && !info.isLimitAdTrackingEnabled()) {
                    adId = info.getId();
                }
            } catch (Exception e) {
            }

            return adId;
        }

        @Override
        protected void onPostExecute(String ad) {
            if (ad != null) {
                L.d("Ad id is: " + ad);
            }

            // Assigned on the main thread in onPostExecute, even when the result is null.
            ZBeaconManager.this.adId = ad;
        }
    }
}
