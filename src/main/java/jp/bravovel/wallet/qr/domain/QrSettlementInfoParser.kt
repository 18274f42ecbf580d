/*
 * Turns an XML string into a QrSettlementInfo by walking it with a pull parser and keeping the
 * text of any element whose tag name is one of 23 known keys, wherever it sits in the tree. parse
 * seeds a map with every key set to empty and fills it during the walk. It rejects the result
 * unless auId and payId are non-empty, then hands the map to createParseInfo, which copies it
 * positionally into the constructor. Malformed XML or a read error yields null rather than an
 * exception.
 */
package jp.bravovel.wallet.qr.domain

import android.util.Xml

import java.io.IOException
import java.io.StringReader

import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.util.LogUtil

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * QrSettlementInfoParser
 * XMLの解析を行います。
 */
class QrSettlementInfoParser {
    /** auId. */
    private val COLUMN_AUID = "auId"

    /** payId. */
    private val COLUMN_PAY_ID = "payId"

    /** paySerNo. */
    private val COLUMN_PAY_SER_NO = "paySerNo"

    /** payErrMsg. */
    private val COLUMN_PAY_ERR_MSG = "payErrMsg"

    /** procDtime. */
    private val COLUMN_PROCD_TIME = "procDtime"

    /** procType. */
    private val COLUMN_PROC_TYPE = "procType"

    /** procTypeName. */
    private val COLUMN_PROC_TYPE_NAME = "procTypeName"

    /** payWay. */
    private val COLUMN_PAY_WAY = "payWay"

    /** voucherNo. */
    private val COLUMN_VOUCHER_NO = "voucherNo"

    /** merchantId. */
    private val COLUMN_MERCHANT_ID = "merchantId"

    /** merchantName. */
    private val COLUMN_MERCHANT_NAME = "merchantName"

    /** storeId. */
    private val COLUMN_STORE_ID = "storeId"

    /** storeName. */
    private val COLUMN_STORE_NAME = "storeName"

    /** payAmt. */
    private val COLUMN_PAY_AMT = "payAmt"

    /** dscntAmt. */
    private val COLUMN_DSCNT_AMT = "dscntAmt"

    /** cpnId. */
    private val COLUMN_CPN_ID = "cpnId"

    /** cpnErrCd. */
    private val COLUMN_CPN_ERR_CD = "cpnErrCd"

    /** cpnApplyErrMsg. */
    private val COLUMN_CPN_APPLY_ERR_MSG = "cpnApplyErrMsg"

    /** paymntAmt. */
    private val COLUMN_PAYMNT_AMT = "paymntAmt"

    /** inqTo. */
    private val COLUMN_INQ_TO = "inqTo"

    /** isInvoicePay. */
    private val COLUMN_IS_INVOICE_PAY = "isInvoicePay"

    /** billingDate. */
    private val COLUMN_BILLING_DATE = "billingDate"

    /** barCode. */
    private val COLUMN_BAR_CODE = "barCode"

    /**
     * 解析処理
     * XMLの解析を行います。
     *
     * NOTE:出力されるXMLの項目は、以下の項目があれば処理するようにする
     * 　   その他の項目は処理の対象外とする。
     *
     * @param value XML形式の文字列
     * @return 解析結果
     */
    fun parse(value: String): QrSettlementInfo? {
        LogUtil.d("parse() [$value]")

        try {

            // 解析準備
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setInput(StringReader(value))

            // 解析
            var eventType = parser.eventType
            val dataList: MutableMap<String, String> = createBaseInfo()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name

                    // Advances past the start tag to see what follows it; only the single TEXT
                    // event right after the tag is taken as the value.
                    eventType = parser.next()

                    // Unknown tags are dropped; a repeated known tag overwrites the earlier value,
                    // and whitespace-only text right after a known tag is stored as it stands.
                    eventType = if (eventType == XmlPullParser.TEXT &&
                        dataList.containsKey(tag)
                    ) {
                        dataList.put(tag, parser.text ?: "")
                        parser.next()

                    } else {
                        // No further advance here: the event just read (an end tag for an empty
                        // element, or a child start tag) is re-examined on the next pass, so a
                        // nested known tag is not skipped and an empty element keeps its empty
                        // value.
                        continue
                    }
                } else {
                    eventType = parser.next()
                    continue
                }
            }

            // 必須項目チェック
            if (dataList[COLUMN_AUID].isNullOrEmpty() || dataList[COLUMN_PAY_ID].isNullOrEmpty()) {
                return null
            }

            // 解析結果を生成
            return createParseInfo(dataList)

        } catch (e: XmlPullParserException) {
            // Only these two exception types are turned into null; any other runtime exception
            // propagates to the caller.
            LogUtil.d("XmlPullParserException", e)
        } catch (e: IOException) {
            LogUtil.d("IOException", e)
        }

        return null
    }

    /**
     * 全項目を空文字で初期化した解析用マップを生成
     * @return 解析用マップ
     */
    private fun createBaseInfo(): MutableMap<String, String> {
        // A new field needs a key here as well as in createParseInfo, since parse keeps only tags
        // that are already keys of this map, and the seeding guarantees each later lookup finds a
        // value.
        return mutableMapOf<String, String>().apply {
            put(COLUMN_AUID, "")
            put(COLUMN_PAY_ID, "")
            put(COLUMN_PAY_SER_NO, "")
            put(COLUMN_PAY_ERR_MSG, "")
            put(COLUMN_PROCD_TIME, "")
            put(COLUMN_PROC_TYPE, "")
            put(COLUMN_PROC_TYPE_NAME, "")
            put(COLUMN_PAY_WAY, "")
            put(COLUMN_VOUCHER_NO, "")
            put(COLUMN_MERCHANT_ID, "")
            put(COLUMN_MERCHANT_NAME, "")
            put(COLUMN_STORE_ID, "")
            put(COLUMN_STORE_NAME, "")
            put(COLUMN_PAY_AMT, "")
            put(COLUMN_DSCNT_AMT, "")
            put(COLUMN_CPN_ID, "")
            put(COLUMN_CPN_ERR_CD, "")
            put(COLUMN_CPN_APPLY_ERR_MSG, "")
            put(COLUMN_PAYMNT_AMT, "")
            put(COLUMN_INQ_TO, "")
            put(COLUMN_IS_INVOICE_PAY, "")
            put(COLUMN_BILLING_DATE, "")
            put(COLUMN_BAR_CODE, "")
        }
    }

    /**
     * 解析結果をセット
     * @param dataList 解析結果
     * @return QrSettlementInfo QR決済依頼結果内容
     */
    private fun createParseInfo(dataList: MutableMap<String, String>): QrSettlementInfo {
        // Arguments are positional, so their order must follow QrSettlementInfo's constructor;
        // because every key was seeded, the optional fields get empty strings, not null, when the
        // element was missing.
        return QrSettlementInfo(
            dataList[COLUMN_AUID] ?: "",
            dataList[COLUMN_PAY_ID] ?: "",
            dataList[COLUMN_PAY_SER_NO] ?: "",
            dataList[COLUMN_PAY_ERR_MSG],
            dataList[COLUMN_PROCD_TIME],
            dataList[COLUMN_PROC_TYPE],
            dataList[COLUMN_PROC_TYPE_NAME],
            dataList[COLUMN_PAY_WAY],
            dataList[COLUMN_VOUCHER_NO],
            dataList[COLUMN_MERCHANT_ID],
            dataList[COLUMN_MERCHANT_NAME],
            dataList[COLUMN_STORE_ID],
            dataList[COLUMN_STORE_NAME],
            dataList[COLUMN_PAY_AMT],
            dataList[COLUMN_DSCNT_AMT],
            dataList[COLUMN_CPN_ID],
            dataList[COLUMN_CPN_ERR_CD],
            dataList[COLUMN_CPN_APPLY_ERR_MSG],
            dataList[COLUMN_PAYMNT_AMT],
            dataList[COLUMN_INQ_TO],
            dataList[COLUMN_IS_INVOICE_PAY] ?: "",
            dataList[COLUMN_BILLING_DATE] ?: "",
            dataList[COLUMN_BAR_CODE] ?: ""
        )
    }
}
