package cn.ralvitor.ecalendar.tools.share.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.tools.share.contacts.listener.ContactSelectionListener;
import cn.lannenia.story.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent contacts row of the share panel: an entry that opens the address book, the contacts
 * to tick, and an entry that opens all recent chats.
 */
public class ShareContactsAdapter extends RecyclerView.Adapter<ShareContactsAdapter.Holder> {
    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_OPEN_CONTACTS = 1;
    private static final int TYPE_OPEN_CHATS = 2;

    private final Context context;
    private final List<RecentContactsResultBean.RecentContactsBean> contacts = new ArrayList<>();
    private final List<RecentContactsResultBean.RecentContactsBean> selected = new ArrayList<>();
    private ContactSelectionListener listener;

    public ShareContactsAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ContactSelectionListener listener) {
        this.listener = listener;
    }

    public void setData(List<RecentContactsResultBean.RecentContactsBean> list) {
        contacts.clear();
        if (list != null) {
            contacts.addAll(list);
        }
        selected.retainAll(contacts);
        notifyDataSetChanged();
    }

    public void reset() {
        selected.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selected);
        }
    }

    public List<RecentContactsResultBean.RecentContactsBean> getSelectedContacts() {
        return new ArrayList<>(selected);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_OPEN_CONTACTS;
        if (position == contacts.size() + 1) return TYPE_OPEN_CHATS;
        return TYPE_CONTACT;
    }

    @Override
    public int getItemCount() {
        return contacts.size() + 2;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_share_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_OPEN_CONTACTS) {
            holder.avatar.setImageResource(R.drawable.icon_share_add);
            holder.name.setText(R.string.share_contacts);
            holder.check.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onOpenContacts();
                }
            });
            return;
        }
        if (type == TYPE_OPEN_CHATS) {
            holder.avatar.setImageResource(R.drawable.icon_share_other);
            holder.name.setText(R.string.share_more_chats);
            holder.check.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onOpenRecentChats();
                }
            });
            return;
        }
        final RecentContactsResultBean.RecentContactsBean bean = contacts.get(position - 1);
        Glide.with(context).load(bean.avatar).into(holder.avatar);
        holder.name.setText(bean.name);
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setSelected(selected.contains(bean));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(bean);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    void toggle(RecentContactsResultBean.RecentContactsBean bean) {
        if (!selected.remove(bean)) {
            selected.add(bean);
        }
        if (listener != null) {
            listener.onSelectionChanged(getSelectedContacts());
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_contact_avatar);
            name = itemView.findViewById(R.id.tv_contact_name);
            check = itemView.findViewById(R.id.iv_contact_check);
        }
    }
}
