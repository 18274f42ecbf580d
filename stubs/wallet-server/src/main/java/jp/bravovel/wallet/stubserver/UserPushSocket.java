/*
 * Stands in for the payment-completion push server (GlobalConfig apiServer7, "userPUSH"): the socket.io
 * endpoint that the app's WafersWebSocket joins over a plain WebSocket (engine.io protocol 3). The app
 * emits "auth" and "payid" (one-time code digits 8-14 + payment serial number); when a store has paid
 * with that code, this socket sends the "status" event with the payment as XML.
 */
package jp.bravovel.wallet.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class UserPushSocket {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /** Open connections waiting for a payment. */
    private static final List<UserPushSocket> OPEN = new CopyOnWriteArrayList<>();

    private final OutputStream out;
    private final WalletState state;
    private volatile String payId = "";

    private UserPushSocket(OutputStream out, WalletState state) {
        this.out = out;
        this.state = state;
    }

    /** Answers the WebSocket upgrade and runs the connection until the client closes it. */
    static void serve(String key, InputStream in, OutputStream out, WalletState state) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        UserPushSocket socket = new UserPushSocket(out, state);
        socket.send("0{\"sid\":\"" + state.nextNo("SID") + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
        socket.send("40");
        OPEN.add(socket);
        try {
            for (String message; (message = socket.read(in)) != null; ) {
                if (message.equals("2")) {
                    socket.send("3"); // engine.io ping -> pong
                } else if (message.startsWith("42[\"payid\",\"")) {
                    WalletState.Payment paid;
                    synchronized (state) { // as payByCode tells the waiting connections: each payment is told once
                        socket.payId = message.substring(12, message.lastIndexOf('"'));
                        paid = state.paymentForPayId(socket.payId);
                    }
                    if (paid != null) socket.sendStatus(paid);
                }
            }
        } finally {
            OPEN.remove(socket);
        }
    }

    /** Tells the connection waiting for this payment's payid that it is done; false when none was told. */
    static boolean notifyPaid(String payId, WalletState.Payment payment) {
        boolean told = false;
        for (UserPushSocket s : OPEN) {
            if (s.payId.equals(payId)) {
                try {
                    s.sendStatus(payment);
                    told = true;
                } catch (IOException e) {
                    OPEN.remove(s);
                }
            }
        }
        return told;
    }

    private void sendStatus(WalletState.Payment p) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settlement>");
        String[] kv = {"auId", state.auId, "payId", payId, "paySerNo", p.paySerNo, "payErrMsg", p.error == null ? "" : p.error,
                "procDtime", p.payDtime, "procType", "1", "procTypeName", "支払い", "payWay", "1",
                "voucherNo", p.voucherNo, "merchantId", p.merchantId, "merchantName", p.merchantName,
                "storeId", p.storeId, "storeName", p.storeName, "payAmt", String.valueOf(p.payAmt),
                "dscntAmt", String.valueOf(p.discount), "cpnId", p.cid, "paymntAmt", String.valueOf(p.paid),
                "isInvoicePay", "0"};
        for (int i = 0; i < kv.length; i += 2) {
            xml.append('<').append(kv[i]).append('>').append(kv[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(kv[i]).append('>');
        }
        send("42" + GSON.toJson(Arrays.asList("status", xml.append("</settlement>").toString())));
    }

    /** One text frame (server frames are not masked). */
    private synchronized void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        out.write(0x81);
        if (data.length < 126) {
            out.write(data.length);
        } else if (data.length < 65536) {
            out.write(126);
            out.write(data.length >> 8);
            out.write(data.length & 0xff);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) out.write(i >= 4 ? 0 : (data.length >>> (8 * i)) & 0xff);
        }
        out.write(data);
        out.flush();
    }

    /** Reads the next text message; null when the client closes. Client pings are answered. */
    private String read(InputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return null;
            long len = b1 & 0x7f;
            if (len == 126) len = (in.read() << 8) | in.read();
            else if (len == 127) for (int i = 0, n = 8; i < n; i++) len = (len << 8) | in.read();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) readFully(in, mask);
            byte[] data = new byte[(int) len];
            readFully(in, data);
            if ((b1 & 0x80) != 0) for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
            int opcode = b0 & 0x0f;
            if (opcode == 8) return null;
            if (opcode == 9) {
                synchronized (this) {
                    out.write(0x8a);
                    out.write(data.length);
                    out.write(data);
                    out.flush();
                }
                continue;
            }
            if (opcode == 10) continue;
            message.write(data);
            if ((b0 & 0x80) != 0) return message.toString("UTF-8");
        }
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        for (int off = 0, n; off < buf.length; off += n) {
            if ((n = in.read(buf, off, buf.length - off)) < 0) throw new IOException("closed");
        }
    }
}
