// Stand-in for Permissions4M 2.x (not served by Maven Central): checks and asks through the platform, and routes each request code to the generated <Target>$$PermissionsProxy.
package com.joker.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.joker.api.wrapper.AnnotationWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Permission i of requestPermissions goes with code i of requestCodes (the last code serves any
 * permissions beyond it). Codes are handled one after another: a code whose permissions are all
 * granted gets granted(code) at once; otherwise the missing ones are asked for with the code as the
 * platform request code, and the result, passed back through onRequestPermissionsResult, gives
 * granted(code) or denied(code). rationale(code) is called before asking again when the platform
 * says a rationale should be shown.
 */
public final class Permissions4M {

    private static final String TAG = "Permissions4M";

    /** The request each target (Activity or support Fragment) is waiting on. */
    private static final Map<Object, Request> PENDING = new WeakHashMap<>();
    private static final Map<Class<?>, AnnotationWrapper.PermissionsProxy<Object>> PROXIES = new WeakHashMap<>();

    private Permissions4M() {
    }

    public static Request get(Activity activity) {
        return new Request(activity);
    }

    public static Request get(Fragment fragment) {
        return new Request(fragment);
    }

    /**
     * Asks for a single permission; the generated proxies pass "null" when the target declared none.
     */
    public static void requestPermission(Object target, String permission, int requestCode) {
        if (permission == null || "null".equals(permission)) {
            return;
        }
        new Request(target).requestPermissions(permission).requestCodes(requestCode).request();
    }

    /**
     * To be called from the target's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        Request request;
        synchronized (PENDING) {
            request = PENDING.get(target);
        }
        AnnotationWrapper.PermissionsProxy<Object> proxy = proxyOf(target);
        if (proxy == null) {
            Log.w(TAG, "no PermissionsProxy for " + target.getClass().getName());
            return;
        }
        boolean current = request != null && request.waitingFor == requestCode;
        if (current) {
            request.waitingFor = -1;
        }
        if (granted) {
            proxy.granted(target, requestCode);
        } else {
            proxy.denied(target, requestCode);
        }
        if (current) {
            request.next();
        }
    }

    @SuppressWarnings("unchecked")
    static AnnotationWrapper.PermissionsProxy<Object> proxyOf(Object target) {
        synchronized (PROXIES) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                AnnotationWrapper.PermissionsProxy<Object> proxy = PROXIES.get(c);
                if (proxy != null) {
                    return proxy;
                }
                try {
                    Class<?> proxyClass = Class.forName(c.getName() + "$$PermissionsProxy", true, c.getClassLoader());
                    proxy = (AnnotationWrapper.PermissionsProxy<Object>) proxyClass.getDeclaredConstructor().newInstance();
                    PROXIES.put(c, proxy);
                    return proxy;
                } catch (ClassNotFoundException e) {
                    // try the superclass
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + c.getName() + "$$PermissionsProxy", e);
                }
            }
        }
        return null;
    }

    public static final class Request {
        private final Object target;
        private String[] permissions = new String[0];
        private int[] codes = new int[0];
        private final List<Integer> queue = new ArrayList<>();
        private final Map<Integer, List<String>> permissionsByCode = new LinkedHashMap<>();
        private int waitingFor = -1;
        private AnnotationWrapper.PermissionsProxy<Object> proxy;

        Request(Object target) {
            this.target = target;
        }

        public Request requestPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request requestCodes(int... codes) {
            this.codes = codes;
            return this;
        }

        /** Accepted and ignored: this stand-in opens no settings page. */
        public Request requestPageType(int pageType) {
            return this;
        }

        /** Accepted and ignored: a refusal always goes to denied(code). */
        public Request requestForce(boolean force) {
            return this;
        }

        public void request() {
            if (codes.length == 0 && permissions.length > 0) {
                throw new IllegalStateException("requestCodes must be given with requestPermissions");
            }
            proxy = proxyOf(target);
            if (proxy == null) {
                throw new IllegalStateException("no " + target.getClass().getName() + "$$PermissionsProxy");
            }
            for (int i = 0; i < permissions.length; i++) {
                int code = codes[Math.min(i, codes.length - 1)];
                List<String> list = permissionsByCode.get(code);
                if (list == null) {
                    list = new ArrayList<>();
                    permissionsByCode.put(code, list);
                    queue.add(code);
                }
                list.add(permissions[i]);
            }
            synchronized (PENDING) {
                PENDING.put(target, this);
            }
            next();
        }

        void next() {
            while (!queue.isEmpty()) {
                int code = queue.remove(0);
                Context context = context();
                if (context == null) {
                    proxy.denied(target, code);
                    continue;
                }
                List<String> missing = new ArrayList<>();
                for (String permission : permissionsByCode.get(code)) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    proxy.granted(target, code);
                    continue;
                }
                if (shouldShowRationale(missing)) {
                    if (proxy.customRationale(target, code)) {
                        continue;
                    }
                    proxy.rationale(target, code);
                }
                waitingFor = code;
                String[] ask = missing.toArray(new String[0]);
                if (target instanceof Fragment) {
                    ((Fragment) target).requestPermissions(ask, code);
                } else {
                    ActivityCompat.requestPermissions((Activity) target, ask, code);
                }
                return;
            }
            synchronized (PENDING) {
                if (PENDING.get(target) == this) {
                    PENDING.remove(target);
                }
            }
        }

        private Context context() {
            if (target instanceof Fragment) {
                return ((Fragment) target).getActivity();
            }
            return (Activity) target;
        }

        private boolean shouldShowRationale(List<String> permissions) {
            for (String permission : permissions) {
                boolean show = target instanceof Fragment
                        ? ((Fragment) target).shouldShowRequestPermissionRationale(permission)
                        : ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission);
                if (show) {
                    return true;
                }
            }
            return false;
        }
    }
}
