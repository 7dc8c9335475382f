/*
 * Encrypts a string with AES-CBC under a password-derived key and packs the ciphertext, the IV,
 * the passphrase bytes and an 8-digit ciphertext length into one uppercase hex string; getData
 * splits that string apart again and decrypts it. Each setData call either uses a fixed passphrase
 * and IV from resources and constants, or a timestamp passphrase with a random IV. Quiet resource
 * closing and stack-trace text builders sit alongside.
 */
package com.myapp.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.myapp.base.R;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class BaseUtils {

    public static final String DataName = "45g65da37egf4sr2"; // fixed 16-byte IV
    public static final String DataIndex = "9f6sqb1h"; // 8-byte salt, also the length of the trailing size field
    public static final String Datatext = "AES/CBC/PKCS5Padding";

    /**
     * Null is ignored, and any exception thrown while closing is discarded, so callers cannot tell
     * whether the close worked.
     */
    public static void closeRes(Closeable cursor) {
        try {
            if (cursor != null) {
                if (cursor instanceof Cursor) {
                    ((Cursor) cursor).close();
                }else if (cursor instanceof Scanner) {
                    ((Scanner) cursor).close();
                }else if (cursor instanceof SQLiteDatabase) {
                    ((SQLiteDatabase) cursor).close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Reverses setData. The last 8 bytes hold the ciphertext length n as decimal digits; bytes [0,
     * n) are the ciphertext, the next 16 are the IV, and the rest up to the length field is the
     * passphrase. Example: a 5-byte UTF-8 text with a 13-digit timestamp gives n = 16 and
     * 16+16+13+8 = 53 bytes, so the passphrase spans bytes 32 to 44.
     */
    public static String getData(Context context, String EncryptText)throws Exception {
        byte[] allBytes = ToByte(EncryptText);
        // A non-digit length field throws NumberFormatException, and input shorter than 8 bytes
        // makes copyOfRange throw; every such failure propagates to the caller.
        int priText = Integer.parseInt(new String(Arrays.copyOfRange(allBytes, allBytes.length-DataIndex.length(), allBytes.length)));
        byte[] orgtxt = Arrays.copyOfRange(allBytes, 0, priText);//text
        byte[] prith = Arrays.copyOfRange(allBytes,priText,priText+DataName.length());//iv
        byte[] prikey = Arrays.copyOfRange(allBytes, prith.length+priText,allBytes.length-DataIndex.length());//key
        SecretKeyFactory factory = SecretKeyFactory.getInstance(context.getString(R.string.text1));
        // Derivation must match setData exactly (factory algorithm, salt, 3 iterations, 128 bits),
        // or doFinal throws or returns other bytes.
        SecretKey tmp = factory.generateSecret(new PBEKeySpec(new String(prikey).toCharArray(), DataIndex.getBytes(), 3, 128));
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance(Datatext);
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(prith));
        byte[] message = cipher.doFinal(orgtxt);
        String text = new String(message, Charset.forName("UTF-8"));
        return text;
    }

    /**
     * A GeneralSecurityException makes the method return an empty string; other runtime exceptions
     * reach the caller.
     */
    public static String setData(Context context, String OriginText, Boolean useFixKey){
        try {
            // The timestamp passphrase is written into the output, which is how getData rebuilds
            // the same key later.
            String SecText = useFixKey ? context.getString(R.string.text2) : String.valueOf(System.currentTimeMillis());
            PBEKeySpec pbeKeySpec = new PBEKeySpec(SecText.toCharArray(), DataIndex.getBytes(), 3, 128);//128= 16byte
            SecretKeyFactory factory = SecretKeyFactory.getInstance(context.getString(R.string.text1));
            SecretKey tmp = factory.generateSecret(pbeKeySpec);
            SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");

            SecureRandom random = new SecureRandom();
            // The fixed IV with the fixed passphrase makes the output repeatable for the same
            // input, so a plain key name always maps to the same stored key.
            byte[] ivBytes = useFixKey? DataName.getBytes() : random.generateSeed(16);

            Cipher cipher = Cipher.getInstance(Datatext);// CBC mode, PKCS5Padding
            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(ivBytes));
            byte[] crytxt = cipher.doFinal(OriginText.getBytes(Charset.forName("UTF-8")));

            byte[] prikey = SecText.getBytes(Charset.forName("UTF-8"));
            // Zero-padded to 8 ASCII digits, so 32 ciphertext bytes become 00000032, exactly the 8
            // trailing bytes getData parses.
            byte[] prilth = String.format(Locale.ENGLISH, "%08d", crytxt.length).getBytes();//fix lenth=8byte

            byte[] all = new byte[crytxt.length+ivBytes.length+prikey.length+prilth.length];
            System.arraycopy(crytxt, 0, all, 0, crytxt.length);//text val.
            System.arraycopy(ivBytes, 0, all, crytxt.length, ivBytes.length);//iv val.
            System.arraycopy(prikey, 0, all, crytxt.length+ivBytes.length, prikey.length);//key
            System.arraycopy(prilth, 0, all, crytxt.length+ivBytes.length+prikey.length, prilth.length);//Length
            return toHex(all);
        } catch (GeneralSecurityException e) {
        }
        return "";
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two hex digits. Masking with 0xFF stops negative bytes from
     * sign-extending: 0xAB gives v = 171, high nibble 10 ('A') and low nibble 11 ('B').
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Expects an even number of hex digits: an odd length throws when reading the missing second
     * digit, and a non-hex character is read as digit -1 rather than rejected.
     */
    private static byte[] ToByte(String input) {
        byte[] bytes = new byte[input.length() / 2];
        for (int i = 0; i < input.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(input.charAt(i), 16) << 4)
                                  + Character.digit(input.charAt(i+1), 16));
        }
        return bytes;
    }

    /**
     * Frames are appended with no separator after the header line; a failure while walking the
     * trace is ignored and the text built so far is returned.
     */
    public static String getErrorMessage(Exception ex){
        String strErrorMsg="@@ErrorMsg= "+ex+" : ErrorStack=\n";
        try{
            StackTraceElement[] stackTraceElement=ex.getStackTrace();
            for (StackTraceElement s:stackTraceElement){
                strErrorMsg +=s.toString();
            }
        }catch (Exception e){}
        return strErrorMsg;
    }
    /**
     * Builds the same text from a caller-supplied message and frames; a null array leaves only the
     * header, because the resulting exception is swallowed.
     */
    public static String getErrorMessage(String set_ErrorStack, StackTraceElement[] stackTraceElement) {
        String strErrorMsg="@@ErrorMsg= "+set_ErrorStack+" : ErrorStack=\n";
        try{
            for (StackTraceElement s:stackTraceElement){
                strErrorMsg +=s.toString();
            }
        }catch (Exception ex){}
        return strErrorMsg;
    }
}
