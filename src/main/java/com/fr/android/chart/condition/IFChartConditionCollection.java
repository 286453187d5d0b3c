package com.fr.android.chart.condition;

import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.stable.IFColorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditional colours: [{"minValue":..., "maxValue":..., "color":...}], a missing bound being open.
 * The first condition whose range holds a point's value colours it.
 */
public class IFChartConditionCollection {
    private final List<double[]> ranges = new ArrayList<double[]>();
    private final List<Integer> colors = new ArrayList<Integer>();

    public IFChartConditionCollection(JSONArray conditions) {
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject jo = conditions.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            ranges.add(new double[]{jo.optDouble("minValue", Double.NEGATIVE_INFINITY),
                    jo.optDouble("maxValue", Double.POSITIVE_INFINITY)});
            colors.add(IFColorUtils.rgb2Color(jo.optString("color")));
        }
    }

    /**
     * The colour for the point, or null when no condition holds (or the point is empty).
     */
    public Integer getColor(IFDataPoint point) {
        if (point == null || point.isValueIsNull()) {
            return null;
        }
        double value = point.getValue();
        for (int i = 0; i < ranges.size(); i++) {
            if (value >= ranges.get(i)[0] && value <= ranges.get(i)[1]) {
                return colors.get(i);
            }
        }
        return null;
    }
}
