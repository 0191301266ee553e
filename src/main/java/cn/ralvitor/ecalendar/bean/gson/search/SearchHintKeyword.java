package cn.ralvitor.ecalendar.bean.gson.search;

/**
 * One keyword that the search box offers as its hint, with the id that a search for it reports.
 */
public class SearchHintKeyword {
    private String keyword;
    private String id;

    public String getKeyword() {
        return keyword;
    }

    public String getId() {
        return id;
    }
}
