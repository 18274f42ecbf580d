package jp.bravovel.wallet.db.entity;

/**
 * 詳細情報履歴データテーブル<br>
 */
public class UsageDetailsEntity {

    /**
     * 表示順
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
     * カードタイプ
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
     * 業種(連携先指定値)
     */
    private String businessCategoryId;

    /**
     * 業種カテゴリ―コード
     */
    private String categoryCd;

    /**
     * 補正可否(連携先指定値)
     */
    private String editableFlg;

    /**
     * 業種変更可否(連携先指定値)
     */
    private String categoryEditableFlg;

    /**
     * 内外区分
     */
    private int inOutType;

    /**
     * 履歴更新日時
     */
    private String historyDate;

    /**
     * プロセス名
     */
    private String processName;

    /**
     * 送金フラグ
     */
    private int moneyTransferFlg;

    /**
     * 電話番号
     */
    private String telNo;

    /**
     * メッセージ
     */
    private String message;

    /**
     * 詳細履歴区分
     */
    private String detailType;

    /**
     * 引落区分
     */
    private String paymentKbn;

    /**
     * 備考
     */
    private String notes;

    /**
     * 枝番号
     */
    private String branchNumber;

    /**
     * 精算区分
     */
    private int memberType;

    /**
     * 取消電文発行有
     */
    private String revPayments;

    /**
     * 持込電文発行有
     */
    private String insPayments;

    /**
     * 支払方法
     */
    private String paymentMethod;

    /**
     * プロセス種別名
     */
    private String procTypeName;

    /**
     * 割引額
     */
    private String dscntAmt;

    /**
     * クーポンID
     */
    private String cpnId;

    /**
     * クーポン適用区分
     */
    private int cpnApplyType;

    /**
     * 発生日時
     */
    private String procDtime;

    /**
     * 伝票番号
     */
    private String voucherNo;

    /**
     * 問い合わせ先
     */
    private String inqTo;

    /**
     * 支払情報連番
     */
    private String payInfoNo;

    /**
     * 支払方法コード
     */
    private String paymntMethodCd;

    /**
     * 支払方法名
     */
    private String paymntMethodName;

    /**
     * サービス・決済取引種別
     */
    private String svcPayCmdtyType;

    /**
     * 対象月
     */
    private String targetMonth;

    /**
     * 利用auID Pt
     */
    private String useAuidPt;

    /**
     * 利用Pt
     */
    private String usePt;

    /**
     * コンストラクタ
     */
    public UsageDetailsEntity() {
        // 表示順
        setSeqNo("");

        // 利用日
        setUsedDate("");
        // 利用店舗名
        setUsedStoreName("");
        // 利用金額
        setUsedAmount("");
        // カードタイプ
        setCardType("");
        // ブランドコード
        setBrandCd("");
        // ブランド名
        setBrandName("");
        // 業種カテゴリーID
        setBusinessCategoryId("");
        // 業種カテゴリーコード
        setCategoryCd("");
        // 補正可否
        setEditableFlg("");
        // 業種補正可否
        setCategoryEditableFlg("");
        // 履歴更新日時
        setHistoryDate("");
        // プロセス名
        setProcessName("");
        // 電話番号
        setTelNo("");
        // メッセージ
        setMessage("");

        // 詳細履歴区分
        setDetailType("");

        // 引落区分
        setPaymentKbn("");
        // 備考
        setNotes("");
        // 枝番号
        setBranchNumber("");
        // 精算区分
        setMemberType(-1);
        // 取消電文発行有
        setRevPayments("");
        // 持込電文発行有
        setInsPayments("");
        // 支払方法
        setPaymentMethod("");
        // プロセス種別名
        setProcTypeName("");
        // 割引額
        setDscntAmt("");
        // クーポンID
        setCpnId("");
        // クーポン適用区分
        setCpnApplyType(-1);
        // 発生日時
        setProcDtime("");
        // 伝票番号
        setVoucherNo("");
        // 問い合わせ先
        setInqTo("");
    }

    /**
     * @return 表示順
     */
    public String getSeqNo() {
        // Display order is held as text and is empty by default. Sorting it as a String puts "10"
        // before "9", so compare numerically if order matters.
        return seqNo;
    }

    /**
     * @param seqNo 表示順
     */
    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * @return 利用日
     */
    public String getUsedDate() {
        return usedDate;
    }

    /**
     * @param usedDate 利用日
     */
    public void setUsedDate(String usedDate) {
        this.usedDate = usedDate;
    }

    /**
     * @return 利用店舗名
     */
    public String getUsedStoreName() {
        return usedStoreName;
    }

    /**
     * @param usedStoreName 利用店舗名
     */
    public void setUsedStoreName(String usedStoreName) {
        this.usedStoreName = usedStoreName;
    }

    /**
     * @return 利用金額
     */
    public String getUsedAmount() {
        // The amount is kept as text, "" by default. Long.parseLong("") throws
        // NumberFormatException, so check for empty before parsing.
        return usedAmount;
    }

    /**
     * @param usedAmount 利用金額
     */
    public void setUsedAmount(String usedAmount) {
        this.usedAmount = usedAmount;
    }

    /**
     * @return カードタイプ
     */
    public String getCardType() {
        return cardType;
    }

    /**
     * @param cardType カードタイプ
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * @return brandCd 連携先指定値:ブランドコード
     */
    public String getBrandCd() {
        // Empty by default. The setter stores whatever it is given, null included.
        return brandCd;
    }

    /**
     * @param brandCd 連携先指定値:ブランドコード
     */
    public void setBrandCd(String brandCd) {
        this.brandCd = brandCd;
    }

    /**
     * @return brandName ブランド名/プロセス名
     */
    public String getBrandName() {
        return brandName;
    }

    /**
     * @param brandName ブランド名/プロセス名
     */
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * @return businessCategoryId 連携先指定値:業種カテゴリーID
     */
    public String getBusinessCategoryId() {
        return businessCategoryId;
    }

    /**
     * @param businessCategoryId 連携先指定値:業種カテゴリーID
     */
    public void setBusinessCategoryId(String businessCategoryId) {
        this.businessCategoryId = businessCategoryId;
    }

    /**
     * @return categoryCd 業種カテゴリーコード
     */
    public String getCategoryCd() {
        return categoryCd;
    }

    /**
     * @param categoryCd 業種カテゴリーコード
     */
    public void setCategoryCd(String categoryCd) {
        this.categoryCd = categoryCd;
    }

    /**
     * @return editableFlg 補正可否フラグ
     */
    public String getEditableFlg() {
        // The flags in this class are Strings, "" by default. Compare them as text with the
        // literal on the left so that null does not throw.
        return editableFlg;
    }

    /**
     * @param editableFlg 補正可否フラグ
     */
    public void setEditableFlg(String editableFlg) {
        this.editableFlg = editableFlg;
    }

    /**
     * @return categoryEditableFlg 業種変更可否フラグ
     */
    public String getCategoryEditableFlg() {
        // Same as editableFlg: text, empty by default, not validated.
        return categoryEditableFlg;
    }

    /**
     * @param categoryEditableFlg 業種変更可否フラグ
     */
    public void setCategoryEditableFlg(String categoryEditableFlg) {
        this.categoryEditableFlg = categoryEditableFlg;
    }

    /**
     * @return inOutType 内外区分
     */
    public int getInOutType() {
        // The constructor does not set this, so it starts at the int default of 0, not at -1 like
        // memberType and cpnApplyType.
        return inOutType;
    }

    /**
     * @param inOutType 内外区分
     */
    public void setInOutType(int inOutType) {
        this.inOutType = inOutType;
    }

    /**
     * @return historyDate 履歴更新日時
     */
    public String getHistoryDate() {
        return historyDate;
    }

    /**
     * @param historyDate 履歴更新日時
     */
    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    /**
     * @return processName プロセス名
     */
    public String getProcessName() {
        return processName;
    }

    /**
     * @param processName プロセス名
     */
    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * @return moneyTransferFlg 送金フラグ
     */
    public int getMoneyTransferFlg() {
        // Also left at the int default of 0, so 0 cannot show whether it was set.
        return moneyTransferFlg;
    }

    /**
     * @param moneyTransferFlg 送金フラグ
     */
    public void setMoneyTransferFlg(int moneyTransferFlg) {
        this.moneyTransferFlg = moneyTransferFlg;
    }

    /**
     * @return telNo 電話番号
     */
    public String getTelNo() {
        return telNo;
    }

    /**
     * @param telNo 電話番号
     */
    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    /**
     * @return message メッセージ
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message メッセージ
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return detailType 詳細履歴区分
     */
    public String getDetailType() {
        return detailType;
    }

    /**
     * @param detailType 詳細履歴区分
     */
    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    /**
     * @return paymentKbn 引落区分
     */
    public String getPaymentKbn() {
        return paymentKbn;
    }

    /**
     * @param paymentKbn 引落区分
     */
    public void setPaymentKbn(String paymentKbn) {
        this.paymentKbn = paymentKbn;
    }

    /**
     * @return notes 備考
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @param notes 備考
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return branchNumber 枝番号
     */
    public String getBranchNumber() {
        return branchNumber;
    }

    /**
     * @param branchNumber 枝番号
     */
    public void setBranchNumber(String branchNumber) {
        this.branchNumber = branchNumber;
    }

    /**
     * @return memberType 精算区分
     */
    public int getMemberType() {
        // Defaults to -1, so a 0 is a set value.
        return memberType;
    }

    /**
     * @param memberType 精算区分
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    /**
     * @return revPayments 取消電文発行有
     */
    public String getRevPayments() {
        // "" by default and held as text, not as a boolean.
        return revPayments;
    }

    /**
     * @param revPayments 取消電文発行有
     */
    public void setRevPayments(String revPayments) {
        this.revPayments = revPayments;
    }

    /**
     * @return insPayments 持込電文発行有
     */
    public String getInsPayments() {
        return insPayments;
    }

    /**
     * @param insPayments 持込電文発行有
     */
    public void setInsPayments(String insPayments) {
        this.insPayments = insPayments;
    }

    /**
     * @return paymentMethod 支払方法
     */
    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * @param paymentMethod 支払方法
     */
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * @return payInfoNo 支払情報連番
     */
    public String getPayInfoNo() {
        // The constructor does not set this, so it is null until set, unlike the "" defaults of
        // the earlier fields. The same holds for paymntMethodCd, paymntMethodName,
        // svcPayCmdtyType, targetMonth, useAuidPt and usePt.
        return payInfoNo;
    }

    /**
     * @param payInfoNo 支払情報連番
     */
    public void setPayInfoNo(String payInfoNo) {
        this.payInfoNo = payInfoNo;
    }

    /**
     * @return paymntMethodCd 支払方法コード
     */
    public String getPaymntMethodCd() {
        // Null until set.
        return paymntMethodCd;
    }

    /**
     * @param paymntMethodCd 支払方法コード
     */
    public void setPaymntMethodCd(String paymntMethodCd) {
        this.paymntMethodCd = paymntMethodCd;
    }

    /**
     * @return paymntMethodName 支払方法名
     */
    public String getPaymntMethodName() {
        // Null until set.
        return paymntMethodName;
    }

    /**
     * @param paymntMethodName 支払方法名
     */
    public void setPaymntMethodName(String paymntMethodName) {
        this.paymntMethodName = paymntMethodName;
    }

    /**
     * @return svcPayCmdtyType サービス・決済取引種別
     */
    public String getSvcPayCmdtyType() {
        // Null until set.
        return svcPayCmdtyType;
    }

    /**
     * @param svcPayCmdtyType サービス・決済取引種別
     */
    public void setSvcPayCmdtyType(String svcPayCmdtyType) {
        this.svcPayCmdtyType = svcPayCmdtyType;
    }

    /**
     * @return targetMonth 対象月
     */
    public String getTargetMonth() {
        // Null until set. It is held as text, with no month format check.
        return targetMonth;
    }

    /**
     * @param targetMonth 対象月
     */
    public void setTargetMonth(String targetMonth) {
        this.targetMonth = targetMonth;
    }

    /**
     * @return useAuidPt 利用auID Pt
     */
    public String getUseAuidPt() {
        // A point count held as text and null by default, so check for null before parsing.
        return useAuidPt;
    }

    /**
     * @param useAuidPt 利用auID Pt
     */
    public void setUseAuidPt(String useAuidPt) {
        this.useAuidPt = useAuidPt;
    }

    /**
     * @return usePt 利用Pt
     */
    public String getUsePt() {
        // Same as useAuidPt: text, null by default.
        return usePt;
    }

    /**
     * @param usePt 利用Pt
     */
    public void setUsePt(String usePt) {
        this.usePt = usePt;
    }

    /**
     * @return プロセス種別名
     */
    public String getProcTypeName() {
        return procTypeName;
    }

    /**
     * @param procTypeName プロセス種別名
     */
    public void setProcTypeName(String procTypeName) {
        this.procTypeName = procTypeName;
    }

    /**
     * @return dscntAmt 割引額
     */
    public String getDscntAmt() {
        // The discount is text, "" by default. As with usedAmount, check for empty before parsing.
        return dscntAmt;
    }

    /**
     * @param dscntAmt 割引額
     */
    public void setDscntAmt(String dscntAmt) {
        this.dscntAmt = dscntAmt;
    }

    /**
     * @return cpnId クーポンID
     */
    public String getCpnId() {
        return cpnId;
    }

    /**
     * @param cpnId クーポンID
     */
    public void setCpnId(String cpnId) {
        this.cpnId = cpnId;
    }

    /**
     * @return cpnApplyType クーポン適用区分
     */
    public int getCpnApplyType() {
        // Holds -1 until set. It is an int, unlike the text flags around it.
        return cpnApplyType;
    }

    /**
     * @param cpnApplyType クーポン適用区分
     */
    public void setCpnApplyType(int cpnApplyType) {
        this.cpnApplyType = cpnApplyType;
    }

    /**
     * @return procDtime 発生日時
     */
    public String getProcDtime() {
        // Empty string by default, with no date format check.
        return procDtime;
    }

    /**
     * @param procDtime 発生日時
     */
    public void setProcDtime(String procDtime) {
        this.procDtime = procDtime;
    }

    /**
     * @return voucherNo 伝票番号
     */
    public String getVoucherNo() {
        return voucherNo;
    }

    /**
     * @param voucherNo 伝票番号
     */
    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    /**
     * @return inqTo 問い合わせ先
     */
    public String getInqTo() {
        return inqTo;
    }

    /**
     * @param inqTo 問い合わせ先
     */
    public void setInqTo(String inqTo) {
        this.inqTo = inqTo;
    }
}
