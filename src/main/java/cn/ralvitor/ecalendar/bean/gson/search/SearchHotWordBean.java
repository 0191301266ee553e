/*
 * Holds a list of hint keywords that starts empty rather than null, and inherits JSON conversion.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import java.util.ArrayList;

public class SearchHotWordBean extends BaseGsonBean{
    public ArrayList<SearchHintKeyword> keywords = new ArrayList<>();
}
