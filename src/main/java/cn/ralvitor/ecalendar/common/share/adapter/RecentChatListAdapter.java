/*
 * Backs the recent-contacts RecyclerView. It keeps the displayed contacts and a separate list of
 * selected ones, and builds a RecentChatListHolder for each row. On its first non-empty call,
 * updateContacts replaces the rows with a duplicate-free copy and marks contacts whose account id
 * or group id appears in the preselected id string. Taps come back from holders through
 * toggleSelection, which caps the selection at 10, notifies the ContactSelectionListener and
 * redraws the row. Selection is tested with contains, so it depends on the bean's equals, as does
 * the HashSet in removeDuplicates.
 */
package cn.ralvitor.ecalendar.common.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.common.share.holder.RecentChatListHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.share.contacts.listener.ContactSelectionListener;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentChatListAdapter extends RecyclerView.Adapter {
    /**
     * Set to empty after the first update that applies it, so later updates never reselect
     * contacts.
     */
    private String preselectedIds;
    private Context                                      context;
    private List<RecentContactsResultBean.RecentContactsBean> contacts;
    private List<RecentContactsResultBean.RecentContactsBean> selectedContacts;
    private ContactSelectionListener                     selectionListener;
    /**
     * Checked only in toggleSelection; contacts added by preselection are not counted against it
     * when they are added.
     */
    private static final int MAX_SHARE_COUNT = 10;

    public RecentChatListAdapter(Context context, String preselectedIds) {
        this(context, preselectedIds, null);
    }

    public RecentChatListAdapter(Context context, String preselectedIds,
                                 List<RecentContactsResultBean.RecentContactsBean> contacts) {
        this.context = context;
        this.preselectedIds = preselectedIds;
        // A list passed in is kept and later cleared and refilled by updateContacts, so the
        // caller's list changes too.
        this.contacts = contacts == null ? new ArrayList<RecentContactsResultBean.RecentContactsBean>()
                : contacts;
        this.selectedContacts = new ArrayList<>();
    }

    public void setSelectionListener(ContactSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void updateContacts(List<RecentContactsResultBean.RecentContactsBean> contacts) {
        // Null or empty input leaves the current rows and the pending preselection unchanged.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        List<RecentContactsResultBean.RecentContactsBean> uniqueList = removeDuplicates(contacts);
        if (!TextUtils.isEmpty(preselectedIds)) {
            if (selectedContacts == null) {
                selectedContacts = new ArrayList<>();
            }
            Set<String> ids = new HashSet<>();
            // Example: " a, b,,c " splits and trims to a, b, an empty piece and c; removing the
            // empty string leaves {a, b, c}.
            for (String id : preselectedIds.split(",")) {
                ids.add(id.trim());
            }
            ids.remove("");
            for (RecentContactsResultBean.RecentContactsBean bean : uniqueList) {
                // Whole-id match of the account id, or of a group's id, against the
                // comma-separated list. An empty or null id matches nothing.
                if (ids.contains(bean.nim_account_id) || ids.contains(bean.im_group_id)) {
                    selectedContacts.add(bean);
                }
            }
            preselectedIds = "";
        }
        // uniqueList is always a new list, so clearing first is harmless even when the caller
        // passed this same list object.
        this.contacts.clear();
        this.contacts.addAll(uniqueList);
        notifyDataSetChanged();
    }

    private List<RecentContactsResultBean.RecentContactsBean> removeDuplicates(List<RecentContactsResultBean.RecentContactsBean> contacts) {
        List<RecentContactsResultBean.RecentContactsBean> result = new ArrayList<>();
        if (contacts == null) {
            return result;
        }
        // Keeps the first occurrence of each contact in its original order, using the bean's
        // equals and hashCode. Example: [A, B, A] gives [A, B].
        Set<RecentContactsResultBean.RecentContactsBean> seen = new HashSet<>();
        for (RecentContactsResultBean.RecentContactsBean contact : contacts) {
            if (seen.add(contact)) {
                result.add(contact);
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a RecentChatListHolder through
        // createHolder.
        bindHolder((RecentChatListHolder) holder, position);
    }
    public RecentChatListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_layout_share_contact_list
                , parent, false);
        // The holder gets this adapter as its owner, so its click listener can call
        // toggleSelection and isSelected.
        return new RecentChatListHolder(context, view, this);
    }

    public void bindHolder(final RecentChatListHolder holder, int position) {
        final RecentContactsResultBean.RecentContactsBean bean = contacts.get(position);
        holder.bindItem(bean, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public boolean isSelected(final RecentContactsResultBean.RecentContactsBean contactsBean) {
        return selectedContacts.contains(contactsBean);
    }

    public List<RecentContactsResultBean.RecentContactsBean> getSelectedContacts() {
        // Returns the live list, not a copy; the activity passes it straight to sharing or to
        // EventBus.
        return selectedContacts;
    }

    public void toggleSelection(RecentContactsResultBean.RecentContactsBean contactsBean, int position) {
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        // Example: with 10 contacts selected, tapping an unselected contact shows a toast and
        // keeps the count at 10. Tapping a selected contact removes it.
        if (!selectedContacts.contains(contactsBean)) {
            if (selectedContacts.size() >= MAX_SHARE_COUNT){
                CommonUtils.showToastCompat(context, "最多同时分享给10个好友");
            } else {
                selectedContacts.add(contactsBean);
            }
        } else {
            selectedContacts.remove(contactsBean);
        }
        // The listener is called even when the cap blocked the add; it then gets the unchanged
        // list.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedContacts);
        }
        // Redraws only the tapped row, using the position captured when the holder was last bound.
        notifyItemChanged(position);
    }
}
