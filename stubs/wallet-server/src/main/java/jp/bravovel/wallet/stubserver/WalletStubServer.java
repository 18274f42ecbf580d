/*
 * Stands in for the wallet's own servers (GlobalConfig apiServer, apiServer2: the JSON business commands,
 * the img/ ver/ kiyaku/ files; apiServer3/4/5: ID sync and its terms; apiServer7: the payment-completion
 * socket, in UserPushSocket). The app's requests are routed by URL path only (the last path segment
 * is the cmd_content of GlobalConfig.cmdInfos), checked like the servers check them (requestCode,
 * requestHash = SHA-256(request key + yyyyMMddHHmm), vtkt), and answered in JSON built from WalletState.
 */
package jp.bravovel.wallet.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class WalletStubServer {
    /** Success value of the X-API-Status header (the callers accept LTTE00000 or 000000). */
    static final String STATUS_OK = "000000";
    /** Request date rejected: the app resends once, hashing the Date header of this answer. */
    static final String STATUS_BAD_DATE = "001010";
    static final String STATUS_BAD_CODE = "001001";
    /** codeisyif resultCd for a ticket the server does not know (ErrorConfig.ticketErrors: refresh, then logout). */
    static final String TICKET_INVALID = "1";
    /** Commands answered without a session. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "topScreenInquiry", "getQrAgreement", "policy", "brandInfoInquiry"));

    /** ID sync (apiServer3 api/v2/lc/status and update, apiServer4 attr/v2 send). */
    static final Set<String> ID_SYNC = new HashSet<>(Arrays.asList("status", "update", "v2"));

    final WalletState state;
    private final Map<String, Function<Map<String, String>, J>> commands = new HashMap<>();
    private ServerSocket server;
    private ExecutorService pool;

    public WalletStubServer() {
        this(new WalletState());
    }

    public WalletStubServer(WalletState state) {
        this.state = state;
        for (String cmd : ID_SYNC) commands.put(cmd, null);
        commands.put("topScreenInquiry", this::topScreen);
        commands.put("qrScreenInquiry", this::qrScreen);
        commands.put("readQrCode", this::readQrCode);
        commands.put("qrPay", this::qrPay);
        commands.put("getQrFinish", this::qrFinish);
        commands.put("getQrAgreement", this::qrAgreement);
        commands.put("qrUseStart", this::qrUseStart);
        commands.put("agreements", this::agreements);
        commands.put("policy", this::policy);
        commands.put("modAgreements", this::modAgreements);
        commands.put("pointScreenInquiry", this::pointScreen);
        commands.put("cardUsageDetailInquiry", this::usageDetail);
        commands.put("editUsageDetailInquiry", this::editUsage);
        commands.put("kantanChargeableInquiry", this::easyPay);
        commands.put("kantanRulesAccept", p -> {
            // the rules' version in force (kantanChargeableInquiry's payUseRulesVer) is the one agreed to
            if (!"1".equals(p.get("payUseRulesAcptVer"))) return envelope().add("mapleif", result("MPL09001"));
            state.easyPayRulesAccepted = true;
            return envelope().add("mapleif", result("MPL01000"));
        });
        commands.put("pointConvertYenInquiry", p -> envelope().add("pointif",
                result("PUD100000").add("convertedYenAmount", state.points)));
        commands.put("brandInfoInquiry", this::brandInfo);
        commands.put("wowCheckUseCount", this::movieCount);
        commands.put("wowRegistUseHistory", this::movieRegist);
        commands.put("wowGrantPoint", this::movieGrant);
        commands.put("wowFlyerCheckUseCount", p -> envelope().add("flyerUseCount", flyerCount()));
        commands.put("wowFlyerRegistUseHistory", this::flyerRegist);
        commands.put("wowFlyerGrantPoint", this::flyerGrant);
        commands.put("sevenCharge", this::sevenCharge);
        commands.put("getRemittanceOneTimeCode", this::getRemitCode);
        commands.put("checkRemittanceOneTimeCode", this::checkRemitCode);
        commands.put("smartLoanInquiry", p -> envelope().add("smartloanif", result("0").add("smartloanCntrctStatCd", "0")));
        commands.put("userStatusInquiry", p -> envelope().add("userif", userif()));
        commands.put("userStatusEdit", this::userEdit);
        commands.put("getSMSOneTimeCode", this::getSmsCode);
        commands.put("checkOneTimeCode", this::checkSmsCode);
        commands.put("twoStepAuthSetInquiry", this::twoStepInquiry);
        commands.put("twoStepSendMailReserve", this::twoStepMail);
        commands.put("twoStepAuthApply", this::twoStepApply);
        commands.put("getCampaignHistory", this::campaignHistory);
        // Coke ON: linking is offered while not linked yet (checkResult 1); a token issued here links (requestTokenResultCd "10")
        commands.put("cokeOnPayCheck", p -> envelope().add("cokeonpaycheckif", o("checkResult", state.cokeOnLinked ? 0 : 1)));
        commands.put("cokeOnPayRelation", p -> {
            boolean linked = state.linkCokeOn(p.get("requestToken"));
            return envelope().add("cokeonpayif", result("0").add("requestTokenResultCd", linked ? "10" : "20")
                    .add("responseSchemeURL", linked ? state.cokeOnReturnUrl : ""));
        });
        commands.put("pontaVirtualScreenInquiry", this::pontaVirtual);
        commands.put("pontaPointUseInquiry", this::pontaPointUse);
        commands.put("pontaPointHistoryInquiry", this::pontaPointHistory);
        commands.put("mynaPointGetToken", p -> envelope().add("userif", result("0").add("csType", "1"))
                .add("mynapointif", result(state.mynaPointStatus).add("state", state.nextNo("MYNA"))));
        commands.put("autoChargeUseInquiry", p -> envelope().add("resultCd", "0")
                .add("authif", o("authUsable", "1")).add("autoChargeInfo", o("usable", "9")));
    }

    public WalletState getState() {
        return state;
    }

    /** Starts on the port (0: any free port). */
    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallet-stub-server");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = server;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public synchronized int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
            // already closed
        }
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        WalletStubServer s = new WalletStubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("wallet stub server on http://localhost:" + s.getPort() + "/");
        Thread.currentThread().join(); // the server's threads are daemons: keep the JVM up until killed
    }

    // ---- HTTP ----
    // A plain HTTP/1.1 exchange per connection (the JDK's HttpServer would rewrite "X-API-Status" to
    // "X-api-status", and most callers match the header name case-sensitively).

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && requestLine[1].contains("/socket.io/")) {
                UserPushSocket.serve(headers.get("sec-websocket-key"), in, c.getOutputStream(), state); // userPUSH
                return;
            }
            byte[] body = new byte[(int) WalletState.parseLong(headers.get("content-length"), 0)];
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; ) off += n;
            String target = requestLine[1].replaceFirst("^[a-z]+://[^/]*", "");
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> form = parseForm((q < 0 ? "" : target.substring(q + 1)) + "&" + new String(body, StandardCharsets.UTF_8));
            form.put("_body", new String(body, StandardCharsets.UTF_8)); // the push library posts JSON (PushAnswers)
            Answer answer;
            try {
                answer = handle(path, form);
            } catch (RuntimeException e) {
                answer = new Answer(500, null, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(answer.code).append(answer.code == 200 ? " OK" : " Error")
                    .append("\r\nDate: ").append(http.format(new Date()))
                    .append("\r\nContent-Type: ").append(answer.type)
                    .append("\r\nContent-Length: ").append(answer.body.length)
                    .append("\r\nConnection: close\r\n");
            if (answer.apiStatus != null) head.append("X-API-Status: ").append(answer.apiStatus).append("\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(requestLine[0])) out.write(answer.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) if (b != '\r') sb.append((char) b);
        return sb.toString();
    }

    static final class Answer {
        final int code;
        final String apiStatus, type;
        final byte[] body;

        Answer(int code, String apiStatus, String type, byte[] body) {
            this.code = code; this.apiStatus = apiStatus; this.type = type; this.body = body;
        }

        static Answer json(String apiStatus, Object body) {
            return new Answer(200, apiStatus, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    Answer handle(String path, Map<String, String> form) {
        if (path.contains("/img/")) return new Answer(200, null, "image/png", PNG);
        if (path.matches(".*/ver/?")) {
            return new Answer(200, null, "text/xml", xml("and_no", state.appVersion, "kiyaku_no", state.agreementVersion));
        }
        if (path.matches(".*/kiyaku/?")) {
            return new Answer(200, null, "text/xml", xml("kiyaku_title", "ウォレット利用規約",
                    "kiyaku_text", "第" + state.agreementVersion + "版 ウォレット利用規約の本文です。"));
        }
        if (path.endsWith("/kiyaku.xml") || path.matches(".*/id-sync-agreement-xml/?")) { // idSyncAgreement (apiServer5), id_sync_agreement_xml_url
            return new Answer(200, null, "text/xml", xml("kiyaku_title", "ID連携に関する規約",
                    "kiyaku_text", "広告IDとウォレットの会員情報の連携についての規約です。"));
        }
        if (path.matches(".*/push-app-permission/?")) { // SendOpoAppPermissionLogic: the app's push permission
            synchronized (state) { state.pushPermission = form.get("permissioninfo"); }
            return Answer.json(STATUS_OK, o("ver", "2.0", "status", "success"));
        }
        if (path.endsWith("/deliveryChirashi.php")) { // the flyer server (apiServer6): the flyers delivered to a zip code
            return Answer.json(null, deliveryChirashi(form.get("zipcode")));
        }
        J push = PushAnswers.answer(state, path, form);
        if (push != null) return Answer.json(STATUS_OK, push);
        String cmd = path.substring(path.lastIndexOf('/') + 1);
        if (!commands.containsKey(cmd)) return new Answer(404, null, "text/plain", "unknown command".getBytes(StandardCharsets.UTF_8));
        // the ID-sync partner commands carry no request code or hash
        if (ID_SYNC.contains(cmd)) return new Answer(200, null, "application/json", idSync(cmd, form).toString().getBytes(StandardCharsets.UTF_8));
        if (!WalletState.REQUEST_CODE.equals(form.get("requestCode"))) return Answer.json(STATUS_BAD_CODE, "{}");
        // brandInfoInquiry (UpdateAllShopLogic) is sent without a request hash
        if (!"brandInfoInquiry".equals(cmd) && !hashMatches(form.get("requestHash"))) return Answer.json(STATUS_BAD_DATE, "{}");
        synchronized (state) {
            boolean signedIn = state.isSession(form.get("vtkt"));
            if (!signedIn && (form.containsKey("vtkt") || !PUBLIC.contains(cmd))) {
                return Answer.json(STATUS_OK, envelope(TICKET_INVALID));
            }
            form.put("_signedIn", String.valueOf(signedIn));
            return Answer.json(STATUS_OK, commands.get(cmd).apply(form));
        }
    }

    private static Map<String, String> parseForm(String query) {
        Map<String, String> form = new HashMap<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (part.isEmpty()) continue;
            form.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256(key + yyyyMMddHHmm) for this minute or the one before, in Tokyo time or this machine's zone. */
    static boolean hashMatches(String hash) {
        if (hash == null) return false;
        long now = System.currentTimeMillis();
        for (TimeZone zone : new TimeZone[]{TimeZone.getTimeZone("Asia/Tokyo"), TimeZone.getDefault()}) {
            for (long t : new long[]{now, now - 60000L}) {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
                f.setTimeZone(zone);
                if (hash.equals(sha256(WalletState.REQUEST_KEY + f.format(new Date(t))))) return true;
            }
        }
        return false;
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xml(String... kv) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info>");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append('<').append(kv[i]).append('>').append(kv[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(kv[i]).append('>');
        }
        return sb.append("</info>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 1x1 PNG for the image paths (banners, shop icons). */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    // ---- JSON helpers ----

    /** A JSON object under construction: add() returns it, so sections read as one expression. */
    static final class J extends LinkedHashMap<String, Object> {
        J add(String key, Object value) {
            put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static J o(Object... kv) {
        J obj = new J();
        for (int i = 0; i < kv.length; i += 2) obj.put((String) kv[i], kv[i + 1]);
        return obj;
    }

    /** A sub-answer {httpResCd: 200, resultCd: code}. */
    static J result(String code) {
        return o("httpResCd", 200, "resultCd", code);
    }

    static J envelope() {
        return envelope("0");
    }

    static J envelope(String ticketResult) {
        return o("createDate", WalletState.now(0), "codeisyif", result(ticketResult));
    }

    // ---- sections built from the state ----

    private J prepaidif() {
        return o("prepaidCardStatus", state.prepaidCardStatus, "qrPrepaidCardStatus", 4, "userStatusCode", state.statusCode(),
                "physicalCardStatus", 0, "displayBalance", state.balance(), "displayCashBalance", state.cashBalance,
                "displayPrepaidBalance", state.prepaidBalance, "sideMenuStatus", sideMenuStatus());
    }

    /** The prepaid group of the side menu (SideMenu: sideMenuList of menuId, title, urlAnd): charge and transfer while the card is usable. */
    private J sideMenuStatus() {
        List<Object> menu = new ArrayList<Object>();
        if (state.prepaidCardStatus == 4) {
            menu.add(o("menuId", "2", "title", "チャージする", "urlAnd", "auwallet://charge"));
            menu.add(o("menuId", "3", "title", "送金する", "urlAnd", "auwallet://transfer"));
        }
        return o("sideMenuList", menu);
    }

    private J pointProcessResult() {
        return o("useableCmnPoint", state.auCommonPoints, "useableAuIdPoint", 0, "useablePontaPoint", state.points,
                "useablePointTotal", state.points + state.auCommonPoints, "pointUseable", 1, "pontaLink", state.pontaLinked ? "1" : "0",
                "toBeInvalidPointInfo", o("toBeInvalidPontaPoint", state.expiringPoints,
                        "toBeInvalidPointTotal", state.expiringPoints, "toBeInvalidDate", state.pointsExpireDate));
    }

    /** A campaign as the app's campaign entities read it (campaignif of the top screen and of the point tab). */
    private static J campaignJson(WalletState.Campaign c, int priority) {
        return o("campaign_id", c.id, "priority", priority, "open_date", "20260101000000",
                "close_date", "20991231235959", "campaign_out_url", c.url, "campaign_category", c.kind,
                "campaign_text1", c.title, "campaign_text2", c.title, "campaign_text3", c.service, "campaign_img", "",
                "brightness_border_red", 0, "brightness_border_green", 0, "brightness_border_blue", 0,
                "brightness_bg_red", 255, "brightness_bg_green", 255, "brightness_bg_blue", 255,
                "brightness_font_red", 0, "brightness_font_green", 0, "brightness_font_blue", 0,
                "brightness_title_red", 0, "brightness_title_green", 0, "brightness_title_blue", 0,
                "brightness_service_red", 0, "brightness_service_green", 0, "brightness_service_blue", 0,
                "targeting_flg", 0);
    }

    /** The banners as the app's CommonBanner reads them (the home's and the point tab's commonBannerif). */
    private J commonBanners() {
        List<Object> banners = new ArrayList<Object>();
        for (WalletState.Link b : state.banners) {
            banners.add(o("id", b.id, "gaName", b.title, "openDate", "202601010000", "closeDate", "209912312359",
                    "url", b.url, "image", b.id + ".png"));
        }
        return o("commonBanner", banners);
    }

    private J couponJson(WalletState.Coupon c) {
        return o("cid", c.cid, "status", 0, "cname", c.name, "cp_name", c.name, "post_period_from", "20260101",
                "post_period_to", "20991231", "use_limit_period_from", "20260101", "use_limit_period_to", "20991231",
                "kind", 1, "lower_limit", c.lowerLimit, "discount_limit", c.discount, "discount_type", 1,
                "discount", c.discount, "description", c.name + "（" + c.lowerLimit + "円以上のお支払いで利用可）",
                "isNew", "0", "is_mycoupon", "1");
    }

    /** gimeif: the coupon set for the next payment. */
    private J gimeif() {
        WalletState.Coupon c = state.selectedCoupon();
        J g = result("00000");
        if (c != null) g.add("coupons", couponJson(c));
        return g;
    }

    private J quicheif() {
        if (state.oneTimeCode == null) state.issueOneTimeCode();
        return result("QCH10000").add("onetmBarCd", state.oneTimeCode).add("onetmQrCd", state.oneTimeCode)
                .add("paySerNo", state.paySerNo);
    }

    /** The user's member type (aumarketif; bu_flg "0": no smart-pass membership). */
    private J aumarketif() {
        return result("0").add("bu_contract", o("bu_flg", "0", "life_log_flg", "0"));
    }

    private J userif() {
        return result("0").add("userNameKanjiLast", state.lastName).add("userNameKanjiFirst", state.firstName)
                .add("userNameKanaLast", state.lastKana).add("userNameKanaFirst", state.firstKana)
                .add("selfConfrmTelno", state.telNo).add("userZipCode", state.zipCode).add("userAddress", state.address)
                .add("userSex", state.sex).add("userBirthday", state.birthday).add("csPwdStatus", state.csPwdSet ? "1" : "0");
    }

    // ---- commands ----

    private J topScreen(Map<String, String> p) {
        J r = o("createDate", WalletState.now(0));
        if (Boolean.parseBoolean(p.get("_signedIn"))) {
            r.add("codeisyif", result("0"));
            r.add("userif", o("userStatus", 0, "httpResCd", 200, "resultCd", "0", "userContractAu", state.userContractAu,
                    "userContractMVNO", 0, "prepaidCardStatus", state.prepaidCardStatus, "creditCardStatus", state.creditCardStatus,
                    "creditCardContractStatus", state.creditContractStatus, "wmMgNumber", state.wmMgNumber));
            r.add("prepaidif", prepaidif());
            r.add("creditif", o("creditCardStatus", state.creditCardStatus, "tkiSday", state.creditBillDate,
                    "tkiSkg", state.creditBilled, "tkiYtiSday", state.creditScheduleDate, "tkiYtiSkg", state.creditScheduled,
                    "crdSbt", "01", "hnnKzkHanKbn", 1));
            // the linked account's balances (JbankEntity): ordinary and time deposits, no foreign currency
            r.add("jbankif", o("jbankStatus", state.jbankStatus, "bookBalance", state.jbankBookBalance,
                    "totalTDBal", state.jbankTimeDeposit, "totalSDBal", 0, "availableALLBalanceLcy", state.jbankBookBalance,
                    "totalALLTDBalLcy", state.jbankTimeDeposit, "totalALLSDBalLcy", 0,
                    "totalAvailableBalanceLcy", state.jbankBookBalance + state.jbankTimeDeposit));
            r.add("pointif", pointProcessResult().add("pointStatus", 0));
            r.add("pointprogramif", result("0").add("badgeDate", "")
                    .add("stageInfoif", o("csType", state.csType, "stageInfo", state.pointStage, "stageInfoGetDate", WalletState.now(0))));
            r.add("quicheif", quicheif());
            r.add("gimeif", gimeif());
        }
        List<Object> info = new ArrayList<Object>();
        for (WalletState.Notice n : state.notices) {
            info.add(o("info_id", n.id, "info_text1", n.text1, "info_text2", n.text2, "info_out_url", n.url,
                    "info_popup", n.popup ? 1 : 0, "targeting_flg", 0, "open_date", n.openDate));
        }
        r.add("infoif", o("results_returned", info.size(), "info", info));
        List<Object> whiteList = new ArrayList<Object>(); // the control list (ControlUrl): the features switched on
        for (String feature : state.enabledFeatures) whiteList.add(o("white_url", feature));
        r.add("monochromeif", o("results_returned", whiteList.size(), "whitelist", whiteList));
        if ("1".equals(p.get("getConvenientFlg"))) { // the home's grid of services (ConvenientEntity)
            List<Object> items = new ArrayList<Object>();
            for (WalletState.Link c : state.convenients) {
                items.add(o("convenient_id", c.id, "priority", items.size() + 1, "open_date", "202601010000",
                        "close_date", "209912312359", "convenient_out_url", c.url, "convenient_img", c.id + ".png",
                        "convenient_title", c.title, "convenient_text", ""));
            }
            r.add("convenientif", o("results_returned", items.size(), "convenient", items));
        }
        if ("1".equals(p.get("getBannerFlg"))) r.add("commonBannerif", commonBanners());
        if ("1".equals(p.get("getTextAdFlg"))) { // the home's text ads (TextAdEntity), the first shown
            List<Object> ads = new ArrayList<Object>();
            for (WalletState.Link t : state.textAds) {
                ads.add(o("textAd_id", t.id, "priority", ads.size() + 1, "textAd_text", t.title, "textAd_out_url", t.url,
                        "erasable_flg", 1, "close_date", "20991231235959", "targeting_flg", 0,
                        "brightness_border_red", 0, "brightness_border_green", 0, "brightness_border_blue", 0,
                        "brightness_bg_red", 255, "brightness_bg_green", 255, "brightness_bg_blue", 255,
                        "brightness_font_red", 0, "brightness_font_green", 0, "brightness_font_blue", 0));
            }
            r.add("textAdif", o("results_returned", ads.size(), "textAd", ads));
        }
        if ("1".equals(p.get("getCampaignFlg"))) { // the home's campaign lists, the priority in the order held
            List<Object> campaigns = new ArrayList<Object>();
            for (WalletState.Campaign c : state.campaigns) campaigns.add(campaignJson(c, campaigns.size() + 1));
            r.add("campaignif", o("results_returned", campaigns.size(), "campaign", campaigns));
        }
        return r;
    }

    private J idSync(String cmd, Map<String, String> p) {
        synchronized (state) {
            if ("update".equals(cmd) && p.get("status") != null) state.idSyncStatus = p.get("status");
            if ("v2".equals(cmd)) state.advertisingId = p.get("uid");
            return o("status", state.idSyncStatus);
        }
    }

    private J qrScreen(Map<String, String> p) {
        String cid = p.get("cid");
        state.selectedCid = cid != null ? cid : ""; // the app sends the set coupon with each inquiry
        if ("1".equals(p.get("getQrCodeFlg"))) state.issueOneTimeCode();
        J r = envelope().add("gimeif", gimeif())
                .add("couponNumif", result("00000").add("total_count", state.usableCoupons()))
                .add("quicheif", quicheif())
                // the member type the set coupon's target user is checked against
                .add("aumarketif", aumarketif());
        if ("1".equals(p.get("getCouponBannerFlg"))) { // the user's usable coupons, each opening its detail page
            List<Object> banners = new ArrayList<Object>();
            for (WalletState.Coupon c : state.coupons) {
                if (!c.used) banners.add(o("id", c.cid, "text", c.name, "userStatusCode", state.userStatusCode,
                        "smartPassFlg", "0", "img", c.cid + ".png",
                        "url", "https://wallet.example/pay-coupon-detail/?addition_param=cid%3D" + c.cid));
            }
            r.add("couponBannerif", o("dataCount", banners.size(), "couponBanner", banners));
        }
        return r;
    }

    private J readQrCode(Map<String, String> p) {
        WalletState.QrRead read = state.readQr(p.get("qrCd"));
        J q = read == null ? result("QCH20001")
                : result("QCH10000").add("merchantId", read.merchantId).add("merchantName", read.merchantName)
                .add("storeId", read.storeId).add("storeName", read.storeName)
                .add("payAmt", read.amount).add("onetmQrCd", read.qrCd)
                .add("procNo", read.procNo).add("isInvoicePay", "0");
        // an in-web payment link's callback page (callback=...), which the mini app loads once paid
        String qr = String.valueOf(p.get("qrCd"));
        int cb = qr.indexOf("callback=");
        return envelope().add("quicheif", q).add("gimeif", gimeif())
                .add("callBackUrl", read == null || cb < 0 ? null : decode(qr.substring(cb + 9).replaceFirst("&.*$", "")));
    }

    private J qrPay(Map<String, String> p) {
        WalletState.Payment pay = state.pay(p.get("procNo"), p.get("payAmt"), p.get("cid"));
        if (pay == null) return envelope().add("quicheif", result("QCH20002").add("payErrMsg", "お支払いを受け付けられません"));
        J q = result(pay.error == null ? "QCH10000" : "QCH20003").add("tranId", pay.tranId)
                .add("voucherNo", pay.voucherNo).add("payErrMsg", pay.error).add("payDtime", pay.payDtime)
                .add("merchantId", pay.merchantId).add("merchantName", pay.merchantName)
                .add("storeId", pay.storeId).add("storeName", pay.storeName).add("payAmt", String.valueOf(pay.payAmt))
                .add("dscntAmt", String.valueOf(pay.discount)).add("cpnId", pay.cid)
                .add("paymntAmt", String.valueOf(pay.paid)).add("isInvoicePay", "0");
        return envelope().add("quicheif", q);
    }

    private J qrFinish(Map<String, String> p) {
        // the member type that the result screen's points are shown for
        J r = envelope().add("aumarketif", aumarketif());
        for (WalletState.Payment pay : state.payments) {
            if (pay.storeId.equals(p.get("storeId")) || pay.tranId.equals(p.get("paySerNo")) || p.get("storeId") == null) {
                r.add("impartingpointif", o("impartingBasePoint", pay.points, "impartingSmaPrePoint", 0,
                        "impartingMerchantPoint", 0, "impartingStarPoint", 0, "impartingSantaroPoint", 0));
                break;
            }
        }
        return r;
    }

    private J qrAgreement(Map<String, String> p) {
        J a = o("agreement_id", "A014A", "agreement_text", "ウォレット コード支払い利用規約（第"
                + state.agreementVersion + "版）", "open_date", "20260101000000", "close_date", "20991231235959");
        return o("createDate", WalletState.now(0), "agreementif", o("results_returned", 1,
                "agreement", (Arrays.asList(a))));
    }

    private J qrUseStart(Map<String, String> p) {
        boolean before = state.qrUseStarted;
        state.qrUseStarted = true;
        state.agreements.put("A014A", "1");
        return envelope().add("quicheif", o("getHttpResCd", 200, "setHttpResCd", 200,
                "getResultCd", before ? "QCH11000" : "QCH10000", "setResultCd", "QCH10000"))
                .add("pjkoif", result("0"));
    }

    private J agreements(Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> a : state.agreements.entrySet()) {
            list.add(o("kiyakuCode", a.getKey(), "kiyakuName", "規約 " + a.getKey(), "kiyakuLatestNumCode",
                    state.agreementVersion, "kiyakuLatestNumName", "第" + state.agreementVersion + "版",
                    "optOutKahiFlag", "0", "agreementStartDate", "20260101", "agreementChannelName", "ウォレット",
                    "validAgreementFlag", a.getValue()));
        }
        return envelope().add("allagreements", o("httpResCd", 200, "channelCode", p.get("channelCode"), "agreement", list));
    }

    private J policy(Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        int n = (int) WalletState.parseLong(p.get("kiyakuCodeNum"), 0);
        for (int i = 1; i <= n; i++) {
            String code = p.get("kiyakuCode" + i), num = p.get("kiyakuNumCode" + i);
            // the text as the app's contract-text parser reads it: a JSON list of elements; the personal-data
            // contract (N0010) has a <title>, its opt-out text (N0020) a <summary>
            J head = o("type", "element", "tagName", "N0020".equals(num) ? "summary" : "title",
                    "children", Arrays.asList(o("type", "text", "content", "規約 " + code + " " + num)));
            J body = o("type", "element", "tagName", "p", "children", Arrays.asList(o("type", "text",
                    "content", "規約 " + code + " " + num + "（第" + state.agreementVersion + "版）の本文です。")));
            list.add(o("kiyakuCode", code, "kiyakuNumCode", num, "kiyakuText", GSON.toJson(Arrays.asList(head, body))));
        }
        return envelope().add("policies", o("httpResCd", 200, "policy", list));
    }

    private J modAgreements(Map<String, String> p) {
        int n = (int) WalletState.parseLong(p.get("kiyakuCodeNum"), 0);
        for (int i = 1; i <= n; i++) {
            if (p.get("kiyakuCode" + i) != null) state.agreements.put(p.get("kiyakuCode" + i), p.get("agreementStatus" + i));
        }
        return envelope().add("modagreements", o("httpResCd", 200));
    }

    private J pointScreen(Map<String, String> p) {
        List<Object> hist = new ArrayList<Object>();
        for (WalletState.PointEvent e : state.pointHistory) {
            hist.add(o("pointHpnDate", e.date, "point", e.point, "pointProcName", e.commodity,
                    "commodity", e.commodity, "pointType", e.type));
        }
        return envelope().add("ownedPointif", o("pointStatus", 0, "processResult", pointProcessResult()))
                .add("pointif", o("pointStatus", 0, "pointHistList", o("pointHist", hist)));
    }

    /** The month's prepaid history; cardType as the history screen reads it: 0 prepaid card, 2 entered by hand, 6 code payment. */
    private J usageDetail(Map<String, String> p) {
        String month = p.get("targetYearMonth");
        List<Object> rows = new ArrayList<Object>();
        long sum = 0;
        for (WalletState.Usage u : state.history) {
            if (month != null && !month.isEmpty() && !u.date.startsWith(month)) continue;
            boolean manual = "manual".equals(u.kind);
            if (u.inOutType == 2 && !manual) sum += u.amount;
            J row = o("seqNo", u.seqNo, "usedDate", u.date, "usedStoreName", u.store,
                    "usedAmount", String.valueOf(u.amount), "cardType", "qr".equals(u.kind) ? "6" : manual ? "2" : "0",
                    "inOutType", u.inOutType, "editableFlg", "1", "categoryEditableFlg", "1", "categoryCd", u.categoryCd);
            if (manual) { // entered by hand: its business category and payment method
                row.add("businessCategoryId", u.businessCategoryId).add("detailInfoHandmade", o("paymentMethod", u.paymentMethod));
            } else {
                row.add("detailInfoPrepaid", o("history_date", u.date, "process_name", "charge".equals(u.kind) ? "チャージ" : "お支払い",
                        "money_transfer_flg", 0, "message", ""));
            }
            if ("qr".equals(u.kind)) {
                row.add("detailInfoQr", o("voucherNo", u.voucherNo, "procDtime", u.date, "procTypeName", "コード支払い",
                        "dscntAmt", String.valueOf(u.discount), "cpnId", "", "inqTo", ""));
            }
            rows.add(row);
        }
        String oldest = WalletState.now(0);
        for (WalletState.Usage u : state.history) if (u.date.compareTo(oldest) < 0) oldest = u.date;
        return envelope().add("biscuitif", result("0")).add("usageDetailif", o("httpResCd", 200, "resultCd", "00",
                "preSumAmount", sum, "preFinalGetDatetime", WalletState.now(0), "creSumAmount", 0, "commonSumAmount", sum,
                "usedStartYearMonth", oldest.substring(0, 6), "usedHistory", rows))
                .add("usageDetailCodeif", o("category_list", o("category_info", codeList(state.categories, "category_cd", "category_large_name")),
                        "business_category_list", o("business_category_info",
                                codeList(state.businessCategories, "business_category_id", "business_category_name")),
                        "payment_method_list", o("payment_method_info",
                                codeList(state.paymentMethods, "payment_method_cd", "payment_method_name"))));
    }

    private static List<Object> codeList(Map<String, String> codes, String codeKey, String nameKey) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> c : codes.entrySet()) list.add(o(codeKey, c.getKey(), nameKey, c.getValue()));
        return list;
    }

    /** Edits one usage row (shop name, category; a hand-entered row's business category) by seqNo. */
    private J editUsage(Map<String, String> p) {
        for (WalletState.Usage u : state.history) {
            if (u.seqNo.equals(p.get("seqNo"))) {
                if (p.get("editCpShopName") != null) u.store = p.get("editCpShopName");
                if ("manual".equals(u.kind) && p.get("paymentMethod") != null) u.paymentMethod = p.get("paymentMethod");
                if (p.get("userCategoryCd") != null) u.categoryCd = p.get("userCategoryCd");
                if ("manual".equals(u.kind) && p.get("businessCategoryId") != null) u.businessCategoryId = p.get("businessCategoryId");
                return envelope().add("bruleeif", result("00"));
            }
        }
        return envelope().add("bruleeif", result("99"));
    }

    /** Carrier-billing charge: what may still be charged this month, the rules and their acceptance, the limits. */
    private J easyPay(Map<String, String> p) {
        long limit = 50000, used = 0;
        for (WalletState.Usage u : state.history) if ("easypay".equals(u.kind)) used += u.amount;
        int accepted = state.easyPayRulesAccepted ? 1 : 0;
        return envelope()
                .add("mapleif", result("MPL01000").add("processResult", o("chargeUseAbds", accepted == 1 ? "1" : "0",
                        "chargeUseAbleAmt", limit - used, "chargeUseAbleBalAmt", limit - used,
                        "chargeUseDisableReason", accepted == 1 ? "" : "規約に同意されていません")))
                .add("mapleRulesif", result("MPL01000").add("processResult", o("acptStat", accepted, "payUseRulesVer", 1,
                        "payUseRulesAcptVer", accepted, "payUseRules", "かんたん決済チャージ利用規約（第1版）",
                        "payUseRulesChg", "", "crdtlmtContent", accepted == 1 ? "" : "ご利用上限額 " + limit + "円", "crdtlmtGrp", "1")))
                .add("mapleUserInfoif", result("MPL01000").add("processResult", o("allTotalAmt", used, "totalAmt", used,
                        "processingAmt", 0, "availableAmt", limit - used, "limitAmt", limit, "userLimitAmt", String.valueOf(limit))));
    }

    /**
     * Point-up stores (UpdateAllShopLogic): the merchants as the popular stores (Brand table) and, when the app
     * sends its position, as the stores near it (NearbyShop table; the merchants have no place of their own).
     */
    private J brandInfo(Map<String, String> p) {
        boolean located = p.get("latitude") != null && p.get("longitude") != null;
        List<Object> shops = new ArrayList<Object>(), brands = new ArrayList<Object>();
        for (Map.Entry<String, String> m : state.merchants.entrySet()) {
            String page = state.merchantPages.getOrDefault(m.getKey(), "");
            if (located) {
                shops.add(o("brandName", m.getValue(), "shopName", m.getValue() + " 本店", "contents", "コード支払いが使えます",
                        "entryMsg", "", "linkUrl", page, "bannerUrl", "", "stampFlg", "0", "smartpassAmenityFlg", "0"));
            }
            brands.add(o("recommendedShopTitle", m.getValue(), "recommendedShopContents", "コード支払いでポイントアップ",
                    "recommendedShopImageUrl", "", "recommendedShopPageUrl", page, "recommendedShopEntryMsg", "",
                    "recommendedShopSmartpassAmenityFlg", "0", "recommendedShopStampFlg", "0"));
        }
        return envelope().add("introUsableShop", o("introImg", "intro.png", "introKantanImg", "intro_kantan.png"))
                .add("nearShopif", result("WAL000000").add("shopInfoList", o("shopData", shops)))
                .add("recommendedShopif", result("WAL000000").add("recommendedShopList", o("recommendedShopData", brands)))
                .add("prShopif", o("prShopList", o("prShopData", new ArrayList<Object>())));
    }

    private J movieUseCount() {
        return o("httpResCd", 200, "resultCd", "0", "movieStatus", 0, "limitUseCount", WalletState.MOVIE_LIMIT,
                "remainingUseCount", Math.max(0, WalletState.MOVIE_LIMIT - state.movieUseCount),
                "stampCount", state.movieStamps, "maxStampCount", WalletState.MAX_STAMPS, "explainText", "動画を見てポイントをためよう");
    }

    private J movieCount(Map<String, String> p) {
        return envelope().add("movieUseCount", movieUseCount());
    }

    private J movieRegist(Map<String, String> p) {
        // movieStatus as the app reads it (MovieStatus): 0 normal, 92 system error (no views left today)
        if (state.movieUseCount >= WalletState.MOVIE_LIMIT) return envelope().add("useHistory", result("70").add("movieStatus", 92));
        state.movieUseCount++;
        state.movieStamps = Math.min(WalletState.MAX_STAMPS, state.movieStamps + 1);
        return envelope().add("useHistory", result("0").add("movieStatus", 0).add("addStampCount", 1)
                .add("maxStampCount", WalletState.MAX_STAMPS)).add("movieUseCount", movieUseCount());
    }

    private J movieGrant(Map<String, String> p) {
        int point = state.movieStamps >= WalletState.MAX_STAMPS ? 5 : 1;
        if (state.movieStamps >= WalletState.MAX_STAMPS) state.movieStamps = 0;
        state.grantPoints(point, "動画視聴");
        return envelope().add("gameResult", result("0").add("movieStatus", 0).add("resPoint", point))
                .add("movieUseCount", movieUseCount());
    }

    /** The time slot in force (Tokyo time): 0 morning (06:00-19:59), 1 night (20:00-05:59). */
    private static int flyerSlot() {
        int hour = Integer.parseInt(WalletState.now(0).substring(8, 10));
        return hour >= 6 && hour < 20 ? 0 : 1;
    }

    /** The two time slots, in the "HH:mm:ss" form the app compares. */
    private J flyerCount() {
        List<Object> slots = new ArrayList<Object>();
        String[][] times = {{"06:00:00", "19:59:59"}, {"20:00:00", "05:59:59"}};
        for (int i = 0; i < times.length; i++) {
            int remaining = Math.max(0, WalletState.FLYER_LIMIT - state.flyerUseCounts[i]);
            slots.add(o("viewableTimeStart", times[i][0], "viewableTimeEnd", times[i][1], "getPointStatus", remaining > 0 ? 0 : 1,
                    "remainingUseCount", remaining, "limitUseCount", WalletState.FLYER_LIMIT));
        }
        return result("S00001").add("flyerStatus", 0).add("maxStampCount", "1").add("explainText", "チラシを見てポイントをためよう")
                .add("gamePermitDateTime", WalletState.now(0)).add("flyerInfoList", slots);
    }

    private J flyerRegist(Map<String, String> p) {
        boolean ok = state.flyerUseCounts[flyerSlot()] < WalletState.FLYER_LIMIT;
        if (ok) state.flyerUseCounts[flyerSlot()]++;
        return envelope().add("useHistory", result(ok ? "S00001" : "70").add("flyerStatus", 0)
                .add("maxStampCount", 1).add("addStampCount", ok ? 1 : 0)).add("flyerUseCount", flyerCount());
    }

    private J flyerGrant(Map<String, String> p) {
        state.grantPoints(1, "チラシ閲覧");
        return envelope().add("gameResult", result("S00001").add("flyerStatus", 0).add("resGrade", "1").add("resPoint", 1))
                .add("flyerUseCount", flyerCount());
    }

    /** The flyer server's answer for a zip code: the area (zip code with a hyphen, address) and how many flyers it has. */
    private J deliveryChirashi(String zip) {
        synchronized (state) {
            WalletState.FlyerArea area = zip == null ? null : state.flyerAreas.get(zip.replace("-", ""));
            if (area == null) return o("response", o("errorMessage", "郵便番号に該当する地域がありません"));
            return o("data", o("info", o("available", String.valueOf(area.flyers), "zipcode",
                    zip.replace("-", "").replaceFirst("^(\\d{3})", "$1-"), "address", area.address)));
        }
    }

    /** ATM charge: the stub's ATM QR codes carry the deposited amount ("...amount=N"); it goes to the balance. */
    private J sevenCharge(Map<String, String> p) {
        String qr = p.get("qrInfo");
        boolean mine = state.wmMgNumber.equals(p.get("wmMgNumber"));
        long amount = qr == null || !qr.contains("amount=") ? 0
                : WalletState.parseLong(qr.substring(qr.indexOf("amount=") + 7).replaceAll("[^0-9].*$", ""), 0);
        if (!mine || qr == null || qr.isEmpty()) {
            return envelope().add("tradingreserveif", o("httpResCd", 200, "result_code", "20", "result_code_detail", "E001"));
        }
        if (amount > 0) state.charge(amount, "セブン銀行ATMチャージ");
        return envelope().add("tradingreserveif", o("httpResCd", 200, "result_code", "10", "result_code_detail", "",
                "reserve_id", state.nextNo("R")))
                .add("sendqrinfoif", o("httpResCd", 200, "result_code", "10", "result_code_detail", ""));
    }

    private J getRemitCode(Map<String, String> p) {
        long amount = WalletState.parseLong(p.get("remittanceAmount"), 0);
        WalletState.RemitCode code = state.issueRemitCode(amount);
        return envelope().add("oneTimeCdif", result("CCA00000").add("oneTimeCd", code.code).add("effLimitDtime", code.limit));
    }

    private J checkRemitCode(Map<String, String> p) {
        WalletState.RemitCode code = state.findRemitCode(p.get("oneTimeCd"));
        if (code == null) return envelope().add("oneTimeCdCheckif", result("CCA10001"));
        return envelope().add("oneTimeCdCheckif", result("CCA00000")).add("userif", result("CCA00000")
                .add("cntrctStatCd", "1").add("useStatCd", "1").add("wmMgNumber", state.wmMgNumber)
                .add("remittanceAmount", code.amount));
    }

    private J userEdit(Map<String, String> p) {
        String onetmId = p.get("onetmId");
        if (onetmId != null && !onetmId.equals(state.smsOnetmId)) {
            return envelope().add("editUserResultif", result("CCA39507"));
        }
        String[][] fields = {{"userNameKanjiLast", "lastName"}, {"userNameKanjiFirst", "firstName"},
                {"userNameKanaLast", "lastKana"}, {"userNameKanaFirst", "firstKana"}, {"userMobileTelNo", "telNo"},
                {"userZipCode", "zipCode"}, {"userAddress", "address"}, {"userSex", "sex"}, {"userBirthday", "birthday"}};
        for (String[] f : fields) {
            if (p.get(f[0]) != null) state.set(f[1], p.get(f[0]));
        }
        if (p.get("csPwd") != null) state.csPwdSet = true;
        // the sign-in ID card is issued with the edit (UserEdit checks both blocks)
        return envelope().add("editUserResultif", result("CCA00000")).add("issueAuidCardif", result("CCA00000"));
    }

    /** The SMS the servers would send: the stub prints the code (and keeps it in the state). */
    private J getSmsCode(Map<String, String> p) {
        state.smsTelNo = p.get("telNo");
        state.smsCode = String.format(Locale.US, "%06d", Math.abs(System.nanoTime()) % 1000000);
        System.out.println("SMS one-time code for " + state.smsTelNo + ": " + state.smsCode);
        return envelope().add("oneTimeCdif", result("CCA00000"));
    }

    private J checkSmsCode(Map<String, String> p) {
        boolean ok = state.smsCode != null && state.smsCode.equals(p.get("oneTimeCd"))
                && String.valueOf(state.smsTelNo).equals(p.get("telNo"));
        if (ok) {
            state.smsCode = null;
            state.telNo = state.smsTelNo;
            state.smsOnetmId = state.nextNo("OTM");
        }
        return envelope().add("oneTimeCdCheckif", result(ok ? "CCA00000" : "CCA39507")
                .add("onetmId", ok ? state.smsOnetmId : ""));
    }

    private J twoStepInquiry(Map<String, String> p) {
        return envelope().add("appResponseif", o("userContractAu", String.valueOf(state.userContractAu),
                "targetStatus", state.twoStepAuthSet ? "0" : "1", "tfaEmailFlg", state.twoStepAuthSet ? "1" : "0",
                "ezMailAddress", "", "mailAddress1", state.mailAddress, "mailAddress2", ""))
                .add("userif", result("CCA00000")).add("twoStepAuthif", result("CCA00000"));
    }

    /** The mail the servers would send: the stub prints the one-time password (and keeps it in the state). */
    private J twoStepMail(Map<String, String> p) {
        state.pendingMail = p.get("csMailAddr1");
        state.mailOnetmId = state.nextNo("ML");
        state.mailOnetmPwd = String.format(Locale.US, "%06d", Math.abs(System.nanoTime()) % 1000000);
        System.out.println("Mail one-time password for " + state.pendingMail + ": " + state.mailOnetmPwd);
        return envelope().add("sendMailReserveif", result("CCA00000").add("onetmId1", state.mailOnetmId).add("onetmId2", ""));
    }

    private J twoStepApply(Map<String, String> p) {
        // without codes: not applied yet, the app then reserves the mail with the one-time password
        if (p.get("onetmId1") == null && p.get("onetmId2") == null) return envelope();
        boolean ok = state.mailOnetmId != null && state.mailOnetmId.equals(p.get("onetmId1"))
                && String.valueOf(state.mailOnetmPwd).equals(p.get("onetmPwd1"));
        if (!ok) return envelope().add("onetmIdif", result("CCA39507"));
        state.twoStepAuthSet = true;
        if (state.pendingMail != null) state.mailAddress = state.pendingMail;
        state.mailOnetmId = null;
        return envelope().add("onetmIdif", result("CCA00000")).add("mailAddressif", result("CCA00000"))
                .add("twoStepAuthResultif", result("HNY01000").add("redirectUrl", String.valueOf(p.get("returnUrl"))));
    }

    /** The history of the campaign asked for (campaignId): the code payments it counted; none for a campaign not held. */
    private J campaignHistory(Map<String, String> p) {
        J r = envelope().add("biscuitif", result("0"))
                .add("aumarketif", aumarketif());
        WalletState.Campaign campaign = null;
        for (WalletState.Campaign c : state.campaigns) if (c.id.equals(p.get("campaignId"))) campaign = c;
        if (campaign == null) return r;
        List<Object> rows = new ArrayList<Object>();
        long total = 0;
        for (WalletState.Payment pay : state.payments) {
            total += pay.points;
            rows.add(o("payDate", pay.payDtime.substring(0, 8), "payStoreName", pay.storeName, "payAmt", pay.paid, "payPoint", pay.points));
        }
        return r.add("campaignhistorydetailif", o("campaignTitle", campaign.title,
                "campaignImage", campaign.id + ".png", "campaignLink", campaign.url, "campaignPointTotal", total, "campaignPointBalance", state.points,
                "campaignDetail", WalletState.YEN_PER_POINT + "円ごとに1ポイント", "campaignHistoryCount", rows.size(),
                "campaignHistories", rows));
    }

    private J pontaVirtual(Map<String, String> p) {
        return envelope().add("idInfoif", result("0").add("pontaLink", state.pontaLinked ? "1" : "0").add("pontaId", "9" + state.wmMgNumber.substring(1)))
                .add("pointif", pointProcessResult().add("pointStatus", "0").add("tempObtnPoint", 0).add("pointUseable", "1"))
                .add("lmInfoif", result("0").add("isBarcodeDisplay", "1"));
    }

    /** The point tab (PontaPointUseInquiry): the points, the ways to use and earn them, the banners, the point campaigns. */
    private J pontaPointUse(Map<String, String> p) {
        List<Object> uses = new ArrayList<Object>(), services = new ArrayList<Object>(), campaigns = new ArrayList<Object>();
        for (WalletState.Link u : state.pointUses) {
            uses.add(o("id", u.id, "priority", String.valueOf(uses.size() + 1), "url", u.url, "img", u.id + ".png", "title", u.title, "text", ""));
        }
        for (WalletState.Link u : state.pointServices) {
            services.add(o("id", u.id, "priority", String.valueOf(services.size() + 1), "url", u.url, "img", u.id + ".png", "title", u.title, "text", ""));
        }
        for (WalletState.Campaign c : state.campaigns) if ("1".equals(c.kind)) campaigns.add(campaignJson(c, campaigns.size() + 1));
        J r = envelope();
        if ("1".equals(p.get("getProductSearchFlg"))) { // the products to buy with points (ProductSearch)
            List<Object> products = new ArrayList<Object>();
            for (WalletState.Product pr : state.pointProducts) {
                products.add(o("url", pr.url, "imageUrl", pr.id + ".png", "price", String.valueOf(pr.price), "shipFreeFlg", pr.shipFree ? 1 : 0, "premiumFlg", pr.premium ? 1 : 0));
            }
            r.add("productSearchif", o("httpResCd", 200, "displayControlFlg", "000000", "title", "ポイントで買える商品",
                    "subtitle", "", "productSearch", products));
        }
        return r.add("pointif", o("pointStatus", "0", "processResult", pointProcessResult()))
                .add("pointUseif", o("pointUse", uses)).add("pointServiceif", o("pointService", services))
                .add("commonBannerif", commonBanners())
                .add("campaignif", o("results_returned", campaigns.size(), "campaign", campaigns));
    }

    private J pontaPointHistory(Map<String, String> p) {
        String month = p.get("requestMonth"); // yyyyMM, the screen's month filter
        List<Object> hist = new ArrayList<Object>();
        for (WalletState.PointEvent e : state.pointHistory) {
            if (month != null && !month.isEmpty() && !e.date.startsWith(month)) continue;
            hist.add(o("pointHpnDate", e.date, "point", e.point, "commodity", e.commodity, "pointType", e.type));
        }
        return envelope().add("pointHistif", o("pointHistStatus", "0", "pointHist", hist)).add("isLinkedPonta", state.pontaLinked);
    }
}
