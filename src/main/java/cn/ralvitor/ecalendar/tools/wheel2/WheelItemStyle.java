package cn.ralvitor.ecalendar.tools.wheel2;

import android.graphics.Color;
import android.view.Gravity;

/**
 * How a wheel shows its rows: the current row and the others, each with its gravity and colour.
 */
public class WheelItemStyle {
    public int currentGravity = Gravity.CENTER;
    public int normalGravity = Gravity.CENTER;
    public int currentColor = Color.BLACK;
    public int normalColor = Color.GRAY;

    public static class Builder {
        private final WheelItemStyle style = new WheelItemStyle();

        public Builder setCurrentGravity(int gravity) {
            style.currentGravity = gravity;
            return this;
        }

        public Builder setNormalGravity(int gravity) {
            style.normalGravity = gravity;
            return this;
        }

        public Builder setCurrentColor(int color) {
            style.currentColor = color;
            return this;
        }

        public Builder setNormalColor(int color) {
            style.normalColor = color;
            return this;
        }

        public WheelItemStyle build() {
            return style;
        }
    }
}
