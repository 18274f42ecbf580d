/*
 * Holds three agreement strings and lets them pass through a Parcel. writeToParcel and
 * createFromParcel must keep the same order (code, numeric code, valid flag), because a Parcel
 * hands values back by position, not by name.
 */
package jp.bravovel.wallet.qr.remote.model

import android.os.Parcel
import android.os.Parcelable

data class AgreementInfo(
    val mAgreementCode: String,
    val mAgreementNumCode: String,
    val mValidAgreementFlg: String
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mAgreementCode)
        parcel.writeString(mAgreementNumCode)
        parcel.writeString(mValidAgreementFlg)
    }

    companion object CREATOR: Parcelable.Creator<AgreementInfo> {
        override
        fun createFromParcel(parcel: Parcel): AgreementInfo
                    = AgreementInfo(parcel.readString(),
                                    parcel.readString(),
                                    parcel.readString())

        override
        fun newArray(size: Int) = arrayOfNulls<AgreementInfo>(size)
    }
}
