/*
 * Implements the privacy policy model by running Core tasks for three actions, keeping one task
 * reference per action and cancelling the earlier one before starting a new one. Contract text
 * retrieval converts the "N0010" and "N0020" JSON messages to HTML. If the call succeeds and both
 * are non-empty, they replace the info's text and are cached to storage. Otherwise cached text is
 * used, then bundled asset JSON. Agreement expiry is tracked apart from the tasks, as a timestamp
 * under "ppmLastAgreementDate" that updateLastAgreementDate writes and isLastAgreementDateExpired
 * reads.
 */
package jp.bravovel.wallet.ppm

import android.content.Context
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.logic.param.GetAgreementContractTextParam
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.ppm.model.AgreementContractTextParser
import jp.bravovel.wallet.ppm.model.GetAgreementContractTextInfo
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OperateStorage
import jp.bravovel.wallet.util.PrefUtil
import java.util.concurrent.TimeUnit

class PrivacyPolicyManagerModelImpl(val mContext: Context) : PrivacyPolicyManagerModel {

    companion object {

        /**
         * Length of the agreement window in days. An agreement saved at time T counts as expired
         * once now exceeds T + 40 × 86,400,000 = T + 3,456,000,000 ms.
         */
        private const val PPM_AGREEMENT_EXPIRATION_DAYS = 40L

        /**
         * Bundled asset holding the major contract JSON, read only when neither remote nor cached
         * text is usable.
         */
        private const val LOCAL_MAJOR_CONTRACT_JSON_FILE = "N0010.json"

        private const val LOCAL_MINOR_CONTRACT_JSON_FILE = "N0020.json"

        /**
         * Storage names for the last good HTML pair, written together so the cache never holds a
         * major text from one response and a minor text from another.
         */
        private const val MAJOR_FILE_NAME = "cache_major_contract"
        private const val MINOR_FILE_NAME = "cache_minor_contract"
    }

    /**
     * ストレージ
     */
    private val storage: OperateStorage = OperateStorage(mContext)

    /**
     * One slot per action; each async call replaces its slot, and cancelAllTasks cancels whatever
     * the three slots hold.
     */
    private var mGetAgreementContractTextTask: Core? = null
    private var mGetAgreementStateTask: Core? = null
    private var mUpdateAgreementStateTask: Core? = null

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun getAgreementStateInfoAsync(callback: PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementStateInfo>) {
        // Cancels any earlier state request first, so the slot refers only to the newest task.
        mGetAgreementStateTask?.cancel()
        mGetAgreementStateTask = Core(mContext, null, object : Core.FinishedListener {
            override fun finished(parameter: BaseParameter?) {
                // Relies on the GET_AGREEMENT_STATE action delivering a GetAgreementStateInfo.
                val info = parameter as GetAgreementStateInfo
                LogUtil.d("getAgreementStateInfoAsync $info")
                callback.onFinish(info)
            }
        }, Action.GET_AGREEMENT_STATE).apply {
            // Runs without a request parameter, unlike the other two actions, which use
            // executeWithParameter.
            execute()
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Synchronized
    override fun getAgreementInfoAsync(param: GetAgreementContractTextParam, callback: PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementContractTextInfo>) {
        mGetAgreementContractTextTask?.cancel()
        mGetAgreementContractTextTask = Core(mContext, null, object : Core.FinishedListener {
            override fun finished(parameter: BaseParameter?) {
                val info = parameter as GetAgreementContractTextInfo
                LogUtil.d("getAgreementInfoAsync $info")
                // The raw message is converted to HTML before any check; an empty HTML result is
                // treated as a missing remote text.
                val contractMajorMessage = info.getPersonalContractText(
                    "N0010"
                )
                val contractMajorText =
                    AgreementContractTextParser.toHtmlFromJsonAgreementContractMessage(contractMajorMessage)

                val contractMinorMessage = info.getPersonalContractText(
                    "N0020"
                )
                val contractMinorText =
                    AgreementContractTextParser.toHtmlFromJsonAgreementContractMessage(contractMinorMessage)

                // Both success and two non-empty texts are required; if either fails, the whole
                // pair comes from a fallback source.
                if (info.isSuccess() && isRemotePersonalContractText(contractMajorText, contractMinorText)) {
                    info.setPersonalContractText(
                        "N0010",
                        contractMajorText
                    )
                    info.setPersonalContractText(
                        "N0020",
                        contractMinorText
                    )

                    // ローカルのキャッシュに保存する
                    storage.saveFile(MAJOR_FILE_NAME, contractMajorText)
                    // The cache is written only on this success path, so it always holds the most
                    // recent valid remote pair.
                    storage.saveFile(MINOR_FILE_NAME, contractMinorText)

                } else {
                    // First fallback: the HTML saved by an earlier successful call.
                    val contractMajorTextCache = storage.loadFile(
                        MAJOR_FILE_NAME,
                        OperateStorage.FileType.TXT
                    )
                    val contractMinorTextCache = storage.loadFile(
                        MINOR_FILE_NAME,
                        OperateStorage.FileType.TXT
                    )
                    // Both cached texts must be non-empty; if only one exists, the asset pair is
                    // used so major and minor come from the same source.
                    if (!contractMajorTextCache.isNullOrEmpty() && !contractMinorTextCache.isNullOrEmpty()) {
                        setStoragePersonalContractText(
                            info,
                            contractMajorTextCache,
                            contractMinorTextCache
                        )
                    } else {
                        // Last fallback: the JSON contracts bundled in the app assets.
                        setLocalPersonalContractText(info)
                    }
                }
                // Called on every path, including failure, so the caller always gets an info
                // holding some contract text.
                callback.onFinish(info)
            }
        }, Action.GET_AGREEMENT_CONTRACT_TEXT)
        mGetAgreementContractTextTask!!.executeWithParameter(param)
    }

    /**
     * ストレージから取得した契約書テキストを設定する.
     *
     * @param info 個人情報取扱契約情報
     * @param contractMajorText キャッシュストレージに保存されている主要契約書
     * @param contractMinorText キャッシュストレージに保存されている補助契約書
     */
    private fun setStoragePersonalContractText(
        info: GetAgreementContractTextInfo,
        contractMajorText: String,
        contractMinorText: String
    ) {
        // setDefaultPolicyList is called before the texts are set, the same order as the asset
        // path below.
        info.setDefaultPolicyList()
        info.setPersonalContractText(
            "N0010",
            contractMajorText
        )
        info.setPersonalContractText(
            "N0020",
            contractMinorText
        )
    }

    /**
     * ローカルから取得した契約書テキストを設定する.
     *
     * @param info 個人情報取扱契約情報
     */
    private fun setLocalPersonalContractText(info: GetAgreementContractTextInfo) {
        info.setDefaultPolicyList()
        // Asset JSON goes through the same HTML conversion as the remote message.
        val contractMajorMessage = getLocalPersonalContractText(LOCAL_MAJOR_CONTRACT_JSON_FILE)
        val contractMajorText =
            AgreementContractTextParser.toHtmlFromJsonAgreementContractMessage(contractMajorMessage)
        info.setPersonalContractText(
            "N0010",
            contractMajorText
        )
        val contractMinorMessage = getLocalPersonalContractText(LOCAL_MINOR_CONTRACT_JSON_FILE)
        val contractMinorText =
            AgreementContractTextParser.toHtmlFromJsonAgreementContractMessage(contractMinorMessage)
        info.setPersonalContractText(
            "N0020",
            contractMinorText
        )
    }

    /**
     * ローカルから取得した契約書テキストの取得.
     *
     * @param contractFileName ローカルファイルの契約書のファイル名
     * @return 契約書のJSONテキスト
     */
    private fun getLocalPersonalContractText(contractFileName: String): String {
        // Reads the whole asset as text; use closes the reader even if reading throws.
        return mContext.assets.open(contractFileName)
            .bufferedReader()
            .use { it.readText() }
    }

    /**
     * APIから取得した契約書HTMLが正常か.
     *
     * @param contractMajorText 主要契約書テキスト
     * @param contractMinorText 補助契約書テキスト
     * @return 正常をtrue, 空文字だとfalse.
     */
    private fun isRemotePersonalContractText(
        contractMajorText: String,
        contractMinorText: String
    ): Boolean {
        // Only emptiness is checked; any non-empty HTML counts as valid.
        return contractMajorText.isNotEmpty() && contractMinorText.isNotEmpty()
    }

    /**
     * {@inheritDoc}
     *
     */
    @Synchronized
    override fun updateAgreementStatusAsync(
        param: UpdateAgreementStateParam,
        callback: PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<BaseParameter>
    ) {
        // Same cancel-then-replace pattern as the other two actions.
        mUpdateAgreementStateTask?.cancel()
        mUpdateAgreementStateTask = Core(mContext, null, object : Core.FinishedListener {
            override fun finished(out: BaseParameter) {
                LogUtil.d("updateAgreementStatusAsync $out")
                callback.onFinish(out)
            }
        }, Action.UPDATE_AGREEMENT_STATE)
        mUpdateAgreementStateTask!!.executeWithParameter(param)
    }

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun cancelAllTasks() {
        // Cancels without clearing the slots, so later calls still cancel these references again
        // before replacing them.
        mGetAgreementStateTask?.cancel()
        mGetAgreementContractTextTask?.cancel()
        mUpdateAgreementStateTask?.cancel()
    }

    override fun isLastAgreementDateExpired(): Boolean {
        // With no saved date the default is Long.MIN_VALUE. Adding 3,456,000,000 ms stays far
        // below any current time without overflowing, so the check returns true.
        val lastAgreementDateMills = PrefUtil.getSpValLong(
            mContext,
            "ppmLastAgreementDate",
            Long.MIN_VALUE
        )
        // Strict comparison: for saved time T, now = T + 39 days gives false, T + 41 days gives
        // true, and exactly T + 40 days gives false.
        return System.currentTimeMillis() >
                lastAgreementDateMills + TimeUnit.DAYS.toMillis(PPM_AGREEMENT_EXPIRATION_DAYS)
    }

    override fun updateLastAgreementDate() {
        // Restarts the 40-day window from the current time; the next expiry check compares against
        // this value.
        PrefUtil.putSpValLong(mContext, "ppmLastAgreementDate", System.currentTimeMillis())
    }
}
