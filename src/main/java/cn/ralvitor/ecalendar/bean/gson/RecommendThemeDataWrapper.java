/*
 * Groups a list of RecommendThemeData under an id and a type; type starts as an empty string and
 * the list as an empty list.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

public class RecommendThemeDataWrapper {

    public int id;
    public String type = "";
    public List<RecommendThemeData> circleDtoList = new ArrayList<>();
}
