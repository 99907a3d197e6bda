package com.ndt.ppcs_api;

/**
 * STAND-IN for the NDT library's network information, filled by NDT_API.NDT_PPCS_NetworkDetect
 * (stubs/java): this side's address, the address the loopback WiPN server saw, and whether the
 * server answered the hello (bServerHelloAck 1) or not (0).
 */
public class st_NDT_NetInfo {
    public byte bServerHelloAck = 0;
    String LanIP = "";
    int LanPort = 0;
    String WanIP = "";
    int WanPort = 0;

    public st_NDT_NetInfo() {
    }

    public String getLanIP() {
        return LanIP;
    }

    public int getLanPort() {
        return LanPort;
    }

    public String getWanIP() {
        return WanIP;
    }

    public int getWanPort() {
        return WanPort;
    }
}
