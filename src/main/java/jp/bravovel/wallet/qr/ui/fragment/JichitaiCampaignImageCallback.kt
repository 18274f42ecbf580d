/*
 * Picasso callback for the image of a JichitaiCampaignDetail: success only logs the image, while
 * failure puts the aupay_logo_square drawable into amountCampaignImage inside the given layout.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback
import jp.bravovel.wallet.R
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * 自治体キャンペーン画像読み込みコールバック
 */
internal class JichitaiCampaignImageCallback(
    private val detail: GetQrFinishInfo.JichitaiCampaignDetail,
    private val layout: View
) : Callback {

    override fun onSuccess() {
        LogUtil.d("画像読み込み成功 ${detail.image}")
    }

    override fun onError() {
        LogUtil.d("画像読み込み失敗 ${detail.image}")
        //画像の読み込みに失敗した場合、aupay_logo_squareをセットする
        val amountCampaignImage = layout.findViewById<ImageView>(R.id.amountCampaignImage)
        // If the layout has no amountCampaignImage view, the failure is only logged.
        if (amountCampaignImage != null) {
            amountCampaignImage.setImageResource(R.drawable.aupay_logo_square)
        }
    }
}
