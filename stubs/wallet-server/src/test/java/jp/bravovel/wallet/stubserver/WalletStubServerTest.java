package jp.bravovel.wallet.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class WalletStubServerTest {
    private final WalletStubServer server = new WalletStubServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts a command the way the app does: requestCode, requestHash of the current minute, vtkt. */
    private JsonObject post(String path, String... kv) throws Exception {
        String date = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
        StringBuilder form = new StringBuilder("requestCode=PRODUCTION_REQUEST_CODE&outputType=2&vtkt=ticket&requestHash="
                + WalletStubServer.sha256("PRODUCTION_REQUEST_KEY" + date));
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/api/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("000000", c.getHeaderField("X-API-Status"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }

    private long balance() throws Exception {
        return post("topScreenInquiry").getAsJsonObject("prepaidif").get("displayBalance").getAsLong();
    }

    @Test
    public void chargeThenPaymentChangeTheBalanceOfTheTopScreen() throws Exception {
        long start = balance();
        JsonObject charge = post("sevenCharge", "wmMgNumber", server.getState().wmMgNumber, "qrInfo", "ATM0001?amount=3000");
        assertEquals("10", charge.getAsJsonObject("sendqrinfoif").get("result_code").getAsString());
        assertEquals(start + 3000, balance());

        String procNo = post("readQrCode", "qrCd", "STUBSHOP-0001").getAsJsonObject("quicheif").get("procNo").getAsString();
        JsonObject pay = post("qrPay", "procNo", procNo, "onetmQrCd", "STUBSHOP-0001", "payAmt", "1200").getAsJsonObject("quicheif");
        assertEquals("QCH10000", pay.get("resultCd").getAsString());
        assertEquals(start + 3000 - 1200, balance());
    }
}
