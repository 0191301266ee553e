/*
 * Carries one day's almanac entries as display strings, together with the numeric year, month and
 * day they belong to. setNoData puts a resource placeholder into the main text fields.
 * getDateString renders the stored date with the characters 年, 月 and 日. getRelativeDayLabel
 * compares the stored date with the device's current date to build a short label.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Calendar;

public class AlmanacBean {
    public String ji = "";
    public String zhushenfangwei = "";
    public String date = "";
    public String wuxing = "";
    public String chong = "";
    public String taboo = "";
    public String pengzubaiji = "";
    public String xingxiu = "";
    public String dayOfficer = "";
    public String meiritaisheng = "";
    public int status = 0;
    public int year = 0;
    public String jishen = "";
    public String xionghuai = "";
    public String yi = "";
    public int month = 0;
    public int day = 0;

    /**
     * Puts the same noData resource string into nine text fields. taboo, dayOfficer, jishen,
     * xionghuai and the numeric fields keep their values.
     */
    public void setNoData(Context context) {
        this.date = context.getResources().getString(R.string.noData);
        this.meiritaisheng = context.getResources().getString(R.string.noData);
        this.wuxing = context.getResources().getString(R.string.noData);
        this.chong = context.getResources().getString(R.string.noData);
        this.pengzubaiji = context.getResources().getString(R.string.noData);
        this.yi = context.getResources().getString(R.string.noData);
        this.ji = context.getResources().getString(R.string.noData);
        this.xingxiu = context.getResources().getString(R.string.noData);
        this.zhushenfangwei = context.getResources().getString(R.string.noData);
    }

    /**
     * Joins the year as digits with the CommonUtils.getLunarName forms of month and day. Nothing
     * checks that the fields were set, so an untouched bean renders year 0.
     */
    public String getDateString() {
        return this.year + "年" + CommonUtils.getLunarName(this.month) + "月" + CommonUtils.getLunarName(this.day) + "日";
    }

    public String getRelativeDayLabel() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 to line up with the stored month. The current
        // date goes first and the stored date second.
        int diffDate = CommonUtils.daysBetween(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), this.year, this.month, this.day);
        // Results map as follows: below 0 gives an empty string, 0 the today string, 1 the
        // tomorrow string, and anything larger the number followed by the tianhou string, so 3
        // becomes "3" plus that string. The strings come from ApplicationManager.appContext rather
        // than a passed Context.
        if (diffDate < 0) {
            return "";
        }
        if (diffDate == 0) {
            return ApplicationManager.appContext.getResources().getString(R.string.today);
        }
        if (diffDate == 1) {
            return ApplicationManager.appContext.getResources().getString(R.string.tomorrow);
        }
        return diffDate + ApplicationManager.appContext.getResources().getString(R.string.tianhou);
    }

    /**
     * Lists the nine text fields and the four numbers; taboo, dayOfficer, jishen and xionghuai are
     * not included.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AlmanacBean{date='");
        stringBuilder.append(this.date);
        stringBuilder.append('\'');
        stringBuilder.append(", meiritaisheng='");
        stringBuilder.append(this.meiritaisheng);
        stringBuilder.append('\'');
        stringBuilder.append(", wuxing='");
        stringBuilder.append(this.wuxing);
        stringBuilder.append('\'');
        stringBuilder.append(", chong='");
        stringBuilder.append(this.chong);
        stringBuilder.append('\'');
        stringBuilder.append(", pengzubaiji='");
        stringBuilder.append(this.pengzubaiji);
        stringBuilder.append('\'');
        stringBuilder.append(", yi='");
        stringBuilder.append(this.yi);
        stringBuilder.append('\'');
        stringBuilder.append(", ji='");
        stringBuilder.append(this.ji);
        stringBuilder.append('\'');
        stringBuilder.append(", xingxiu='");
        stringBuilder.append(this.xingxiu);
        stringBuilder.append('\'');
        stringBuilder.append(", zhushenfangwei='");
        stringBuilder.append(this.zhushenfangwei);
        stringBuilder.append('\'');
        stringBuilder.append(", status=");
        stringBuilder.append(this.status);
        stringBuilder.append(", year=");
        stringBuilder.append(this.year);
        stringBuilder.append(", month=");
        stringBuilder.append(this.month);
        stringBuilder.append(", day=");
        stringBuilder.append(this.day);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
