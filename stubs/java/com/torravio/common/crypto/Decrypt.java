// Stand-in for the platform's protection of the secrets it keeps: DES over the text with the key of
// the stand-in's crypto.properties, written in Base64.
package com.torravio.common.crypto;

import com.torravio.common.properties.PropertiesHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Decrypt {

    public String encrypt(String pText) throws Exception {
        String key = PropertiesHandler.getConfig("crypto").getString("key");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(pText.getBytes(StandardCharsets.UTF_8)));
    }
}
