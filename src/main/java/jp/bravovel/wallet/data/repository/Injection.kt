/*
 * Connects repositories to their data sources. Each provide function builds one or two data
 * sources through their getInstance factories and passes them to the matching repository's
 * getInstance. A function takes an Application only when one of its data-source factories needs
 * it; the repository factories never receive it directly. Functions that combine a remote and a
 * cache source pass them by position, remote first, so the order must match the repository
 * factory's parameters. Nothing is stored here, so whether a call returns a new or a reused object
 * is decided entirely by the getInstance factories it calls.
 */
package jp.bravovel.wallet.data.repository

import android.app.Application

import jp.bravovel.wallet.data.source.cache.CampaignInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.CommonBannerInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.ConvenientInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.CouponsInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.CreditCardInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.GimeInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.JbankInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.MiniAppTopScreenInquiryCacheDataSource
import jp.bravovel.wallet.data.source.cache.NewNotificationInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.PointInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.PontaPointUseInquiryInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.PopupMessageInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.QuicheInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.SharedPreferencesCacheDataSource
import jp.bravovel.wallet.data.source.cache.SokyuuInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.TextAdInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.UserInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.WalletInfoCacheDataSource
import jp.bravovel.wallet.data.source.cache.WowPointInfoCacheDataSource
import jp.bravovel.wallet.data.source.remote.AdGenerationRecommendRemoteDataSource
import jp.bravovel.wallet.data.source.remote.AdIdInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.AutoChargeUseInquiryRemoteDataSource
import jp.bravovel.wallet.data.source.remote.CampaignInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.CheckSMSOneTimeCodeInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.CokeOnPayCheckRemoteDataSource
import jp.bravovel.wallet.data.source.remote.CokeOnPayExecuteRemoteDataSource
import jp.bravovel.wallet.data.source.remote.CreditCardInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.EasyPayInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.GetCampaignHistoryInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.GetSMSOneTimeCodeInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.IdSyncInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.JbankInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.MiniAppBalanceInquiryRemoteDataSource
import jp.bravovel.wallet.data.source.remote.MiniAppTopScreenInquiryRemoteDataSource
import jp.bravovel.wallet.data.source.remote.MynaPointGetTokenInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.OpenUserEditCacheDataSource
import jp.bravovel.wallet.data.source.remote.PointConvertYenInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.PontaPointHistoryInquiryInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.PontaPointUseInquiryInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.PontaVirtualScreenInquiryRemoteDataSource
import jp.bravovel.wallet.data.source.remote.QrScreenInquiryInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.QrUseStartInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.SevenChargeInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.SideMenuInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.SmartLoanInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.TopScreenInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.TwoStepAuthApplyInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.TwoStepAuthSetInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.TwoStepSendMailReserveInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.UpdateAgreementStateRemoteDataSource
import jp.bravovel.wallet.data.source.remote.UserStatusEditInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.UserStatusInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.VersionInfoRemoteDataSource

/**
 * A Kotlin object with no fields, so callers use Injection.provideX(...) without constructing
 * anything, and calling a provider twice leaves reuse to the factories it calls.
 */
object Injection {
    /**
     * The Application goes to the SharedPreferences-backed cache source, and the repository
     * receives that source rather than the context.
     */
    fun provideSharedPreferencesRepository(context: Application): SharedPreferencesRepository {
        return SharedPreferencesRepository.getInstance(SharedPreferencesCacheDataSource.getInstance(context))
    }

    /**
     * Version info is backed only by a remote source, whose factory is the one that needs the
     * Application.
     */
    fun provideVersionInfoRepository(context: Application): VersionInfoRepository {
        return VersionInfoRepository.getInstance(VersionInfoRemoteDataSource.getInstance(context))
    }

    /**
     * ID sync uses the same single-remote-source pattern, with the context going to the data
     * source.
     */
    fun provideIdSyncInfoRepository(context: Application): IdSyncInfoRepository {
        return IdSyncInfoRepository.getInstance(IdSyncInfoRemoteDataSource.getInstance(context))
    }

    /**
     * Advertising ID info is built from one remote source, which is the only consumer of the
     * context.
     */
    fun provideAdIdInfoRepository(context: Application): AdIdInfoRepository {
        return AdIdInfoRepository.getInstance(AdIdInfoRemoteDataSource.getInstance(context))
    }

    /**
     * This is the same one-argument remote-source call as its neighbours, only split across
     * several lines.
     */
    fun provideEasyPayInfoRepository(context: Application): EasyPayInfoRepository {
        return EasyPayInfoRepository.getInstance(
            EasyPayInfoRemoteDataSource.getInstance(
                context
            )
        )
    }

    /**
     * No remote source is supplied, so this repository can get its data only through the cache
     * source built from the Application.
     */
    fun provideNewNotificationInfoRepository(context: Application): NewNotificationInfoRepository {
        return NewNotificationInfoRepository.getInstance(NewNotificationInfoCacheDataSource.getInstance(context))
    }

    /**
     * Popup messages are cache-only, like new notifications, with the context passed to the cache
     * factory.
     */
    fun providePopupMessageInfoRepository(context: Application): PopupMessageInfoRepository {
        return PopupMessageInfoRepository.getInstance(PopupMessageInfoCacheDataSource.getInstance(context))
    }

    /**
     * Top screen info is backed only by a remote source that is built with the Application.
     */
    fun provideTopScreenInfoRepository(context: Application): TopScreenInfoRepository {
        return TopScreenInfoRepository.getInstance(TopScreenInfoRemoteDataSource.getInstance(context))
    }

    /**
     * Wallet info is cache-only, so the repository receives just the cache source built from the
     * context.
     */
    fun provideWalletInfoRepository(context: Application): WalletInfoRepository {
        return WalletInfoRepository.getInstance(
            WalletInfoCacheDataSource.getInstance(context)
        )
    }

    /**
     * Both sources are built from the same Application, and they are passed in positional order,
     * remote first and cache second, which must line up with CampaignInfoRepository.getInstance's
     * parameter order.
     */
    fun provideCampaignInfoRepository(context: Application): CampaignInfoRepository {
        return CampaignInfoRepository.getInstance(
            CampaignInfoRemoteDataSource.getInstance(context),
            CampaignInfoCacheDataSource.getInstance(context)

        )
    }

    /**
     * Sokyuu info is built from a single cache source that needs the Application.
     */
    fun provideSokyuuInfoRepository(context: Application): SokyuuInfoRepository {
        return SokyuuInfoRepository.getInstance(SokyuuInfoCacheDataSource.getInstance(context))
    }

    /**
     * This cache-only provider is written over several lines but makes the same call shape as
     * provideSokyuuInfoRepository.
     */
    fun provideConvenientInfoRepository(context: Application): ConvenientInfoRepository {
        return ConvenientInfoRepository.getInstance(
            ConvenientInfoCacheDataSource.getInstance(
                context
            )
        )
    }

    /**
     * Common banner info comes from one cache source that takes the context.
     */
    fun provideCommonBannerInfoRepository(context: Application): CommonBannerInfoRepository {
        return CommonBannerInfoRepository.getInstance(CommonBannerInfoCacheDataSource.getInstance(context))
    }

    /**
     * Text ad info is cache-only, and the Application is forwarded to its cache factory.
     */
    fun provideTextAdInfoRepository(context: Application): TextAdInfoRepository {
        return TextAdInfoRepository.getInstance(
            TextAdInfoCacheDataSource.getInstance(
                context
            )
        )
    }

    /**
     * Side menu info is remote-only, and its remote factory requires the Application.
     */
    fun provideSideMenuInfoRepository(context: Application): SideMenuInfoRepository {
        return SideMenuInfoRepository.getInstance(SideMenuInfoRemoteDataSource.getInstance(context))
    }

    /**
     * This follows the campaign pattern: one remote and one cache source from the same context,
     * passed remote first.
     */
    fun provideCreditCardInfoRepository(context: Application): CreditCardInfoRepository {
        return CreditCardInfoRepository.getInstance(
            CreditCardInfoRemoteDataSource.getInstance(context),
            CreditCardInfoCacheDataSource.getInstance(context)

        )
    }

    /**
     * Jbank also combines a remote and a cache source, both taking the Application and passed in
     * remote-then-cache order.
     */
    fun provideJbankInfoRepository(context: Application): JbankInfoRepository {
        return JbankInfoRepository.getInstance(
            JbankInfoRemoteDataSource.getInstance(context),
            JbankInfoCacheDataSource.getInstance(context)
        )
    }

    /**
     * WowPoint info is backed only by a cache source built from the context.
     */
    fun provideWowPointInfoRepository(context: Application): WowPointInfoRepository {
        return WowPointInfoRepository.getInstance(
            WowPointInfoCacheDataSource.getInstance(
                context
            )
        )
    }

    /**
     * This provider has no context parameter because its remote factory takes no arguments, so
     * callers without an Application can still use it.
     */
    fun provideSevenChargeInfoRepository(): SevenChargeInfoRepository {
        return SevenChargeInfoRepository.getInstance(SevenChargeInfoRemoteDataSource.getInstance())
    }

    /**
     * User info is cache-only and needs the Application solely for its cache source.
     */
    fun provideUserInfoRepository(context: Application): UserInfoRepository {
        return UserInfoRepository.getInstance(UserInfoCacheDataSource.getInstance(context))
    }

    /**
     * The empty parentheses spread over two lines are still a no-argument getInstance call, so no
     * context is needed.
     */
    fun providePointConvertYenInfoRepository(): PointConvertYenInfoRepository {
        return PointConvertYenInfoRepository.getInstance(
            PointConvertYenInfoRemoteDataSource.getInstance(
            )
        )
    }

    /**
     * The SmartLoan remote source is built without a context, so the provider takes no parameters.
     */
    fun provideSmartLoanInfoRepository(): SmartLoanInfoRepository {
        return SmartLoanInfoRepository.getInstance(SmartLoanInfoRemoteDataSource.getInstance())
    }

    /**
     * The SMS one-time-code fetch uses a no-argument remote factory.
     */
    fun provideGetSMSOneTimeCodeInfoRepository(): GetSMSOneTimeCodeInfoRepository {
        return GetSMSOneTimeCodeInfoRepository.getInstance(
            GetSMSOneTimeCodeInfoRemoteDataSource.getInstance(
            )
        )
    }

    /**
     * Checking the SMS one-time code uses its own repository and remote source, separate from the
     * fetch provider above, and neither needs a context.
     */
    fun provideCheckSMSOneTimeCodeInfoRepository(): CheckSMSOneTimeCodeInfoRepository {
        return CheckSMSOneTimeCodeInfoRepository.getInstance(
            CheckSMSOneTimeCodeInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * User status editing goes through a remote source whose factory takes no arguments.
     */
    fun provideUserStatusEditInfoRepository(): UserStatusEditInfoRepository {
        return UserStatusEditInfoRepository.getInstance(
            UserStatusEditInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * This is the only cache-named source in this object whose factory takes no Application; every
     * other cache source here receives the context.
     */
    fun provideOpenUserEditRepository(): OpenUserEditRepository {
        return OpenUserEditRepository.getInstance(
            OpenUserEditCacheDataSource.getInstance()
        )
    }

    /**
     * The user status inquiry is built from a no-argument remote source.
     */
    fun provideUserStatusInfoRepository(): UserStatusInfoRepository {
        return UserStatusInfoRepository.getInstance(
            UserStatusInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * The QR use start flow uses a single context-free remote source.
     */
    fun provideQrUseStartInfoRepository(): QrUseStartInfoRepository {
        return QrUseStartInfoRepository.getInstance(
            QrUseStartInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * Agreement state updates go through a remote source created without a context.
     */
    fun provideUpdateAgreementStateRepository(): UpdateAgreementStateRepository {
        return UpdateAgreementStateRepository.getInstance(
            UpdateAgreementStateRemoteDataSource.getInstance()
        )
    }

    /**
     * Two-step auth setting uses a no-argument remote factory.
     */
    fun provideTwoStepAuthSetInfoRepository(): TwoStepAuthSetInfoRepository {
        return TwoStepAuthSetInfoRepository.getInstance(
            TwoStepAuthSetInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * Two-step auth application is remote-only and needs no context.
     */
    fun provideTwoStepAuthApplyInfoRepository(): TwoStepAuthApplyInfoRepository {
        return TwoStepAuthApplyInfoRepository.getInstance(
            TwoStepAuthApplyInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * Two-step mail reservation follows the same no-context remote pattern.
     */
    fun provideTwoStepSendMailReserveInfoRepository(): TwoStepSendMailReserveInfoRepository {
        return TwoStepSendMailReserveInfoRepository.getInstance(
            TwoStepSendMailReserveInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * Coupons info is backed by one cache source built from the Application.
     */
    fun provideCouponsInfoRepository(context: Application): CouponsInfoRepository {
        return CouponsInfoRepository.getInstance(CouponsInfoCacheDataSource.getInstance(context))
    }

    /**
     * Quiche info is cache-only and takes the context for that source.
     */
    fun provideQuicheInfoRepository(context: Application): QuicheInfoRepository {
        return QuicheInfoRepository.getInstance(QuicheInfoCacheDataSource.getInstance(context))
    }

    /**
     * Gime info is cache-only and built from the Application.
     */
    fun provideGimeInfoRepository(context: Application): GimeInfoRepository {
        return GimeInfoRepository.getInstance(GimeInfoCacheDataSource.getInstance(context))
    }

    /**
     * The ad recommendation repository is built from a remote source that needs no context.
     */
    fun provideAdGenerationRecommendRepository(): AdGenerationRecommendRepository {
        return AdGenerationRecommendRepository.getInstance(
            AdGenerationRecommendRemoteDataSource.getInstance()
        )
    }

    /**
     * The function name ends in Info, and so does the repository type, but the data source is
     * CokeOnPayCheckRemoteDataSource, without Info.
     */
    fun provideCokeOnPayCheckInfoRepository(): CokeOnPayCheckInfoRepository {
        return CokeOnPayCheckInfoRepository.getInstance(CokeOnPayCheckRemoteDataSource.getInstance())
    }

    /**
     * The execute step has its own repository and remote source, separate from the check provider
     * above.
     */
    fun provideCokeOnPayExecuteRepository(): CokeOnPayExecuteRepository {
        return CokeOnPayExecuteRepository.getInstance(CokeOnPayExecuteRemoteDataSource.getInstance())
    }

    /**
     * The function name includes Info, but it returns GetCampaignHistoryRepository, built from
     * GetCampaignHistoryInfoRemoteDataSource.
     */
    fun provideGetCampaignHistoryInfoRepository(): GetCampaignHistoryRepository {
        return GetCampaignHistoryRepository.getInstance(
            GetCampaignHistoryInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * The virtual screen inquiry is built from a single remote source with no context.
     */
    fun providePonntaVirtualScreenInquiryRepository(): PontaVirtualScreenInquiryRepository {
        return PontaVirtualScreenInquiryRepository.getInstance(PontaVirtualScreenInquiryRemoteDataSource.getInstance())
    }

    /**
     * The remote factory takes no argument while the cache factory takes the Application, so the
     * context is required only for the cache source; they are passed remote first.
     */
    fun providePontaPointUseInquiryInfoRepository(context: Application): PontaPointUseInquiryInfoRepository {
        return PontaPointUseInquiryInfoRepository.getInstance(
            PontaPointUseInquiryInfoRemoteDataSource.getInstance(),
            PontaPointUseInquiryInfoCacheDataSource.getInstance(context)
        )
    }

    /**
     * Point history inquiry is remote-only and context-free.
     */
    fun providePontaPointHistoryInquiryInfoRepository(): PontaPointHistoryInquiryInfoRepository {
        return PontaPointHistoryInquiryInfoRepository.getInstance(
            PontaPointHistoryInquiryInfoRemoteDataSource.getInstance()
        )
    }

    /**
     * Point info is backed only by a cache source that takes the Application.
     */
    fun providePointInfoRepository(context: Application): PointInfoRepository {
        return PointInfoRepository.getInstance(PointInfoCacheDataSource.getInstance(context))
    }

    /**
     * The MynaPoint token repository is built from a remote source created without arguments.
     */
    fun provideMynaPointGetTokenInfoRepository(): MynaPointGetTokenInfoRepository {
        return MynaPointGetTokenInfoRepository.getInstance(MynaPointGetTokenInfoRemoteDataSource.getInstance())
    }

    /**
     * Unlike most remote sources in the second half of this object, the QR screen inquiry's remote
     * factory requires the Application.
     */
    fun provideQrScreenInquiryInfoRepository(context: Application): QrScreenInquiryInfoRepository {
        return QrScreenInquiryInfoRepository.getInstance(
            QrScreenInquiryInfoRemoteDataSource.getInstance(
                context
            )
        )
    }

    /**
     * The function name says AutoChargeInquiry, but it returns AutoChargeUseInquiryInfoRepository,
     * built from AutoChargeUseInquiryRemoteDataSource with the context.
     */
    fun provideAutoChargeInquiryInfoRepository(context: Application): AutoChargeUseInquiryInfoRepository {
        return AutoChargeUseInquiryInfoRepository.getInstance(
            AutoChargeUseInquiryRemoteDataSource.getInstance(context)
        )
    }

    /**
     * Mini app balance inquiry is built from a no-argument remote source.
     */
    fun provideMiniAppBalanceInquiryRepository(): MiniAppBalanceInquiryRepository {
        return MiniAppBalanceInquiryRepository.getInstance(MiniAppBalanceInquiryRemoteDataSource.getInstance())
    }

    /**
     * Both sources here take the Application and are passed remote first, then cache, to match the
     * repository factory's parameter order.
     */
    fun provideMiniAppTopScreenInquiryRepository(context: Application): MiniAppTopScreenInquiryRepository {
        return MiniAppTopScreenInquiryRepository.getInstance(
            MiniAppTopScreenInquiryRemoteDataSource.getInstance(
                context
            ),
            MiniAppTopScreenInquiryCacheDataSource.getInstance(context)
        )
    }
}
