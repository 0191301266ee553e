/*
 * Plain holder of a type string, two timestamps and a recommend block. The block carries an id and
 * a list of RecommendThemeData that starts empty, while recommend itself stays null until set.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.gson.RecommendThemeData;

import java.util.ArrayList;
import java.util.List;

public class FocusRecommendThemeWrapper {
    public String type;
    public long update_time;
    public long create_time;
    public RecommendBean recommend;

    public static class RecommendBean {
        public int id;
        public List<RecommendThemeData> circle_dto_list = new ArrayList<>();
    }
}
