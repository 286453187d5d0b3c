// Stand-in for GalleryFinal (not served by Maven Central): there is no picker UI; openGalleryMuti hands the callback the photos queued with setNextResult, or reports a failure.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig sCoreConfig;
    private static List<PhotoInfo> sNextResult;

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    /**
     * Queues the photos the next openGalleryMuti call returns, as if the user had picked them
     * (for a test, or for a caller with its own way of choosing files).
     */
    public static void setNextResult(List<PhotoInfo> photos) {
        sNextResult = photos == null ? null : new ArrayList<>(photos);
    }

    /**
     * Delivers the queued photos (cut to the config's maximum) to onHanlderSuccess and clears the
     * queue; with nothing queued, or before init, calls onHanlderFailure.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (sCoreConfig == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal.init was not called");
            return;
        }
        List<PhotoInfo> picked = sNextResult;
        sNextResult = null;
        if (picked == null || picked.isEmpty()) {
            callback.onHanlderFailure(requestCode, "no photo picker in this build");
            return;
        }
        FunctionConfig used = config != null ? config : sCoreConfig.getFunctionConfig();
        int max = used != null ? used.getMaxSize() : 0;
        if (max > 0 && picked.size() > max) {
            picked = new ArrayList<>(picked.subList(0, max));
        }
        callback.onHanlderSuccess(requestCode, picked);
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
