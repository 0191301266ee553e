/*
 * Builds styled text for the question screens: a reward label with a leading icon and a colored
 * amount, and a stats line with dark-colored counts. It also checks text for letters or CJK
 * characters and collapses repeated newlines. All methods are static and independent of each
 * other, and none keeps state.
 */
package cn.ralvitor.ecalendar.question;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.tools.life.CenteredImageSpan;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.utils.StyledSpan;
import cn.lannenia.story.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 问答文本格式化工具类
 */
public class ContentFilter {

    public static CharSequence formatRewardText(Context context, String title, int rewardMoney) {
        // A zero reward gets no icon or amount, only the plain title. Negative amounts still take
        // the styled path.
        if (rewardMoney == 0) {
            return title;
        }
        try {
            String valueStr = String.valueOf(rewardMoney);
            // The layout is two spaces, the amount, a space, then the title. For example, reward
            // 50 and title "Q" give "  50 Q": index 0 carries the icon, index 1 stays blank as a
            // gap, and indices 2 to 3 hold "50".
            String moneyStr = "  " + valueStr + " " + title;
            CenteredImageSpan iconSpan = new CenteredImageSpan(context, R.drawable.wenda_icon_shang);
            SpannableString spannable = new SpannableString(moneyStr);
            spannable.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int color = ActivityCompat.getColor(context, R.color.color_ffa813);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // Both spans cover exactly the amount digits, from index 2 to 2 plus its length, so
            // the title after them keeps its default style.
            spannable.setSpan(new StyledSpan(context, ""), 2, String.valueOf(rewardMoney).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan, 2, valueStr.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while building the spans falls back to the unstyled title.
        return title;
    }

    public static boolean containsLetters(String text) {
        // Matches an ASCII letter or a character from U+4E00 to U+9FA5, so text made only of
        // digits, punctuation or spaces gives false. The text must not be null, since
        // Pattern.matcher rejects null.
        String regStr = "[A-Za-z\u4E00-\u9FA5A]";
        Pattern pattern = Pattern.compile(regStr);
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public static String collapseNewlines(String explain) {
        try {
            // Repeats the replacement until no double newline is left, so a run of any length ends
            // as one newline. For example, five newlines become three, then two, then one.
            while (explain.contains("\n\n")) {
                explain = explain.replaceAll("\n\n", "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return explain;
    }
    
    public static CharSequence buildStatsText(QuestionTopListBean.MyInfo data) {
        if (data == null) {
            return "";
        }
        String answerCount = String.valueOf(data.answer_count);
        String agreeCount = String.valueOf(data.agree_count);
        String adoptCount = String.valueOf(data.adopt_count);
        int color = Color.parseColor("#101010");

        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
        // The result reads "回答" and its count, " 获赞" and its count, " 被采纳" and its count, with a
        // color call after each count so the three numbers get #101010.
        builder.append("回答").append(answerCount).color(color).endSpan()
            .append(" 获赞").append(agreeCount).color(color).endSpan()
            .append(" 被采纳").append(adoptCount).color(color).endSpan();
        return builder.build();
    }

}
