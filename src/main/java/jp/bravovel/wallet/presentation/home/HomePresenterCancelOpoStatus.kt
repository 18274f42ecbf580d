/*
 * Cancels three OPO-related tasks in a fixed sequence from a HomePresenter extension, passing each
 * call the application context.
 */
package jp.bravovel.wallet.presentation.home

import android.app.Application
import jp.bravovel.wallet.core.util.OPOHelper

suspend fun HomePresenter.cancelOPOStatusTask(applicationContext: Application) {
    OPOHelper.cancelAppPermissionOpoInfo(applicationContext)
    OPOHelper.cancelOpoPushResultReportInfo(applicationContext)
    OPOHelper.cancelOpoClickThroughReportInfo(applicationContext)
}
