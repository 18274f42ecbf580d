/*
 * Runs one business action, chosen by the action id given at construction, either synchronously
 * through ActionDispatcher or on AsyncTask's thread pool through an ActionTask. Asynchronous
 * results come back through the private MessageHandler, which forwards progress and completion to
 * the two listeners. cancel only clears the listener references; it does not touch a running
 * ActionTask, so later callbacks are simply dropped. A Core can be executed more than once, and
 * each call starts a new ActionTask sharing the same handler.
 */
package jp.bravovel.wallet.model;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import jp.bravovel.wallet.util.LogUtil;
import jp.co.evvefen.smartplatform.bridge.ActionDispatcher;
import jp.co.evvefen.smartplatform.bridge.ActionTask;
import jp.co.evvefen.smartplatform.bridge.MessageHandler;

/**
 * 事業ロジック呼び出し
 *
 */
public class Core {
    /**
     * Either listener may be null at construction, or become null after cancel; the handler checks
     * both before each call.
     */
    private ProgressUpdateListener mProgressUpdateListener = null;
    private FinishedListener mFinishedListener = null;
    private Context mContext;
    /**
     * Fixed for this instance, so every execute variant runs the same action.
     */
    private int mActionId;

    /**
     * コンストラクタ
     *
     * @param context         context
     * @param progressUpdater 進捗通知を受けるリスナー
     * @param finisher        完了通知を受けるリスナー
     * @param actionId        actionId
     */
    public Core(final Context context, final ProgressUpdateListener progressUpdater,
                final FinishedListener finisher, final int actionId) {
        mContext = context;
        mProgressUpdateListener = progressUpdater;
        mFinishedListener = finisher;
        mActionId = actionId;
    }

    /**
     * コアが保持しているCoreからの応答通知を行うObserverを解除します.
     */
    public final void cancel() {
        // After this, progress and finished events from tasks already running reach no one.
        mProgressUpdateListener = null;
        mFinishedListener = null;
    }

    /**
     * 同期処理実行
     *
     * @return BaseParameter
     */
    public BaseParameter executeSync() {
        // Runs on the caller's thread and returns the dispatcher's result directly; neither
        // listener is called on this path.
        return ActionDispatcher.doAction(mContext, mActionId, null, null);
    }

    /**
     * 非同期処理実行
     */
    public void execute() {
        ActionTask actTask = new ActionTask(mContext);
        // The handler is the only route from the task back to the listeners, so it must be set
        // before execution starts.
        actTask.setHandler(handler);
        try {
            // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing them one
            // after another on AsyncTask's default serial executor.
            actTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActionId);
        } catch (RejectedExecutionException e) {
            // AsyncTaskに追加できなかった場合はログ出力のみ行います。
            LogUtil.d(e);
        }
    }

    /**
     * 非同期処理実行
     *
     * @param param RequestParameter
     */
    public void executeWithParameter(final RequestParameter param) {
        ActionTask actTask = new ActionTask(mContext);
        actTask.setHandler(handler);
        // The parameter must be set before executeOnExecutor, since it is attached to the task
        // before it is queued.
        actTask.setParameter(param);
        try {
            // If the pool rejects the task, the exception is only logged, so neither listener is
            // ever called and the caller receives no signal.
            actTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActionId);
        } catch (RejectedExecutionException e) {
            // AsyncTaskに追加できなかった場合はログ出力のみ行います。
            LogUtil.d(e);
        }
    }

    /**
     * 裏処理実行状態
     */
    public interface ProgressUpdateListener {
        /**
         * 処理中
         */
        void progressUpdate(BaseParameter param);
    }

    /**
     * 裏処理完了時
     */
    public interface FinishedListener {
        /**
         * 処理終了
         */
        void finished(BaseParameter param);
    }

    /**
     * 非同期処理の進捗・完了をリスナーへ通知するハンドラ
     */
    private MessageHandler handler = new MessageHandler() {
        @Override
        public void handleProgressUpdate(BaseParameter parameter) {
            // Checked on each call because cancel can clear the listener while a task is still
            // running.
            if (mProgressUpdateListener != null) {
                mProgressUpdateListener.progressUpdate(parameter);
            }
        }

        @Override
        public void handleFinished(BaseParameter parameter) {
            if (mFinishedListener != null) {
                mFinishedListener.finished(parameter);
            }
        }
    };
}
