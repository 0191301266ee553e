package cn.ralvitor.ecalendar.tools.guide.model;

import android.view.View;

/**
 * What goes with a highlight: its hint and what a tap on the highlight does.
 */
public class GuideConfig {
    public RelativeGuide guide;
    public View.OnClickListener clickListener;

    public static class Builder {
        private final GuideConfig config = new GuideConfig();

        public Builder setGuide(RelativeGuide guide) {
            config.guide = guide;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            config.clickListener = listener;
            return this;
        }

        public GuideConfig build() {
            return config;
        }
    }
}
