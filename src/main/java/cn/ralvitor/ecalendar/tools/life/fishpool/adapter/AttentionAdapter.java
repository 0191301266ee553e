/*
 * Shows a list of users as rows with an avatar and a name, where each row's root view is an
 * ETADLayout. Data comes in through updateItems or addItem, and each bind stores its item in the
 * holder so that onClick can act on it. Type 1 rows open UserProfileActivity. Type 2 rows show a
 * fixed add icon, carry ad parameters, report the click, then open webUrl (or a built-in page when
 * it is empty) in WebViewActivity. Rows of any other type show the avatar and do nothing on click.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttentionAdapter extends RecyclerView.Adapter {
    /**
     * Empty until setWebUrl is called; onClick treats null or empty as "use the built-in page".
     */
    private String webUrl = "";
    private List<FishPoolUserItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates AttentionViewHolder.
        bindViewHolder((AttentionViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createAttentionHolder(viewGroup, i);
    }

    /**
     * 设置 "附近的人" 的跳转地址
     */
    public void setWebUrl(String url){
        webUrl = url;
    }

    /**
     * A refresh with a null or empty list clears items and calls notifyDataSetChanged, so
     * the view drops the old rows at once.
     */
    public void updateItems(List<? extends FishPoolUserItem> users, boolean refresh) {
        if (refresh){
            items.clear();
            notifyDataSetChanged();
        }
        // Without refresh, users are appended after the current rows: 3 rows plus 2 users gives 5.
        // A null or empty list adds nothing and sends no second notify.
        if (users != null && users.size() > 0){
            items.addAll(users);
            notifyDataSetChanged();
        }
    }

    public void addItem(FishPoolUserItem item){
        items.add(item);
        notifyDataSetChanged();
    }

    @NonNull
    public AttentionViewHolder createAttentionHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself. The layout's root
        // must be an ETADLayout, since the holder casts itemView to it.
        return new AttentionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attention_list, viewGroup, false));
    }

    public void bindViewHolder(@NonNull AttentionViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True for the final row and for any position past it. With 4 items, positions 3 and up return
     * true; with no items, every position from 0 up does.
     */
    public boolean isLastPosition(int position){
        return position + 1 >= items.size();
    }

    class AttentionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ETADLayout adLayout;
        private ETNetworkImageView avatarView;
        private TextView nameView;
        private FishPoolUserItem item;

        public AttentionViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            adLayout = (ETADLayout) itemView;
        }

        public void bind(FishPoolUserItem item) {
            this.item = item;
            nameView.setText(item.getName());
            String url = item.getAvatar();
            // Type 2 rows ignore the avatar URL and show a fixed drawable. Other rows load the
            // URL, with person_default passed as the default image.
            if (item.getType() == 2){
                avatarView.setImageResource(R.drawable.attenion_add);
            } else {
                avatarView.loadImage(url, R.drawable.person_default);
            }
            if (item.getType() == 2) {
                // Holders are recycled, so the else branch resets the ad params and position info.
                // Without it, a row reused from a type 2 item would keep that item's ad data.
                adLayout.setAdParams(-210L, 7, 0);
                JSONObject commonjson = JsonBuilder.create().put("model", item.getModel()).build();
                adLayout.setPosInfo("", "", commonjson.toString());
            } else {
                adLayout.setAdParams(0L, 0, 0);
                adLayout.setPosInfo("", "", "");
            }
        }

        @Override
        public void onClick(View v) {
            // item stays null until bind has run on this holder.
            if (item == null){
                return;
            }
            // Taps that ClickFilter flags as too fast are dropped before any screen is opened.
            if (ClickFilter.isFastClick()){
                return;
            }
            int type = item.getType();
            if (type == 1){
                Context context = v.getContext();
                Intent intent = new Intent(context, UserProfileActivity.class);
                // For the current user no userKey extra is added to the intent.
                if (!item.isSelf()) {
                    intent.putExtra("userKey", item.getUserKey());
                }
                context.startActivity(intent);
            } else if (type == 2){
                adLayout.reportClick();
                Context context  = v.getContext();
                // openWebView needs an Activity; from any other context the click is reported but
                // no page opens.
                if (context instanceof Activity){
                    WebViewActivity.openWebView((Activity) context, TextUtils.isEmpty(webUrl) ? "https://h5.portal.example/app/nearby_people.html?no_share=1" : webUrl);
                }
            }
        }
    }
}
