/*
 * Builds the request parameters for an agreement-state update and flattens them into a numbered
 * string map. Each Builder setter appends one entry made of a fixed code, the caller's number
 * code, and a status of "1" or "0" taken from the boolean. build() wraps the list of entries the
 * builder collected. getParameters() writes a count key and then three keys per entry, numbered
 * from 1. The order of setter calls sets those numbers.
 */
package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * 利用規約状況更新APIのリクエストパラメータ
 */
data class UpdateAgreementStateParam(
        private val updateAgreementList: List<UpdateAgreement>
) : RequestParameter() {

    /**
     * These are the status strings written for true and false.
     */
    companion object {
        const val AGREE = "1"
        const val DISAGREE = "0"

        /**
         * Calling the same setter twice adds two entries with the same fixed code.
         */
        class Builder {
            private val updateAgreementList = mutableListOf<UpdateAgreement>()

            fun build(): UpdateAgreementStateParam {
                return UpdateAgreementStateParam(updateAgreementList)
            }

            /**
             * The setters differ only in the fixed code they pass to addUpdateAgreement.
             */
            fun setCommonAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("Y001A", kiyakuNumCode, isAgreed)
            }

            fun setParsonalDataAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("Y001B", kiyakuNumCode, isAgreed)
            }

            fun setWalletAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("A011A", kiyakuNumCode, isAgreed)
            }

            fun setWalletPrivacyPolityAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("A013A", kiyakuNumCode, isAgreed)
            }

            fun setAuIdAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("Y004A", kiyakuNumCode, isAgreed)
            }

            fun setPointProgramAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("Y005A", kiyakuNumCode, isAgreed)
            }

            fun setQrAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("A014A", kiyakuNumCode, isAgreed)
            }

            fun setWebMoneyAgreement(kiyakuNumCode: String, isAgreed: Boolean): Builder {
                return addUpdateAgreement("A015A", kiyakuNumCode, isAgreed)
            }

            private fun addUpdateAgreement(
                    kiyakuCode: String,
                    kiyakuNumCode: String,
                    agreementStatus: Boolean
            ): Builder {
                // For example, setQrAgreement("05", true) adds UpdateAgreement("A014A", "05",
                // "1").
                val agreement = UpdateAgreement(
                        kiyakuCode,
                        kiyakuNumCode,
                        if (agreementStatus) AGREE else DISAGREE
                )
                updateAgreementList.add(agreement)
                // Returning this lets setter calls be chained before build().
                return this
            }
        }
    }

    private val params: MutableMap<String, String> = mutableMapOf()

    fun getParameters(): Map<String, String> {
        // The returned map is this same instance, so a later call rewrites the map an earlier
        // caller still holds.
        params.clear()
        // With no entries, the map holds only kiyakuCodeNum = "0".
        params["kiyakuCodeNum"] = updateAgreementList.size.toString()
        updateAgreementList.forEachIndexed { index, agreement ->
            val i = index + 1
            params["kiyakuCode$i"] = agreement.kiyakuCode
            params["kiyakuNumCode$i"] = agreement.kiyakuNumCode
            params["agreementStatus$i"] = agreement.agreementStatus
        }
        return params
    }

    data class UpdateAgreement(
            val kiyakuCode: String,
            val kiyakuNumCode: String,
            var agreementStatus: String
    )
}
