/*
 * Collects terms entries through the nested Builder, with each setter appending one entry that
 * pairs a fixed terms code with the number the caller passes. getParameters then flattens the
 * entries, in the order they were added, into a string map holding a count key and numbered key
 * pairs.
 */
package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * 約款文言取得リクエストに必要なパラメータ。
 *
 * @param contractItemList リクエスト送信に必要な各契約情報
 */
class GetAgreementContractTextParam(
    private val contractItemList: List<ContractItem>
) : RequestParameter() {

    /**
     * リクエストに埋め込むパラメータ
     */
    private val params = mutableMapOf<String, String>()

    fun getParameters(): Map<String, String> {
        // Clearing first drops keys left from an earlier call when the list has since shrunk; the
        // same map instance is reused and returned each time.
        params.clear()

        // 契約コード数
        params["kiyakuCodeNum"] = contractItemList.count().toString()

        // Keys are numbered from 1, so two items give kiyakuCode1, kiyakuNumCode1, kiyakuCode2 and
        // kiyakuNumCode2 with kiyakuCodeNum set to 2, and an empty list gives only kiyakuCodeNum
        // set to 0.
        contractItemList.forEachIndexed { index, contractItem ->
            params["kiyakuCode${index + 1}"] = contractItem.kiyakuCode
            params["kiyakuNumCode${index + 1}"] = contractItem.kiyakuNumCode
        }
        return params
    }

    /**
     * リクエスト送信に必要な契約情報
     */
    data class ContractItem(val kiyakuCode: String, val kiyakuNumCode: String)

    companion object {

        /**
         * リクエストに必要な情報を段階的にセットしていくビルダークラス
         *
         * 使い方
         * ```
         * val param = GetAgreementContractTextParam.Companion.Builder()
         *                  .setCommonContract(commonKiyakuNumCode)
         *                  .setPersonalDataContract(personalDataKiyakuNumCode)
         *                  .build()
         * ```
         */
        class Builder {
            private val contractItemList = mutableListOf<ContractItem>()

            /**
             * The builder's own list is passed, not a copy, so setters called after build also
             * change the built parameter's entries.
             */
            fun build(): GetAgreementContractTextParam = GetAgreementContractTextParam(contractItemList)

            /**
             * 共通約款をセット
             */
            fun setCommonContract(kiyakuNumCode: String): Builder =
                addContractItem("Y001A", kiyakuNumCode)

            /**
             * 個人情報とりあつかい約款のセット
             */
            fun setPersonalDataContract(kiyakuNumCode: String): Builder =
                addContractItem("Y001B", kiyakuNumCode)

            /**
             * ウォレット約款のセット
             */
            fun setWalletContract(kiyakuNumCode: String): Builder =
                addContractItem("A011A", kiyakuNumCode)

            /**
             * ウォレットプライバシーポリシーのセット
             */
            fun setWalletPrivacyPolicyContract(kiyakuNumCode: String): Builder = addContractItem("A013A", kiyakuNumCode)

            /**
             * QR決済約款のセット
             */
            fun setQrContract(kiyakuNumCode: String): Builder = addContractItem("A014A", kiyakuNumCode)

            /**
             * 引数で受けとった約款コード、契約番号をリストに追加する
             *
             * @param kiyakuCode 約款コード
             * @param kiyakuNumCode 契約番号
             */
            private fun addContractItem(kiyakuCode: String, kiyakuNumCode: String): Builder {
                // Entries are not deduplicated, so calling the same setter twice adds two items
                // with the same terms code.
                val contract = ContractItem(kiyakuCode, kiyakuNumCode)
                contractItemList.add(contract)
                return this
            }
        }
    }
}
