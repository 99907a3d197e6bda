package com.drarivan.WipnClientDPS;

/**
 * Cipher of the WiPN command and reply text ("KEY=value&..."), keyed with lgWipnDps.gEncDecKey.
 * lgWipnDps encrypts every request and decrypts every reply with it, and the loopback WiPN server
 * in stubs/java uses the same class for the other side.
 *
 * iPN_StringEnc turns n bytes of text into 2n letters 'a'..'p' (one per half byte) and a 0 byte,
 * so it needs 2n+1 bytes of output (WiPN_Query sizes its buffer 2n+3). Each byte is mixed with the
 * key and with a state that runs on from the previous cipher byte. iPN_StringDnc reads the letters
 * up to the first 0 byte and writes the text followed by a 0 byte.
 */
public class WiPN_StringEncDec {

    private static final int STATE_SEED = 0x5B;

    public WiPN_StringEncDec() {
    }

    private static int initState(byte[] key) {
        int s = STATE_SEED;
        for (byte k : key) {
            s = (s * 33 + (k & 0xff)) & 0xff;
        }
        return s;
    }

    private static int nextState(int s, int c, int i) {
        return (s * 33 + c + i) & 0xff;
    }

    /**
     * Encrypts plain (up to its first 0 byte or its end) into out. Returns the number of letters
     * written, or -1 when an argument is null or out cannot take 2n+1 bytes; out[0] is then 0.
     */
    public int iPN_StringEnc(byte[] key, byte[] plain, byte[] out, int outSize) {
        if (key == null || plain == null || out == null) return -1;
        int size = Math.min(outSize, out.length);
        int n = 0;
        while (n < plain.length && plain[n] != 0) n++;
        if (2 * n + 1 > size) {
            if (size > 0) out[0] = 0;
            return -1;
        }
        int s = initState(key);
        for (int i = 0; i < n; i++) {
            int k = key.length == 0 ? 0 : key[i % key.length] & 0xff;
            int c = ((plain[i] & 0xff) ^ k ^ s) & 0xff;
            out[2 * i] = (byte) ('a' + (c >> 4));
            out[2 * i + 1] = (byte) ('a' + (c & 0x0f));
            s = nextState(s, c, i);
        }
        out[2 * n] = 0;
        return 2 * n;
    }

    /**
     * Decrypts the letters of cipher (up to its first 0 byte or its end) into out and ends the text
     * with a 0 byte. Returns the text length, or -1 for a null argument, a character outside
     * 'a'..'p', an odd count of letters or an out too small; out[0] is then 0.
     */
    public int iPN_StringDnc(byte[] key, byte[] cipher, byte[] out, int outSize) {
        if (key == null || cipher == null || out == null) return -1;
        int size = Math.min(outSize, out.length);
        int len = 0;
        while (len < cipher.length && cipher[len] != 0) len++;
        int n = len / 2;
        if (len % 2 != 0 || n + 1 > size) {
            if (size > 0) out[0] = 0;
            return -1;
        }
        int s = initState(key);
        for (int i = 0; i < n; i++) {
            int hi = cipher[2 * i] - 'a';
            int lo = cipher[2 * i + 1] - 'a';
            if (hi < 0 || hi > 15 || lo < 0 || lo > 15) {
                out[0] = 0;
                return -1;
            }
            int c = (hi << 4) | lo;
            int k = key.length == 0 ? 0 : key[i % key.length] & 0xff;
            out[i] = (byte) (c ^ k ^ s);
            s = nextState(s, c, i);
        }
        out[n] = 0;
        return n;
    }
}
