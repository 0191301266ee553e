/*
 * Process-wide holder for the latest contact invitation data, kept in one eagerly created static
 * instance; callers store data with setData and read it back with getData.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

public class ContactResultDataHolder {

    private ContactResultBean.ContactResultDataBean data;

    private static final ContactResultDataHolder holder = new ContactResultDataHolder();

    public static ContactResultDataHolder getInstance() {
        return holder;
    }

    public ContactResultBean.ContactResultDataBean getData() {
        // Before anything is stored, each call returns a new empty bean instead of null; that bean
        // is not kept, so changes made to it are lost.
        if (data == null) {
            return new ContactResultBean.ContactResultDataBean();
        }
        return data;
    }

    public void setData(ContactResultBean.ContactResultDataBean bean) {
        // A null argument is replaced by an empty bean, so after any set the stored data is never
        // null.
        if (bean == null) {
            bean = new ContactResultBean.ContactResultDataBean();
        }
        this.data = bean;
    }

}
