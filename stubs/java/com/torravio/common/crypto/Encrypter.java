// Stand-in for the platform's block cipher: the key and the text are hexadecimal digits, enciphered block by block (ECB, no padding).
package com.torravio.common.crypto;

import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypter {

    private final byte[] key;
    private final String algorithm;

    public Encrypter(String pKey, String pAlgorithm) {
        this.key = HexFormat.of().parseHex(pKey);
        this.algorithm = pAlgorithm;
    }

    /** The enciphered bytes of the text, read as hexadecimal digits (a DES block is 16 of them). */
    public byte[] encrypt(String pText) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(HexFormat.of().parseHex(pText));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
