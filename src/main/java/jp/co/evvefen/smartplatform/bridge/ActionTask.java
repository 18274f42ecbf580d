/*
 * Runs one action off the main thread and reports to a MessageHandler. The caller sets the handler
 * and parameter, then calls execute with the action ID as the first argument; doInBackground
 * passes the ID, context, the task itself and the parameter to ActionDispatcher.doAction. Interim
 * results sent through doPublishProgress arrive on the main thread at handleProgressUpdate, and
 * the final result arrives at handleFinished; without a handler, both are dropped.
 */
package jp.co.evvefen.smartplatform.bridge;

import android.content.Context;
import android.os.AsyncTask;

import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.RequestParameter;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 各処理用スレッド処理部
 * <p/>
 */
public class ActionTask extends AsyncTask<Integer, BaseParameter, BaseParameter> {

    /** MessageHandlerオブジェクト. */
    private MessageHandler mHandler = null;

    /** 引数. */
    private RequestParameter mParameter = null;

    /** コンテキスト. */
    private final Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ActionTask(Context context) {
        this.context = context;
    }

    /**
     * 処理途中の結果をpublishProgressして通知する
     */
    public void doPublishProgress(BaseParameter parameter) {
        publishProgress(parameter);
    }

    /**
     * MessageHandlerを設定します。
     *
     * @param handler MessageHandler
     */
    public void setHandler(MessageHandler handler) {
        this.mHandler = handler;
    }

    /**
     * パラメータを設定します。
     *
     * @param parameter パラメータ
     */
    public void setParameter(RequestParameter parameter) {
        this.mParameter = parameter;
    }

    @Override
    protected BaseParameter doInBackground(final Integer... arg0) {
        // Any exception, including a missing ID argument or a failed parameter cast in the
        // dispatcher, is logged and yields null, so a failure reaches handleFinished as null, the
        // same as an unmatched ID.
        try {
            // Logicクラス呼び出し
            return ActionDispatcher.doAction(context, arg0[0], this, mParameter);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final BaseParameter... values) {
        // Only the first value is forwarded; an empty publish is ignored.
        if (values == null ||
                values.length <= 0 ||
                mHandler == null) {
            return;
        }
        // Handlerを呼び出す
        mHandler.handleProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(final BaseParameter result) {
        if (mHandler == null) {
            return;
        }
        // Handlerを呼び出す
        mHandler.handleFinished(result);
    }

}
