/*
 * Limits typed input to a non-negative decimal with at most decimalDigits digits after the point.
 * DigitsKeyListener first drops characters it does not allow, and then any edit that would
 * overflow the fraction is rejected.
 */
package cn.ralvitor.ecalendar.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class MoneyInputFilter extends DigitsKeyListener {
    private static final String TAG = "MoneyValueFilter";
    private int decimalDigits = 2;// 小数的位数

    public MoneyInputFilter() {//允许输入小数点和数字
        super(false, true);
    }


    public MoneyInputFilter setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        return this;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // The parent returns null when it keeps the input unchanged; otherwise it returns a
        // filtered copy whose indices start at 0.
        CharSequence csource = super.filter(source, start, end, dest, dstart, dend);
        if (csource != null) {
            source = csource;
            start = 0;
            end = csource.length();
        }
        int sourceLength = end - start;//实际长度
        if (sourceLength == 0) {
            return source;
        }

        if (source.toString().equals(".") && dstart == 0)
            return "0.";
        // Once the text is exactly "0", only a point may be added.
        if (!source.toString().equals(".") && (dest.toString()).equals("0")) {
            return "";
        }
        int startPos = -1;//.所在的位子
        int len = dest.length();
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                startPos = i;
                break;
            }
        }

        if (startPos >= 0) {//已经有.存在了
            // Counts every character after the existing point plus the insert. With "12.3" and 2
            // digits, typing "4" gives 4-3+1=2 and is accepted; typing one more gives 3 and is
            // rejected.
            if (len - (startPos + 1) + sourceLength > decimalDigits) {
                return "";
            } else {
                return new SpannableStringBuilder(source, start, end);
            }
        } else {//第一个输入小数点。
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == '.') {
                    // A point inside the insert must leave at most decimalDigits characters after
                    // it. Inserting "." at index 2 of "12345" leaves 3 and is rejected.
                    if (len - dend + (end - (i + 1)) > decimalDigits) {
                        return "";
                    } else {
                        break;
                    }
                }
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }
}
