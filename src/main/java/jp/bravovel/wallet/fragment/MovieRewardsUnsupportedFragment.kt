package jp.bravovel.wallet.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar

/**
 * 動画リワード非対応画面。動画SDKが対応していないOSバージョンのときに MovieRewardsFragment の代わりに表示する。
 */
class MovieRewardsUnsupportedFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_movie_rewards_unsupported, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WalletToolBarPresetComposable.setActionBarCloseAndTitle(
            view.findViewById(R.id.toolbar), getString(R.string.movie_rewards_top_title),
            object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    CoreDataManager.setIntentFlg(false)
                    activity?.finish()
                }
            }
        )
    }
}
