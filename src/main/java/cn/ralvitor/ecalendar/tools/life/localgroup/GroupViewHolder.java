/*
 * Builds one row of the local group list and fills it from a LocalGroupInfo. The constructor
 * inflates the view once and tags it with this holder. bind can then be called again and again to
 * set the ad tracking parameters, avatar, name, description and a coloured tag line. Each bind
 * also replaces the row's click handler with one tied to the bound item and position.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import org.json.JSONObject;

public class GroupViewHolder {
    private View itemView;
    private ETNetworkImageView avatarImage;
    private TextView nameText;
    private TextView descText;
    private TextView tagText;
    public ETADLayout adLayout;
    private Activity context;
    private LocalGroupClickListener listener;

    public GroupViewHolder(Activity activity, ViewGroup parent, LocalGroupClickListener listener) {
        this.context = activity;
        this.listener = listener;
        initViews(parent);
    }

    public View getView() {
        return itemView;
    }

    public void initViews(ViewGroup parent) {
        itemView = LayoutInflater.from(context).inflate(R.layout.list_item_group_item, parent, false);
        itemView.setTag(this);
        avatarImage = itemView.findViewById(R.id.iv_avatar);
        nameText = itemView.findViewById(R.id.tv_name);
        descText = itemView.findViewById(R.id.tv_desc);
        tagText = itemView.findViewById(R.id.tv_tag);
        adLayout = itemView.findViewById(R.id.etAdLayout);
    }

    /**
     * A null item leaves every view and the click handler as the previous bind set them.
     */
    public void bind(final LocalGroupWrapper.LocalGroupInfo item, final int position) {
        if (item == null) {
            return;
        }
        adLayout.setAdParams(item.id, 28, 0);
        // Position info is one-based, so adapter position 0 becomes "-61.4.1". The category ids go
        // into a JSON extra; if building it throws, position info is not set for this bind.
        int pos = position + 1;
        try {
            JSONObject ex = new JSONObject();
            ex.put("main_ctgr", item.parent_tag_id + "");
            ex.put("ass_ctgr", item.sub_tag_id + "");
            String exJsonStr = ex.toString();
            adLayout.setPosInfo(item.content_model, "-61.4." + pos, exJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarImage.loadImage(item.avatar, R.drawable.person_default_team);
        nameText.setText(item.name == null ? "" : item.name);
        // An empty description is replaced by the default string and written back into the item,
        // so later readers of item.desc see that text too.
        item.desc = TextUtils.isEmpty(item.desc) ? ApplicationManager.appContext.getResources().getString(R.string.local_default_desc) : item.desc;
        descText.setText(item.desc);

        // The tag line is a red label followed by grey text for the member count and distance.
        // Example: label "New", 12 members and distance "800m" give "New" then " | 12人 | 800m".
        // With no label and no members, only " | 800m" is shown.
        boolean hasLabel = false;
        SpannableStringUtils.SpannableBuilder textBuilder = new SpannableStringUtils.SpannableBuilder();
        if (!TextUtils.isEmpty(item.label)) {
            hasLabel = true;
            textBuilder = textBuilder.append(item.label)
                    .setForegroundColor(context.getResources().getColor(R.color.color_ff4343));
        }

        String staff = "";
        if (item.staff_num > 0) {
            if (hasLabel) {
                staff = " | ";
            }
            staff += item.staff_num + "人";
        }
        String distance = CommonUtils.distanceFromCurrentDefault(item.lat, item.lon);
        if (!TextUtils.isEmpty(distance)) {
            staff += " | " + distance;
        }

        if (!TextUtils.isEmpty(staff)) {
            textBuilder = textBuilder.append(staff)
                    .setForegroundColor(context.getResources().getColor(R.color.color_999999));
        }
        tagText.setText(textBuilder.create());

        // A fast repeat tap is ignored. The ad click is reported only when a listener exists,
        // right before the listener is told.
        itemView.setOnClickListener(v -> {
            if (ClickFilter.isFastClick())
                return;
            if (listener != null) {
                adLayout.reportClick();
                listener.onGroupClick(item, position);
            }
        });
    }
}
