/*
 * Serializable holder of a communicate group's identity, owner and region fields, followed by a
 * second set of message fields; every String starts as "".
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class CommunicateTeamBean implements Serializable {
   public String im_group_id = "";
   public long group_id;
   public String group_name="";
   public String group_avatar="";
   public String group_type="";
   public long owner_uid;
   public String owner_name="";
   public String owner_avatar="";
   public String province="";
   public String city_code="";
   public String city_name="";
   public String district="";
   public String ad_code="";


    /**
     * From here on the fields use camelCase instead of the snake_case above and describe a message
     * payload rather than the group itself.
     */
    public String type ="";
    public String msgContent = "";
    public String msgTitle = "";
    public String msgPhoto = "";
    public String msgDesc = "";
    public String msgUrl = "";
    public String productId ="";
}
