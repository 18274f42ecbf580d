/*
 * Implements the client-side library API on top of KLoPLibLatest. The constructors record the app
 * context and package, reset the shared parent/child state and, for an app that has already
 * agreed, refresh its stored record and rerun the master check. addPermission and updateToken feed
 * registAgreement, which starts app authentication and parks the caller's result listener in a
 * static field; mAuthListener later either completes registration or reports through
 * AuthenticationResponce and tears everything down via deletePermission. The parent/child state is
 * a static int shared by every instance and read by the location, notice and status helpers, so
 * queries pick the master's data when this app is not the master.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * 現行クライアント用の処理を実装するクラス.
 */
class KLoPLibProcessingEvent extends KLoPLibLatest {
    // ログタグ.
    private static final String LOG_TAG = "KLoPLibProcessingEvent";

    // 親子状態：未判定.
    static final int STATUS_UNSOLVED = 0;
    // 親端末状態.
    static final int STATUS_MASTER = 1;
    // 子端末状態.
    static final int STATUS_SLAVE = 2;

    // アクション：CPだけ更新.
    static final String CPLIST_UPDATE = ".cplist";

    // 親/子端末状態保持.
    private static int mMasterSlaveStatus;

    // KLoPLib.addPermissionResultListener
    private static KLoPLib.addPermissionResultListener mKLoPLibListener;

    // Authentication状態保持.
    private boolean mAuthenticating = false;

    // ハンドラ.
    private final Handler mHandler = new Handler();

    // ClientAuthenticationListener.
    private ClientAuthenticationListener mAuthListener = new ClientAuthenticationListener() {
        // Called when the authentication started by registAgreement finishes; its tag is the
        // package name passed there. mAuthenticating is cleared first so that a later
        // registAgreement can run, whichever branch this call takes.
        @Override
        public void onAuthenticated(String tag, int result, ClientAuthentication auth) {
            Log.v(LOG_TAG, "ClientAuthenticationListener#onAuthenticated()");
            Log.d(LOG_TAG, "### tag : " + tag);
            Log.d(LOG_TAG, "### auth : " + auth);

            //--- 認証中フラグクリア.
            mAuthenticating = false;

            //--- 認証レスポンス.
            Log.d(LOG_TAG, "\u901a\u5e38\u30af\u30e9\u30a4\u30a2\u30f3\u30c8\u30a2\u30d7\u30ea\u8a8d\u8a3c\u306e\u7d50\u679c result=" + result);
            // On any nonzero result the stored result listener is told first and only then is the
            // agreement torn down, because deletePermission nulls mKLoPLibListener and
            // AuthenticationResponce would then find nothing to notify.
            if (result != 0) {
                // 認証失敗時のレスポンス処理.
                KLoPLibProcessingEvent.AuthenticationResponce(mContext, result);

                // 許諾DBをクリアする.
                deletePermission();

                return;
            }

            //--- 通常ライブラリ用サービス開始処理.
            // 動作モードが未設定の場合は子とする.
            int status = Client.get(mContext, mContext.getPackageName()).mOperatingMode;
            // An operating mode of 0 (STATUS_UNSOLVED) becomes 2, so a client with no stored mode
            // is registered and flagged as STATUS_SLAVE until the master check below changes it.
            if (status == 0) {
                status = 2;
            }

            // 初回許諾登録.
            Core.getInstance().registAgreement(mContext, mPackageName, 7, status, "02.20.20", auth.mIpdbToken, mPoiCategory);

            // モード設定：インスタンス状態.
            setKLoPLibState(status);

            // 許可状態変更リスナー通知.
            KLoPLibStateListener.getInstance().permissionStateChange(mContext.getPackageName(), 1);

            // Master判定.
            WaitingAuthenticate waiting = (WaitingAuthenticate) auth.mObject;
            // The callback expects auth.mObject to be the WaitingAuthenticate built in
            // registAgreement; its mAuidToken is handed to the master check, which is run here
            // with true, unlike the false passed by the constructors and unRegistAgreement.
            IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, true, waiting.mAuidToken);

        }
    };

    /**
     * コンストラクタ.
     * @param target    本ライブラリクライアント
     * @throws IllegalArgumentException 不正なパラメータ
     */
    KLoPLibProcessingEvent(Context target) {
        Log.v(LOG_TAG, "KLoPLibProcessingEvent()");

        //--- 引数チェック.
        if (target == null) {
            throw new IllegalArgumentException();
        }

        //--- 各種変数初期化.
        mContext = target.getApplicationContext();
        // setKLoPLibState writes a static field, so creating any instance resets the parent/child
        // state seen by all instances back to unsolved.
        mPackageName = target.getPackageName();

        // 親子状態を未判定にセット.
        setKLoPLibState(STATUS_UNSOLVED);

        // Client許諾状態チェック
        if(getAgreementState() != 0) {
            // 許諾DB更新
            updateDBState(0);
            // Master判定.
            Log.d(LOG_TAG,"\u624b\u6301\u3061\u306eCP\u30ea\u30b9\u30c8\u3092\u5143\u306bMaster\u5224\u5b9a\u3092\u884c\u3046");
            // Only an app whose stored agreement is nonzero gets its record refreshed (with
            // category 0 in this constructor) and the master check rerun; getAgreementState
            // returns 0 when no record exists, which also guarantees that updateDBState receives
            // an existing record.
            IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, false , "");
        }
    }

    /**
     * コンストラクタ.
     * @param target    本ライブラリクライアント
     * @param category  商用情報カテゴリ
     * @throws IllegalArgumentException 不正なパラメータ
     */
    KLoPLibProcessingEvent(Context target, int category) {
        Log.v(LOG_TAG, "KLoPLibProcessingEvent() for POI");

        //--- 引数チェック.
        if (target == null) {
            throw new IllegalArgumentException();
        }

        // 商用情報カテゴリチェック
        if( category <= 0 || category >= 2 ) {
            // Only category 1 passes: 0 fails the first test and 2 fails the second, so any other
            // value throws.
            throw new IllegalArgumentException();
        }

        //--- 各種変数初期化.
        // 商用情報カテゴリ.
        mPoiCategory = category;
        mContext = target.getApplicationContext();
        mPackageName = target.getPackageName();
        // 親子状態を未判定にセット.
        setKLoPLibState(STATUS_UNSOLVED);

        // Client許諾状態チェック.
        if(getAgreementState() != 0) {
            // 許諾DB更新
            updateDBState(mPoiCategory);
            // Master判定.
            Log.d(LOG_TAG,"\u624b\u6301\u3061\u306eCP\u30ea\u30b9\u30c8\u3092\u5143\u306bMaster\u5224\u5b9a\u3092\u884c\u3046");
            // Same refresh as the one-argument constructor, except that the stored POI category is
            // compared against, and set to, the given category.
            IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, false , "");
        }
    }

    @Override
    public int addPermission(String auInfoDBToken, KLoPLib.addPermissionResultListener listener) {

        // Returns 1 for a null listener, a null or empty token, or a stored state other than 0 or
        // 2; otherwise it returns whatever registAgreement returns. The state is read and the
        // request_agreement flag cleared before any argument check, so even a rejected call clears
        // that flag.
        Log.v(LOG_TAG, "addPermission() for auID S");

        // 許諾状態を取得.
        int state = getPermissionState("");
        // フラグリセット(念のため).
        Preference.putBoolean(mContext, "request_agreement", false);

        // 第2引数がNULLはエラーとする.
        if (listener == null) {
            // Invalid arguments also drop any existing agreement through deletePermission, so a
            // bad call from an agreed app leaves it unagreed.
            Log.v(LOG_TAG, "listener == null");

            // 許諾DBを掃除する.
            deletePermission();

            // 第2引数エラー.
            return 1;
        }

        //--- 引数チェック.
        if (auInfoDBToken == null || auInfoDBToken.equals("")) {
            Log.v(LOG_TAG, "token == null || token.isEmpty()");

            // 許諾DBを掃除する.
            deletePermission();

            // 第1引数エラー.
            return 1;
        }

        // 許諾状態により処理を分ける.
        switch (state) {
        // State 2 breaks out of the switch to the re-registration block below and state 0
        // registers inline; both run the same registAgreement call and the same flag resets.
        case 2:
            // 再許諾要求.
            break;

        case 0:
            Log.d(LOG_TAG, "\u672a\u8a31\u8afe\u306e\u6642\u306fCP\u30ea\u30b9\u30c8\u306e\u53d6\u5f97+Master\u5224\u5b9a\u3092\u884c\u3046\uff08\u5f93\u6765\u306e\u30b7\u30fc\u30b1\u30f3\u30b9\uff09");
            // registAgreement only starts authentication, and the final outcome reaches the
            // listener later via mAuthListener, so the value returned here is the start result,
            // for example 1 while another authentication is pending.
            state = registAgreement(auInfoDBToken, listener, 7);
            // フラグリセット.
            Preference.putBoolean(mContext, "request_update_token", false);
            // Both pending-request flags are cleared even when registAgreement returned an error.
            Preference.putBoolean(mContext, "request_cplist_update", false);
            Log.v(LOG_TAG, "addPermission() for auID E");
            return state;
        default:
            // 問題ありコード.
            Log.d(LOG_TAG, "addPermission()\u3092\u547c\u3093\u3067\u306f\u3044\u3051\u306a\u3044\u72b6\u614b\u3067\u306e\u95a2\u6570\u547c\u3073\u51fa\u3057: state = " + state);
            return 1;
        }

        // 再許諾要求.
        Log.d(LOG_TAG, "\u518d\u8a31\u8afe\u8981\u6c42\u304b\u3089\u306e\u30a2\u30d7\u30ea\u8a8d\u8a3c\u306fCP\u30ea\u30b9\u30c8\u66f4\u65b0+Master\u5224\u5b9a\uff08\u5f93\u6765\u306e\u30b7\u30fc\u30b1\u30f3\u30b9\uff1a\u63a5\u7d9a\u5148\u306f\u65b0\u30b5\u30fc\u30d0\uff09");
        {
            // 許諾登録.
            int rc = registAgreement(auInfoDBToken, listener, 7);
            // フラグリセット.
            Preference.putBoolean(mContext, "request_update_token", false);
            Preference.putBoolean(mContext, "request_cplist_update", false);
            Log.v(LOG_TAG, "addPermission() for auID E");
            return rc;
        }
    }

    @Override
    public void updateToken(String auInfoDBToken) {
        Log.v(LOG_TAG, "updateToken()");

        //--- 引数チェック.
        if (!updateTokenParamCheck(auInfoDBToken, "")) {
            // updateTokenParamCheck is inherited; when it rejects the token, nothing else happens.
            return;
        }

        //--- フラグPreference確認.
        // CPリスト更新要求の有無で処理を切り替える.
        if (Preference.getBoolean(mContext, "request_cplist_update")) { 
            // When a CP-list update was requested, the token goes through full re-registration
            // without a result listener, and the flag is cleared whatever registAgreement returns.
            Log.d(LOG_TAG, "\u30a2\u30d7\u30ea\u304c\u6709\u52b9\u5316\u3055\u308c\u305f\u6642\u306fCP\u30ea\u30b9\u30c8\u306e\u66f4\u65b0+Master\u5224\u5b9a\uff08\u5f93\u6765\u306e\u30b7\u30fc\u30b1\u30f3\u30b9\uff1a\u63a5\u7d9a\u5148\u306f\u65b0\u30b5\u30fc\u30d0\uff09");

            // CPリスト更新とMaster判定及びトークン更新.
            registAgreement(auInfoDBToken, null, 7);
            // フラグリセット.
            Preference.putBoolean(mContext, "request_cplist_update", false);

            return;
        }

        // Masterにトークン更新を行う.
        // Masterパッケージ取得.
        Log.d(LOG_TAG, "Master\u306b\u5bfe\u3057\u3066\u30c8\u30fc\u30af\u30f3\u66f4\u65b0\u8981\u6c42\u3092\u884c\u3046");

        // Otherwise the token is forwarded to the package currently acting as master among the
        // stored clients, together with this package's name and POI category.
        String masterPackage = IfUtil.getMasterPackageName(mContext, Client.gets(mContext));

        // アップデートトークンリクエストを送信.
        Util.sendRequestUpdateToken(mContext, masterPackage, 7, mPackageName, mPoiCategory, auInfoDBToken);
    }

    @Override
    public int deletePermission() {
        // Returns 0 when unRegistAgreement reports 0 and 1 for any nonzero result. The result
        // listener is dropped first, so no later report can reach it.
        Log.v(LOG_TAG, "deletePermission()");
        
        // KLoPLibリスナーを破棄.
        mKLoPLibListener = null;

        // 許諾を解除する.
        int state = unRegistAgreement();

        // 認証中フラグをリセット.
        mAuthenticating = false;

        return (state != 0) ? 1 : 0;
    }

    @Override
    public void addPermissionStateListener(KLoPLib.permissionStateListener listener) {
        // A null listener is ignored and keeps any earlier one. Only the newest listener is
        // remembered for removePermissionStateListener; the previously remembered one is not
        // removed from KLoPLibStateListener here.
        Log.v(LOG_TAG, "addPermissionStateListener()");

        // リスナーnullチェック
        if(listener == null) {
            return;
        }

        // 上書き設定.
        mStateChangeListener = listener;

        // KLoPLibStateにリスナー登録する.
        KLoPLibStateListener.getInstance().addPermissionStateListener(listener, mPackageName);
    }

    @Override
    public void removePermissionStateListener() {
        // Removes only the listener last passed to addPermissionStateListener, and does nothing if
        // none is remembered.
        Log.v(LOG_TAG, "removePermissionStateListener()");

        // 前回登録したリスナーがなければ何もしない.
        if (mStateChangeListener == null) {
            return;
        }

        // リスナーを削除する.
        KLoPLibStateListener.getInstance().removePermissionStateListener(mStateChangeListener);

        // 新規リスナーは未登録をセット.
        mStateChangeListener = null;
    }

    @Override
    public KLoPLib.LocationData getLastLocation() {
        Log.v(LOG_TAG, "getLastLocation()");

        // 最新の測位履歴を取得.
        List<KLoPLib.LocationData> list = getLocationHistory(1);
        // Asks for a history of one entry and returns null when there is none.
        if (list == null || list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public List<KLoPLib.LocationData> getLocationHistory(int count) {
        Log.v(LOG_TAG, "getLocationHistory(int num)");

        // 引数チェック.
        if (count <= 0) {
            // A count of 0 or less is rejected with IllegalArgumentException.
            throw new IllegalArgumentException();
        }

        // 親子状態により取得するサービステーブルを切り替え.
        String target = mContext.getPackageName();
        // Only a master reads its own package's history; in the unsolved or slave state, the
        // history is read from the master package found among the stored clients.
        if (getKLoPLibState() != STATUS_MASTER) {
            target = IfUtil.getMasterPackageName(mContext, Client.gets(mContext));
        }

        // データ取得.
        return KlopLocation.toListLocationData(KlopLocation.gets(mContext, target, count));
    }

    @Override
    public KLoPLib.CityCodeData getCityCode(double latitude, double longitude) {
        Log.v(LOG_TAG, "getCityCode()");

        // 戻り値初期化.
        KLoPLib.CityCodeData city = new KLoPLib.CityCodeData();
        // Fallback result of Status 1 with an empty code, returned unchanged when mPoiCategory is
        // 0 or no POI data is found.
        city.Status = 1;
        city.CityCode = "";

        // DBが未オープンの可能性があるのでオープンする.
        Poi poi = new Poi(mContext, 0);
        // Imports the bundled POI database before the lookup because the store may not be open
        // yet; this runs even when mPoiCategory is 0.
        poi.importFromResourceDb();

        // 地域情報を取得.
        if (mPoiCategory != 0) {
            // The POI record's status is passed through as is, and its first data field becomes
            // the city code.
            Poi.PoiData data = Poi.getPoiData(mContext, mPackageName, latitude, longitude, 1);
            if (data != null) {
                // Statusは変換なし.
                city.Status = data.mStatus;
                // CityCodeを取得.
                city.CityCode = data.mData01;
            }
        }

        return city;
    }

    @Override
    public KLoPLib.AreaCodeData getAreaCode(double latitude, double longitude, int areaLevel) {
        Log.v(LOG_TAG, "getAreaCode()");

        // 地域区分情報を取得.
        KLoPLib.AreaCodeData code;
        // Area codes are computed only for an app with a POI category and a nonzero stored
        // agreement; otherwise the result is Status 1 with X and Y at 0.
        if (mPoiCategory == 0 || getAgreementState() == 0) {
            code = new KLoPLib.AreaCodeData();
            code.Status = 1;
            code.X = 0;
            code.Y = 0;
        } else {
            code = Poi.getAreaCode(latitude, longitude, areaLevel);
        }

        return code;
    }

    @Override
    public int getPermissionState() {
        Log.v(LOG_TAG, "getPermissionState()");

        // DB参照.
        return getPermissionState("");
    }

    @Override
    public int getLocationUpdatableState() {
        Log.v(LOG_TAG, "getLocationUpdatableState()");

        // 測位更新可能か否かをチェックする.
        return Core.getInstance().getLocationUpdatableState(mContext);
    }

    @Override
    public int setGeofence(List<KLoPLib.GeofenceData> geofenceList) {
        Log.v(LOG_TAG, "setGeofence()");
        throw new UnsupportedOperationException();
    }

    @Override
    public int removeGeofence(List<String> geofenceIdList) {
        Log.v(LOG_TAG, "removeGeofence()");
        throw new UnsupportedOperationException();
    }

    @Override
    public List<KLoPLib.GeofenceData> getGeofence(List<String> geofenceIdList) {
        Log.v(LOG_TAG, "getGeofence()");
        throw new UnsupportedOperationException();
    }

    // ============================================================
    // 以下、内部関数.
    // ============================================================
    /**
     * 許諾状態の取得.
     * @return  許諾状態
     */
    private int getAgreementState() {
        // Returns the stored mAgreement of this package's client record, or 0 when no record
        // exists.
        Log.v(LOG_TAG, "getAgreementState()");

        // 許諾状態取得.
        Client client = Client.get(mContext, mPackageName);
        // データがない場合は無許諾.
        if (client == null) {
            return 0;
        }

        // 許諾状態を返す.
        return client.mAgreement;
    }

    /**
     * サービスサーバへ許諾登録及び認証.
     * @param auInfoDBToken サービスサーバ認可トークン
     * @param listener      許諾登録結果リスナー
     * @param permission    ライブラリ種別
     * @return  処理結果
     */
    private int registAgreement(String auInfoDBToken, KLoPLib.addPermissionResultListener listener, int permission) {
        // Returns 1 while an earlier authentication is still pending, the precheck's code when the
        // precheck fails, or otherwise authenticateApp's code. Only a start result of 0 sets
        // mAuthenticating, which is cleared again in mAuthListener, deletePermission and
        // unRegistAgreement.
        Log.v(LOG_TAG, "registAgreement()");

        // 認証中は処理しない.
        if (mAuthenticating) {
            // 処理中.
            return 1;
        }

        //--- 許諾登録のエラーチェック.
        int response = Core.getInstance().registAgreementPreCheck(mContext, mPackageName);
        if (response != 0) {
            return response;
        }

        // 処理状態を認証待ちに設定.
        ProcessingEventBase.getInstance(mContext).setStatus(ProcessingEventBase.processState.STATUS_WAIT_AUTHENTICATE);

        //--- 許諾登録.
        // 認証待ち情報を作成.
        WaitingAuthenticate wa = new WaitingAuthenticate(mContext.getPackageName(), permission, "02.20.20", mPoiCategory, null, auInfoDBToken);

        // The listener is stored in the static field before authenticateApp so that it is in place
        // when mAuthListener reports; it stays stored even if authenticateApp then returns an
        // error.
        Log.d(LOG_TAG, "\u5229\u7528\u8a31\u8afe\u3092ON\u3055\u308c\u305f\u306e\u3067\u30af\u30e9\u30a4\u30a2\u30f3\u30c8\u8a8d\u8a3c\u3092\u5b9f\u884c");
        mKLoPLibListener = listener;
        // The package name is used as the authentication tag, the same value that
        // unRegistAgreement later cancels; wa goes into the call, and the callback reads a
        // WaitingAuthenticate from auth.mObject.
        response = Core.getInstance().authenticateApp(mContext, mPackageName, mAuthListener, mPackageName, wa);

        if (response == 0) {
            mAuthenticating =true;
        }

        return response;
    }

    /**
     * 許諾解除:サービスの解除-->許諾状態をDBから削除.
     * @return  許諾登録の結果
     */
    private int unRegistAgreement() {
        // Stops location updates, cancels pending authentication under the package tag and under
        // the package tag with the .cplist suffix, and returns the processing state to initial
        // before touching the stored record. Returns 0 when there was no agreement to release,
        // otherwise the code from Core's registAgreement.
        Log.v(LOG_TAG, "unRegistAgreement()");

        // 測位停止.
        Core.getInstance().removeLocationUpdates(mContext);

        // 認証中フラグをリセットしておく.
        mAuthenticating = false;

        // 認証キャンセル.
        Core.getInstance().cancelAuthentication(mPackageName);
        Core.getInstance().cancelAuthentication(mPackageName + CPLIST_UPDATE);

        // 終了共通処理の排他を解除.
        ProcessingEventBase.getInstance(mContext).setStatus(ProcessingEventBase.processState.STATUS_INITIAL);

        // 許可状態チェック.
        int ret = 0;
        Client client = Client.get(mContext, mContext.getPackageName());
        // Only an app with a stored nonzero agreement is released and propagated to other clients;
        // the notification, service stop and data deletion below run in every case.
        if (client != null && client.mAgreement != 0) {

            // モード設定：保存用.
            int mode = client.mOperatingMode;

            // モード設定：インスタンス用.
            setKLoPLibState(STATUS_UNSOLVED);

            // 本ライブラリのステータスをreleaseに変更.
            ret = Core.getInstance().registAgreement(mContext, mPackageName, 0, mMasterSlaveStatus, "02.20.20", null, mPoiCategory);
            // Because the shared state was reset to unsolved just above, the release is registered
            // and saved with operating mode 0, while the old mode is kept in the local mode to
            // choose the recipients.
            client.mAgreement = 0;
            client.mOperatingMode = mMasterSlaveStatus;
            client.mIpdbToken = null;

            // 転送先のクライアント一覧を取得.
            List<Client> clients;
            // 親機からの解除.
            if (mode == 1) {
                // A master forwards the released record to every stored client; a slave forwards
                // it to the clients returned for the master package.
                clients = Client.gets(mContext);
            } else {
                // 子機からの解除.
                String masterName = IfUtil.getMasterPackageName(mContext, Client.gets(mContext));
                clients = Client.gets(mContext, masterName);
            }

            // 有効化ステータスのクライアントへ転送.
            for (Client execClient : clients) {
                // 自スロット判定.
                if (mContext.getPackageName().equals(execClient.mPackageName)) {
                    // This app's own entry is skipped, and only clients with a positive agreement
                    // receive the released record.
                    continue;
                }

                // 有効化ステータス確認.
                if (execClient.mAgreement > 0) { 
                    // Saves the released copy (agreement 0, mode 0, no token) under each
                    // recipient's package.
                    Client.save(mContext, execClient.mPackageName, client, true, false);
                }
            }

            // 親機再判定.
            if (mode == 1) { 
                // Master判定.
                IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, false , "");
                // After leaving as master, the app has rerun the master check above and now
                // deletes all stored location history; the slave branch only cancels the
                // master-check alarm.
                Log.d(LOG_TAG,"\u5229\u7528\u8a31\u8afe\u3092OFF\u3055\u308c\u305f\u306e\u3067\u6e2c\u4f4d\u60c5\u5831\u3092\u6301\u3063\u3066\u3044\u305f\u3089\u524a\u9664\u3057\u3066\u304a\u304f");
                // 測位履歴を削除.
                KlopLocation.deleteAll(mContext);
            } else {
                // タイマーを落とす.
                IfUtil.cancelMasterCheckAlarm(mContext);
            }
        }

        // 許可状態変更リスナー通知.
        KLoPLibStateListener.getInstance().permissionStateChange(mContext.getPackageName(), 0);

        // サービス停止.
        Util.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");

        // アプリのデータクリア.
        Util.requestOpoDelete(mContext);

        // Before returning, listeners for this package hear state 0 and the service-stop and
        // app-data deletion requests are sent.
        return ret;
    }

    /**
     * 状態設定.
     * @param state KLoPLibの親子状態
     */
    static void setKLoPLibState(int state) {
        // The field is static, so the value is shared by every instance in the process; the log
        // shows the old and the new value.
        Log.d(LOG_TAG, "### setKLoPLibState()" + mMasterSlaveStatus + " \u2192 " + state);
        mMasterSlaveStatus = state;
    }

    /**
     * 状態取得.
     * @return  KLoPLibの親子状態
     */
    static int getKLoPLibState() {
        return mMasterSlaveStatus;
    }

    /**
     * 親子状態ステータスを取得する.
     * @return  親子状態
     */
    @Override
    protected String getMasterSlaveStatus() {

        // 親子状態の戻り値.
        String masterSlaveStatus = "";
        // Maps STATUS_MASTER and STATUS_SLAVE to labels; STATUS_UNSOLVED or any other value yields
        // an empty string.
        switch (KLoPLibProcessingEvent.getKLoPLibState()) {
        case KLoPLibProcessingEvent.STATUS_MASTER:
            masterSlaveStatus = "(Master)";
            break;

        case KLoPLibProcessingEvent.STATUS_SLAVE:
            masterSlaveStatus = "(Slave)";
            break;

        default:
            // 上記ステータス以外は空文字.
            break;
        }

        return masterSlaveStatus;
    }

    /**
     * KLoPLibクライアント：サービス開始時のレスポンス.
     * @param appContext 本ライブラリを使うアプリのコンテキスト
     * @param responseId サーバからのレスポンスエラーコード.
     */
    static void AuthenticationResponce(Context appContext, int responseId) {
        // 許諾確認コールバック存在時に実行する.
        if (mKLoPLibListener != null) {
            // Runs only while a result listener is stored, so each registration reports at most
            // once: the listener is called and then cleared. A result of 0 also sends the
            // location-update notice to the app.
            Log.i(LOG_TAG, "addPermissionResultListener#onResult() result="
                    + KLoPLib.resultCode(responseId) + " to="
                    + appContext.getPackageName());
            // 結果を通知する.
            mKLoPLibListener.onResult(responseId);
            // リスナーを破棄する.
            mKLoPLibListener = null;
            // OKだったら自身のアプリに通知.
            if (responseId == 0) {
                sendLocationUpdateNotice(appContext);
            }
        }
    }

    /**
     * 本ライブラリクライアントに位置情報更新通知をIntentで送る.
     * @param appContext    対象のアプリケーションのコンテキスト.
     */
    private static void sendLocationUpdateNotice(Context appContext) {
        // Sends the notice only when at least one location record exists. Only the slave state
        // checks the master's history, so unsolved reads the app's own history here, unlike
        // getLocationHistory; the intent always goes to the app's own package.
        Log.v(LOG_TAG, "sendLocationUpdateNotice()");
        String targetApp = appContext.getPackageName();

        // 測位履歴が存在する場合に通知する
        // 子端末の場合はMasterの履歴を参照
        String target = targetApp;
        if (getKLoPLibState() == STATUS_SLAVE) { 
            target = IfUtil.getMasterPackageName(appContext, Client.gets(appContext));
        }

        // 履歴有無チェック.
        if (KlopLocation.get(appContext, target) != null) {
            Log.i(LOG_TAG, "Send Location Update Notice");
            Log.d(LOG_TAG, "\u5c11\u306a\u304f\u3068\u30821\u3064\u306f\u5c65\u6b74\u304c\u3042\u308b\u306e\u3067\u30af\u30e9\u30a4\u30a2\u30f3\u30c8\u30a2\u30d7\u30ea\u3078\u4f4d\u7f6e\u60c5\u5831\u66f4\u65b0\u901a\u77e5\u3092\u9001\u308b");

            // 自スロット通知する.
            Util.sendIntent(appContext,
                    targetApp,
                    KlopService.getActionLocationUpdate(targetApp),
                    null);
        }
    }

    /**
     * ライブラリバージョンが異なる場合/POIカテゴリ変更があった場合に許諾DBを登録し直すメソッド.
     * @param poiCategory 商用情報カテゴリ
     */
    private void updateDBState(int poiCategory ) {
        // Expects an existing record, since the constructors call it only after a nonzero
        // agreement. The record is rewritten only when the library version or the POI category
        // differs, passing -1 for the permission and mode arguments; for example, a stored
        // category 0 with a new category 1 updates the category and triggers one write.
        Log.v(LOG_TAG, "updateDBState() S");

        // 許諾状態取得
        Client client = Client.get(mContext, mPackageName);
        // 更新フラグ
        boolean updateFlag = false;

        // ライブラリバージョン比較
        if (!client.mLibVersion.equals("02.20.20")) {
            Log.d(LOG_TAG, "Lib Ver Change");
            client.mLibVersion = "02.20.20";
            updateFlag = true;
        }

        // POIカテゴリ比較
        if (poiCategory != client.mPoiCategoryIds) {
            Log.d(LOG_TAG, "POI Category Change");
            client.mPoiCategoryIds = poiCategory;
            updateFlag = true;
        }

        // 変更があった場合はDBを更新して登録
        if (updateFlag) {
            Log.d(LOG_TAG, "DB Change");

            Core.getInstance().registAgreement(mContext,
                    mPackageName,
                    -1,
                    -1,
                    client.mLibVersion,
                    null,
                    client.mPoiCategoryIds
                    );
        }
        Log.v(LOG_TAG, "updateDBState() E");
    }
}
