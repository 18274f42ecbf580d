/*
 * Carries a single nullable error message from the response.
 */
package jp.bravovel.wallet.model.shufoo

data class DeliveryChirashiError(
    val errorMessage: String?
)
