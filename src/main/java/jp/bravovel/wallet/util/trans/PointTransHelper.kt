/*
 * Starts point-related screens, each after setting CoreDataManager's intent flag, and ignores a
 * null context. The movie and flyer screens need an Activity context: they start for a result with
 * request code RESULT_FIRST_USER and a slide-in-from-right animation. The point-up store screen
 * uses a plain start.
 */
package jp.bravovel.wallet.util.trans

import android.app.Activity
import android.content.Context
import android.content.Intent
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.FlyerMyAreaActivity
import jp.bravovel.wallet.activity.MovieRewardsActivity
import jp.bravovel.wallet.activity.PointUpStoreActivity
import jp.bravovel.wallet.model.CoreDataManager

/**
 * ポイント画面遷移用ユーティリティクラス。
 */
object PointTransHelper {

    /**
     * ポイントアップストア画面を遷移。
     *
     * @param context [Context]
     */
    fun movePointUpStore(context: Context?) {
        context?.let {
            CoreDataManager.setIntentFlg(true)
            // ポイントアップストア画面遷移
            it.startActivity(PointUpStoreActivity.createIntent(it))
        }
    }

    /**
     * ポイントムービー獲得画面を遷移。
     *
     * @param context コンテキスト
     */
    fun movePointMovie(context: Context?) {
        context?.let {
            CoreDataManager.setIntentFlg(true)
            // ポイントムービー獲得画面遷移
            val intent = Intent(context, MovieRewardsActivity::class.java)
            (context as Activity).startActivityForResult(intent, Activity.RESULT_FIRST_USER)
            // This comes right after the start so the slide animations apply to this transition;
            // the cast above has smart-cast context to Activity here.
            context.overridePendingTransition(R.anim.side_in_animation_from_right, R.anim.side_out_animation_from_right)
        }
    }

    /**
     * チラシクーポン画面を遷移。
     *
     * @param context コンテキスト
     */
    fun moveFlyerMyArea(context: Context?) {
        context?.let {
            CoreDataManager.setIntentFlg(true)
            // チラシ画面遷移
            val intent = Intent( context, FlyerMyAreaActivity::class.java )
            (context as Activity).startActivityForResult(intent, Activity.RESULT_FIRST_USER)
            // This uses the same request code and animation as movePointMovie, so the caller's
            // onActivityResult sees both screens under RESULT_FIRST_USER.
            context.overridePendingTransition(R.anim.side_in_animation_from_right, R.anim.side_out_animation_from_right)
        }
    }
}
