/*
 * Limits text input so that each character in the range u4e00 to u9fa5 counts as two units and any
 * other character as one. filter adds the weighted lengths of the existing text and the incoming
 * text. If the sum fits within maxLength, the input passes unchanged; otherwise only the leading
 * part of it that still fits is kept.
 */
package cn.ralvitor.ecalendar.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本输入中英文长度限制过滤器（单个中文字符==2个英文字符==2个长度）
 * 
 *
 */
public class ChineseLengthInputFilter implements InputFilter {

    String chineseRegex = "[\\u4e00-\\u9fa5]";
    int maxLength;

    /**
     * 创建中英文长度限制过滤器对象
     * 
     * @param maxLength
     *            最大长度
     */
    public ChineseLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int destLength = dest.toString().length(); // 已有内容
        int sourceLength = source.toString().length();// 输入法的输入内容
        destLength += countChineseChars(dest.toString()); // 加上中文长度
        sourceLength += countChineseChars(source.toString()); // 加上中文长度
        if (destLength + sourceLength > maxLength) {
            // Example: maxLength 5, existing text "ab中" (weight 4) and input "x中" (weight 3). Here
            // str_len is 1, so "x" is kept and the loop stops at 0. A Chinese character met with
            // only 1 unit left is dropped and drives str_len below zero, which ends the loop. If
            // str_len starts at 0 or less, the result is "" and the input is rejected.
            int str_len = maxLength - destLength; // 计算还可以输入的长度
            int i = 0;
            String newString = "";
            while (str_len > 0) {
                char ch = source.charAt(i);
                if (isChinese("" + ch)) {
                    if (str_len >= 2) { // 中文字符占2个长度
                        newString += ch;
                    }
                    str_len -= 2;
                } else { // 其他字符占1个长度
                    newString += ch;
                    str_len--;
                }
                i++;
            }
            return newString;
        }
        return source;
    }

    /**
     * 统计中文字符个数
     */
    private int countChineseChars(String chars) {
        int temp = 0;
        Pattern p = Pattern.compile(chineseRegex);
        Matcher m = p.matcher(chars);
        while (m.find()) {
            // The pattern has no groups, so groupCount is 0 and each match adds exactly one. temp
            // therefore ends as the number of Chinese characters.
            for (int i = 0; i <= m.groupCount(); i++) {
                temp++;
            }
        }
        return temp;
    }

    /**
     * 判断是否是中文
     */
    private boolean isChinese(String str) {
        return Pattern.matches(chineseRegex, str);
    }
}
