/*
 * Renders a chat card listing a friend's skills, with one inflated row per entry showing a name, a
 * description with part of it tinted, and a status tag. After binding, rows past the first three
 * are hidden, and the bottom button toggles them. Each click checks the expanded flag and runs
 * either initViews, which shows the hidden rows and sets the flag false, or initColors, which
 * hides them again and sets it true. The flag and the container's child count are the only state
 * shared between binding and clicks.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CusMsgSkillBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.lannenia.story.R;

import java.util.List;

public class FriendSkillHolder extends BaseMessageHolder implements View.OnClickListener {
  /**
   * Rows at index MAX_VISIBLE_COUNT and beyond are the ones the toggle hides and shows; with 5
   * skills, those are indexes 3 and 4.
   */
  private static final int MAX_VISIBLE_COUNT = 3;
  private TextView titleView;
  private TextView bottomButton;
  private LinearLayout skillContainer;
  private View bottomDivider;
  private View rootView;
  private boolean expanded = false;
  private int highlightColor;

  public FriendSkillHolder(Activity activity, View itemView,
      BaseMessageListAdapter adapter) {
    super(activity, itemView, adapter);
    highlightColor = context.getResources().getColor(R.color.color_FF7911);
  }

  @Override
  protected void initContentView() {
    titleView = (TextView) findView(R.id.tv_main_title);
    titleView.setText("好友技能");
    bottomButton = (TextView) findView(R.id.tv_bottom_button);
    bottomButton.setVisibility(View.VISIBLE);
    bottomButton.setOnClickListener(this);
    bottomDivider = findView(R.id.v_bottom_divider);
    bottomDivider.setVisibility(View.VISIBLE);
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
    CusMsgSkillBean skillBean = (CusMsgSkillBean) bean;
    bindSkills(skillBean);
  }

  private void bindSkills(CusMsgSkillBean bean) {
    // Rows are removed before the empty check, so a null or empty list leaves no stale rows behind
    // the hidden container.
    skillContainer.removeAllViews();
    List<CusMsgSkillBean.Data> skillItems = bean.data;
    if (skillItems == null || skillItems.isEmpty()) {
      skillContainer.setVisibility(View.GONE);
      return;
    }
    // The button is shown only when some rows will be hidden; with three or fewer entries,
    // initColors returns early and never changes its text.
    if (skillItems.size() <= MAX_VISIBLE_COUNT) {
      bottomButton.setVisibility(View.GONE);
    } else {
      bottomButton.setVisibility(View.VISIBLE);
    }
    for (int i = 0; i < skillItems.size(); i++) {
      View itemView = LayoutInflater.from(context)
          .inflate(R.layout.p2p_item_layout_message_skill_item_child, null);
      bindSkillItem(itemView, skillItems.get(i));
      skillContainer.addView(itemView);
    }
    skillContainer.setVisibility(View.VISIBLE);
    // This runs on every bind, so a rebound card always starts with only the first three rows
    // visible and the button reading 展开.
    initColors();
  }

  private void bindSkillItem(View view, CusMsgSkillBean.Data data) {
    TextView tvTaskName = view.findViewById(R.id.tv_task_name);
    TextView tvTaskReward = view.findViewById(R.id.tv_task_reward);
    ImageView imgStatus = view.findViewById(R.id.iv_task_status);
    imgStatus.setVisibility(View.VISIBLE);
    String content = data.desc;
    String highlightStr = data.highlight;
    SpannableStringBuilder ssb = new SpannableStringBuilder(content);
    // A highlight missing from desc gives startIndex -1, and the check below then skips the span,
    // so the text is shown uncolored.
    int startIndex = content.indexOf(highlightStr);
    int endIndex = startIndex + highlightStr.length();
    if (startIndex >= 0) {
      ssb.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex,
          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    tvTaskReward.setText(ssb);
    // The status branch below always replaces this image: 1 and 2 pick their own tags, and any
    // other value gets this same one.
    imgStatus.setImageResource(R.drawable.im_tag_nolearn);
    tvTaskName.setText(data.name);
    int status = data.status;
    if (status == 1) {
      imgStatus.setImageResource(R.drawable.im_tag_gongxian);
    } else if (status == 2) {
      imgStatus.setImageResource(R.drawable.im_tag_learned);
    } else {
      imgStatus.setImageResource(R.drawable.im_tag_nolearn);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == bottomButton) {
      if (expanded) {
        initViews();
      } else {
        initColors();
      }
    } else {
      MLog.e("onClick,错误的view");
    }
  }

  private void initColors() {
    int totalCount = skillContainer.getChildCount();
    // Returning here leaves expanded and the button untouched; the button is already hidden in
    // that case by bindSkills.
    if (totalCount <= MAX_VISIBLE_COUNT) {
      return;
    }
    for (int i = MAX_VISIBLE_COUNT; i < totalCount; i++) {
      View view = skillContainer.getChildAt(i);
      view.setVisibility(View.GONE);
    }

    expanded = true;
    bottomButton.setText("展开");
    bottomButton.setCompoundDrawables(null, null,
        getIconDrawable(R.drawable.im_icon_down), null);
  }

  private void initViews() {
    int totalCount = skillContainer.getChildCount();
    if (totalCount <= MAX_VISIBLE_COUNT) {
      return;
    }
    for (int i = MAX_VISIBLE_COUNT; i < totalCount; i++) {
      View view = skillContainer.getChildAt(i);
      view.setVisibility(View.VISIBLE);
    }
    expanded = false;
    bottomButton.setText("收起");
    bottomButton.setCompoundDrawables(null, null, getIconDrawable(R.drawable.im_icon_up),
        null);
  }

  private Drawable getIconDrawable(int resId) {
    Drawable drawable = context.getResources().getDrawable(resId);
    // setCompoundDrawables draws a drawable within its existing bounds, so without setting them to
    // the intrinsic size the arrow icon would not appear.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    return drawable;
  }
}
