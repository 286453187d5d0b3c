// Stand-in for GalleryFinal's FunctionConfig (not served by Maven Central): picker options; only the maximum number of photos matters without a picker UI.
package cn.finalteam.galleryfinal;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class FunctionConfig {

    private final int mutiSelectMaxSize;

    private FunctionConfig(int mutiSelectMaxSize) {
        this.mutiSelectMaxSize = mutiSelectMaxSize;
    }

    /** Largest number of photos one pick returns; 0 means no limit. */
    public int getMaxSize() {
        return mutiSelectMaxSize;
    }

    /** The switches for camera, editing, rotation, preview and preselection are accepted and ignored. */
    public static class Builder {
        private int mutiSelectMaxSize;

        public Builder setEnableCamera(boolean enableCamera) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.mutiSelectMaxSize = maxSize;
            return this;
        }

        public Builder setEnableEdit(boolean enableEdit) {
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            return this;
        }

        public Builder setEnableRotate(boolean enableRotate) {
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(mutiSelectMaxSize);
        }
    }
}
