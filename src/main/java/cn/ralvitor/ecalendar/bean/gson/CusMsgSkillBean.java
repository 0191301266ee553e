/*
 * Custom message subtype carrying a list of skills, each with a name, description, highlight text
 * and an owned flag where 1 means owned. getType reports 2, while CusMsgContributeBean reports 3.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

public class CusMsgSkillBean extends ACusMsgBean{

    public List<Data> data = new ArrayList<>();

    public static class Data {
        /**
         * 技能名称
         */
        public String name = "";
        /**
         * 简述
         */
        public String desc = "";

        /**
         * 高亮文案
         */
        public String highlight = "";
        /**
         * 状态
         * 1=已拥有
         * 0=未拥有
         */
        public int status = 0;
    }


    @Override
    public int getType() {
        return 2;
    }
}
