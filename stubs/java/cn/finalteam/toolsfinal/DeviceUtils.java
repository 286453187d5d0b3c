// Stand-in for toolsfinal's DeviceUtils (not served by Maven Central): tells whether external storage is mounted.
package cn.finalteam.toolsfinal;

import android.os.Environment;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
