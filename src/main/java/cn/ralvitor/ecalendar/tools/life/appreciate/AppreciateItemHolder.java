/*
 * Builds one row of the appreciation list and fills it from an AppreciateItemBean. The constructor
 * inflates the row and looks up its child views once. Callers attach the view from getItemView and
 * then call bindData for each item, so one holder can be bound again and again.
 */
package cn.ralvitor.ecalendar.tools.life.appreciate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateItemBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class AppreciateItemHolder {

    private Activity activity;

    private View itemView;

    private ETNetworkImageView avatarView;

    private TextView nameView, timeView, coinView;

    public AppreciateItemHolder(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initViews(parent);
    }

    private void initViews(ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params; the caller
        // must add getItemView() to a container itself.
        itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_appreciate, parent, false);

        avatarView = itemView.findViewById(R.id.iv_user_avatar);
        nameView = itemView.findViewById(R.id.tv_user_name);
        timeView = itemView.findViewById(R.id.tv_create_time);
        coinView = itemView.findViewById(R.id.tv_coin_num);

        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
    }

    public View getItemView() {
        return itemView;
    }

    public void bindData(AppreciateItemBean item) {
        // A null item returns at once, so the row keeps whatever it showed from its last bind.
        if (null == item) {
            return;
        }

        avatarView.loadImage(item.getAvatar(), R.drawable.person_default);

        // A null nickname is set to an empty string instead of being skipped, so a reused row does
        // not keep the previous user's name.
        if (null == item.getNick()) {
            nameView.setText("");
        } else {
            nameView.setText(item.getNick());
        }

        timeView.setText(CommonUtils.formatRelativeTime(item.getCreate_time()));
        // The gold count is concatenated into a String because TextView.setText(int) would read a
        // bare int as a string resource id.
        coinView.setText(item.getGold() + "");
        // Each bind sets a new listener, so a click always opens the profile for the uid of the
        // item bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.openLifeMyThreadActivity(activity, "", item.getUid(), 0);
            }
        });
    }
}
