// Stand-in for the platform's Base64 writer: bytes as a Base64 text.
package com.torravio.common.base64;

import java.util.Base64;

public class Base64OutputStream {

    public static String codificar(byte[] pBytes) {
        return Base64.getEncoder().encodeToString(pBytes);
    }
}
