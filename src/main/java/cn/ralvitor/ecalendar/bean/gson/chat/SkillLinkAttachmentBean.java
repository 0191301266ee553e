/*
 * Skill-guide attachment with chat and skill titles, a type flag, an id, a URL and a list of
 * question-and-answer items.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkillLinkAttachmentBean implements IAttachmentBean {

    public String chat_title = "";
    public String skill_title = "";
    public int type = 0;         //0:Normal , 1:have more details
    public String cid = "";
    public String url = "";
    /**
     * Starts as an empty list, not null, so it can be iterated or added to at once unless it is
     * replaced.
     */
    public List<Qas> qas = new ArrayList<Qas>();

    /**
     * Static nested and Serializable; each entry holds an answer image, answer text, id and
     * question, all empty by default.
     */
    public static class Qas implements Serializable {
        public String answer_img = "";
        public String answer_txt = "";
        public String cid = "";
        public String question = "";

    }

    @Override
    public String getType() {
        return "SkillGuide";
    }
}
