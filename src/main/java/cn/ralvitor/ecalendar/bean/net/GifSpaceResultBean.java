/*
 * Network response holding a msg string, a list of GifSpaceBean entries that starts empty, and
 * pagination with offset, count and total_count. The pagination field stays null until set.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：gif功能广场表情包结果集
 */

public class GifSpaceResultBean extends NetResponse{
    public String msg = "";

    public List<GifSpaceBean> data = new ArrayList<>();

    public GifPagination pagination ;

    /**
     * A non-static inner class, so each instance is tied to an enclosing result bean.
     */
    public class GifPagination{
        public int offset;
        public int count;
        public int total_count;
    }
}
