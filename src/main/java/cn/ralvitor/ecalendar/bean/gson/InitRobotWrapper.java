package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * The chat secretary's setup: the quick questions offered in private chats (its shortcuts and the
 * questions it greets with) and in groups.
 */
public class InitRobotWrapper extends NetResponse {

    private InitRobotData data;

    public InitRobotData getData() {
        return data;
    }

    public static class InitRobotData {
        private InitRobotBean secretary_convenient_list;
        private InitRobotBean group_question_list;
        private InitRobotBean secretary_question_list;

        public InitRobotBean getSecretary_convenient_list() {
            return secretary_convenient_list;
        }

        public InitRobotBean getGroup_question_list() {
            return group_question_list;
        }

        public InitRobotBean getSecretary_question_list() {
            return secretary_question_list;
        }
    }

    /** A list of questions with its title, description and image. */
    public static class InitRobotBean {
        private String title;
        private String desc;
        private String img;
        private List<InitRobotQuestionBean> template_list;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }

        public List<InitRobotQuestionBean> getTemplate_list() {
            return template_list;
        }
    }

    /** One question: its id, text and the link that answers it. */
    public static class InitRobotQuestionBean {
        private long id;
        private String title;
        private String link;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
