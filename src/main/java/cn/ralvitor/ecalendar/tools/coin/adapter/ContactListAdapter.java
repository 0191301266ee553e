/*
 * Shows contacts in a RecyclerView. Each row has a name cut to a fixed length, a section header
 * chosen by the contact's tag, a selection dot and an invite button. setContacts swaps the backing
 * list and redraws. onBindViewHolder passes each ContactsBean and its position to ViewHolder.bind,
 * which stores the contact for the invite handler set up in the holder's constructor. Row taps go
 * to the ViewIndexListener given to setListener, along with the dot icon and position. The invite
 * button opens an SMS composer addressed to every phone of the contact and reports a click through
 * EventReporter.
 */
package cn.ralvitor.ecalendar.tools.coin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.ContactsBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    private List<ContactsBean> contacts;
    private Context context;
    private ViewIndexListener listener;
    /**
     * Fixed at construction. It only affects tag-2 rows, where it decides whether the placeholder
     * spacer above the header is shown.
     */
    private boolean highlightReward;

    public ContactListAdapter(Context context, boolean highlightReward) {
        this.context = context;
        contacts = new ArrayList<>();
        this.highlightReward = highlightReward;
    }

    /**
     * The caller's list is kept by reference, not copied, so later edits to it only show after
     * another notify. Null becomes an empty list so getItemCount never sees null.
     */
    public void setContacts(List<ContactsBean> contacts) {
        if (contacts == null) {
            this.contacts = new ArrayList<>();
        } else {
            this.contacts = contacts;
        }
        notifyDataSetChanged();
    }

    public void setListener(ViewIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of item_contact_list to be an ETADLayout; any other root
        // throws ClassCastException here.
        ETADLayout v = (ETADLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(contacts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View placeholderView;
        private RelativeLayout itemLayout;
        private LinearLayout titleLayout;
        private View lineTopView, lineView;
        private TextView titleText, nameText, rewardText, inviteText;
        private ImageView pointIcon;

        /**
         * Written by bind and read by the invite listener at click time, so a recycled row invites
         * whichever contact was bound to it last.
         */
        private ContactsBean contact;

        public ViewHolder(ETADLayout v) {
            super(v);
            placeholderView = v.findViewById(R.id.view);
            lineView = v.findViewById(R.id.view_line);
            lineTopView = v.findViewById(R.id.view_line_top);
            itemLayout = v.findViewById(R.id.rl_item);
            titleLayout = v.findViewById(R.id.ll_title);
            titleText = v.findViewById(R.id.tv_title);
            nameText = v.findViewById(R.id.tv_name);
            rewardText = v.findViewById(R.id.tv_reward);
            inviteText = v.findViewById(R.id.tv_invite);
            pointIcon = v.findViewById(R.id.iv_point);

            // Attached once per holder rather than per bind; this works because the handler reads
            // the contact field only when clicked.
            inviteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact == null) return;
                    if (contact.phones == null || contact.phones.size() == 0) return;
                    // Each number gets a trailing comma, so phones "123" and "456" give the
                    // recipient URI "smsto:123,456,", and invite_text goes in as the message body.
                    StringBuilder phones = new StringBuilder();
                    for (int i = 0; i < contact.phones.size(); i++) {
                        phones.append(contact.phones.get(i) + ",");
                    }
                    Uri uri = Uri.parse("smsto:" + phones.toString());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", contact.invite_text);
                    context.startActivity(intent);
                    EventReporter.report("click", -9201L, 32, 0, "", "");
                }
            });
        }

        /**
         * A null contact leaves every view as it was after the previous bind, including the old
         * row click listener and its position.
         */
        public void bind(ContactsBean contactBean, final int position) {
            this.contact = contactBean;
            if (contact != null) {
                // Names longer than four characters are cut to four plus an ellipsis, so
                // "Alexander" shows "Alex...". A null or empty nick is set unchanged.
                if (!TextUtils.isEmpty(contactBean.nick) && contactBean.nick.length() > 4) {
                    nameText.setText(contactBean.nick.substring(0, 4) + "...");
                } else {
                    nameText.setText(contactBean.nick);
                }

                // Tags 1 and 2 mark the first row of a section: the header and its bottom line are
                // shown and the top line is hidden. Any other tag hides the header and shows only
                // the top line.
                if (contactBean.tag == 1) {
                    placeholderView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    lineTopView.setVisibility(View.GONE);
                    titleText.setText(R.string.is_use_wnl);
                } else if (contactBean.tag == 2) {
                    if (highlightReward) {
                        placeholderView.setVisibility(View.VISIBLE);
                    } else {
                        placeholderView.setVisibility(View.GONE);
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    lineTopView.setVisibility(View.GONE);
                    titleText.setText(R.string.get_high_reward);
                } else {
                    placeholderView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    lineTopView.setVisibility(View.VISIBLE);
                }

                if (contactBean.isCheck) {
                    pointIcon.setImageResource(R.drawable.point_red_selected);
                } else {
                    pointIcon.setImageResource(R.drawable.point_hui);
                }

                // Recreated on every bind so the listener captures this row's current position.
                // Passing pointIcon lets the listener change the dot directly.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(pointIcon, position);
                        }
                    }
                });
            }
        }
    }
}
