/*
 * Loads one notification's full content, using the ID stored in shared preferences under
 * "notificationIndex", and opens and closes its own database connection. Only the fields filled by
 * InfoDao are returned; no result code is set here.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;

/**
 * お知らせ情報の取得Logic
 */
public class GetNotificationByIdLogic {

    private Context mContext;

    public GetNotificationByIdLogic(Context context) {
        this.mContext = context;
    }


    public BaseParameter execute() {
        Notification result = Notification.newInstance();
        DbManager dbManager = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");
        try {
            // The ID is read from preferences, not passed in, so the caller must store it before
            // calling execute.
            String notificationId = PrefUtil.getSpValStr(mContext, "notificationIndex");
            // 指定IDのお知らせ内容を取得
            new InfoDao(dbManager).getNotification(result, new String[]{notificationId});
        } finally {
            dbManager.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }
        return result;
    }

}
