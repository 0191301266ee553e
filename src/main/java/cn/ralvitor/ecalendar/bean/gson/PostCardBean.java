/*
 * Post card with a title, a string id, a layout number, an author UserBean, a list of image
 * strings, and a Shop store.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class PostCardBean {

    /**
     * title : string
     * id : string
     * layout : 1
     * user : {"uid":0,"sysUid":0,"nick":"","avatar":"","userKey":""}
     * images : []
     */

    public String title = "";
    public String id;
    public int layout;
    public UserBean user;
    public List<String> images;
    public Shop store;


    /**
     * The author fields use camelCase names such as sysUid and userKey, unlike the snake_case used
     * elsewhere, and include an int focus flag.
     */
    public static class UserBean {
        /**
         * uid : 0
         * sysUid : 0
         * nick :
         * avatar :
         * userKey :
         */

        public long uid;
        public long sysUid;
        public String nick = "";
        public String avatar = "";
        public String userKey = "";

        public int focus;

    }
}
