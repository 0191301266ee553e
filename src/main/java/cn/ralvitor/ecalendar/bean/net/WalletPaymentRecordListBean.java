/*
 * Holds a page of payment records with hasMore, total_page, offset and limit; each record's amount
 * is text, not a number.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class WalletPaymentRecordListBean extends NetResponse {
    public Data data = new Data();

    /**
     * This List shadows java.util.List in this file, so ArrayList<List> below holds these records.
     */
    public static class List {
        public String trade_no = "";
        public String title = "";
        public String amount = "";
        public long create_time;
        public int status;
    }

    public static class Data {
        public int hasMore = 0;
        public int total_page;
        public ArrayList<List> list = new ArrayList<>();
        public int offset ;
        public int limit ;
    }
}
