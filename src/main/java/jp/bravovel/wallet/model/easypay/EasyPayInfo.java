/*
 * Bundles the chargeable state, agreement and user info for the payment feature, and reports an
 * error when any of the three is missing.
 */
package jp.bravovel.wallet.model.easypay;

import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable;
import jp.bravovel.wallet.model.BaseParameter;

public class EasyPayInfo extends BaseParameter {
    /**
     * 空のインスタンスを返す。
     *
     * @return 空のインスタンス
     */
    public static EasyPayInfo newInstance() {
        return new EasyPayInfo();
    }

    private EasyPayChargeable chargeable;
    private EasyPayAgreement agreement;
    private EasyPayUserInfo userInfo;

    public EasyPayChargeable getChargeable() {
        return chargeable;
    }

    public void setChargeable(EasyPayChargeable chargeable) {
        this.chargeable = chargeable;
    }

    public EasyPayAgreement getAgreement() {
        return agreement;
    }

    public void setAgreement(EasyPayAgreement agreement) {
        this.agreement = agreement;
    }

    public EasyPayUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(EasyPayUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * A fresh instance from newInstance has all three null and so reports an error. It reports
     * none only after all three setters receive non-null values.
     */
    public boolean isError() {
        return agreement == null || chargeable == null || userInfo == null;
    }
}
