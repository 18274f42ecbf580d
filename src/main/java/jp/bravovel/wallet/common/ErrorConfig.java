/*
 * Maps service error codes to the data shown for a failure. Each table row holds five "key:value"
 * strings: name, code, logout flag, app message and widget message. A lookup parses the matching
 * row into a new ErrorInfo. getErrorByType checks the common table first, then the table for the
 * given type, falling back to that table's LTTE99999 row, and fills any %s either with a subject
 * word or with the raw code. getHttpErrorByType instead sorts a code by its first digit into a
 * 4XXX, 5XXX or 9XXX row. Both rely on getCardErrorInfoFromArray, which reads rows through
 * getValueFromErrorInfoString.
 */
package jp.bravovel.wallet.common;

import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

/**
 * Holds only static tables and static methods. Every lookup builds a fresh ErrorInfo, so callers
 * can change the returned object without altering any table row.
 */
public class ErrorConfig {

    /**
     * Codes shared by every error type; getErrorByType checks this table before any type table. In
     * a matched row the %s stands for the subject being shown, and it is later replaced with a
     * word chosen by type rather than with the code. The 000000 row has empty messages, so no
     * substitution is done for it.
     */
    public static String [][] cmnErrors =
            {
                    {"error_name:000000","error_code:000000","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:001001","error_code:001001","need_logout:0","app_error_msg:現在%sを表示できません(001001)","widget_error_msg:%sを表示できません"},
                    {"error_name:001002","error_code:001002","need_logout:0","app_error_msg:現在%sを表示できません(001002)","widget_error_msg:%sを表示できません"},
                    {"error_name:001003","error_code:001003","need_logout:0","app_error_msg:現在%sを表示できません(001003)","widget_error_msg:%sを表示できません"},
                    {"error_name:001010","error_code:001010","need_logout:0","app_error_msg:現在%sを表示できません(001010)","widget_error_msg:%sを表示できません"},
                    {"error_name:001999","error_code:001999","need_logout:0","app_error_msg:現在%sを表示できません(001999)","widget_error_msg:%sを表示できません"},
                    {"error_name:002400","error_code:002400","need_logout:0","app_error_msg:現在%sを表示できません(002400)","widget_error_msg:%sを表示できません"},
                    {"error_name:002401","error_code:002401","need_logout:0","app_error_msg:現在%sを表示できません(002401)","widget_error_msg:%sを表示できません"},
                    {"error_name:002403","error_code:002403","need_logout:0","app_error_msg:現在%sを表示できません(002403)","widget_error_msg:%sを表示できません"},
                    {"error_name:002404","error_code:002404","need_logout:0","app_error_msg:現在%sを表示できません(002404)","widget_error_msg:%sを表示できません"},
                    {"error_name:002405","error_code:002405","need_logout:0","app_error_msg:現在%sを表示できません(002405)","widget_error_msg:%sを表示できません"},
                    {"error_name:002408","error_code:002408","need_logout:0","app_error_msg:現在%sを表示できません(002408)","widget_error_msg:%sを表示できません"},
                    {"error_name:010101","error_code:010101","need_logout:0","app_error_msg:現在%sを表示できません(010101)","widget_error_msg:%sを表示できません"},
                    {"error_name:010102","error_code:010102","need_logout:0","app_error_msg:現在%sを表示できません(010102)","widget_error_msg:%sを表示できません"},
                    {"error_name:010104","error_code:010104","need_logout:0","app_error_msg:現在%sを表示できません(010104)","widget_error_msg:%sを表示できません"},
                    {"error_name:010201","error_code:010201","need_logout:0","app_error_msg:現在%sを表示できません(010201)","widget_error_msg:%sを表示できません"},
                    {"error_name:010202","error_code:010202","need_logout:0","app_error_msg:現在%sを表示できません(010202)","widget_error_msg:%sを表示できません"},
                    {"error_name:010204","error_code:010204","need_logout:0","app_error_msg:現在%sを表示できません(010204)","widget_error_msg:%sを表示できません"},
                    {"error_name:010302","error_code:010302","need_logout:0","app_error_msg:現在%sを表示できません(010302)","widget_error_msg:%sを表示できません"},
                    {"error_name:010303","error_code:010303","need_logout:0","app_error_msg:現在%sを表示できません(010303)","widget_error_msg:%sを表示できません"},
                    {"error_name:010402","error_code:010402","need_logout:0","app_error_msg:現在%sを表示できません(010402)","widget_error_msg:%sを表示できません"},
                    {"error_name:010403","error_code:010403","need_logout:0","app_error_msg:現在%sを表示できません(010403)","widget_error_msg:%sを表示できません"},
                    {"error_name:010502","error_code:010502","need_logout:0","app_error_msg:現在%sを表示できません(010502)","widget_error_msg:%sを表示できません"},
                    {"error_name:010506","error_code:010506","need_logout:0","app_error_msg:現在%sを表示できません(010506)","widget_error_msg:%sを表示できません"},
                    {"error_name:010602","error_code:010602","need_logout:0","app_error_msg:現在%sを表示できません(010602)","widget_error_msg:%sを表示できません"},
                    {"error_name:010702","error_code:010702","need_logout:0","app_error_msg:現在%sを表示できません(010702)","widget_error_msg:%sを表示できません"},
                    {"error_name:010706","error_code:010706","need_logout:0","app_error_msg:現在%sを表示できません(010706)","widget_error_msg:%sを表示できません"},
                    {"error_name:010802","error_code:010802","need_logout:0","app_error_msg:現在%sを表示できません(010802)","widget_error_msg:%sを表示できません"},
                    {"error_name:010806","error_code:010806","need_logout:0","app_error_msg:現在%sを表示できません(010806)","widget_error_msg:%sを表示できません"},
                    {"error_name:019901","error_code:019901","need_logout:0","app_error_msg:現在%sを表示できません(019901)","widget_error_msg:%sを表示できません"}
            };
    /**
     * Point rows. The 4XXX and 5XXX rows are reached through getHttpErrorByType, while -1 and
     * other match only when a caller passes those literal strings. LTTE99999 is the fallback for
     * unknown codes, and its (%s) receives the unknown code. Only PUD430001 carries need_logout 1
     * here.
     */
    public static String [][] pointErrors =
            {
                    {"error_name:PUD100000","error_code:PUD100000","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:PUD200000","error_code:PUD200000","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:PUD390000","error_code:PUD390000","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD390000)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD414001","error_code:PUD414001","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD414001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD414006","error_code:PUD414006","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD414006)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD414011","error_code:PUD414011","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD414011)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD414012","error_code:PUD414012","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD414012)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD416001","error_code:PUD416001","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD416001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD416002","error_code:PUD416002","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD416002)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD420001","error_code:PUD420001","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD420001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD420002","error_code:PUD420002","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD420002)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD420003","error_code:PUD420003","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD420003)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD420004","error_code:PUD420004","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD420004)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD422001","error_code:PUD422001","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD422001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD330001","error_code:PUD330001","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD330001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD330002","error_code:PUD330002","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD330002)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD330003","error_code:PUD330003","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD330003)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD430001","error_code:PUD430001","need_logout:1","app_error_msg:現在ポイント数を表示できません(PUD430001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD430015","error_code:PUD430015","need_logout:0","app_error_msg:法人契約の場合、カード申込・ポイント数確認はご利用いただけません。","widget_error_msg:取得できませんでした"},
                    {"error_name:PUD430016","error_code:PUD430016","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD430016)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD389001","error_code:PUD389001","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD389001)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD389002","error_code:PUD389002","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD389002)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:PUD489002","error_code:PUD489002","need_logout:0","app_error_msg:現在ポイント数を表示できません(PUD489002)","widget_error_msg:ポイント数を表示できません"},
                    {"error_name:4XXX","error_code:4XXX","need_logout:0","app_error_msg:現在ポイント数を表示できません(%s)","widget_error_msg:ポイントを表示できません"},
                    {"error_name:5XXX","error_code:5XXX","need_logout:0","app_error_msg:現在ポイント数を表示できません(%s)","widget_error_msg:ポイントを表示できません"},
                    {"error_name:-1","error_code:-1","need_logout:0","app_error_msg:現在ポイント数を表示できません","widget_error_msg:ポイントを表示できません"},
                    {"error_name:other","error_code:other","need_logout:0","app_error_msg:現在ポイント数を表示できません","widget_error_msg:ポイントを表示できません"},
                    {"error_name:LTTE99999","error_code:LTTE99999","need_logout:0","app_error_msg:現在ポイント数を表示できません(%s)","widget_error_msg:ポイントを表示できません"}
            };
    /**
     * Wallet rows. The E004 row has need_logout 1 and empty messages, so nothing is substituted
     * for it. This table's LTTE99999 message has no %s, so an unknown wallet code is stored on the
     * result but never appears in the app message.
     */
    public static String [][] walletErrors =
            {
                    {"error_name:0000","error_code:0000","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:E999","error_code:E999","need_logout:0","app_error_msg:現在残高を表示できません(E999)","widget_error_msg:残高を表示できません"},
                    {"error_name:E004","error_code:E004","need_logout:1","app_error_msg:","widget_error_msg:"},
                    {"error_name:E005","error_code:E005","need_logout:0","app_error_msg:残高を表示できません(E005)","widget_error_msg:残高を表示できません"},
                    {"error_name:E201","error_code:E201","need_logout:0","app_error_msg:現在残高を表示できません(E201)","widget_error_msg:残高を表示できません"},
                    {"error_name:E202","error_code:E202","need_logout:0","app_error_msg:履歴を表示できません(E202)","widget_error_msg:残高を表示できません"},
                    {"error_name:4XXX","error_code:4XXX","need_logout:0","app_error_msg:現在残高を表示できません(%s)","widget_error_msg:残高を表示できません"},
                    {"error_name:5XXX","error_code:5XXX","need_logout:0","app_error_msg:現在残高を表示できません(%s)","widget_error_msg:残高を表示できません"},
                    {"error_name:-1","error_code:-1","need_logout:0","app_error_msg:現在残高を表示できません","widget_error_msg:残高を表示できません"},
                    {"error_name:LTTE99999","error_code:LTTE99999","need_logout:0","app_error_msg:現在情報を表示できません","widget_error_msg:残高を表示できません"},
                    {"error_name:other","error_code:other","need_logout:0","app_error_msg:現在情報を表示できません","widget_error_msg:残高を表示できません"}
            };
    /**
     * Ticket rows. Code 1 carries need_logout 2 and code 2 carries need_logout 1, and both have
     * empty messages. The 9XXX row's app message has a fixed (0) and no %s, so a 9xx code passed
     * to getHttpErrorByType is not shown in the text.
     */
    public static String [][] ticketErrors =
            {
                    {"error_name:0","error_code:0","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:1","error_code:1","need_logout:2","app_error_msg:","widget_error_msg:"},
                    {"error_name:2","error_code:2","need_logout:1","app_error_msg:","widget_error_msg:"},
                    {"error_name:3","error_code:3","need_logout:0","app_error_msg:現在情報を表示できません(3)","widget_error_msg:残高を表示できません"},
                    {"error_name:6","error_code:6","need_logout:0","app_error_msg:現在情報を表示できません(6)","widget_error_msg:残高を表示できません"},
                    {"error_name:7","error_code:7","need_logout:0","app_error_msg:現在情報を表示できません(7)","widget_error_msg:残高を表示できません"},
                    {"error_name:8","error_code:8","need_logout:0","app_error_msg:現在情報を表示できません(8)","widget_error_msg:残高を表示できません"},
                    {"error_name:9","error_code:9","need_logout:0","app_error_msg:現在情報を表示できません(9)","widget_error_msg:残高を表示できません"},
                    {"error_name:4XXX","error_code:4XXX","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:残高を表示できません"},
                    {"error_name:5XXX","error_code:5XXX","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:残高を表示できません"},
                    {"error_name:9XXX","error_code:9XXX","need_logout:0","app_error_msg:現在情報を表示できません(0)","widget_error_msg:取得できませんでした"},
                    {"error_name:other","error_code:other","need_logout:0","app_error_msg:現在情報を表示できません","widget_error_msg:取得できませんでした"},
                    {"error_name:LTTE99999","error_code:LTTE99999","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:取得できませんでした"}
            };
    /**
     * Card rows, laid out like the ticket table. Here codes 1 and 2 keep need_logout 0 and have
     * their own messages, which show the code in parentheses.
     */
    public static String [][] cardErrors =
            {
                    {"error_name:0","error_code:0","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:1","error_code:1","need_logout:0","app_error_msg:現在情報を表示できません(1)","widget_error_msg:残高を表示できません"},
                    {"error_name:2","error_code:2","need_logout:0","app_error_msg:現在情報を表示できません(2)","widget_error_msg:残高を表示できません"},
                    {"error_name:3","error_code:3","need_logout:0","app_error_msg:現在情報を表示できません(3)","widget_error_msg:残高を表示できません"},
                    {"error_name:6","error_code:6","need_logout:0","app_error_msg:現在情報を表示できません(6)","widget_error_msg:残高を表示できません"},
                    {"error_name:7","error_code:7","need_logout:0","app_error_msg:現在情報を表示できません(7)","widget_error_msg:残高を表示できません"},
                    {"error_name:8","error_code:8","need_logout:0","app_error_msg:現在情報を表示できません(8)","widget_error_msg:残高を表示できません"},
                    {"error_name:9","error_code:9","need_logout:0","app_error_msg:現在情報を表示できません(9)","widget_error_msg:残高を表示できません"},
                    {"error_name:4XXX","error_code:4XXX","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:残高を表示できません"},
                    {"error_name:5XXX","error_code:5XXX","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:残高を表示できません"},
                    {"error_name:9XXX","error_code:9XXX","need_logout:0","app_error_msg:現在情報を表示できません(0)","widget_error_msg:取得できませんでした"},
                    {"error_name:other","error_code:other","need_logout:0","app_error_msg:現在情報を表示できません","widget_error_msg:取得できませんでした"},
                    {"error_name:LTTE99999","error_code:LTTE99999","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:取得できませんでした"}
            };
    /**
     * Credit rows. Every widget message is empty, and there are no 4XXX, 5XXX or 9XXX rows. As a
     * result, getHttpErrorByType finds no row for this type and returns an unmatched, newly built
     * ErrorInfo.
     */
    public static String [][] creditErrors =
            {
                    {"error_name:000","error_code:000","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:100","error_code:100","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:200","error_code:200","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:300","error_code:300","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:301","error_code:301","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:302","error_code:302","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:303","error_code:303","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:304","error_code:304","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:400","error_code:400","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:LTTE99999","error_code:LTTE99999","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"}
            };
    /**
     * Brulee rows, shaped like the credit table: empty widget messages, no HTTP bucket rows, and a
     * %s in each non-success app message.
     */
    public static String [][] bruleeErrors =
            {
                    {"error_name:00","error_code:00","need_logout:0","app_error_msg:","widget_error_msg:"},
                    {"error_name:10","error_code:10","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:20","error_code:20","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:30","error_code:30","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"},
                    {"error_name:LTTE99999","error_code:LTTE99999","need_logout:0","app_error_msg:現在情報を表示できません(%s)","widget_error_msg:"}
            };

    /**
     * Resolves a code for one error type in two stages: the common table, then the type's own
     * table. A common match gets its %s filled with a subject word chosen by type. A type-table
     * match, or the LTTE99999 fallback, gets %s filled with the code itself. The result is logged
     * field by field before it is returned.
     */
    public static ErrorInfo getErrorByType(int type, String error_code) {

        // Runs for every type, so a common code such as 001001 always wins over a row with the
        // same code in a type table.
        ErrorInfo errorInfo = getCardErrorInfoFromArray(cmnErrors, error_code);

        // An empty name is the only signal that no common row matched, because an unmatched lookup
        // returns a freshly constructed ErrorInfo.
        if (StrUtil.isEmpty(errorInfo.getErrorName())) {
            // A type outside these six cases leaves errorInfo as the unmatched result of the
            // common lookup. In that case no type table is consulted.
            switch (type) {
                case ActionConstants.ErrorType.POINT_ERROR://ポイント数の型
                    errorInfo = getCardErrorInfoFromArray(pointErrors, error_code);
                    if (StrUtil.isEmpty(errorInfo.getErrorName())) {
                        // Unknown codes take the LTTE99999 row's logout flag and messages. The
                        // name and code are then overwritten so the result still reports what the
                        // caller passed. Example: type POINT with code "X1" returns name "X1",
                        // code "X1", need_logout "0", and the app message with "(X1)" in place of
                        // "(%s)".
                        errorInfo = getCardErrorInfoFromArray(pointErrors, "LTTE99999");
                        errorInfo.setErrorCode(error_code);
                        errorInfo.setErrorName(error_code);
                    }
                    break;
                case ActionConstants.ErrorType.WALLET_ERROR://ウォレット残高の型
                    errorInfo = getCardErrorInfoFromArray(walletErrors, error_code);
                    if (StrUtil.isEmpty(errorInfo.getErrorName())) {
                        errorInfo = getCardErrorInfoFromArray(walletErrors, "LTTE99999");
                        errorInfo.setErrorCode(error_code);
                        errorInfo.setErrorName(error_code);
                    }
                    break;
                case ActionConstants.ErrorType.TICKET_ERROR://チケットの型
                    errorInfo = getCardErrorInfoFromArray(ticketErrors, error_code);
                    if (StrUtil.isEmpty(errorInfo.getErrorName())) {
                        errorInfo = getCardErrorInfoFromArray(ticketErrors, "LTTE99999");
                        errorInfo.setErrorCode(error_code);
                        errorInfo.setErrorName(error_code);
                    }
                    break;
                case ActionConstants.ErrorType.CARD_ERROR://カード残高の型
                    errorInfo = getCardErrorInfoFromArray(cardErrors, error_code);
                    if (StrUtil.isEmpty(errorInfo.getErrorName())) {
                        errorInfo = getCardErrorInfoFromArray(cardErrors, "LTTE99999");
                        errorInfo.setErrorCode(error_code);
                        errorInfo.setErrorName(error_code);
                    }
                    break;
                case ActionConstants.ErrorType.CREDIT_ERROR://クレカ残高の型
                    errorInfo = getCardErrorInfoFromArray(creditErrors, error_code);
                    if (StrUtil.isEmpty(errorInfo.getErrorName())) {
                        errorInfo = getCardErrorInfoFromArray(creditErrors, "LTTE99999");
                        errorInfo.setErrorCode(error_code);
                        errorInfo.setErrorName(error_code);
                    }
                    break;
                case ActionConstants.ErrorType.BRULEE_ERROR://ブリュレの型
                    errorInfo = getCardErrorInfoFromArray(bruleeErrors, error_code);
                    if (StrUtil.isEmpty(errorInfo.getErrorName())) {
                        errorInfo = getCardErrorInfoFromArray(bruleeErrors, "LTTE99999");
                        errorInfo.setErrorCode(error_code);
                        errorInfo.setErrorName(error_code);
                    }
                    break;
            }

            // One replacement covers both a type-table match and the fallback. It uses the raw
            // code, and it only changes messages that actually contain %s, such as the 4XXX rows
            // or LTTE99999. A null code would be written as the text "null".
            if (!StrUtil.isEmpty(errorInfo.getAppErrorMessage()))
                errorInfo.setAppErrorMessage(errorInfo.getAppErrorMessage().replace("%s", String.valueOf(error_code)));

        } else {
            // Common-table match. The %s placeholder here names what could not be shown, so the
            // code itself is not inserted. The code is already written in parentheses in each
            // common app message.
            String str ;
            switch (type) {
                // Point is the only type that uses different words for the app and widget
                // messages. For example, 001001 becomes a message about the point count in the app
                // and about points in the widget.
                case ActionConstants.ErrorType.POINT_ERROR://ポイント数の型
                    // The check uses the app message only, and the widget message is then replaced
                    // without its own check. This works because every common row with a non-empty
                    // app message also has a non-empty widget message.
                    if (!StrUtil.isEmpty(errorInfo.getAppErrorMessage())) {
                        str = "ポイント数";
                        errorInfo.setAppErrorMessage(errorInfo.getAppErrorMessage().replace("%s", str));
                        str = "ポイント";
                        errorInfo.setWidgetErrorMessage(errorInfo.getWidgetErrorMessage().replace("%s", str));
                    }
                    break;
                // Wallet uses a single word for both messages, so the same str fills both
                // placeholders.
                case ActionConstants.ErrorType.WALLET_ERROR://ウォレット残高の型
                    if (!StrUtil.isEmpty(errorInfo.getAppErrorMessage())) {
                        str = "残高";
                        errorInfo.setAppErrorMessage(errorInfo.getAppErrorMessage().replace("%s", str));
                        errorInfo.setWidgetErrorMessage(errorInfo.getWidgetErrorMessage().replace("%s", str));
                    }
                    break;
                // Ticket and card share one branch by falling through from the ticket case, and
                // both use the same word in each message.
                case ActionConstants.ErrorType.TICKET_ERROR://チケットの型
                case ActionConstants.ErrorType.CARD_ERROR://カード残高の型
                    if (!StrUtil.isEmpty(errorInfo.getAppErrorMessage())) {
                        str = "情報";
                        errorInfo.setAppErrorMessage(errorInfo.getAppErrorMessage().replace("%s", str));
                        errorInfo.setWidgetErrorMessage(errorInfo.getWidgetErrorMessage().replace("%s", str));
                    }
                    break;
                // Credit and brulee remove the placeholder by replacing it with an empty string.
                // For example, 001001 keeps only the rest of the sentence and its code in
                // parentheses.
                case ActionConstants.ErrorType.CREDIT_ERROR://クレカ残高の型
                case ActionConstants.ErrorType.BRULEE_ERROR://ブリュレの型
                    if (!StrUtil.isEmpty(errorInfo.getAppErrorMessage())) {
                        str = "";
                        errorInfo.setAppErrorMessage(errorInfo.getAppErrorMessage().replace("%s", str));
                        errorInfo.setWidgetErrorMessage(errorInfo.getWidgetErrorMessage().replace("%s", str));
                    }
            }

        }

        // Debug output of every resolved field, logged for both the common path and the type-table
        // path.
        LogUtil.d("ErrorInfo errorName:" +  errorInfo.getErrorName());
        LogUtil.d("ErrorInfo errorCode:" +  errorInfo.getErrorCode());
        LogUtil.d("ErrorInfo needLogout:" +  errorInfo.getNeedLogout());
        LogUtil.d("ErrorInfo appErrorMessage:" +  errorInfo.getAppErrorMessage());
        LogUtil.d("ErrorInfo widgetErrorMessage:" +  errorInfo.getWidgetErrorMessage());

        // The result is never null on this path, since both the lookups and the fallback produce
        // an ErrorInfo object.
        return errorInfo;
    }

    /**
     * Buckets an HTTP-style code by its first character and then looks up the matching wildcard
     * row for the type. The code must be non-null and at least one character long, because
     * substring(0, 1) is called on it before any check. Example: type TICKET with "503" resolves
     * to the 5XXX row, and its app message ends in "(503)".
     */
    public static ErrorInfo getHttpErrorByType(int type, String error_code) {
        ErrorInfo errorInfo = null;
        String str = null;
        // Only the first digit is examined, so "404" and "4" both map to 4XXX. A code starting
        // with anything other than 4, 5 or 9 leaves str null.
        if ("4".equals(error_code.substring(0, 1))) str = "4XXX";//4xx系エラー
        else if ("5".equals(error_code.substring(0, 1))) str = "5XXX";//5xx系エラー
        else if ("9".equals(error_code.substring(0, 1))) str = "9XXX";//9xx系エラー

        // A null str skips the lookup, and the method returns a new, empty ErrorInfo from the else
        // branch.
        if (!StrUtil.isEmpty(str)) {
            // This type table may lack the bucket row: for example, pointErrors and walletErrors
            // have no 9XXX row. The lookup then returns an unmatched ErrorInfo rather than falling
            // back to LTTE99999.
            switch (type) {
                case ActionConstants.ErrorType.POINT_ERROR://ポイント数の型
                    errorInfo = getCardErrorInfoFromArray(pointErrors, str);
                    break;
                case ActionConstants.ErrorType.WALLET_ERROR://ウォレット残高の型
                    errorInfo = getCardErrorInfoFromArray(walletErrors, str);
                    break;
                case ActionConstants.ErrorType.TICKET_ERROR://チケットの型
                    errorInfo = getCardErrorInfoFromArray(ticketErrors, str);
                    break;
                case ActionConstants.ErrorType.CARD_ERROR://カード残高の型
                    errorInfo = getCardErrorInfoFromArray(cardErrors, str);
                    break;
                case ActionConstants.ErrorType.CREDIT_ERROR://クレカ残高の型
                    errorInfo = getCardErrorInfoFromArray(creditErrors, str);
                    break;
                case ActionConstants.ErrorType.BRULEE_ERROR://ブリュレの型
                    errorInfo = getCardErrorInfoFromArray(bruleeErrors, str);
                    break;
            }

            // As in getErrorByType, the raw code replaces %s. The 9XXX rows have a fixed (0)
            // instead, so the code does not appear in them.
            if (!StrUtil.isEmpty(errorInfo.getAppErrorMessage()))
                errorInfo.setAppErrorMessage(errorInfo.getAppErrorMessage().replace("%s", String.valueOf(error_code)));

        } else {
            // Neither table is consulted here. Unlike getErrorByType, this path sets no name or
            // code from the input.
            errorInfo = new ErrorInfo();
        }

        return errorInfo;
    }

    /**
     * Linear scan for the first row whose error_code value equals the given code exactly. On a
     * match, the row is parsed into a new ErrorInfo. Otherwise the ErrorInfo created at the start
     * is returned unchanged, and callers treat its empty name as "not found".
     */
    private static ErrorInfo getCardErrorInfoFromArray(String[][] errors, String error_code) {
        ErrorInfo errorInfo = new ErrorInfo();
        for (int i = 0; i < errors.length; i++) {
            // The comparison calls equals on the table's value, not on the argument, so a null
            // code simply matches nothing. Every row in these tables has an error_code element, so
            // the looked-up value is never null here.
            if (getValueFromErrorInfoString(errors[i], "error_code").equals(error_code)) {
                errorInfo = getErrorInfoFromString(errors[i]);
                break;
            }
        }
        // With duplicate codes in one table, the earliest row wins, because the loop stops at its
        // first match.
        return errorInfo;
    }

    /**
     * Returns the text after the first colon of the first element containing target, with any
     * double quotes removed, or null if no element contains it. Example: searching for
     * "need_logout" in a row returns "1" from "need_logout:1".
     */
    private static String getValueFromErrorInfoString(String[] info, String target) {
        String retStr = null;
        for (int i = 0; i < info.length; i++) {
            // Matching uses contains rather than a prefix test, so row order decides the result if
            // a key also appears inside another element's value.
            if (info[i].contains(target)) {
                // Only the first colon splits key from value, so a colon inside a message would
                // stay in the returned text.
                int colonIdx = info[i].indexOf(":");
                // An empty value such as "app_error_msg:" yields an empty string, not null. The
                // emptiness checks in the callers rely on this.
                retStr = info[i].substring(colonIdx + 1).replace("\"", "");
                break;
            }
        }
        // Null is returned only when no element contains target.
        return retStr;
    }

    /**
     * Copies all five fields of one row into a new ErrorInfo. Each key is looked up by name, so
     * the position of an element within the row does not matter.
     */
    private static ErrorInfo getErrorInfoFromString(String[] info) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrorName(getValueFromErrorInfoString(info, "error_name"));
        errorInfo.setErrorCode(getValueFromErrorInfoString(info, "error_code"));
        errorInfo.setNeedLogout(getValueFromErrorInfoString(info, "need_logout"));
        errorInfo.setAppErrorMessage(getValueFromErrorInfoString(info, "app_error_msg"));
        errorInfo.setWidgetErrorMessage(getValueFromErrorInfoString(info, "widget_error_msg"));

        return errorInfo;
    }

}
