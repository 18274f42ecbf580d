package jp.bravovel.wallet.presentation.home.recommend

import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommendRequest
import jp.bravovel.wallet.data.source.remote.api.model.Recommend
import jp.bravovel.wallet.model.UserStageType
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * The comment for View below also states how RecommendPresenter uses these callbacks.
 */
interface RecommendContract {
    /**
     * RecommendPresenter calls updateRecommendInfo and updateRecommendInfoError on the main
     * thread. The error callback gets the original request back and also fires when loading
     * succeeds but results are null or empty.
     */
    interface View : BaseView<Presenter> {
        /**
         * update recommend title in parameter
         * @param userStageType user's current stage
         * @see UserStageType
         */
        fun updateRecommendTitle(userStageType: UserStageType)

        /**
         * update recommend data through recommend data loaded
         * @param recommend recommend data loaded
         * @see Recommend
         */
        fun updateRecommendInfo(recommend: Recommend)

        /**
         * handle error when loading recommend data
         * @param adGenerationRecommendRequest recommend data query request
         * @see AdGenerationRecommendRequest
         */
        fun updateRecommendInfoError(adGenerationRecommendRequest: AdGenerationRecommendRequest)

        /**
         * Reset data set
         */
        fun initDataSet()
    }

    /**
     * onCancel only asks the repository to stop its work. After onFinish, calls start no further
     * work.
     */
    interface Presenter : BasePresenter {
        /**
         * stop presenter
         */
        fun onFinish()

        /**
         * load recommend data when UI loaded for initialize
         * @param adGenerationRecommendRequest recommend data query request
         * @param forceUpdate whether to refresh and load the data; nothing is loaded when false
         * @see AdGenerationRecommendRequest
         */
        fun onLoad(adGenerationRecommendRequest: AdGenerationRecommendRequest, forceUpdate: Boolean)

        /**
         * cancel current task
         */
        fun onCancel()

        /**
         * send beacon for user action
         * @param recommendItem recommend item as data during user action
         * @see RecommendItem
         */
        fun sendBeacon(recommendItem: Recommend.RecommendItem)
    }
}
