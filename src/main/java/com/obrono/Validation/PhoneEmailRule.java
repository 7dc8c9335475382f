/*
 * Checks a field value for the Saripaar validator and accepts it if it is either an email address
 * or a phone number. The email branch needs both Commons EmailValidator and a character pattern to
 * accept the value. The phone branch passes when getTrimmedPhone yields a non-empty digit string.
 */
package com.obrono.Validation;

import android.text.TextUtils;

import com.obrono.Utility.GSUtilities;
import com.mobsandgeeks.saripaar.AnnotationRule;

import org.apache.commons.validator.routines.EmailValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEmailRule extends AnnotationRule<PhoneEmail, String> {

    protected PhoneEmailRule(PhoneEmail annotation) {
        super(annotation);
    }

    @Override
    public boolean isValid(String charSequence) {
        final boolean isValidEmail;
        // The false argument makes EmailValidator reject addresses whose domain is a local name
        // such as localhost.
        isValidEmail = EmailValidator.getInstance(false).isValid(charSequence);
        String EMAIL_PATTERN = "^[a-zA-Z0-9_.+@-]+$";
        Pattern mPattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = mPattern.matcher(charSequence);
        final String phone = getTrimmedPhone(charSequence);
        return isValidEmail && matcher.matches() || !GSUtilities.isNullOrEmpty(phone);
    }

    /**
     * Strips one leading plus, then a leading 00 or else a single 0, so "+0049123" becomes
     * "0049123" and then "49123". Returns null for null or empty input, or when any non-digit
     * character is left.
     */
    public String getTrimmedPhone(String mAccountName) {
        String phone = null;
        if (!GSUtilities.isNullOrEmpty(mAccountName)) {
            if (mAccountName.startsWith("+")) {
                mAccountName = mAccountName.substring(1);
            }
            if (TextUtils.isDigitsOnly(mAccountName)) {
                if (mAccountName.startsWith("00")) {
                    mAccountName = mAccountName.substring(2);
                } else if (mAccountName.startsWith("0")) {
                    mAccountName = mAccountName.substring(1);
                }
                phone = mAccountName;
            }
        }
        return phone;
    }
}
