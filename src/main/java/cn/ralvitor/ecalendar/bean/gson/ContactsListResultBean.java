/*
 * Paged contacts response: data holds one page of PeopleItemBean entries and a has_next flag.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsListResultBean extends NetResponse {

   /**
    * Unlike content, data has no default instance, so it is null until assigned.
    */
   public ContactList data;

   public static class ContactList{
      /**
       * 是否还有下一页
       */
      public boolean has_next = false;
      public List<PeopleItemBean> content = new ArrayList<>();
   }

}
