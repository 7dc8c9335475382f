/*
 * Encrypts and decrypts strings with a password-based AES cipher and carries ciphertext as
 * uppercase hex. One shared instance is built lazily: the constructor reads a phrase and an
 * iteration count from the context, and iniInstane derives a key with a fixed salt, then
 * initializes one encrypt and one decrypt cipher. yy and xx reuse those ciphers on every call,
 * converting through toHex and toByte. resetInstance drops the cached instance so that the next
 * getInstance rebuilds the key from freshly read values.
 */
package com.obrono.Entity;

import android.content.Context;

import com.obrono.Utility.FileUtils;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class Wrapper {

    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private static final String CHARSET_NAME = "UTF-8";

    private static final String ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";
    private int COUNT;
    private String PHRASE;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private static Wrapper _instance;

    /**
     * Synchronized so that two first callers cannot build two instances; once an instance exists,
     * the context passed to later calls is not read.
     */
    public static synchronized Wrapper getInstance(Context mContext) {
        if (_instance == null) {
            _instance = new Wrapper(mContext);
            _instance.iniInstane();
        }
        return _instance;
    }

    /**
     * Only clears the cached reference; the next getInstance rereads the phrase and count and
     * derives a new key.
     */
    public static synchronized void resetInstance(Context mContext) {
        _instance = null;
    }

    private Wrapper(Context mContext) {
        PHRASE = GSUtilities.sGetSS(mContext);
        COUNT = FileUtils.nGetNN(mContext);
    }

    /**
     * The same salt and count go into both the key spec and the cipher parameters; any failure
     * here surfaces from getInstance as an IllegalStateException.
     */
    private void iniInstane() {
        try {
            KeySpec keyspec = new PBEKeySpec(PHRASE.toCharArray(), G9Constant.SALT, COUNT);
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keyspec);
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());

            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(G9Constant.SALT, COUNT);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            throw new IllegalStateException("UnSupport YY ERROR : " + e.toString());
        }
    }

    public String yy(String plainText) {
        // Each cipher is locked for the whole doFinal call because a Cipher object holds state
        // between calls; doFinal also resets it for the next message.
        synchronized (encryptCipher) {
            String enc = plainText;
            // Null or empty input is returned unchanged rather than encrypted.
            if (plainText != null && plainText.length() > 0) {
                try {
                    byte[] plain = plainText.getBytes(CHARSET_NAME);
                    byte[] enc1 = encryptCipher.doFinal(plain);
                    enc = toHex(enc1);
                } catch (Exception e) {
                    throw new IllegalStateException("yy ERROR : " + e.toString());
                }
            }
            return enc;
        }
    }

    public String xx(String encryptedText) {
        synchronized (decryptCipher) {
            String dec = encryptedText;
            if (encryptedText != null && encryptedText.length() > 0) {
                try {
                    byte[] enc = toByte(encryptedText);
                    byte[] dec1 = decryptCipher.doFinal(enc);
                    dec = new String(dec1, CHARSET_NAME);
                } catch (Exception e) {

                    throw new IllegalStateException("xx ERROR : " + e.toString());

                }
            }
            return dec;
        }
    }

    private static byte[] toByte(String hexString) {
        // Reads two hex characters per byte, e.g. "0AFF" gives len 2 and bytes 10 and 255, which
        // is cast to -1; the integer division ignores an odd final character.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = (byte) Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f removes the sign extension of negative bytes: for -1, (b >> 4) is
        // still -1, and & 0x0f gives 15, so both digits are F.
        sb.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(HEX_DIGITS.charAt(b & 0x0f));
    }

}
