package com.obrono.Validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a text field that must hold an e-mail address or a phone number (PhoneEmailRule).
 */
@ValidateUsing(PhoneEmailRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PhoneEmail {

    int sequence() default -1;

    int messageResId() default -1;

    String message() default "Invalid e-mail address or phone number";
}
