// Stand-in for Permissions4M's @PermissionsRationale (not served by Maven Central): marks the method the generated $$PermissionsProxy calls before asking again for a code the user refused once.
package com.joker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionsRationale {
    int[] value();
}
