/*
 * Generates the per-request Authorization header value and holds the User-Agent string used by the
 * request interceptor. getAuthenticationHeader AES-encrypts the user agent followed by the app
 * key, using a key taken from the serverKey bytes and a random IV drawn from a fresh UUID. It then
 * joins the Base64 ciphertext and the Base64 IV into one string. Because the IV is random, two
 * calls with the same inputs yield different headers.
 */
package com.dralatix.core.networking;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;

public class QMNetworkHelper {

    public static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    public static final String HEADER_KEY_USER_AGENT = "User-Agent";
    public static final String SERVER_KEY = "YOUR_SERVER_KEY";
    /**
     * Changing this via setUserAgent alters both the User-Agent header and the plaintext encrypted
     * into the Authorization header.
     */
    private String userAgent = "Android";

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String agent){
        userAgent = agent;
    }

    public String getAuthenticationHeader(String appKey, String serverKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException, DecoderException, ShortBufferException {
        String strToEncrypt = getUserAgent() + appKey;
        byte[] dataToEncrypt = strToEncrypt.getBytes("UTF-8");
        String myGuid = UUID.randomUUID().toString();
        String newMyGuid = myGuid.replace("-", "");
        byte[] guid = newMyGuid.getBytes("UTF-8");

        // A UUID string without dashes is 32 hex characters, so its first 16 supply the 16 bytes
        // AES-CBC needs for an IV.
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = guid[i];
        }
        Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(iv);
        // The UTF-8 bytes of serverKey are used directly as the AES key, so their length must be
        // 16, 24 or 32 bytes or init rejects the key.
        byte[] secret = serverKey.getBytes("UTF-8");
        SecretKeySpec secretKey = new SecretKeySpec(secret, "AES");

        try {
            ecipher.init(Cipher.ENCRYPT_MODE, secretKey, ips);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // PKCS7 padding rounds the ciphertext up to the next multiple of 16 bytes; a 20-byte
        // plaintext encrypts to 32 bytes.
        byte[] encrypted = ecipher.doFinal(dataToEncrypt);
        byte[] base64encodedSecretData = Base64.encodeBase64(encrypted);
        byte[] base64encodedSecretIV = Base64.encodeBase64(iv);
        String secretString = new String(base64encodedSecretData);
        String secretIV = new String(base64encodedSecretIV);
        StringBuffer sb = new StringBuffer(secretString);
        StringBuffer sb2 = new StringBuffer(secretIV);
        // The 16-byte IV always encodes to 24 Base64 characters, so it forms the last 24
        // characters of the header.
        sb.append(sb2);
        String authHeader = sb.toString();
        authHeader = authHeader.replaceAll("\n", "");
        String cleanedauthHeader = authHeader.replaceAll("\r", "");

        return cleanedauthHeader;
    }
}
