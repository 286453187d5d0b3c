// Stand-in for Permissions4M's @PermissionsGranted (not served by Maven Central): marks the method the generated $$PermissionsProxy calls when the permissions of a code are granted.
package com.joker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionsGranted {
    int[] value();
}
