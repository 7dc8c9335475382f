/*
 * Normalizes a phone number by dropping a leading plus and a leading "00" or "0", and returns null
 * for empty input or anything that is not all digits.
 */
package com.obrono.Utility;

import android.text.TextUtils;

public class PhoneNumberUtil {
	
    public static String getTrimmedPhone(String phoneNumber) {
        if (GSUtilities.isNullOrEmpty(phoneNumber)) {
        	phoneNumber = null;
        } else {
            // Example: "+0044123" loses the plus, passes the digit check, then loses "00" and
            // gives "44123".
            if (phoneNumber.startsWith("+")) {
            	phoneNumber = phoneNumber.substring(1);
            }
            // The digit check runs after the plus is removed, so one leading plus is allowed, but
            // spaces or dashes give null.
            if (!isNumber(phoneNumber)) {
            	phoneNumber = null;
            } else if (phoneNumber.startsWith("00")) {
            	phoneNumber = phoneNumber.substring(2);
            } else if (phoneNumber.startsWith("0")) {
            	phoneNumber = phoneNumber.substring(1);
            }
        }
        return phoneNumber;
    }
 
    public static boolean isNumber(String phoneNumber) {
        return TextUtils.isDigitsOnly(phoneNumber);
    }
}
