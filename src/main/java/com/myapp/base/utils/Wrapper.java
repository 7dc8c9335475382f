/*
 * Turns strings into uppercase hex ciphertext and back with one process-wide pair of
 * password-based ciphers. The passphrase comes from a Base64 string resource and the iteration
 * count from a dimension resource; both ciphers are built right after construction and reused for
 * every call. Cipher setup and use failures surface as IllegalStateException, which callers answer
 * with resetInstance and a retry, so the next getInstance builds fresh ciphers.
 */
package com.myapp.base.utils;

import android.content.Context;

import com.myapp.base.R;
import com.myapp.base.utils.codec.binary.Base64;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class Wrapper {
	public static final byte[] SALT = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static Wrapper _instance = null;
	private String PHRASE = "";// read from strings.xml
	private int COUNT = 10;// read from the dimension resources
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	private static final String CHARSET_NAME = "UTF-8";
	private static final String ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * Return an instance of this class to use
	 */
	public synchronized static Wrapper getInstance(Context context) {
		if (_instance == null) {
			_instance = new Wrapper(context);
			_instance.iniInstane();
		}
		return _instance;
	}
	
	/**
	 * Only clears the cached object, so the next getInstance reads the resources and builds the
	 * ciphers again.
	 */
	public synchronized static void resetInstance(Context context) {		
		_instance = null;
	}

	private Wrapper(Context context) {
		this.PHRASE = sGetSS(context);
		this.COUNT = nGetNN(context);
	}

	public static String sGetSS(Context context) {
		return sDecodeBase64(context.getApplicationContext().getString(R.string.android));
	}

	public static String sDecodeBase64(String base64String) {
		return new String(Base64.decodeBase64(base64String.getBytes()));
	}

	public static int nGetNN(Context context) { 
		// getDimension returns a float, truncated to int here to give the iteration count.
		return Integer.valueOf((int) context.getApplicationContext().getResources().getDimension(R.dimen.and)); 
	}

	private void iniInstane() {
		try {
			// Both ciphers share one derived key, salt and count, so yy output decrypts with xx as
			// long as the resources stay the same.
			KeySpec keySpec = new PBEKeySpec(PHRASE.toCharArray(), SALT, COUNT);
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
			encryptCipher = Cipher.getInstance(key.getAlgorithm());
			decryptCipher = Cipher.getInstance(key.getAlgorithm());
			// PBE parameters: salt and iteration count
			AlgorithmParameterSpec paramSpec = new PBEParameterSpec(SALT, COUNT);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		}
		catch (Exception e) {
			throw new IllegalStateException("UnSupport YY ERROR : " + e.toString());
		}
	}

	/**
	 * Return encrypted string value; null or empty input is returned unchanged
	 */
	public String yy(String plain) {
		// Cipher objects are not thread-safe, so each is locked while in use; doFinal leaves it
		// ready for the next message under the same key.
		synchronized (encryptCipher) {
			String encrypted = plain;
			if ((plain != null) && plain.length() > 0) {
				try {
					byte[] ciphertext = encryptCipher.doFinal(plain.getBytes(CHARSET_NAME));
					encrypted = toHex(ciphertext);
				} catch (Exception e) {
					throw new IllegalStateException("yy ERROR : " + e.toString());
				}
			}
			return encrypted;
		}
	}

	/**
	 * Return unencrypted string values; null or empty input is returned unchanged
	 */
	public String xx(String ciphertext) {
		synchronized (decryptCipher) {
			String decrypt = ciphertext;
			if ((ciphertext != null) && ciphertext.length() > 0) {
				try {
					// Hex that fails to parse, or ciphertext that fails to decrypt, is reported as
					// IllegalStateException.
					byte[] ciphertextBytes = toByte(ciphertext);
					byte[] orig = decryptCipher.doFinal(ciphertextBytes);
					decrypt = new String(orig, CHARSET_NAME);
				} catch (Exception e) {
					throw new IllegalStateException("xx ERROR : " + e.toString());
				}
			}
			return decrypt;
		}
	}
	

	/**
	 * Two characters per byte, with a trailing odd character dropped: "0AFF" gives 0x0A and 0xFF
	 * (-1 as a byte), and non-hex text throws NumberFormatException.
	 */
	private static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	/**
	 * A null array becomes an empty string.
	 */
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
		// Masking after the shift handles negative bytes: -1 shifted right is still -1, and & 0x0f
		// gives 15, so 0xFF prints as "FF".
		sb.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(HEX_DIGITS.charAt(b & 0x0f));
	}
}
