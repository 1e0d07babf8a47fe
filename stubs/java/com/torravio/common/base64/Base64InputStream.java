// Stand-in for the platform's Base64 reader: the bytes a Base64 text holds.
package com.torravio.common.base64;

import java.util.Base64;

public class Base64InputStream {

    public static byte[] decodificar(String pText) {
        return Base64.getMimeDecoder().decode(pText);
    }
}
