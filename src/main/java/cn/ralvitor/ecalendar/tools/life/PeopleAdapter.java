/*
 * List adapter for people rows: avatar, nickname, time text, gender icon, expert and VIP badges,
 * and a follow button labelled from the item's status. Rows are recycled through a ViewHolder
 * stored in the view tag, so each getView call sets every field again, including visibility.
 * Follow-button taps go to OnFocusClickListener with the row position. setList swaps the backing
 * list without calling notifyDataSetChanged.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PeopleAdapter extends BaseAdapter {
    private ArrayList<PeopleItemBean> list = new ArrayList<>();
    private Activity activity;
    private OnFocusClickListener focusListener;
    /**
     * Indexed by the item's sex value: 0 picks the female icon and 1 the male icon.
     */
    private int[] genderIcons = {R.drawable.icon_sex_female, R.drawable.icon_sex_male};

    public PeopleAdapter(Activity activity, OnFocusClickListener focusClickListener) {
        this.activity = activity;
        focusListener = focusClickListener;
    }

    /**
     * Keeps the passed list by reference; later changes to it show up once the list view redraws.
     */
    public void setList(ArrayList<PeopleItemBean> itemList) {
        list = itemList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_zan_list, null);
            holder = new ViewHolder();

            holder.avatar = convertView.findViewById(R.id.iv_avatar);
            // Set once when the row is created; recycled rows keep the circle mode.
            holder.avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            holder.focusView = convertView.findViewById(R.id.tv_focus);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.genderView = convertView.findViewById(R.id.iv_gender);
            holder.expertView = convertView.findViewById(R.id.iv_daren);
            holder.vipView = convertView.findViewById(R.id.iv_vip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PeopleItemBean peopleItemBean = list.get(position);
        holder.avatar.loadImage(peopleItemBean.avatar, R.drawable.person_default);
        holder.nameView.setText(peopleItemBean.nick);
        holder.timeView.setText(peopleItemBean.timeString);

        // A new listener per bind captures the current position, so a recycled row reports its new
        // item, not the old one.
        holder.focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusListener.onFocusClick(position);
            }
        });
        if (peopleItemBean.isSelf) {
            holder.focusView.setVisibility(View.GONE);
        } else {
            // Set to VISIBLE before binding because bindFocusState may hide the button for an
            // unknown status, and a recycled row would otherwise keep that hidden state.
            holder.focusView.setVisibility(View.VISIBLE);
            bindFocusState(peopleItemBean.status, holder);
        }

        // Only sex values 0 and 1 show an icon; any other value hides it.
        if (peopleItemBean.sex == 0) {
            holder.genderView.setVisibility(View.VISIBLE);
            holder.genderView.setImageResource(genderIcons[0]);
        } else if (peopleItemBean.sex == 1) {
            holder.genderView.setVisibility(View.VISIBLE);
            holder.genderView.setImageResource(genderIcons[1]);
        } else {
            holder.genderView.setVisibility(View.GONE);
        }

        // Badges show only when the status is exactly 1.
        holder.expertView.setVisibility(peopleItemBean.expertStatus == 1 ? View.VISIBLE : View.GONE);
        holder.vipView.setVisibility(peopleItemBean.vipStatus == 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Status 0 or 2 gives the add label on the gradient background. Status 1 gives the followed
     * label and status 3 the mutual label, both on a gray rounded background. Any other status
     * makes the button invisible while still keeping its space.
     */
    private void bindFocusState(int focusStatus, ViewHolder holder) {
        if (focusStatus == 0 || focusStatus == 2) {
            holder.focusView.setText(R.string.focus_add);
            holder.focusView.setBackgroundResource(R.drawable.shape_gradient_button);
        } else if (focusStatus == 1) {
            holder.focusView.setText(R.string.focused);
            int grayColor = ApplicationManager.appContext.getResources().getColor(R.color.color_e5e5e5);
            CommonUtils.setRoundedStateBackground(holder.focusView, 20, grayColor, grayColor);
        } else if (focusStatus == 3) {
            holder.focusView.setText(R.string.attention_mutual);
            int grayColor = ApplicationManager.appContext.getResources().getColor(R.color.color_e5e5e5);
            CommonUtils.setRoundedStateBackground(holder.focusView, 20, grayColor, grayColor);
        } else {
            holder.focusView.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder {
        public ETNetworkImageView avatar;
        public TextView focusView;
        public TextView nameView;
        public TextView timeView;
        public ImageView expertView;
        public ImageView genderView;
        public GifImageView vipView;
    }

    public interface OnFocusClickListener {
        void onFocusClick(int position);
    }
}
