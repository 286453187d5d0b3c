// Stand-in for GalleryFinal's CoreConfig (not served by Maven Central): holds the function config GalleryFinal.init is given.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    private final FunctionConfig functionConfig;

    private CoreConfig(FunctionConfig functionConfig) {
        this.functionConfig = functionConfig;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    /** The context, image loader and theme are accepted; without a picker UI nothing draws with them. */
    public static class Builder {
        private FunctionConfig functionConfig;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(functionConfig);
        }
    }
}
