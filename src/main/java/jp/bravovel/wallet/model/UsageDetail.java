/*
 * Holds the fields of one usage or history entry as a mutable bean that is built through
 * newInstance and then filled one field at a time through setters. Nearly all values, including
 * amounts, dates and points, are kept as the strings callers supply, with no parsing or checking.
 * The only link between members is setMemberType, which also writes the userKbn label. The order
 * of setMemberType and setUserKbn calls therefore decides which label remains.
 */
package jp.bravovel.wallet.model;

import jp.bravovel.wallet.common.WalletConstants;

/**
 * No constructor is declared, so until a setter runs every String field is null and every int
 * field is 0. Getters return the stored values unchanged.
 */
public class UsageDetail extends BaseParameter {
    /**
     * 支店番号
     */
    private String branchNumber;
    /**
     * 会員区分
     */
    private int    memberType;
    /**
     * 通番
     */
    private String seqNo;
    /**
     * 利用日
     */
    private String usedDate;
    /**
     * 利用店舗名
     */
    private String usedStoreName;
    /**
     * 利用金額
     */
    private String usedAmount;
    /**
     * カード種別
     */
    private String cardType;
    /**
     * ブランドコード
     */
    private String brandCd;
    /**
     * ブランド名
     */
    private String brandName;
    /**
     * 業種ID
     */
    private String businessCategoryId;
    /**
     * カテゴリコード
     */
    private String categoryCd;
    /**
     * 編集可能フラグ
     */
    private String editableFlg;
    /**
     * カテゴリ編集可能フラグ
     */
    private int    categoryEditableFlg;
    /**
     * Like the other int fields below, inOutType reads as 0 when never set, so a caller cannot
     * tell an unset value from an explicit 0.
     */
    private int    inOutType; // 入出金種別
    /**
     * historyDate and processName are kept apart from usedDate and usedStoreName; nothing in this
     * class copies one into the other.
     */
    private String historyDate;
    private String processName;
    private int    moneyTransferFlg; // 送金フラグ
    private String telNo; // 電話番号
    private String message;
    private String detailType; // 履歴種別
    private String paymentKbn; // 支払方法区分
    /**
     * userKbn is written both by its own setter and as a side effect of setMemberType; whichever
     * of the two runs last decides the stored label.
     */
    private String userKbn; // 会員区分名（本会員／家族会員）
    private String notes; // 備考
    private String revPayments;

    private String voucherNo;

    private String insPayments;
    private String paymentMethod; // 支払方法
    private String payInfoNo; // 支払情報番号
    private String paymntMethodCd; // 支払方法コード
    private String paymntMethodName; // 支払方法名称
    private String svcPayCmdtyType; // ｻｰﾋﾞｽ・商品種別
    private String targetMonth; // 対象月
    /**
     * useAuidPt and usePt are held as strings, so any numeric handling of these point values has
     * to happen outside this class.
     */
    private String useAuidPt;
    private String usePt;
    private String procTypeName;
    /**
     * As with usedAmount, the discount amount is stored as text exactly as given, and no sign or
     * format is enforced.
     */
    private String dscntAmt;        // 割引額
    private String cpnId;           // クーポンID

    private int cpnApplyType;
    private String procDtime;

    private String inqTo;

    /**
     * 空のインスタンスを返す。
     *
     * @return 空のインスタンス
     */
    public static UsageDetail newInstance() {
        // Same as the implicit constructor: the returned entry has no fields set, so userKbn stays
        // null until setMemberType or setUserKbn is called.
        return new UsageDetail();
    }

    public String getBranchNumber() {
        return branchNumber;
    }

    public void setBranchNumber(String branchNumber) {
        this.branchNumber = branchNumber;
    }

    /**
     * Returns the raw int; the text form is read through getUserKbn.
     */
    public int getMemberType() {
        return memberType;
    }

    /**
     * Stores the member type and derives the userKbn label from it. A value equal to
     * WalletConstants.FAMILY_TYPE_HNN gives 本会員, and any other value gives 家族会員. For example,
     * calling this with FAMILY_TYPE_HNN and then with any different number leaves userKbn as 家族会員,
     * because each call overwrites the label.
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
        // 0 は本会員、それ以外は家族会員
        this.setUserKbn(memberType == WalletConstants.FAMILY_TYPE_HNN ? "本会員" : "家族会員");
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(String usedDate) {
        this.usedDate = usedDate;
    }

    public String getUsedStoreName() {
        return usedStoreName;
    }

    public void setUsedStoreName(String usedStoreName) {
        this.usedStoreName = usedStoreName;
    }

    public String getUsedAmount() {
        return usedAmount;
    }

    /**
     * The amount is kept verbatim, and a null or empty string is accepted. Callers that sum or
     * compare amounts must parse it themselves.
     */
    public void setUsedAmount(String usedAmount) {
        this.usedAmount = usedAmount;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBrandCd() {
        return brandCd;
    }

    public void setBrandCd(String brandCd) {
        this.brandCd = brandCd;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBusinessCategoryId() {
        return businessCategoryId;
    }

    public void setBusinessCategoryId(String businessCategoryId) {
        this.businessCategoryId = businessCategoryId;
    }

    public String getCategoryCd() {
        return categoryCd;
    }

    public void setCategoryCd(String categoryCd) {
        this.categoryCd = categoryCd;
    }

    public String getEditableFlg() {
        return editableFlg;
    }

    public void setEditableFlg(String editableFlg) {
        this.editableFlg = editableFlg;
    }

    public int getCategoryEditableFlg() {
        return categoryEditableFlg;
    }

    /**
     * Unlike editableFlg, which is a String, this flag is an int, so it defaults to 0 rather than
     * null.
     */
    public void setCategoryEditableFlg(int categoryEditableFlg) {
        this.categoryEditableFlg = categoryEditableFlg;
    }

    public int getInOutType() {
        return inOutType;
    }

    public void setInOutType(int inOutType) {
        this.inOutType = inOutType;
    }


    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public int getMoneyTransferFlg() {
        return moneyTransferFlg;
    }

    public void setMoneyTransferFlg(int moneyTransferFlg) {
        this.moneyTransferFlg = moneyTransferFlg;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getPaymentKbn() {
        return paymentKbn;
    }

    public void setPaymentKbn(String paymentKbn) {
        this.paymentKbn = paymentKbn;
    }

    public String getUserKbn() {
        return userKbn;
    }

    /**
     * A label set here before setMemberType is replaced by the derived label; to keep a custom
     * label, call this after setMemberType.
     */
    public void setUserKbn(String userKbn) {
        this.userKbn = userKbn;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRevPayments() {
        return revPayments;
    }

    public void setRevPayments(String revPayments) {
        this.revPayments = revPayments;
    }

    public String getInsPayments() {
        return insPayments;
    }

    public void setInsPayments(String insPayments) {
        this.insPayments = insPayments;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPayInfoNo() {
        return payInfoNo;
    }

    public void setPayInfoNo(String payInfoNo) {
        this.payInfoNo = payInfoNo;
    }

    public String getPaymntMethodCd() {
        return paymntMethodCd;
    }

    public void setPaymntMethodCd(String paymntMethodCd) {
        this.paymntMethodCd = paymntMethodCd;
    }

    public String getPaymntMethodName() {
        return paymntMethodName;
    }

    public void setPaymntMethodName(String paymntMethodName) {
        this.paymntMethodName = paymntMethodName;
    }

    public String getSvcPayCmdtyType() {
        return svcPayCmdtyType;
    }

    public void setSvcPayCmdtyType(String svcPayCmdtyType) {
        this.svcPayCmdtyType = svcPayCmdtyType;
    }

    public String getTargetMonth() {
        return targetMonth;
    }

    public void setTargetMonth(String targetMonth) {
        this.targetMonth = targetMonth;
    }

    public String getUseAuidPt() {
        return useAuidPt;
    }

    public void setUseAuidPt(String useAuidPt) {
        this.useAuidPt = useAuidPt;
    }

    public String getUsePt() {
        return usePt;
    }

    public void setUsePt(String usePt) {
        this.usePt = usePt;
    }

    public String getProcTypeName() {
        return procTypeName;
    }

    public void setProcTypeName(String procTypeName) {
        this.procTypeName = procTypeName;
    }

    public String getDscntAmt() {
        return dscntAmt;
    }

    public void setDscntAmt(String dscntAmt) {
        this.dscntAmt = dscntAmt;
    }

    public String getCpnId() {
        return cpnId;
    }

    public void setCpnId(String cpnId) {
        this.cpnId = cpnId;
    }

    /**
     * Returns 0 when no value has been set, since the field is an int with no initializer.
     */
    public int getCpnApplyType() {
        return cpnApplyType;
    }

    public void setCpnApplyType(int cpnApplyType) {
        this.cpnApplyType = cpnApplyType;
    }

    public String getProcDtime() {
        return procDtime;
    }

    /**
     * Stored as the raw string; this class neither parses nor validates the date-time.
     */
    public void setProcDtime(String procDtime) {
        this.procDtime = procDtime;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getInqTo() {
        return inqTo;
    }

    public void setInqTo(String inqTo) {
        this.inqTo = inqTo;
    }
}
