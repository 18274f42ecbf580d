package jp.co.evvefen.smartplatform.bridge;

import android.content.Context;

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
            // IDs handled in this first switch return without taking the lock. They may run at the
            // same time as each other and as locked actions. Moving an ID between the two switches
            // changes whether it is serialized.
            case 1008:
                return (new GetNotificationByIdLogic(context)).execute();
            case 1009:
                // 1009 runs GetNewNotificationLogic without the lock, while 1010 and 1011 run the
                // same logic under the lock. actId is passed through so the logic can tell the
                // cases apart.
                return (new GetNewNotificationLogic(context)).execute(actId);
            case 1027:
                return (new UpdateUsageDetailLogic(context)).execute();
            case 1036:
                return (new GetAllShopLogic(context)).execute();
            // ID同期
            case 1045:
                return (new IdSyncLogic()).execute(context);
            case 1048:
                return (new GetPointConvertYenLogic(context)).execute();
            case 1052:
                return (new SendEasyPayAgreeLogic(context)).execute();
        }
        // 同期処理
        synchronized (object) {
            // Stays null for any ID not listed in either switch, so the caller receives null.
            BaseParameter baseParam = null;

            switch (actId) {
                // Notification一覧取得処理
                case 1007:
                    baseParam = (new GetNotificationListLogic(context)).execute();
                    break;
                // アプリバージョン確認
                case 1015:
                    baseParam = (new CheckAppVersionLogic(context)).execute();
                    break;
                // キャッシュクリア
                case 1024:
                    baseParam = (new CleanCacheLogic(context)).execute();
                    break;

                case 1047:
                    baseParam = (new SendUsageDetailsInputLogic(context).execute());
                    break;
                // opo SEND_OPO_CLICK_THROUGH_REPORT
                case 1044:
                    baseParam = (new SendOpoClickThroughReportLogic(context).execute());
                    break;
                // opo SEND_OPO_APP_PERMISSION
                case 1033:
                    baseParam = (new SendOpoAppPermissionLogic(context).execute());
                    break;
                // OPOプッシュ結果報告
                case 1034:
                    baseParam = (new SendOpoPushResultReportLogic(context)).execute();
                    break;
                // 全店舗一覧更新処理
                case 1035:
                    baseParam = (new UpdateAllShopLogic(context)).execute();
                    break;
                // Invalid情報取得処理
                case 1030:
                    baseParam = (new GetInvalidInfoListLogic(context)).execute();
                    break;
                // 失効ポイント取得
                case 1029:
                    baseParam = (new GetInvalidPointLogic(context)).execute();
                    break;
                case 1031:
                    baseParam = (new GetEasyPayLogic(context)).execute();
                    break;
                // カード利用情報一覧取得処理
                case 1028:
                    baseParam = (new GetCardUsageInfoLogic(context)).execute();
                    break;
                case 1017:
                    baseParam = (new LogoutLogic(context)).execute();
                    break;
                case 1018:
                    baseParam = (new GetAgreementContentsLogic(context)).execute();
                    break;
                case 1019:
                    baseParam = (new SetApprovalAgreementVersionLogic(context)).execute();
                    break;
                case 1053:
                    // This is the only logic given the task, so it is the only one here that can
                    // report intermediate results through ActionTask.doPublishProgress.
                    baseParam = (new GetWalletInfoLogic(context).execute(task));
                    break;
                case 1054:
                    baseParam = (new GetMovieUsageCountLogic(context).execute());
                    break;
                case 1055:
                    baseParam = (new RegistUseHistoryLogic(context).execute());
                    break;
                case 1056:
                    baseParam = (new GrantMoviePointLogic(context).execute());
                    break;
                case 1057:
                    baseParam = (new GetAgreementStateLogic(context).execute());
                    break;
                case 1058:
                    // reqParam is cast to the type this logic expects. Any other RequestParameter
                    // subclass throws ClassCastException. ActionTask.doInBackground logs that
                    // exception and returns null. A null reqParam passes the cast unchanged.
                    baseParam = (new GetAgreementContractTextInfoLogic(context, (GetAgreementContractTextParam) reqParam).execute());
                    break;
                case 1059:
                    // Same cast rule as 1058, with UpdateAgreementStateParam.
                    baseParam = (new UpdateAgreementStateLogic(context, (UpdateAgreementStateParam) reqParam).execute());
                    break;
                case 1060:
                    baseParam = (new OpenReproLogic(context, reqParam).execute());
                    break;
                case 1061:
                    baseParam = (new FlyerUsageCountLogic(context).execute());
                    break;
                case 1062:
                    baseParam = (new FlyerRegistUseHistoryLogic(context).execute());
                    break;
                case 1063:
                    baseParam = (new FlyerGrantPointLogic(context).execute());
                    break;
                case 1064:
                    // This logic receives only reqParam and no context.
                    baseParam = (new ShufooDeliveryChirashiLogic(reqParam).execute());
                    break;
                case 1066:
                    baseParam = (new GetQrFinishLogic(context, reqParam).execute());
                    break;
                case 1067:
                    baseParam = (new QrUseStartLogic(context).execute());
                    break;
                case 1068:
                    baseParam = (new GetQrAgreementLogic(context, reqParam).execute());
                    break;
                case 1069:
                    baseParam = (new ReadQrCodeLogic(context, reqParam).execute());
                    break;
                case 1070:
                    baseParam = (new QrPayLogic(context, reqParam).execute());
                    break;
                case 1071:
                    baseParam = (new QrScreenInquiryLogic(context, reqParam).execute());
                    break;
                case 1072:
                    baseParam = (new CheckRemittanceOneTimeCodeLogic(context, reqParam).execute());
                    break;
                case 1073:
                    baseParam = (new GetRemittanceOneTimeCodeLogic(context, reqParam).execute());
                    break;
                // 1010 and 1011 share one logic, and actId selects its behaviour.
                case 1010:
                case 1011:
                    baseParam = (new GetNewNotificationLogic(context).execute(actId));
                    break;
                case 1050:
                    baseParam = (new UpdatePointScreenInfoLogic(context, reqParam).execute());
                    break;
                case 1051:
                    baseParam = (new UpdateTopScreenInfoLogic(context, reqParam).execute());
                    break;
                // Unknown IDs are not an error; null is returned.
                default:
                    break;
            }
            // Returning inside the synchronized block still releases the lock.
            return baseParam;
        }

    }

}
