/*
 * Draws one recent-contact row: selection icon, optional coloured label, avatar and name. Row taps
 * go to the owning adapter. initViews runs from the base constructor and looks up the child views
 * once, and renderItem refills them each time the adapter binds a position.
 */
package cn.ralvitor.ecalendar.common.share.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.share.adapter.RecentChatListAdapter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class RecentChatListHolder extends
        ABaseViewHolder<RecentContactsResultBean.RecentContactsBean, RecentChatListAdapter> {
    /**
     * Left without initializers because initViews assigns them during the base constructor, and an
     * initializer would reset them to null afterwards.
     */
    private RelativeLayout rlChildRoot;
    private TextView labelView;
    private ImageView switchIcon;
    private ETNetworkImageView portraitView;
    private TextView userNameView;

    public RecentChatListHolder(Context context, View itemView, RecentChatListAdapter owner) {
        super(context, itemView, owner);
    }

    @Override
    protected void initViews() {
        labelView = findView(R.id.tv_label);
        rlChildRoot = findView(R.id.rl_child_root);
        switchIcon = findView(R.id.iv_switch_icon);
        userNameView = findView(R.id.tv_user_name);
        portraitView = findView(R.id.iv_user_portrait);
    }

    @Override
    protected void renderItem(final RecentContactsResultBean.RecentContactsBean bean,
                               final int position) {
        // A null bean leaves the reused row showing whatever it showed before.
        if (bean == null) {
            return;
        }
        // Reads the selection state from the adapter on every bind, so notifyItemChanged after a
        // toggle updates the icon.
        if (owner.isSelected(bean)) {
            switchIcon.setImageResource(R.drawable.list_icon_selected);
        } else {
            switchIcon.setImageResource(R.drawable.list_icon_default);
        }
        int labelColor = ImMessageUtil.getGroupLabelColor(bean);
        String labelText = ImMessageUtil.getGroupLabelText(bean);
        // A colour of 0 hides the label. If styling throws, the exception is printed and the label
        // keeps its earlier text and visibility.
        if (labelColor != 0) {
            try {
                CommonUtils.setStrokedBackground(labelView, 0, labelColor, labelColor, labelColor, labelColor, CommonUtils.dpToPx(context, 2.0F));
                labelView.setText(labelText);
                labelView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            labelView.setVisibility(View.GONE);
        }
        //画像
        if (TextUtils.equals(bean.friends_type, "GROUP")) {
            portraitView.setDisplayMode(ETImageView.DISPLAYMODE.NORMAL);
        } else {
            portraitView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        }
        portraitView.loadImage(bean.avatar, ImMessageUtil.getDefaultAvatarRes(bean));
        userNameView.setText(bean.name);
        // A new listener is set on every bind and captures this bean and position, so a tap
        // toggles the contact from the most recent bind.
        rlChildRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner == null) {
                    return;
                }
                owner.toggleSelection(bean, position);
            }
        });
    }
}
