/*
 * Shows recommended contacts in a RecyclerView. Each row has a shortened name, a reward label
 * chosen by showCoin, and either a network avatar or a coloured circle with the name's last two
 * characters. Tapping anywhere on a row opens an SMS composer to the contact's phones with its
 * invite text and reports a click through EventReporter. The only way to set showCoin is
 * setContacts, which sets it together with the list, and the flag applies to every row at once.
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
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.ContactsBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ContactRecommendAdapter extends RecyclerView.Adapter<ContactRecommendAdapter.ViewHolder> {
    private List<ContactsBean> contacts;
    private Context context;
    private boolean showCoin;

    public ContactRecommendAdapter(Context context) {
        this.context = context;
        contacts = new ArrayList<>();
    }

    /**
     * Null becomes an empty list; a non-null list is kept by reference. showCoin switches every
     * row between the coin and the money reward text.
     */
    public void setContacts(List<ContactsBean> contacts, boolean showCoin) {
        if (contacts == null) {
            this.contacts = new ArrayList<>();
        } else {
            this.contacts = contacts;
        }
        this.showCoin = showCoin;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ETADLayout v = (ETADLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_recommend, parent, false);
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
        private ETNetworkImageView avatarImage;
        private TextView avatarText, nameText, rewardText;
        private ContactsBean contact;

        public ViewHolder(ETADLayout v) {
            super(v);
            avatarImage = v.findViewById(R.id.iv_avatar);
            avatarText = v.findViewById(R.id.tv_avatar);
            nameText = v.findViewById(R.id.tv_name);
            rewardText = v.findViewById(R.id.tv_reward);

            // Set once per holder, since every row shows its avatar as a circle whether it is
            // loaded from a URL or filled with a colour.
            avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

            // The whole row is the click target. The handler reads the contact field when clicked,
            // so a recycled row messages the contact bound to it last.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact == null) return;
                    // Contacts without phones ignore the tap, and no event is reported for them.
                    if (contact.phones == null || contact.phones.size() == 0) return;
                    StringBuilder phones = new StringBuilder();
                    for (int i = 0; i < contact.phones.size(); i++) {
                        phones.append(contact.phones.get(i) + ",");
                    }
                    Uri uri = Uri.parse("smsto:" + phones.toString());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", contact.invite_text);
                    context.startActivity(intent);
                    EventReporter.report("click", -9104L, 32, 0, "", "");
                }
            });
        }

        public void bind(ContactsBean contactBean, final int position) {
            this.contact = contactBean;
            if (contact != null) {
                // Like ContactListAdapter, a missing nick is treated as an empty one.
                String nick = contactBean.nick == null ? "" : contactBean.nick;
                if (nick.length() > 4) {
                    nameText.setText(nick.substring(0, 4) + "...");
                } else {
                    nameText.setText(nick);
                }
                if (showCoin) {
                    rewardText.setText(R.string.contact_reward_coin);
                } else {
                    rewardText.setText(R.string.contact_reward_money);
                }
                // Without an avatar URL, a solid colour fills the circle and the overlay shows the
                // last two characters of the full name, so "Alice" gives "ce". Names of up to two
                // characters are shown whole.
                if (TextUtils.isEmpty(contactBean.avatar)) {
                    avatarImage.setImageResource(R.color.color_73aaf6);
                    if (nick.length() <= 2) {
                        avatarText.setText(nick);
                    } else {
                        avatarText.setText(nick.substring(nick.length() - 2, nick.length()));
                    }
                } else {
                    avatarImage.setImageUrl(contactBean.avatar);
                    // Clearing is needed because a recycled row may still carry initials from an
                    // earlier contact that had no avatar.
                    avatarText.setText("");
                }
            }
        }
    }
}
