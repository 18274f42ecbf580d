/*
 * Builds web-service endpoint URLs from two static string tables. The command table maps each
 * command name to a resource piece, an optional format piece and a base server name. The server
 * table maps server names to scheme, host, port and path. getWebServiceUrl looks up the command,
 * adds the build's server mode as a suffix to pick a server row, then joins the pieces in a fixed
 * order; every cell is a "key:value" string read by getValueFromInfoString. The mode lives in a
 * shared static field that getWebServiceUrl resets from BuildConfig.SERVER_MODE at the start of
 * each call.
 */
package jp.bravovel.wallet.common;

import jp.bravovel.wallet.BuildConfig;
import jp.bravovel.wallet.model.CmdUrlInfo;
import jp.bravovel.wallet.model.ServerInfo;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

public class GlobalConfig {
    /**
     * Server mode used as the suffix of the server row name, where 0 means the unsuffixed row. It
     * is written by setServerType, which getWebServiceUrl calls with BuildConfig.SERVER_MODE on
     * every call, so a value set from elsewhere only lasts until the next URL is built.
     */
    private static int gServerSetting;

    /**
     * コマンドURL情報.
     * cmd_name:コマンド名
     * cmd_content:リソース
     * com_url_format:フォーマット
     * server_name:サーバ名
     */
    public static String[][] cmdInfos = {
            {"cmd_name:getIntroUsableShopImgPath", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},
            {"cmd_name:getVersionInfo", "cmd_content:ver/", "com_url_format:", "server_name:apiServer"},
            {"cmd_name:getAgreeContents", "cmd_content:kiyaku/", "com_url_format:", "server_name:apiServer"},
            // 残高／ポイント情報参照
            {"cmd_name:pointScreenInquiry", "cmd_content:pointScreenInquiry", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:cardUsageDetailInquiry", "cmd_content:cardUsageDetailInquiry", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:editUsageDetailInquiry", "cmd_content:editUsageDetailInquiry", "com_url_format:", "server_name:apiServer2"},
            // チャージ
            {"cmd_name:kantanChargeableInquiry", "cmd_content:kantanChargeableInquiry", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:kantanRulesAccept", "cmd_content:kantanRulesAccept", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:pointConvertYenInquiry", "cmd_content:pointConvertYenInquiry", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:brandInfo", "cmd_content:brandInfoInquiry", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:topScreen", "cmd_content:topScreenInquiry", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:movieUsageCount", "cmd_content:wowCheckUseCount", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:registUseHistory", "cmd_content:wowRegistUseHistory", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:grantPoint", "cmd_content:wowGrantPoint", "com_url_format:", "server_name:apiServer2"},
            // チラシデータ
            {"cmd_name:flyerUsageCount", "cmd_content:wowFlyerCheckUseCount", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:flyerRegistUseHistory", "cmd_content:wowFlyerRegistUseHistory", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:flyerGrantPoint", "cmd_content:wowFlyerGrantPoint", "com_url_format:", "server_name:apiServer2"},

            // QR決済
            {"cmd_name:getQrFinish", "cmd_content:getQrFinish", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:qrUseStart", "cmd_content:qrUseStart", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:getQrAgreement", "cmd_content:getQrAgreement", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:readQrCode", "cmd_content:readQrCode", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:qrPay", "cmd_content:qrPay", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:qrScreenInquiry", "cmd_content:qrScreenInquiry", "com_url_format:", "server_name:apiServer2"},
            // ID連携 状態取得・更新
            {"cmd_name:idSyncStatus", "cmd_content:status", "com_url_format:", "server_name:apiServer3"},
            {"cmd_name:idSyncUpdate", "cmd_content:update", "com_url_format:", "server_name:apiServer3"},
            // ID連携データ送信
            {"cmd_name:idSyncSend", "cmd_content:", "com_url_format:", "server_name:apiServer4"},
            // ID連携規約データ取得
            {"cmd_name:idSyncAgreement", "cmd_content:", "com_url_format:kiyaku.xml", "server_name:apiServer5"},
            // 連携サービス利用同意確認画面情報取得用
            {"cmd_name:agreements", "cmd_content:agreements", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:policy", "cmd_content:policy", "com_url_format:", "server_name:apiServer2"},
            {"cmd_name:modAgreements", "cmd_content:modAgreements", "com_url_format:", "server_name:apiServer2"},

            {"cmd_name:deliveryChirashi", "cmd_content:deliveryChirashi.php", "com_url_format:", "server_name:apiServer6"},

            // USER-PUSHデータ
            {"cmd_name:userPUSH", "cmd_content:", "com_url_format:", "server_name:apiServer7"},

            // キャンペーンバナー
            {"cmd_name:campaignBanner", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},

            {"cmd_name:qrSantaroBanner", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},

            // キャンペーン詳細
            {"cmd_name:campaignDetailImage", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},

            // 会員ステータスバナー
            {"cmd_name:memberStatus", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},

            // セブンチャージ
            {"cmd_name:sevenCharge", "cmd_content:sevenCharge", "com_url_format:", "server_name:apiServer2"},

            {"cmd_name:checkRemittanceOneTimeCode", "cmd_content:checkRemittanceOneTimeCode", "com_url_format:", "server_name:apiServer2"},

            // ワンタイムパスワード発行
            {"cmd_name:getRemittanceOneTimeCode", "cmd_content:getRemittanceOneTimeCode", "com_url_format:", "server_name:apiServer2"},

            {"cmd_name:smartLoanInquiry", "cmd_content:smartLoanInquiry", "com_url_format:", "server_name:apiServer2"},

            // 会員状態取得
            {"cmd_name:userStatusInquiry", "cmd_content:userStatusInquiry", "com_url_format:", "server_name:apiServer2"},
            // 会員状態更新
            {"cmd_name:userStatusEdit", "cmd_content:userStatusEdit", "com_url_format:", "server_name:apiServer2"},

            // SMS送信
            {"cmd_name:getSMSOneTimeCode", "cmd_content:getSMSOneTimeCode", "com_url_format:", "server_name:apiServer2"},
            // ワンタイムコード確認
            {"cmd_name:checkOneTimeCode", "cmd_content:checkOneTimeCode", "com_url_format:", "server_name:apiServer2"},

            // ２段階認証設定状態情報問い合わせ
            {"cmd_name:twoStepAuthSetInquiry", "cmd_content:twoStepAuthSetInquiry", "com_url_format:", "server_name:apiServer2"},
            // ２段階認証設定更新
            {"cmd_name:twoStepAuthApply", "cmd_content:twoStepAuthApply", "com_url_format:", "server_name:apiServer2"},
            // メール送信予約
            {"cmd_name:twoStepSendMailReserve", "cmd_content:twoStepSendMailReserve", "com_url_format:", "server_name:apiServer2"},

            // キャンペーン参加履歴
            {"cmd_name:getCampaignHistory", "cmd_content:getCampaignHistory", "com_url_format:", "server_name:apiServer2"},

            // Cokeオン利用チェック
            {"cmd_name:cokeOnPayCheck", "cmd_content:cokeOnPayCheck", "com_url_format:", "server_name:apiServer2"},
            // Cokeオン紐づけ
            {"cmd_name:cokeOnPayRelation", "cmd_content:cokeOnPayRelation", "com_url_format:", "server_name:apiServer2"},

            // Pontaバーチャル画面問い合わせ.
            {"cmd_name:pontaVirtualScreenInquiry", "cmd_content:pontaVirtualScreenInquiry", "com_url_format:", "server_name:apiServer2"},
            // Ponta使用ポイント.
            {"cmd_name:pontaPointUseInquiry", "cmd_content:pontaPointUseInquiry", "com_url_format:", "server_name:apiServer2"},
            // Ponta取引履歴.
            {"cmd_name:pontaPointHistoryInquiry", "cmd_content:pontaPointHistoryInquiry", "com_url_format:", "server_name:apiServer2"},
            // マイナポイントアクセストークン取得.
            {"cmd_name:mynaPointGetToken", "cmd_content:mynaPointGetToken", "com_url_format:", "server_name:apiServer2"},
            // 自動チャージ利用状況確認.
            {"cmd_name:autoChargeUseInquiry", "cmd_content:autoChargeUseInquiry", "com_url_format:", "server_name:apiServer2"},

            // QRクーポンバナー
            {"cmd_name:qrCouponBanner", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},

            // QR自治体キャンペーン
            {"cmd_name:qrJichitaiCampaign", "cmd_content:img/", "com_url_format:", "server_name:apiServer"},
    };

    /**
     * サーバー情報.
     * ip_addr:IPアドレス
     * ip_port:IPポート
     * url_path:URLパス
     * name:サーバ名
     */
    public static String[][] serverInfos = {
            {"connect_type:https", "ip_addr:app2.wallet.example", "ip_port:", "url_path:", "name:apiServer"},
            {"connect_type:http", "ip_addr:stub-server.example", "ip_port:", "url_path:staticXml", "name:apiServer_1"},
            {"connect_type:http", "ip_addr:stub-server.example", "ip_port:", "url_path:staticXml", "name:apiServer_2"},
            {"connect_type:http", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:", "name:apiServer_3"},
            {"connect_type:http", "ip_addr:stub-server.example", "ip_port:", "url_path:staticXml", "name:apiServer_4"},
            {"connect_type:http", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:", "name:apiServer_5"},
            // STG
            {"connect_type:http", "ip_addr:stg-app2.wallet.example", "ip_port:", "url_path:", "name:apiServer_6"},
            {"connect_type:http", "ip_addr:stg-app2.wallet.example", "ip_port:", "url_path:", "name:apiServer_7"},

            {"connect_type:https", "ip_addr:app2.wallet.example", "ip_port:", "url_path:api/v1", "name:apiServer2"},
            {"connect_type:https", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:api/stub/appBiz", "name:apiServer2_1"},
            {"connect_type:https", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:api/stub/appFullStub", "name:apiServer2_2"},
            {"connect_type:https", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:api/k1", "name:apiServer2_3"},
            {"connect_type:https", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:api/stub/appK1", "name:apiServer2_4"},
            {"connect_type:https", "ip_addr:test-app2.wallet.example", "ip_port:", "url_path:api/v1", "name:apiServer2_5"},
            // STG
            {"connect_type:https", "ip_addr:stg-app2.wallet.example", "ip_port:", "url_path:api/v1", "name:apiServer2_6"},
            {"connect_type:https", "ip_addr:stg-app2.wallet.example", "ip_port:", "url_path:api/qchstg", "name:apiServer2_7"},
            // ID連携 状態取得・更新
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_1"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_2"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_3"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_4"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_5"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_6"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:api/v2/lc", "name:apiServer3_7"},

            // ID連携データ送信
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:attr/v2", "name:apiServer4"},
            {"connect_type:https", "ip_addr:stub-server.example", "ip_port:", "url_path:idsync/v2", "name:apiServer4_1"},
            {"connect_type:https", "ip_addr:stub-server.example", "ip_port:", "url_path:idsync/v2", "name:apiServer4_2"},
            {"connect_type:https", "ip_addr:stg.id-sync.example", "ip_port:", "url_path:attr/v2", "name:apiServer4_3"},
            {"connect_type:https", "ip_addr:stub-server.example", "ip_port:", "url_path:idsync/v2", "name:apiServer4_4"},
            {"connect_type:https", "ip_addr:stg.id-sync.example", "ip_port:", "url_path:attr/v2", "name:apiServer4_5"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:attr/v2", "name:apiServer4_6"},
            {"connect_type:https", "ip_addr:id-sync.example", "ip_port:", "url_path:attr/v2", "name:apiServer4_7"},

            // ID連携規約
            {"connect_type:http", "ip_addr:i.socdm.com", "ip_port:", "url_path:s", "name:apiServer5"},
            {"connect_type:http", "ip_addr:stub-server.example", "ip_port:", "url_path:pages", "name:apiServer5_1"},
            {"connect_type:http", "ip_addr:stub-server.example", "ip_port:", "url_path:pages", "name:apiServer5_2"},
            {"connect_type:http", "ip_addr:tg.test.socdm.com", "ip_port:", "url_path:s", "name:apiServer5_3"},
            {"connect_type:http", "ip_addr:stub-server.example", "ip_port:", "url_path:pages", "name:apiServer5_4"},
            {"connect_type:http", "ip_addr:tg.test.socdm.com", "ip_port:", "url_path:s", "name:apiServer5_5"},
            {"connect_type:http", "ip_addr:i.socdm.com", "ip_port:", "url_path:s", "name:apiServer5_6"},
            {"connect_type:http", "ip_addr:i.socdm.com", "ip_port:", "url_path:s", "name:apiServer5_7"},

            // Shufoo
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_1"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_2"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_3"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_4"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_5"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_6"},
            {"connect_type:http", "ip_addr:www.shufoo.net", "ip_port:", "url_path:api", "name:apiServer6_7"},

            // USER-PUSH
            {"connect_type:https", "ip_addr:paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7"},
            {"connect_type:https", "ip_addr:paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_1"},
            {"connect_type:https", "ip_addr:test.paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_2"},
            {"connect_type:https", "ip_addr:test.paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_3"},
            {"connect_type:https", "ip_addr:test.paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_4"},
            {"connect_type:https", "ip_addr:test.paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_5"},
            {"connect_type:https", "ip_addr:paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_6"},
            {"connect_type:https", "ip_addr:paynotify.wallet.example", "ip_port:", "url_path:", "name:apiServer7_7"},
    };

    /**
     * サーバの設定を変更する.
     *
     * @param type サーバの種類
     */
    public static void setServerType(int type) {
        // Only stores the value and checks nothing, so a mode with no matching suffixed row in
        // serverInfos is accepted here and only shows its effect when a URL is built.
        gServerSetting = type;
    }

    public static String getWebServiceUrl(String name) {
        // Refreshes the shared mode from the build setting before any lookup, so the server row
        // always follows the build's mode rather than an earlier setServerType call.
        setServerType(BuildConfig.SERVER_MODE);
        String ws_key_name;
        // Filled only when a row matches; otherwise its getters give whatever CmdUrlInfo holds by
        // default, and every later step reads from it.
        CmdUrlInfo cmdUrlInfo = new CmdUrlInfo();
        for (int i = 0; i < cmdInfos.length; i++) {
            // Passing "cmd_name" finds the right cell because getValueFromInfoString matches by
            // substring, and the cmd_name cell is the first cell of each row.
            ws_key_name = GlobalConfig.getValueFromInfoString(cmdInfos[i], "cmd_name");

            // Matching uses exact, case-sensitive equals, and the break below stops at the first
            // match, so with duplicate command names the earlier row is used.
            if (!StrUtil.isEmpty(ws_key_name) && ws_key_name.equals(name)) {
                // コマンドURL情報を読み込む
                cmdUrlInfo.setCmdName(ws_key_name);
                cmdUrlInfo.setCmdContent(GlobalConfig
                        .getValueFromInfoString(cmdInfos[i],
                                "cmd_content"));
                cmdUrlInfo.setComUrlFormat(GlobalConfig
                        .getValueFromInfoString(cmdInfos[i],
                                "com_url_format"));
                cmdUrlInfo.setServerName(GlobalConfig
                        .getValueFromInfoString(cmdInfos[i],
                                "server_name"));
                break;
            }
        }

        // The base server name taken from the command row drives both the suffix step and the
        // server lookup below.
        String get_server_name = cmdUrlInfo.getServerName();

        // Mode 0 keeps the base name, and any other mode is appended. For example, "apiServer2"
        // with mode 3 becomes "apiServer2_3", whose row has path "api/k1". Each base name in
        // serverInfos has rows suffixed _1 to _7, so only modes 0 to 7 find a row.
        if (gServerSetting != 0) {
            get_server_name += ("_" + gServerSetting);
        }

        // サーバー情報を読み込む
        ServerInfo serverInfo = new ServerInfo();
        String serverName;
        for (int j = 0; j < serverInfos.length; j++) {
            // This takes the first cell that contains the substring "name"; in the rows shown,
            // only the last cell does, since no key or value before it contains it.
            serverName = getValueFromInfoString(serverInfos[j], "name");
            // The first row whose name equals the suffixed name exactly is used, and the loop
            // breaks there, so any later row with the same name is never read.
            if (!StrUtil.isEmpty(get_server_name)
                    && get_server_name.equals(serverName)) {
                // 接続タイプ
                serverInfo.setConnectType(getValueFromInfoString(
                        serverInfos[j], "connect_type"));
                //　IPアドレス
                serverInfo.setIpAddr(getValueFromInfoString(
                        serverInfos[j], "ip_addr"));
                //　IPポート
                serverInfo.setIpPort(getValueFromInfoString(
                        serverInfos[j], "ip_port"));
                serverInfo.setUrlPath(getValueFromInfoString(
                        serverInfos[j], "url_path"));
                // Stores the matched row name in its suffixed form, such as "apiServer2_3", not
                // the base name from the command row.
                serverInfo.setName(serverName);
                break;
            }
        }

        // Pieces are added in a fixed order: scheme and host, then port, then server path, then
        // the command's format piece, then its content piece. Each empty piece is skipped.
        StringBuilder webServiceUrl = new StringBuilder();
        webServiceUrl.append(serverInfo.getConnectType() + "://"
                + serverInfo.getIpAddr());

        // Every row in serverInfos has an empty ip_port, so the ":port" part is appended only if a
        // row is given a value.
        if (!StrUtil.isEmpty(serverInfo.getIpPort())) {
            webServiceUrl.append(":" + serverInfo.getIpPort());
        }

        // パス
        if (!StrUtil.isEmpty(serverInfo.getUrlPath())) {
            // The slash before each later piece depends on the host being non-empty, not on what
            // was appended just before it. Values keep any slash of their own, so "ver/" yields a
            // trailing slash: getVersionInfo in mode 0 has an empty path and format, giving scheme
            // and host, then "/ver/".
            if (!StrUtil.isEmpty(serverInfo.getIpAddr())) {
                webServiceUrl.append("/");
            }
            webServiceUrl.append(serverInfo.getUrlPath());
        }

        // Only idSyncAgreement sets a format. With mode 0, its server path "s", format
        // "kiyaku.xml" and empty content give the host followed by "/s/kiyaku.xml", so the format
        // piece always comes before the content piece.
        if (!StrUtil.isEmpty(cmdUrlInfo.getComUrlFormat())) {
            if (!StrUtil.isEmpty(serverInfo.getIpAddr())) {
                webServiceUrl.append("/");
            }
            webServiceUrl.append(cmdUrlInfo.getComUrlFormat());
        }

        // Rows such as idSyncSend and userPUSH have empty content, so their URL ends at the server
        // path. userPUSH in mode 0 ends right at the host, because its path is empty too.
        if (!StrUtil.isEmpty(cmdUrlInfo.getCmdContent())) {
            if (!StrUtil.isEmpty(serverInfo.getIpAddr())) {
                webServiceUrl.append("/");
            }
            webServiceUrl.append(cmdUrlInfo.getCmdContent());
        }

        // The full URL, including the host, goes to the debug log on every call.
        LogUtil.d("URL:" + webServiceUrl.toString());

        return webServiceUrl.toString();
    }

    /**
     * 文字列から値を抽出する.
     *
     * @param infoString "キー:値" 形式の文字列の配列
     * @param keyString キー
     * @return 最初に一致した要素の ":" 以降の値。見つからない場合は null
     */
    private static String getValueFromInfoString(String[] infoString,
                                                 String keyString) {
        // Stays null when no cell contains the key. A cell whose key is present with nothing after
        // the colon, as "ip_port:", gives an empty string instead, which callers then treat as an
        // absent piece.
        String result = null;
        int start_index = 0;
        // Scans in cell order and stops at the first cell that contains keyString anywhere in it,
        // not just as a prefix, so cell order decides which value is read.
        for (int i = 0; i < infoString.length; i++) {
            if (!StrUtil.isEmpty(infoString[i])
                    && infoString[i].contains(keyString)) {
                // The value starts after the first colon, so any later colons stay in the value;
                // for example, "url_path:api/v1" yields "api/v1".
                start_index = infoString[i].indexOf(":");
                // Double quotes are stripped from the value. A cell containing the key but no
                // colon gives index -1, and substring(0) then returns the whole cell.
                result = infoString[i].substring(start_index + 1).replace("\"",
                        "");
                break;
            }
        }
        // Callers get the value of the first matching cell or null, with no trimming apart from
        // quote removal.
        return result;
    }
}
