/*
 * Base for the library's API requests: it holds the request type and its own connection manager,
 * and wraps each send with analytics start and end events. startAsync and startSync hand this
 * object to the manager. The manager calls back into isValid, getURL, setRequestProperties and
 * isRequestForKpp, which subclasses supply. A NotSupportedException from analytics is ignored, so
 * the request is sent whether or not events can be recorded.
 */
package com.lanretix.android.kpplib;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import java.net.HttpURLConnection;

/**
 * APIのhttpリクエストを作成するための抽象クラス.<br>
 * 通信系以外は具象クラスに任せる.
 */
abstract class KppLibHttpRequest {
    /** リクエスト種別（プロビジョニング）. */
    static final String TYPE_PROVI    = "provi";
    /** リクエスト種別（デプロビジョニング）. */
    static final String TYPE_DEPROVI  = "deprovi";
    /** リクエスト種別（アップデート）. */
    static final String TYPE_UPDATE  = "update";
    /** リクエスト種別（レポーティング）. */
    static final String TYPE_REPORT   = "reporting";
    /** 通信マネージャ. */
    private final KppLibHttpConnectionManager mConnectionManager;
    /** リクエストタイプ. */
    final String mType;

    /**
     * コンストラクタ.
     * @param type リクエストタイプ
     */
    KppLibHttpRequest(String type) {
        // The type is stored without checks. KPP subclasses reject an unknown type in
        // isValidCommon before anything is sent.
        mType = type;
        // Each request creates its own manager, so that manager's mRequest field only ever holds
        // this request.
        mConnectionManager =  new KppLibHttpConnectionManager();
    }

    /**
     * 非同期にHTTPリクエストを開始する.
     * @param listener 送信結果取得用
     * @param param インターフェースのリクエストパラメータ（イベント出力で使用）
     * @param stateManager 状態マネージャ（イベント出力で使用）
     */
    final void startAsync(final KppLibHttpConnectionListener listener, KppLibIfParam param, KppLibStateManager stateManager) {
        //イベント出力
        final String index = KppLibAnalyticsEvent.getStartAsyncIndex(this);
        // The start event is sent before posting; it records the current state and both the
        // request and interface parameters.
        try {
            new KppLibAnalyticsEvent(stateManager.getContext(), index)
                    .setState(stateManager.getState(), param.getAuIdLoginState())
                    .addParameter(this)
                    .addParameter(param)
                    .sendInterfaceStart();
        } catch (KppLibAnalyticsManager.NotSupportedException e) {
            //NOP
        }

        // This wrapper sends the end event and then forwards the result. Both run on the manager's
        // worker thread, not on the caller's thread.
        mConnectionManager.postAsync(this, new KppLibHttpConnectionListener() {
            @Override
            public void Completed(KppLibHttpResponse result) {

                //イベント出力
                try {
                    // State is read again at completion, so the end event records the state after
                    // the request, which can differ from the start event.
                    new KppLibAnalyticsEvent(stateManager.getContext(), index)
                            .setState(stateManager.getState(), param.getAuIdLoginState())
                            .addResponse(result)
                            .sendInterfaceEnd();
                } catch (KppLibAnalyticsManager.NotSupportedException e) {
                    //NOP
                }

               // The caller's listener runs only after the end event has been attempted.
               listener.Completed(result);
            }
        });
    }

    /**
     * 同期でHTTPリクエストを開始する.
     *
     * @param context コンテキスト（イベント出力で使用）
     * @return HTTP結果
     */
    final KppLibHttpResponse startSync(Context context) {
        //イベント出力
        final String index = KppLibAnalyticsEvent.getStartSyncIndex(this);
        try {
            // Sync events carry no state, only the request parameters and later the response.
            new KppLibAnalyticsEvent(context, index)
                    .addParameter(this)
                    .sendInterfaceStart();
        } catch (KppLibAnalyticsManager.NotSupportedException e) {
            //NOP
        }

        // This blocks the calling thread until validation or the HTTP exchange finishes.
        KppLibHttpResponse result = mConnectionManager.postSync(this);

        //イベント出力
        try {
            new KppLibAnalyticsEvent(context, index)
                    .addResponse(result)
                    .sendInterfaceEnd();
        } catch (KppLibAnalyticsManager.NotSupportedException e) {
            //NOP
        }
        return result;
    }

    /**
     * 送信先のURLを取得するメソッド.
     *
     * @return URL
     */
    abstract URL getURL() throws MalformedURLException;

    /**
     * リクエストのプロパティをセットするメソッド.
     *
     * @param httpsConnection  HttpURLConnection
     */
    abstract void setRequestProperties(HttpURLConnection httpsConnection);

    /**
     * パラメータのバリデーションチェック.
     * (送信して構わないならtrue)
     *
     * @return バリデーションチェック結果
     */
    abstract boolean isValid();

    /**
     * 母艦KPP閉域網向けのリクエストか否か
     * @return true:KPP閉域網向け
     */
    boolean isRequestForKpp() {
        // Defaults to false. When both flags stay false, the manager posts no body and builds an
        // OPO-style response.
        return false;
    }

    /**
     * 母艦OPO（パブリック網）向けのリクエストか否か
     * @return true:OPO（パブリック網）向け
     */
    boolean isRequestForOpo() {
        return false;
    }

    /**
     * 文字列（null許容）をJSON用の文字列型に変換.<br>
     * 文字列が存在しない場合は空文字を設定する.
     *
     * @param target 文字列（null許容）
     * @return 引数がnullでなくそのままの文字列。nullの場合は空文字
     */
    final String toBlankStrIfNull(String target) {
        // null becomes "" and "abc" is returned unchanged.
        return (target != null) ? target : "";
    }
}
