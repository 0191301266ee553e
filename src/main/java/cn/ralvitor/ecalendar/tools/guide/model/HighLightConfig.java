package cn.ralvitor.ecalendar.tools.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The highlights of one guide step, and whether a tap beside them moves the guide on.
 */
public class HighLightConfig {
    public final List<HighLight> highLights = new ArrayList<>();
    public boolean cancelable = true;

    public static HighLightConfig builder() {
        return new HighLightConfig();
    }

    public HighLightConfig setHighLight(View view, HighLight.Shape shape, int round, int padding, GuideConfig config) {
        highLights.add(new HighLight(view, shape, round, padding, config));
        return this;
    }

    public HighLightConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
