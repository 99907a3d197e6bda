package wipnserver;

import com.drarivan.WipnClientDPS.WiPN_StringEncDec;
import com.ndt.ppcs_api.NDT_API;
import com.torbemex.ppcs_api.DPS_API;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the WiPN query/subscribe servers and the DPS push server, which cannot be had here:
 * one small loopback UDP server that the NDT_API and DPS_API stand-ins of stubs/java talk to.
 *
 * WiPN side (requests "KEY=value&..." encrypted with WiPN_StringEncDec and lgWipnDps.gEncDecKey,
 * answered in the same form, every answer ending with "UTCT=0x<server seconds>&"):
 * - Query (no ACT, sent to any DID, naming a camera's DID): "Subs=N,SUB1,...&UTCT=...&" with this
 *   server's subscribe-server DIDs (SUB_DIDS).
 * - sent to one of SUB_DIDS, by ACT: Subscribe, UnSubscribe (one channel), UnSubscribeAll (all
 *   channels of the DID), ChkSubscribe ("List=DID:CH,...&" of the subscriptions of that AG, APP and
 *   INFO, and of CH when given), EnablePush, DisablePush, CheckPush ("Push=enable|disable|No
 *   Subscription&"), and Post, which stands for a camera reporting an alarm: DID, TYPE (0 motion,
 *   1 low battery), TIME (yyyy-MM-dd HH:mm:ss, default now), FILE, CH (default 0). A repeated key
 *   keeps its first value. Requests to other DIDs get no answer, like an unknown device.
 * - a Post is delivered to the token (INFO) of every AG=DPS subscription of that DID and channel
 *   whose push is not disabled, as the DPS message
 *   {"title":..,"content":"{\"TYPE\":..,\"ID\":..,\"TIME\":..}","custom_content":"<Base64 of
 *   {\"ID\":..,\"FILE\":..}>"}. AG=FCM subscriptions are kept but not delivered (no FCM here).
 * DPS side: hands out tokens, learns each token's address when its client waits for messages,
 * answers it as a keep-alive, sends it the messages queued for it and drops each once acknowledged.
 *
 * Shell: java -cp target/classes wipnserver.WiPNServer [port]   (default 32100, then the commands
 * "post DID [TYPE [yyyy-MM-dd HH:mm:ss]]", "list", "quit" on standard input);
 * java -cp target/classes wipnserver.WiPNServer post DID [TYPE [yyyy-MM-dd HH:mm:ss]] sends a Post
 * to the running server at the WIPN_SERVER setting (see NDT_API), as a camera would.
 * Tests start it in-process with new WiPNServer(0).start().
 */
public class WiPNServer {
    public static final int DEFAULT_PORT = 32100;
    /** The subscribe servers that a Query names. */
    public static final String[] SUB_DIDS = {"EZSUBS-000001-LOOPA", "EZSUBS-000002-LOOPB"};
    /** The server's copy of the key of the WiPN text; the app's is lgWipnDps.gEncDecKey. */
    public static final String ENC_DEC_KEY = "YOUR_AES_KEY_16B";
    private static final int BUF_SIZE = 1280;

    /** One subscription as the server keeps it. */
    public static final class Subscription {
        public final String did, ch, ag, app, info;

        Subscription(String did, String ch, String ag, String app, String info) {
            this.did = did;
            this.ch = ch;
            this.ag = ag;
            this.app = app;
            this.info = info;
        }

        boolean sameOwner(String ag, String app, String info) {
            return this.ag.equals(ag) && this.app.equals(app) && this.info.equals(info);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Subscription)) return false;
            Subscription s = (Subscription) o;
            return did.equals(s.did) && ch.equals(s.ch) && sameOwner(s.ag, s.app, s.info);
        }

        @Override
        public int hashCode() {
            return (did + "|" + ch + "|" + ag + "|" + app + "|" + info).hashCode();
        }

        @Override
        public String toString() {
            return did + " CH=" + ch + " AG=" + ag + " APP=" + app + " INFO=" + info;
        }
    }

    private static final class Endpoint {
        SocketAddress address;
        final LinkedHashMap<String, String> pending = new LinkedHashMap<>();
    }

    private final int requestedPort;
    private DatagramSocket socket;
    private Thread thread;
    private final WiPN_StringEncDec cipher = new WiPN_StringEncDec();
    private final Set<Subscription> subscriptions = new LinkedHashSet<>();
    /** Keys DID|AG|APP|INFO whose push is disabled. */
    private final Set<String> pushDisabled = new HashSet<>();
    private final Map<String, Endpoint> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String idPrefix = Long.toString(System.currentTimeMillis(), 36) + "-";
    private long nextMessageId = 1;

    public WiPNServer(int port) {
        this.requestedPort = port;
    }

    public synchronized WiPNServer start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", requestedPort));
        thread = new Thread(this::serve, "WiPNServer");
        thread.setDaemon(true);
        thread.start();
        log("listening on 127.0.0.1:" + socket.getLocalPort());
        return this;
    }

    public synchronized int getPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    public void stop() {
        DatagramSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) s.close();
    }

    /** A copy of the subscription table. */
    public synchronized List<Subscription> getSubscriptions() {
        return new ArrayList<>(subscriptions);
    }

    /** The tokens handed out or seen waiting. */
    public synchronized Set<String> getTokens() {
        return new HashSet<>(tokens.keySet());
    }

    /** A camera's alarm (see the class comment); returns the number of DPS tokens it went to. */
    public synchronized int post(String did, int type, String time, String file, String ch) {
        if (time == null || time.isEmpty()) time = now();
        if (file == null) file = "";
        if (ch == null || ch.isEmpty()) ch = "0";
        String content = "{\"TYPE\":\"" + type + "\",\"ID\":\"" + esc(did) + "\",\"TIME\":\"" + esc(time) + "\"}";
        String custom = "{\"ID\":\"" + esc(did) + "\",\"FILE\":\"" + esc(file) + "\"}";
        String json = "{\"title\":\"" + (type == 1 ? "Low battery" : "Motion") + "\","
                + "\"content\":\"" + esc(content) + "\","
                + "\"custom_content\":\"" + Base64.getEncoder().encodeToString(custom.getBytes(StandardCharsets.UTF_8)) + "\"}";
        int sent = 0;
        Set<String> done = new HashSet<>();
        for (Subscription s : subscriptions) {
            if (!s.did.equals(did) || !s.ch.equals(ch)) continue;
            if (pushDisabled.contains(pushKey(s.did, s.ag, s.app, s.info))) continue;
            if (!"DPS".equals(s.ag)) {
                log("post " + did + ": no " + s.ag + " delivery in the stand-in");
                continue;
            }
            if (!done.add(s.info)) continue;
            Endpoint e = tokens.computeIfAbsent(s.info, k -> new Endpoint());
            String id = idPrefix + (nextMessageId++);
            e.pending.put(id, json);
            if (e.address != null) sendNotify(e.address, id, json);
            sent++;
        }
        log("post " + did + " TYPE=" + type + " TIME=" + time + " -> " + sent + " token(s)");
        return sent;
    }

    private void serve() {
        byte[] in = new byte[65536];
        while (true) {
            DatagramSocket s;
            synchronized (this) {
                s = socket;
            }
            DatagramPacket p = new DatagramPacket(in, in.length);
            try {
                s.receive(p);
            } catch (SocketException e) {
                if (s.isClosed()) return;
                continue;
            } catch (IOException e) {
                continue;
            }
            if (p.getLength() < 1) continue;
            try {
                handle(in[0], Arrays.copyOfRange(in, 1, p.getLength()), p.getSocketAddress());
            } catch (RuntimeException e) {
                log("bad packet: " + e);
            }
        }
    }

    private synchronized void handle(byte kind, byte[] body, SocketAddress from) {
        switch (kind) {
            case NDT_API.KIND_WIPN: {
                int nl = indexOf(body, (byte) '\n');
                if (nl < 0) return;
                String did = new String(body, 0, nl, StandardCharsets.UTF_8);
                byte[] plain = new byte[BUF_SIZE];
                if (cipher.iPN_StringDnc(ENC_DEC_KEY.getBytes(), Arrays.copyOfRange(body, nl + 1, body.length), plain, plain.length) < 0) {
                    log("undecodable request to " + did);
                    return;
                }
                String reply = answer(did, new String(plain, 0, indexOf(plain, (byte) 0), StandardCharsets.UTF_8));
                if (reply == null) return;
                byte[] enc = new byte[BUF_SIZE];
                if (cipher.iPN_StringEnc(ENC_DEC_KEY.getBytes(), reply.getBytes(StandardCharsets.UTF_8), enc, enc.length) < 0) {
                    log("reply too long: " + reply);
                    return;
                }
                send(from, NDT_API.KIND_WIPN, Arrays.copyOf(enc, indexOf(enc, (byte) 0) + 1));
                return;
            }
            case NDT_API.KIND_HELLO: {
                InetSocketAddress a = (InetSocketAddress) from;
                send(from, NDT_API.KIND_HELLO, (a.getAddress().getHostAddress() + ":" + a.getPort()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case DPS_API.KIND_TOKEN: {
                String token = newToken();
                tokens.put(token, new Endpoint());
                log("token " + token);
                send(from, DPS_API.KIND_TOKEN, token.getBytes(StandardCharsets.UTF_8));
                return;
            }
            case DPS_API.KIND_RECV: {
                String token = new String(body, StandardCharsets.UTF_8);
                Endpoint e = tokens.computeIfAbsent(token, k -> new Endpoint());
                e.address = from;
                send(from, DPS_API.KIND_ALIVE, new byte[0]);
                for (Map.Entry<String, String> m : e.pending.entrySet()) sendNotify(from, m.getKey(), m.getValue());
                return;
            }
            case DPS_API.KIND_ACK: {
                String text = new String(body, StandardCharsets.UTF_8);
                int nl = text.indexOf('\n');
                if (nl < 0) return;
                Endpoint e = tokens.get(text.substring(0, nl));
                if (e != null) e.pending.remove(text.substring(nl + 1));
                return;
            }
            default:
        }
    }

    /** The reply text to one WiPN request, or null for no answer. */
    String answer(String target, String request) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String field : request.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) f.putIfAbsent(field.substring(0, eq), field.substring(eq + 1));
        }
        String utct = "UTCT=0x" + Long.toHexString(System.currentTimeMillis() / 1000) + "&";
        String act = f.get("ACT");
        if (act == null) {
            String did = f.get("DID");
            if (did == null) return "RET=Missing DID&" + utct;
            return "Subs=" + SUB_DIDS.length + "," + String.join(",", SUB_DIDS) + "&" + utct;
        }
        if (!Arrays.asList(SUB_DIDS).contains(target)) {
            log("no answer: " + act + " sent to " + target + ", not a subscribe server");
            return null;
        }
        String did = f.get("DID"), ag = f.get("AG"), app = f.get("APP"), info = f.get("INFO"), ch = f.get("CH");
        if (act.equals("Post")) {
            if (did == null) return "RET=Missing DID&" + utct;
            int type = "1".equals(f.get("TYPE")) ? 1 : 0;
            int n = post(did, type, f.get("TIME"), f.get("FILE"), ch);
            return "RET=OK&SENT=" + n + "&" + utct;
        }
        String missing = did == null ? "DID" : ag == null ? "AG" : app == null ? "APP" : info == null ? "INFO" : null;
        if (missing != null) {
            return (act.equals("ChkSubscribe") ? "List=&" : act.equals("CheckPush") ? "Push=No Subscription&" : "RET=Missing " + missing + "&") + utct;
        }
        switch (act) {
            case "Subscribe":
                if (ch == null) return "RET=Missing CH&" + utct;
                subscriptions.add(new Subscription(did, ch, ag, app, info));
                log("subscribe " + did + " CH=" + ch + " AG=" + ag);
                return "RET=OK&" + utct;
            case "UnSubscribe": {
                if (ch == null) return "RET=Missing CH&" + utct;
                boolean removed = subscriptions.remove(new Subscription(did, ch, ag, app, info));
                log("unsubscribe " + did + " CH=" + ch + " AG=" + ag + (removed ? "" : " (none)"));
                return (removed ? "RET=OK&" : "RET=No Subscription&") + utct;
            }
            case "UnSubscribeAll": {
                boolean removed = subscriptions.removeIf(s -> s.did.equals(did) && s.sameOwner(ag, app, info));
                log("unsubscribe all " + did + " AG=" + ag + (removed ? "" : " (none)"));
                return (removed ? "RET=OK&" : "RET=No Subscription&") + utct;
            }
            case "ChkSubscribe": {
                StringBuilder list = new StringBuilder();
                for (Subscription s : subscriptions) {
                    if (!s.sameOwner(ag, app, info) || (ch != null && !s.ch.equals(ch))) continue;
                    if (list.length() > 0) list.append(',');
                    list.append(s.did).append(':').append(s.ch);
                }
                return "List=" + list + "&" + utct;
            }
            case "EnablePush":
                pushDisabled.remove(pushKey(did, ag, app, info));
                return "RET=OK&" + utct;
            case "DisablePush":
                pushDisabled.add(pushKey(did, ag, app, info));
                return "RET=OK&" + utct;
            case "CheckPush": {
                boolean any = false;
                for (Subscription s : subscriptions) any |= s.did.equals(did) && s.sameOwner(ag, app, info);
                String state = !any ? "No Subscription" : pushDisabled.contains(pushKey(did, ag, app, info)) ? "disable" : "enable";
                return "Push=" + state + "&" + utct;
            }
            default:
                return "RET=Unknown ACT&" + utct;
        }
    }

    private void sendNotify(SocketAddress to, String id, String json) {
        send(to, DPS_API.KIND_NOTIFY, (id + "\n" + json).getBytes(StandardCharsets.UTF_8));
    }

    private void send(SocketAddress to, byte kind, byte[] body) {
        byte[] out = new byte[body.length + 1];
        out[0] = kind;
        System.arraycopy(body, 0, out, 1, body.length);
        try {
            socket.send(new DatagramPacket(out, out.length, to));
        } catch (IOException e) {
            log("send to " + to + ": " + e);
        }
    }

    private String newToken() {
        final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        return sb.toString();
    }

    private static String pushKey(String did, String ag, String app, String info) {
        return did + "|" + ag + "|" + app + "|" + info;
    }

    private static int indexOf(byte[] a, byte b) {
        for (int i = 0; i < a.length; i++) if (a[i] == b) return i;
        return b == 0 ? a.length : -1;
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static void log(String text) {
        System.out.println("[WiPNServer] " + text);
    }

    /** Sends a Post for did through the NDT stand-in to the running server; returns its reply. */
    static String postToRunningServer(String did, String type, String time) {
        String cmd = "DID=" + did + "&ACT=Post&TYPE=" + type + "&" + (time == null ? "" : "TIME=" + time + "&");
        WiPN_StringEncDec c = new WiPN_StringEncDec();
        byte[] enc = new byte[BUF_SIZE];
        c.iPN_StringEnc(ENC_DEC_KEY.getBytes(), cmd.getBytes(StandardCharsets.UTF_8), enc, enc.length);
        NDT_API.NDT_PPCS_Initialize("", 0, null, "");
        int h = NDT_API.NDT_PPCS_SendTo(SUB_DIDS[0], enc, indexOf(enc, (byte) 0) + 1, 1);
        if (h < 0) return "send failed: " + h;
        byte[] in = new byte[BUF_SIZE];
        int r = NDT_API.NDT_PPCS_RecvFrom(h, in, new int[]{in.length}, 3000);
        NDT_API.NDT_PPCS_CloseHandle(h);
        if (r != 0) return "no answer from " + NDT_API.serverAddress() + " (" + r + ")";
        byte[] plain = new byte[BUF_SIZE];
        c.iPN_StringDnc(ENC_DEC_KEY.getBytes(), in, plain, plain.length);
        return new String(plain, 0, indexOf(plain, (byte) 0), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("post")) {
            if (args.length < 2) {
                System.err.println("usage: post DID [TYPE [yyyy-MM-dd HH:mm:ss]]");
                System.exit(2);
            }
            String reply = postToRunningServer(args[1], args.length > 2 ? args[2] : "0",
                    args.length > 4 ? args[3] + " " + args[4] : null);
            System.out.println(reply);
            System.exit(reply.startsWith("RET=OK") ? 0 : 1);
        }
        WiPNServer server = new WiPNServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Without a terminal (end of input at once) the server keeps serving until it is stopped.
        while ((line = stdin.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("post") && w.length > 1) {
                server.post(w[1], w.length > 2 && w[2].equals("1") ? 1 : 0, w.length > 4 ? w[3] + " " + w[4] : null, "", "0");
            } else if (w[0].equals("list")) {
                for (Subscription s : server.getSubscriptions()) System.out.println(s);
            } else if (w[0].equals("quit")) {
                server.stop();
                System.exit(0);
            } else if (!w[0].isEmpty()) {
                System.out.println("commands: post DID [TYPE [yyyy-MM-dd HH:mm:ss]] | list | quit");
            }
        }
        try {
            server.thread.join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
