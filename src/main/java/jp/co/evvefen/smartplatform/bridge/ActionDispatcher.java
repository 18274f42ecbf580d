/*
 * Maps an action ID to one logic class, runs it on the calling thread and returns its
 * BaseParameter result. A first switch handles a few IDs at once and returns without taking any
 * lock, so these may run in parallel with each other and with anything else. Every other ID,
 * unknown ones included, enters a block synchronized on one static lock, so at most one of those
 * actions runs at a time across all threads and other callers block until it ends. Unknown IDs
 * return null. Logic objects are built fresh per call, taking the context and, for some, the
 * request parameter or the calling task.
 */
package jp.co.evvefen.smartplatform.bridge;

import android.content.Context;

import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.logic.CheckAppVersionLogic;
import jp.bravovel.wallet.logic.CheckRemittanceOneTimeCodeLogic;
import jp.bravovel.wallet.logic.CleanCacheLogic;
import jp.bravovel.wallet.logic.FlyerGrantPointLogic;
import jp.bravovel.wallet.logic.FlyerRegistUseHistoryLogic;
import jp.bravovel.wallet.logic.FlyerUsageCountLogic;
import jp.bravovel.wallet.logic.GetAgreementContentsLogic;
import jp.bravovel.wallet.logic.GetAgreementContractTextInfoLogic;
import jp.bravovel.wallet.logic.GetAgreementStateLogic;
import jp.bravovel.wallet.logic.GetAllShopLogic;
import jp.bravovel.wallet.logic.GetCardUsageInfoLogic;
import jp.bravovel.wallet.logic.GetEasyPayLogic;
import jp.bravovel.wallet.logic.GetInvalidInfoListLogic;
import jp.bravovel.wallet.logic.GetInvalidPointLogic;
import jp.bravovel.wallet.logic.GetMovieUsageCountLogic;
import jp.bravovel.wallet.logic.GetNewNotificationLogic;
import jp.bravovel.wallet.logic.GetNotificationByIdLogic;
import jp.bravovel.wallet.logic.GetNotificationListLogic;
import jp.bravovel.wallet.logic.GetPointConvertYenLogic;
import jp.bravovel.wallet.logic.GetQrAgreementLogic;
import jp.bravovel.wallet.logic.GetQrFinishLogic;
import jp.bravovel.wallet.logic.GetRemittanceOneTimeCodeLogic;
import jp.bravovel.wallet.logic.GetWalletInfoLogic;
import jp.bravovel.wallet.logic.GrantMoviePointLogic;
import jp.bravovel.wallet.logic.IdSyncLogic;
import jp.bravovel.wallet.logic.LogoutLogic;
import jp.bravovel.wallet.logic.OpenReproLogic;
import jp.bravovel.wallet.logic.QrPayLogic;
import jp.bravovel.wallet.logic.QrScreenInquiryLogic;
import jp.bravovel.wallet.logic.QrUseStartLogic;
import jp.bravovel.wallet.logic.ReadQrCodeLogic;
import jp.bravovel.wallet.logic.RegistUseHistoryLogic;
import jp.bravovel.wallet.logic.SendEasyPayAgreeLogic;
import jp.bravovel.wallet.logic.SendOpoAppPermissionLogic;
import jp.bravovel.wallet.logic.SendOpoClickThroughReportLogic;
import jp.bravovel.wallet.logic.SendOpoPushResultReportLogic;
import jp.bravovel.wallet.logic.SendUsageDetailsInputLogic;
import jp.bravovel.wallet.logic.SetApprovalAgreementVersionLogic;
import jp.bravovel.wallet.logic.ShufooDeliveryChirashiLogic;
import jp.bravovel.wallet.logic.UpdateAgreementStateLogic;
import jp.bravovel.wallet.logic.UpdateAllShopLogic;
import jp.bravovel.wallet.logic.UpdatePointScreenInfoLogic;
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic;
import jp.bravovel.wallet.logic.UpdateUsageDetailLogic;
import jp.bravovel.wallet.logic.param.GetAgreementContractTextParam;
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.RequestParameter;

/**
 * 各Logicを呼び出す（switch文）
 * <p/>
 */
public class ActionDispatcher {

    /** 排他制御用オブジェクト. */
    private static final Object object = new Object();

    /**
     * Logicクラスの呼び出し
     *
     * @param actId アクションID
     * @param task インスタンス
     * @param reqParam パラメータ
     * @return 各Logicの処理結果
     */
    public static BaseParameter doAction(
            Context context, int actId, ActionTask task, RequestParameter reqParam) {
        // 排他制御なしで実行する処理
        switch (actId) {
            // Each case here returns straight away, so reaching the synchronized block below means
            // the ID matched none of these labels.
            case Action.GET_NOTIFICATION_BY_ID:
                return (new GetNotificationByIdLogic(context)).execute();
            case Action.HAS_NEWNOTIFICATION_OR_POPUPMESSAGE:
                // HAS_NEWNOTIFICATION_OR_POPUPMESSAGE runs GetNewNotificationLogic without the lock,
                // while GET_NEWNOTIFICATION and GET_POPUPMESSAGE run the same logic under the lock.
                // actId is passed through so the logic can tell the cases apart.
                return (new GetNewNotificationLogic(context)).execute(actId);
            // This label is a plain integer rather than an Action constant; because it is checked
            // before the lock, any locked case whose constant also equals 1027 would never be
            // reached, and a constant with that value in this first switch would not compile.
            case 1027:
                return (new UpdateUsageDetailLogic(context)).execute();
            case Action.GET_ALL_SHOP:
                return (new GetAllShopLogic(context)).execute();
            // ID同期
            case Action.ID_SYNC:
                // IdSyncLogic is built with no arguments and receives the context through execute
                // instead.
                return (new IdSyncLogic()).execute(context);
            case Action.GET_POINT_CONVERT_YEN:
                return (new GetPointConvertYenLogic(context)).execute();
            case Action.SEND_EASY_PAY_AGREE:
                return (new SendEasyPayAgreeLogic(context)).execute();
        }
        // 同期処理
        synchronized (object) {
            // Stays null when the ID matches no case, and that null is what the caller then
            // receives.
            BaseParameter baseParam = null;

            // Every case below only assigns baseParam and breaks, so the single return after the
            // switch is the normal exit, and the lock is released there.
            switch (actId) {
                // Notification一覧取得処理
                case Action.GET_NOTIFICATIONLIST:
                    baseParam = (new GetNotificationListLogic(context)).execute();
                    break;
                // アプリバージョン確認
                case Action.CHECK_VERSION:
                    // Version check, cache clearing and all other locked actions wait for each
                    // other, so for example CLEAN_CACHE never runs at the same time as a locked
                    // fetch such as GET_NOTIFICATIONLIST.
                    baseParam = (new CheckAppVersionLogic(context)).execute();
                    break;
                // キャッシュクリア
                case Action.CLEAN_CACHE:
                    baseParam = (new CleanCacheLogic(context)).execute();
                    break;

                case Action.SEND_USAGE_DETAILS_INPUT:
                    baseParam = (new SendUsageDetailsInputLogic(context).execute());
                    break;
                // opo SEND_OPO_CLICK_THROUGH_REPORT
                case Action.SEND_OPO_CLICK_THROUGH_REPORT:
                    baseParam = (new SendOpoClickThroughReportLogic(context).execute());
                    break;
                // opo SEND_OPO_APP_PERMISSION
                case Action.SEND_APP_PERMISSION:
                    baseParam = (new SendOpoAppPermissionLogic(context).execute());
                    break;
                // OPOプッシュ結果報告
                case Action.SEND_OPO_PUSH_RESULT_REPORT:
                    baseParam = (new SendOpoPushResultReportLogic(context)).execute();
                    break;
                // 全店舗一覧更新処理
                case Action.UPDATE_ALL_SHOP:
                    // Only this update is locked; GET_ALL_SHOP in the first switch reads without
                    // the lock, so the two are not serialized against each other.
                    baseParam = (new UpdateAllShopLogic(context)).execute();
                    break;
                // Invalid情報取得処理
                case Action.GET_INVALIDINFOLIST:
                    baseParam = (new GetInvalidInfoListLogic(context)).execute();
                    break;
                // 失効ポイント取得
                case Action.GET_INVALIDPOINT:
                    baseParam = (new GetInvalidPointLogic(context)).execute();
                    break;
                case Action.GET_EASY_PAY_INFO:
                    baseParam = (new GetEasyPayLogic(context)).execute();
                    break;
                // カード利用情報一覧取得処理
                case Action.GET_USAGE:
                    baseParam = (new GetCardUsageInfoLogic(context)).execute();
                    break;
                case Action.LOG_OUT:
                    // Logout holds the lock for its whole run, so it starts only after any locked
                    // action in progress has finished, and no locked action starts until it
                    // returns.
                    baseParam = (new LogoutLogic(context)).execute();
                    break;
                case Action.GET_AGREEMENTCONTENTS:
                    baseParam = (new GetAgreementContentsLogic(context)).execute();
                    break;
                case Action.SET_APPROVALAGREEMENTVERSION:
                    baseParam = (new SetApprovalAgreementVersionLogic(context)).execute();
                    break;
                case Action.GET_WALLET_INFO:
                    // This is the one logic that receives the task; through
                    // ActionTask.doPublishProgress it can send interim results that reach the
                    // handler's handleProgressUpdate before the final result.
                    baseParam = (new GetWalletInfoLogic(context).execute(task));
                    break;
                case Action.GET_MOVIE_USAGE_COUNT:
                    baseParam = (new GetMovieUsageCountLogic(context).execute());
                    break;
                case Action.REGISTER_MOVIE_USAGE_HISTORY:
                    baseParam = (new RegistUseHistoryLogic(context).execute());
                    break;
                case Action.GRANT_MOVIE_POINT:
                    baseParam = (new GrantMoviePointLogic(context).execute());
                    break;
                case Action.GET_AGREEMENT_STATE:
                    baseParam = (new GetAgreementStateLogic(context).execute());
                    break;
                case Action.GET_AGREEMENT_CONTRACT_TEXT:
                    // reqParam must be a GetAgreementContractTextParam or null, which the cast
                    // lets through; any other type throws ClassCastException, which ActionTask
                    // catches and turns into a null result.
                    baseParam = (new GetAgreementContractTextInfoLogic(context, (GetAgreementContractTextParam) reqParam).execute());
                    break;
                case Action.UPDATE_AGREEMENT_STATE:
                    // Same cast rule as GET_AGREEMENT_CONTRACT_TEXT, with UpdateAgreementStateParam.
                    baseParam = (new UpdateAgreementStateLogic(context, (UpdateAgreementStateParam) reqParam).execute());
                    break;
                case Action.OPEN_REPRO_PUSH:
                    // From here several logics take reqParam as the plain RequestParameter without
                    // a cast, so any subtype is accepted at this point.
                    baseParam = (new OpenReproLogic(context, reqParam).execute());
                    break;
                case Action.GET_FLYER_USAGE_COUNT:
                    baseParam = (new FlyerUsageCountLogic(context).execute());
                    break;
                case Action.REGISTER_FLYER_USAGE_HISTORY:
                    baseParam = (new FlyerRegistUseHistoryLogic(context).execute());
                    break;
                case Action.GRANT_FLYER_POINT:
                    baseParam = (new FlyerGrantPointLogic(context).execute());
                    break;
                case Action.SHUFOO_DELIVERY_CHIRASHI:
                    // Built from reqParam alone, without the context.
                    baseParam = (new ShufooDeliveryChirashiLogic(reqParam).execute());
                    break;
                case Action.GET_QR_FINISH:
                    baseParam = (new GetQrFinishLogic(context, reqParam).execute());
                    break;
                case Action.QR_USE_START:
                    baseParam = (new QrUseStartLogic(context).execute());
                    break;
                case Action.GET_QR_AGREEMENT:
                    baseParam = (new GetQrAgreementLogic(context, reqParam).execute());
                    break;
                case Action.READ_QR_CODE:
                    baseParam = (new ReadQrCodeLogic(context, reqParam).execute());
                    break;
                case Action.QR_PAY:
                    // The QR steps (use start, agreement, read, pay, screen inquiry) share the
                    // lock, so two QR calls from different threads never overlap.
                    baseParam = (new QrPayLogic(context, reqParam).execute());
                    break;
                case Action.QR_SCREEN_INQUIRY:
                    baseParam = (new QrScreenInquiryLogic(context, reqParam).execute());
                    break;
                case Action.CHECK_REMITTANCE_ONE_TIME_CODE:
                    baseParam = (new CheckRemittanceOneTimeCodeLogic(context, reqParam).execute());
                    break;
                // The remittance code check and fetch are serialized in the same way.
                case Action.GET_REMITTANCE_ONE_TIME_CODE:
                    baseParam = (new GetRemittanceOneTimeCodeLogic(context, reqParam).execute());
                    break;
                // GET_NEWNOTIFICATION and GET_POPUPMESSAGE share one logic, and actId selects its behaviour.
                case Action.GET_NEWNOTIFICATION:
                // No statement sits between the two labels, so GET_NEWNOTIFICATION falls through
                // and both IDs run the same line.
                case Action.GET_POPUPMESSAGE:
                    baseParam = (new GetNewNotificationLogic(context).execute(actId));
                    break;
                case Action.UPDATE_POINT_SCREEN_INFO:
                    baseParam = (new UpdatePointScreenInfoLogic(context, reqParam).execute());
                    break;
                case Action.GET_TOP_SCREEN_INFO:
                    // The request parameter is passed as given, as for UPDATE_POINT_SCREEN_INFO
                    // above.
                    baseParam = (new UpdateTopScreenInfoLogic(context, reqParam).execute());
                    break;
                // Unmatched IDs land here and leave baseParam null.
                default:
                    break;
            }
            // Returning from inside synchronized releases the lock; if a logic throws, the lock is
            // also released and the exception propagates to the caller with no result.
            return baseParam;
        }

    }

}
