/*
 * Holder for one appreciation row, showing the user's avatar, nickname, relative time and gold
 * count. bind stores the bean as the row's tag, and one click listener per holder reads that tag
 * when tapped, then opens that user's profile.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.appreciate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateItemBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class AppreciateItemHolder extends RecyclerView.ViewHolder {
    private ETNetworkImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView goldView;

    public AppreciateItemHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * The bean is read from the tag at click time, so a recycled holder opens the user it
     * currently shows.
     */
    private View.OnClickListener clickListener = (v) -> {
        Object tag = v.getTag();
        if (tag instanceof AppreciateItemBean) {
            UserProfileActivity.openLifeMyThreadActivity(v.getContext(),
                    "", ((AppreciateItemBean) tag).getUid(), 0);
        }
    };


    private void bindViews(View container) {
        avatarView = container.findViewById(R.id.iv_user_avatar);
        nameView = container.findViewById(R.id.tv_user_name);
        timeView = container.findViewById(R.id.tv_create_time);
        goldView = container.findViewById(R.id.tv_coin_num);

        // Avatars are drawn as circles.
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
    }

    public void bind(AppreciateItemBean data) {
        // A null bean leaves the row's earlier contents and tag in place.
        if (data == null) return;

        itemView.setTag(data);
        avatarView.loadImage(data.getAvatar(), R.drawable.person_default);
        // A missing nickname clears the text, so a recycled row does not keep the previous user's
        // name.
        if (data.getNick() == null) {
            nameView.setText("");
        } else {
            nameView.setText(data.getNick());
        }
        timeView.setText(CommonUtils.formatRelativeTime(data.getCreate_time()));
        goldView.setText(String.valueOf(data.getGold()));

        itemView.setOnClickListener(clickListener);
    }
}
