package jp.bravovel.wallet.core.extension

import android.webkit.HttpAuthHandler

/**
 * Basic認証の要求に応える。The app holds no basic-auth credentials for any server, so every
 * request is cancelled and the page shows the server's own 401 answer.
 */
fun HttpAuthHandler.basicAuthInDevelopment() {
    cancel()
}
