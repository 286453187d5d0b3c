package com.fr.android.chart;

import com.fr.android.base.IFShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The shapes of a plot that grow in together: setFactor sets each one's grow factor.
 */
public class IFAnimationShapes {
    private final List<IFShape> shapes = new ArrayList<IFShape>();

    public void addShapes(IFShape shape) {
        if (shape != null) {
            shapes.add(shape);
        }
    }

    public void clear() {
        shapes.clear();
    }

    public void setFactor(float factor) {
        for (IFShape shape : shapes) {
            shape.setFactor(factor);
        }
    }
}
