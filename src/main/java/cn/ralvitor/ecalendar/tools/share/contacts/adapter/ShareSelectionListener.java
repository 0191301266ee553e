package cn.ralvitor.ecalendar.tools.share.contacts.adapter;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupBean;

import java.util.List;

/**
 * Hears a change of the groups picked to share to.
 */
public interface ShareSelectionListener {
    void onSelectionChanged(List<BrokeNewsRepostGroupBean> selectedList);
}
