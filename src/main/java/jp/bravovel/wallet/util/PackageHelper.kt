package jp.bravovel.wallet.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 他アプリ・設定画面の起動
 */
object PackageHelper {

    /**
     * Play ストアで指定パッケージのページを開きます。ストアアプリがなければブラウザで開きます。
     */
    fun startPlayStoreAsPackage(activity: Activity, packageName: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }

    /**
     * 指定パッケージのアプリ詳細設定画面を開きます。
     */
    fun startApplicationDetailSettingsActivity(activity: Activity, packageName: String) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        )
    }

    /**
     * このアプリのアプリ詳細設定画面を開きます。
     */
    fun startSettingsAppDetails(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
        // A context that is not an activity needs a new task to start one.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
