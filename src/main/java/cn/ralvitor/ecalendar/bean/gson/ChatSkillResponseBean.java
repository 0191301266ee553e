/*
 * Chat skill response holding a tree of skills, each with an id, a description and a child list,
 * and reporting message type -2.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

public class ChatSkillResponseBean extends ACusMsgBean {
    public ChatSkill data = new ChatSkill();

    public static class ChatSkill {
        public List<Skill> skill = new ArrayList<>();

        public static class Skill {
            public int id = 0;
            public String desc = "";
            /**
             * Children use the same Skill type, so the tree can nest to any depth; an empty list
             * marks a leaf.
             */
            public List<Skill> sub = new ArrayList<>();
        }
    }

    @Override
    public int getType() {
        return -2;
    }
}
