// Stand-in for the platform's cipher helper: bytes written as hexadecimal digits.
package com.torravio.common.crypto;

import java.util.HexFormat;

public final class Util {

    private Util() {
    }

    /** The bytes as hexadecimal digits, two a byte. */
    public static String byteArray2Hex(byte[] pBytes) {
        return HexFormat.of().formatHex(pBytes);
    }
}
