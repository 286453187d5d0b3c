// Stand-in for Permissions4M's @PermissionsDenied (not served by Maven Central): marks the method the generated $$PermissionsProxy calls when a code is denied.
package com.joker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionsDenied {
    int[] value();
}
