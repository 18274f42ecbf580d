/*
 * Declares an empty open base type that request parameter classes can extend.
 */
package jp.bravovel.wallet.model

open class RequestParameter
