// Stand-in for Permissions4M's AnnotationWrapper (not served by Maven Central): the interface of the generated <Target>$$PermissionsProxy classes.
package com.joker.api.wrapper;

import android.content.Intent;

public final class AnnotationWrapper {

    private AnnotationWrapper() {
    }

    /**
     * Implemented by the class named {@code <TargetClass>$$PermissionsProxy}; Permissions4M finds it by
     * reflection and calls it with the request code.
     */
    public interface PermissionsProxy<T> {
        void granted(T object, int requestCode);

        void denied(T object, int requestCode);

        void rationale(T object, int requestCode);

        /** True when the target shows its own rationale; the request is then not repeated. */
        boolean customRationale(T object, int requestCode);

        void intent(T object, int requestCode, Intent intent);

        void startSyncRequestPermissionsMethod(T object);
    }
}
