/*
 * Shows a full-screen, dimmed guide dialog that lists FAQ entries and offers one action button
 * whose picture, label and behaviour depend on guideData.group_type. The constructor inflates the
 * layout and sizes the window. setGuideData then binds the FAQ list through the inner adapter and
 * calls show() itself, but only for the two recognised group types, so any other type leaves the
 * dialog hidden. onClick reads the same stored guideData to pick the target screen, and a close
 * tap toasts the tip text that setGuideData chose. Every handled click ends by dismissing the
 * dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupCreateGuideBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamVerifyActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.List;

/**
 * 创建群引导Dialog
 */
public class GroupCreateGuideDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Context passed in by the caller; it starts the create or chat activities and builds the FAQ
     * adapter.
     */
    private Context dialogContext;
    private AppPreferences settings;

    private TextView createGroupView;
    private ImageView closeView;
    private ImageView headerView;
    private View contentView;

    /**
     * Public so callers can reach the FAQ list; it gets an adapter only when the guide data
     * carries a FAQ list.
     */
    public ListView listView;
    private GroupCreateGuideBean.GroupCreateGuideData guideData;
    private GuideFaqAdapter faqAdapter;
    /**
     * Set only for the two recognised group types and null otherwise, so the close button then
     * shows no toast.
     */
    private String tipText;

    public GroupCreateGuideDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.dialogContext = context;
        settings = AppPreferences.getInstance(dialogContext);
        // Inflated with a null parent, so the explicit MATCH_PARENT params below are what give the
        // root view its size.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_group_create_guide, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();

        // The window takes AppConstants' screen size with no decor padding, so the layout covers
        // the whole screen while the 0.7 dim darkens what lies behind it.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.7f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);
        // An outside tap closes the dialog without going through onClick, so no tip toast is
        // shown.
        this.setCanceledOnTouchOutside(true);
        this.setContentView(contentView);
    }

    private void initViews() {
        listView = contentView.findViewById(R.id.listview);
        createGroupView = contentView.findViewById(R.id.tv_create_group);
        closeView = contentView.findViewById(R.id.image_close);
        headerView = contentView.findViewById(R.id.iv_header);
        createGroupView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * A null argument is ignored and a null FAQ list leaves the list without an adapter. A
     * group_type other than the two handled constants means show() is never called here.
     */
    public void setGuideData(GroupCreateGuideBean.GroupCreateGuideData guideData) {
        if (guideData == null) {
            return;
        }
        this.guideData = guideData;
        if (guideData.group_guide_faq != null) {
            faqAdapter = new GuideFaqAdapter(dialogContext, guideData.group_guide_faq);
            listView.setAdapter(faqAdapter);
        }

        // CREATE_GROUP_ENABLE points the button at group creation; JOINED_GROUP switches the
        // picture, label and tip to entering the existing group.
        if ("CREATE_GROUP_ENABLE".equals(guideData.group_type)) {//可以创建群
            headerView.setImageResource(R.drawable.pic_team_qun);
            createGroupView.setText("立即创建");
            tipText = "你也可以在聊一聊中创建群";
            show();
        } else if ("JOINED_GROUP".equals(guideData.group_type)) {//已经加入群
            headerView.setImageResource(R.drawable.pic_friends_qun);
            createGroupView.setText("去看看");
            tipText = "你也可以在聊一聊中进入群聊";
            show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_create_group:
                if (guideData != null) {
                    if ("CREATE_GROUP_ENABLE".equals(guideData.group_type)) {
                        Intent intent = new Intent(dialogContext, TeamVerifyActivity.class);
                        dialogContext.startActivity(intent);
                    } else if ("JOINED_GROUP".equals(guideData.group_type)) {
                        if (guideData != null) {
                            RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                            recentContactsBean.im_group_id = guideData.im_group_id;
                            recentContactsBean.group_id = guideData.group_id;
                            recentContactsBean.name = guideData.group_name;
                            recentContactsBean.group_type = "FAMILY_GROUP";

                            MultiChatActivity.start(dialogContext, recentContactsBean);
                        }
                    }
                }
                break;
            case R.id.image_close:
                if (!TextUtils.isEmpty(tipText))
                    CommonUtils.showToastCompat(context, tipText);
                break;
        }
        // Runs after both branches, so each click ends the dialog whether or not a screen was
        // opened.
        this.dismiss();
    }

    /**
     * Adapter over the FAQ list from setGuideData; each row shows one entry's title and desc.
     */
    class GuideFaqAdapter extends BaseAdapter {

        List<GroupCreateGuideBean.GuideFaq> faqs;

        LayoutInflater inflater;

        public GuideFaqAdapter(Context context, List<GroupCreateGuideBean.GuideFaq> faqs) {
            this.faqs = faqs;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The list is non-null here because setGuideData builds the adapter only when
            // group_guide_faq is non-null.
            return faqs.size();
        }

        @Override
        public Object getItem(int position) {
            return faqs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupCreateGuideBean.GuideFaq faq = (GroupCreateGuideBean.GuideFaq) this.getItem(position);

            // A fresh row is inflated for every position and convertView is not reused, so each
            // call costs one inflation.
            View view = inflater.inflate(R.layout.group_create_dialog_item,null);
            TextView titleText = view.findViewById(R.id.tv_title);
            TextView contentText = view.findViewById(R.id.tv_content);
            titleText.setText(faq.title);
            contentText.setText(faq.desc);

            return view;
        }

    }

}
