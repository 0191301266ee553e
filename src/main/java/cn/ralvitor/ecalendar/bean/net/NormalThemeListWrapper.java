/*
 * Network response holding a page of CycleItemBean entries in content, with a has_next flag. Data
 * and its list are created up front, and has_next starts false.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;

import java.util.ArrayList;

public class NormalThemeListWrapper extends NetResponse {
    public NormalThemeListData data = new NormalThemeListData();

    public static class NormalThemeListData {
        public boolean has_next = false;
        public ArrayList<CycleItemBean> content = new ArrayList<>();
    }
}
