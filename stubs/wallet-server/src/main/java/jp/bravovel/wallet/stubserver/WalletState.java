/*
 * Stands in for the wallet's own servers: the account data they hold for one signed-in user
 * (prepaid balance, points, coupons, notices, usage and point history, agreements, one-time codes).
 * WalletStubServer answers every command from this state; the commands that move money change it here.
 */
package jp.bravovel.wallet.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class WalletState {
    /** The request code and key that WalletCommon holds (production placeholders). */
    public static final String REQUEST_CODE = "PRODUCTION_REQUEST_CODE";
    public static final String REQUEST_KEY = "PRODUCTION_REQUEST_KEY";
    /** Points granted per this many yen paid. */
    static final int YEN_PER_POINT = 200;

    public static class Coupon {
        public final String cid, name;
        public final long discount, lowerLimit;
        boolean used;
        Coupon(String cid, String name, long discount, long lowerLimit) {
            this.cid = cid; this.name = name; this.discount = discount; this.lowerLimit = lowerLimit;
        }
    }

    public static class Notice {
        public final String id, text1, text2, url, openDate;
        /** Shown as a popup (info_popup 1) while new. */
        public boolean popup;
        public Notice(String id, String text1, String text2, String url, String openDate) {
            this.id = id; this.text1 = text1; this.text2 = text2; this.url = url; this.openDate = openDate;
        }
    }

    /**
     * One row of usage history. inOutType 1 = money in, 2 = money out (as the app's history reads it); kind "manual"
     * is a row the user entered by hand (with its business category and payment method); categoryCd "9100" unclassified.
     */
    public static class Usage {
        final String seqNo, date, kind, voucherNo;
        public String store, categoryCd = "9100", businessCategoryId = "", paymentMethod = "";
        final long amount, discount;
        final int inOutType;
        public Usage(String seqNo, String date, String store, long amount, int inOutType, String kind, String voucherNo, long discount) {
            this.seqNo = seqNo; this.date = date; this.store = store; this.amount = amount;
            this.inOutType = inOutType; this.kind = kind; this.voucherNo = voucherNo; this.discount = discount;
        }
    }

    /** One point movement. type "0" earned, "1" used (the point history's PointType). */
    public static class PointEvent {
        final String date, commodity, type;
        final long point;
        PointEvent(String date, long point, String commodity, String type) {
            this.date = date; this.point = point; this.commodity = commodity; this.type = type;
        }
    }

    /** A merchant QR code read by readQrCode, waiting for qrPay. */
    public static class QrRead {
        final String procNo, qrCd, merchantId, merchantName, storeId, storeName;
        final Long amount;
        QrRead(String procNo, String qrCd, String merchantId, String merchantName, String storeId, String storeName, Long amount) {
            this.procNo = procNo; this.qrCd = qrCd; this.merchantId = merchantId; this.merchantName = merchantName;
            this.storeId = storeId; this.storeName = storeName; this.amount = amount;
        }
    }

    /** A finished payment (for qrPay's answer and getQrFinish). */
    public static class Payment {
        final String tranId, voucherNo, payDtime, merchantId, merchantName, storeId, storeName, cid, error;
        final long payAmt, discount, paid, points;
        String paySerNo = "";
        Payment(String tranId, String voucherNo, String payDtime, QrRead read, long payAmt, long discount, String cid,
                long points, String error) {
            this.tranId = tranId; this.voucherNo = voucherNo; this.payDtime = payDtime;
            this.merchantId = read.merchantId; this.merchantName = read.merchantName;
            this.storeId = read.storeId; this.storeName = read.storeName;
            this.payAmt = payAmt; this.discount = discount; this.paid = payAmt - discount; this.cid = cid;
            this.points = points; this.error = error;
        }
    }

    public static class RemitCode {
        public final String code, limit;
        public final long amount;
        RemitCode(String code, long amount, String limit) { this.code = code; this.amount = amount; this.limit = limit; }
    }

    /** A campaign of the home's lists; kind as the lists filter it: 1 points, 2 coupons, 3 other. */
    public static class Campaign {
        public final String id, kind, title, service, url;
        public Campaign(String id, String kind, String title, String service, String url) {
            this.id = id; this.kind = kind; this.title = title; this.service = service; this.url = url;
        }
    }

    public static class FlyerArea {
        public final String address;
        public final int flyers;
        public FlyerArea(String address, int flyers) { this.address = address; this.flyers = flyers; }
    }

    /** A link the home or the point tab shows: a grid item, a banner, a text ad, a way to use or earn points. */
    public static class Link {
        public final String id, title, url;
        public Link(String id, String title, String url) {
            this.id = id; this.title = title; this.url = url;
        }
    }

    /** A product to buy with points (the point tab's productSearchif): its page, price in yen, free shipping and premium badges. */
    public static class Product {
        public final String id, url;
        public final long price;
        public boolean shipFree, premium;
        public Product(String id, String url, long price) { this.id = id; this.url = url; this.price = price; }
    }

    /** Valid sessions (vtkt). Empty: any non-empty vtkt is taken as signed in. */
    public final Set<String> sessions = new HashSet<>();
    public String wmMgNumber = "1000200030004000";
    /** The user's type digits of userStatusCode; statusCode() puts the prepaid and bank-link states in. */
    public String userStatusCode = "100000";
    public String lastName = "山田", firstName = "花子", lastKana = "ヤマダ", firstKana = "ハナコ";
    public String telNo = "09012345678", zipCode = "1000001", address = "東京都千代田区千代田1-1";
    public String sex = "2", birthday = "19900101", mailAddress = "";
    public int userContractAu = 0;
    public boolean csPwdSet;
    public long prepaidBalance = 5000, cashBalance = 0, points = 300;
    /** The au common points (useableCmnPoint), held beside the Ponta points above; Ponta linked to the wallet or not. */
    public long auCommonPoints = 0;
    public boolean pontaLinked = true;
    /** The products the point tab offers to buy with points. */
    public final List<Product> pointProducts = new ArrayList<>();
    /** Points that expire on pointsExpireDate (yyyyMMdd). */
    public long expiringPoints = 50;
    public String pointsExpireDate = format(new Date(System.currentTimeMillis() + 30L * 86400000L), "yyyyMMdd");
    /** The point program: the customer type (CsType, "1" a person) and the stage ("01" regular). */
    public String csType = "1", pointStage = "01";
    /** The linked bank account's status (JbankStatus): 1, no account linked yet. */
    public int jbankStatus = 1;
    /** The linked bank account's ordinary and time deposits. */
    public long jbankBookBalance = 150000, jbankTimeDeposit = 300000;
    /** The credit card (CreditCardStatus 3, in use; contract status 4, valid), its confirmed and scheduled bills (yyyyMMdd). */
    public int creditCardStatus = 3, creditContractStatus = 4;
    public long creditBilled = 12000, creditScheduled = 8000;
    public String creditBillDate = "20260110", creditScheduleDate = "20260210";
    /** The app version that the servers announce as the latest (getVersionInfo). */
    public String appVersion = "9.4.4";
    /** The features switched on for the app (the control list's white list). */
    public final List<String> enabledFeatures = new ArrayList<>(java.util.Arrays.asList("myna_point_enable"));
    /** The home's grid of services, its banners and text ad; the point tab's ways to use and to earn points. */
    public final List<Link> convenients = new ArrayList<>(java.util.Arrays.asList(
            new Link("CV0001", "毎日ポイント", "auwallet://daily-point"),
            new Link("CV0002", "チャージ", "auwallet://charge")));
    public final List<Link> banners = new ArrayList<>(java.util.Arrays.asList(
            new Link("BN0001", "コード支払いキャンペーン", "https://wallet.example/banner/BN0001")));
    public final List<Link> textAds = new ArrayList<>(java.util.Arrays.asList(
            new Link("TA0001", "今月はコード支払いでポイント2倍", "https://wallet.example/text-ad/TA0001")));
    public final List<Link> pointUses = new ArrayList<>(java.util.Arrays.asList(
            new Link("PU0001", "ポイントでチャージ", "https://wallet.example/point-use/charge")));
    public final List<Link> pointServices = new ArrayList<>(java.util.Arrays.asList(
            new Link("PS0001", "お買い物でためる", "https://wallet.example/point-service/shopping")));
    public final List<Coupon> coupons = new ArrayList<>();
    public String selectedCid = "";
    public final List<Notice> notices = new ArrayList<>();
    public final List<Usage> history = new ArrayList<>();
    /** The usage history's code tables (usageDetailCodeif): categories, business categories, payment methods, code -> name. */
    public final Map<String, String> categories = new LinkedHashMap<>(), businessCategories = new LinkedHashMap<>(),
            paymentMethods = new LinkedHashMap<>();
    public final List<PointEvent> pointHistory = new ArrayList<>();
    public final Map<String, QrRead> reads = new HashMap<>();
    public final List<Payment> payments = new ArrayList<>();
    /** Code payments by the payid the push socket is asked for, until the socket has told them. */
    final Map<String, Payment> paidCodes = new HashMap<>();
    public final Map<String, RemitCode> remitCodes = new HashMap<>();
    /** Coke ON: linked to the wallet or not; the request tokens issued for linking, each taken once. */
    public boolean cokeOnLinked;
    public final Set<String> cokeOnTokens = new HashSet<>();
    /** Where the app sends the user back to the Coke ON app once linked (cokeOnPayRelation's responseSchemeURL). */
    public String cokeOnReturnUrl = "vendingon://relation?result=1";
    /** Merchants whose QR codes the server knows: code prefix -> name. */
    public final Map<String, String> merchants = new LinkedHashMap<>();
    /** The merchants' store pages, which the point-up store rows open: code prefix -> URL. */
    public final Map<String, String> merchantPages = new LinkedHashMap<>();
    /** Agreement states by kiyakuCode: "0" refused, "1" accepted, "2" not chosen yet. */
    public final Map<String, String> agreements = new LinkedHashMap<>();
    public String agreementVersion = "1";
    public boolean qrUseStarted, twoStepAuthSet, easyPayRulesAccepted;
    public String smsCode, smsTelNo, smsOnetmId, mailOnetmId, mailOnetmPwd, pendingMail;
    public int movieUseCount, movieStamps;
    /** Flyer views in the morning (06:00-19:59) and the night (20:00-05:59) time slot. */
    public final int[] flyerUseCounts = new int[2];
    public static final int MOVIE_LIMIT = 3, FLYER_LIMIT = 1, MAX_STAMPS = 5;
    /** Areas the flyer server (deliveryChirashi.php) delivers to: zip code -> the area's address and its flyers. */
    public final Map<String, FlyerArea> flyerAreas = new LinkedHashMap<>();
    /** mynaPointGetToken's linkage state (MochiResultCode): "1" not registered yet, "8" registered, "3" registration closed. */
    public String mynaPointStatus = "1";
    public String oneTimeCode, paySerNo;
    /** The user's sign-in ID, as the payment-completion event names it. */
    public String auId = "stubuser01";
    public String idSyncStatus = "0", advertisingId;
    /** The push permission the app last sent (permissioninfo of push-app-permission). */
    public String pushPermission;
    /** The device token of the push library's last provisioning (provi/update; deprovi clears it). */
    public String kppDeviceToken;
    /** The push-result and click-through reports the app sent (their decoded info JSON). */
    public final List<String> pushResults = new ArrayList<>(), clickThroughs = new ArrayList<>();
    private int serial = 1;
    /** The prepaid card's status (PrepaidCardStatus): 4, usable. */
    public int prepaidCardStatus = 4;
    public final List<Campaign> campaigns = new ArrayList<>(java.util.Arrays.asList(
            new Campaign("CA0001", "1", "コード支払いでポイント2倍", "ウォレット", "https://wallet.example/campaign/CA0001"),
            new Campaign("CA0002", "2", "スタブマートで使える50円引きクーポン", "スタブマート", "https://wallet.example/campaign/CA0002"),
            new Campaign("CA0003", "3", "チャージでスタンプを集めよう", "ウォレット", "https://wallet.example/campaign/CA0003")));

    public WalletState() {
        coupons.add(new Coupon("CP0001", "100円引きクーポン", 100, 500));
        coupons.add(new Coupon("CP0002", "50円引きクーポン", 50, 300));
        notices.add(new Notice("1001", "ご利用ありがとうございます", "ウォレットのお知らせです", "", "20260101000000"));
        merchants.put("STUBSHOP", "スタブマート");
        merchantPages.put("STUBSHOP", "https://wallet.example/shop/STUBSHOP");
        for (String code : new String[]{"A011A", "A013A", "A014A", "A015A", "Y001A", "Y001B", "Y004A", "Y005A"}) {
            agreements.put(code, "2");
        }
        history.add(new Usage(nextNo("S"), now(-86400000L), "初期チャージ", prepaidBalance, 1, "charge", "", 0));
        String[][] codes = {{"1100", "食費"}, {"1200", "日用品"}, {"1300", "交通費"}, {"1400", "交際費"}, {"9100", "未分類"}, {"9200", "その他"}};
        for (String[] c : codes) categories.put(c[0], c[1]);
        businessCategories.put("01", "飲食店");
        businessCategories.put("02", "スーパー・コンビニ");
        paymentMethods.put("1", "現金");
        paymentMethods.put("2", "その他");
        Usage lunch = new Usage(nextNo("S"), now(0), "スタブ食堂", 1200, 2, "manual", "", 0);
        lunch.categoryCd = "1100";
        lunch.businessCategoryId = "01";
        lunch.paymentMethod = "1";
        history.add(lunch);
        flyerAreas.put("1000001", new FlyerArea("東京都千代田区千代田", 2));
    }

    synchronized String nextNo(String prefix) {
        return prefix + String.format(Locale.US, "%08d", serial++);
    }

    static String now(long offsetMillis) {
        return format(new Date(System.currentTimeMillis() + offsetMillis), "yyyyMMddHHmmss");
    }

    static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(date);
    }

    /** Sets one of the user's profile fields by name (userStatusEdit). */
    synchronized void set(String field, String value) {
        try {
            WalletState.class.getField(field).set(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }

    /**
     * userStatusCode as the app reads its digits (WalletInfo): user type, identification, managed number, prepaid
     * card status, card issue, bank link (JbankCooperationType: 1 before, 2 applying, 3 linked, as jbankStatus).
     */
    public synchronized String statusCode() {
        return userStatusCode.substring(0, 3) + prepaidCardStatus + userStatusCode.charAt(4) + Math.min(jbankStatus, 3);
    }

    public synchronized long balance() {
        return prepaidBalance + cashBalance;
    }

    public synchronized boolean isSession(String vtkt) {
        return vtkt != null && !vtkt.isEmpty() && (sessions.isEmpty() || sessions.contains(vtkt));
    }

    /** Adds money to the prepaid balance and writes the history row. */
    public synchronized void charge(long amount, String via) {
        prepaidBalance += amount;
        history.add(0, new Usage(nextNo("S"), now(0), via, amount, 1, "charge", "", 0));
    }

    public synchronized void grantPoints(long point, String commodity) {
        points += point;
        pointHistory.add(0, new PointEvent(now(0).substring(0, 8), point, commodity, "0"));
    }

    /**
     * Reads a merchant QR code: "<merchant prefix>..." with an optional "amount=N" part; an in-web payment URL
     * (aupay://miniapp/payment?..., auwallet://aupay?...) names that code as "merchantId=<merchant prefix>...".
     */
    public synchronized QrRead readQr(String qrCd) {
        if (qrCd == null) return null;
        String code = qrCd.contains("://") && qrCd.contains("merchantId=")
                ? qrCd.substring(qrCd.indexOf("merchantId=") + 11) : qrCd;
        for (Map.Entry<String, String> m : merchants.entrySet()) {
            if (code.startsWith(m.getKey())) {
                Long amount = null;
                int i = qrCd.indexOf("amount=");
                if (i >= 0) {
                    String digits = qrCd.substring(i + 7).replaceAll("[^0-9].*$", "");
                    if (!digits.isEmpty()) amount = Long.parseLong(digits);
                }
                QrRead read = new QrRead(nextNo("P"), qrCd, m.getKey(), m.getValue(), m.getKey() + "-001",
                        m.getValue() + " 本店", amount);
                reads.put(read.procNo, read);
                return read;
            }
        }
        return null;
    }

    /** Pays a read QR code; the coupon (cid) takes its discount when the amount reaches its lower limit. */
    public synchronized Payment pay(String procNo, String payAmt, String cid) {
        QrRead read = reads.get(procNo);
        if (read == null) return null;
        long amount = read.amount != null ? read.amount : parseLong(payAmt, -1);
        Coupon coupon = null;
        for (Coupon c : coupons) if (!c.used && c.cid.equals(cid)) coupon = c;
        long discount = coupon != null && amount >= coupon.lowerLimit ? Math.min(coupon.discount, amount) : 0;
        String error = amount <= 0 ? "金額が正しくありません" : amount - discount > balance() ? "残高が不足しています" : null;
        long earned = error == null ? (amount - discount) / YEN_PER_POINT : 0;
        Payment p = new Payment(nextNo("T"), nextNo("V"), now(0), read, Math.max(amount, 0), discount,
                coupon != null ? coupon.cid : "", earned, error);
        if (error != null) return p;
        reads.remove(procNo);
        long rest = p.paid;
        long fromPrepaid = Math.min(rest, prepaidBalance);
        prepaidBalance -= fromPrepaid;
        cashBalance -= rest - fromPrepaid;
        if (coupon != null && discount > 0) {
            coupon.used = true;
            if (coupon.cid.equals(selectedCid)) selectedCid = "";
        }
        history.add(0, new Usage(nextNo("S"), p.payDtime, read.storeName, p.paid, 2, "qr", p.voucherNo, discount));
        if (earned > 0) grantPoints(earned, read.merchantName + " お支払い");
        payments.add(0, p);
        return p;
    }

    /** Issues the one-time code the app shows for a store to read. */
    public synchronized void issueOneTimeCode() {
        oneTimeCode = String.format(Locale.US, "%020d", Math.abs(System.nanoTime()) % 100000000000000000L);
        paySerNo = nextNo("Q");
    }

    /** A store reads the code the app shows (CPM) and charges it: the server side of a code payment. */
    public synchronized Payment payByCode(String code, long amount, String storeName) {
        if (code == null || !code.equals(oneTimeCode)) return null;
        QrRead read = new QrRead(nextNo("P"), code, "STORE", storeName, "STORE-001", storeName, amount);
        reads.put(read.procNo, read);
        Payment p = pay(read.procNo, null, selectedCid);
        p.paySerNo = paySerNo;
        String payId = code.substring(8, 15) + paySerNo; // what the app's payment-completion socket asks for
        paidCodes.put(payId, p);
        if (p.error == null) issueOneTimeCode();
        if (UserPushSocket.notifyPaid(payId, p)) paidCodes.remove(payId);
        return p;
    }

    /** The payment not yet told for this payid (a connection registering after the store paid), taken once. */
    synchronized Payment paymentForPayId(String payId) {
        return paidCodes.remove(payId);
    }

    /** A request-money code (remittance): valid for 10 minutes. */
    public synchronized RemitCode issueRemitCode(long amount) {
        RemitCode code = new RemitCode(String.format(Locale.US, "%012d", Math.abs(System.nanoTime()) % 1000000000000L),
                amount, now(10 * 60 * 1000L));
        remitCodes.put(code.code, code);
        return code;
    }

    /** The code as read from a QR, or as a request link's fragment ("#" + code, HtmlUtil.getUrlFragment). */
    public synchronized RemitCode findRemitCode(String code) {
        RemitCode c = code == null ? null : remitCodes.get(code.startsWith("#") ? code.substring(1) : code);
        return c != null && c.limit.compareTo(now(0)) >= 0 ? c : null;
    }

    /** A request token for linking Coke ON (the Coke ON side gets it and opens the link with it). */
    public synchronized String issueCokeOnToken() {
        String token = nextNo("CKT");
        cokeOnTokens.add(token);
        return token;
    }

    /** Links Coke ON with a token issued here (cokeOnPayRelation); false for a token not issued or already taken. */
    public synchronized boolean linkCokeOn(String token) {
        if (token == null || !cokeOnTokens.remove(token)) return false;
        cokeOnLinked = true;
        return true;
    }

    public synchronized Coupon selectedCoupon() {
        for (Coupon c : coupons) if (!c.used && c.cid.equals(selectedCid)) return c;
        return null;
    }

    public synchronized int usableCoupons() {
        int n = 0;
        for (Coupon c : coupons) if (!c.used) n++;
        return n;
    }

    static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
