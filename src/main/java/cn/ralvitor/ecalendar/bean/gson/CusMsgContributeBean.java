/*
 * Custom message subtype carrying today's and total contribution values. getType reports 3, while
 * CusMsgSkillBean reports 2.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class CusMsgContributeBean extends ACusMsgBean {

    /**
     * 贡献等级
     */
    public Data data = new Data();

    @Override
    public int getType() {
        return 3;
    }

    public static class Data{
        /**
         * 今日贡献值
         */
        public int today = 0; 

        /**
         * 累计贡献值
         */
        public int total = 0;
    }

}
