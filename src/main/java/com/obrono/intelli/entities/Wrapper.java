/*
 * Provides one shared string encryptor and decryptor built on password-based encryption with
 * SHA-256 and 128-bit AES in CBC mode. getInstance builds the instance on first use from a pass
 * phrase and iteration count fetched through AppUtil plus a salt from AppConstants, then derives
 * one key and prepares an encrypt and a decrypt cipher. yy turns text into uppercase hex of its
 * encrypted UTF-8 bytes, and xx reverses that.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.utility.AppUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class Wrapper {

    private static final String ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Read and replaced only inside the class-locked getInstance and resetInstance.
     */
    private static Wrapper instance = null;
    private Cipher encryptCipher, decryptCipher;

    private static final String CHARSET_NAME = "UTF-8";

    private String passPhrase;
    private int iterationCount;

    public static synchronized Wrapper getInstance(Context context) {
        if (instance == null) {
            instance = new Wrapper(context);
            // Key derivation runs on the first call only; later calls return the cached instance
            // and its ciphers.
            instance.iniInstane();
        }
        return instance;
    }


    /**
     * Drops the cached instance so the next getInstance rereads the pass phrase and iteration
     * count and derives a new key.
     */
    public static synchronized void resetInstance(Context context) {
        instance = null;
    }


    private Wrapper(Context context){
        passPhrase = AppUtil.sGetSS(context);
        iterationCount = AppUtil.nGetNN(context);
    }

    private void iniInstane() {
        try {
            /*
             * Use the Password-Based Cryptography
             */
            PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(),
                    AppConstants.SALT, iterationCount);
            SecretKeyFactory keyFac = SecretKeyFactory
                    .getInstance(ALGORITHM);
            SecretKey key = keyFac.generateSecret(keySpec);

            // Both ciphers use the derived key's algorithm name and the same salt and iteration
            // count, so text encrypted by yy decrypts with xx under the same pass phrase.
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());
            // Prepare the parameter to the ciphers
            PBEParameterSpec paramSpec = new PBEParameterSpec(AppConstants.SALT,
                    iterationCount);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            // Any failure in key derivation or cipher setup is rethrown as an unchecked exception
            // carrying the cause's text.
            throw new IllegalStateException("UnSupport YY ERROR : " + e.toString());
        }
    }

    public String yy(String plainText) {
        // Locks on the shared cipher because a Cipher holds state between calls and must not be
        // used by two threads at once.
        synchronized (encryptCipher) {
            // Null or empty input is returned unchanged, not encrypted.
            if (plainText != null && plainText.length() > 0) {
                try {
                    byte[] cipherText = encryptCipher.doFinal(plainText.getBytes(CHARSET_NAME));
                    plainText = toHex(cipherText);
                } catch (Exception e) {
                    throw new IllegalStateException("yy ERROR : " + e.toString());
                }
            }
            return plainText;
        }
    }

    public String xx(String cipherText) {
        synchronized (decryptCipher) {
            // Null or empty input is returned unchanged; bad hex or a wrong key surfaces as
            // IllegalStateException.
            if (cipherText != null && cipherText.length() > 0) {
                try {
                    byte[] cipherBytes = toByte(cipherText);
                    byte[] plain = decryptCipher.doFinal(cipherBytes);
                    cipherText = new String(plain, CHARSET_NAME);

                } catch (Exception e) {
                    throw new IllegalStateException("xx ERROR : " + e.toString());
                }
            }
            return cipherText;
        }
    }

    /**
     * Reads two hex characters per byte, e.g. "FF" parses to 255 and byteValue wraps it to -1; len
     * rounds down, so an odd trailing character is ignored.
     */
    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) result[i] = Integer.valueOf(
                hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        // Null yields an empty string rather than an exception.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking each nibble with 0x0f keeps negative bytes correct: -1 gives (b >> 4) & 0x0f =
        // 15 and b & 0x0f = 15, appending "FF".
        sb.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(
                HEX_DIGITS.charAt(b & 0x0f));
    }
}
