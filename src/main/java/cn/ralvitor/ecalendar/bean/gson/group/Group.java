/*
 * Serializable group list entry whose identity is its numeric id alone; equals and hashCode both
 * read only id, so two entries with the same id match in sets and maps even if names or hasChecked
 * differ.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class Group implements Serializable {
    public long id;
    public String im_group_id;
    public String group_name;
    public String group_type;
    public String owner_name;
    /**
     * Selection state; not part of equality, so toggling it does not change where an entry sits in
     * a HashSet.
     */
    public boolean hasChecked;
    public String group_avatar;
    public long owner_uid;
    public int group_member_num;

    /**
     * No-argument constructor used when fields are filled in after creation, such as by a JSON
     * parser.
     */
    public Group(){}

    public Group(long id, String groupName, boolean hasChecked) {
        this.id = id;
        this.hasChecked = hasChecked;
        this.group_name = groupName;
    }

    /**
     * For another Group the ids decide equality; for null or any other class it falls back to
     * Object identity, which returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return super.equals(obj);
        }

        Group str = (Group) obj;
        return this.id == str.id;
    }
    /**
     * Folds the 64-bit id into an int the same way Long.hashCode does, e.g. id 5 gives 5 and id
     * 4294967296 gives 1, so equal ids always give equal hashes.
     */
    @Override
    public int hashCode() {
        return (int)(this.id ^(this.id>>>32));
    }
}
