/*
 * User entry with name, avatar, key, model, self flag and a type, TYPE_OWN or TYPE_OTHER.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

public interface FishPoolUserItem {
    int TYPE_OWN = 1;
    int TYPE_OTHER = 2;

    int getType();

    String getName();

    String getAvatar();

    String getUserKey();

    String getModel();

    boolean isSelf();
}
