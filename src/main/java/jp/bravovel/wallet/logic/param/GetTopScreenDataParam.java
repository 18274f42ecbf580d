/*
 * Assembles the request parameters for the top-screen data inquiry. Each Builder setter stores its
 * value in a field and appends a key/value pair to one ordered list, writing booleans as "1" or
 * "0". build() runs a check that only logs, then hands every field and that same list to the
 * private constructor, which logs three of the values. Callers read the pairs in setter-call order
 * through getParamList, and thirteen of the boolean flags through their own getters; the string
 * values and the remaining flags are held in fields here but are reachable through the pair list.
 */
package jp.bravovel.wallet.logic.param;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.model.RequestParameter;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

public class GetTopScreenDataParam extends RequestParameter {

    /**
     * Ordered key/value pairs, one per recorded setter call on the Builder; it is the Builder's
     * own list, handed over without copying, and no setter removes or replaces an entry.
     */
    private List<Pair<String, String>> list;

    private boolean userFlg;
    private boolean prepaidFlg;
    private boolean creditFlg;
    private boolean kantanFlg;
    private boolean jBankFlg;
    private boolean pointFlg;
    private boolean staticFlg;
    private boolean campaignFlg;
    private boolean wowPointFlg;
    private boolean convenientFlg;
    private boolean bannerFlg;
    private boolean textAdFlg;
    private boolean appControlFlg;
    private String userStatusCode;
    private boolean userContractAu;
    private boolean qrCodeFlg; // QRコード連携判定フラグ
    private String cid;
    private boolean ignoreFlowLimit;
    private String campaignId;
    private String usePayStatus;
    private boolean appSettingFlg; // APP設定フラグ
    private String auPayRegistDate;
    private String campaignStatusCd;

    /**
     * Private, so instances come only from Builder.build, which passes every field along with the
     * pair list; the fields hold the last value each setter stored, while the list keeps every
     * call.
     */
    private GetTopScreenDataParam(List<Pair<String, String>> list, boolean userFlg, boolean prepaidFlg, boolean creditFlg, boolean kantanFlg, boolean jBankFlg, boolean pointFlg, boolean staticFlg, boolean campaignFlg, boolean wowPointFlg, boolean convenientFlg, boolean bannerFlg, boolean textAdFlg, boolean appControlFlg, String userStatusCode, boolean userContractAu, boolean qrCodeFlg, String cid, boolean ignoreFlowLimit, String campaignId, String usePayStatus, boolean appSettingFlg, String auPayRegistDate, String campaignStatusCd) {
        this.list = list;
        this.userFlg = userFlg;
        this.prepaidFlg = prepaidFlg;
        this.creditFlg = creditFlg;
        this.kantanFlg = kantanFlg;
        this.jBankFlg = jBankFlg;
        this.pointFlg = pointFlg;
        this.staticFlg = staticFlg;
        this.campaignFlg = campaignFlg;
        this.wowPointFlg = wowPointFlg;
        this.convenientFlg = convenientFlg;
        this.bannerFlg = bannerFlg;
        this.textAdFlg = textAdFlg;
        this.appControlFlg = appControlFlg;

        this.userStatusCode = userStatusCode;
        this.userContractAu = userContractAu;

        this.qrCodeFlg = qrCodeFlg;
        this.cid = cid;
        this.ignoreFlowLimit = ignoreFlowLimit;
        this.campaignId = campaignId;
        this.usePayStatus = usePayStatus;
        this.appSettingFlg = appSettingFlg;
        this.auPayRegistDate = auPayRegistDate;
        this.campaignStatusCd = campaignStatusCd;
        // Only these three values are logged; cid is still null here when setCid was never called
        // or was skipped for an empty value.
        LogUtil.d("[TopScreenInquiry] (qrCodeFlg,cid,ignoreFlowLimit)=(%b,%s,%b)", qrCodeFlg, cid, ignoreFlowLimit);
    }

    /**
     * Returns the list itself rather than a copy, so changes made by a caller, or by later setter
     * calls on the Builder that built this object, show up here.
     */
    public List<Pair<String, String>> getParamList() {
        return this.list;
    }


    public boolean isUserFlg() {
        return userFlg;
    }

    public boolean isPrepaidFlg() {
        return prepaidFlg;
    }

    public boolean isCreditFlg() {
        return creditFlg;
    }

    public boolean isKantanFlg() {
        return kantanFlg;
    }

    public boolean isjBankFlg() {
        return jBankFlg;
    }

    public boolean isPointFlg() {
        return pointFlg;
    }

    public boolean isStaticFlg() {
        return staticFlg;
    }

    public boolean isCampaignFlg() {
        return campaignFlg;
    }

    public boolean isWowPointFlg() {
        return wowPointFlg;
    }

    public boolean isConvenientFlg() {
        return convenientFlg;
    }

    public boolean isBannerFlg() {
        return bannerFlg;
    }

    public boolean isTextAdFlg() {
        return textAdFlg;
    }

    public boolean isAppControlFlg() {
        return appControlFlg;
    }

    /**
     * Each setter returns the same Builder for chaining and, apart from the three that skip empty
     * strings, appends a pair on every call, so a setter called twice sends its key twice:
     * setPointFlg(true) then setPointFlg(false) leaves pointFlg false, but the list holds
     * getPointFlg=1 followed by getPointFlg=0.
     */
    public static class Builder {
        /**
         * Starts empty, so a build with no setter calls yields a parameter with an empty pair list
         * and every flag false.
         */
        private List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

        private boolean userFlg;
        private boolean prepaidFlg;
        private boolean creditFlg;
        private boolean kantanFlg;
        private boolean jBankFlg;
        private boolean pointFlg;
        private boolean staticFlg;
        private boolean campaignFlg;
        private boolean wowPointFlg;
        private boolean convenientFlg;
        private boolean bannerFlg;
        private boolean textAdFlg;
        private boolean appControlFlg;
        private String userStatusCode;
        private boolean userContractAu;
        private boolean qrCodeFlg;
        private String cid;
        private boolean ignoreFlowLimit;
        private String campaignId;
        private String usePayStatus;
        private boolean appSettingFlg;
        private String auPayRegistDate;
        private String campaignStatusCd;

        /**
         * The key is the getter-style name getUserFlg rather than the field name, and the flag
         * setters below follow the same pattern of key plus "1" or "0".
         */
        public Builder setUserFlg(boolean userFlg) {
            this.userFlg = userFlg;
            this.list.add(new Pair<String, String>("getUserFlg", this.userFlg ? "1" : "0"));
            return this;
        }

        public Builder setPrepaidFlg(boolean prepaidFlg) {
            this.prepaidFlg = prepaidFlg;
            this.list.add(new Pair<String, String>("getPrepaidFlg", this.prepaidFlg ? "1" : "0"));
            return this;

        }

        public Builder setCreditFlg(boolean creditFlg) {
            this.creditFlg = creditFlg;
            this.list.add(new Pair<String, String>("getCreditFlg", this.creditFlg ? "1" : "0"));
            return this;
        }

        public Builder setKantanFlg(boolean kantanFlg) {
            this.kantanFlg = kantanFlg;
            this.list.add(new Pair<String, String>("getKantanFlg", this.kantanFlg ? "1" : "0"));
            return this;
        }

        /**
         * The key is spelled getJbankFlg with a lowercase b, which differs from the spelling of
         * this method and its field.
         */
        public Builder setJBankFlg(boolean jBankFlg) {
            this.jBankFlg = jBankFlg;
            this.list.add(new Pair<String, String>("getJbankFlg", this.jBankFlg ? "1" : "0"));
            return this;
        }

        public Builder setPointFlg(boolean pointFlg) {
            this.pointFlg = pointFlg;
            this.list.add(new Pair<String, String>("getPointFlg", this.pointFlg ? "1" : "0"));
            return this;
        }

        public Builder setStaticFlg(boolean staticFlg) {
            this.staticFlg = staticFlg;
            this.list.add(new Pair<String, String>("getStaticFlg", this.staticFlg ? "1" : "0"));
            return this;
        }

        public Builder setCampaignFlg(boolean campaignFlg) {
            this.campaignFlg = campaignFlg;
            this.list.add(new Pair<String, String>("getCampaignFlg", this.campaignFlg ? "1" : "0"));
            return this;
        }

        public Builder setWowPointFlg(boolean wowPointFlg) {
            this.wowPointFlg = wowPointFlg;
            this.list.add(new Pair<String, String>("getWowPointFlg", this.wowPointFlg ? "1" : "0"));
            return this;
        }

        public Builder setConvenientFlg(boolean convenientFlg) {
            this.convenientFlg = convenientFlg;
            this.list.add(new Pair<String, String>("getConvenientFlg", this.convenientFlg ? "1" : "0"));
            return this;
        }

        public Builder setBannerFlg(boolean bannerFlg) {
            this.bannerFlg = bannerFlg;
            this.list.add(new Pair<String, String>("getBannerFlg", this.bannerFlg ? "1" : "0"));
            return this;
        }

        public Builder setTextAdFlg(boolean textAdFlg) {
            this.textAdFlg = textAdFlg;
            this.list.add(new Pair<String, String>("getTextAdFlg", this.textAdFlg ? "1" : "0"));
            return this;
        }

        public Builder setAppControlFlg(boolean appControlFlg) {
            this.appControlFlg = appControlFlg;
            this.list.add(new Pair<String, String>("getAppControlFlg", this.appControlFlg ? "1" : "0"));
            return this;
        }

        /**
         * The keys for userStatusCode and userContractAu carry no get prefix, and this setter
         * appends without an emptiness check, so a null or empty code is still added as the pair's
         * value.
         */
        public Builder setUserStatusCode(String userStatusCode) {
            this.userStatusCode = userStatusCode;
            this.list.add(new Pair<String, String>("userStatusCode", this.userStatusCode));
            return this;
        }

        public Builder setUserContractAu(boolean userContractAu) {
            this.userContractAu = userContractAu;
            this.list.add(new Pair<String, String>("userContractAu", this.userContractAu ? "1" : "0"));
            return this;
        }

        public Builder setQrCodeFlg(boolean qrCodeFlg) {
            this.qrCodeFlg = qrCodeFlg;
            this.list.add(new Pair<String, String>("getQrCodeFlg", this.qrCodeFlg ? "1" : "0"));
            return this;
        }

        /**
         * When StrUtil.isEmpty reports the value empty, the call does nothing: no pair is added
         * and the field keeps whatever it held before, null if never set; setCampaignId and
         * setUsePayStatus follow the same rule.
         */
        public Builder setCid(String cid) {
            if (StrUtil.isEmpty(cid)) {
                return this;
            }

            this.cid = cid;
            this.list.add(new Pair<String, String>("cid", this.cid));
            return this;
        }

        public Builder setIgnoreFlowLimit(boolean ignoreFlowLimit) {
            this.ignoreFlowLimit = ignoreFlowLimit;
            this.list.add(new Pair<String, String>("ignoreFlowLimit", this.ignoreFlowLimit ? "1" : "0"));
            return this;
        }

        public Builder setCampaignId(String campaignId) {
            if (StrUtil.isEmpty(campaignId)) {
                return this;
            }

            this.campaignId = campaignId;
            this.list.add(new Pair<String, String>("campaignId", this.campaignId));
            return this;
        }

        /**
         * Because an empty value returns early, usePayStatus stays null unless this setter
         * received a non-empty string, which is exactly the state requiredValidation checks for.
         */
        public Builder setUsePayStatus(String usePayStatus) {
            if (StrUtil.isEmpty(usePayStatus)) {
                return this;
            }

            this.usePayStatus = usePayStatus;
            this.list.add(new Pair<String, String>("usePayStatus", this.usePayStatus));
            return this;
        }

        public Builder setAppSettingFlg(boolean appSettingFlg) {
            this.appSettingFlg = appSettingFlg;
            this.list.add(new Pair<String, String>("getAppSettingFlg", this.appSettingFlg ? "1" : "0"));
            return this;
        }

        /**
         * Like setCampaignStatusCd below, this appends the given string as it is, with no
         * emptiness check, so the value in the pair may be null.
         */
        public Builder setAuPayRegistDate(String auPayRegistDate) {
            this.auPayRegistDate = auPayRegistDate;
            this.list.add(new Pair<String, String>("auPayRegistDate", this.auPayRegistDate));
            return this;
        }

        public Builder setCampaignStatusCd(String campaignStatusCd) {
            this.campaignStatusCd = campaignStatusCd;
            this.list.add(new Pair<String, String>("campaignStatusCd", this.campaignStatusCd));
            return this;
        }

        /**
         * Validation runs first but cannot stop the build, since requiredValidation throws
         * nothing; the result shares this Builder's list instead of copying it.
         */
        public GetTopScreenDataParam build() {
            this.requiredValidation();
            return new GetTopScreenDataParam(this.list, this.userFlg, this.prepaidFlg, this.creditFlg, this.kantanFlg, this.jBankFlg, this.pointFlg, this.staticFlg, this.campaignFlg, this.wowPointFlg, this.convenientFlg, this.bannerFlg, this.textAdFlg, this.appControlFlg, this.userStatusCode, this.userContractAu, this.qrCodeFlg, this.cid, this.ignoreFlowLimit, this.campaignId, this.usePayStatus, this.appSettingFlg, this.auPayRegistDate, this.campaignStatusCd);
        }

        // Banner requests need usePayStatus; a missing value is only logged.
        private void requiredValidation() {
            // Worked case: setBannerFlg(true) with setUsePayStatus("") never stores usePayStatus,
            // so it is null here; an IllegalArgumentException is created and passed to LogUtil.e
            // without being thrown, and build still returns the object. With bannerFlg false the
            // whole check is skipped.
            if (this.bannerFlg) {
                if (this.usePayStatus == null || this.usePayStatus.isEmpty()) {
                    LogUtil.e(new IllegalArgumentException());
                }
            }
        }
    }
}
