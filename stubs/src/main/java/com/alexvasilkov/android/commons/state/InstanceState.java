/*
 * Stand-in for alexvasilkov android-commons (com.alexvasilkov:android-commons), not served: marks
 * a field to be kept across an activity's recreation. Nothing here reads the mark.
 */
package com.alexvasilkov.android.commons.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface InstanceState {
}
