/*
 * Reads and rewrites the UsageDetails table of the app's SQLite database, asking DbManager for a
 * database on each call. Query methods build SQL strings, run them, and copy cursor columns by
 * position into UsageDetail objects, or into KeyValuePair entries that hold a group name and its
 * summed usedAmount as a string. Rows are filtered or grouped by brand name, by business category
 * (joined through BusinessCategory) or by large category (joined through Category). They are
 * narrowed by cardType, by memberType for cardType 1 when isMemberFlag is set, and by inOutType
 * when it is above zero. Each read logs any exception and returns an empty list, a blank record or
 * an empty string, closing its cursor in finally; refreshCardUsageHistList replaces the whole
 * table inside one transaction, and delete clears it.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.adapter.KeyValuePair;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.entity.UsageDetailsEntity;
import jp.bravovel.wallet.model.UsageDetail;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 履歴一覧の管理クラス。
 */
public class UsageDetailsDao {
    /** DBマネージャ. */
    private DbManager mDbManager;
    /** 共有キー: SEQ番号 */
    private static final String COLUMN_SEQ_NO = "seqNo";
    /** 共有キー: 明細区分 */
    private static final String COLUMN_DETAIL_TYPE = "detailType";
    /** 共有キー: 利用日 */
    private static final String COLUMN_USED_DATE = "usedDate";
    /** 共有キー: 決済区分 */
    private static final String COLUMN_PAYMENT_KBN = "paymentKbn";
    /** 共有キー: 備考情報 */
    private static final String COLUMN_NOTES = "notes";
    /** 共有キー: 店舗名 */
    private static final String COLUMN_USED_STORE_NAME = "usedStoreName";
    /** 共有キー: お取扱い枝番 */
    private static final String COLUMN_BRANCH_NUMBER = "branchNumber";
    /** 共有キー: 利用金額 */
    private static final String COLUMN_USED_AMOUNT = "usedAmount";
    /** 共有キー: 会員種別 */
    private static final String COLUMN_MEMBER_TYPE = "memberType";
    /** 共有キー: カード種別 */
    private static final String COLUMN_CARD_TYPE = "cardType";
    /** 共有キー: リボ払い */
    private static final String COLUMN_REV_PAYMENTS = "revPayments";
    /** 共有キー: 分割払い */
    private static final String COLUMN_INS_PAYMENTS = "insPayments";
    /** 共有キー: ブランドコード */
    private static final String COLUMN_BRAND_CD = "brandCd";
    /** 共有キー: ブランド名 */
    private static final String COLUMN_BRAND_NAME = "brandName";
    /** 共有キー: 支払い方法 */
    private static final String COLUMN_PAYMENT_METHOD = "paymentMethod";
    /** 共有キー: 業種ID */
    private static final String COLUMN_BUSINESS_CATEGORY_ID = "businessCategoryId";
    /** 共有キー: 請求月 */
    private static final String COLUMN_TARGET_MONTH = "targetMonth";
    /** 共有キー: カテゴリーコード */
    private static final String COLUMN_CATEGORY_CD = "categoryCd";
    /** 共有キー: 利用ポイント */
    private static final String COLUMN_USE_PT = "usePt";
    /** 共有キー: 利用auIDポイント */
    private static final String COLUMN_USE_AU_ID_PT = "useAuidPt";
    /** 共有キー: 編集可否フラグ */
    private static final String COLUMN_EDITABLE_FLG = "editableFlg";
    /** 共有キー: 編集可否フラグ:カテゴリ */
    private static final String COLUMN_CATEGORY_EDITABLE_FLG = "categoryEditableFlg";
    /** 共有キー: 入出金種別 */
    private static final String COLUMN_IN_OUT_TYPE = "inOutType";
    /** 共有キー: 履歴日付 */
    private static final String COLUMN_HISTORY_DATE = "history_date";
    /** 共有キー: 処理名 */
    private static final String COLUMN_PROCESS_NAME = "process_name";
    /** 共有キー: 立替送金フラグ */
    private static final String COLUMN_MONEY_TRANSFER_FLG = "moneyTransferFlg";
    /** 共有キー: 電話番号 */
    private static final String COLUMN_TEL_NO = "telNo";
    /** 共有キー: メッセージ */
    private static final String COLUMN_MESSAGE = "message";
    /** 共有キー: サービス料金類別 */
    private static final String COLUMN_SVC_PAY_CMDTY_TYPE = "svcPayCmdtyType";
    /** 共有キー: 支払方法コード */
    private static final String COLUMN_PAYMNT_METHOD_CD = "paymntMethodCd";
    /** 共有キー: 支払方法名称 */
    private static final String COLUMN_PAYMNT_METHOD_NAME = "paymntMethodName";
    /** 共有キー: 支払情報番号 */
    private static final String COLUMN_PAY_INFO_NO = "payInfoNo";
    /** 共有キー: 手続き区分名称 */
    private static final String COLUMN_PROC_TYPE_NAME = "procTypeName";
    /** 共有キー: 割引額 */
    private static final String COLUMN_DSCNT_AMT = "dscntAmt";
    /** 共有キー: クーポンID */
    private static final String COLUMN_CPN_ID = "cpnId";
    /** 共有キー: クーポン適用区分 */
    private static final String COLUMN_CPN_APPLY_TYPE = "cpnApplyType";
    /** 共有キー: 手続き日時 */
    private static final String COLUMN_PROC_DTIME = "procDtime";
    /** 共有キー: 伝票番号 */
    private static final String COLUMN_VOUCHER_NO = "voucherNo";
    /** 共有キー: 照会先 */
    private static final String COLUMN_INQ_TO = "inqTo";
    /** 履歴管理テーブル. */
    public static final String TABLE_NAME = "UsageDetails";

    /** 履歴の列名の配列. */
    private static final String[] COLUMNS = {
        COLUMN_SEQ_NO,
        COLUMN_USED_DATE,
        COLUMN_USED_STORE_NAME,
        COLUMN_USED_AMOUNT,
        COLUMN_CARD_TYPE,
        COLUMN_BRAND_CD,
        COLUMN_BRAND_NAME,
        COLUMN_BUSINESS_CATEGORY_ID,
        COLUMN_CATEGORY_CD,
        COLUMN_EDITABLE_FLG,
        COLUMN_CATEGORY_EDITABLE_FLG,
        COLUMN_IN_OUT_TYPE,
        COLUMN_HISTORY_DATE,
        COLUMN_PROCESS_NAME,
        COLUMN_MONEY_TRANSFER_FLG,
        COLUMN_TEL_NO,
        COLUMN_MESSAGE,
        COLUMN_DETAIL_TYPE,
        COLUMN_PAYMENT_KBN,
        COLUMN_NOTES,
        COLUMN_BRANCH_NUMBER,
        COLUMN_MEMBER_TYPE,
        COLUMN_REV_PAYMENTS,
        COLUMN_INS_PAYMENTS,
        COLUMN_PAYMENT_METHOD,
        COLUMN_TARGET_MONTH,
        COLUMN_USE_PT,
        COLUMN_USE_AU_ID_PT,
        COLUMN_SVC_PAY_CMDTY_TYPE,
        COLUMN_PAYMNT_METHOD_CD,
        COLUMN_PAYMNT_METHOD_NAME,
        COLUMN_PAY_INFO_NO,
        COLUMN_PROC_TYPE_NAME,
        COLUMN_DSCNT_AMT,
        COLUMN_CPN_ID,
        COLUMN_CPN_APPLY_TYPE,
        COLUMN_PROC_DTIME,
        COLUMN_VOUCHER_NO,
        COLUMN_INQ_TO,
    };

    /**
     * コンストラクタ.
     * @param dbManager DBマネージャ
     */
    public UsageDetailsDao(DbManager dbManager) {
        // Only the manager is kept. Each method asks it for a readable or writable database when
        // it runs, so no cursor outlives a call.
        mDbManager = dbManager;
    }

    /**
     * カードブランドコードの取得.
     * @param brandName ブランド名
     * @return brandCd カードブランドコード
     */
    public String getBrandCd(String brandName) {
        // The empty string is the result both when no row has this brand name and when the query
        // fails, so the return value alone does not tell a missing brand from an error.
        String brandCd = "";
        Cursor mCursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // The brand name is bound to the single placeholder rather than spliced into the text,
            // so quotes inside a name cannot change the statement.
            final String sql = COLUMN_BRAND_NAME + "=?";
            String[] args = new String[]{brandName};

            // All columns of COLUMNS are requested although only one is read. The index used below
            // therefore depends on the order of that array, where position 5 is brandCd (seqNo 0,
            // usedDate 1, usedStoreName 2, usedAmount 3, cardType 4). Inserting or moving an entry
            // ahead of brandCd in COLUMNS would make this method silently return another column.
            mCursor = db.query(TABLE_NAME, COLUMNS, sql, args, null, null, null);

            // When several rows share the brand name, only the first row the cursor yields is
            // used. There is no ORDER BY, so the result is only stable when all such rows carry
            // the same brandCd.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                brandCd = mCursor.getString(5);
            }
        } catch (Exception e) {
            // Any failure, from opening the database to reading the column, is logged and
            // swallowed, and brandCd still holds its empty default.
            LogUtil.e(e);
        } finally {
            // Closing in finally releases the cursor on every path, including after a caught
            // exception; the database handle itself is not closed here.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return brandCd;
    }

    /**
     * カードヒストリーリストの取得.
     *
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 履歴情報
     */
    public List<UsageDetail> getUsageDetailList(final int inOutType) {
        // The list is created before the try so callers always receive a non-null list. It is
        // empty when nothing matches or the query fails, and it holds the rows read so far if an
        // exception interrupts the loop below.
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // The order of names in this SELECT fixes the cursor indices read below, from seqNo at
            // 0 to inqTo at 34, so a column added or moved here must be matched in the getter
            // calls. This list of 35 columns leaves out categoryEditableFlg, moneyTransferFlg,
            // telNo and message, so list entries never get those fields. Its indices also differ
            // from getUsageDetail, where index 10 is categoryEditableFlg rather than inOutType.
            String sql = "SELECT " + COLUMN_SEQ_NO + ","
                    + COLUMN_USED_DATE + ","
                    + COLUMN_USED_STORE_NAME + ","
                    + COLUMN_USED_AMOUNT + ","
                    + COLUMN_CARD_TYPE + ","
                    + COLUMN_BRAND_CD + ","
                    + COLUMN_BRAND_NAME + ","
                    + COLUMN_BUSINESS_CATEGORY_ID + ","
                    + COLUMN_CATEGORY_CD + ","
                    + COLUMN_EDITABLE_FLG + ","
                    + COLUMN_IN_OUT_TYPE + ","
                    + COLUMN_HISTORY_DATE + ","
                    + COLUMN_PROCESS_NAME + ","
                    + COLUMN_DETAIL_TYPE + ","
                    + COLUMN_PAYMENT_KBN + ","
                    + COLUMN_NOTES + ","
                    + COLUMN_BRANCH_NUMBER + ","
                    + COLUMN_MEMBER_TYPE + ","
                    + COLUMN_REV_PAYMENTS + ","
                    + COLUMN_INS_PAYMENTS + ","
                    + COLUMN_PAYMENT_METHOD + ","
                    + COLUMN_TARGET_MONTH + ","
                    + COLUMN_USE_PT + ","
                    + COLUMN_USE_AU_ID_PT + ","
                    + COLUMN_SVC_PAY_CMDTY_TYPE + ","
                    + COLUMN_PAYMNT_METHOD_CD + ","
                    + COLUMN_PAYMNT_METHOD_NAME + ","
                    + COLUMN_PAY_INFO_NO + ","
                    + COLUMN_PROC_TYPE_NAME + ","
                    + COLUMN_DSCNT_AMT + ","
                    + COLUMN_CPN_ID + ","
                    + COLUMN_CPN_APPLY_TYPE + ","
                    + COLUMN_PROC_DTIME + ","
                    + COLUMN_VOUCHER_NO + ","
                    + COLUMN_INQ_TO
                    + " FROM " + TABLE_NAME + " ";
            // Zero or a negative value means no filter. Because inOutType is an int and must be
            // positive here, only digits are appended: for example, 2 yields "WHERE inOutType = 2
            // ", and the trailing space keeps the statement well formed.
            if (inOutType > 0) {
                sql += "WHERE " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " ";
            }
            // No arguments are bound because the only variable part is the integer above. The
            // statement has no ORDER BY, so list order is whatever SQLite produces.
            mCursor = db.rawQuery(sql, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                // A new cursor sits before the first row, so the first moveToNext lands on row
                // one, and the loop ends when moveToNext returns false after the last row.
                while (mCursor.moveToNext()) {
                    // A fresh object is created per row; reusing one would leave every list entry
                    // pointing at the last row's values.
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setSeqNo(mCursor.getString(0));
                    usageDetail.setUsedDate(mCursor.getString(1));
                    usageDetail.setUsedStoreName(mCursor.getString(2));
                    usageDetail.setUsedAmount(mCursor.getString(3));
                    usageDetail.setCardType(mCursor.getString(4));
                    usageDetail.setBrandCd(mCursor.getString(5));
                    usageDetail.setBrandName(mCursor.getString(6));
                    usageDetail.setBusinessCategoryId(mCursor.getString(7));
                    usageDetail.setCategoryCd(mCursor.getString(8));
                    usageDetail.setEditableFlg(mCursor.getString(9));
                    // Index 10 is inOutType in this query and is read with getInt. memberType at
                    // 17 and cpnApplyType at 31 are also read with getInt; every other column is
                    // read as a string.
                    usageDetail.setInOutType(mCursor.getInt(10));
                    usageDetail.setHistoryDate(mCursor.getString(11));
                    usageDetail.setProcessName(mCursor.getString(12));
                    usageDetail.setDetailType(mCursor.getString(13));
                    usageDetail.setPaymentKbn(mCursor.getString(14));
                    usageDetail.setNotes(mCursor.getString(15));
                    usageDetail.setBranchNumber(mCursor.getString(16));
                    usageDetail.setMemberType(mCursor.getInt(17));
                    usageDetail.setRevPayments(mCursor.getString(18));
                    usageDetail.setInsPayments(mCursor.getString(19));
                    usageDetail.setPaymentMethod(mCursor.getString(20));
                    usageDetail.setTargetMonth(mCursor.getString(21));
                    usageDetail.setUsePt(mCursor.getString(22));
                    usageDetail.setUseAuidPt(mCursor.getString(23));
                    usageDetail.setSvcPayCmdtyType(mCursor.getString(24));
                    usageDetail.setPaymntMethodCd(mCursor.getString(25));
                    usageDetail.setPaymntMethodName(mCursor.getString(26));
                    usageDetail.setPayInfoNo(mCursor.getString(27));
                    usageDetail.setProcTypeName(mCursor.getString(28));
                    usageDetail.setDscntAmt(mCursor.getString(29));
                    usageDetail.setCpnId(mCursor.getString(30));
                    usageDetail.setCpnApplyType(mCursor.getInt(31));
                    usageDetail.setProcDtime(mCursor.getString(32));
                    usageDetail.setVoucherNo(mCursor.getString(33));
                    usageDetail.setInqTo(mCursor.getString(34));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown. The list returned afterwards may be empty or partial,
            // and the caller gets no other sign that the read failed.
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /**
     * 利用明細情報の取得.
     * @param seqNo seqno
     * @return 利用明細情報
     */
    public UsageDetail getUsageDetail(String seqNo) {
        // The record exists before the query runs. When no row has this seqNo, or the query fails,
        // the caller gets a UsageDetail with nothing filled from the table rather than null.
        UsageDetail usageDetail = UsageDetail.newInstance();
        Cursor mCursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // These 38 columns define the indices read below, from seqNo at 0 to inqTo at 37.
            // Unlike the list query, this one includes categoryEditableFlg, moneyTransferFlg,
            // telNo and message but omits inOutType, so the returned record's inOutType is not set
            // from the table. The table is aliased u only for the WHERE clause; the bare names in
            // the select list refer to the same single table.
            String sql = "SELECT " + COLUMN_SEQ_NO + ","
                    + COLUMN_USED_DATE + ","
                    + COLUMN_USED_STORE_NAME + ","
                    + COLUMN_USED_AMOUNT + ","
                    + COLUMN_CARD_TYPE + ","
                    + COLUMN_BRAND_CD + ","
                    + COLUMN_BRAND_NAME + ","
                    + COLUMN_BUSINESS_CATEGORY_ID + ","
                    + COLUMN_CATEGORY_CD + ","
                    + COLUMN_EDITABLE_FLG + ","
                    + COLUMN_CATEGORY_EDITABLE_FLG + ","
                    + COLUMN_HISTORY_DATE + ","
                    + COLUMN_PROCESS_NAME + ","
                    + COLUMN_MONEY_TRANSFER_FLG + ","
                    + COLUMN_TEL_NO + ","
                    + COLUMN_MESSAGE + ","
                    + COLUMN_DETAIL_TYPE + ","
                    + COLUMN_PAYMENT_KBN + ","
                    + COLUMN_NOTES + ","
                    + COLUMN_BRANCH_NUMBER + ","
                    + COLUMN_MEMBER_TYPE + ","
                    + COLUMN_REV_PAYMENTS + ","
                    + COLUMN_INS_PAYMENTS + ","
                    + COLUMN_PAYMENT_METHOD + ","
                    + COLUMN_TARGET_MONTH + ","
                    + COLUMN_USE_PT + ","
                    + COLUMN_USE_AU_ID_PT + ","
                    + COLUMN_SVC_PAY_CMDTY_TYPE + ","
                    + COLUMN_PAYMNT_METHOD_CD + ","
                    + COLUMN_PAYMNT_METHOD_NAME + ","
                    + COLUMN_PAY_INFO_NO + ","
                    + COLUMN_PROC_TYPE_NAME + ","
                    + COLUMN_DSCNT_AMT + ","
                    + COLUMN_CPN_ID + ","
                    + COLUMN_CPN_APPLY_TYPE + ","
                    + COLUMN_PROC_DTIME + ","
                    + COLUMN_VOUCHER_NO + ","
                    + COLUMN_INQ_TO
                    + " FROM " + TABLE_NAME + " "
                    + "u "
                    + " WHERE u." + COLUMN_SEQ_NO + " = ?;";
            // seqNo is bound to the one placeholder, so the value is compared as given, not
            // spliced into the SQL text.
            String[] args = new String[]{seqNo};

            mCursor = db.rawQuery(sql, args);

            // Only the first matching row is copied; if seqNo is not unique in the table, later
            // rows with it are ignored.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                usageDetail.setSeqNo(mCursor.getString(0));
                usageDetail.setUsedDate(mCursor.getString(1));
                usageDetail.setUsedStoreName(mCursor.getString(2));
                usageDetail.setUsedAmount(mCursor.getString(3));
                usageDetail.setCardType(mCursor.getString(4));
                usageDetail.setBrandCd(mCursor.getString(5));
                usageDetail.setBrandName(mCursor.getString(6));
                usageDetail.setBusinessCategoryId(mCursor.getString(7));
                usageDetail.setCategoryCd(mCursor.getString(8));
                usageDetail.setEditableFlg(mCursor.getString(9));
                // categoryEditableFlg here and moneyTransferFlg at 13 are read with getInt, as are
                // memberType at 20 and cpnApplyType at 34; every other index is read as a string.
                usageDetail.setCategoryEditableFlg(mCursor.getInt(10));
                usageDetail.setHistoryDate(mCursor.getString(11));
                usageDetail.setProcessName(mCursor.getString(12));
                usageDetail.setMoneyTransferFlg(mCursor.getInt(13));
                usageDetail.setTelNo(mCursor.getString(14));
                usageDetail.setMessage(mCursor.getString(15));
                usageDetail.setDetailType(mCursor.getString(16));
                usageDetail.setPaymentKbn(mCursor.getString(17));
                usageDetail.setNotes(mCursor.getString(18));
                usageDetail.setBranchNumber(mCursor.getString(19));
                usageDetail.setMemberType(mCursor.getInt(20));
                usageDetail.setRevPayments(mCursor.getString(21));
                usageDetail.setInsPayments(mCursor.getString(22));
                usageDetail.setPaymentMethod(mCursor.getString(23));
                usageDetail.setTargetMonth(mCursor.getString(24));
                usageDetail.setUsePt(mCursor.getString(25));
                usageDetail.setUseAuidPt(mCursor.getString(26));
                usageDetail.setSvcPayCmdtyType(mCursor.getString(27));
                usageDetail.setPaymntMethodCd(mCursor.getString(28));
                usageDetail.setPaymntMethodName(mCursor.getString(29));
                usageDetail.setPayInfoNo(mCursor.getString(30));
                usageDetail.setProcTypeName(mCursor.getString(31));
                usageDetail.setDscntAmt(mCursor.getString(32));
                usageDetail.setCpnId(mCursor.getString(33));
                usageDetail.setCpnApplyType(mCursor.getInt(34));
                usageDetail.setProcDtime(mCursor.getString(35));
                usageDetail.setVoucherNo(mCursor.getString(36));
                usageDetail.setInqTo(mCursor.getString(37));
            }
        } catch (Exception e) {
            // A failure leaves the record partly or wholly blank and only logs the exception.
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetail;
    }

    /** 利用明細：ブランド別詳細[ヒストリー] */
    public List<UsageDetail> getUsageDetailsFromBrandName(boolean isMemberFlag, String brandName, int inOutType) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // This is an AND clause because the query already has a WHERE on brand name, and it is
            // empty when inOutType is zero or less. For inOutType 1 it reads "AND inOutType = 1 ",
            // placed before the member test or before ORDER BY.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // メンバーカードのみの場合
            String sql = isMemberFlag
                    ? "SELECT u." + COLUMN_USED_DATE + ", "
                            + "u." + COLUMN_USED_STORE_NAME + ", "
                            + "u." + COLUMN_USED_AMOUNT + ", "
                            + "u." + COLUMN_CARD_TYPE + ","
                            + " u." + COLUMN_PAYMENT_METHOD
                            + " FROM " + TABLE_NAME + " u"
                            + " WHERE u." + COLUMN_BRAND_NAME + " = ? "
                            + inOutQuery
                            + "AND ((u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1)"
                            + " OR (u." + COLUMN_CARD_TYPE + " <> 1))"
                            + " ORDER BY u." + COLUMN_USED_DATE + " DESC;"
                    : "SELECT u." + COLUMN_USED_DATE + ", "
                            + "u." + COLUMN_USED_STORE_NAME + ", "
                            + "u." + COLUMN_USED_AMOUNT + ", "
                            + "u." + COLUMN_CARD_TYPE + ","
                            + " u." + COLUMN_PAYMENT_METHOD
                            + " FROM " + TABLE_NAME + " u"
                            + " WHERE u." + COLUMN_BRAND_NAME + " = ? "
                            + inOutQuery
                            + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            // Both forms of the query above have one placeholder, for the brand name. With
            // isMemberFlag set, they keep every row whose cardType is a value other than 1, and
            // among cardType 1 rows only those with memberType 0. So a row with cardType 1 and
            // memberType 1 is dropped, while a row with cardType 3 and memberType 1 is kept.
            // Without the flag no memberType test is made. Both sort by usedDate descending, as
            // SQLite compares the stored values.
            String[] args = new String[]{brandName};

            mCursor = db.rawQuery(sql, args);
            // Only the five selected columns are copied: usedDate, usedStoreName, usedAmount,
            // cardType and paymentMethod. Other fields of each UsageDetail keep whatever
            // newInstance gives them, so these entries are not complete records.
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            // On failure, the list returned holds the rows added before the error, or none.
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /** 利用明細：業種別詳細[ヒストリー] */
    public List<UsageDetail> getUsageDetailsFromBizCategory(boolean isMemberFlag, String businessCategoryName, int inOutType) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // This is the same AND clause as in the brand query. The member form places it after
            // the member test and the plain form right after the name test; both positions work
            // because both sit between WHERE and ORDER BY.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // メンバーカードのみの場合
            String sql = isMemberFlag ? "SELECT u." + COLUMN_USED_DATE + ", "
                                    + "u." + COLUMN_USED_STORE_NAME + ", "
                                    + "u." + COLUMN_USED_AMOUNT + ", "
                                    + "u." + COLUMN_CARD_TYPE + ","
                                    + " u." + COLUMN_PAYMENT_METHOD
                                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                                    + "BusinessCategory b ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                                    + " WHERE b.businessCategoryName = ? "
                                    + "AND ((u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1)"
                                    + " OR (u." + COLUMN_CARD_TYPE + " <> 1)) "
                                    + inOutQuery
                                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;"
                                    : "SELECT u." + COLUMN_USED_DATE + ", "
                                    + "u." + COLUMN_USED_STORE_NAME + ", "
                                    + "u." + COLUMN_USED_AMOUNT + ", "
                                    + "u." + COLUMN_CARD_TYPE + ","
                                    + " u." + COLUMN_PAYMENT_METHOD
                                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                                    + "BusinessCategory b ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                                    + " WHERE b.businessCategoryName = ? "
                                    + inOutQuery
                                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            // Bound to b.businessCategoryName. The INNER JOIN keeps only usage rows whose
            // businessCategoryId has a BusinessCategory row, so rows with an id absent from that
            // table never appear. If two categories share a name, rows of both are returned.
            String[] args = new String[]{businessCategoryName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    // Same five-column mapping as the brand list; the indices follow the shared
                    // SELECT prefix, so any change to that prefix must be made in every query that
                    // shares it.
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /** 利用明細：カテゴリ別詳細[ヒストリー] */
    public List<UsageDetail> getUsageDetailsFromCategory(boolean isMemberFlag, String categoryLargeName, int inOutType) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // Prefixed with AND because the inOut test follows the category-name condition, and
            // also the member condition when that is present.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // メンバーカードのみの場合
            String sql = isMemberFlag ? "SELECT u." + COLUMN_USED_DATE + ", "
                                    + "u." + COLUMN_USED_STORE_NAME + ", "
                                    + "u." + COLUMN_USED_AMOUNT + ", "
                                    + "u." + COLUMN_CARD_TYPE + ","
                                    + " u." + COLUMN_PAYMENT_METHOD
                                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                                    + "Category c ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                                    + " WHERE c.categoryLargeName = ? "
                                    + "AND ((u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1)"
                                    + " OR (u." + COLUMN_CARD_TYPE + " <> 1)) "
                                    + inOutQuery
                                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;"
                                    : "SELECT u." + COLUMN_USED_DATE + ", "
                                    + "u." + COLUMN_USED_STORE_NAME + ", "
                                    + "u." + COLUMN_USED_AMOUNT + ", "
                                    + "u." + COLUMN_CARD_TYPE + ","
                                    + " u." + COLUMN_PAYMENT_METHOD
                                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                                    + "Category c ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                                    + " WHERE c.categoryLargeName = ? "
                                    + inOutQuery
                                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            // Bound to c.categoryLargeName. Usage rows are matched to Category by categoryCd, so
            // every category code sharing this large name contributes its rows, and usage rows
            // whose code has no Category row are dropped by the INNER JOIN.
            String[] args = new String[]{categoryLargeName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            // Logged only; the caller sees an empty or partial list, exactly as for a category
            // with no rows.
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /** プリペイド一覧 */
    // [利用明細] ブランド別詳細
    public List<UsageDetail> getUsageDetailsPrepaidFromBrandName(String brandName, int inOutType) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // Empty when inOutType is zero or less; otherwise an AND clause spliced into sql2
            // between the cardType test and ORDER BY.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // This is the first half of the statement: the five display columns and the brand-name
            // match. It ends in a space so that sql2 can be appended directly.
            final String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                    + "u." + COLUMN_USED_STORE_NAME + ", "
                    + "u." + COLUMN_USED_AMOUNT + ", "
                    + "u." + COLUMN_CARD_TYPE + ","
                    + " u." + COLUMN_PAYMENT_METHOD
                    + " FROM " + TABLE_NAME + " u"
                    + " WHERE u." + COLUMN_BRAND_NAME + " = ? ";
            // Keeps only rows with cardType 0, 2 or 6, with no memberType test. The parentheses
            // matter: without them the OR terms would stand apart from the brand-name condition
            // and return cardType 2 and 6 rows of every brand. The optional inOut clause comes
            // next, and ORDER BY stays last.
            final String sql2 = "AND (u." + COLUMN_CARD_TYPE + " = 0"
                    + " OR u." + COLUMN_CARD_TYPE + " = 2 OR u." + COLUMN_CARD_TYPE + " = 6) "
                    + inOutQuery
                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            String[] args = new String[]{brandName};
            // The two halves are joined here, and the single placeholder, which is in the first
            // half, takes brandName.
            mCursor = db.rawQuery(sql + sql2, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    // [利用明細] 業種別詳細
    public List<UsageDetail> getUsageDetailsPrepaidFromBizCategory(String businessCategoryName, int inOutType) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // Joins BusinessCategory so the filter can use the category name instead of the id
            // stored on each usage row; rows with an unknown id are dropped by the INNER JOIN.
            final String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                    + "u." + COLUMN_USED_STORE_NAME + ", "
                    + "u." + COLUMN_USED_AMOUNT + ", "
                    + "u." + COLUMN_CARD_TYPE + ","
                    + " u." + COLUMN_PAYMENT_METHOD
                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                    + "BusinessCategory b ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                    + " WHERE b.businessCategoryName = ? ";
            // Same prepaid cardType filter, 0, 2 or 6, as the brand-name variant, followed by the
            // optional inOut clause and the usedDate ordering.
            final String sql2 = "AND (u." + COLUMN_CARD_TYPE + " = 0"
                    + " OR u." + COLUMN_CARD_TYPE + " = 2 OR u." + COLUMN_CARD_TYPE + " = 6) "
                    + inOutQuery
                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            String[] args = new String[]{businessCategoryName};
            mCursor = db.rawQuery(sql + sql2, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    // [利用明細] カテゴリ別詳細
    public List<UsageDetail> getUsageDetailsPrepaidFromCategory(String categoryLargeName, int inOutType) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // Category is matched on categoryCd and filtered by categoryLargeName, so rows of
            // several category codes can fall under one large name.
            final String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                    + "u." + COLUMN_USED_STORE_NAME + ", "
                    + "u." + COLUMN_USED_AMOUNT + ", "
                    + "u." + COLUMN_CARD_TYPE + ","
                    + " u." + COLUMN_PAYMENT_METHOD
                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                    + "Category c ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                    + " WHERE c.categoryLargeName = ? ";
            // Parenthesised prepaid cardType set, then the inOut clause if inOutType is positive,
            // then descending usedDate order.
            final String sql2 = "AND (u." + COLUMN_CARD_TYPE + " = 0"
                    + " OR u." + COLUMN_CARD_TYPE + " = 2 OR u." + COLUMN_CARD_TYPE + " = 6) "
                    + inOutQuery
                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            String[] args = new String[]{categoryLargeName};
            mCursor = db.rawQuery(sql + sql2, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /** クレジットカード一覧 */
    // [利用明細] ブランド別詳細
    public List<UsageDetail> getUsageDetailsCreditFromBrandName(boolean isMemberFlag, String brandName) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // This is the shared start of the credit query, which is complete only after one of
            // the branches below appends the cardType test and ORDER BY. The credit lists have no
            // inOutType filter.
            String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                          + "u." + COLUMN_USED_STORE_NAME + ", "
                          + "u." + COLUMN_USED_AMOUNT + ", "
                          + "u." + COLUMN_CARD_TYPE + ","
                          + " u." + COLUMN_PAYMENT_METHOD
                          + " FROM " + TABLE_NAME + " u"
                          + " WHERE u." + COLUMN_BRAND_NAME + " = ? ";
            // メンバーカードのみの場合
            if (isMemberFlag) {
                // Member form: only cardType 1 rows with memberType 0. Unlike the mixed lists,
                // rows of other card types are not kept here.
                sql += ("AND (u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) "
                        + "ORDER BY u." + COLUMN_USED_DATE + " DESC;");
            } else {
                // Plain form: every cardType 1 row of the brand, whatever its memberType. For
                // example, rows with cardType 1/memberType 0, cardType 1/memberType 1 and cardType
                // 2 give two rows here and one row in the member form.
                sql += ("AND u." + COLUMN_CARD_TYPE + " = 1 "
                        + "ORDER BY u." + COLUMN_USED_DATE + " DESC;");
            }
            String[] args = new String[]{brandName};

            // The single placeholder in the base text takes brandName; the appended branch adds no
            // parameters.
            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    // [利用明細] 業種別詳細
    public List<UsageDetail> getUsageDetailsCreditFromBizCategory(boolean isMemberFlag, String businessCategoryName) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                          + "u." + COLUMN_USED_STORE_NAME + ", "
                          + "u." + COLUMN_USED_AMOUNT + ", "
                          + "u." + COLUMN_CARD_TYPE + ","
                          + " u." + COLUMN_PAYMENT_METHOD
                          + " FROM " + TABLE_NAME + " u INNER JOIN "
                          + "BusinessCategory b ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                          + " WHERE b.businessCategoryName = ? ";
            // メンバーカードのみの場合
            if (isMemberFlag) {
                // With isMemberFlag set, the business-category credit list keeps only cardType 1
                // rows whose memberType is 0.
                sql += ("AND (u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) "
                        + "ORDER BY u." + COLUMN_USED_DATE + " DESC;");
            } else {
                // Without the flag, every cardType 1 row joined to this category name is returned,
                // sorted by usedDate descending.
                sql += ("AND u." + COLUMN_CARD_TYPE + " = 1 "
                        + "ORDER BY u." + COLUMN_USED_DATE + " DESC;");
            }
            String[] args = new String[]{businessCategoryName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    // [利用明細] カテゴリ別詳細
    public List<UsageDetail> getUsageDetailsCreditFromCategory(boolean isMemberFlag, String categoryLargeName) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                          + "u." + COLUMN_USED_STORE_NAME + ", "
                          + "u." + COLUMN_USED_AMOUNT + ", "
                          + "u." + COLUMN_CARD_TYPE + ","
                          + " u." + COLUMN_PAYMENT_METHOD
                          + " FROM " + TABLE_NAME + " u INNER JOIN "
                          + "Category c ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                          + " WHERE c.categoryLargeName = ? ";
            // メンバーカードのみの場合
            if (isMemberFlag) {
                // Member form for large categories: cardType 1 rows with memberType 0 only.
                sql += ("AND (u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) "
                        + "ORDER BY u." + COLUMN_USED_DATE + " DESC;");
            } else {
                // Plain form: all cardType 1 rows under any category code that belongs to this
                // large name.
                sql += ("AND u." + COLUMN_CARD_TYPE + " = 1 "
                        + "ORDER BY u." + COLUMN_USED_DATE + " DESC;");
            }
            String[] args = new String[]{categoryLargeName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /** cardType = 3 の一覧 */
    // [利用明細] ブランド別詳細
    public List<UsageDetail> getUsageDetailsEasyFromBrandName(String brandName) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // Only cardType 3 rows, with no memberType or inOutType filter; the method takes no
            // flags, so for an unchanged table the same brand name always yields the same rows.
            final String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                    + "u." + COLUMN_USED_STORE_NAME + ", "
                    + "u." + COLUMN_USED_AMOUNT + ", "
                    + "u." + COLUMN_CARD_TYPE + ","
                    + " u." + COLUMN_PAYMENT_METHOD
                    + " FROM " + TABLE_NAME + " u"
                    + " WHERE u." + COLUMN_BRAND_NAME + " = ? "
                    + "AND u." + COLUMN_CARD_TYPE + " = 3 "
                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            String[] args = new String[]{brandName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    // [利用明細] 業種別詳細
    public List<UsageDetail> getUsageDetailsEasyFromBizCategory(String businessCategoryName) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // cardType 3 rows joined to BusinessCategory by id and filtered by category name; rows
            // with an unknown category id do not appear.
            final String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                    + "u." + COLUMN_USED_STORE_NAME + ", "
                    + "u." + COLUMN_USED_AMOUNT + ", "
                    + "u." + COLUMN_CARD_TYPE + ","
                    + " u." + COLUMN_PAYMENT_METHOD
                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                    + "BusinessCategory b ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                    + " WHERE b.businessCategoryName = ? "
                    + "AND u." + COLUMN_CARD_TYPE + " = 3 "
                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            String[] args = new String[]{businessCategoryName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    // [利用明細] カテゴリ別詳細
    public List<UsageDetail> getUsageDetailsEasyFromCategory(String categoryLargeName) {
        List<UsageDetail> usageDetailList = new ArrayList<>();
        Cursor mCursor = null;
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // cardType 3 rows whose categoryCd belongs to the given large category name, sorted by
            // usedDate descending.
            final String sql = "SELECT u." + COLUMN_USED_DATE + ", "
                    + "u." + COLUMN_USED_STORE_NAME + ", "
                    + "u." + COLUMN_USED_AMOUNT + ", "
                    + "u." + COLUMN_CARD_TYPE + ","
                    + " u." + COLUMN_PAYMENT_METHOD
                    + " FROM " + TABLE_NAME + " u INNER JOIN "
                    + "Category c ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                    + " WHERE c.categoryLargeName = ? "
                    + "AND u." + COLUMN_CARD_TYPE + " = 3 "
                    + "ORDER BY u." + COLUMN_USED_DATE + " DESC;";
            String[] args = new String[]{categoryLargeName};

            mCursor = db.rawQuery(sql, args);
            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    UsageDetail usageDetail = UsageDetail.newInstance();
                    usageDetail.setUsedDate(mCursor.getString(0));
                    usageDetail.setUsedStoreName(mCursor.getString(1));
                    usageDetail.setUsedAmount(mCursor.getString(2));
                    usageDetail.setCardType(mCursor.getString(3));
                    usageDetail.setPaymentMethod(mCursor.getString(4));
                    usageDetailList.add(usageDetail);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return usageDetailList;
    }

    /**
     * 各ブランドコード毎の合計利用金額の取得
     * @param isMemberFlag true の場合、クレジット(cardType = 1)は memberType = 0 のみ集計
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 合計金額(ブランド毎)
     */
    public List<KeyValuePair> getSumEveryBrandCd(boolean isMemberFlag, int inOutType) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String query;
            // An AND clause, because both forms below already have a WHERE on brand name; empty
            // for inOutType zero or less.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // メンバーカードのみの場合
            if(isMemberFlag){
                // Member form: groups the table by brand name and sums usedAmount, excluding rows
                // with an empty brand name (a NULL brand name also fails the <> test). Rows with
                // cardType 1 count only when memberType is 0, while rows of any other cardType
                // always count. Ties in total are broken by brand name ascending.
                query = "SELECT " + COLUMN_BRAND_NAME + ","
                     + " SUM(" + COLUMN_USED_AMOUNT + ") as total"
                     + " FROM " + TABLE_NAME + " u"
                     + " WHERE " + COLUMN_BRAND_NAME + " <> ''"
                     + " AND ((u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) OR (u." + COLUMN_CARD_TYPE + " <> 1)) "
                     + inOutQuery
                     + "GROUP BY " + COLUMN_BRAND_NAME
                     + " ORDER BY total DESC, brandName ASC;";
            }else {
                // Plain form: the same grouping and ordering without any memberType or cardType
                // test, so every row with a non-empty brand name contributes.
                query = "SELECT " + COLUMN_BRAND_NAME + ","
                     + " SUM(" + COLUMN_USED_AMOUNT + ") as total"
                     + " FROM " + TABLE_NAME
                     + " WHERE " + COLUMN_BRAND_NAME + " <> '' "
                     + inOutQuery
                     + "GROUP BY " + COLUMN_BRAND_NAME
                     + " ORDER BY total DESC, brandName ASC;";
            }

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    // The total is read with getLong and turned into a decimal string for
                    // KeyValuePair. For example, rows A 1000, A 500 and B 2000 produce (B, 2000)
                    // and then (A, 1500), largest total first.
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            // On failure the list holds the groups read before the error, or none.
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * 各業種毎の合計利用金額の取得
     * @param isMemberFlag true の場合、クレジット(cardType = 1)は memberType = 0 のみ集計
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 合計金額(業種毎)
     */
    public List<KeyValuePair> getSumEveryBusinessCategory(boolean isMemberFlag, int inOutType) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String query;
            // Unlike the brand sum, this clause starts with WHERE because the query has no WHERE
            // of its own. It applies after the LEFT JOIN, so when inOutType is positive,
            // categories with no usage row of that type have NULL u columns, fail the test and
            // drop out instead of showing a total of 0.
            String inOutQuery = inOutType > 0 ? "WHERE " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // メンバーカードのみの場合
            if(isMemberFlag){
                // Starts from BusinessCategory so that, without an inOut filter, every category
                // appears once. The member test sits in the ON clause, so it only decides which
                // usage rows join. A category whose rows all fail it still yields one row with
                // NULL usage columns, and COALESCE turns that NULL sum into 0. Results sort by
                // total descending, then by the category id column.
                query = "SELECT businessCategoryName,"
                     + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                     + " FROM BusinessCategory b"
                     + " LEFT JOIN " + TABLE_NAME + " u ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                     + " AND ((u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) OR (u." + COLUMN_CARD_TYPE + " <> 1)) "
                     + inOutQuery
                     + "GROUP BY b.businessCategoryName"
                     + " ORDER BY total DESC, b." + COLUMN_BUSINESS_CATEGORY_ID + " ASC;";
            }else{
                // Plain form: every usage row with a matching category id joins, with no cardType
                // or memberType test.
                query = "SELECT businessCategoryName,"
                     + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                     + " FROM BusinessCategory b"
                     + " LEFT JOIN " + TABLE_NAME + " u ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID + " "
                     + inOutQuery
                     + "GROUP BY b.businessCategoryName"
                     + " ORDER BY total DESC, b." + COLUMN_BUSINESS_CATEGORY_ID + " ASC;";
            }

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    // Because of COALESCE, a category with no joined rows has 0 as its total, so
                    // the entry reads (name, 0).
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * カテゴリー毎の合計利用金額の取得
     * @param isMemberFlag true の場合、クレジット(cardType = 1)は memberType = 0 のみ集計
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 合計金額(カテゴリー毎)
     */
    public List<KeyValuePair> getSumEveryCategory(boolean isMemberFlag, int inOutType) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String query;
            // WHERE, not AND, because it follows the LEFT JOIN directly. As with business
            // categories, a positive inOutType removes large categories that have no usage row of
            // that type.
            String inOutQuery = inOutType > 0 ? "WHERE " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // メンバーカードのみの場合
            if(isMemberFlag){
                // Category rows are joined by categoryCd and grouped by categoryLargeName, so
                // several category codes under one large name add into one total. The member test
                // in the ON clause keeps large categories without qualifying rows at total 0 when
                // no inOut filter applies. Ties fall back to categoryCd ascending.
                query = "SELECT categoryLargeName,"
                     + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                     + " FROM Category c"
                     + " LEFT JOIN " + TABLE_NAME + " u ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                     + " AND ((u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) OR (u." + COLUMN_CARD_TYPE + " <> 1)) "
                     + inOutQuery
                     + "GROUP BY c.categoryLargeName"
                     + " ORDER BY total DESC, c." + COLUMN_CATEGORY_CD + " ASC;";
            }else{
                // Plain form: no card filter, so every usage row whose categoryCd matches counts
                // toward its large category.
                query = "SELECT categoryLargeName,"
                     + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                     + " FROM Category c"
                     + " LEFT JOIN " + TABLE_NAME + " u ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD + " "
                     + inOutQuery
                     + "GROUP BY c.categoryLargeName"
                     + " ORDER BY total DESC, c." + COLUMN_CATEGORY_CD + " ASC;";
            }

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * プリペイドの合計金額算出
     * ＜以下データの集計＞
     * cardType = 0, 2, 6
     *
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 合計金額(ブランド毎)
     */
    public List<KeyValuePair> getSumPrepaidBrandCd(int inOutType) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // An AND clause appended after the prepaid cardType test; empty for inOutType zero or
            // less.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // Sums usedAmount per non-empty brand name over rows with cardType 0, 2 or 6 only. For
            // example, a brand with a cardType 2 row of 300 and a cardType 1 row of 700 totals 300
            // here.
            String query = "SELECT " + COLUMN_BRAND_NAME + ","
                         + " SUM(" + COLUMN_USED_AMOUNT + ") as total"
                         + " FROM " + TABLE_NAME
                         + " WHERE " + COLUMN_BRAND_NAME + " <> ''"
                         + " AND (" + COLUMN_CARD_TYPE + " = 0 OR " + COLUMN_CARD_TYPE + " = 2 OR " + COLUMN_CARD_TYPE + " = 6) "
                         + inOutQuery
                         + "GROUP BY " + COLUMN_BRAND_NAME
                         + " ORDER BY total DESC, brandName ASC;";

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * プリペイドの合計金額算出
     * ＜以下データの集計＞
     * cardType = 0, 2, 6
     *
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 合計金額(業種毎)
     */
    public List<KeyValuePair> getSumPrepaidBusinessCategory(int inOutType) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // Starts with AND because the query below already has a WHERE for the cardType test.
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // Although the join is LEFT, the cardType test sits in WHERE. A category with no
            // prepaid usage row has a NULL u.cardType and fails it, so the list contains only
            // categories with at least one cardType 0, 2 or 6 row. COALESCE still maps a NULL sum
            // to 0.
            String query = "SELECT businessCategoryName,"
                         + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                         + " FROM BusinessCategory b"
                         + " LEFT JOIN " + TABLE_NAME + " u ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID + " "
                         + "WHERE (u." + COLUMN_CARD_TYPE + " = 0 OR u." + COLUMN_CARD_TYPE + " = 2 OR u." + COLUMN_CARD_TYPE + " = 6) "
                         + inOutQuery
                         + "GROUP BY b.businessCategoryName"
                         + " ORDER BY total DESC, b." + COLUMN_BUSINESS_CATEGORY_ID + " ASC;";

            mCursor = db.rawQuery(query, null);

            if(mCursor!= null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }

        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * プリペイドの合計金額算出
     * ＜以下データの集計＞
     * cardType = 0, 2, 6
     * @param inOutType 入出金種別（0以下は指定なし）
     * @return 合計金額(カテゴリー毎)
     */
    public List<KeyValuePair> getSumPrepaidCategory(int inOutType) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String inOutQuery = inOutType > 0 ? "AND " + COLUMN_IN_OUT_TYPE + " = " + inOutType + " " : "";

            // Same shape as the business-category prepaid sum, but keyed by categoryLargeName and
            // joined on categoryCd; large categories without a prepaid row are absent from the
            // result.
            String query = "SELECT categoryLargeName,"
                         + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                         + " FROM Category c"
                         + " LEFT JOIN " + TABLE_NAME + " u ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD + " "
                         + "WHERE (u." + COLUMN_CARD_TYPE + " = 0 OR u." + COLUMN_CARD_TYPE + " = 2 OR u." + COLUMN_CARD_TYPE + " = 6) "
                         + inOutQuery
                         + "GROUP BY c.categoryLargeName"
                         + " ORDER BY total DESC, c." + COLUMN_CATEGORY_CD + " ASC;";

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /***************************
     * CREDIT:=1;
     ***************************/

    /**
     * クレジットカードの合計金額算出(ブランド毎)
     * ＜以下データの集計＞
     * クレジットカード
     *
     * @param isMemberFlag true の場合、memberType = 0 のみ集計
     * @return 合計金額(ブランド毎)
     */
    public List<KeyValuePair> getSumCreditBrandCd(boolean isMemberFlag) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;
        
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            String query;
            // メンバーカードのみの場合
            if (isMemberFlag) {
                // Member form: sums only cardType 1 rows with memberType 0 and a non-empty brand
                // name; credit sums have no inOutType filter.
                query = "SELECT " + COLUMN_BRAND_NAME + ","
                          + " SUM(" + COLUMN_USED_AMOUNT + ") as total"
                          + " FROM " + TABLE_NAME + " u"
                          + " WHERE " + COLUMN_BRAND_NAME + " <> ''"
                          + " AND (u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1)"
                          + " GROUP BY " + COLUMN_BRAND_NAME
                          + " ORDER BY total DESC, brandName ASC;";
            } else {
                // Plain form: all cardType 1 rows with a non-empty brand name, whatever their
                // memberType.
                query = "SELECT " + COLUMN_BRAND_NAME + ","
                        + " SUM(" + COLUMN_USED_AMOUNT + ") as total"
                        + " FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_BRAND_NAME + " <> ''"
                        + " AND " + COLUMN_CARD_TYPE + " = 1"
                        + " GROUP BY " + COLUMN_BRAND_NAME
                        + " ORDER BY total DESC, brandName ASC;";
            }

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    // For example, cardType 1 rows of brand A with amounts 400 (memberType 0) and
                    // 600 (memberType 1) give (A, 400) in the member form and (A, 1000) otherwise.
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * クレジットカードの合計金額算出(業種毎)
     * ＜以下データの集計＞
     * クレジットカード
     *
     * @param isMemberFlag true の場合、memberType = 0 のみ集計
     * @return 合計金額(業種毎)
     */
    public List<KeyValuePair> getSumCreditBusinessCategory(boolean isMemberFlag) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            String query;
            // メンバーカードのみの場合
            if (isMemberFlag) {
                // The member form keeps its test in the ON clause, so every business category is
                // listed, and those without a qualifying row show 0. The plain form below tests in
                // WHERE and drops such categories, so the two lists can differ in length, not only
                // in totals.
                query = "SELECT businessCategoryName,"
                          + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                          + " FROM BusinessCategory b"
                          + " LEFT JOIN " + TABLE_NAME + " u ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID
                          + " AND (u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) "
                          + "GROUP BY b.businessCategoryName"
                          + " ORDER BY total DESC, b." + COLUMN_BUSINESS_CATEGORY_ID + " ASC;";
            } else {
                // Because unmatched LEFT JOIN rows carry NULL in u.cardType, this WHERE test
                // removes categories that have no cardType 1 row.
                query = "SELECT businessCategoryName,"
                          + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                          + " FROM BusinessCategory b"
                          + " LEFT JOIN " + TABLE_NAME + " u ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID + " "
                          + "WHERE u." + COLUMN_CARD_TYPE + " = 1 "
                          + "GROUP BY b.businessCategoryName"
                          + " ORDER BY total DESC, b." + COLUMN_BUSINESS_CATEGORY_ID + " ASC;";
            }

            mCursor = db.rawQuery(query, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * クレジットカードの合計金額算出(カテゴリー毎)
     * ＜以下データの集計＞
     * クレジットカード
     *
     * @param isMemberFlag true の場合、memberType = 0 のみ集計
     * @return 合計金額(カテゴリー毎)
     */
    public List<KeyValuePair> getSumCreditCategory(boolean isMemberFlag) {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;
        
        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            String query;
            // メンバーカードのみの場合
            if (isMemberFlag) {
                // Same arrangement for large categories: the member test in ON lists every
                // categoryLargeName, with 0 for names that have no qualifying credit row.
                query = "SELECT categoryLargeName,"
                          + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                          + " FROM Category c"
                          + " LEFT JOIN " + TABLE_NAME + " u ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD
                          + " AND (u." + COLUMN_MEMBER_TYPE + " = 0 AND u." + COLUMN_CARD_TYPE + " = 1) "
                          + "GROUP BY c.categoryLargeName"
                          + " ORDER BY total DESC, c." + COLUMN_CATEGORY_CD + " ASC;";
            } else {
                // WHERE on u.cardType keeps only large categories with at least one cardType 1
                // row.
                query = "SELECT categoryLargeName,"
                          + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                          + " FROM Category c"
                          + " LEFT JOIN " + TABLE_NAME + " u ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD + " "
                          + "WHERE u." + COLUMN_CARD_TYPE + " = 1 "
                          + "GROUP BY c.categoryLargeName"
                          + " ORDER BY total DESC, c." + COLUMN_CATEGORY_CD + " ASC;";
            }

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {

                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /***************************
     * EASY:=3;
     ***************************/

    /**
     * cardType = 3 の合計金額算出(ブランド毎)
     * @return 合計金額(ブランド毎)
     */
    public List<KeyValuePair> getSumEasyBrandCd() {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            // Sums cardType 3 rows per non-empty brand name, with no member or inOut filter; the
            // largest total comes first, and ties are ordered by brand name ascending.
            String query = "SELECT " + COLUMN_BRAND_NAME + ","
                                 + " SUM(" + COLUMN_USED_AMOUNT + ") as total"
                                 + " FROM " + TABLE_NAME
                                 + " WHERE " + COLUMN_BRAND_NAME + " <> ''"
                                 + " AND " + COLUMN_CARD_TYPE + " = 3"
                                 + " GROUP BY " + COLUMN_BRAND_NAME
                                 + " ORDER BY total DESC, brandName ASC;";

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * cardType = 3 の合計金額算出(業種毎)
     * @return 合計金額(業種毎)
     */
    public List<KeyValuePair> getSumEasyBusinessCategory() {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            // The WHERE test u.cardType = 3 after the LEFT JOIN means only business categories
            // with a cardType 3 row appear.
            String query = "SELECT businessCategoryName,"
                         + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                         + " FROM BusinessCategory b"
                         + " LEFT JOIN " + TABLE_NAME + " u ON b." + COLUMN_BUSINESS_CATEGORY_ID + "=u." + COLUMN_BUSINESS_CATEGORY_ID + " "
                         + "WHERE u." + COLUMN_CARD_TYPE + " = 3 "
                         + "GROUP BY b.businessCategoryName"
                         + " ORDER BY total DESC, b." + COLUMN_BUSINESS_CATEGORY_ID + " ASC;";

            mCursor = db.rawQuery(query, null);

            if(mCursor!= null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }

        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * cardType = 3 の合計金額算出(カテゴリー毎)
     * @return 合計金額(カテゴリー毎)
     */
    public List<KeyValuePair> getSumEasyCategory() {
        List<KeyValuePair> list = new ArrayList<>();
        Cursor mCursor = null;

        try{
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            // Likewise, only large categories with at least one cardType 3 row appear, each summed
            // over all of its category codes.
            String query = "SELECT categoryLargeName,"
                         + " COALESCE(SUM(" + COLUMN_USED_AMOUNT + "), 0) as total"
                         + " FROM Category c"
                         + " LEFT JOIN " + TABLE_NAME + " u ON c." + COLUMN_CATEGORY_CD + "=u." + COLUMN_CATEGORY_CD + " "
                         + "WHERE u." + COLUMN_CARD_TYPE + " = 3 "
                         + "GROUP BY c.categoryLargeName"
                         + " ORDER BY total DESC, c." + COLUMN_CATEGORY_CD + " ASC;";

            mCursor = db.rawQuery(query, null);

            if(mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    String key = mCursor.getString(0);
                    String value = String.valueOf(mCursor.getLong(1));
                    list.add(new KeyValuePair(key, value));
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }


    /******************************************************** 履歴データ操作 *****************************************************/

    /**
     * 全カードヒストリーリストを登録(置換) ※トランザクション処理.
     * @param list 更新するカードヒストリーリスト
     */
    public void refreshCardUsageHistList(List<UsageDetailsEntity> list) {
        // Declared outside the try so that finally can end the transaction. It stays null, and no
        // transaction is ended, if getWritableDatabase fails.
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // The delete and all inserts share this transaction, so the table is either fully
            // replaced or left as it was.
            db.beginTransaction();
            // カードヒストリーリストを一旦クリア
            db.delete(TABLE_NAME, null, null);

            // カードヒストリーを登録
            boolean isError = false;
            ContentValues values;
            // A null list skips the inserts and never marks the transaction successful, so the
            // delete above is rolled back and the existing rows stay. An empty list instead
            // commits the delete and leaves the table empty.
            if (list != null) {
                for (UsageDetailsEntity usageDetailsEntity : list) {
                    values = new ContentValues();
                    // Values are put by column name, so their order here does not matter, unlike
                    // the positional reads in the query methods. A new column must still be added
                    // to each SELECT that should read it.
                    values.put(COLUMN_SEQ_NO, usageDetailsEntity.getSeqNo());
                    values.put(COLUMN_USED_DATE, usageDetailsEntity.getUsedDate());
                    values.put(COLUMN_USED_STORE_NAME, usageDetailsEntity.getUsedStoreName());
                    values.put(COLUMN_USED_AMOUNT, usageDetailsEntity.getUsedAmount());
                    values.put(COLUMN_CARD_TYPE, usageDetailsEntity.getCardType());
                    values.put(COLUMN_BRAND_CD, usageDetailsEntity.getBrandCd());
                    values.put(COLUMN_BRAND_NAME, usageDetailsEntity.getBrandName());
                    values.put(COLUMN_BUSINESS_CATEGORY_ID, usageDetailsEntity.getBusinessCategoryId());
                    values.put(COLUMN_CATEGORY_CD, usageDetailsEntity.getCategoryCd());
                    values.put(COLUMN_EDITABLE_FLG, usageDetailsEntity.getEditableFlg());
                    values.put(COLUMN_CATEGORY_EDITABLE_FLG, usageDetailsEntity.getCategoryEditableFlg());
                    values.put(COLUMN_IN_OUT_TYPE, usageDetailsEntity.getInOutType());
                    values.put(COLUMN_HISTORY_DATE, usageDetailsEntity.getHistoryDate());
                    values.put(COLUMN_PROCESS_NAME, usageDetailsEntity.getProcessName());
                    values.put(COLUMN_MONEY_TRANSFER_FLG, usageDetailsEntity.getMoneyTransferFlg());
                    values.put(COLUMN_TEL_NO, usageDetailsEntity.getTelNo());
                    values.put(COLUMN_MESSAGE, usageDetailsEntity.getMessage());
                    values.put(COLUMN_DETAIL_TYPE, usageDetailsEntity.getDetailType());
                    values.put(COLUMN_PAYMENT_KBN, usageDetailsEntity.getPaymentKbn());
                    values.put(COLUMN_NOTES, usageDetailsEntity.getNotes());
                    values.put(COLUMN_BRANCH_NUMBER, usageDetailsEntity.getBranchNumber());
                    values.put(COLUMN_MEMBER_TYPE, usageDetailsEntity.getMemberType());
                    values.put(COLUMN_REV_PAYMENTS, usageDetailsEntity.getRevPayments());
                    values.put(COLUMN_INS_PAYMENTS, usageDetailsEntity.getInsPayments());
                    values.put(COLUMN_PAYMENT_METHOD, usageDetailsEntity.getPaymentMethod());
                    values.put(COLUMN_TARGET_MONTH, usageDetailsEntity.getTargetMonth());
                    values.put(COLUMN_USE_PT, usageDetailsEntity.getUsePt());
                    values.put(COLUMN_USE_AU_ID_PT, usageDetailsEntity.getUseAuidPt());
                    values.put(COLUMN_SVC_PAY_CMDTY_TYPE, usageDetailsEntity.getSvcPayCmdtyType());
                    values.put(COLUMN_PAYMNT_METHOD_CD, usageDetailsEntity.getPaymntMethodCd());
                    values.put(COLUMN_PAYMNT_METHOD_NAME, usageDetailsEntity.getPaymntMethodName());
                    values.put(COLUMN_PAY_INFO_NO, usageDetailsEntity.getPayInfoNo());
                    values.put(COLUMN_PROC_TYPE_NAME, usageDetailsEntity.getProcTypeName());
                    values.put(COLUMN_DSCNT_AMT, usageDetailsEntity.getDscntAmt());
                    values.put(COLUMN_CPN_ID, usageDetailsEntity.getCpnId());
                    values.put(COLUMN_CPN_APPLY_TYPE, usageDetailsEntity.getCpnApplyType());
                    values.put(COLUMN_PROC_DTIME, usageDetailsEntity.getProcDtime());
                    values.put(COLUMN_VOUCHER_NO, usageDetailsEntity.getVoucherNo());
                    values.put(COLUMN_INQ_TO, usageDetailsEntity.getInqTo());

                    // insert reports a rejected row as -1 rather than throwing, so the result has
                    // to be checked here.
                    long result = db.insert(TABLE_NAME, null, values);
                    if (result == -1){
                        // 挿入に失敗した場合は、処理を中断する。
                        isError = true;
                        // Stopping at the first failed row leaves isError set, so the transaction
                        // is never marked successful, and the earlier inserts and the delete are
                        // all undone.
                        break;
                    }
                }

                // エラーが発生しなかった場合のみ、コミットさせる。
                if (!isError) {
                    // Marks the work for commit; the commit itself happens in endTransaction in
                    // finally.
                    db.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            // An exception after beginTransaction leaves the transaction unmarked, so
            // endTransaction rolls it back. The exception is only logged, and the caller is not
            // told.
            LogUtil.e(e);
        } finally {
            if (db != null) {
                // Commits only if setTransactionSuccessful ran; otherwise it rolls back the delete
                // and any inserts.
                db.endTransaction();
            }
        }
    }
    /**
     * カードヒストリーリストを削除
     * @return 削除数
     */
    public int delete(){
        SQLiteDatabase db = null;
        int rows = 0;
        try{
            // Unlike the other methods, this one has no catch: an exception here or from the
            // delete propagates to the caller after finally has ended and rolled back the
            // transaction.
            db = mDbManager.getWritableDatabase();
            // トランザクション開始
            db.beginTransaction();
            // A null where clause makes delete remove every row of the table.
            final String whereClause = null;
            // The method returns the count SQLiteDatabase.delete reports for this call.
            rows = db.delete(TABLE_NAME, whereClause, null);
            // トランザクション成功
            db.setTransactionSuccessful();
        }finally{
            // db is null only if getWritableDatabase threw, in which case no transaction was begun
            // and none is ended.
            if(db != null){
                // トランザクション終了
                db.endTransaction();
            }
        }
        return rows;
    }
    /**************************************************** 履歴データ操作　END. ***************************************************/

}
