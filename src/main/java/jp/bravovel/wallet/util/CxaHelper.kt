/*
 * Reports app events to the AndroidCSA analytics library and echoes each one to the debug log.
 * initCxa starts the library with an init parameter and a log send URL from resources. The send
 * methods report screen views, button clicks and form values, and tag screen views and clicks with
 * the app version code.
 */
package jp.bravovel.wallet.util

import android.app.Activity

import com.ixmefen.android.AndroidCSA
import com.ixmefen.android.FormValue

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.util.AppVersionHelper

object CxaHelper {

    fun initCxa(activity: Activity) {
        val logSendUrl = activity.getString(R.string.cxa_log_send_url)
        AndroidCSA.start(
                activity.getString(R.string.cxa_lib_init_param),
                logSendUrl,
                activity,
                false,
                true
        )
    }

    fun sendNavigateCom(sectionName: String) {
        AndroidCSA.sendNavigate("event_auwallet://$sectionName:${AppVersionHelper.getVersionCode()}|||")
        // The log copy drops the trailing pipes and appends the current time string in brackets.
        LogUtil.d("CMLAB_CXA_sendNavigateCom:event_auwallet://$sectionName:${AppVersionHelper.getVersionCode()}" + " [${StrUtil.getNowStr()}]")
        acstDebugLog()
    }

    fun sendButtonClickEventCom(controlName: String) {
        // Uses the same event format as sendNavigateCom, with cxaclick and three empty strings as
        // fixed extra arguments.
        AndroidCSA.sendButtonClickEvent("event_auwallet://$controlName:${AppVersionHelper.getVersionCode()}|||", "cxaclick", "", "", "")
        LogUtil.d("CMLAB_CXA_sendButtonClickEventCom:event_auwallet://$controlName:${AppVersionHelper.getVersionCode()}" + " [${StrUtil.getNowStr()}]")
    }

    fun sendFormValues(formValues: FormValue) {
        AndroidCSA.sendFormValues("acstForm", "acstForm", formValues)
        LogUtil.d("CMLAB_CXA_sendFormValues:${formValues.id}/${formValues.name}/${formValues.value}")
        acstDebugLog()
    }

    /**
     * Logs the library's current session key and number and its CSA name and number; it runs after
     * navigate and form sends but not after button clicks.
     */
    private fun acstDebugLog() {
        LogUtil.d("[Celebrus]CMLAB_CXA_Session:${AndroidCSA.getCurrentSessionKey()}__${AndroidCSA.getCurrentSessionNumber()}")
        LogUtil.d("[Celebrus]CMLAB_CXA_CSA:${AndroidCSA.getCurrentCSAName()}__${AndroidCSA.getCurrentCSANumber()}")
    }
}
