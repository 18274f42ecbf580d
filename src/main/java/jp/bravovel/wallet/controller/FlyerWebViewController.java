/*
 * Runs the flyer point-grant sequence as a chain of up to three requests, each built as a Core
 * with its own finished listener and started with execute. The usage-count result decides whether
 * to register a use or go straight to granting points. A registered use leads to a grant only once
 * the added stamp count reaches the maximum, and a grant result opens the point dialog. Every
 * listener first stops progress, then on a nonzero result code or missing payload shows a retry
 * dialog that reissues the failed step. The shared isRetryGrantPoint flag allows one retry before
 * a plain error dialog ends the chain.
 */
package jp.bravovel.wallet.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.BaseActivity;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.enums.ReproEventName;
import jp.bravovel.wallet.enums.ReproUserProfileName;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.flyer.FlyerGrantPointInfo;
import jp.bravovel.wallet.model.flyer.FlyerInfo;
import jp.bravovel.wallet.model.flyer.FlyerRegistUseHistoryInfo;
import jp.bravovel.wallet.model.flyer.FlyerUsageCountInfo;
import jp.bravovel.wallet.model.flyer.GameResult;
import jp.bravovel.wallet.model.flyer.UseHistory;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.WalletLogger;

public class FlyerWebViewController {

    /**
     * Must be a BaseActivity: the listeners cast it to BaseActivity and the dialogs cast it to
     * Activity, so any other Context throws ClassCastException once a result arrives.
     */
    private Context mContext;
    /**
     * Each step replaces its field with a new Core on every call, retries included, so that
     * cancelCore can reach the request in flight.
     */
    private Core mFlyerUsageCountCore;
    private Core mFlyerRegistUseHistoryCore;
    private Core mFlyerGrantPointCore;
    private IProgressCallBack mProgressCallBack;
    /**
     * True only between a tap on Retry and the next outcome; a failure while it is true ends with
     * the plain error dialog, and a success, Close or finishing activity resets it.
     */
    private boolean isRetryGrantPoint;
    /**
     * Tells the retry dialog which step to reissue.
     */
    private enum RetryMode {
        USAGE_COUNT,
        REGIST_USE_HISTORY,
        GRANT_POINT
    }

    /**
     * プログレス表示Interface.
     */
    public interface IProgressCallBack {
        /**
         * The callback is optional; the private startLoading and stopLoading below do nothing but
         * log when none is set.
         */
        void startLoading();
        void stopLoading();
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public FlyerWebViewController(Context context) {
        mContext = context;
    }

    /**
     * プログレス表示のコールバック設定.
     *
     * @param progressCallBack コールバック
     */
    public void setProgressCallBack(IProgressCallBack progressCallBack) {
        mProgressCallBack = progressCallBack;
    }

    /**
     * ポイント付与処理を開始する.
     */
    public void startGrantPoint() {
        LogUtil.d("startGrantPoint");
        // Progress is started here and again inside getFlyerUseCount, so the callback gets two
        // starts before the first stop.
        startLoading();
        getFlyerUseCount();
    }

    private void getFlyerUseCount() {
        LogUtil.d("flyerUsageCount");
        startLoading();
        mFlyerUsageCountCore = new Core(mContext, null, mFlyerUsageCountListener, Action.GET_FLYER_USAGE_COUNT);
        mFlyerUsageCountCore.execute();
    }

    private void registFlyerUseHistory() {
        LogUtil.d("flyerRegistUseHistory");
        startLoading();
        mFlyerRegistUseHistoryCore = new Core(mContext, null, mFlyerRegistUseHistoryListener, Action.REGISTER_FLYER_USAGE_HISTORY);
        mFlyerRegistUseHistoryCore.execute();
    }

    private void grantFlyerPoint() {
        LogUtil.d("flyerGrantPoint");
        startLoading();
        mFlyerGrantPointCore = new Core(mContext, null, mFlyerGrantPointListener, Action.GRANT_FLYER_POINT);
        mFlyerGrantPointCore.execute();
    }

    /** HttpRequestをキャンセルする処理.
     *
     */
    public void cancelCore() {
        // Cancels each pending request and clears its field; it does not touch the progress
        // callback.
        LogUtil.d("cancelCore");
        if (mFlyerUsageCountCore != null) {
            mFlyerUsageCountCore.cancel();
            mFlyerUsageCountCore = null;
        }
        if (mFlyerRegistUseHistoryCore != null) {
            mFlyerRegistUseHistoryCore.cancel();
            mFlyerRegistUseHistoryCore = null;
        }
        if (mFlyerGrantPointCore != null) {
            mFlyerGrantPointCore.cancel();
            mFlyerGrantPointCore = null;
        }
    }

    /**
     * Handles the usage-count result; a null parameter or a false from checkVTKTStatusLogic leaves
     * the chain stopped with no dialog.
     */
    private Core.FinishedListener mFlyerUsageCountListener = new Core.FinishedListener() {
        @Override
        public void finished(BaseParameter parameter) {
            LogUtil.d("mFlyerUsageCountListener finished");

            // プログレス終了
            stopLoading();

            BaseActivity activity = (BaseActivity) mContext;
            if (parameter != null) {
                if (activity.checkVTKTStatusLogic(parameter)) {
                    if (parameter.getResultCode() != 0) {
                        // エラー
                        showErrorPointDialog(RetryMode.USAGE_COUNT);
                        return;
                    }

                    // The cast needs a FlyerUsageCountInfo; any other BaseParameter throws
                    // ClassCastException.
                    FlyerInfo callFlyerInfo = ((FlyerUsageCountInfo) parameter).getCallFlyerInfo();
                    if (callFlyerInfo != null) {
                        // A success clears the retry flag, so a later step that fails can offer
                        // its own retry.
                        isRetryGrantPoint = false;
                        callFlyer(callFlyerInfo);
                    } else {
                        // エラー
                        showErrorPointDialog(RetryMode.USAGE_COUNT);
                    }
                }
            }
        }
    };

    private Core.FinishedListener mFlyerRegistUseHistoryListener = new Core.FinishedListener() {
        @Override
        public void finished(BaseParameter parameter) {
            LogUtil.d("mFlyerRegistUseHistoryListener finished");

            // プログレス終了
            stopLoading();

            BaseActivity activity = (BaseActivity) mContext;
            if (parameter != null) {
                if (activity.checkVTKTStatusLogic(parameter)) {
                    if (parameter.getResultCode() != 0) {
                        // エラー
                        showErrorPointDialog(RetryMode.REGIST_USE_HISTORY);
                        return;
                    }

                    UseHistory callUseHistory = ((FlyerRegistUseHistoryInfo) parameter).getCallUseHistory();
                    if (callUseHistory != null) {
                        isRetryGrantPoint = false;
                        // Points are granted only when the added stamps reach the maximum; for
                        // example 3 of 3 grants, while 2 of 3 ends the chain here with no dialog.
                        if (callUseHistory.getAddStampCount() >= callUseHistory.getMaxStampCount()) {
                            grantFlyerPoint();
                        }
                    } else {
                        // エラー
                        showErrorPointDialog(RetryMode.REGIST_USE_HISTORY);
                    }
                }
            }
        }
    };

    private Core.FinishedListener mFlyerGrantPointListener = new Core.FinishedListener() {
        @Override
        public void finished(BaseParameter parameter) {
            LogUtil.d("mFlyerGrantPointListener finished");

            // プログレス終了
            stopLoading();

            BaseActivity activity = (BaseActivity) mContext;
            if (parameter != null) {

                if (activity.checkVTKTStatusLogic(parameter)) {
                    if (parameter.getResultCode() != 0) {
                        // エラー
                        showErrorPointDialog(RetryMode.GRANT_POINT);
                        return;
                    }

                    // The cast needs a FlyerGrantPointInfo, as the one above needs a
                    // FlyerUsageCountInfo.
                    GameResult callGameResult = ((FlyerGrantPointInfo) parameter).getCallGameResult();
                    if (callGameResult != null) {
                        isRetryGrantPoint = false;
                        showPointResultDialog(callGameResult);
                    } else {
                        // エラー
                        showErrorPointDialog(RetryMode.GRANT_POINT);
                    }
                }
            }
        }
    };

    /**
     * Remaining uses lead to registration. With none left, points are granted unless
     * isOnGetPointStatus is true, and in that case nothing further happens and no dialog shows.
     */
    private void callFlyer(FlyerInfo flyerInfo) {
        LogUtil.d("callFlyer");
        if (flyerInfo.isHaveRemainingUseCount()) {
            // 残り利用回数がある場合は利用履歴を登録する
            registFlyerUseHistory();
        } else if (!flyerInfo.isOnGetPointStatus()) {
            // 残り利用回数がなく、ポイント取得状態でない場合はポイントを付与する
            grantFlyerPoint();
        }
    }

    private void showErrorPointDialog(RetryMode mode) {
        LogUtil.d("showErrorPointDialog");
        Activity activity = (Activity) mContext;
        // A finishing activity cannot show a dialog, so the error is dropped and the flag is
        // reset.
        if (activity.isFinishing()) {
            isRetryGrantPoint = false;
            return;
        }

        // The failure display event is sent for both the retry dialog and the final error dialog.
        WalletLogger.sendGaCxaDispLog("Chirashi_Point_Failure");
        // A failure right after a Retry tap ends the chain with a close-only message.
        if (isRetryGrantPoint) {
            isRetryGrantPoint = false;
            new AlertDialog.Builder(activity)
                    .setMessage(mContext.getString(R.string.flyer_system_error_message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.flyer_dialog_button_close, null)
                    .show();
        } else {
            showRetryDialog(mode);
        }
    }

    private void showRetryDialog(RetryMode mode) {
        // Setting the flag before the step is reissued makes the next failure of any step final.
        DialogInterface.OnClickListener onClickListenerRetry = (dialog, which) -> {
            isRetryGrantPoint = true;
            WalletLogger.sendGaCxaCategoryActionLog("Action", "Chirashi_Point_Retry", null);
            switch (mode) {
                case USAGE_COUNT:
                    getFlyerUseCount();
                    break;
                case REGIST_USE_HISTORY:
                    registFlyerUseHistory();
                    break;
                case GRANT_POINT:
                    grantFlyerPoint();
                    break;
            }
        };

        DialogInterface.OnClickListener onClickListenerClose = (dialog, which) -> {
            isRetryGrantPoint = false;
            WalletLogger.sendGaCxaCategoryActionLog("Action", "Chirashi_Point_Close", null);
        };

        // Back and outside touches cannot dismiss the dialog, so the user has to pick Retry or
        // Close, and the flag is set by one of the two listeners.
        new AlertDialog.Builder((Activity) mContext)
                .setMessage(mContext.getString(R.string.flyer_point_error_dialog_message))
                .setCancelable(false)
                .setPositiveButton(R.string.flyer_dialog_button_retry, onClickListenerRetry)
                .setNegativeButton(R.string.flyer_dialog_button_close, onClickListenerClose)
                .show();
    }

    private void showPointResultDialog(GameResult gameResult) {
        LogUtil.d("showPointResultDialog");

        // ポイント獲得イベント送信
        ReproUtil.sendEventTracking(ReproEventName.COMPLETE_GET_FLYER_POINT);
        // ポイント獲得日を送信する
        ReproUtil.sendUserProfile(ReproUserProfileName.FLYER_POINT_GET_DATE, DateUtil.getDate());

        // ダイアログを表示する
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            return;
        }

        int resPoint = gameResult.getResPoint();
        LogUtil.d("resPoint=" + resPoint);
        String resGrade = gameResult.getResGrade();
        LogUtil.d("resGrade=" + resGrade);

        // GA連携
        WalletLogger.sendGaCxaDispLog("Chirashi_GetPoint_" + resPoint);

        //Alert dialog を生成する
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View flyerPointGetDialog = inflater.inflate(R.layout.dialog_flyer_point_get, null);
        TextView titleView = (TextView) flyerPointGetDialog.findViewById(R.id.flyer_point_dialog_title);
        String message;
        // A miss formats only the points into its text and switches to the light-blue title and
        // miss image; otherwise the text takes the grade, then the points.
        if (gameResult.isMiss()) {
            message = String.format(mContext.getString(R.string.flyer_pointget_miss_text), resPoint);
            titleView.setTextColor(mContext.getResources().getColor(R.color.light_blue));
            ImageView logoImageView = (ImageView) flyerPointGetDialog.findViewById(R.id.flyer_point_dialog_image);
            logoImageView.setImageResource(R.drawable.img_hazure);
        } else {
            message = String.format(mContext.getString(R.string.flyer_pointget_text), resGrade, resPoint);
        }
        titleView.setText(message);
        View positiveButton = flyerPointGetDialog.findViewById(R.id.flyer_point_dialog_positive_button);
        // This layout button is the only way to close the dialog, since cancelling is turned off
        // below.
        positiveButton.setOnClickListener(view -> {
            // GA連携
            WalletLogger.sendGaCxaCategoryActionLog("Action", "Chirashi_Point_OK", null);
            alertDialog.dismiss();
        });
        // キャンセル不可にしておく
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Alert dialog に 作成したレイアウトを設定する
        alertDialog.setView(flyerPointGetDialog);
        // Alert dialog を表示する
        alertDialog.show();
    }

    private void stopLoading() {
        LogUtil.d("stopLoading");
        // Without a callback this method only logs, as startLoading does.
        if (mProgressCallBack != null) {
            mProgressCallBack.stopLoading();
        }
    }

    private void startLoading() {
        LogUtil.d("startLoading");
        if (mProgressCallBack != null) {
            mProgressCallBack.startLoading();
        }
    }
}
