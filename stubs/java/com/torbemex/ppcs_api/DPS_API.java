package com.torbemex.ppcs_api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * STAND-IN for the DPS push library, which is not available here. It talks UDP to the DPS side of
 * the loopback WiPN server of stubs/java (wipnserver.WiPNServer), at the DPS_SERVER / DPS_PORT that
 * the manifest meta-data gives. Only the members that lgWipnDps, DPS_Service and Alarm_Receiver
 * call.
 *
 * TokenAcquire asks the server for a new 32-character token. RecvNotify registers the token with
 * the server (again every 10 s, which the server answers as a keep-alive) and blocks until the
 * server delivers a message for it, acknowledging each one. GetLastAliveTime gives the seconds since
 * the server last answered. DeInitialize closes the socket, which ends a blocked RecvNotify.
 * Return codes: 0 ok; -1 not initialised; -2 already initialised; -3 time-out (this stand-in's
 * own); -7 server unreachable; -8 receive failed; -12 another RecvNotify is running.
 */
public class DPS_API {
    public static final int ERROR_Successful = 0;
    public static final int ERROR_NotInitialized = -1;
    public static final int ERROR_AlreadyInitialized = -2;
    public static final int ERROR_TimeOut = -3;
    public static final int ERROR_FailedToConnectServer = -7;
    public static final int ERROR_FailedToRecvData = -8;
    public static final int ERROR_OnRecvNotify = -12;

    /** Packet kinds of the stand-in's DPS transport. */
    public static final byte KIND_TOKEN = 'T';
    public static final byte KIND_RECV = 'R';
    public static final byte KIND_ALIVE = 'A';
    public static final byte KIND_NOTIFY = 'N';
    public static final byte KIND_ACK = 'K';

    private static final int KEEP_ALIVE_MS = 10000;
    private static final int TOKEN_WAIT_MS = 3000;

    private static DatagramSocket socket = null;
    private static volatile long lastAliveMs = 0;
    private static boolean receiving = false;
    /** Ids of the messages already handed on, so that a message sent again is not handed on twice. */
    private static final ArrayDeque<String> recentIds = new ArrayDeque<>();

    public static synchronized int DPS_Initialize(String serverIP, int serverPort, String aes128Key, int portNo) {
        if (socket != null) return ERROR_AlreadyInitialized;
        if (serverIP == null || serverIP.isEmpty() || serverPort <= 0 || serverPort > 65535) {
            return ERROR_FailedToConnectServer;
        }
        try {
            InetSocketAddress server = new InetSocketAddress(serverIP, serverPort);
            if (server.isUnresolved()) return ERROR_FailedToConnectServer;
            DatagramSocket s = new DatagramSocket(portNo);
            s.connect(server);
            socket = s;
            lastAliveMs = System.currentTimeMillis();
            return ERROR_Successful;
        } catch (IOException | RuntimeException e) {
            return ERROR_FailedToConnectServer;
        }
    }

    public static synchronized int DPS_DeInitialize() {
        if (socket == null) return ERROR_NotInitialized;
        socket.close();
        socket = null;
        return ERROR_Successful;
    }

    /** Writes a new token (32 characters, then zero bytes) into tokenBuf. */
    public static int DPS_TokenAcquire(byte[] tokenBuf, int size) {
        DatagramSocket s = currentSocket();
        if (s == null) return ERROR_NotInitialized;
        if (tokenBuf == null) return ERROR_FailedToRecvData;
        try {
            s.send(new DatagramPacket(new byte[]{KIND_TOKEN}, 1));
            long end = System.currentTimeMillis() + TOKEN_WAIT_MS;
            byte[] in = new byte[2048];
            while (true) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return ERROR_FailedToConnectServer;
                s.setSoTimeout((int) left);
                DatagramPacket p = new DatagramPacket(in, in.length);
                s.receive(p);
                lastAliveMs = System.currentTimeMillis();
                if (p.getLength() < 2 || in[0] != KIND_TOKEN) continue;
                int n = Math.min(p.getLength() - 1, Math.min(size, tokenBuf.length));
                Arrays.fill(tokenBuf, 0, Math.min(size, tokenBuf.length), (byte) 0);
                System.arraycopy(in, 1, tokenBuf, 0, n);
                return ERROR_Successful;
            }
        } catch (SocketTimeoutException e) {
            return ERROR_FailedToConnectServer;
        } catch (IOException e) {
            return s.isClosed() ? ERROR_NotInitialized : ERROR_FailedToConnectServer;
        }
    }

    /**
     * Blocks up to timeOutMs for a message for token. On success the message (JSON text) is in
     * notifyContent, size[0] is its length, and the result is 0.
     */
    public static int DPS_RecvNotify(String token, byte[] notifyContent, int[] size, int timeOutMs) {
        DatagramSocket s;
        synchronized (DPS_API.class) {
            s = socket;
            if (s == null) return ERROR_NotInitialized;
            if (receiving) return ERROR_OnRecvNotify;
            receiving = true;
        }
        try {
            if (token == null || token.isEmpty() || notifyContent == null || size == null) return ERROR_FailedToRecvData;
            byte[] register = ((char) KIND_RECV + token).getBytes(StandardCharsets.UTF_8);
            long end = System.currentTimeMillis() + Math.max(1, timeOutMs & 0xffffffffL);
            byte[] in = new byte[65536];
            s.send(new DatagramPacket(register, register.length));
            while (true) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return ERROR_TimeOut;
                s.setSoTimeout((int) Math.min(left, KEEP_ALIVE_MS));
                DatagramPacket p = new DatagramPacket(in, in.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    s.send(new DatagramPacket(register, register.length));
                    continue;
                }
                lastAliveMs = System.currentTimeMillis();
                if (p.getLength() < 1 || in[0] != KIND_NOTIFY) continue;
                // 'N' id '\n' json
                String body = new String(in, 1, p.getLength() - 1, StandardCharsets.UTF_8);
                int nl = body.indexOf('\n');
                if (nl < 0) continue;
                String id = body.substring(0, nl);
                byte[] ack = ((char) KIND_ACK + token + "\n" + id).getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(ack, ack.length));
                if (!firstSeen(id)) continue;
                byte[] json = body.substring(nl + 1).getBytes(StandardCharsets.UTF_8);
                int capacity = Math.min(size[0], notifyContent.length);
                if (json.length > capacity) return ERROR_FailedToRecvData;
                System.arraycopy(json, 0, notifyContent, 0, json.length);
                size[0] = json.length;
                return ERROR_Successful;
            }
        } catch (SocketException e) {
            // Closed by DPS_DeInitialize, or the server port is unreachable.
            return s.isClosed() ? ERROR_NotInitialized : ERROR_FailedToConnectServer;
        } catch (IOException e) {
            return ERROR_FailedToRecvData;
        } finally {
            synchronized (DPS_API.class) {
                receiving = false;
            }
        }
    }

    /** Seconds since the server last answered. */
    public static int DPS_GetLastAliveTime(int[] timeSec) {
        if (currentSocket() == null) return ERROR_NotInitialized;
        if (timeSec != null && timeSec.length > 0) {
            timeSec[0] = (int) ((System.currentTimeMillis() - lastAliveMs) / 1000);
        }
        return ERROR_Successful;
    }

    private static synchronized DatagramSocket currentSocket() {
        return socket;
    }

    private static synchronized boolean firstSeen(String id) {
        if (recentIds.contains(id)) return false;
        recentIds.addLast(id);
        while (recentIds.size() > 200) recentIds.removeFirst();
        return true;
    }
}
