/*
 * Response holder whose payload is a comment record with id, creation time, task name and count;
 * getData returns null until a payload is filled in.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PublishCommentResult extends NetResponse {
    private PublishCommentResultBean data;

    public PublishCommentResultBean getData() {
        return data;
    }

    /**
     * Non-static inner class, so a new instance needs an enclosing PublishCommentResult;
     * comment_count is public with no accessor, unlike the three private fields.
     */
    public class PublishCommentResultBean {
        private String comment_id;
        private long create_time;
        private String task_name;
        public int comment_count;

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }
    }
}
