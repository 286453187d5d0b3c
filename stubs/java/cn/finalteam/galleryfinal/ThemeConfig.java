// Stand-in for GalleryFinal's ThemeConfig (not served by Maven Central): only the default theme exists, as there is no picker UI.
package cn.finalteam.galleryfinal;

public final class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();

    private ThemeConfig() {
    }
}
