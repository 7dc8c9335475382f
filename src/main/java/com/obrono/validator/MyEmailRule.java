/*
 * Saripaar rule for EmailAnnotation fields. A value passes only if the commons EmailValidator
 * accepts it, allowing local addresses when the annotation says so, and it contains only letters,
 * digits and _ . + @ -.
 */
package com.obrono.validator;

import com.mobsandgeeks.saripaar.AnnotationRule;

import commons.validator.routines.EmailValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEmailRule extends AnnotationRule<EmailAnnotation, String> {

    protected MyEmailRule(EmailAnnotation email) {
        super(email);
    }

    @Override
    public boolean isValid(String editText) {
        boolean allowLocal = mRuleAnnotation.allowLocal();

        // The whitelist applies on top of the validator: a value with a space or an apostrophe
        // fails here whatever the validator says.
        final Pattern firstPattern = Pattern.compile("^[a-zA-Z0-9_.+@-]+$");
        Matcher matcher = firstPattern.matcher(editText);

        return EmailValidator.getInstance(allowLocal).isValid(editText) && matcher.matches();
    }
}
