/*
 * Pops up a card about a chat group: owner avatar, name and role, then group name, member count,
 * founding date and location. bindData shows the owner fields at once with placeholders for the
 * rest. It then fetches the group home data and overwrites the placeholders when the response
 * arrives. The view-landmark button opens TeamHomeActivity with the group id stored by bindData,
 * so that button does nothing until bindData has accepted its arguments.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeBean;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * 描述：显示聊天室信息
 */

public class TeamInfoDialog extends BaseDialog implements View.OnClickListener {
    private View container;
    private ImageView closeIcon;//关闭按钮
    private ETNetworkImageView ownerAvatar;//头像
    private TextView ownerName;//昵称
    private TextView tagName;//角色
    private LinearLayout poiContainer;//地标区域
    private TextView poiName;//地标名称
    private TextView memberCount;//人数
    private TextView createTime;//创建时间
    private TextView locationText;//地理位置
    private TextView viewPoiText;//查看地标

    private String groupId;
    private Context context;

    public TeamInfoDialog(@NonNull Context context) {
        this(context, R.style.no_background_dialog);
    }

    /**
     * The content is set from the layout resource first, because initViews looks its views up on
     * the dialog itself.
     */
    public TeamInfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_team_info);
        this.context = context;
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.rl_container);
        closeIcon = findViewById(R.id.iv_close);
        ownerAvatar = findViewById(R.id.iv_owner_avatar);
        ownerName = findViewById(R.id.tv_owner_name);
        tagName = findViewById(R.id.tv_tag_name);
        poiContainer = findViewById(R.id.ll_poi_container);
        poiName = findViewById(R.id.tv_poi_name);
        memberCount = findViewById(R.id.tv_member_count);
        createTime = findViewById(R.id.tv_create_time);
        locationText = findViewById(R.id.tv_location);
        viewPoiText = findViewById(R.id.tv_view_poi);

        closeIcon.setOnClickListener(this);
        viewPoiText.setOnClickListener(this);

        // Both panels get drawn backgrounds from setStrokedBackground. Every size is given in dp
        // and converted to pixels for the screen density.
        CommonUtils.setStrokedBackground(poiContainer, CommonUtils.dpToPx(context, 1), context.getResources().getColor(R.color.color_f4f4f4)
                , context.getResources().getColor(R.color.color_f4f4f4),
                context.getResources().getColor(R.color.color_fdfdfd), context.getResources().getColor(R.color.color_fdfdfd), CommonUtils.dpToPx(context, 5));

        CommonUtils.setStrokedBackground(container, CommonUtils.dpToPx(context, 1),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), CommonUtils.dpToPx(context, 10));


        this.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Card width is four fifths of the stored screen width; for example, 1080 px gives 864 px.
        // The existing params object is changed in place.
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // This view event is reported when the dialog is constructed, not when it is shown.
        EventReporter.report("view", -810L, 35, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_view_poi:
                // groupId is empty when bindData was never called or rejected its input.
                if (TextUtils.isEmpty(groupId))
                    return;
                // Proceeds only when ClickFilter does not flag the tap as a fast repeat. A flagged
                // tap neither opens the page nor closes the dialog.
                if (!ClickFilter.isFastClick()) {
                    TeamHomeActivity.openActivity(context, groupId);
                    EventReporter.report("click", -810L, 35, 0, "", "");
                    dismiss();
                }
                break;
        }
    }

    /**
     * Any null argument makes the call a no-op, leaving groupId and all labels unchanged.
     */
    public void bindData(String groupId, String strTagName, String ownerNameText, String ownerImageUrl) {
        if (groupId == null || strTagName == null || ownerNameText == null || ownerImageUrl == null)
            return;
        this.groupId = groupId;
        ownerAvatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        ownerAvatar.loadImage(ownerImageUrl, R.drawable.person_default);
        ownerName.setText(ownerNameText);
        tagName.setText(strTagName);
        // Placeholders stay on screen until the request succeeds.
        poiName.setText("--");
        memberCount.setText("人数:--人");
        createTime.setText("成立:YYYY-MM-DD");
        locationText.setText("位置:--");
        GroupApi.fetchGroupManagementHome(context, groupId, new NetRequestHelper.NetCallback<GroupHomeBean>() {
            @Override
            public void onSuccess(GroupHomeBean bean) {
                super.onSuccess(bean);
                // The response may arrive after the screen is gone, so it is dropped when the
                // context is no longer alive or the body lacks data.
                if (!CommonUtils.isContextAlive(context))
                    return;
                if (bean == null || bean.data == null ||TeamInfoDialog.this.createTime ==null)
                    return;
                // The server's identity name replaces the role text passed in. A member count of
                // 12 shows as "人数:12人".
                tagName.setText(bean.data.identity_name);
                createTime.setText("成立:" + bean.data.establish_date);
                locationText.setText("位置:" + bean.data.dist_name);
                poiName.setText(bean.data.group_name);
                memberCount.setText("人数:" + bean.data.group_member_num + "人");
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
