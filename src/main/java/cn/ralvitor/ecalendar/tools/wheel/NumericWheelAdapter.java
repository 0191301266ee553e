package cn.ralvitor.ecalendar.tools.wheel;

/**
 * 数字滚轮适配器
 * 
 * 
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    
    /** The default max value */
    public static final int DEFAULT_MAX = 9;
    
    /** The default min value */
    private static final int DEFAULT_MIN = 0;

    // Values
    private int minValue;
    private int maxValue;
    
    //format
    private String format;

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN, DEFAULT_MAX);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // Item index 0 maps to minValue; with min 1 and format "%02d", index 4 shows "05".
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 0 to 9 gives 10 items. If maxValue is below minValue the count
        // is zero or negative.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Length is taken from the larger magnitude, plus one for the minus sign: min -12, max 5
        // gives "12" plus one = 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
