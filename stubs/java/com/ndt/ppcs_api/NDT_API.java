package com.ndt.ppcs_api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the NDT (PPCS) push library, which is not available here. It carries lgWipnDps's
 * WiPN requests over UDP to the loopback WiPN server of stubs/java (wipnserver.WiPNServer) instead
 * of the P2P network. Only the members that lgWipnDps calls.
 *
 * Setting: the server address is the system property "wipn.server" or else the environment
 * variable WIPN_SERVER, as host:port; default 127.0.0.1:32100.
 *
 * Each SendTo opens a handle (its own UDP socket) and sends the addressed server DID with the data;
 * RecvFrom waits on that handle for the server's answer; CloseHandle closes it.
 * Return codes: 0 ok; -1 already initialised; -3 time-out; NOT_INITIALIZED and INVALID_HANDLE are
 * this stand-in's own codes.
 */
public class NDT_API {
    public static final int ERROR_NoError = 0;
    public static final int ERROR_AlreadyInitialized = -1;
    public static final int ERROR_TimeOut = -3;
    /** Stand-in's own codes. */
    public static final int NOT_INITIALIZED = -100;
    public static final int INVALID_HANDLE = -101;
    public static final int INVALID_PARAMETER = -102;
    public static final int SEND_FAILED = -103;

    public static final String SERVER_PROPERTY = "wipn.server";
    public static final String SERVER_ENV = "WIPN_SERVER";
    public static final String DEFAULT_SERVER = "127.0.0.1:32100";

    /** Packet kinds of the stand-in's transport: a WiPN request or reply, and a hello. */
    public static final byte KIND_WIPN = 'W';
    public static final byte KIND_HELLO = 'H';

    private static final String VERSION = "NDT stand-in 1.0 (loopback UDP)";

    private static boolean initialized = false;
    private static int nextHandle = 0;
    private static final Map<Integer, DatagramSocket> handles = new HashMap<>();

    /** The server address from the setting. */
    public static InetSocketAddress serverAddress() {
        String value = System.getProperty(SERVER_PROPERTY);
        if (value == null || value.isEmpty()) value = System.getenv(SERVER_ENV);
        if (value == null || value.isEmpty()) value = DEFAULT_SERVER;
        int colon = value.lastIndexOf(':');
        String host = colon < 0 ? value : value.substring(0, colon);
        int port = colon < 0 ? 32100 : Integer.parseInt(value.substring(colon + 1).trim());
        return new InetSocketAddress(host.trim(), port);
    }

    public static synchronized int NDT_PPCS_Initialize(String initString, int portNo, String didString, String aes128Key) {
        if (initialized) return ERROR_AlreadyInitialized;
        initialized = true;
        return ERROR_NoError;
    }

    public static String NDT_PPCS_GetAPIVersion(int[] version) {
        if (version != null && version.length > 0) version[0] = 0x01000000;
        return VERSION;
    }

    /**
     * Says hello to the server and fills info with this side's address and the address the server
     * saw. bServerHelloAck is 1 when the server answered within timeOutMs.
     */
    public static int NDT_PPCS_NetworkDetect(st_NDT_NetInfo info, int timeOutMs) {
        if (info == null) return INVALID_PARAMETER;
        info.bServerHelloAck = 0;
        if (!isInitialized()) return NOT_INITIALIZED;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(serverAddress());
            info.LanIP = socket.getLocalAddress().getHostAddress();
            info.LanPort = socket.getLocalPort();
            socket.send(new DatagramPacket(new byte[]{KIND_HELLO}, 1));
            socket.setSoTimeout(Math.max(1, timeOutMs));
            byte[] buf = new byte[256];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (p.getLength() < 1 || buf[0] != KIND_HELLO) continue;
                String wan = new String(buf, 1, p.getLength() - 1, StandardCharsets.UTF_8);
                int colon = wan.lastIndexOf(':');
                info.WanIP = wan.substring(0, colon);
                info.WanPort = Integer.parseInt(wan.substring(colon + 1));
                info.bServerHelloAck = 1;
                return ERROR_NoError;
            }
        } catch (SocketTimeoutException e) {
            return ERROR_TimeOut;
        } catch (IOException | RuntimeException e) {
            return SEND_FAILED;
        }
    }

    /** Sends size bytes of data to the server DID; returns a handle (>= 0) or a negative code. */
    public static int NDT_PPCS_SendTo(String did, byte[] data, int size, int mode) {
        if (!isInitialized()) return NOT_INITIALIZED;
        if (did == null || did.isEmpty() || data == null || size < 0 || size > data.length) return INVALID_PARAMETER;
        byte[] head = ((char) KIND_WIPN + did + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] packet = Arrays.copyOf(head, head.length + size);
        System.arraycopy(data, 0, packet, head.length, size);
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.connect(serverAddress());
            socket.send(new DatagramPacket(packet, packet.length));
        } catch (IOException | RuntimeException e) {
            if (socket != null) socket.close();
            return SEND_FAILED;
        }
        synchronized (handles) {
            int handle = nextHandle++;
            handles.put(handle, socket);
            return handle;
        }
    }

    /** Same as NDT_PPCS_SendTo: the stand-in has one server, whatever the init string and key. */
    public static int NDT_PPCS_SendToByServer(String did, byte[] data, int size, int mode, String initString, String aes128Key) {
        return NDT_PPCS_SendTo(did, data, size, mode);
    }

    /**
     * Waits up to timeOutMs for the answer on handle and copies it into buf (at most buf.length
     * bytes); size[0] becomes the length received.
     */
    public static int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeOutMs) {
        DatagramSocket socket;
        synchronized (handles) {
            socket = handles.get(handle);
        }
        if (socket == null) return INVALID_HANDLE;
        if (buf == null || size == null || size.length < 1) return INVALID_PARAMETER;
        byte[] in = new byte[65536];
        try {
            socket.setSoTimeout(Math.max(1, timeOutMs));
            while (true) {
                DatagramPacket p = new DatagramPacket(in, in.length);
                socket.receive(p);
                if (p.getLength() < 1 || in[0] != KIND_WIPN) continue;
                int n = Math.min(p.getLength() - 1, buf.length);
                System.arraycopy(in, 1, buf, 0, Math.max(0, n));
                size[0] = Math.max(0, n);
                return ERROR_NoError;
            }
        } catch (SocketTimeoutException e) {
            return ERROR_TimeOut;
        } catch (SocketException e) {
            // Closed by CloseHandle on another thread, or the server port is unreachable.
            return socket.isClosed() ? INVALID_HANDLE : ERROR_TimeOut;
        } catch (IOException e) {
            return ERROR_TimeOut;
        }
    }

    public static int NDT_PPCS_CloseHandle(int handle) {
        DatagramSocket socket;
        synchronized (handles) {
            socket = handles.remove(handle);
        }
        if (socket == null) return INVALID_HANDLE;
        socket.close();
        return ERROR_NoError;
    }

    private static synchronized boolean isInitialized() {
        return initialized;
    }
}
