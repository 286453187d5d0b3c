package com.fr.android.tools;

/**
 * One use of a feature of the viewer: its kind ("Form", "Widget", ...) and its name.
 */
public class IFFeature {

    private final String type;
    private final String name;

    private IFFeature(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public static IFFeature createFeature(String type, String name) {
        return new IFFeature(type, name);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
