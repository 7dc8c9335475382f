/*
 * Saripaar rule for fields marked with ConfirmEmailAnnotation; it passes the context, annotation
 * and EmailAnnotation.class to the base rule, which decides validity.
 */
package com.obrono.validator;

import com.mobsandgeeks.saripaar.ValidationContext;

public class MyConfirmEmailRule extends SameValueContextualRule<ConfirmEmailAnnotation, EmailAnnotation, String> {

    protected MyConfirmEmailRule(ValidationContext validationContext, ConfirmEmailAnnotation confirmEmail) {
        super(validationContext, confirmEmail, EmailAnnotation.class);
    }

    @Override
    public boolean isValid(String confirmValue) {
        return super.isValid(confirmValue);
    }
}
