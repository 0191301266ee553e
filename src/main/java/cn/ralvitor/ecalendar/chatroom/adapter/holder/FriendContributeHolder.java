/*
 * Renders a chat card for a custom contribution message: a fixed title, with the bottom button and
 * divider hidden, and a container that always gets exactly two inflated rows. The first row shows
 * data.today and the second data.total, each followed by 金币, with the number tinted in the
 * highlight color read once in the constructor. initContentView caches the views, and bindContent
 * fills them on every bind.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CusMsgContributeBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.lannenia.story.R;

public class FriendContributeHolder extends BaseMessageHolder {
  private TextView titleView;
  private TextView bottomButton;
  private LinearLayout skillContainer;
  private View bottomDivider;
  private View rootView;
  private int highlightColor;

  public FriendContributeHolder(Activity activity, View itemView,
      BaseMessageListAdapter adapter) {
    super(activity, itemView, adapter);
    highlightColor = context.getResources().getColor(R.color.color_FF7911);
  }

  @Override
  protected void initContentView() {
    titleView = (TextView) findView(R.id.tv_main_title);
    titleView.setText("好友贡献");
    bottomButton = (TextView) findView(R.id.tv_bottom_button);
    bottomButton.setVisibility(View.GONE);
    bottomDivider = findView(R.id.v_bottom_divider);
    bottomDivider.setVisibility(View.GONE);
    skillContainer = (LinearLayout) findView(R.id.ll_skill_container);
    rootView = findView(R.id.ll_root_view);
    setBackground(rootView);
    setFullWidth(rootView);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.p2p_item_layout_message_skill;
  }

  @Override
  protected void bindContent(Object bean, int position) {
    CusMsgContributeBean contributeBean = (CusMsgContributeBean) bean;
    bindContribution(contributeBean);
  }

  private void bindContribution(CusMsgContributeBean bean) {
    CusMsgContributeBean.Data data = bean.data;
    // A null data returns before the container is cleared, so a recycled holder keeps the rows
    // from its previous bind.
    if (data == null) {
      return;
    }
    // Clearing first keeps a rebind from appending a second pair of rows.
    skillContainer.removeAllViews();
    for (int i = 0; i < 2; i++) {
      // Inflating with a null parent means the child layout's root layout_ attributes are not
      // applied, and addView then gives the row the container's default params.
      View itemView = LayoutInflater.from(context)
          .inflate(R.layout.p2p_item_layout_message_skill_item_child, null);
      bindContributionItem(itemView, data, i);
      skillContainer.addView(itemView);
    }
  }

  private void bindContributionItem(View view, CusMsgContributeBean.Data data, int position) {
    TextView tvTaskName = view.findViewById(R.id.tv_task_name);
    String num;
    if (position == 0) {
      tvTaskName.setText("好友今日贡献");
      num = String.valueOf(data.today);
    } else {
      tvTaskName.setText("好友累计贡献");
      num = String.valueOf(data.total);
    }
    TextView tvTaskReward = view.findViewById(R.id.tv_task_reward);
    ImageView ivTaskStatus = view.findViewById(R.id.iv_task_status);
    ivTaskStatus.setVisibility(View.GONE);
    String content = num + "金币";
    SpannableStringBuilder ssb = new SpannableStringBuilder(content);
    // content starts with num, so startIndex is always 0. For example, today = 150 gives "150金币",
    // and the span covers indexes 0 to 3, leaving 金币 uncolored.
    int startIndex = content.indexOf(num);
    int endIndex = startIndex + num.length();
    ssb.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    tvTaskReward.setText(ssb);
  }
}
