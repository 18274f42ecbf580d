/*
 * Holds only the success code, so callers can test a response code for success.
 */
package jp.bravovel.wallet.data.source.remote.api.enum_

enum class PuddingResultCode(val code: String) {

    SUCCESS("PUD100000");

}
